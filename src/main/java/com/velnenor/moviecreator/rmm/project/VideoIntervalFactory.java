/*
 * Builds VideoInterval objects, either directly from field values or from a picked video fitted
 * into a content slot. In the slot path, DurationAdjustor first fits the picked clip to the slot
 * duration, and null is returned when it gives nothing back. The duration is then clamped to the
 * clip's own length, and the sound flag is set from whether the clip has a supported audio track.
 * Finally, one effect per generator is added in list order.
 */
package com.velnenor.moviecreator.rmm.project;

import android.content.Context;
import android.net.Uri;

import com.velnenor.moviecreator.rmm.highlight.ContentSlot;
import com.velnenor.moviecreator.rmm.highlight.EffectGenerator;
import com.velnenor.moviecreator.rmm.highlight.PickedVideo;
import com.velnenor.moviecreator.rmm.inputsource.VisualInputSource;
import com.velnenor.moviecreator.rmm.util.MediaTrackInfoUtil;

import java.util.List;

/**
 * Factory for creating VideoInterval instances.
 *
 */
public class VideoIntervalFactory {

    /**
     * Private so the class is used only through its static methods.
     */
    private VideoIntervalFactory() {
    }

    /**
     * Create VideoInterval.
     *
     * @return The instance of VideoInterval.
     */
    public static VideoInterval createVideoInterval(
            int startTimeMs, int durationMs, String uri, String data, int cutStartMs,
            String source, String sourceExtra, boolean isSoundEnable) {
        // Uses id -1, no focus, an empty hash and size 0.
        return createVideoInterval(
                -1L, startTimeMs, durationMs, uri, data, cutStartMs, null, "", 0, source, sourceExtra, isSoundEnable);
    }

    /**
     * Create VideoInterval.
     *
     * @return The instance of VideoInterval.
     */
    public static VideoInterval createVideoInterval(long id,
                                                    int startTimeMs, int durationMs, String uri, String data, int cutStartMs, VisualInputSource.Focus focus,
                                                    String hash, long size, String source, String sourceExtra, boolean isSoundEnable) {
        return new VideoInterval(id, startTimeMs, durationMs, uri, data, cutStartMs,
                focus, hash, size, source, sourceExtra, isSoundEnable);
    }

    public static VideoInterval createVideoIntervalForSlot(Context context, PickedVideo pickedVideo, ContentSlot slot) {
        // A null result from the adjustor means no interval is created, and null is passed back to
        // the caller.
        PickedVideo newPickedVideo = DurationAdjustor.adjust(pickedVideo, slot.durationMs());
        if (newPickedVideo != null) {
            return createVideoInterval(context, newPickedVideo, slot.startTimeMs(), slot.durationMs(), slot.effects());
        }
        return null;
    }

    private static VideoInterval createVideoInterval(
            Context context,
            PickedVideo pickedVideo,
            int startTimeMs,
            int durationMs,
            List<EffectGenerator> effects) {
        // Clamp example: a 5000 ms slot with a picked range from 1000 to 4000 gives 3000 ms, so
        // the interval plays 3000 ms.
        int orgDurationMs = pickedVideo.endMs - pickedVideo.startMs;
        if (durationMs > orgDurationMs) {
            durationMs = orgDurationMs;
        }
        // Sound is enabled only when the clip has an audio track that MediaTrackInfoUtil reports
        // as supported.
        boolean isSoundEnable = MediaTrackInfoUtil.hasSupportedAudioTrack(context, Uri.parse(pickedVideo.uri));
        // The picked start becomes the cut start, so playback begins at that offset in the source.
        VideoInterval interval = createVideoInterval(
                startTimeMs, durationMs, pickedVideo.uri, pickedVideo.data, pickedVideo.startMs, pickedVideo.source, pickedVideo.sourceExtra, isSoundEnable);
        // Each generator produces one effect, added in the slot's order.
        for (int i = 0; i < effects.size(); i++) {
            EffectGenerator generator = effects.get(i);
            interval.addEffect(generator.generate());
        }
        return interval;
    }
}
