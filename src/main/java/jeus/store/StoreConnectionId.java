package jeus.store;

/** store connection 을 식별하기 위한 객체 */
public interface StoreConnectionId {

}
