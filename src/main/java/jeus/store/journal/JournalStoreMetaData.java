/*
 * Fixed description of the journal store implementation. The store name is the only value that
 * differs between instances; the version, description, provider and batch-support answers are
 * constants.
 */
package jeus.store.journal;

import jeus.store.StoreMetaData;

final class JournalStoreMetaData implements StoreMetaData
{
	/**
	 * Shared by getStoreVersion and toString. The major and minor numbers below are separate
	 * literals, so a change here must keep them in step.
	 */
	public static final String VERSION = "1.0a";

	private final String name;

	public JournalStoreMetaData (String name)
	{
		this.name = name;
	}

	public String getStoreName ()
	{
		return name;
	}

	public String getStoreDescription ()
	{
		return "JEUS implemented Journal Store";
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

	/**
	 * All three batch operations report support unconditionally.
	 */
	public boolean supportsBatchInsert ()
	{
		return true;
	}

	public boolean supportsBatchUpdate ()
	{
		return true;
	}

	public boolean supportsBatchDelete ()
	{
		return true;
	}

	/**
	 * For example, this yields "JEUS implemented Journal Store 1.0a".
	 */
	public String toString ()
	{
		return getStoreDescription () + " " + VERSION;
	}
}
