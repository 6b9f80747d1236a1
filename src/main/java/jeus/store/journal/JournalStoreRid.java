/*
 * Identifies a stored record by a long id and carries its RecordLocation and an optional
 * read-write lock. The next and previous links let JournalStoreRidList chain rids without separate
 * nodes. Equality, hashing and ordering use the id alone. The journal form is just the 8-byte id;
 * the index form appends the location.
 */
package jeus.store.journal;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import jeus.store.StoreException;
import jeus.store.StoreRid;

class JournalStoreRid implements StoreRid, JournalSerializable, IndexSerializable, Comparable<JournalStoreRid>
{
	/**
	 * May be null, and then all four lock methods do nothing, so a rid built without a lock has no
	 * guarding.
	 */
	protected ReadWriteLock lock;
	
	protected long id;

	protected RecordLocation location;

	/**
	 * Links owned by JournalStoreRidList; a null previous is how the list tells that a rid is not
	 * linked.
	 */
	protected JournalStoreRid next;

	protected JournalStoreRid previous;

	private JournalStoreRid (long id, RecordLocation location, ReentrantReadWriteLock lock)
	{
		this.id = id;
		this.location = location;
		this.lock = lock;
	}

	JournalStoreRid (long id, ReentrantReadWriteLock lock)
	{
		this (id, null, lock);
	}
	
	JournalStoreRid (long id)
	{
		this (id, null, null);
	}

	/**
	 * Leaves id at 0 and location and lock null; JournalStoreRidList uses such an instance as its
	 * header sentinel.
	 */
	JournalStoreRid ()
	{
	}

	public void setLock (ReadWriteLock lock)
	{
		this.lock = lock;
	}
	
	/**
	 * Waits interruptibly; an interruption comes back as a StoreException, and the lock is then
	 * not held, so readUnlock must not follow.
	 */
	public void readLock () throws StoreException
	{
		if (lock != null)
		{
			try
			{			
				lock.readLock ().lockInterruptibly ();
			}
			catch (InterruptedException e)
			{
				throw new StoreException (e);
			}
		}
	}
	
	/**
	 * Must follow a successful readLock; with a ReentrantReadWriteLock, unlocking an unheld lock
	 * throws IllegalMonitorStateException.
	 */
	public void readUnlock ()
	{
		if (lock != null)
		{
			lock.readLock ().unlock ();
		}
	}
	
	public void writeLock () throws StoreException
	{
		if (lock != null)
		{
			try
			{
				lock.writeLock ().lockInterruptibly ();
			}
			catch (InterruptedException e)
			{
				throw new StoreException (e);
			}
		}
	}
	
	public void writeUnlock ()
	{
		if (lock != null)
		{
			lock.writeLock ().unlock ();
		}
	}
	
	public long getId ()
	{
		return id;
	}
	
	public RecordLocation getLocation ()
	{
		return location;
	}
	
	public void setLocation (RecordLocation location)
	{
		this.location = location;
	}

	/**
	 * Eight bytes for the single long written by both serialize methods; the location is not part
	 * of this form.
	 */
	public int getSerialDataLength ()
	{
		return 8;
	}

	public void serialize (ByteBuffer buffer) throws JournalStoreException
	{
		buffer.putLong (id);
	}

	public void serialize (DataOutput output) throws JournalStoreException, IOException
	{
		output.writeLong (id);
	}

	public void deserialize (ByteBuffer buffer) throws JournalStoreException
	{
		id = buffer.getLong ();
	}

	public void deserialize (DataInput input) throws JournalStoreException, IOException
	{
		id = input.readLong ();
	}

	/**
	 * The location is written right after the id, so it must be set before this call.
	 */
	public void serializeToIndex (DataOutput output) throws IOException, JournalStoreException
	{
		serialize (output);
		location.serialize (output);
	}

	/**
	 * Reads in the same order as serializeToIndex and always replaces the location with a new
	 * object.
	 */
	public void deserializeFromIndex (DataInput input) throws IOException, JournalStoreException
	{
		deserialize (input);
		location = new RecordLocation ();
		location.deserialize (input);
	}

	/**
	 * Long.compare avoids the overflow that subtracting ids would give, as with Long.MIN_VALUE
	 * against 1.
	 */
	public int compareTo (JournalStoreRid o)
	{
		return Long.compare (id, o.id);
	}

	/**
	 * Location and lock are ignored, so two rids with the same id but different locations count as
	 * equal.
	 */
	public boolean equals (Object obj)
	{
		return obj instanceof JournalStoreRid && ((JournalStoreRid) obj).id == id;
	}

	public int hashCode ()
	{
		// Folds the high and low 32 bits together: id 4294967297 has both halves equal to 1, so
		// the hash is 0.
		return (int) (id ^ (id >>> 32));
	}
	
	public String toString ()
	{
		return "id=" + id + (location == null ? "" : ", location=(" + location + ")");
	}
}
