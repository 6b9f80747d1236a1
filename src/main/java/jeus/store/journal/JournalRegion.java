/*
 * Describes a byte range of a journal as an offset and a length, covering offset up to but not
 * including offset + length. union merges an adjacent region into this one in place, while
 * enclosure and intersect test containment and overlap. All three serialization forms write the
 * same 12 bytes: a long offset, then an int length.
 */
package jeus.store.journal;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.nio.ByteBuffer;

class JournalRegion implements Comparable<JournalRegion>, JournalSerializable, Externalizable
{
	static final short UNION_FAILED = 0;
	static final short UNION_RIGHT = 1;
	static final short UNION_LEFT = 2;

	private long offset;

	private int length;

	public JournalRegion(long offset, int length)
	{
		this.offset = offset;
		this.length = length;
	}

	public JournalRegion() {}

	/**
	 * Only touching regions merge: this (100,50) with (150,20) becomes (100,70) and returns
	 * UNION_RIGHT; with (80,20) it becomes (80,70) and returns UNION_LEFT. Overlapping or
	 * separated regions leave this unchanged.
	 */
	public short union(JournalRegion reg)
	{
		if( reg.getOffset() == this.getNextOffset() )
		{
			this.length += reg.getLength();
			return UNION_RIGHT;
		}
		else if( reg.getNextOffset() == this.offset )
		{
			this.offset = reg.getOffset();
			this.length += reg.getLength();
			return UNION_LEFT;
		}

		return UNION_FAILED;
	}

	public boolean enclosure(JournalRegion reg)
	{ return reg.getOffset() >= offset && reg.getNextOffset() <= getNextOffset(); }

	public boolean enclosure(long offset)
	{ return ( offset >= this.offset && offset < getNextOffset() ); }

	/**
	 * Regions that only touch do not intersect: for (100,50) and (150,10), every test fails
	 * because the checks use strict comparisons.
	 */
	public boolean intersect(JournalRegion reg)
	{
		if( enclosure(reg) || reg.enclosure(this) )
			return true;
		else
		{
			final long nextOffset = getNextOffset();

			if( nextOffset > reg.getOffset() && nextOffset < reg.getNextOffset() )
				return true;
			if( reg.getNextOffset() > this.offset && reg.getNextOffset() < nextOffset )
				return true;

			return false;
		}
	}

	public long getOffset()
	{ return offset; }

	public int getLength()
	{ return length; }

	public long getNextOffset()
	{ return offset + length; }

	public int getSerialDataLength()
	{ return Long.BYTES + Integer.BYTES; }

	public void serialize(ByteBuffer out) throws JournalStoreException
	{
		out.putLong(offset);
		out.putInt(length);
	}

	public void serialize(DataOutput out) throws IOException, JournalStoreException
	{
		out.writeLong(offset);
		out.writeInt(length);
	}

	public void deserialize(ByteBuffer in) throws JournalStoreException
	{
		offset = in.getLong();
		length = in.getInt();
	}

	public void deserialize(DataInput in) throws IOException, JournalStoreException
	{
		offset = in.readLong();
		length = in.readInt();
	}

	public void writeExternal(ObjectOutput out) throws IOException
	{
		out.writeLong(offset);
		out.writeInt(length);
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		offset = in.readLong();
		length = in.readInt();
	}

	public boolean equals(Object obj)
	{
		if( obj instanceof JournalRegion )
		{
			JournalRegion reg = (JournalRegion)obj;
			return compareTo(reg) == 0;
		}
		return false;
	}

	/**
	 * Regions where one contains the other compare as 0, so equals returns true for them; partly
	 * overlapping regions are ordered by offset.
	 */
	public int compareTo(JournalRegion reg)
	{
		if( enclosure(reg) || reg.enclosure(this) )
			return 0;
		else
			return (int)(offset - reg.getOffset());
	}

	public JournalRegion deepCopy()
	{ return new JournalRegion(offset, length); }

	public String toString()
	{ return "offset=" + offset + ", length=" + length + ", next offset=" + getNextOffset(); }
}
