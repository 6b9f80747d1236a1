/*
 * Creates JournalStore instances from JournalStoreConfig objects and tracks open stores by name,
 * so one name cannot be opened twice. The factory listens to each store it creates. The open event
 * adds the store to a static name map, and the close event removes it and unsubscribes the
 * factory. Both createStoreConfig and createStore refuse names already in that map.
 */
package jeus.store.journal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import jeus.store.AlreadyExistsStoreException;
import jeus.store.InvalidConfigTypeException;
import jeus.store.Store;
import jeus.store.StoreConfig;
import jeus.store.StoreException;
import jeus.store.StoreFactory;
import jeus.store.StoreListener;
import jeus.store.util.LogUtils;
import jeus.util.logging.JeusLogger;

/**
 * Store factory class of {@link JournalStore}. To create a journal store,
 * {@link JournalStoreConfig} instance is needed. To get a
 * {@code JournalStoreConfig} instance, {@link #createStoreConfig(String)} method
 * should be invoked.
 *
 */
public class JournalStoreFactory extends StoreFactory implements StoreListener {
	private final static JeusLogger logger = LogUtils.getLogger(JournalStoreFactory.class);
	/**
	 * Static, so the registry of open stores is shared by every factory instance, not kept per
	 * factory.
	 */
	private final static Map<String, Store> storeMap = new ConcurrentHashMap<String, Store>();

	public JournalStoreFactory() {
		super();
	}

	@Override
	public synchronized StoreConfig createStoreConfig(String storeName) throws StoreException {
		// The check only covers names of stores that are already open. A config object for a name
		// does not reserve it.
		if(storeMap.containsKey(storeName)) {
			throw new AlreadyExistsStoreException("Store '" + storeName + "' already exists.");
		}
		return new JournalStoreConfig(storeName);
	}

	@Override
	public synchronized Store createStore(StoreConfig config) throws StoreException {
		if (!(config instanceof JournalStoreConfig)) {
			throw new InvalidConfigTypeException("Expected type is jeus.store.journal.JournalStoreConfig");
		}
		if(storeMap.containsKey(config.getName())) {
			throw new AlreadyExistsStoreException(config.getName() + " is already existing store.");
		}
		if(logger.isLoggable(JeusMessage_JournalStore._1_LEVEL)){
			logger.log(JeusMessage_JournalStore._1_LEVEL, JeusMessage_JournalStore._1, config.getName());
		}
		JournalStore store = new JournalStore(config.getName());
		// The factory must be subscribed before open() so that the opened event reaches it and
		// records the store in the map.
		store.addEventListener(this);
		store.open(config);

		return store;
	}

	public void opened(Store store) {
		if (logger.isLoggable(Level.FINE)) {
			LogUtils.debug(logger, Level.FINE, "JournalStore(" + store.getName() + ") is opened.");
		}
		// A store enters the map only through this event, not in createStore, so a store whose
		// open never fires opened is not tracked.
		storeMap.put(store.getName(), store);
		if (logger.isLoggable(Level.FINER)) {
			LogUtils.debug(logger, Level.FINER,
					"Opened journal stores : " + storeMap.toString());
		}
	}

	public void started(Store store) {
		if (logger.isLoggable(Level.FINE)) {
			LogUtils.debug(logger, Level.FINE, "JournalStore(" + store.getName() + ") is started.");
		}
	}

	public void closed(Store store) {
		if (logger.isLoggable(Level.FINE)) {
			LogUtils.debug(logger, Level.FINE, "JournalStore(" + store.getName() + ") is closed.");
		}
		// Removing the name allows createStoreConfig and createStore to accept it again.
		storeMap.remove(store.getName());
		store.removeEventListener(this);
		if (logger.isLoggable(Level.FINER)) {
			LogUtils.debug(logger, Level.FINER,
					"Opened journal stores : " + storeMap.toString());
		}
	}

}
