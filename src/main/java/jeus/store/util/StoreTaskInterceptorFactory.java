/*
 * Supplies the interceptor array that StoreTaskExecutor gets in its constructor.
 */
package jeus.store.util;

public interface StoreTaskInterceptorFactory {
	StoreTaskInterceptor[] createStoreTaskInterceptors();
}
