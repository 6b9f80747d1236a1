/*
 * Keeps a journal's log files in a circular doubly linked ring, along with a lookup map by id and
 * a count. Both add methods stop at maxLogFileCount. The ring is kept closed: firstLogFile's
 * previous is lastLogFile and lastLogFile's next is firstLogFile, so each walk starts at the first
 * file and stops when it gets back to it. Files can be appended, inserted after a given file, or
 * moved to follow another file. Serialization writes two ints, the limit and the count, and then
 * each file in ring order; deserialize rebuilds the ring by appending the files in that same
 * order.
 */
package jeus.store.journal;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import jeus.store.util.LogUtils;
import jeus.util.logging.JeusLogger;

final class LogFileList implements JournalSerializable {

    private static final JeusLogger logger = LogUtils.getLogger(LogFileList.class);
    /**
     * With the no-argument constructor this stays 0, so both add methods throw
     * LogFileOutOfBoundsException until deserialize reads a limit.
     */
    private int maxLogFileCount;

    private LogFile firstLogFile;
    private LogFile lastLogFile;
    private int logFileCount;
    /**
     * Keyed by log file id; a later file with the same id replaces the earlier map entry.
     */
    private final Map<Integer, LogFile> logFileMapping = new HashMap<Integer, LogFile>();

    public LogFileList() {}

    LogFileList(int maxLogFileCount) {
        this.maxLogFileCount = maxLogFileCount;
    }

    /**
     * A null file fails with NullPointerException before the limit check, and a full list throws
     * without changing anything.
     */
    public LogFile add(LogFile logFile) throws LogFileOutOfBoundsException {
        if (logFile == null) {
            throw new NullPointerException();
        }
        if (logFileCount >= maxLogFileCount) {
            throw new LogFileOutOfBoundsException("Maximum log file count is " + maxLogFileCount + ".");
        }
        return addWithoutCheck(logFile);
    }

    /**
     * Appends with no limit check, which lets deserialize restore a stored count even above
     * maxLogFileCount. For the first file, the two re-closing links point it at itself.
     */
    private LogFile addWithoutCheck(LogFile logFile) {
        if (firstLogFile == null) {
            this.firstLogFile = logFile;
            this.lastLogFile = firstLogFile;
        } else {
            logFile.setPrevious(lastLogFile);
            lastLogFile.setNext(logFile);
            lastLogFile = logFile;
        }
        // Re-close the ring on every append: the new last links forward to first, and first links
        // back to it.
        firstLogFile.setPrevious(lastLogFile);
        lastLogFile.setNext(firstLogFile);
        logFileMapping.put(logFile.getId(), logFile);
        ++logFileCount;
        return logFile;
    }

    /**
     * Inserts logFile directly after prev, which must already be in the ring. Example: in ring A B
     * C, add(C, D) makes D last, and D.next is A because C's old next was firstLogFile.
     */
    public LogFile add(LogFile prev, LogFile logFile) throws LogFileOutOfBoundsException {
        if (prev == null || logFile == null) {
            throw new NullPointerException();
        }
        if (logFileCount >= maxLogFileCount) {
            throw new LogFileOutOfBoundsException("Maximum log file count is " + maxLogFileCount + ".");
        }
        if (lastLogFile == prev) {
            lastLogFile = logFile;
        }

        // Read prev's old successor before prev.setNext overwrites it; doing these steps in the
        // other order would lose that link.
        logFile.setNext(prev.getNext());
        logFile.setPrevious(prev);
        prev.getNext().setPrevious(logFile);
        prev.setNext(logFile);

        logFileMapping.put(logFile.getId(), logFile);
        ++logFileCount;
        return logFile;
    }

    /**
     * Returns false with no change when after already follows before. Example: in ring A B C,
     * move(A, B) relinks C.next = B, B.next = A and A.next = C. move(A, C) returns false, because
     * A's previous is already C.
     */
    public boolean move(LogFile after, LogFile before) {
        if (logger.isLoggable(Level.FINE)) {
            LogUtils.debug(logger, Level.FINE, "Before moving log file(" + after.getId() +
                    ") to log file(" + before.getId() + ")'s next." + listLogFiles());
        }
        LogFile logFile = after.getPrevious();
        if (logFile == before) {
            return false;
        }

        // after 의 전 after next를 연결.
        logFile.setNext(after.getNext());
        after.getNext().setPrevious(logFile);

        // before next 와 after를 연결.
        before.getNext().setPrevious(after);
        after.setNext(before.getNext());
        before.setNext(after);
        after.setPrevious(before);

        // An end that was moved away from the other end is replaced from the end that stayed.
        // Example: in A B C, move(A, B) sets first to C.next, which is B, giving B A C.
        if ((after == firstLogFile) && (after.getPrevious() != lastLogFile)) {
            firstLogFile = lastLogFile.getNext();
        } else if ((after == lastLogFile) && (after.getNext() != firstLogFile)) {
            lastLogFile = firstLogFile.getPrevious();
        }
        if (logger.isLoggable(Level.FINE)) {
            LogUtils.debug(logger, Level.FINE, "After moving log file(" + after.getId() +
                    ") to log file(" + before.getId() + ")'s next." + listLogFiles());
        }
        return true;
    }

    /**
     * Used only for FINE logging; it dereferences firstLogFile, so it needs at least one file.
     */
    private String listLogFiles() {
        StringBuffer buf = new StringBuffer();
        LogFile temp = this.firstLogFile;
        do {
            buf.append(JeusJournalStoreProperties.lineSeparator);
            buf.append("[").append(temp.toString()).append("]");
            temp = temp.getNext();
        } while (temp != firstLogFile);
        return buf.toString();
    }

    public int getLogFileCount() {
        return logFileCount;
    }

    public LogFile getFirst() {
        return firstLogFile;
    }

    public LogFile getLast() {
        return lastLogFile;
    }

    public LogFile getLogFile(int logFileId) {
        return logFileMapping.get(logFileId);
    }

    /**
     * An exception from one file propagates, and the files after it in the ring are not opened.
     */
    public void open(JournalStoreConfig config, ActiveMark activeMark) throws JournalStoreException {
        if (firstLogFile == null) {
            return;
        }
        LogFile temp = this.firstLogFile;
        do {
            temp.open(config, activeMark);
            temp = temp.getNext();
        } while (temp != firstLogFile);
    }

    /**
     * Each close failure is ignored, so every file in the ring still gets a close call.
     */
    public void close() {
        if (firstLogFile == null) {
            return;
        }
        LogFile temp = this.firstLogFile;
        do {
            try {
                temp.close();
            } catch (JournalStoreException e) {
                // ignore
            }
            temp = temp.getNext();
        } while (temp != firstLogFile);
    }

    public int getSerialDataLength() {
        // Two 4-byte ints, the limit and the count, come before the files' data; three 20-byte
        // files give 8 + 60 = 68.
        int result = 4 + 4;
        LogFile temp = this.firstLogFile;
        do {
            result += temp.getSerialDataLength();
            temp = temp.getNext();
        } while (temp != null && temp != firstLogFile);
        return result;
    }

    public void serialize(ByteBuffer buf) throws JournalStoreException {
        buf.putInt(this.maxLogFileCount);
        buf.putInt(getLogFileCount());
        LogFile temp = this.firstLogFile;
        do {
            temp.serialize(buf);
            temp = temp.getNext();
        } while (temp != null && temp != firstLogFile);
    }

    public void serialize(DataOutput out) throws IOException, JournalStoreException {
        out.writeInt(this.maxLogFileCount);
        out.writeInt(getLogFileCount());
        LogFile temp = this.firstLogFile;
        do {
            temp.serialize(out);
            temp = temp.getNext();
        } while (temp != null && temp != firstLogFile);
    }

    /**
     * On an empty list, the files land in the order they were written, and the first one read
     * becomes firstLogFile.
     */
    public void deserialize(ByteBuffer buf) throws JournalStoreException {
        this.maxLogFileCount = buf.getInt();
        int logFileCount = buf.getInt();
        for (int i = 0; i < logFileCount; ++i) {
            LogFile logFile = new LogFile();
            logFile.deserialize(buf);
            addWithoutCheck(logFile);
        }
    }

    public void deserialize(DataInput in) throws IOException, JournalStoreException {
        this.maxLogFileCount = in.readInt();
        int logFileCount = in.readInt();
        for (int i = 0; i < logFileCount; ++i) {
            LogFile logFile = new LogFile();
            logFile.deserialize(in);
            addWithoutCheck(logFile);
        }
    }

    public String toString() {
        return toString(false);
    }

    /**
     * Writes one line per file in ring order; an empty list yields an empty string.
     */
    public String toString(boolean fully) {
        StringBuffer buf = new StringBuffer();
        LogFile temp = this.firstLogFile;
        if (temp != null) do {
            buf.append("LogFile [").append(temp.toString()).append("]").append(
                    JeusJournalStoreProperties.lineSeparator);
            temp = temp.getNext();
        } while (temp != null && temp != firstLogFile);
        return buf.toString();
    }
}
