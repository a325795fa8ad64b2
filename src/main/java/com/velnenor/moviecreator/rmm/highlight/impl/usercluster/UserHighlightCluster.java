/*
 * Holds one user highlight cluster and, on construction, drops videos too short for the chosen
 * themes. The threshold is the largest longestSlotDuration among all theme candidates. Removal
 * matches by uri against the cluster's stored videos. getNewestTakenDate reports the latest taken
 * date among the photos and videos still held.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.usercluster;

import com.velnenor.moviecreator.rmm.highlight.HighlightClusterBase;
import com.velnenor.moviecreator.rmm.highlight.IHighlightPicker;
import com.velnenor.moviecreator.rmm.highlight.IHighlightTheme;
import com.velnenor.moviecreator.rmm.highlight.PickedPhoto;
import com.velnenor.moviecreator.rmm.highlight.PickedVideo;
import com.velnenor.moviecreator.rmm.highlight.impl.VideoData;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class UserHighlightCluster extends HighlightClusterBase<UserClusterPhoto, UserClusterVideo> {

    public UserHighlightCluster(Set<UserClusterPhoto> photoData, Set<UserClusterVideo> videoData, IHighlightTheme[] themes, IHighlightPicker.HighlightType type, Set<PickedVideo> videoCuts, Set<PickedPhoto> photos, long minGroupTime, long maxGroupTime) {
        super(photoData, videoData, themes, type, videoCuts, photos, minGroupTime, maxGroupTime);
        // Removes VideoData shorter than the longest slot duration among the themes.
        int minThemeDuration = 0;
        // Example: themes whose longest slots are 2000 and 4000 ms give a threshold of 4000, so a
        // 3500 ms video is removed and a 4000 ms one kept. With no themes the threshold is 0 and
        // nothing is removed.
        for (IHighlightTheme theme : themes) {
            minThemeDuration = Math.max(minThemeDuration, theme.longestSlotDuration());
        }
        // Iterates a copy of the argument so that removals from videoData cannot disturb this
        // loop.
        final List<VideoData> copiedVideoData = new ArrayList<VideoData>(videoData);
        for (VideoData data : copiedVideoData) {
            if (data.durationMs < minThemeDuration) {
                removeVideoData(data);
            }
        }
    }

    private void removeVideoData(VideoData data) {
        for (VideoData d : videoData) {
            if (d.uri.equals(data.uri)) {
                // The break right after remove leaves the loop before the iterator is used again,
                // and only the first uri match is removed.
                videoData.remove(d);
                break;
            }
        }
    }

    @Override
    protected long getNewestTakenDate() {
        // Starts at 0, so an empty cluster returns 0 and negative taken dates are never chosen.
        long newest = 0;
        for (UserClusterPhoto pd : photoData) {
            if (newest < pd.takenDate) {
                newest = pd.takenDate;
            }
        }
        for (UserClusterVideo pd : videoData) {
            if (newest < pd.takenDate) {
                newest = pd.takenDate;
            }
        }
        return newest;
    }
}
