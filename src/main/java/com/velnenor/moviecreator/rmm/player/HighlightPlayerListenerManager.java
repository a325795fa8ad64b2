/*
 * Keeps the set of player listeners and calls one method on each for every player event. The
 * CopyOnWriteArraySet ignores duplicate registrations and iterates over a snapshot. A listener may
 * therefore add or remove listeners during a notification without breaking the loop; one added
 * during a round is not called in it, and one removed still is.
 */
package com.velnenor.moviecreator.rmm.player;

import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.player.HighlightPlayerEngine.IHighlightPlayerListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

class HighlightPlayerListenerManager {

    private final Set<IHighlightPlayerListener> mListeners;

    public HighlightPlayerListenerManager() {
        mListeners = new CopyOnWriteArraySet<IHighlightPlayerListener>();
    }

    public void add(IHighlightPlayerListener listener) {
        // The lock orders add and remove against each other only; the notify loops do not take it.
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    public void remove(IHighlightPlayerListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    public void notifyPrepared() {
        Dog.d("PLYR").pet();
        for (IHighlightPlayerListener listener : mListeners) {
            listener.onPrepared();
        }
    }

    public void notifyStarted() {
        Dog.d("PLYR").pet();
        for (IHighlightPlayerListener listener : mListeners) {
            listener.onStarted();
        }
    }

    public void notifyPaused() {
        Dog.d("PLYR").pet();
        for (IHighlightPlayerListener listener : mListeners) {
            listener.onPaused();
        }
    }

    public void notifyFinished() {
        Dog.d("PLYR").pet();
        for (IHighlightPlayerListener listener : mListeners) {
            listener.onPlaybackCompleted();
        }
    }

    public void notifyProgress(long durationUs, long progressUs) {
        // Progress is not logged, unlike the other events.
        for (IHighlightPlayerListener listener : mListeners) {
            listener.onProgress(durationUs, progressUs);
        }
    }

    public void notifyError(int error) {
        Dog.d("PLYR").pet();
        for (IHighlightPlayerListener listener : mListeners) {
            listener.onError(error);
        }
    }
}
