package jeus.store;

import javax.transaction.xa.Xid;

/**
 * 트랜잭션이 commit 또는 rollback 되지 않은 record 를 알려준다.
 * 
 * <p>record 의 rid, 트랜잭션의 xid 와 트랜잭션 상태(started 또는 prepared)를 담는다.
 */
public final class UncommitedRecordException extends StoreException {
	/**
	 * State codes passed to the constructor. Any value other than 1 or 2 makes both isStarted and
	 * isPrepared false.
	 */
	private static final int XA_STARTED = 1;
	private static final int XA_PREPARED = 2;
	
	private final StoreRid rid;
	private final Xid xid;
	private final int state;
	
	/**
	 * The state is stored without any range check.
	 */
	public UncommitedRecordException(StoreRid rid, Xid xid, int state) {
		this.rid = rid;
		this.xid = xid;
		this.state = state;
	}
	
	public boolean isStarted() {
		return state == XA_STARTED;
	}
	
	public boolean isPrepared() {
		return state == XA_PREPARED;
	}
	
	public StoreRid getRid() {
		return rid;
	}
	
	public Xid getXid() {
		return xid;
	}

}
