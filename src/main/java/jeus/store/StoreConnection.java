package jeus.store;

import java.nio.ByteBuffer;

/**
 * Store 에 데이터를 저장하기 위한 연결을 표현한다.
 */
public interface StoreConnection {

	/** 연결을 식별할 수 있는 객체를 반환한다. */
	public StoreConnectionId getConnectionId();

	/** Store connection 과 관련된 메타데이터를 반환한다. */
	public StoreMetaData getStoreMetaData();
	
	/** Store 에 연결된 이 객체가 접근이 가능한 상태인지 검사한다. */
	public boolean isStoreStarted();

	/**
	 * 저장소에 데이터를 추가한다.
	 * @return 추가된 데이터의 rid
	 * @throws StoreException
	 */
	public StoreRid insert(ByteBuffer data)
			throws StoreException;

	/**
	 * 저장소에 데이터를 추가한다.
	 * @return 추가된 데이터의 rid
	 * @throws StoreException
	 */
	public StoreRid insert(ByteBuffer[] data)
			throws StoreException;

	/**
	 * 저장소에 데이터를 추가한다.
	 *
	 * @param recoverable 데이터를 장애 복구 가능하도록 저장할 것인지 지정한다.
	 * true 로 지정하면 데이터 추가에 대한 로그를 기록함으로써 장애 발생시 데이터를 복구할 수 있다.
	 * @param flush 데이터를 디스크에 바로 저장할 것인지 지정한다.
	 * @return 추가된 데이터의 rid
	 * @throws StoreException
	 */
	public StoreRid insert(boolean recoverable, boolean flush, ByteBuffer data)
			throws StoreException;

	/**
	 * 저장소에 데이터를 추가한다.
	 *
	 * @param recoverable 데이터를 장애 복구 가능하도록 저장할 것인지 지정한다.
	 * true 로 지정하면 데이터 추가에 대한 로그를 기록함으로써 장애 발생시 데이터를 복구할 수 있다.
	 * @param flush 데이터를 디스크에 바로 저장할 것인지 지정한다.
	 * @return 추가된 데이터의 rid
	 * @throws StoreException
	 */
	public StoreRid insert(
			boolean recoverable, boolean flush, ByteBuffer[] datum)
			throws StoreException;
	
	
	
	/**
	 * 저장소에 데이터를 추가한다.
	 *
	 * 파라미터로 전달하는 모든 insert 되는 데이터 단위의 recoverable 속성을 지정할 수 있다.
	 * 
	 * @throws StoreException
	 */
	public void batchInsert(InsertUnit[] units) throws StoreException;


	/**
	 * rid 로 지정된 데이터를 수정한다.
	 */
	public void update(
			StoreRid rid, ByteBuffer datum)
			throws StoreException;

	/**
	 * Same as the single-buffer update, but takes the data as an array of buffers.
	 */
	public void update(StoreRid rid, ByteBuffer[] datum)
			throws StoreException;

	/**
	 * recoverable has the same meaning as in insert. When true, a recovery log is written so the
	 * change can be restored after a failure.
	 */
	public void update(StoreRid rid, boolean recoverable, ByteBuffer datum)
			throws StoreException;

	/**
	 * Array form of the recoverable update above.
	 */
	public void update(StoreRid rid, boolean recoverable, ByteBuffer[] datum)
			throws StoreException;

	/**
	 * flush has the same meaning as in insert: the change is written to disk right away.
	 */
	public void update(
			StoreRid rid, boolean recoverable, boolean flush, ByteBuffer datum)
			throws StoreException;

	/**
	 * Array form of the recoverable, flushed update above.
	 */
	public void update(
			StoreRid rid, boolean recoverable, boolean flush, ByteBuffer[] datum)
			throws StoreException;
	
	
	
	/**
	 * Each UpdateUnit carries its own rid and recoverable flag, so one batch can mix recoverable
	 * and non-recoverable changes.
	 */
	public void batchUpdate(UpdateUnit[] units) throws StoreException;
	
	
	
	/**
	 * 저장소에 데이터 추가/수정/삭제를 일괄적으로 수행한다.
	 */
	public void batchExecute(DataUnit[] units) throws StoreException;
	
	
	/**
	 * 저장소에서 데이터를 가져온다. 
	 * @throws StoreException
	 */
	public ByteBuffer read(StoreRid rid)
			throws StoreException;

	/**
	 * 저장소의 데이터를 삭제한다.
	 *
	 * @param rid 삭제할 데이터 단위의 rid
	 * @param datum 삭제할 데이터 단위의 데이터
	 * @throws StoreException
	 */
	public void delete(StoreRid rid, ByteBuffer datum)
			throws StoreException;

	/**
	 * 저장소의 데이터를 삭제한다.
	 *
	 * @param rid 삭제할 데이터 단위의 rid
	 * @param datum 삭제할 데이터 단위의 데이터
	 * @throws StoreException
	 */
	public void delete(StoreRid rid, ByteBuffer[] datum)
			throws StoreException;
	
	/**
	 * 저장소의 데이터를 삭제한다.
	 *
	 * @param rid 삭제할 데이터 단위의 rid
	 * @throws StoreException
	 */
	public void delete(StoreRid rid)
			throws StoreException;

	/**
	 * 데이터 단위들을 삭제한다. 
	 * @param rids
	 * @throws StoreException
	 */
	public void batchDelete(StoreRid[] rids) 
			throws StoreException ;
	
	/**
	 * 데이터 단위들을 삭제한다. 
	 * @param rids
	 * @param data
	 * @throws StoreException
	 */
	public void batchDelete(StoreRid[] rids, ByteBuffer data)
			throws StoreException;
	
	/**
	 * 데이터 단위들을 삭제한다. 
	 * @param rids
	 * @param data
	 * @throws StoreException
	 */
	public void batchDelete(StoreRid[] rids, ByteBuffer[] data)
			throws StoreException;
	
	
	
	
	/**
	 * 장애복구에서 복구된 로그 record 를 전달받을 StoreRecoveryListener 를 등록한다.<br>
	 * connection 단위로 등록한다.
	 */
	public void registerRecoveryListener(StoreRecoveryListener listener);

	/**
	 * 장애복구에서 복구된 로그 record 를 전달받을 StoreRecoveryListener 를 해제한다.<br>
	 * connection 단위로 해제한다.
	 */
	public void unregisterRecoveryListener(StoreRecoveryListener listener);

	/**
	 * 사용이 종료된 Store connection 을 close 한다.
	 *
	 * @throws StoreException
	 */
	public void close() throws StoreException;
}
