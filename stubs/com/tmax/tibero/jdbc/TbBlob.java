/*
 * Stand-in for the Tibero JDBC driver's BLOB type. A Tibero server cannot run
 * here: this only lets TiberoPlatform compile and load. The chunk size is this
 * stand-in's own value.
 */
package com.tmax.tibero.jdbc;

import java.sql.Blob;

public interface TbBlob extends Blob {
	int MAX_CHUNK_SIZE = 8192;
}
