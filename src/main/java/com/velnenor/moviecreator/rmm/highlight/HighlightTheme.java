package com.velnenor.moviecreator.rmm.highlight;

import android.content.Context;

import com.velnenor.moviecreator.rmm.project.WritableProject;

import java.util.List;
import java.util.Set;

abstract public class HighlightTheme {
    private final String mName;

    protected List<ContentSlot> mContentSlot;
    protected List<TextSlot> mTextSlot;
    protected List<BgmSlot> mBgmSlot;

    public HighlightTheme(String name) {
        mName = name;
    }

    /**
     * @return The number of available still photo slots.
     */
    public int contentSlotSize() {
        // mContentSlot must be assigned by the subclass before this is called, otherwise it throws
        // NullPointerException.
        return mContentSlot.size();
    }

    /**
     * @return The number of expected video slots.
     */
    public abstract int expectedVideoSlotsNum();

    /**
     * @return The total number of milliseconds in the longest slot.
     */
    public int longestSlotDuration() {
        // Returns 0 when there are no content slots.
        int duration = 0;
        for (ContentSlot slot : mContentSlot) {
            if (slot.durationMs() > duration) {
                duration = slot.durationMs();
            }
        }

        return duration;
    }

    /**
     * @return Name of the theme.
     */
    public String name() {
        return mName;
    }

    /**
     * Generate Project using given source.
     * @return A writable project implementation built from the source.
     */
    abstract public WritableProject compound(Context context, Set<PickedPhoto> photos,
            Set<PickedVideo> videos, String mainTitle, String secondTitle);
}
