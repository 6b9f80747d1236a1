package jeus.store;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import jeus.store.util.FactoryFinder;

/**
 * 특정 Store를 생성하기 위한 팩토리<br>
 * 각 Store는 자신만의 StoreFactory를 구현해야 한다.
 * 
 * <p>
 * Store factory의 구현체를 META-INF/services/jeus/store/ 디렉토리 하에서 찾는다.<br>
 * 예를 들어, foo라는 이름의 Store를 위한 팩토리는 META-INF/services/jeus/store/foo에 클래스 이름을 정의한다.
 * 
 * 팩토리를 찾는 기본 메커니즘은 FactoryFinder를 참고한다.
 */
public abstract class StoreFactory {
	/**
	 * Factory class names are looked up under this prefix plus the store type. For example, type
	 * "foo" reads META-INF/services/jeus/store/foo.
	 */
	private final static FactoryFinder factoryFinder = new FactoryFinder("META-INF/services/jeus/store/");
	
	// store factory cache per one virtual machine
	private static final Map<String, StoreFactory> storeFactoryMap = new HashMap<String, StoreFactory>();
	
	/** 저장소를 위한 팩토리를 찾아서 반환한다. */
	public static synchronized StoreFactory getStoreFactory(String storeType) throws StoreException {
		try {
			// The HashMap is shared by all callers, so it is only touched inside these
			// synchronized methods. Only the first lookup for a type creates a factory.
			if (storeFactoryMap.containsKey(storeType)) {
				return storeFactoryMap.get(storeType);
			} else {
				// A failed lookup is not cached, so the next call tries again.
				StoreFactory storeFactory = (StoreFactory) factoryFinder.newInstance(storeType); 
				storeFactoryMap.put(storeType, storeFactory);
				return storeFactory;
			}
		} catch (Throwable e) {
			// Any Throwable, including a failed cast, is wrapped as StoreException.
			throw new StoreException("failed to create " + storeType + " store", e);
		}
	}
	
	/** 저장소 팩토리를 찾아서 StoreConfig를 생성하여 저장소를 생성한다. */ 
	public static synchronized Store createStore(String storeType, String storeName, InputStream in) throws StoreException {
		StoreFactory factory = getStoreFactory(storeType);

        StoreConfig config = factory.createStoreConfig(storeName);
        try {
            // The config is fully loaded before the store is created from it.
            config.load(in);
        } catch (IOException e) {
            throw new StoreException("failed to load config.", e);
        }

        return factory.createStore(config);
	}
	
	/** 저장소를 위한 StoreConfig를 생성한다. */
	public abstract StoreConfig createStoreConfig(String storeName) throws StoreException;
	
	/** 생성된 config를 사용하여 저장소를 생성한다. */
	public abstract Store createStore(StoreConfig config) throws StoreException;
}
