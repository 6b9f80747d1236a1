/*
 * Describes an update of the data at a rid: its buffers and a recoverable flag that defaults to
 * true in the shorter constructors.
 */
package jeus.store;

import java.nio.ByteBuffer;

/**
 * 저장소의 데이터를 갱신하기 위해 사용된다.
 * 
 * @see StoreConnection
 * @see DataUnit
 */
public class UpdateUnit implements DataUnit {
	/**
	 * Not final because InsertUnit.setRid overwrites it once the linked insert receives its rid.
	 */
	private StoreRid rid;
	
	private final boolean recoverable;
	/**
	 * The caller's array is kept without copying.
	 */
	private final ByteBuffer[] data;
	
	public UpdateUnit(StoreRid rid, boolean recoverable, ByteBuffer[] data) {
		this.rid = rid;
		this.recoverable = recoverable;
		this.data = data;
	}

	public UpdateUnit(StoreRid rid, boolean recoverable, ByteBuffer data) {
		this(rid, recoverable, new ByteBuffer[]{ data });
	}
	
	public UpdateUnit(StoreRid rid, ByteBuffer[] data) {
		this(rid, true, data);
	}
	
	public UpdateUnit(StoreRid rid, ByteBuffer data) {
		this(rid, true, new ByteBuffer[]{ data });
	}

	public StoreRid getRid() {
		return rid;
	}

	public void setRid(StoreRid rid) {
		this.rid = rid;
	}

	public boolean isRecoverable() {
		return recoverable;
	}

	public ByteBuffer[] getData() {
		return data;
	}
}
