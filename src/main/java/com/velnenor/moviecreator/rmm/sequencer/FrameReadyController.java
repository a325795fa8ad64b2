package com.velnenor.moviecreator.rmm.sequencer;

import android.util.SparseBooleanArray;

import com.velnenor.moviecreator.rmm.logdog.Dog;

import java.util.List;

/**
 * This class controls frame synchronisation.
 */
public class FrameReadyController {

    /**
     * Keyed by source hash code. Sources with equal hash codes share one entry.
     */
    private SparseBooleanArray mInputSources = new SparseBooleanArray();

    /**
     * Sets the list of requesters.
     *
     * @param activeSourceHashCodeList list of hashcode of
     *        {@link com.velnenor.moviecreator.rmm.inputsource.VisualInputSource} to be synchronized.
     */
    public synchronized void reset(List<Integer> activeSourceHashCodeList) {
        // Replaces the whole set, so activations from a previous time do not carry over.
        mInputSources.clear();
        for (Integer hashcode : activeSourceHashCodeList) {
            mInputSources.put(hashcode, false);
        }
        Dog.v("PLYR").arg("activeSourceHashCodeList", activeSourceHashCodeList)
                .pet();
    }

    /**
     * Notifies that the input source is ready to be drawn.
     *
     * @param hashCode HashCode of the input source.
     */
    public synchronized void activate(int hashCode) {
        // An unknown hash code adds a new entry, which also counts toward isAllReady.
        mInputSources.put(hashCode, true);
    }

    /**
     * Checks all input source has drawn.
     *
     * @param hashCode HashCode of the input source.
     * @return true if all requested input source are ready to be drawn.
     */
    public synchronized boolean isAllReady(int hashCode) {
        // An empty set counts as all ready. The hashCode argument is only logged.
        boolean readyStatus = true;
        for (int i = 0, size = mInputSources.size(); i < size; i++) {
            readyStatus = mInputSources.valueAt(i);
            if (!readyStatus) {
                break;
            }
        }

        Dog.v("PLYR").arg("hashCode", hashCode).res(readyStatus)
                .msg("Input sources = %s", mInputSources)
                .pet();

        return readyStatus;
    }

}
