package com.velnenor.moviecreator.rmm.audiopicker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * AbstractAudioInformation's API.
 *
 */
abstract class AbstractAudioInformation {
    protected String mMimeType;
    protected String mPath;
    /**
     * Subclasses fill this in their constructors, and getDurationMs sums it, so the order and
     * contents decide the reported length.
     */
    protected List<Section> mSections = new ArrayList<Section>();
    protected String mTitle;
    protected String mSubTitle;
    /**
     * Starts as an empty string rather than null, so getThemeName only returns null if a subclass
     * assigns null.
     */
    protected String mThemeName = "";
    protected int mStartPositionMs;
    protected int mMusicDurationMs;

    /**
     * Get audio's path.
     *
     * @return string of audio's path
     */
    public String getAudioPath() {
        return mPath;
    }

    /**
     * Return audio sections.
     *
     * @return audio sections
     */
    public List<Section> getAudioSections() {
        // A read-only view: callers cannot change the list, but they do see later changes made
        // through mSections.
        return Collections.unmodifiableList(mSections);
    }

    /**
     * Get audio's title.
     *
     * @return string of audio's title
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Get audio's sub title.
     *
     * @return string of audio's sub title
     */
    public String getSubTitle() {
        return mSubTitle;
    }

    /**
     * Get audio's duration.
     *
     * @return total duration of all sections in ms
     */
    public int getDurationMs() {
        // Sums the section durations and ignores mMusicDurationMs; an empty list gives 0. The int
        // sum wraps past Integer.MAX_VALUE ms, about 24.8 days.
        int duration = 0;
        for (Section section : mSections) {
            duration += section.durationMs();
        }
        return duration;
    }

    public String getThemeName() {
        return mThemeName;
    }

    /**
     * The base class throws for the start-position, music-duration and mime-type accessors; a
     * subclass must override each one it supports before callers use it.
     */
    public void setStartPosition(int position) {
        throw new UnsupportedOperationException();
    }

    public int getStartPosition() {
        throw new UnsupportedOperationException();
    }

    public int getMusicDurationMs() {
        throw new UnsupportedOperationException();
    }

    public String getMimeType() {
        throw new UnsupportedOperationException();
    }

    /*
     * Defines a section (audio source)
     */
    static class Section {
        private String mUri;
        private int mDurationMs;
        private int mCutStartMs;

        /**
         * cutStartMs is an offset into the source at uri; the single-section constructor in
         * AudioInformation always passes 0.
         */
        public Section(String uri, int durationMs, int cutStartMs) {
            mUri = uri;
            mDurationMs = durationMs;
            mCutStartMs = cutStartMs;
        }

        public String uri() {
            return mUri;
        }

        public int durationMs() {
            return mDurationMs;
        }

        public int cutStartMs() {
            return mCutStartMs;
        }
    }
}
