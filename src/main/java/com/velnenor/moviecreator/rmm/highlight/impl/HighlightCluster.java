/*
 * Holds the photos and videos of one highlight and reports the newest taken date across them. At
 * construction it drops any video shorter than the duration HighlightThemeSelector requires for
 * all themes. The first constructor starts with empty picked sets, while the second takes sets
 * that were already picked.
 */
package com.velnenor.moviecreator.rmm.highlight.impl;

import android.content.Context;

import com.velnenor.moviecreator.rmm.highlight.HighlightClusterBase;
import com.velnenor.moviecreator.rmm.highlight.IHighlightPicker;
import com.velnenor.moviecreator.rmm.highlight.IHighlightTheme;
import com.velnenor.moviecreator.rmm.highlight.PickedPhoto;
import com.velnenor.moviecreator.rmm.highlight.PickedVideo;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.HighlightThemeSelector;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A cluster which holds some components of generating highlight and package of output result.
 */
public class HighlightCluster
        extends HighlightClusterBase<PhotoData, VideoData> {

    /**
     * A constructor
     */
    public HighlightCluster(Set<PhotoData> photos, Set<VideoData> videos,
                            IHighlightTheme[] themes, IHighlightPicker.HighlightType highlightType,
                            long startTimeMillis, long endTimeMillis, Context context) {
        // Delegates with fresh empty picked-video and picked-photo sets, so the cluster starts
        // with nothing picked.
        this(photos, videos, themes, highlightType, new HashSet<PickedVideo>(),
                new HashSet<PickedPhoto>(), startTimeMillis, endTimeMillis, context);
    }

    /**
     * A constructor which is available for already pickup highlight.
     */
    public HighlightCluster(Set<PhotoData> photos, Set<VideoData> videos,
            IHighlightTheme[] themes, IHighlightPicker.HighlightType highlightType,
            Set<PickedVideo> pickedVideos, Set<PickedPhoto> pickedPhotos,
            long startTimeMillis, long endTimeMillis, Context context) {
        super(photos, videos, themes, highlightType, pickedVideos,
                pickedPhotos, startTimeMillis, endTimeMillis);

        // A video whose duration equals the required value is kept; only strictly shorter ones are
        // removed.
        int requiredVideoDurationInAllTheme = HighlightThemeSelector.
                getRequiredVideoDurationInAllTheme(context);
        List<VideoData> tmpVideoData = new ArrayList<>(videos);
        for (VideoData param : tmpVideoData) {
            if (param.durationMs < requiredVideoDurationInAllTheme) {
                // Iterate over a copy so that removing from videoData can't break the iteration.
                removeVideoData(param);
            }
        }
    }

    /**
     * Finds the kept entry by uri rather than by object identity, so an entry is removed even when
     * it is a different object with the same uri. Only the first match goes, and the break ends
     * the loop right after the removal, so the for-each iterator over videoData is never advanced
     * after the collection changed.
     */
    private void removeVideoData(VideoData param) {
        for (VideoData keptParam : videoData) {
            if (keptParam.uri.equals(param.uri)) {
                videoData.remove(keptParam);
                break;
            }
        }
    }

    @Override
    protected long getNewestTakenDate() {
        // Returns the largest takenDate among photos and videos, or 0 when both are empty.
        // Example: photos taken at 100 and 250 and a video taken at 200 give 250.
        long newestTaken = 0;
        for (PhotoData photoParam : photoData) {
            if (newestTaken < photoParam.takenDate) {
                newestTaken = photoParam.takenDate;
            }
        }
        for (VideoData videoParam : videoData) {
            if (newestTaken < videoParam.takenDate) {
                newestTaken = videoParam.takenDate;
            }
        }
        return newestTaken;
    }
}
