/*
 * Combines up to 16 BatchedWrite buffers into one gathering write to a LogFile. Callers fill it
 * through addBatchedWrite, then call write, which passes every buffer to LogFile.write in
 * insertion order. They then report the outcome with writeDone or writeFailed, each of which is
 * forwarded to every member, and await blocks on each member in turn. Running totals of capacity,
 * waiting threads and bytes to write are kept as instance state.
 */
package jeus.store.journal;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedList;

import jeus.store.StoreException;

final class GatheringBatchedWrite implements JournalWrite
{
	public static final int MAX_GATHERING_WRITE_BUFFER_COUNT = 16;
	
	/**
	 * Cap on the summed waiting-thread counts of admitted writes; only the first write may exceed
	 * it.
	 */
	private final int maxWaitingThreadCount;

	private int waitingThreadCount = 0;

	private int sizeToWrite = 0;

	private long capacity = 0;

	private final LinkedList<BatchedWrite> batchedWrites = new LinkedList<>();

	public GatheringBatchedWrite(int maxWaitingThreadCount)
	{ this.maxWaitingThreadCount = maxWaitingThreadCount; }

	public boolean addBatchedWrite(BatchedWrite bw)
	{
		if( batchedWrites.size() >= MAX_GATHERING_WRITE_BUFFER_COUNT ) return false;

		// disable() runs before the waiting-thread check below, so a BatchedWrite refused there
		// has already been disabled; one refused by the size check above has not.
		bw.disable();

		//The first BatchedWrite is always added, even if its waiting thread count exceeds 'maxWaitingThreadCount'
		if( batchedWrites.size() > 0 && ( waitingThreadCount + bw.getWaitingThreadCount() ) > maxWaitingThreadCount ) return false;

		capacity += bw.buffer.capacity();

		waitingThreadCount += bw.getWaitingThreadCount();

		batchedWrites.add(bw);
		
		return true;
	}

	public int write(LogFile logFile) throws StoreException
	{
		ByteBuffer[] bbs = new ByteBuffer[batchedWrites.size()];
		int idx = 0;
		for( BatchedWrite bw : batchedWrites )
		{
			bbs[idx] = bw.getBuffer();
			// Sums the remaining bytes at call time; this total is also what isSufficientToWrite
			// measures.
			sizeToWrite += bbs[idx].remaining();
			++idx;
		}
		return logFile.write(bbs, sizeToWrite);
	}

	public void await() throws Throwable
	{
		for( BatchedWrite bw : batchedWrites )
			bw.await();
	}

	public void writeDone(JournalStore jour, int logFileId, long logFileVersion, long firstOffset)
	{
		long offset = firstOffset;
		for( BatchedWrite bw : batchedWrites )
		{
			bw.writeDone(jour, logFileId, logFileVersion, offset);
			// Offsets are laid out back to back from each member's own sizeToWrite: firstOffset
			// 1000 with sizes 200 and 300 gives offsets 1000 and 1200.
			offset += bw.sizeToWrite;
		}
	}
	
	public void writeFailed(JournalStore jour, Throwable t)
	{
		for( BatchedWrite bw : batchedWrites )
			bw.writeFailed(jour, t);
	}

	public long getSizeToWrite()
	{ return sizeToWrite; }

	/**
	 * Before write runs, sizeToWrite is 0, so this is false; with capacity 0 the division gives
	 * NaN, also false. Example: capacities 8192 + 8192 with 12288 bytes to write gives 0.75, so
	 * true.
	 */
	public boolean isSufficientToWrite()
	{ return ( (float)sizeToWrite / (float)capacity ) >= 0.75f; }

	public int getWriteBufferCount()
	{ return batchedWrites.size(); }

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("GatheringBatchedWrite [ waiting thread count=").append(waitingThreadCount).append("/" ).append(maxWaitingThreadCount).append(", ");
		for( Iterator<BatchedWrite> i = batchedWrites.iterator() ; i.hasNext() ; )
		{
			sb.append(i.next().toString());
			if( i.hasNext() )
				sb.append(", ");
		}
		sb.append("]");
		return sb.toString();
	}
}
