package com.velnenor.moviecreator.rmm.audiopicker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stores custom audio information.
 */
class CustomAudioInformation extends AbstractAudioInformation {

    /**
     * Constructor of CustomAudioInformation
     *
     * @param path path of the audio
     * @param title of the record
     * @param subtitle or description of the record
     * @param startPosition start position in milliseconds
     * @param duration of the audio clip
     * @param musicDurationMs original audio length
     * @param mimeType of the mediacontainer
     */
    public CustomAudioInformation(String path, String title, String subtitle, int startPosition,
            int duration, int musicDurationMs, String mimeType) {
        // Exactly one section is stored, with 0 as its third argument. The current start position
        // is supplied only when getAudioSections rebuilds the section.
        mTitle = title;
        mSubTitle = subtitle;
        mMimeType = mimeType;
        mSections.add(new AbstractAudioInformation.Section(path, duration, 0));
        mStartPositionMs = startPosition;
        mMusicDurationMs = musicDurationMs;
        mPath = path;
    }

    @Override
    public int getMusicDurationMs() {
        return mMusicDurationMs;
    }

    @Override
    public String getMimeType() {
        return mMimeType;
    }

    @Override
    public List<Section> getAudioSections() {
        ArrayList<Section> sections = new ArrayList<Section>();
        // The section is rebuilt on each call so that setStartPosition takes effect. It relies on
        // the single entry at index 0, and callers cannot modify the returned list.
        sections.add(new Section(mSections.get(0).uri(), mSections.get(0).durationMs(), mStartPositionMs));
        return Collections.unmodifiableList(sections);
    }

    @Override
    public void setStartPosition(int startPosition) {
        mStartPositionMs = startPosition;
    }

    @Override
    public int getStartPosition() {
        return mStartPositionMs;
    }

    @Override
    public int getDurationMs() {
        // This is the clip length (sum of sections), not the full music length from
        // getMusicDurationMs.
        int duration = 0;
        for (Section section : mSections) {
            duration += section.durationMs();
        }
        return duration;
    }
}
