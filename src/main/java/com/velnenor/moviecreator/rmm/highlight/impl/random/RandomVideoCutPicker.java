package com.velnenor.moviecreator.rmm.highlight.impl.random;

import android.content.Context;

import com.velnenor.moviecreator.rmm.highlight.PickedVideo;
import com.velnenor.moviecreator.rmm.highlight.impl.VideoData;
import com.velnenor.moviecreator.rmm.util.RandomUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Takes at most one random cut from each source video.
 */
public class RandomVideoCutPicker {
    private static final int SHORTEST_CUT_MS = 1000;

    /**
     * Pick up video cuts from source video data set.
     *
     * @param context context.
     * @param videos source videos which not contain meta data.
     * @param cutDurationMillisecond How long is one cut in millisecond.
     * @param requestedNumberOfVideoPieces how many cuts user requests.
     * @param pickedVideos picked video cuts are added to this set.
     */
    public void pickUpNoMetaVideos(
            Context context,
            Set<? extends VideoData> videos,
            int cutDurationMillisecond,
            int requestedNumberOfVideoPieces,
            Set<PickedVideo> pickedVideos) {

        // Copy the List for random selection.
        List<VideoData> videoList = new ArrayList<VideoData>(videos);

        // Stops at the requested count or when every video has been used, whichever comes first.
        for (int i = 0; i < requestedNumberOfVideoPieces && videoList.size() > 0; i++) {

            int index = RandomUtil.getRandomInt(videoList.size());

            // Get Video data for pickup
            VideoData videoData = videoList.get(index);

            int startPos;
            int endPos;

            if (videoData.durationMs > cutDurationMillisecond) {
                // Pick a random start position.
                // ex) diff = 10min - 3min = 7min, random number is 0-7 minute.
                // startPos is 0-7 minute, endPos is 3-10 minute.
                startPos = RandomUtil.getRandomInt(videoData.durationMs - cutDurationMillisecond);
                // startPos + cutTime must not exceed the duration.
                endPos = startPos + cutDurationMillisecond;
            } else {
                // Pick from beginning
                startPos = 0;
                // startPos + cutTime must not exceed the duration.
                endPos = videoData.durationMs;
            }

            // Keeps cuts longer than 1000 ms, and videos of 1000 ms or less whole. For example, a
            // 600 ms video gives a cut from 0 to 600.
            if (endPos - startPos > SHORTEST_CUT_MS || videoData.durationMs <= SHORTEST_CUT_MS) {
                PickedVideo pickedVideo = new PickedVideo(
                        getTakenDateFromList(videoList, videoData.uri),
                        videoData.durationMs,
                        videoData.uri,
                        videoData.data,
                        startPos,
                        endPos,
                        videoData.source,
                        videoData.sourceExtra);

                pickedVideos.add(pickedVideo);
            }
            // Remove the video from list for avoiding duplicate selection
            videoList.remove(index);
        }
    }

    /**
     * Returns the taken date of the first entry with this uri, or -1 when no entry matches.
     */
    private long getTakenDateFromList(List<VideoData> list, String uri) {

        for (VideoData videoData : list) {
            if (videoData.uri.equals(uri)) {
                return videoData.takenDate;
            }
        }

        return -1;

    }

}
