/*
 * Builds a highlight from a caller-given list of media URIs instead of a date window, so both date
 * getters report -1. verifyCluster picks a theme, asks the digest picker and the non-metadata
 * picker for photos and cuts, and tops up from the remaining media when fewer than 40 are picked.
 * The top-up calls chooseContents, which fills the target sets before the first picks are merged
 * in. The resulting status carries the cluster name and counts but no dates. The cluster is built
 * once in the constructor from the target URIs and reused for every call.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.specificcontents;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.velnenor.moviecreator.rmm.highlight.ClusterType;
import com.velnenor.moviecreator.rmm.highlight.ContentInfo;
import com.velnenor.moviecreator.rmm.highlight.ContentsCluster;
import com.velnenor.moviecreator.rmm.highlight.HighlightConfirmor;
import com.velnenor.moviecreator.rmm.highlight.IHighlightPicker;
import com.velnenor.moviecreator.rmm.highlight.IHighlightTheme;
import com.velnenor.moviecreator.rmm.highlight.IMetaDataFetcher;
import com.velnenor.moviecreator.rmm.highlight.PickMethod;
import com.velnenor.moviecreator.rmm.highlight.PickedPhoto;
import com.velnenor.moviecreator.rmm.highlight.PickedPhotoGetter;
import com.velnenor.moviecreator.rmm.highlight.PickedVideo;
import com.velnenor.moviecreator.rmm.highlight.PickedVideoGetter;
import com.velnenor.moviecreator.rmm.highlight.SpecificContentsHighlightStatus;
import com.velnenor.moviecreator.rmm.highlight.impl.HighlightCluster;
import com.velnenor.moviecreator.rmm.highlight.impl.LocalMetadataFetcher;
import com.velnenor.moviecreator.rmm.highlight.impl.MetadataFetcherProxy;
import com.velnenor.moviecreator.rmm.highlight.impl.NonMetadataContentsPicker;
import com.velnenor.moviecreator.rmm.highlight.impl.PalzAnalysisSetting;
import com.velnenor.moviecreator.rmm.highlight.impl.PhotoData;
import com.velnenor.moviecreator.rmm.highlight.impl.VideoData;
import com.velnenor.moviecreator.rmm.highlight.impl.digestcreator.DigestContentsPicker;
import com.velnenor.moviecreator.rmm.highlight.impl.eventcluster.Utils;
import com.velnenor.moviecreator.util.LogUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SpecificContentsHighlightConfirmor extends
        HighlightConfirmor<PhotoData, VideoData, HighlightCluster> {
    private static final String TAG = SpecificContentsHighlightConfirmor.class.getSimpleName();

    private final SpecificContentsCluster mCluster;
    /**
     * The local fetcher inside the proxy accepts every path as a target folder, so the chosen URIs
     * are never dropped for where they are stored.
     */
    private IMetaDataFetcher<PhotoData, VideoData> mMetadataFetcher = new MetadataFetcherProxy() {
        @Override
        protected LocalMetadataFetcher getLocalMetadataFetcher() {
            return new LocalMetadataFetcher() {
                @Override
                protected boolean isTargetFolder(String path) {
                    return true;
                }
            };
        }
    };
    private NonMetadataContentsPicker<PhotoData, VideoData> mNonMetadataContentsPicker = new NonMetadataContentsPicker<PhotoData, VideoData>();

    /**
     * createSpecificContentsCluster runs during construction, so an override must not depend on
     * subclass fields that are not yet set.
     */
    public SpecificContentsHighlightConfirmor(List<Uri> targets) {
        super();
        mCluster = createSpecificContentsCluster(targets);
    }

    @Override
    protected ContentsCluster<PhotoData, VideoData, HighlightCluster> contentsCluster() {
        return mCluster;
    }

    @Override
    protected IHighlightPicker<PhotoData, VideoData> highlightPicker(Context context) {
        return new DigestContentsPicker(!PalzAnalysisSetting.isSettingEnabled(context));
    }

    @Override
    public IHighlightPicker<PhotoData, VideoData> highlightNonMetadataPicker() {
        return mNonMetadataContentsPicker;
    }

    @Override
    protected IMetaDataFetcher<PhotoData, VideoData> metadataFetcher() {
        return mMetadataFetcher;
    }

    @Override
    protected long fromDate(Context context, long currentTime) {
        // No date window applies to explicitly chosen media, so both bounds are -1.
        return -1;
    }

    @Override
    protected long toDate(Context context, long currentTime) {
        return -1;
    }

    @Override
    protected SpecificContentsHighlightStatus verifyCluster(Context context, long currentTime, HighlightCluster cluster) {
        IHighlightTheme theme = selectHighlightTheme(context, cluster);
        // Fixed target of 40 items per highlight, whatever theme is chosen.
        int requiredContentsNum = 40;
        int expectedVideoNum = theme.expectedVideoSlotsNum();
        int requiredVideoDuration = theme.longestSlotDuration();
        // highlightPicker is called twice in this method, and each call builds a separate picker
        // instance.
        Set<PickedVideo> pickedCuts = highlightPicker(context).pickupHighlightCuts(context,
                cluster.videos(),
                cluster.getHighlightType(),
                requiredContentsNum);

        // Non-metadata picks are always computed, but they are used only when the top-up branch
        // runs: they are excluded from the remaining pools and passed on to chooseContents.
        Set<PickedVideo> pickedNoMetaCuts = highlightNonMetadataPicker().pickupHighlightCuts(context,
                cluster.videos(),
                cluster.getHighlightType(),
                requiredContentsNum);

        Set<PickedPhoto> pickedPhotos = highlightPicker(context).pickupHighlightPhoto(context,
                cluster.photos(),
                cluster.getHighlightType(), requiredContentsNum);

        Set<PickedPhoto> pickedNoMetaPhotos = highlightNonMetadataPicker().pickupHighlightPhoto(context,
                cluster.photos(),
                cluster.getHighlightType(), requiredContentsNum);

        // Only the metadata-based pick counts are logged; the non-metadata picks are not shown.
        LogUtil.logD(TAG, "verifyCluster video=" + pickedCuts.size());
        LogUtil.logD(TAG, "verifyCluster photo=" + pickedPhotos.size());

        Set<PickedVideo> targetVideo = new HashSet<PickedVideo>();
        Set<PickedPhoto> targetPhoto = new HashSet<PickedPhoto>();
        // Example: 10 cuts plus 15 photos is 25, below 40, so 15 more items are requested; with 12
        // expected video slots, 2 more videos are wanted. With 14 cuts the video count is clamped
        // to 0 by Math.max.
        if (pickedCuts.size() + pickedPhotos.size() < requiredContentsNum) {
            Set<PickedPhoto> remainPhotos = getRemainPickedPhotos(context, cluster.photos(), pickedPhotos, pickedNoMetaPhotos);
            Set<PickedVideo> remainVideos = getRemainPickedVideos(context, cluster.videos(), pickedCuts, pickedNoMetaCuts, requiredVideoDuration);
            int tempRequiredContentsNum = Math.max(requiredContentsNum - pickedCuts.size() - pickedPhotos.size(), 0);
            int tempExpectedVideoNum = Math.max(expectedVideoNum - pickedCuts.size(), 0);
            chooseContents(context, targetVideo, targetPhoto, remainPhotos, remainVideos, pickedNoMetaPhotos, pickedNoMetaCuts, tempRequiredContentsNum, tempExpectedVideoNum);
        }
        // The first picks are added after the top-up, so chooseContents sees only the remainders
        // and the top-up count.
        targetVideo.addAll(pickedCuts);
        targetPhoto.addAll(pickedPhotos);
        return createHighlightStatus(context.getContentResolver(),
                cluster.getClusterName(),
                currentTime,
                requiredContentsNum,
                requiredVideoDuration,
                targetPhoto,
                targetVideo);
    }

    /**
     * Works on a copy of src, so removing URIs already picked by either picker never touches the
     * cluster's own photo set.
     */
    Set<PickedPhoto> getRemainPickedPhotos(Context context, Set<PhotoData> src,
                                           Set<PickedPhoto> del1, Set<PickedPhoto> del2) {
        Set<PhotoData> remainPhotos = new HashSet<PhotoData>(src);
        Utils.deleteDuplicateContents(remainPhotos, Utils.getUris(del1, del2));
        Set<PickedPhoto> remainPickedPhotos = new HashSet<PickedPhoto>();
        for (PhotoData photo:remainPhotos) {
            // Photos with a missing or non-positive width or height are left out of the remaining
            // pool.
            if (photo.width <= 0 || photo.height <= 0) {
                continue;
            }
            remainPickedPhotos.add(PickedPhotoGetter.getPickedPhoto(context, Uri.parse(photo.uri)));
        }
        return remainPickedPhotos;
    }

    /**
     * Unlike photos, remaining videos are not filtered by dimensions; each is turned into a cut
     * sized by requiredVideoDuration.
     */
    Set<PickedVideo> getRemainPickedVideos(Context context, Set<VideoData> src,
                                           Set<PickedVideo> del1, Set<PickedVideo> del2,
                                           int requiredVideoDuration) {
        Set<VideoData> remainVideos = new HashSet<VideoData>(src);
        Utils.deleteDuplicateContents(remainVideos, Utils.getUris(del1, del2));
        Set<PickedVideo> remainPickedVideos = new HashSet<PickedVideo>();
        for (VideoData video:remainVideos) {
            remainPickedVideos.add(PickedVideoGetter.getPickedVideo(context, Uri.parse(video.uri), requiredVideoDuration));
        }
        return remainPickedVideos;
    }

    @Override
    protected SpecificContentsHighlightStatus createHighlightStatus(
            ContentResolver resolver, String title, long currentTime,
            int requiredContentNum, int requiredVideoDuration,
            Set<PickedPhoto> pickedPhoto, Set<PickedVideo> pickedVideo) {
        // Mirrors the periodical status building: photos get a -1 start offset and videos keep
        // startMs. The resolver and currentTime arguments are not used here.
        Set<ContentInfo> chooseContents = new HashSet<ContentInfo>();

        if (pickedPhoto != null) {
            for (PickedPhoto p : pickedPhoto) {
                chooseContents.add(new ContentInfo(ContentInfo.ContentType.PHOTO,
                        p.uri, p.data, p.takenDate(), -1, PickMethod.AUTO_PICKED));
            }
        }

        if (pickedVideo != null) {
            for (PickedVideo v : pickedVideo) {
                chooseContents.add(new ContentInfo(ContentInfo.ContentType.VIDEO,
                        v.uri, v.data, v.takenDate(), v.startMs, PickMethod.AUTO_PICKED));
            }
        }

        return new SpecificContentsHighlightStatus(title, chooseContents,
                requiredContentNum,
                requiredVideoDuration);
    }

    /**
     * Starts from the minimum-slot theme and switches to a candidate only if the cluster holds at
     * least that candidate's minimum slot count and its maximum slot count is strictly larger.
     * Example: with 30 items, candidates (min 20, max 40) and (min 35, max 60), only the first is
     * eligible. Among equal maxima, the earliest one reached wins.
     */
    private IHighlightTheme selectHighlightTheme(Context context, HighlightCluster cluster) {
        IHighlightTheme theme = getMinSlotTheme(context, cluster);
        IHighlightTheme[] candidates = cluster.getThemeCandidates();
        int contentsSize = cluster.photos().size() + cluster.videos().size();

        for (IHighlightTheme t : candidates) {
            if (t.contentMinSlotSize() <= contentsSize) {
                if (t.contentMaxSlotSize() > theme.contentMaxSlotSize()) {
                    theme = t;
                }
            }
        }
        return theme;
    }

    /**
     * Tag identifying explicitly chosen contents, as opposed to periodical clusters.
     */
    protected ClusterType clusterType() {
        return ClusterType.SPECIFIC_CONTENTS;
    }

    /**
     * Overridable factory; it is invoked from the constructor before subclass fields are
     * initialised.
     */
    protected SpecificContentsCluster createSpecificContentsCluster(List<Uri> targets) {
        return new SpecificContentsCluster(targets);
    }
}
