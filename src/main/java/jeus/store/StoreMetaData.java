/*
 * Describes a store's name, description, version numbers and provider, and reports whether batch
 * insert, update and delete are supported.
 */
package jeus.store;

public interface StoreMetaData {
	public String getStoreName();
	
	public String getStoreDescription();
	
	public String getStoreVersion();
	
	public int getStoreMajorVersion();
	
	public int getStoreMinorVersion();
	
	public String getStoreProviderName();
	
	public boolean supportsBatchInsert();
	
	public boolean supportsBatchUpdate();
	
	public boolean supportsBatchDelete();
}
