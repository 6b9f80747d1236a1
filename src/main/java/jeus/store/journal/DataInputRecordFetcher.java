/*
 * Reads records from a log file's shared random-access handle. It seeks to each rid location
 * yielded by the inherited iterator and returns records whose offset lies in the window that
 * starts at startOffset and spans fetchSize bytes.
 */
package jeus.store.journal;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.logging.Level;

import jeus.store.util.LogUtils;

public class DataInputRecordFetcher extends RecordFetcher {

    private RandomAccessFile dataInput;

    public DataInputRecordFetcher(LogFile logFile, long start) throws JournalStoreException {
        super(logFile, start);
    }

    public DataInputRecordFetcher(LogFile logFile, long start, long size) throws JournalStoreException {
        super(logFile, start, size);
    }

    @Override
    protected void open() throws JournalStoreException {
        dataInput = logFile.getDataInOut();
    }

    private void seek(long offset) throws JournalStoreException {
        try {
            dataInput.seek(offset);
        } catch (IOException e) {
            throw new JournalStoreException(e);
        }
    }

    public Record fetch() throws JournalStoreException {
        // With start 1000 and size 500, a rid at 900 is skipped, one at 1200 is read and one at
        // 1500 ends the scan. A null result means no more records remain in the window.
        while (iterator.hasNext()) {
            JournalStoreRid rid = iterator.next();
            JournalRegion region = rid.getLocation().getRegion();

            if (region.getOffset() >= startOffset + fetchSize) {
                break;
            } else if (region.getOffset() >= startOffset) {
                // Seeks before every read because the handle comes from the log file and its
                // position is not kept between calls.
                seek(region.getOffset());

                Record record = new Record();

                try {
                    record.deserialize(dataInput);
                } catch (IOException e) {
                    throw new JournalStoreException(e);
                }

                record.setRid(rid);

                return record;
            }
        }

        return null;
    }

    public void close() {
        // Only logs usage before and after merging; the handle from the log file is not closed
        // here.
        if (logger.isLoggable(Level.FINE)) {
            LogUtils.debug(logger, Level.FINE, "Before merging usage is " + usageBytes + ", after merging usage is " + logFile.getUsage() + ", size is " +
                    logFile.getSizeWithoutException());
        }
    }
}
