package jeus.store.journal;

public interface RecordRecoveryListener {

    /**
     * No-op listener for loading a log when nobody needs the recovered records.
     */
    RecordRecoveryListener NULL = new RecordRecoveryListener() {
        @Override
        public void recovered(Record record) {
        }
    };

    /**
     * Called when the log is loaded from a file.
     * Each time a log entry is read from a file, this method is called.
     *
     * @param record recovered record
     */
    void recovered(Record record);
}
