package jeus.store;

import java.nio.ByteBuffer;

/**
 * 저장되는 데이터 단위이다.
 * 
 * <p>recoverable : 이 값을 true로 설정하면 복구 로그를 남기는 방식으로 저장한다.
 * 
 * @see StoreConnection
 * @see InsertUnit
 * @see UpdateUnit
 */
public interface DataUnit {

	/** 데이터 단위의 식별자를 반환한다. */
	public StoreRid getRid();
	
	/** 데이터 단위의 식별자를 지정한다. */
	public void setRid(StoreRid rid);
	
	/**
	 * true를 반환하면 복구 로그를 남기는 방식으로 저장한다.
	 * false를 반환하면 복구 로그를 남기지 않지만 빠르게 저장한다.
	 */
	public boolean isRecoverable();
	
	/** 데이터 단위의 데이터를 반환한다. */
	public ByteBuffer[] getData();
	
}
