package com.velnenor.moviecreator.rmm.ui.util;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

/**
 * Provides a lock to the client.
 *
 */
public class LockProvider {

    //==============================================================================================
    // Static
    //==============================================================================================

    private static final ConcurrentHashMap<String, LockProvider> sGroup =
            new ConcurrentHashMap<>();

    /**
     * Returns an instance in the specified name space.
     *
     * @param namespace Name space
     * @return Lock provider
     */
    public static LockProvider get(String namespace) {
        Objects.requireNonNull(namespace);
        LockProvider provider =
                sGroup.putIfAbsent(namespace, new LockProvider(namespace));
        // putIfAbsent returns null when the new provider was stored. Reading it back gives the
        // instance every caller shares.
        if (provider == null) {
            provider = sGroup.get(namespace);
        }
        return provider;
    }

    //==============================================================================================
    // Private
    //==============================================================================================

    /**
     * Creates a lock provider for the specified name space.
     * @param name Name space
     */
    public LockProvider(String name) {
        Objects.requireNonNull(name);
        mGroup = name;
        mLocks = new ConcurrentHashMap<Long, Lock>();
    }

    private static class Lock {

        private final int permits;
        private final boolean fair;
        public final Semaphore semaphore;

        public Lock(int permits, boolean fair) {
            this.permits = permits;
            this.fair = fair;
            semaphore = new Semaphore(permits, fair);
        }

    }

    private final String mGroup;
    private final ConcurrentHashMap<Long, Lock> mLocks;

    //==============================================================================================
    // Public
    //==============================================================================================

    /**
     * Installs any lock entry.
     *
     * @param key Key
     * @param permits Permits
     * @param fair Fairness
     */
    @SuppressWarnings("unused")
    public void install(long key, int permits, boolean fair) {
        Lock lock =
                mLocks.putIfAbsent(key, new Lock(permits, fair));
        if (lock != null) {
            // The same key can be installed again only with identical settings. A key already used
            // without install got the default lock, so it must be installed before first use.
            if (lock.permits != permits || lock.fair != fair) {
                throw new IllegalStateException("Already initialized.");
            }
        }
    }

    /**
     * Begins read section, blocked if other write section is not completed.
     *
     * @param key ID
     */
    public void beginReadSection(long key) {
        Lock v = getLock(key);
        // A reader takes 1 permit, so up to "permits" readers can overlap. With the default of
        // Integer.MAX_VALUE this is practically unlimited.
        v.semaphore.acquireUninterruptibly(1);
    }

    /**
     * Begins read section, blocked if other write section is not completed.
     *
     * @param key ID
     * @throws java.lang.InterruptedException
     */
    public void beginReadSectionInterruptibly(long key) throws InterruptedException {
        Lock v = getLock(key);
        v.semaphore.acquire(1);
    }

    /**
     * Begins read section, or immediately returns false if other write section is not completed.
     *
     * @param key ID
     */
    @SuppressWarnings("unused")
    public boolean beginReadSectionImmediately(long key) {
        Lock v = getLock(key);
        return v.semaphore.tryAcquire(1);
    }

    /**
     * Ends read section.
     *
     * @param key ID
     */
    public void endReadSection(long key) {
        Lock v = getLock(key);
        v.semaphore.release(1);
    }

    /**
     * Begins write section, blocked if other read/writer section is not completed.
     *
     * @param key ID
     */
    public void beginWriteSection(long key) {
        Lock v = getLock(key);
        // A writer takes every permit, so it waits until all readers have released and blocks new
        // readers until endWriteSection. Example: with permits 4, a writer waits for all four.
        v.semaphore.acquireUninterruptibly(v.permits);
    }

    /**
     * Begins write section, or immediately returns false if other read/writer section is not completed.
     *
     * @param key ID
     */
    @SuppressWarnings("unused")
    public boolean beginWriteSectionImmediately(long key) {
        Lock v = getLock(key);
        return v.semaphore.tryAcquire(v.permits);
    }

    /**
     * Ends write section.
     *
     * @param key ID
     */
    public void endWriteSection(long key) {
        Lock v = getLock(key);
        // Releases must match the section type. Ending a read with endWriteSection, or the
        // reverse, leaves the permit count changed.
        v.semaphore.release(v.permits);
    }

    // Private

    private Lock getLock(long id) {
        Lock lock =
                mLocks.putIfAbsent(id, new Lock(Integer.MAX_VALUE, false));
        if (lock == null) {
            lock = mLocks.get(id);
        }
        return lock;
    }

    /**
     * Abandons the name space.
     *
     * Consider this method when the lifecycle of locks is expired.
     */
    @SuppressWarnings("unused")
    public void abandon() {
        // Removes the entry only while it still maps to this instance, so a newer provider under
        // the same name is kept.
        sGroup.remove(mGroup, this);
    }

}
