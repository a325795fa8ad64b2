package com.velnenor.utility.util;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

/**
 * Lock providers provides an easy lock system that is possible to subgroup.
 * The lock system can be divided into multiple lock providers and each lock
 * providers can be subdivided into multiple locks, all using longs as
 * identifiers.
 * <p>A task should always be holding the same number of permits as any other
 * task that uses the same id. Permit size, identified by id, should be
 * independent of code location.
 */
public class LockProvider {

    private final ConcurrentHashMap<Long, Lock> mLocks;

    private static final ConcurrentHashMap<String, LockProvider> sGroup
            = new ConcurrentHashMap<>();

    private final String mGroup;

    public static LockProvider get(String group) {
        Objects.requireNonNull(group);

        // putIfAbsent returns null when the new provider was stored, so it is read back from the
        // map. Otherwise the existing one is returned and the new one is discarded. All callers of
        // one group share one provider until abandon.
        LockProvider lockProvider = sGroup.putIfAbsent(group, new LockProvider(group));
        return lockProvider != null ? lockProvider : sGroup.get(group);
    }

    public LockProvider(String group) {
        Objects.requireNonNull(group);

        mGroup = group;
        mLocks = new ConcurrentHashMap<>();
    }

    /**
     * Install a lock with firm settings. Installing a lock is required before
     * locking with the same id else a lock with maximum amount of available
     * permits will be used.
     *
     * @param id the id of the lock.
     * @param permits the amount of permits to use. Requesting more permits than
     * available at the same time can cause a deadlock. Requesting more permits
     * than available at any time can cause the task to never get permits.
     * @param fair flag used to determine which thread to allow first when
     * locking, longest waiting or randomly.
     */
    public void install(long id, int permits, boolean fair) {
        Lock newLock = new Lock(permits, fair);
        Lock currentLock = mLocks.putIfAbsent(id, newLock);

        // Installing the same id again with equal settings does nothing; only differing settings
        // throw. A lock created earlier by getLock counts as installed, with Integer.MAX_VALUE
        // permits and no fairness.
        if (currentLock != null) {
            boolean valuesAreDifferent = (currentLock.permits != permits) ||
                    (currentLock.fair != fair);

            if (valuesAreDifferent) {
                throw new IllegalStateException("Already initialized.");
            }
        }
    }

    public void beginReadSection(long id) {
        // A read section takes one permit, so up to permits readers can run together.
        getLock(id).semaphore.acquireUninterruptibly(1);
    }

    public void beginReadSectionInterruptibly(long id) throws InterruptedException {
        getLock(id).semaphore.acquire(1);
    }

    public boolean beginReadSectionImmediately(long id) {
        return getLock(id).semaphore.tryAcquire(1);
    }

    public void endReadSection(long id) {
        getLock(id).semaphore.release(1);
    }

    public void beginWriteSection(long id) {
        Lock lock = getLock(id);
        // A write section takes every permit. It waits for all readers to leave, then excludes
        // readers and other writers. On a lock that was never installed, this asks for
        // Integer.MAX_VALUE permits.
        lock.semaphore.acquireUninterruptibly(lock.permits);
    }

    public boolean beginWriteSectionImmediately(long id) {
        Lock lock = getLock(id);
        return lock.semaphore.tryAcquire(lock.permits);
    }

    public void endWriteSection(long id) {
        Lock lock = getLock(id);
        // Must pair with a completed begin on the same id. The semaphore does not track owners, so
        // extra releases raise the available count above permits.
        lock.semaphore.release(lock.permits);
    }

    /**
     * Gets a lock; if it's not installed it will be installed with
     * Integer.MAX_VALUE permits and no fairness.
     *
     * @param id the id of the lock
     * @return the lock
     */
    private Lock getLock(long id) {
        Lock newLock = new Lock(Integer.MAX_VALUE, false);
        Lock currentLock = mLocks.putIfAbsent(id, newLock);

        // Same pattern as get(String): a default lock is built on every call but only stored if no
        // lock exists for id.
        return currentLock != null ? currentLock : mLocks.get(id);
    }

    /**
     * Removes the whole lock provider.
     */
    public void abandon() {
        // Removes the mapping only if it still points at this instance. Later get calls for the
        // group build a new provider with no locks, while holders of this one keep using its
        // locks.
        sGroup.remove(mGroup, this);
    }

    /**
     * Wrapper class for semaphore, maximum amount of permits and fairness.
     */
    private static class Lock {
        public final Semaphore semaphore;

        private final int permits;
        private final boolean fair;

        public Lock(int permits, boolean fair) {
            this.permits = permits;
            this.fair = fair;
            semaphore = new Semaphore(permits, fair);
        }
    }
}
