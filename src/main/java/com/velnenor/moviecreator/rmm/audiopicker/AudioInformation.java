package com.velnenor.moviecreator.rmm.audiopicker;

import java.util.List;

/**
 * AudioInformation is information of Music.
 *
 */
class AudioInformation extends AbstractAudioInformation {

    /**
     * Constructor.
     *
     * @param path music's path
     * @param title music's title
     * @param subTitle music's sub title
     * @param startPositionMs start position of music playback
     * @param musicCutDurationMs duration of the music section
     * @param musicDuration duration of music
     * @param mimeType mimeType of music
     */
    public AudioInformation(String path, String title, String subTitle, int startPositionMs,
            int musicCutDurationMs, int musicDuration, String mimeType) {
        mTitle = title;
        mSubTitle = subTitle;
        mMimeType = mimeType;
        // One section covers the whole cut duration from offset 0; the playback start is kept
        // separately in mStartPositionMs.
        mSections.add(new Section(path, musicCutDurationMs, 0));
        mStartPositionMs = startPositionMs;
        mMusicDurationMs = musicDuration;
        mPath = path;
        mThemeName = "";
    }

    /**
     * Start position and music duration stay 0 and the mime type stays null here.
     */
    public AudioInformation(String path, String title, String subTitle, List<Section> sections,
            String themeName) {
        mTitle = title;
        mSubTitle = subTitle;
        mSections.addAll(sections);
        mPath = path;
        mThemeName = themeName;
    }

    /**
     * The only accessor overridden here; the others inherited from the base class still throw.
     */
    @Override
    public int getStartPosition() {
        return mStartPositionMs;
    }
}
