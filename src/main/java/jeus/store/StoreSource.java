package jeus.store;

import javax.naming.Referenceable;

/**
 * Store 를 JNDI 에 바인딩하기 위한 인터페이스<br>
 * 
 * ex) StoreConnection 을 발급받기 위함.
 */
public interface StoreSource extends Referenceable {
	/** 저장소에 데이터를 추가/삭제/갱신할 수 있는 연결 객체를 반환한다. */
	public StoreConnection getConnection() throws StoreException;
}
