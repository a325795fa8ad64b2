/*
 * Splits every photo and video into highlight clusters in taken-date order, each cluster holding
 * the slot count of the first EVENT theme candidate. Both inputs are sorted ascending and merged
 * in the style of a merge sort. A cluster is emitted each time the running group reaches that
 * count. A final partial group is padded with copies of the latest photo, or of the latest video
 * when there are no photos, and emitted as well. makeCluster gives each cluster the same first
 * EVENT theme, the BASIC type and the span of its taken dates, while createOneCluster returns
 * null.
 */
package com.velnenor.moviecreator.rmm.debug.highlight;

import android.content.Context;

import com.velnenor.moviecreator.rmm.highlight.ContentsCluster;
import com.velnenor.moviecreator.rmm.highlight.IHighlightPicker;
import com.velnenor.moviecreator.rmm.highlight.IHighlightTheme;
import com.velnenor.moviecreator.rmm.highlight.impl.HighlightCluster;
import com.velnenor.moviecreator.rmm.highlight.impl.PhotoData;
import com.velnenor.moviecreator.rmm.highlight.impl.SourceData;
import com.velnenor.moviecreator.rmm.highlight.impl.VideoData;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.HighlightThemeSelector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AllContentsCluster extends ContentsCluster<PhotoData, VideoData, HighlightCluster> {

    @Override
    protected Set<HighlightCluster> doCluster(Set<PhotoData> photoData, Set<VideoData> videoData,
            Context context) {

        Set<HighlightCluster> clusters = new HashSet<HighlightCluster>();
        List<PhotoData> photos = new ArrayList<PhotoData>(photoData);
        // Ascending by takenDate; the explicit comparisons avoid the overflow that subtracting two
        // longs could cause.
        Collections.sort(photos, new Comparator<PhotoData>() {

            @Override
            public int compare(PhotoData lhs, PhotoData rhs) {
                return lhs.takenDate > rhs.takenDate ? 1
                        : (lhs.takenDate == rhs.takenDate ? 0 : -1);
            }
        });
        List<VideoData> videos = new ArrayList<VideoData>(videoData);
        Collections.sort(videos, new Comparator<VideoData>() {

            @Override
            public int compare(VideoData lhs, VideoData rhs) {
                return lhs.takenDate > rhs.takenDate ? 1
                        : (lhs.takenDate == rhs.takenDate ? 0 : -1);
            }
        });
        //まずはdefaultの枚数分で分割する
        int reqNum = requiredContentsNum(context);
        int photoIndex = 0;
        int videoIndex = 0;
        Set<PhotoData> _photos = new HashSet<PhotoData>();
        Set<VideoData> _videos = new HashSet<VideoData>();

        // Runs until both sorted lists are used up; the size checks add nothing beyond the index
        // checks.
        while (((photoIndex < photos.size()) && (photos.size() > 0))
                || ((videoIndex < videos.size()) && (videos.size() > 0))) {
            PhotoData p = null;
            if (photoIndex < photos.size()) {
                p = photos.get(photoIndex);
            }
            VideoData v = null;
            if (videoIndex < videos.size()) {
                v = videos.get(videoIndex);
            }
            // An exhausted list reads as Long.MAX_VALUE so that the other list always wins. On
            // equal dates the video is taken first.
            long photoDate = p == null ? Long.MAX_VALUE : p.takenDate;
            long videoDate = v == null ? Long.MAX_VALUE : v.takenDate;

            if (photoDate < videoDate) {
                _photos.add(p);
                photoIndex++;
            } else {
                _videos.add(v);
                videoIndex++;
            }
            // Example: with reqNum 10 and 23 items in total, two clusters of 10 are emitted here
            // and 3 items are left over for the padding step.
            if (reqNum == _photos.size() + _videos.size()) {
                HighlightCluster cluster = makeCluster(_photos, _videos, context);
                clusters.add(cluster);
                _photos.clear();
                _videos.clear();
            }
        }

        // Runs only for a non-empty remainder; an exact multiple of reqNum leaves nothing to pad.
        if ((reqNum > _photos.size() + _videos.size()) && (_photos.size() + _videos.size() > 0)) {
            // 1つ作ってコンテンツ数に達していないものがある場合
            int shortNum = reqNum - (_photos.size() + _videos.size());
            // Pads from the latest photo overall, not from the group, and prefers photos even when
            // the leftover group holds only videos.
            if (photos.size() > 0) {
                int lastIndex = photos.size() - 1;
                for (int i = 0; i < shortNum; i++) {
                    // should avoid two photo is focusing the same object
                    PhotoData p = new PhotoData(photos.get(lastIndex).imageId,
                            photos.get(lastIndex).takenDate, photos.get(lastIndex).uri,
                            photos.get(lastIndex).data, photos.get(lastIndex).width,
                            photos.get(lastIndex).height, photos.get(lastIndex).orientation);
                    _photos.add(p);
                }
            } else if (videos.size() > 0) {
                int lastIndex = videos.size() - 1;
                for (int i = 0; i < shortNum; i++) {
                    // should avoid twice of same as lastIndex item
                    VideoData v = new VideoData(videos.get(lastIndex).takenDate,
                            videos.get(lastIndex).durationMs, videos.get(lastIndex).uri,
                            videos.get(lastIndex).data, videos.get(lastIndex).metaFetcher);
                    _videos.add(v);
                }
            }
            // Each padded copy is a new object added to the set before the group is emitted.
            HighlightCluster cluster = makeCluster(_photos, _videos, context);
            clusters.add(cluster);
            _photos.clear();
            _videos.clear();
        }

        return clusters;
    }

    @Override
    public HighlightCluster createOneCluster(Context context, Set<PhotoData> photoData,
            Set<VideoData> videoData) {
        // Always returns null.
        return null;
    }

    private HighlightCluster makeCluster(Set<PhotoData> photos, Set<VideoData> videos,
            Context context) {
        // requiredContentsNum reads the same first candidate, so the cluster size matches this
        // theme's slots as long as createCandidates returns the same first entry on both calls.
        IHighlightTheme theme = HighlightThemeSelector
                .createCandidates(context, HighlightThemeSelector.Flavor.EVENT)[0];
        IHighlightTheme themes[] = new IHighlightTheme[] {
                theme
        };
        // The cluster spans the taken dates of its contents.
        long start = Long.MAX_VALUE;
        long end = Long.MIN_VALUE;
        List<SourceData> contents = new ArrayList<SourceData>(photos);
        contents.addAll(videos);
        for (SourceData content : contents) {
            start = Math.min(start, content.takenDate);
            end = Math.max(end, content.takenDate);
        }
        // Copies the sets because doCluster clears _photos and _videos right after each call.
        return new HighlightCluster(new HashSet<PhotoData>(photos),
                new HashSet<VideoData>(videos), themes, highlightType(), start, end, context);
    }

    /**
     * EVENTテーマのスロット数の合計を取得する
     *
     * @return 必要な最大コンテンツ数
     */
    private int requiredContentsNum(Context context) {
        IHighlightTheme theme = HighlightThemeSelector
                .createCandidates(context, HighlightThemeSelector.Flavor.EVENT)[0];
        return theme.contentMaxSlotSize();
    }

    private IHighlightPicker.HighlightType highlightType() {
        // Every cluster is BASIC.
        return IHighlightPicker.HighlightType.BASIC;
    }

}
