/*
 * Reads records from one log file through a read-only memory map of the window [startOffset,
 * startOffset + fetchSize), which is mapped during the base constructor. Each fetch advances the
 * log file's rid iterator and decodes the next record whose offset falls inside the window.
 */
package jeus.store.journal;

import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.logging.Level;

import jeus.store.util.LogUtils;

public class MappedByteBufferRecordFetcher extends RecordFetcher {

    private MappedByteBuffer buf;

    public MappedByteBufferRecordFetcher(LogFile logFile, long startOffset)
            throws JournalStoreException {
        super(logFile, startOffset);
    }

    public MappedByteBufferRecordFetcher(LogFile logFile, long startOffset, long fetchSize)
            throws JournalStoreException {
        super(logFile, startOffset, fetchSize);
    }

    protected void open() throws JournalStoreException {
        FileChannel fc = logFile.getChannel();
        try {
            // load() asks the platform to page the whole window in up front; FileChannel.map
            // rejects sizes above Integer.MAX_VALUE.
            this.buf = fc.map(FileChannel.MapMode.READ_ONLY, startOffset, fetchSize);
            this.buf.load();
        } catch (IOException e) {
            throw new JournalStoreException(e);
        }
    }

    private void seek(long offset) throws JournalStoreException {
        // Turns an absolute file offset into a position inside the window; offset 150 with
        // startOffset 100 gives position 50.
        buf.position((int) (offset - startOffset));
    }

    /**
     * Skips rids before the window and stops at the first one at or past its end. With startOffset
     * 100 and fetchSize 50, offset 80 is skipped, 120 is returned, and 150 ends the fetch with
     * null. Because a mapped buffer is direct, Record.deserialize copies the payload out.
     */
    public Record fetch() throws JournalStoreException {
        while (iterator.hasNext()) {
            JournalStoreRid rid = iterator.next();
            JournalRegion region = rid.getLocation().getRegion();
            if (region.getOffset() >= startOffset + fetchSize) {
                break;
            } else if (region.getOffset() >= startOffset) {
                seek(region.getOffset());
                Record rec = new Record();
                rec.deserialize(buf);
                rec.setLocation(new RecordLocation(logFile.getId(), logFile.getVersion(),
                        region.getOffset(), rec.getSerialDataLength()));
                return rec;
            }
        }
        return null;
    }

    public void close() {
        if (logger.isLoggable(Level.FINE)) {
            LogUtils.debug(logger, Level.FINE, "size is " + logFile.getSizeWithoutException());
        }
    }
}
