package jeus.store.journal;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Hands out record ids in increasing order and remembers rids seen during recovery. New ids then
 * never collide with recovered ones.
 */
final class RecordManager implements RecordRecoveryListener{

    /**
     * 아이디를 생성하는 카운터. 이 카운터의 값보다 작거나 같은 값은 이미 신청한 아이디이다.
     */
    private AtomicLong nextId;

    /**
     * 레코드가 여러 스레드에서 동시에 접근되는지 여부
     */
    private final boolean concurrent;

    private Map<Long, JournalStoreRid> recoveredRids;

    /**
     * create a new instance.
     *
     * @param concurrent
     * <tt>true</tt> if the records are concurrently accessed by multiple threads
     * <tt>false</tt> otherwise
     */
    public RecordManager(boolean concurrent) {
        this.concurrent = concurrent;
        nextId = new AtomicLong(0);
        recoveredRids = new TreeMap<>();
    }

    JournalStoreRid getRecoveredRid(JournalStoreRid rid) {
        if (rid.getLocation() == null) {
            // A rid without a location is looked up by id among the recovered rids. The result is
            // null if no add record with that id was recovered.
            return recoveredRids.get(rid.getId());
        }
        else
            return rid;
    }

    /**
     * @see RecordRecoveryListener
     *
     * @param record recovered record
     */
    public void recovered(Record record) {
        // 이미 recover 한 레코드에 대한 add nextId 계산
        JournalStoreRid rid = record.getRid();

        // This raises nextId to at least the recovered id. Ids created afterwards are greater than
        // every id read back.
        nextId.set(Math.max(rid.getId(), nextId.get()));

        // Delete records only advance the counter and are not remembered.
        if (!record.isDelete()) {
            // add 레코드 주소를 저장
            recoveredRids.put(rid.getId(), rid);
        }
    }

    public void clearRecoveredRids(){
        recoveredRids.clear();
    }

    /**
     * Create a new JournalStoreRid instance.
     *
     * @return 생성된 JournalStoreRid instance
     */
    public JournalStoreRid createJournalStoreRid() {
        // Pre-increment, so the first id from a fresh manager is 1.
        long id = nextId.incrementAndGet();
        if (concurrent) {
            // Each rid gets its own read-write lock only when records are shared across threads.
            return new JournalStoreRid(id, new ReentrantReadWriteLock());
        } else {
            return new JournalStoreRid(id);
        }
    }

    public void close() {
    }
}
