package com.velnenor.moviecreator.rmm.codec;

import android.media.MediaExtractor;

import com.velnenor.moviecreator.rmm.interval.IInterval;

/**
 * Seeking helpers for extractors that play together.
 */
public class MediaExtractorUtil {

    private MediaExtractorUtil() {
    }

    /**
     * Seeks the video extractor near positionUs (kept inside the interval), then the movie's audio
     * to the sample time the video landed on, so both start together. The music extractor, which
     * covers the range from currentStartUs to currentEndUs, is seeked to the same offset from
     * currentStartUs (kept inside that range). Null audio extractors are skipped.
     *
     * @param interval the interval being played, in the video's original time
     * @param audioExtractor the movie's audio, or null
     * @param bgmExtractor the music, or null
     * @param videoExtractor the video
     * @param positionUs the wanted start, in the video's original time
     * @param videoSeekMode the MediaExtractor seek mode for the video
     * @param currentStartUs the time the music's position 0 corresponds to
     * @param currentEndUs the end of the range the music covers
     */
    public static void seekAudioAndVideoRoughlyToClosest(IInterval interval,
            MediaExtractor audioExtractor, MediaExtractor bgmExtractor,
            MediaExtractor videoExtractor, long positionUs, int videoSeekMode,
            long currentStartUs, long currentEndUs) {
        long wantedUs = Math.max(interval.getInBoundary().timeUs,
                Math.min(interval.getOutBoundary().timeUs, positionUs));
        videoExtractor.seekTo(wantedUs, videoSeekMode);
        long landedUs = videoExtractor.getSampleTime();
        if (landedUs < 0) {
            landedUs = wantedUs;
        }
        if (audioExtractor != null) {
            audioExtractor.seekTo(landedUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        }
        if (bgmExtractor != null) {
            long offsetUs = Math.max(0, Math.min(currentEndUs, landedUs) - currentStartUs);
            bgmExtractor.seekTo(offsetUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        }
    }
}
