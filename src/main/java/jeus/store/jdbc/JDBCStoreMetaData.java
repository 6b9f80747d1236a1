/*
 * Fixed description of a JDBC store. The name and version numbers are constants, while the
 * description and the three batch-support answers come from the database platform. All three batch
 * answers follow the platform's single batch-update flag.
 */
package jeus.store.jdbc;

import jeus.store.StoreMetaData;

final class JDBCStoreMetaData implements StoreMetaData
{
	/**
	 * The version string and the major and minor numbers are separate constants; neither is
	 * derived from the other.
	 */
	public static final String VERSION = "1.0a";

	private final String name;

	private final DatabasePlatform platform;

	public JDBCStoreMetaData (String name, DatabasePlatform platform)
	{
		this.name = name;
		this.platform = platform;
	}

	public String getStoreName ()
	{
		return name;
	}

	public String getStoreDescription ()
	{
		return "JEUS implemented JDBC Store on " + platform.getDatabaseProductName ();
	}

	public String getStoreVersion ()
	{
		return VERSION;
	}

	public int getStoreMajorVersion ()
	{
		return 1;
	}

	public int getStoreMinorVersion ()
	{
		return 0;
	}

	public String getStoreProviderName ()
	{
		return "Example Vendor";
	}

	public boolean supportsBatchInsert ()
	{
		return platform.supportsBatchUpdates ();
	}

	public boolean supportsBatchUpdate ()
	{
		return platform.supportsBatchUpdates ();
	}

	public boolean supportsBatchDelete ()
	{
		return platform.supportsBatchUpdates ();
	}

	public String toString ()
	{
		return getStoreDescription () + " " + VERSION;
	}
}
