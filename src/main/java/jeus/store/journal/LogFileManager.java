/*
 * Keeps the journal store's log files in a base directory, along with a control file that holds
 * the active mark, the serialized log file list and a one-byte clean-close flag. The constructor
 * either loads that control file or creates the initial log files. Either way it locks the control
 * file twice: a system property for the same JVM and a file lock for other processes. Recovery
 * covers the active files from the active mark's file through the append log file. It loads the
 * per-file index saved at a clean close, or else scans every record, and then hands each live
 * record to a listener. Deletions at the active mark move it forward, and the control file is
 * rewritten when files change or a checkpoint period has passed.
 */
package jeus.store.journal;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import jeus.store.StoreDumpListener;
import jeus.store.util.HeapByteBufferOutputStream;
import jeus.store.util.LogUtils;
import jeus.util.logging.JeusLogger;

final class LogFileManager extends Configurable {
	/**
	 * Joined with the canonical control file path to form the system property key that marks a
	 * journal as open in this JVM.
	 */
	private static final String LOCK_KEY_PREFIX = "jeus.store.journal.lock:";

	/**
	 * Starting capacity of the heap buffer that storeLogFiles fills before writing the control
	 * file.
	 */
	private static final int INITIAL_WRITE_BUFFER_SIZE = 8 * 1024;

	private static final JeusLogger logger = LogUtils.getLogger(LogFileManager.class);

	private static final JeusLogger debugger = JournalStore.debugger;

	/**
	 * Set at the end of close; storeLogFiles and close both return early once it is set.
	 */
	private volatile boolean closed;

	private final File baseDir;

	private LogFileList logFileList;

	/**
	 * Last active log file in the active chain; new records are written to it.
	 */
	private LogFile appendLogFile;

	/**
	 * Log file id and offset of the oldest live record; recovery, indexing and dumping all start
	 * from here.
	 */
	private ActiveMark activeMark;

	private volatile int totalActiveMarkUpdateCount;

	private volatile int totalMoveCount;

	private volatile long totalMoveBytes;

	private volatile int totalMoveWriteCount;

	private volatile int totalMoveTime;

	/**
	 * Holds the highest log file id handed out, so a new file always gets a larger id than any
	 * loaded one.
	 */
	private final AtomicInteger idGenerator = new AtomicInteger(0);

	private String controlFilePath;

	private File controlFile;

	private RandomAccessFile controlDataInOut;

	private FileChannel controlChannel;

	/**
	 * Non-null only while this instance holds the file lock on the control file; close uses it to
	 * tell whether it owns the journal.
	 */
	private FileLock fileLock;

	/**
	 * Read from the control file's last byte; only when it is true does recovery try the saved
	 * index instead of scanning.
	 */
	private boolean cleanClosed;

	private int storeCount;

	private final long checkpointPeriod;
	/**
	 * Time of the last control file write caused by updateActiveMark, compared with
	 * checkpointPeriod in milliseconds.
	 */
	private long lastCheckpointTime = System.currentTimeMillis();

	private final JournalStore store;

	private final JournalStoreConfig config;
	
	private final RecordManager recordManager;

	public LogFileManager(JournalStore store, JournalStoreConfig config, RecordManager recordManager) throws JournalStoreException {
		super(config);
		this.store = store;
		this.config = config;
		this.recordManager = recordManager;

		checkpointPeriod = config.getActiveMarkCheckpointPeriod();

		baseDir = new File(config.getBaseDir());
		// With the delete-on-open property set, the control file, index file and log files are
		// removed, and then the directory itself; a directory that still holds other files is not
		// deleted, and the open proceeds with what is left.
		if (baseDir.exists() && JeusJournalStoreProperties.DELETE_LOG_FILES_ON_OPEN) {
			if (logger.isLoggable(Level.FINE)) {
				LogUtils.debug(logger, Level.FINE,
						"Deleting log files of JournalStore(" + config.getName() + ").");
			}
			FileFilter logFileFilter = new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					if (pathname.isDirectory()) {
						return false;
					}

					String name = pathname.getName();
					return name.equals(config.getControlFileName()) || name.equals(config.getIndexFileName())
							|| (name.startsWith(LogFile.LOG_FILE_PREFIX) && name.endsWith(LogFile.LOG_FILE_EXTENSION));
				}
			};

			for (File file : baseDir.listFiles(logFileFilter)) {
				if (logger.isLoggable(Level.FINEST)) {
					LogUtils.debug(logger, Level.FINEST, "Deleting log file '"
							+ file.getAbsolutePath() + "'.");
				}
				file.delete();
			}

			if (logger.isLoggable(Level.FINEST)) {
				LogUtils.debug(logger, Level.FINEST,
						"Deleting base directory '" + baseDir.getAbsolutePath() + "'.");
			}
			baseDir.delete();
		}

		if (!baseDir.exists()) {
			if (logger.isLoggable(JeusMessage_JournalStore._4_LEVEL)) {
				logger.log(JeusMessage_JournalStore._4_LEVEL, JeusMessage_JournalStore._4,
						new Object[]{baseDir.getAbsolutePath(), config.getName()});
			}
			if (!baseDir.mkdirs()) {
				throw new JournalStoreException("Failed to create base directory: " + baseDir);
			}
		}

		try {
			controlFile = new File(baseDir, config.getControlFileName());
			controlFilePath = controlFile.getCanonicalPath();
			// An existing control file means a journal to reopen; without one a fresh set of log
			// files is created.
			if (controlFile.exists()) {
				loadLogFiles();
			} else {
				createLogFiles();
			}
		} catch (IOException e) {
			if (logger.isLoggable(JeusMessage_JournalStore._14_LEVEL)) {
				logger.log(JeusMessage_JournalStore._14_LEVEL, JeusMessage_JournalStore._14,
						new Object[]{config.getName()}, e);
			}
			// Closing on failure releases whatever was opened so far; close only stores state and
			// unlocks when the lock was actually taken.
			close();
			throw new JournalStoreException(e);
		} catch (JournalStoreException e) {
			close();
			throw e;
		}
	}
	
	private void openControlFile() throws JournalStoreException {
		if (logger.isLoggable(Level.FINE)) {
			LogUtils.debug(logger, Level.FINE, "Openning control file '" + controlFilePath
					+ "' for JournalStore(" + config.getName() + ").");
		}
		try {
			controlDataInOut = new RandomAccessFile(controlFile, "rw");
			controlChannel = controlDataInOut.getChannel();
			// Locking happens right after opening, so no control file content is read or written
			// by an instance that does not own the journal.
			lock();
		} catch (IOException e) {
			if (logger.isLoggable(JeusMessage_JournalStore._5_LEVEL)) {
				logger.log(JeusMessage_JournalStore._5_LEVEL, JeusMessage_JournalStore._5,
						new Object[]{config.getControlFileName(), config.getName()}, e);
			}
			closeControlFile();
			throw new JournalStoreException(e);
		}
	}

	private void closeControlFile() {
		if (logger.isLoggable(Level.FINE)) {
			LogUtils.debug(logger, Level.FINE, "Closing control file '" + controlFilePath
					+ "' for JournalStore(" + config.getName() + ").");
		}
		if (controlDataInOut != null) {
			try {
				controlDataInOut.close();
			} catch (IOException e) {
				if (logger.isLoggable(JeusMessage_JournalStore._7_LEVEL)) {
					logger.log(JeusMessage_JournalStore._7_LEVEL, JeusMessage_JournalStore._7,
							new Object[]{config.getControlFileName(), config.getName()}, e);
				}
			}
		}
	}

	/**
	 * Returns true only if the journal was closed cleanly and every active file's index was read.
	 * On any read failure the partly loaded indexes are reset, so recovery falls back to a full
	 * scan and no half-loaded state is used.
	 */
	private boolean loadIndex() throws JournalStoreException {
		if (cleanClosed == false) {
			return false;
		}
		File indexFile = new File(baseDir, config.getIndexFileName());
		if (logger.isLoggable(Level.FINE)) {
			LogUtils.debug(logger, Level.FINE, "Openning the index file '" + controlFilePath
					+ "' for the JournalStore(" + config.getName() + ").");
		}
		if (indexFile.exists() && indexFile.isFile() && indexFile.canRead()) {
			DataInputStream input;
			boolean result;

			try {
				input = new DataInputStream(new BufferedInputStream(new FileInputStream(indexFile)));
				result = true;
			} catch (FileNotFoundException e) {
				if (logger.isLoggable(JeusMessage_JournalStore._46_LEVEL)) {
					logger.log(JeusMessage_JournalStore._46_LEVEL, JeusMessage_JournalStore._46,
							new Object[]{indexFile, config.getName()}, e);
				}
				return false;
			}

			try {
				// Reads in the same order storeIndex writes: from the active mark's file along the
				// active chain up to and including the append file.
				LogFile logFile = logFileList.getLogFile(activeMark.getLogFileId());
				while (logFile != null) {
					logFile.deserializeFromIndex(input);
					if (logFile == appendLogFile) {
						break;
					}
					logFile = logFile.getNextActive();
				}
			} catch (IOException e) {
				if (logger.isLoggable(JeusMessage_JournalStore._47_LEVEL)) {
					logger.log(JeusMessage_JournalStore._47_LEVEL, JeusMessage_JournalStore._47,
							new Object[]{indexFile, config.getName()}, e);
				}
				result = false;
			} catch (JournalStoreException e) {
				if (logger.isLoggable(JeusMessage_JournalStore._47_LEVEL)) {
					logger.log(JeusMessage_JournalStore._47_LEVEL, JeusMessage_JournalStore._47,
							new Object[]{indexFile, config.getName()}, e);
				}
				result = false;
			}
			try {
				input.close();
			} catch (IOException e) {
				// the index is read
			}

			if (!result) {
				LogFile logFile = appendLogFile;
				do {
					logFile.resetIndex();
					logFile = logFile.getNextActive();
				} while (logFile != null && logFile != appendLogFile);
			}
			return result;
		} else {
			return false;
		}
	}

	/**
	 * Writes each active file's index from the active mark's file through the append file. It
	 * returns true only if all of them were written and the stream closed, and close turns that
	 * result into the clean-close flag.
	 */
	private boolean storeIndex() {
		File indexFile = new File(baseDir, config.getIndexFileName());
		if (logger.isLoggable(Level.FINE)) {
			LogUtils.debug(logger, Level.FINE, "Storing the index file '" + controlFilePath
					+ "' for the JournalStore(" + config.getName() + ").");
		}

		OutputStream outputStream;
		DataOutput output;
		try {
			outputStream = new BufferedOutputStream(new FileOutputStream(indexFile));
			output = new DataOutputStream(outputStream);
		} catch (FileNotFoundException e) {
			if (logger.isLoggable(JeusMessage_JournalStore._47_LEVEL)) {
				logger.log(JeusMessage_JournalStore._47_LEVEL, JeusMessage_JournalStore._47,
						new Object[]{indexFile, config.getName()}, e);
			}
			return false;
		}

		try {
			LogFile logFile = logFileList.getLogFile(activeMark.getLogFileId());
			while (logFile != null) {
				logFile.serializeToIndex(output);
				outputStream.flush();
				if (logFile == appendLogFile) {
					break;
				}
				logFile = logFile.getNextActive();
			}
			outputStream.close();
			return true;
		} catch (IOException e) {
			if (logger.isLoggable(JeusMessage_JournalStore._47_LEVEL)) {
				logger.log(JeusMessage_JournalStore._47_LEVEL, JeusMessage_JournalStore._47,
						new Object[]{indexFile, config.getName()}, e);
			}
		} catch (JournalStoreException e) {
			if (logger.isLoggable(JeusMessage_JournalStore._47_LEVEL)) {
				logger.log(JeusMessage_JournalStore._47_LEVEL, JeusMessage_JournalStore._47,
						new Object[]{indexFile, config.getName()}, e);
			}
		}
		try {
			outputStream.close();
		} catch (IOException e) {
			// the failure is logged above: the index is not used
		}
		return false;
	}

	/**
	 * Two guards: the system property rejects a second open of the same control file in this JVM,
	 * and tryLock returns null when another process holds the lock. A rejected property is
	 * restored to its earlier value, and the finally block removes the key whenever the file lock
	 * was not obtained, so a failed attempt leaves no marker behind.
	 */
	private void lock() throws JournalStoreException {
			if (logger.isLoggable(Level.FINE)) {
			LogUtils.debug(logger, Level.FINE, "Locking JournalStore(" + config.getName() + ").");
			}

		Properties properties = System.getProperties();
		synchronized (properties) {
			String lockKey = LOCK_KEY_PREFIX + controlFilePath;

			Object prev = properties.setProperty(lockKey, "true");
			if (prev != null) {
				properties.setProperty(lockKey, (String) prev);
				throw new AlreadyLockedException("Journal is already opened by this application.");
			}

			try {
				fileLock = controlChannel.tryLock();
			} catch (IOException e) {
				if (logger.isLoggable(JeusMessage_JournalStore._8_LEVEL)) {
					logger.log(JeusMessage_JournalStore._8_LEVEL, JeusMessage_JournalStore._8,
							new Object[]{config.getName()}, e);
				}
				throw new LockFailedException(e);
			} finally {
				if (fileLock == null) {
					properties.remove(lockKey);
				}
			}
			if (fileLock == null) {
				throw new AlreadyLockedException("Journal is already opened by another application");
			}
		}
	}

	/**
	 * Releases the file lock and clears the in-JVM marker under the same monitor lock() uses, so a
	 * concurrent open sees a consistent state.
	 */
	private void unlock() throws JournalStoreException {
		Properties properties = System.getProperties();
		synchronized (properties) {
			String lockKey = LOCK_KEY_PREFIX + controlFilePath;

			if (fileLock != null) {
				try {
					fileLock.release();
				} catch (IOException e) {
					if (logger.isLoggable(JeusMessage_JournalStore._15_LEVEL)) {
						logger.log(JeusMessage_JournalStore._15_LEVEL, JeusMessage_JournalStore._15,
								new Object[]{config.getName()}, e);
					}
					throw new JournalStoreException(e);
				}
			}
			properties.remove(lockKey);
		}
	}

	public boolean isLocked() {
		Properties properties = System.getProperties();
		synchronized (properties) {
			String lockKey = LOCK_KEY_PREFIX + controlFilePath;
			// Boolean.getBoolean is true only when the property's value is the string true (case
			// ignored), which lock() sets.
			return Boolean.getBoolean(lockKey);
		}
	}

	private void createLogFiles() throws JournalStoreException {
		if (logger.isLoggable(Level.FINE)) {
			LogUtils.debug(logger, Level.FINE, "Creating log files for JournalStore("
					+ config.getName() + ").");
		}
		// Example: an initial count of 3 with a maximum of 2 is rejected before any file or
		// control file is created.
		if (config.getInitialLogFileCount() > config.getMaxLogFileCount()) {
			throw new IllegalLogFileCountException("initial log file count("
					+ config.getInitialLogFileCount() + ") is greater than max log file count("			   
					+ config.getMaxLogFileCount() + ").");
		}
	
		int count = config.getInitialLogFileCount();
		logFileList = new LogFileList(config.getMaxLogFileCount());
		for (int i = 0; i < count; i++) {
			// Ids start at 1 because the generator starts at 0; with an initial count of 3 the
			// files get ids 1, 2 and 3, and file 1 becomes the append file with the active mark at
			// offset 0.
			LogFile logFile = new LogFile(idGenerator.incrementAndGet());
			logFileList.add(logFile);
		}
		appendLogFile = logFileList.getFirst();
		activeMark = new ActiveMark(appendLogFile.getId(), 0);
		logFileList.open(config, activeMark);
		appendLogFile.activate();

		// The control file is opened and locked only after the log files are opened, and the first
		// store writes the new layout with the clean flag off.
		openControlFile();
		storeLogFiles();
	}

	/**
	 * The layout is active mark, then log file list, then one byte (1 for a clean close, 0
	 * otherwise); loadLogFiles reads the same order. The whole image is written at offset 0 and
	 * forced to disk, and then the file is truncated to the new length so no bytes from a longer
	 * earlier image remain. Nothing is written once closed or when this JVM holds no lock marker.
	 */
	private void storeLogFiles(boolean cleanClose) throws JournalStoreException {
		if (logger.isLoggable(Level.FINE)) {
			LogUtils.debug(logger, Level.FINE, "Storing log files for JournalStore("
					+ config.getName() + "). cleanClose=" + cleanClose);
		}
		if (closed || !isLocked()) {
			return;
		}
		HeapByteBufferOutputStream bbOut = new HeapByteBufferOutputStream(INITIAL_WRITE_BUFFER_SIZE);
		DataOutputStream output = new DataOutputStream(bbOut);

		try {
			activeMark.serialize(output);
			logFileList.serialize(output);
			output.writeByte(cleanClose ? 1 : 0);
			output.flush();

			ByteBuffer buffer = bbOut.getByteBuffer();
			buffer.flip();
			int length = buffer.remaining();

			controlDataInOut.seek(0);
			controlChannel.write(buffer);
			controlChannel.force(true);
			
			controlDataInOut.setLength(length);
			
			storeCount++;
		} catch (IOException e) {
			if (logger.isLoggable(JeusMessage_JournalStore._13_LEVEL)) {
				logger.log(JeusMessage_JournalStore._13_LEVEL, JeusMessage_JournalStore._13,
						new Object[]{config.getControlFileName()}, e);
			}
			throw new JournalStoreException(e);
		}
	}

	private void storeLogFiles() throws JournalStoreException {
		storeLogFiles(false);
	}

	/**
	 * Rebuilds the in-memory state from the control file and then rewrites it with the clean flag
	 * off. If the process stops before the next clean close, the following open therefore scans
	 * instead of trusting a stale index.
	 */
	private void loadLogFiles() throws JournalStoreException {
		if (logger.isLoggable(Level.FINE)) {
			LogUtils.debug(logger, Level.FINE, "Loading log files for JournalStore("
					+ config.getName() + ").");
		}

		openControlFile();

		LogFile firstActiveLogFile = null;
		try {
			long length = controlDataInOut.length();

			// The whole control file is read into one buffer, so its length must fit in an int.
			ByteBuffer buffer = ByteBuffer.allocate((int) length);

			controlDataInOut.seek(0);
			controlChannel.read(buffer);
			buffer.flip();
			activeMark = new ActiveMark();
			activeMark.deserialize(buffer);
			logFileList = new LogFileList();
			logFileList.deserialize(buffer);
			
			cleanClosed = buffer.get() == 1;

			logFileList.open(config, activeMark);

			LogFile logFile = logFileList.getFirst();
			if (logFile != null) {
				// The list is circular, so the walk stops when it comes back to the first file.
				// Along the way it finds the active file named by the active mark and raises the
				// id generator to the largest id seen.
				do {
					if (logFile.isActive() && activeMark.getLogFileId() == logFile.getId()) {
						firstActiveLogFile = logFile;
					}
					idGenerator.set(Math.max(idGenerator.get(), logFile.getId()));
					logFile = logFile.getNext();
				} while (logFile != logFileList.getFirst());
			}
			logFile = firstActiveLogFile;
			// From the mark's file, each following active file in turn becomes the append file;
			// the walk stops at the first inactive file or after a full circle.
			do {
				appendLogFile = logFile;
				logFile = logFile.getNext();
			} while (logFile.isActive() && logFile != firstActiveLogFile);
			
			if (!cleanClosed) {
				// After an unclean close the stored offset of the append file may be behind what
				// was written, so the real end is searched for from the active mark.
				appendLogFile.findLastOffset(activeMark);
			}
			
			if (logger.isLoggable(JeusMessage_JournalStore._34_LEVEL)) {
				logger.log(JeusMessage_JournalStore._34_LEVEL, JeusMessage_JournalStore._34,
						new Object[]{this.toString()});
			}
			storeLogFiles();
		} catch (IOException e) {
			if (logger.isLoggable(JeusMessage_JournalStore._11_LEVEL)) {
				logger.log(JeusMessage_JournalStore._11_LEVEL, JeusMessage_JournalStore._11,
						new Object[]{config.getControlFileName()}, e);
			}
			throw new JournalStoreException(e);
		}
	}

	Record readRecord(Record record, RecordLocation location) throws JournalStoreException {
		LogFile logFile = logFileList.getLogFile(location.getLogFileId());
		if (logFile == null) {
			throw new LogFileNotFoundException("LogFile which id is "
					+ location.getLogFileId() + " does not exist.");
		}
		return logFile.readRecord(record, location);
	}

	public int getStoreCount() {
		return storeCount;
	}

	public int getLogFileCount() {
		return logFileList.getLogFileCount();
	}

	/**
	 * Strategies are tried in order, and the first handler reporting success ends the loop; a
	 * strategy with no handler is skipped. Nothing runs unless the append file is full and has no
	 * inactive successor.
	 */
	void handleOverflow(OverflowStrategy[] strategies) {
		if (!isOverflowed()) {
			return;
		}

		for (OverflowStrategy strategy : strategies) {
			OverflowHandler handler = strategy.getOverflowHandler();
			if (handler != null && handler.handleOverflow()) {
				break;
			}
		}
	}

	/**
	 * The new file is placed right after the append file in the list and opened, and the list is
	 * persisted at once so a reopen knows about it.
	 */
	public LogFile createAndAppendLogFile() throws JournalStoreException {
		LogFile logFile = new LogFile(idGenerator.incrementAndGet());
		logFileList.add(appendLogFile, logFile);
		logFile.open(config);

		storeLogFiles();

		return logFile;
	}

	public LogFile getAppendLogFile() throws JournalStoreException {
		if (appendLogFile.isSufficient()) {
			return appendLogFile;
		} else {
			createNextAppendLogFile();
		}
		return appendLogFile;
	}

	/**
	 * The next inactive file is activated and the current one made read-only. The control file is
	 * stored before the field switches, so a store failure throws while the old append file is
	 * still current. It throws OverflowException when every file after the append file is active.
	 */
	private void createNextAppendLogFile() throws JournalStoreException {
		LogFile nextLogFile = appendLogFile.getNextInactive();
		if (nextLogFile == null) {
			throw new OverflowException("There are no inactive LogFile for append.");
		}
		nextLogFile.activate();
		appendLogFile.setReadOnly(true);

		if (logger.isLoggable(Level.FINE)) {
			LogUtils.debug(logger, Level.FINE, "Changing appending log file from "
					+ appendLogFile.getId() + " to " + nextLogFile.getId() + ".");
		}
		storeLogFiles();

		appendLogFile = nextLogFile;
	}

	public LogFile getCurrentAppendLogFile() {
		return appendLogFile;
	}

	/**
	 * Overflow here needs both a full append file and no inactive file to switch to, so a full
	 * file with a free successor is not reported.
	 */
	private boolean isOverflowed() {
		boolean overflowed = appendLogFile != null && appendLogFile.isOverflowed()
				&& appendLogFile.getNextInactive() == null;
		if (overflowed && logger.isLoggable(Level.FINE)) {
			LogUtils.debug(logger, Level.FINE, "Log file(" + appendLogFile.getId()
					+ ") is overflowed. log file=(" + appendLogFile + ")");
		}
		return overflowed;
	}

	public void close() {
		if (logger.isLoggable(Level.FINE)) {
			LogUtils.debug(logger, Level.FINE, "Closing LogFileManager.");
		}

		if (logger.isLoggable(Level.FINEST)) {
			LogUtils.debug(logger, Level.FINEST, "Log File List :" + logFileList.toString(true));
		} else if (logger.isLoggable(Level.FINER)) {
			LogUtils.debug(logger, Level.FINER, "Log File List :" + logFileList.toString(false));
		}

		if (closed) {
			return;
		}
		// an open that failed before taking the lock has no journal to store, and the lock is another's
		boolean locked = fileLock != null;
		// The index is stored first, and its success alone decides the clean flag written below; a
		// failed index write makes the next open scan the log files.
		boolean cleanClose = locked && storeIndex();

		try {
			if (logFileList != null) {
				logFileList.close();
			}
			if (locked) {
				// Runs before closed is set in the finally block, because storeLogFiles does
				// nothing once closed.
				storeLogFiles(cleanClose);
			}
		} catch (JournalStoreException e) {
			// ignore.
		} finally {
			closed = true;
			try {
				if (locked) {
					unlock();
				}
			} catch (JournalStoreException e) {
				//ignore
			}
			closeControlFile();
		}
	}

	/**
	 * Ignores a null or unchanged mark. When the mark moves to another log file, every active file
	 * from the old mark's file up to the new mark's file is inactivated and the control file is
	 * stored at once. Otherwise the control file is stored only after checkpointPeriod
	 * milliseconds. Example: with a period of 1000 and the last store at 5000, an update at 5600
	 * is not stored, while one at 6000 is. A failed store is swallowed, and the checkpoint time
	 * still advances.
	 */
	public void updateActiveMark(ActiveMark newMark) {
		if (logger.isLoggable(Level.FINER)) {
			LogUtils.debug(logger, Level.FINER, "Updating ActiveMark. oldMark=(" + activeMark
					+ "), newMark=(" + newMark + ")");
		}
		if (newMark == null || newMark.equals(activeMark)) {
			return;
		}

		boolean inactivated = false;
		if (activeMark.getLogFileId() != newMark.getLogFileId()) {
			inactivated = true;
			LogFile logFile = logFileList.getLogFile(activeMark.getLogFileId());
			do {
				logFile.inactivate();
				logFile = logFile.getNextActive();
			} while (logFile != null && logFile.getId() != newMark.getLogFileId());
		}
		ActiveMark oldMark = activeMark;
		activeMark = newMark;

		totalActiveMarkUpdateCount++;

		long currentTime = System.currentTimeMillis();
		if (inactivated || currentTime - lastCheckpointTime >= checkpointPeriod) {
			if (logger.isLoggable(Level.FINER)) {
				LogUtils.debug(logger, Level.FINER, "Elapsed time after last checkpoint is "
						+ (currentTime - lastCheckpointTime) + " ms.");
			}
			if (debugger.isLoggable(Level.FINEST)) {
				LogUtils.debug(debugger, Level.FINEST, "storing active mark oldMark=(" + oldMark + ") newMark=(" + newMark + ")");
			}

			try {
				storeLogFiles();
			} catch (JournalStoreException e) {
			}
			lastCheckpointTime = currentTime;
		}
	}

	/**
	 * Handles the removal of rid, whose record was at rid's location; location belongs to the
	 * record doing the removal. It is ignored when its log file is gone, inactive, or has another
	 * version than the one recorded in the location.
	 */
	void deleted(boolean update, RecordLocation location, JournalStoreRid rid) {
		if (logger.isLoggable(Level.FINEST)) {
			LogUtils.debug(logger, Level.FINEST, "Deleted record : " + rid);
		}
		RecordLocation deleteLocation = rid.getLocation();
		LogFile logFile = logFileList.getLogFile(deleteLocation.getLogFileId());
		if (logFile == null || !logFile.isActive()
				|| deleteLocation.getLogFileVersion() != logFile.getVersion()) {
			if (logger.isLoggable(Level.FINEST)) {
				LogUtils.debug(logger, Level.FINEST, "Failed to handle deleted record. " + rid);
			}

			return;
		}

		JournalRegion deleteRegion = deleteLocation.getRegion();

		// A record before the mark in the mark's own file is already behind the mark, so there is
		// nothing to release.
		if (logFile.getId() == activeMark.getLogFileId() && deleteRegion.getOffset() < activeMark.getOffset()) {
			return;
		}

		logFile.deleted(rid);
		// Only deleting the record exactly at the mark can move the mark. For an update, the
		// boundary passed on is the start of the updating record, because that record is live; for
		// a plain delete it is the offset just past the deleting record.
		if (deleteLocation.getLogFileId() == activeMark.getLogFileId() 
		        && deleteRegion.getOffset() == activeMark.getOffset()) {
			long emptyOffset = update ? location.getOffset() : location.getRegion()
					.getNextOffset();
			ActiveMark newMark = logFile.getNextActiveMark(emptyOffset);
			updateActiveMark(newMark);
		}
	}

	void inserted(JournalStoreRid rid) {
		if (logger.isLoggable(Level.FINEST)) {
			LogUtils.debug(logger, Level.FINEST, "Inserted record : " + rid);
		}
		RecordLocation location = rid.getLocation();
		// The rid's log file is looked up without a null check, so the file must be in the list.
		LogFile logFile = logFileList.getLogFile(location.getLogFileId());
		logFile.inserted(rid);
	}

	public int getTotalActiveMarkUpdateCount() {
		return totalActiveMarkUpdateCount;
	}

	public int getTotalMoveCount() {
		return totalMoveCount;
	}

	public int getTotalMoveWriteCount() {
		return totalMoveWriteCount;
	}

	public long getTotalMoveBytes() {
		return totalMoveBytes;
	}

	public long getTotalMoveTime() {
		return totalMoveTime;
	}

	/**
	 * Bytes per millisecond of moving; for example 1,000,000 bytes moved in 500 ms gives 2000. It
	 * is 0 before any move time has been recorded.
	 */
	public long getMoveThroughput() {
		if (totalMoveTime == 0) {
			return 0;
		}
		return totalMoveBytes / totalMoveTime;
	}

	public ActiveMark getActiveMark() {
		return activeMark;
	}

	/**
	 * An unknown or inactive log file never matches, whatever the version.
	 */
	public boolean isSameVersion(int logFileId, long logFileVersion) {
		LogFile logFile = logFileList.getLogFile(logFileId);
		if (logFile == null || logFile.isActive() == false) {
			return false;
		}
		return logFile.getVersion() == logFileVersion;
	}

	/**
	 * The control file is rewritten only when the list reports that the order changed.
	 */
	public void moveLogFile(LogFile after, LogFile before) throws JournalStoreException {
		if (logFileList.move(after, before)) {
			storeLogFiles();
		}
	}

	/**
	 * Without a usable index, each active file from the mark through the append file is scanned
	 * with a listener that ignores records. That rebuilds per-file state and the active mark, and
	 * the result is persisted. Either way the live records are then replayed to the caller's
	 * listener.
	 */
	public void recover(RecordRecoveryListener listener) throws JournalStoreException {
		boolean failedToLoadIndex = !loadIndex();
		if (failedToLoadIndex) {
			if (logger.isLoggable(JeusMessage_JournalStore._25_LEVEL)) {
				logger.log(JeusMessage_JournalStore._25_LEVEL, JeusMessage_JournalStore._25,
						activeMark);
			}
			LogFile logFile = logFileList.getLogFile(activeMark.getLogFileId());
			while (logFile != null) {
				recoverFromScratch(RecordRecoveryListener.NULL, logFile);
				if (logFile == appendLogFile) {
					break;
				}
				logFile = logFile.getNextActive();
			}
			recordManager.clearRecoveredRids();
			storeLogFiles();
		}

		if (logger.isLoggable(JeusMessage_JournalStore._26_LEVEL)) {
			logger.log(JeusMessage_JournalStore._26_LEVEL, JeusMessage_JournalStore._26, activeMark);
		}
		recoverLiveRecords(listener);
	}

	/**
	 * Uses each file's fetcher from that file's own active mark, so only records not yet deleted
	 * reach the listener.
	 */
	private void recoverLiveRecords(RecordRecoveryListener listener) throws JournalStoreException {
		LogFile logFile = logFileList.getLogFile(activeMark.getLogFileId());
		while (logFile != null) {
			recoverFromFetcher(listener, logFile, false);
			if (logFile == appendLogFile) {
				break;
			}
			logFile = logFile.getNextActive();
		}
		recordManager.clearRecoveredRids();
	}

	/**
	 * Unlike the recovery walks, this one does not stop at the append file; it goes on while
	 * getNextActive returns a file. Only the first data element of each record is passed to the
	 * listener.
	 */
	void dump(StoreDumpListener listener) throws JournalStoreException {
		LogFile logFile = logFileList.getLogFile(activeMark.getLogFileId());
		while (logFile != null) {
			RecordFetcher fetcher = logFile.fetch(logFile.getActiveMark());
			try {
				Record record;
				while ((record = fetcher.fetch()) != null) {
					listener.dumped(record.getRid(), record.getData()[0]);
				}
			} finally {
				fetcher.close();
			}

			logFile = logFile.getNextActive();
		}
	}

	public void compact() throws JournalStoreException {
		// the store is not started: the live records to move are not loaded yet
		recover(RecordRecoveryListener.NULL);
		try {
			moveLiveRecords();
		} finally {
			// records moved: the start scans the log files again instead of loading the index of the last close
			cleanClosed = false;
			// Covers every file in the circular list, inactive ones too, and runs even if moving
			// failed.
			LogFile logFile = logFileList.getFirst();
			do {
				logFile.resetIndex();
				logFile = logFile.getNext();
			} while (logFile != logFileList.getFirst());
		}
	}

	/**
	 * Needs a free inactive file to receive the moved records. It first tries the search-empty
	 * strategy, then the new-log-file strategy, and throws if neither yields one. After the
	 * switch, each active file from the old mark up to the new append file is moved into it.
	 */
	private void moveLiveRecords() throws JournalStoreException {
		LogFile logFile = getAppendLogFile();
		if (logFile.getNextInactive() == null) {
			SearchEmptyOverflowStrategy search = new SearchEmptyOverflowStrategy();
			search.init(store);
			OverflowHandler handler = search.getOverflowHandler();
			if (handler != null) {
				handler.handleOverflow();
			}
		}

		if (logFile.getNextInactive() == null) {
			NewLogFileOverflowStrategy newLog = new NewLogFileOverflowStrategy();
			newLog.init(store);
			OverflowHandler handler = newLog.getOverflowHandler();
			if (handler == null || !handler.handleOverflow()) {
				throw new LogFileNotFoundException(
						"Failed to find inactive log file to compact journal store.");
			}
		}
		createNextAppendLogFile();
		// The new mark starts at the new append file's current write offset, which is where the
		// first moved record will land.
		ActiveMark compactedMark = new ActiveMark(appendLogFile.getId(), appendLogFile.getOffset());

		LogFile srcFile = logFileList.getLogFile(activeMark.getLogFileId());
		LogFile firstSrcFile = srcFile;
		// the records move into the new append log file
		while (srcFile != null && srcFile.getId() != compactedMark.getLogFileId()) {
			move(srcFile, false);
			srcFile = srcFile.getNextActive();
			// Stops after a full circle, in case the walk returns to its first source file without
			// reaching the new append file.
			if (srcFile == firstSrcFile) {
				break;
			}
		}
		// every live record stands from the new append log file on
		updateActiveMark(compactedMark);
	}

	/**
	 * Re-writes the live records of srcFile as update records, in batches. The time and count
	 * statistics are updated in the finally block, so they include failed moves.
	 */
	void move(LogFile srcFile, boolean forceCurrentLogFile) throws JournalStoreException {
		long startTime = System.currentTimeMillis();
		RecordFetcher fetcher = null;

		try {
			fetcher = srcFile.fetch(srcFile.getActiveMark());
			Record record;
			BatchedWrite pendingWrite = null;
			while ((record = fetcher.fetch()) != null) {
				record.changeToUpdate();
				record.setLogFileVersion(record.getLogFileVersion() + 1);

				if (logger.isLoggable(Level.FINEST)) {
					LogUtils.debug(logger, Level.FINEST, "Moving Record : " + record);
				}

				// A batch that refuses a record is written out, and a new batch is started for
				// that record below.
				if (pendingWrite != null && !pendingWrite.addRecord(record, true)) {
					writeJournalMove(pendingWrite, forceCurrentLogFile);
					pendingWrite = null;
				}

				if (pendingWrite == null) {
					// The buffer is at least the record's serialized length, so one oversized
					// record still fits. Example: a 64 KB merge buffer and a 100 KB record give a
					// 100 KB buffer.
					int size = Math.max(config.getMergeWriteBufferSize(), record
							.getSerialDataLength());
					pendingWrite = new BatchedWrite(this, recordManager, ByteBuffer.allocate(size), Integer.MAX_VALUE);
					pendingWrite.addRecord(record, true);
				}
			}

			// With no live records the batch stays null, and writeJournalMove does nothing.
			writeJournalMove(pendingWrite, forceCurrentLogFile);
		} finally {
			if (fetcher != null) {
				fetcher.close();
			}

			long endTime = System.currentTimeMillis();
			totalMoveTime += endTime - startTime;
			totalMoveCount++;
		}
	}

	/**
	 * Submits the batch through the store and blocks until it completes. The move counters are
	 * only raised after a successful wait, and any non-journal failure is wrapped.
	 */
	private void writeJournalMove(BatchedWrite pendingWrite, boolean forceCurrentLogFile) throws JournalStoreException {
		if (pendingWrite != null) {
			store.write(pendingWrite, forceCurrentLogFile);
			try {
				pendingWrite.await();
				totalMoveWriteCount++;
				totalMoveBytes += pendingWrite.getSizeToWrite();
			} catch (Throwable e) {
				if (e instanceof JournalStoreException) {
					throw (JournalStoreException) e;
				}
				throw new JournalStoreException(e);
			}
		}
	}

	/**
	 * Always rebuilds state by scanning from the active mark through the append file, without
	 * trying the saved index. It then persists the result and replays the live records to the
	 * listener.
	 */
	public void fastRecover(RecordRecoveryListener listener) throws JournalStoreException {
		if (logger.isLoggable(JeusMessage_JournalStore._27_LEVEL)) {
			logger.log(JeusMessage_JournalStore._27_LEVEL, JeusMessage_JournalStore._27, activeMark);
		}

		LogFile logFile = logFileList.getLogFile(activeMark.getLogFileId());
		while (logFile != null) {
			// the scan drops deleted and updated records: only the live ones are handed on below
			recoverFromScratch(RecordRecoveryListener.NULL, logFile);
			if (logFile == appendLogFile) {
				break;
			}
			logFile = logFile.getNextActive();
		}
		recordManager.clearRecoveredRids();
		storeLogFiles();
		recoverLiveRecords(listener);
	}

	/**
	 * Replays one file's records in order, from the mark's offset in the mark's own file and from
	 * 0 in any other, up to the file's write offset. Each step advances to the next record's
	 * offset.
	 */
	private void recoverFromScratch(RecordRecoveryListener listener, LogFile logFile)
	        throws JournalStoreException {
		long offset = logFile.getId() == activeMark.getLogFileId() ? activeMark.getOffset() : 0;
		while (offset < logFile.getOffset()) {
			Record record = logFile.readRecord(offset);

			RecordLocation location = record.getLocation();
			// An update's first delete rid names the record it replaced. If that record was
			// recovered earlier, it is removed with update set, so the mark may move to this
			// update record.
			if (record.isUpdate()) {
				JournalStoreRid rid = recordManager.getRecoveredRid(record.getDeleteRids()[0]);
				if (rid != null) {
					deleted(true, location, rid);
				}
			}

			inserted(record.getRid());	// To get the ActiveMark via deleted()
			
			recordManager.recovered(record);

			// A delete record releases itself and every recovered record it names; rids not
			// recovered in this scan are skipped.
			if (record.isDelete()) {
				deleted(false, location, record.getRid());
				
				JournalStoreRid deleteRids[] = record.getDeleteRids();
				for (int i = 0; i < deleteRids.length; i++) {
					JournalStoreRid rid = recordManager.getRecoveredRid(deleteRids[i]);
					if (rid != null) {
						deleted(false, location, rid);
					}
				}
			}
			
			listener.recovered(record);

			offset = location.getRegion().getNextOffset();
		}
	}

	/**
	 * The allowDeleteRecord flag is not read here; every record the fetcher returns goes to both
	 * the record manager and the listener.
	 */
	private void recoverFromFetcher(RecordRecoveryListener listener, LogFile logFile, boolean allowDeleteRecord)
			throws JournalStoreException {
		RecordFetcher fetcher = logFile.fetch(logFile.getActiveMark());
		try {
			Record record;
			while ((record = fetcher.fetch()) != null) {
				recordManager.recovered(record);
				listener.recovered(record);
			}
		} finally {
			fetcher.close();
		}
	}

	void setNotification() {
		store.setNotification();
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("active mark=").append(activeMark).append(", ").append(JeusJournalStoreProperties.lineSeparator);
		buffer.append(logFileList);
		return buffer.toString();
	}
}
