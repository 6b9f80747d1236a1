package jeus.store.jdbc;

/**
 * Type key of a long string column. Each {@link DatabasePlatform} maps it to its longest VARCHAR.
 */
public final class LongString {
	/**
	 * No instance can exist. Only the class object is used, as a type key.
	 */
	private LongString() {
	}
}
