package jeus.store;

/**
 * 저장소의 상태가 변할 때 이벤트 통보를 받기 위한 리스너<br>
 * 
 * Store가 open, start, close 될 때마다 이벤트를 통보 받을 수 있다.
 * 
 * @see Store
 */
public interface StoreListener {

	/** 저장소가 open 되었을 때 통보 받는다. */
	public void opened(Store store);
	
	/** 저장소가 start 되었을 때 통보 받는다. */	
	public void started(Store store);

	/** 저장소가 close 되었을 때 통보 받는다. */
	public void closed(Store store);
}
