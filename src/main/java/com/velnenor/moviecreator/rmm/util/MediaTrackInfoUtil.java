/*
 * Reads the first audio and first video track index and MediaFormat of a media Uri through
 * MediaExtractor. The result for one Uri is kept in a static container, so repeated queries on the
 * same Uri skip extraction. Each getter rejects a null context or Uri, then calls
 * createNewContainer, which replaces the container only when the Uri differs, and reads the value
 * from it. A value of -1 or null means the track is absent or the source could not be opened.
 * hasSupportedAudioTrack does not use the cache: it opens its own extractor and checks the audio
 * format.
 */
package com.velnenor.moviecreator.rmm.util;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import com.velnenor.moviecreator.rmm.MCConstants;
import com.velnenor.moviecreator.rmm.logdog.Dog;

import java.io.IOException;
import java.util.Arrays;

/**
 * Utility class for retrieving track indexes and MediaFormats for a {@code Uri}.
 * The result for the last used {@code Uri} is cached.
 */

public class MediaTrackInfoUtil {
    /**
     * Holds the result for the last Uri queried; alternating between two Uris re-extracts on every
     * call.
     */
    private static MediaTrackInfoContainer sMediaTrackInfoContainer;

    /**
     * Returns the index of the first track whose mime contains "audio/", or -1; for tracks [video,
     * audio] this is 1.
     */
    public static int getAudioTrackIndex(Context context, Uri uri) {
        if (context == null || uri == null) {
            throw new IllegalArgumentException();
        }
        createNewContainer(context, uri);
        return sMediaTrackInfoContainer.getAudioTrackIndex();
    }

    public static int getVideoTrackIndex(Context context, Uri uri) {
        if (context == null || uri == null) {
            throw new IllegalArgumentException();
        }
        createNewContainer(context, uri);
        return sMediaTrackInfoContainer.getVideoTrackIndex();
    }

    /**
     * This method returns true if every audio track found in the movie is valid for playback,
     * and false if the movie has only a video track.
     * See MCConstants for valid channel counts.
     */
    public static boolean hasSupportedAudioTrack(Context context, Uri src) {
        // Each call opens its own extractor, and the finally block releases it even on an early
        // return.
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(context, src, null);
            int numOfTracks = extractor.getTrackCount();
            for (int i = 0; i < numOfTracks; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mimeType = format.getString(MediaFormat.KEY_MIME);
                // One video-only track gives false. Video plus tracks that are neither audio nor
                // video ends the loop with true, because those other tracks are ignored.
                if (mimeType.startsWith("video/")) {
                    // Return false if video is the only track
                    if (numOfTracks == 1) {
                        return false;
                    }
                } else if (mimeType.startsWith("audio/")) {
                    int samplingRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    // Every audio track must run at 48000 Hz and have a channel count in the
                    // supported list; the first mismatch, such as a 44100 Hz track, returns false
                    // at once.
                    if (samplingRate != 48000) {
                        return false;
                    } else if (!Arrays.
                            asList(MCConstants.SUPPORTED_VIDEO_SOUND_AUDIO_CHANNELS).
                            contains(channelCount)) {
                        return false;
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            // Any IOException or RuntimeException while opening the source or reading formats is
            // logged and treated as unsupported.
            Dog.e("PLYR", "Failed to set data source.", e);
            return false;
        } finally {
            extractor.release();
        }
        return true;
    }

    public static MediaFormat getAudioTrackFormat(Context context, Uri uri) {
        if (context == null || uri == null) {
            throw new IllegalArgumentException();
        }
        createNewContainer(context, uri);
        return sMediaTrackInfoContainer.getAudioTrackFormat();
    }

    public static MediaFormat getVideoTrackFormat(Context context, Uri uri) {
        if (context == null || uri == null) {
            throw new IllegalArgumentException();
        }
        createNewContainer(context, uri);
        return sMediaTrackInfoContainer.getVideoTrackFormat();
    }

    private static void createNewContainer(Context context, Uri uri) {
        boolean createNew = true;
        if (sMediaTrackInfoContainer != null) {
            // mUri stays null when setDataSource failed, so equals is false and a failed Uri is
            // probed again on the next call instead of being served from the cache.
            if (uri.equals(sMediaTrackInfoContainer.mUri)) {
                createNew = false;
            }
        }
        if (createNew) {
            sMediaTrackInfoContainer = new MediaTrackInfoContainer(context, uri);
        }
    }

    private static class MediaTrackInfoContainer {
        private int mAudioTrackIndex = -1;
        private int mVideoTrackIndex = -1;
        private MediaFormat mAudioTrackFormat = null;
        private MediaFormat mVideoTrackFormat = null;
        private Uri mUri;

        public MediaTrackInfoContainer(Context context, Uri uri) {
            MediaExtractor mediaExtractor = new MediaExtractor();
            try {
                mediaExtractor.setDataSource(context, uri, null);
                // Set only after setDataSource succeeds, which is what marks the container as
                // reusable.
                mUri = uri;
                int mediaFormatCount = mediaExtractor.getTrackCount();
                // Keeps the first audio and first video track and stops once both are known; for
                // [video, audio, audio] it sets video 0 and audio 1 and breaks at i = 1.
                for (int i = 0; i < mediaFormatCount; i++) {
                    MediaFormat mediaFormat = mediaExtractor.getTrackFormat(i);
                    String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
                    if (mAudioTrackIndex == -1 && mime.contains("audio/")) {
                        mAudioTrackIndex = i;
                        mAudioTrackFormat = mediaFormat;
                        // Quit if the video track is already found
                        if (mVideoTrackIndex != -1) {
                            break;
                        }
                    }
                    if (mVideoTrackIndex == -1 && mime.contains("video/")) {
                        mVideoTrackIndex = i;
                        mVideoTrackFormat = mediaFormat;
                        // Quit if the audio track is already found
                        if (mAudioTrackIndex != -1) {
                            break;
                        }
                    }
                }
            } catch (IOException e) {
                // On failure the indices stay -1 and the formats null, and the getters return them
                // as they are.
                Dog.e("PLYR", e);
            } finally {
                mediaExtractor.release();
            }
        }

        public int getAudioTrackIndex() {
            return mAudioTrackIndex;
        }

        public int getVideoTrackIndex() {
            return mVideoTrackIndex;
        }

        public MediaFormat getAudioTrackFormat() {
            return mAudioTrackFormat;
        }

        public MediaFormat getVideoTrackFormat() {
            return mVideoTrackFormat;
        }

    }

}
