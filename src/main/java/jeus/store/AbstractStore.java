/*
 * Drives the open, start and close lifecycle of a store. Each final transition method runs its
 * guard checks, calls the subclass hook, records the new status and then notifies the registered
 * listeners, all while holding the object's monitor. The status holds one flag value at a time, so
 * the query methods compare for equality rather than test bits. Once closed, the store rejects any
 * further open, start or close.
 */
package jeus.store;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractStore implements Store {
	private static final byte STATUS_NONE = 0;
	private static final byte STATUS_OPENED = 1;
	private static final byte STATUS_STARTED = 1 << 1;
	private static final byte STATUS_CLOSED = 1 << 2;
	
	protected final String name;
	protected StoreConfig config;
	
	/**
	 * Volatile so that the unsynchronized is* queries see the last value written by the
	 * synchronized transitions.
	 */
	protected volatile byte status;
	
	/**
	 * Copy-on-write, so listeners can be added or removed while a fire method iterates without any
	 * locking.
	 */
	private final List<StoreListener> listeners = new CopyOnWriteArrayList<>();
	
	protected AbstractStore(String name) {
		this.name = name;
		this.status = STATUS_NONE;
	}
	
	@Override
	public final String getName() {
		return name;
	}
	
	@Override
	public final StoreConfig getConfig() {
		return config;
	}
	
	@Override
	public final boolean isOpened() {
		// A started store also counts as opened, so open fails with AlreadyOpened after start.
		return status == STATUS_OPENED || status == STATUS_STARTED;
	}

	@Override
	public final boolean isStarted() {
		return status == STATUS_STARTED;
	}
	
	@Override
	public final boolean isClosed() {
		return status == STATUS_CLOSED;
	}

	protected void checkNotYetOpened() throws StoreException {
		if (!isOpened()) {
			throw new NotYetOpenedStoreException(getStoreType() + "(" + name + ") is not opened yet.");
		}
	}

	protected void checkNotYetStarted() throws StoreException {
		if (!isStarted()) {
			throw new NotYetStartedStoreException(getStoreType() + "(" + name + ") is not started yet.");
		}
	}

	protected void checkAlreadyOpened() throws StoreException {
		if (isOpened()) {
			throw new AlreadyOpenedStoreException(getStoreType() + "(" + name + ") is already opened.");
		}
	}

	protected void checkAlreadyStarted() throws StoreException {
		if (isStarted()) {
			throw new AlreadyStartedStoreException(getStoreType() + "(" + name + ") is already started.");
		}
	}

	protected void checkAlreadyClosed() throws StoreException {
		if (isClosed()) {
			throw new ClosedStoreException(getStoreType() + "(" + name + ") is already closed.");
		}
	}
	
	@Override
	public final synchronized void open(StoreConfig config) throws StoreException {
		checkAlreadyClosed();
		checkAlreadyOpened();
		
		this.config = config;
		
		// If the hook throws, status stays unchanged and no listener is notified, but config
		// already holds the new value.
		openInternal();
		
		// Set only after the hook succeeds, so listeners and queries see the new state only once
		// the subclass is ready.
		status = STATUS_OPENED;
		
		fireOpened();
	}

	protected abstract String getStoreType();

	protected abstract void openInternal() throws StoreException;
	
	@Override
	public final synchronized void start() throws StoreException {
		checkAlreadyClosed();
		checkAlreadyStarted();
		
		startInternal();
		
		status = STATUS_STARTED;
		
		fireStarted();
	}

	protected abstract void startInternal() throws StoreException;
	
	@Override
	public final synchronized void close() throws StoreException {
		checkAlreadyClosed();
		// A store whose status is still none cannot be closed and gets NotYetOpened instead.
		checkNotYetOpened();
		
		closeInternal();
		
		status = STATUS_CLOSED;
		
		fireClosed();
	}
	
	protected abstract void closeInternal() throws StoreException;
	
	public final void addEventListener(StoreListener listener) {
		listeners.add(listener);
	}
	
	public final void removeEventListener(StoreListener listener) {
		listeners.remove(listener);
	}
	
	/** listener notification routines */
	private void fireOpened() {
		for (StoreListener listener : listeners) {
			listener.opened(this);
		}
	}
	
	private void fireStarted() {
		for (StoreListener listener : listeners) {
			listener.started(this);
		}
	}
	
	private void fireClosed() {
		for (StoreListener listener : listeners) {
			listener.closed(this);
		}
	}
	
}
