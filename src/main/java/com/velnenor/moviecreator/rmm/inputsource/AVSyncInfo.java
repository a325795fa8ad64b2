package com.velnenor.moviecreator.rmm.inputsource;

/**
 * Simple timer class for Audio/Video synchronization.
 */
class AVSyncInfo {

    /**
     * Written by the decoder thread and read by waiters, always under this object's monitor.
     */
    private long mPosition;
    private long mPresentationTime;

    /**
     * Updates the current position of an audio data.
     * this should be called by decoder thread.
     * @param position
     */
    public synchronized void updatePosition(long position) {
        mPosition = position;
        notifyAll();
    }

    /**
     * Blocks until the position of data has reached the specified presentation time specified by presentationTimeUs.
     * @param presentationTimeUs
     * @return the updated presentation time of data.
     * @throws InterruptedException
     */
    public synchronized long waitUntil(long presentationTimeUs) throws InterruptedException {
        mPresentationTime = presentationTimeUs;
        // Loop rather than a single wait: notifyAll wakes every waiter, so each one rechecks its
        // own target time.
        while (mPosition < presentationTimeUs) {
            runBeforeWait();
            wait();
        }
        return mPosition;
    }

    /**
     * Hook run under the monitor before each wait; empty here, for subclasses to override.
     */
    protected synchronized void runBeforeWait() throws InterruptedException {

    }

    /**
     * Cancels this info object and all blocking timer.
     */
    public synchronized void quit() {
        // Long.MAX_VALUE makes every waitUntil condition false, so all blocked waiters return.
        mPosition = Long.MAX_VALUE;
        notifyAll();
    }


    /**
     * @return the latest updated time of the audio source.
     */
    public synchronized long getUpdatePosition() {
        return mPosition;
    }

    public synchronized long getPresentationTime() {
        return mPresentationTime;
    }
}
