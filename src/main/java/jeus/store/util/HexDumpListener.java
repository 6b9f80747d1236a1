/*
 * A dump listener that prints each record's RID and an ASCII dump of its remaining bytes to a
 * PrintWriter, by default an autoflushing writer over standard output.
 */
package jeus.store.util;

import java.io.PrintWriter;
import java.nio.ByteBuffer;

import jeus.store.StoreDumpListener;
import jeus.store.StoreRid;
import jeus.util.logging.HexDumpUtility;

public class HexDumpListener implements StoreDumpListener {

	private PrintWriter out;

	public HexDumpListener(PrintWriter out) {
		this.out = out;
	}

	public HexDumpListener() {
		this.out = new PrintWriter(System.out, true);
	}

	public void dumped(StoreRid rid, ByteBuffer data) {
		out.println("RID:" + rid + " DATA:"
				+ HexDumpUtility.getAsciiDump(data.array(), data.arrayOffset() + data.position(), data.remaining()));
	}
}
