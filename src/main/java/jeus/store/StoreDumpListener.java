package jeus.store;

import java.nio.ByteBuffer;

/** 저장소를 덤프할 때 각 데이터 단위에 대한 데이터를 수신한다. */
public interface StoreDumpListener {
	/**
	 * Receives each dumped unit's rid together with its data buffer.
	 */
	void dumped(StoreRid rid, ByteBuffer data);
}
