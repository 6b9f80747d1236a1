package jeus.store;

/**
 * 사용하려는 저장소에서 XA를 구현하지 않은 경우
 */
public class XAUnsupportedException extends StoreException {

}
