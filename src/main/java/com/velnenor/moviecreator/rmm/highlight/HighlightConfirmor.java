/*
 * Builds a highlight status for one content cluster. confirm reads the current time once and asks
 * the subclass for a date window around it. doConfirm fetches the clusters in that window and
 * verifies the first one. Verification collects candidate videos and photos from a metadata
 * picker, a non-metadata picker and the cluster's mandatory sets, then picks a theme and a target
 * content count. It chooses the contents and hands the result to the subclass's
 * createHighlightStatus. If there are no clusters or verification throws, a default status is
 * returned instead.
 */
package com.velnenor.moviecreator.rmm.highlight;

import android.content.ContentResolver;
import android.content.Context;

import com.velnenor.moviecreator.rmm.highlight.impl.theme.HighlightThemeSelector;
import com.velnenor.moviecreator.util.LogUtil;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public abstract class HighlightConfirmor<P, V, C extends HighlightClusterBase<P, V>>
        extends HighlightBase<P, V, C> {
    private static final String TAG = HighlightConfirmor.class.getSimpleName();

    public final HighlightStatusBase confirm(Context context) {
        // Taken once, so the window bounds and the status use the same timestamp.
        long currentDate = Calendar.getInstance().getTimeInMillis();
        long fromDate = fromDate(context, currentDate);
        long toDate = toDate(context, currentDate);
        return doConfirm(context, currentDate, fromDate, toDate);
    }

    protected HighlightStatusBase doConfirm(Context context, long currentDate,
            long fromDate, long toDate) {
        // A null result skips verification and falls through to the default status.
        Set<C> clusters = contentsCluster()
                .getClusters(metadataFetcher(), fromDate, toDate, context);
        HighlightStatusBase status = null;
        if (clusters != null) {
            C c = getLatestCluster(clusters);
            try {
                // Any Throwable from verification is logged and swallowed, leaving status null.
                status = verifyCluster(context, currentDate, c);
            } catch (Throwable e) {
                LogUtil.printStackTrace(e);
            }
        }
        if (status == null) {
            // The default status has an empty title, a required count of 1, a duration of 5 and
            // null photo and video sets.
            status = createHighlightStatus(context.getContentResolver(), "",
                    currentDate, 1, 5, null, null);
        }
        return status;
    }

    protected HighlightStatusBase verifyCluster(Context context, long currentTime,
            C cluster) {
        // First select the contents that satisfies certain conditions(the metadata matches).
        Set<PickedVideo> videos =
                highlightPicker(context).pickupHighlightCuts(context, cluster.videoData,
                        cluster.highlightType, 40);
        // A second pass over the same cluster data uses the non-metadata picker, also capped at 40
        // per call.
        Set<PickedVideo> videosNonMetaPicked =
                highlightNonMetadataPicker().pickupHighlightCuts(context, cluster.videoData,
                        cluster.highlightType, 40);
        Set<PickedVideo> mandatoryCuts = cluster.mandatoryCuts;
        Set<PickedPhoto> photos =
                highlightPicker(context).pickupHighlightPhoto(context, cluster.photoData,
                        cluster.highlightType, 40);
        Set<PickedPhoto> photosNonMetaPicked =
                highlightNonMetadataPicker().pickupHighlightPhoto(context, cluster.photoData,
                        cluster.highlightType, 40);
        Set<PickedPhoto> mandatoryPictures = cluster.mandatoryPhotos;

        // The theme is chosen from the combined candidates: picked, non-metadata and mandatory.
        IHighlightTheme theme = selectHighlightTheme(context, cluster,
                getVideos(videos, videosNonMetaPicked, mandatoryCuts),
                getPhotos(photos, photosNonMetaPicked, mandatoryPictures));

        // Calculate the content need at least.
        int requireNumberOfVideo = theme.expectedVideoSlotsNum();
        // Passed later as the smallestLengthTime argument of createHighlightStatus.
        int longestSlotDuration = theme.longestSlotDuration();
        LogUtil.logD(TAG, "verifyCluster video=" + videos.size() + ",high=" + mandatoryCuts.size());
        LogUtil.logD(TAG, "verifyCluster photo=" + photos.size() + ",high="
                + mandatoryPictures.size());
        int numberOfClip = videos.size() + photos.size()
                + mandatoryCuts.size() + mandatoryPictures.size()
                + videosNonMetaPicked.size() + photosNonMetaPicked.size();
        LogUtil.logD(TAG, "size:" + numberOfClip);
        // For example, 3 clips are raised to 7, so the else branch below takes every candidate; 55
        // clips are capped at 40.
        int requiredContentsNum = getRequiredContentsNum(numberOfClip);
        // Consider those mandatory contents are contained.
        Set<PickedVideo> targetedVideo = new HashSet<>();
        Set<PickedPhoto> targetedPhoto = new HashSet<>();
        // If the number of all contents is larger than the required, pick highlight pictures and
        // videos up.
        if (numberOfClip >= requiredContentsNum) {
            // Reduce the number of the mandatory contents to pick up.
            int tempRequiredContentsNum = Math.max(
                    requiredContentsNum - mandatoryCuts.size() - mandatoryPictures.size(), 0);
            int tempExpectedVideoNum = Math.max(requireNumberOfVideo - mandatoryCuts.size(), 0);
            chooseContents(context, targetedVideo, targetedPhoto, photos, videos,
                    photosNonMetaPicked, videosNonMetaPicked, tempRequiredContentsNum,
                    tempExpectedVideoNum);
        } else {
            // If the number of highlight pictures is less than required,
            // use non-metadata picked contents to make required number of videos.
            targetedVideo.addAll(videos);
            targetedPhoto.addAll(photos);
            // Non-metadata videos pass through mergePreviousCut before they are added;
            // non-metadata photos are added as they are.
            targetedVideo.addAll(mergePreviousCut(context, videosNonMetaPicked));
            targetedPhoto.addAll(photosNonMetaPicked);

        }
        // Add mandatory contents.
        targetedVideo.addAll(mandatoryCuts);
        targetedPhoto.addAll(mandatoryPictures);
        // Both targets are HashSets, so mandatory items that were also picked appear only once.
        // requiredContentsNum goes in as the requiredNumberOfVideo argument.
        return createHighlightStatus(context.getContentResolver(), cluster.name, currentTime,
                requiredContentsNum, longestSlotDuration, targetedPhoto, targetedVideo);
    }

    /**
     * Prefers the theme with the most slots that selectMaxSlotHighlightTheme finds for these
     * contents among the cluster's candidates. If it returns null, getMinSlotTheme is used.
     */
    protected IHighlightTheme selectHighlightTheme(Context context, C cluster,
            Set<PickedVideo> videos, Set<PickedPhoto> photos) {
        IHighlightTheme theme =
                HighlightThemeSelector.selectMaxSlotHighlightTheme(photos, videos,
                        cluster.themeCandidates);
        if (theme == null) {
            theme = getMinSlotTheme(context, cluster);
        }
        return theme;
    }

    /**
     * Returns the first element in the set's iteration order, so "latest" depends on how the set
     * orders its clusters.
     */
    protected C getLatestCluster(Set<C> clusters) {
        return clusters.iterator().next();
    }

    /**
     * Clamps the clip count to the range 7 to 40: 4 gives 7, 25 stays 25, and 60 gives 40.
     */
    protected int getRequiredContentsNum(int numberOfClip) {
        int requiredContentsNum = numberOfClip;
        if (numberOfClip < 7) {
            requiredContentsNum = 7;
        } else if (numberOfClip > 40) {
            requiredContentsNum = 40;
        }
        LogUtil.logD(TAG, "requiredContentsNum:" + requiredContentsNum);
        return requiredContentsNum;
    }

    protected abstract ContentsCluster<P, V, C> contentsCluster();

    protected abstract long fromDate(Context context, long currentTime);

    protected abstract long toDate(Context context, long currentTime);

    protected abstract HighlightStatusBase createHighlightStatus(ContentResolver cr, String title,
            long currentTime, int requiredNumberOfVideo, int smallestLengthTime,
            Set<PickedPhoto> photos, Set<PickedVideo> videos);

    protected abstract IHighlightPicker<P, V> highlightPicker(Context context);

    protected abstract IMetaDataFetcher<P, V> metadataFetcher();

}
