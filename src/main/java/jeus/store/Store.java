package jeus.store;

import java.nio.ByteBuffer;

/**
 * 데이터를 저장하기 위해 사용하는 저장소 (데이터베이스 혹은 로그파일 저장소 등등)를 표현한다.
 * 
 * <p>각 저장소의 구체적인 사항은 하위 인터페이스(클래스)에서 정의한다.
 */
public interface Store {
	/** 저장소의 이름을 반환한다. */
	public String getName();

	/** 
	 * 저장소를 사용할 수 있도록 준비한다.
	 * 
	 * <p>open 된 저장소는 데이터를 저장할 수 있지만 장애복구를 수행하진 않는다.
	 */
	public void open(StoreConfig config) throws StoreException;
	
	/**
	 * 준비된 저장소를 시작한다.
	 * 
	 * <p>start 수행 중에 장애복구를 수행하므로 장애복구의 processing 이 실패하면 시작되지 못할 수 있다.
	 */
	public void start() throws StoreException;
	
	/** 
	 * 저장소를 종료한다. 
	 */
	public void close() throws StoreException;
	
	/** 저장소를 사용할 수 있도록 준비하여 open state 가 되었는지 확인한다. */
	public boolean isOpened();
	
	/** 저장소가 시작되었는지 확인한다. */
	public boolean isStarted();

	/** 저장소가 중단되었는지 확인한다. */
	public boolean isClosed();
	
	/** 저장소가 open 할 때 설정한 configuration 을 반환한다. */
	public StoreConfig getConfig();
	
	/**
	 * 저장소에 접근할 수 있는 객체를 생성한다. 
	 */
	public StoreConnection createConnection(String connId) throws StoreException;

	/**
	 * 	데이터를 추가한다.
	 * 	
	 * 	@return 추가된 데이터 단위의 rid
	 */
	public StoreRid insert(
		StoreConnection conn, boolean force, boolean flush, ByteBuffer[] datum)
		throws StoreException;

	/**
	 * 데이터를 추가한다.
	 */
	public void batchInsert(
		StoreConnection conn, InsertUnit[] units)
		throws StoreException;
	
	/**
	 * 	이미 존재하는 데이터를 수정한다.
	 */
	public void update(
		StoreConnection conn, StoreRid rid, boolean force, boolean flush, ByteBuffer[] datum)
		throws StoreException;
	
	/**
	 * 	데이터를 수정한다.
	 */
	public void batchUpdate(
		StoreConnection conn, UpdateUnit[] units)
		throws StoreException;
	
	/**
	 * Returns the unit's data as one buffer, although writes accept arrays of buffers.
	 */
	public ByteBuffer read(
		StoreConnection conn, StoreRid rid)
		throws StoreException;
	
	/**
	 * 	데이터를 삭제한다.
	 */
	public void delete(
			StoreConnection conn, StoreRid rid, ByteBuffer[] datum)
				throws StoreException;
	
	/**
	 * 데이터를 삭제한다.
	 */
	public void batchDelete(
		StoreConnection conn, StoreRid[] rids, ByteBuffer[] datum)
		throws StoreException;
	
	/**
	 * 저장소의 데이터를 dump 한다.
	 */
	public void dump(StoreDumpListener listener) throws StoreException;
	
	/**
	 * In AbstractStore, listeners are called after each status change, in registration order.
	 */
	public void addEventListener(StoreListener listener);
	
	/**
	 * In AbstractStore, removal does not affect a notification loop already running.
	 */
	public void removeEventListener(StoreListener listener);
}
