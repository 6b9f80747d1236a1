package jeus.store;

import java.nio.ByteBuffer;
import java.util.EventListener;

/**
 * Store 를 복구할 때 데이터 단위에 대한 데이터를 수신한다.
 * 
 * <p>각 connection 별로 별도로 등록한다.
 */
public interface StoreRecoveryListener extends EventListener {
	/** 저장소를 복구할 때 호출된다. */
	void recovered(StoreRid rid, ByteBuffer data);
}
