/*
 * Describes data to be inserted: its buffers and a recoverable flag that defaults to true. setRid
 * records the rid and forwards it to the linked UpdateUnit, if one is set, so an update built
 * before the rid is known shares that rid.
 */
package jeus.store;

import java.nio.ByteBuffer;

/**
 * 저장되는 새로운 데이터를 표현한다.
 * 
 * @see DataUnit
 */
public class InsertUnit implements DataUnit {

	private final boolean recoverable;
	private final ByteBuffer[] data;
	
	private StoreRid rid;
	
	private UpdateUnit updateUnit;

	public InsertUnit(boolean recoverable, ByteBuffer[] data) {
		this.recoverable = recoverable;
		// The caller's array is kept as is, without copying, so later changes to it show through
		// getData.
		this.data = data;
	}
	
	public InsertUnit(boolean recoverable, ByteBuffer data) {
		this(recoverable, new ByteBuffer[]{ data });
	}
	
	public InsertUnit(ByteBuffer[] data) {
		this(true, data);
	}
	
	public InsertUnit(ByteBuffer data) {
		this(true, new ByteBuffer[]{ data });
	}
	
	public void setUpdateUnit(UpdateUnit updateUnit) {
		this.updateUnit = updateUnit;
	}
	
	public boolean isRecoverable() {
		return recoverable;
	}
	
	public ByteBuffer[] getData() {
		return data;
	}
	
	public StoreRid getRid() {
		return rid;
	}

	public void setRid(StoreRid rid) {
		this.rid = rid;
		
		// The rid is forwarded only if setUpdateUnit was called before setRid.
		if (updateUnit != null) {
			updateUnit.setRid(rid);
		}
	}
}
