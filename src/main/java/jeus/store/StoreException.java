/*
 * Base checked exception for store failures; its constructors hand any given reason and cause on
 * to Exception.
 */
package jeus.store;

/**
 * 저장소에서 발생하는 모든 예외의 기반 클래스
 */
public class StoreException extends Exception {

	public StoreException() {
	}

	public StoreException(String reason) {
		super(reason);
	}

	public StoreException(Throwable cause) {
		super(cause);
	}

	public StoreException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
