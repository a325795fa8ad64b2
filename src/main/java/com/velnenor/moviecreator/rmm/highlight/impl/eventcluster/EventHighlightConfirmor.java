/*
 * Selects photos and video cuts for an event highlight by combining freshly picked media with
 * contents already stored in the latest uncompleted project, then records the auto-picked result
 * as that project's content. chooseContents drives the selection in a fixed order: previous
 * metadata cuts, then random metadata cuts, then the same two steps for cuts without metadata.
 * Photos are filled afterwards. The shared previous-pick sets and the working copies are consumed
 * as items match, so no uri is picked twice. createHighlightStatus writes the chosen items through
 * UncompletedProjectFacade and returns a HighlightStatus only when at least one item was
 * auto-picked.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.eventcluster;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import com.velnenor.moviecreator.rmm.highlight.ClusterType;
import com.velnenor.moviecreator.rmm.highlight.ContentInfo;
import com.velnenor.moviecreator.rmm.highlight.ContentsCluster;
import com.velnenor.moviecreator.rmm.highlight.HighlightConfirmor;
import com.velnenor.moviecreator.rmm.highlight.HighlightContentChooser;
import com.velnenor.moviecreator.rmm.highlight.HighlightStatus;
import com.velnenor.moviecreator.rmm.highlight.IHighlightPicker;
import com.velnenor.moviecreator.rmm.highlight.IHighlightTheme;
import com.velnenor.moviecreator.rmm.highlight.IMetaDataFetcher;
import com.velnenor.moviecreator.rmm.highlight.LastCreatedTimeManager;
import com.velnenor.moviecreator.rmm.highlight.PickMethod;
import com.velnenor.moviecreator.rmm.highlight.PickedContent;
import com.velnenor.moviecreator.rmm.highlight.PickedPhoto;
import com.velnenor.moviecreator.rmm.highlight.PickedVideo;
import com.velnenor.moviecreator.rmm.highlight.UncompletedContentsPicker;
import com.velnenor.moviecreator.rmm.highlight.impl.HighlightCluster;
import com.velnenor.moviecreator.rmm.highlight.impl.LocalMetadataFetcher;
import com.velnenor.moviecreator.rmm.highlight.impl.NonMetadataContentsPicker;
import com.velnenor.moviecreator.rmm.highlight.impl.PalzAnalysisSetting;
import com.velnenor.moviecreator.rmm.highlight.impl.PhotoData;
import com.velnenor.moviecreator.rmm.highlight.impl.VideoData;
import com.velnenor.moviecreator.rmm.highlight.impl.digestcreator.DigestContentsPicker;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.HighlightThemeSelector;
import com.velnenor.moviecreator.rmm.project.uncompleted.UncompletedProject;
import com.velnenor.moviecreator.rmm.project.uncompleted.UncompletedProjectFacade;
import com.velnenor.moviecreator.rmm.util.RandomUtil;
import com.velnenor.moviecreator.rmm.util.UriUtil;
import com.velnenor.moviecreator.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class EventHighlightConfirmor extends
        HighlightConfirmor<PhotoData, VideoData, HighlightCluster> {

    private static final String TAG = EventHighlightConfirmor.class.getSimpleName();

    /**
     * One fetcher and one non-metadata picker per instance, returned by the getters below on every
     * call, unlike contentsCluster which builds a new EventCluster each time.
     */
    private LocalMetadataFetcher mMetadataFetcher = new LocalMetadataFetcher();
    private NonMetadataContentsPicker<PhotoData, VideoData> mNonMetadataContentsPicker
            = new NonMetadataContentsPicker<PhotoData, VideoData>();

    @Override
    protected IHighlightPicker<PhotoData, VideoData> highlightPicker(Context context) {
        // The picker receives true when the PalzAnalysisSetting setting is disabled and false when
        // it is enabled.
        return new DigestContentsPicker(!PalzAnalysisSetting.isSettingEnabled(context));
    }

    @Override
    public ContentsCluster<PhotoData, VideoData, HighlightCluster> contentsCluster() {
        return new EventCluster();
    }

    @Override
    public IMetaDataFetcher<PhotoData, VideoData> metadataFetcher() {
        return mMetadataFetcher;
    }

    @Override
    public IHighlightPicker<PhotoData, VideoData> highlightNonMetadataPicker() {
        return mNonMetadataContentsPicker;
    }

    @Override
    protected void chooseContents(Context context, Set<PickedVideo> targetVideo,
            Set<PickedPhoto> targetPhoto, Set<PickedPhoto> pickedPhotos,
            Set<PickedVideo> pickedCuts, Set<PickedPhoto> pickedNoMetaPhotos,
            Set<PickedVideo> pickedNoMetaCuts, int requiredContentsNum, int expectedVideoNum) {
        Set<PickedVideo> resVideo = new HashSet<PickedVideo>();
        Set<PickedPhoto> resPhoto = new HashSet<PickedPhoto>();

        // Working copies: the helpers below remove matched and chosen items, so the caller's sets
        // stay untouched.
        Set<PickedPhoto> newPickedPhotos = new HashSet<PickedPhoto>(pickedPhotos);
        Set<PickedVideo> newPickedCuts = new HashSet<PickedVideo>(pickedCuts);
        Set<PickedPhoto> newPickedNoMetaPhotos = new HashSet<PickedPhoto>(pickedNoMetaPhotos);
        Set<PickedVideo> newpickedNoMetaCuts = new HashSet<PickedVideo>(pickedNoMetaCuts);

        // prePickedPhotos and prePickedVideos are drained by each choosePrevious call, so an
        // earlier-picked item is taken at most once across all steps.
        Pair<Set<PickedPhoto>, Set<PickedVideo>> prePicked = getPreviousPickedContents(context);
        Set<PickedPhoto> prePickedPhotos = prePicked.first;
        Set<PickedVideo> prePickedVideos = prePicked.second;
        // The video target is widened to cover whatever photos cannot fill, e.g. required 20, 10
        // metadata photos and 4 without metadata give 20-14=6, so an expected 3 becomes 6.
        int max = Math.max(expectedVideoNum, requiredContentsNum - pickedPhotos.size() - pickedNoMetaPhotos.size());
        expectedVideoNum = max;
        // Each step recomputes the remaining video quota from max, so previous picks take priority
        // and random picks only fill what is left.
        resVideo.addAll(choosePreviousVideo(prePickedVideos, newPickedCuts, expectedVideoNum));
        expectedVideoNum = max - resVideo.size();
        resVideo.addAll(randomChooseVideo(newPickedCuts,
                getRandomIndexes(newPickedCuts.size(), expectedVideoNum)));
        expectedVideoNum = max - resVideo.size();
        resVideo.addAll(choosePreviousVideo(prePickedVideos, newpickedNoMetaCuts, expectedVideoNum));
        expectedVideoNum = max - resVideo.size();
        resVideo.addAll(randomChooseVideo(newpickedNoMetaCuts,
                getRandomIndexes(newpickedNoMetaCuts.size(), expectedVideoNum)));

        // Photos get the room videos did not use; if videos already exceed the requirement this
        // goes negative and choosePreviousPhoto adds nothing, but it still consumes matches.
        int tempRequiredContentsNum = requiredContentsNum - resVideo.size();
        resPhoto.addAll(choosePreviousPhoto(prePickedPhotos, newPickedPhotos, tempRequiredContentsNum));
        // Clamped at zero before being handed to HighlightContentChooser, which also receives the
        // remaining video quota capped by the remaining total.
        tempRequiredContentsNum = Math.max(requiredContentsNum - resVideo.size() - resPhoto.size(), 0);
        expectedVideoNum = Math.min(Math.max(max - resVideo.size(),0),tempRequiredContentsNum);
        HighlightContentChooser.choose(newPickedPhotos, newPickedCuts, resPhoto, resVideo,
                tempRequiredContentsNum, expectedVideoNum);
        tempRequiredContentsNum = Math.max(requiredContentsNum - resVideo.size() - resPhoto.size(), 0);
        // Content without metadata is only used after the metadata pools have had their chance,
        // repeating the same previous-then-chooser pattern.
        resPhoto.addAll(choosePreviousPhoto(prePickedPhotos, newPickedNoMetaPhotos, tempRequiredContentsNum));
        tempRequiredContentsNum = Math.max(requiredContentsNum - resVideo.size() - resPhoto.size(), 0);
        expectedVideoNum = Math.min(Math.max(max - resVideo.size(), 0), tempRequiredContentsNum);
        HighlightContentChooser.choose(newPickedNoMetaPhotos, newpickedNoMetaCuts, resPhoto, resVideo,
                tempRequiredContentsNum, expectedVideoNum);

        targetVideo.addAll(resVideo);
        targetPhoto.addAll(resPhoto);
    }

    @Override
    protected Set<PickedVideo> mergePreviousCut(Context context, Set<PickedVideo> pickedNoMetaCuts) {
        Set<PickedVideo> resVideos = new HashSet<PickedVideo>();
        Set<PickedVideo> picked = new HashSet<PickedVideo>(pickedNoMetaCuts);

        Pair<Set<PickedPhoto>, Set<PickedVideo>> prePicked = getPreviousPickedContents(context);
        // The limit is picked.size() read before the loop, and matches can never exceed it, so
        // every previous cut whose uri is present is kept.
        resVideos.addAll(choosePreviousVideo(prePicked.second, picked, picked.size()));
        resVideos.addAll(picked);
        return resVideos;
    }

    /**
     * Reads the picked contents of the latest uncompleted project and converts them into photo and
     * video sets with UncompletedContentsPicker.
     */
    Pair<Set<PickedPhoto>, Set<PickedVideo>> getPreviousPickedContents(Context context) {
        ContentResolver resolver = context.getContentResolver();
        long uncompletedProId = UncompletedProjectFacade.getLatestUncompletedProjectId(resolver);
        Set<UncompletedProject.UncompletedPickedContent> contents = UncompletedProjectFacade
                .getPickedContents(resolver, uncompletedProId, false);
        UncompletedContentsPicker picker = new UncompletedContentsPicker();

        return new Pair<Set<PickedPhoto>, Set<PickedVideo>>(
                picker.getPickedPhotos(context, contents),
                picker.getPickedVideos(context, contents));
    }

    /**
     * Iterates the previous picks and keeps those whose uri is in picked, up to expectedNum. Every
     * match is removed from both prePicked and picked even when the limit is already reached, so
     * surplus matches are dropped from both pools.
     */
    Set<PickedPhoto> choosePreviousPhoto(Set<PickedPhoto> prePicked,
            Set<PickedPhoto> picked, int expectedNum) {
        Set<PickedPhoto> target = new HashSet<PickedPhoto>();

        Iterator<PickedPhoto> it = prePicked.iterator();
        while (it.hasNext()) {
            PickedPhoto item = it.next();
            if (contains(item, picked)) {
                if (target.size() < expectedNum) {
                    target.add(item);
                }
                it.remove();
            }
        }
        return target;
    }

    /**
     * Same matching and removal rules as choosePreviousPhoto, applied to video cuts.
     */
    Set<PickedVideo> choosePreviousVideo(Set<PickedVideo> prePicked, Set<PickedVideo> picked,
            int expectedNum) {
        Set<PickedVideo> res = new HashSet<PickedVideo>();
        Iterator<PickedVideo> it = prePicked.iterator();
        while (it.hasNext()) {
            PickedVideo item = it.next();
            if (contains(item, picked)) {
                if (res.size() < expectedNum) {
                    res.add(item);
                }
                it.remove();
            }
        }
        return res;
    }

    /**
     * Indexes refer to the set's iteration order copied into a list, and indexes at or beyond its
     * size are skipped. Chosen videos are removed from picked so later steps cannot reuse them.
     */
    Set<PickedVideo> randomChooseVideo(Set<PickedVideo> picked, List<Integer> randomIndexes) {
        Set<PickedVideo> res = new HashSet<PickedVideo>();
        List<PickedVideo> videos = new ArrayList<PickedVideo>(picked);
        for (int index : randomIndexes) {
            if (index < videos.size()) {
                res.add(videos.get(index));
            }
        }
        picked.removeAll(res);
        return res;
    }

    /**
     * Returns distinct indexes in ascending order: all of 0..size-1 when expectedNum covers the
     * whole size, e.g. size 3 with expected 5 gives [0,1,2]. Otherwise
     * RandomUtil.getRandomInt(size) is drawn until expectedNum different values are collected.
     */
    List<Integer> getRandomIndexes(int size, int expectedNum) {
        Set<Integer> indexes = new HashSet<Integer>();
        // A zero or negative size or quota yields an empty list, so the random loop never runs on
        // an empty pool.
        if (size <= 0 || expectedNum <= 0) {
            return new ArrayList<Integer>();
        }
        if (expectedNum >= size) {
            for (int i = 0; i < size; i++) {
                indexes.add(i);
            }
        } else {
            while (indexes.size() < expectedNum) {
                indexes.add(RandomUtil.getRandomInt(size));
            }
        }

        ArrayList<Integer> indexList = new ArrayList<Integer>(indexes);
        Collections.sort(indexList);
        return indexList;
    }

    // Removes the first matching item (by uri) from contents when found
    boolean contains(PickedContent content, Set<? extends PickedContent> contents) {
        // Returns true only when an item with an equal uri was found. Because the match is
        // removed, repeated calls consume one entry each.
        boolean contains = false;
        Iterator<? extends PickedContent> it = contents.iterator();
        while (it.hasNext()) {
            PickedContent item = it.next();
            if (item.uri.equals(content.uri)) {
                contains = true;
                it.remove();
                break;
            }
        }

        return contains;
    }

    @Override
    public HighlightCluster getLatestCluster(Set<HighlightCluster> clusters) {
        List<HighlightCluster> sortCluster = new ArrayList<HighlightCluster>(clusters);
        Collections.sort(sortCluster, new Comparator<HighlightCluster>() {
            @Override
            public int compare(HighlightCluster lhs, HighlightCluster rhs) {
                return getOldestTakenDate(lhs) > getOldestTakenDate(rhs) ?
                        1 : getOldestTakenDate(lhs) == getOldestTakenDate(rhs) ? 0 : -1;
            }

            private long getOldestTakenDate(HighlightCluster cluster) {
                Set<PhotoData> photos = cluster.photos();
                Set<VideoData> videos = cluster.videos();
                // A cluster with no photos or videos keeps Long.MAX_VALUE and therefore sorts last
                // and is returned.
                long time = Long.MAX_VALUE;
                for (PhotoData photo : photos) {
                    if (time > photo.takenDate) {
                        time = photo.takenDate;
                    }
                }

                for (VideoData video : videos) {
                    if (time > video.takenDate) {
                        time = video.takenDate;
                    }
                }
                return time;
            }
        });
        return sortCluster.get(sortCluster.size() - 1);
    }

    @Override
    protected long fromDate(Context context, long currentTime) {
        long lastQueryTime = -1;
        String prefKey = "pref_key_event_cluster_last_query_time";
        if (prefKey != null) {
            lastQueryTime = LastCreatedTimeManager.get(context, prefKey);
        }
        return lastQueryTime;
    }

    @Override
    protected long toDate(Context context, long currentTime) {
        // The window always ends at the current time passed in.
        return currentTime;
    }

    @Override
    protected HighlightStatus createHighlightStatus(ContentResolver resolver, String title, long currentTime,
            int requiredContentNum, int requiredVideoDuration, Set<PickedPhoto> pickedPhoto, Set<PickedVideo> pickedVideo) {
        // from and to track the taken-date range of auto-picked items only. Other pick methods are
        // listed in chooseContents but do not widen the range.
        long from = Long.MAX_VALUE; // store selected content data from date
        long to = -1; // store selected content data to date

        Set<ContentInfo> chooseContents = new HashSet<ContentInfo>();

        if (pickedPhoto != null) {
            for (PickedPhoto p : pickedPhoto) {
                chooseContents.add(new ContentInfo(ContentInfo.ContentType.PHOTO,
                        p.uri, p.data, p.takenDate(), -1, p.pickMethod));
                if (p.pickMethod == PickMethod.AUTO_PICKED) {
                    if (p.takenDate() > to) {
                        to = p.takenDate();
                    }
                    if (p.takenDate() < from) {
                        from = p.takenDate();
                    }
                }
            }
        }
        if (pickedVideo != null) {
            for (PickedVideo v : pickedVideo) {
                chooseContents.add(new ContentInfo(ContentInfo.ContentType.VIDEO,
                        v.uri, v.data, v.takenDate(), v.startMs, v.pickMethod));
                if (v.pickMethod == PickMethod.AUTO_PICKED) {
                    if (v.takenDate() > to) {
                        to = v.takenDate();
                    }
                    if (v.takenDate() < from) {
                        from = v.takenDate();
                    }
                }
            }
        }

        LogUtil.logD(TAG, "createHighlightStatus from=" + from + ",to=" + to);
        HighlightStatus status = null;
        // With no auto-picked item both sentinels stay unchanged, nothing is written and null is
        // returned.
        if (from != Long.MAX_VALUE && to != -1) {
            long latestUncompletedProjectId = UncompletedProjectFacade.getLatestUncompletedProjectId(resolver);
            // When there is no uncompleted project yet, one is inserted and its id is taken from
            // the returned uri. Otherwise the existing project is reused after its low-priority
            // contents are deleted.
            if (latestUncompletedProjectId <= 0) {
                Uri uri = UncompletedProjectFacade.insertUncompletedProject(resolver, requiredContentNum, requiredVideoDuration);
                latestUncompletedProjectId = UriUtil.getId(uri);
            } else {
                UncompletedProjectFacade.deleteLowPriorityContents(resolver, latestUncompletedProjectId);
            }
            UncompletedProjectFacade.insertAutoPickedContents(resolver, latestUncompletedProjectId,
                    pickedPhoto, pickedVideo);
            // The status is tagged as an EVENT cluster and carries the from/to range computed
            // above.
            status = new HighlightStatus(latestUncompletedProjectId, ClusterType.EVENT,
                    chooseContents, requiredContentNum, requiredVideoDuration, from, to, 0);
        }
        return status;
    }

    @Override
    protected int getRequiredContentsNum(int targetSize) {
        // Clamps the target into 5..40, e.g. 3 becomes 5, 12 stays 12, 55 becomes 40.
        int requiredContentsNum = targetSize;
        if (targetSize < 5) {
            requiredContentsNum = 5;
        } else if (targetSize > 40) {
            requiredContentsNum = 40;
        }
        LogUtil.logD(TAG, "requiredContentsNum:" + requiredContentsNum);
        return requiredContentsNum;
    }

    @Override
    protected IHighlightTheme selectHighlightTheme(Context context,
            HighlightCluster cluster, Set<PickedVideo> videos,
            Set<PickedPhoto> photos) {
        // The theme depends only on the cluster's candidates, and the chosen videos and photos are
        // not consulted.
        return HighlightThemeSelector.selectRandomHighlightTheme(cluster.getThemeCandidates());
    }

}
