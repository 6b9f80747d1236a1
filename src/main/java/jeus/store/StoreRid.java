package jeus.store;

/**
 * 저장소에서 각 데이터 단위들을 유일하게 식별할 수 있는 값을 표현한다.
 */
public interface StoreRid {

}
