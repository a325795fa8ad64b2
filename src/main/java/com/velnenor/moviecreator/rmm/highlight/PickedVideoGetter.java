/*
 * Picks one highlight cut from a single video URI and adjusts it toward a target length. The
 * video's metadata is read, wrapped as VideoData and passed alone to DigestContentsPicker with the
 * BASIC type. The first returned cut then goes through DurationAdjustor.adjust. Null comes back
 * when there is no metadata or the picker returns no cuts.
 */
package com.velnenor.moviecreator.rmm.highlight;

import android.content.Context;
import android.net.Uri;

import com.velnenor.moviecreator.rmm.highlight.impl.VideoData;
import com.velnenor.moviecreator.rmm.highlight.impl.digestcreator.DigestContentsPicker;
import com.velnenor.moviecreator.rmm.meta.video.VideoMeta;
import com.velnenor.moviecreator.rmm.meta.video.VideoMetaGetterUtils;
import com.velnenor.moviecreator.rmm.project.DurationAdjustor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PickedVideoGetter {
    private PickedVideoGetter() {
    }

    public static PickedVideo getPickedVideo(Context context, Uri uri, int targetDurationMs) {
        VideoMeta videoMeta = VideoMetaGetterUtils.getVideoMeta(context, uri);
        if (videoMeta != null) {
            VideoData videoData = createVideoData(videoMeta);
            DigestContentsPicker picker = new DigestContentsPicker();
            Set<VideoData> videoSet = new HashSet<>();
            videoSet.add(videoData);
            // The picker's result is untyped, so the first element is cast to PickedVideo below.
            // If several cuts come back, which one is first depends on the returned set's
            // iteration order.
            Set<?> pickedVideoSet = picker.pickupHighlightCuts(context, videoSet, IHighlightPicker.HighlightType.BASIC, 1, targetDurationMs);
            if (pickedVideoSet != null && pickedVideoSet.size() > 0) {
                List<?> pickedVideos = new ArrayList<>(pickedVideoSet);
                PickedVideo pickedVideo = (PickedVideo) pickedVideos.get(0);
                return DurationAdjustor.adjust(pickedVideo, targetDurationMs);
            }
        }

        return null;
    }

    private static VideoData createVideoData(VideoMeta meta) {
        return new VideoData(
                meta.dateTaken,
                meta.durationMs,
                meta.uri,
                meta.path,
                meta.metaFetcher,
                "local",
                null);
    }
}
