/*
 * Holds the format id, global transaction id and branch qualifier of an Xid and writes them to the
 * journal as the format id, the gtid length and bytes, then the bq length and bytes. Equality
 * holds with any Xid whose three parts match by content. The no-argument form starts with null
 * arrays, so it needs a deserialize before its length, serialization or hash are used.
 */
package jeus.store.journal;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.transaction.xa.Xid;

import jeus.util.logging.Utility;

class JournalXid implements Xid, JournalSerializable
{
	private int fid;
	private byte[] gtid;
	private byte[] bq;

	JournalXid ()
	{
	}
	
	/**
	 * Keeps whatever arrays the getters return; this constructor makes no copy of its own.
	 */
	JournalXid (Xid xid)
	{
		fid = xid.getFormatId ();
		gtid = xid.getGlobalTransactionId ();
		bq = xid.getBranchQualifier ();
	}
	
	public int getFormatId ()
	{
		return fid;
	}

	public byte[] getGlobalTransactionId ()
	{
		return gtid;
	}

	public byte[] getBranchQualifier ()
	{
		return bq;
	}

	/**
	 * Three int fields plus both arrays: a 10-byte gtid and a 4-byte bq give 4+4+10+4+4 = 26.
	 */
	public int getSerialDataLength ()
	{
		return 4 + 4 + gtid.length + 4 + bq.length;
	}

	public void serialize (ByteBuffer buffer) throws JournalStoreException
	{
		buffer.putInt (fid);
		buffer.putInt (gtid.length);
		buffer.put (gtid);
		buffer.putInt (bq.length);
		buffer.put (bq);
	}
	
	public void serialize (DataOutput output) throws IOException, JournalStoreException
	{
		output.writeInt (fid);
		output.writeInt (gtid.length);
		output.write (gtid);
		output.writeInt (bq.length);
		output.write (bq);
	}
	
	/**
	 * Reads back the layout written by serialize; if fewer bytes remain than a length asks for,
	 * the ByteBuffer get throws BufferUnderflowException.
	 */
	public void deserialize (ByteBuffer buffer) throws JournalStoreException
	{
		fid = buffer.getInt ();
		gtid = new byte[buffer.getInt ()];
		buffer.get (gtid);
		bq = new byte[buffer.getInt ()];
		buffer.get (bq);
	}

	/**
	 * readFully blocks until each array is filled or throws EOFException.
	 */
	public void deserialize (DataInput input) throws JournalStoreException, IOException
	{
		fid = input.readInt ();
		gtid = new byte[input.readInt ()];
		input.readFully (gtid);
		bq = new byte[input.readInt ()];
		input.readFully (bq);
	}
	
	/**
	 * Compares by content against any Xid implementation, not only JournalXid.
	 */
	public boolean equals (Object obj)
	{
		if (obj instanceof Xid)
		{
			Xid xid = (Xid) obj;
			return xid.getFormatId () == fid && Arrays.equals (xid.getGlobalTransactionId (), gtid) && Arrays.equals (xid.getBranchQualifier (), bq);
		}
		
		return false;
	}

	public int hashCode ()
	{
		// Built from the same three parts equals compares, so content-equal JournalXids share a
		// hash.
		return 31 * (31 * fid + Arrays.hashCode (gtid)) + Arrays.hashCode (bq);
	}

	public String toString ()
	{
		return getXidString (this);
	}

	/**
	 * A null xid gives an empty string; otherwise the form is "(gtid: bq: formatId)", with both
	 * byte arrays rendered by Utility.getDump.
	 */
	public static String getXidString (Xid xid)
	{
		if (xid == null)
			return "";

		String gtidString = Utility.getDump (xid.getGlobalTransactionId ());
		String bqString = Utility.getDump (xid.getBranchQualifier ());
		int formatId = xid.getFormatId ();
		StringBuffer xidBuf = new StringBuffer ();

		xidBuf.append ('(');
		xidBuf.append (gtidString);
		xidBuf.append (": ");
		xidBuf.append (bqString);
		xidBuf.append (": ");
		xidBuf.append (formatId);
		xidBuf.append (')');

		return xidBuf.toString ();
	}
}
