/*
 * Builds a single highlight project from a caller-chosen list of content URIs by plugging specific
 * parts into the generic HighlightCreator pipeline. The constructor installs an inner
 * HighlightCreationStrategy and a SpecificContentsCluster for the targets, and metadataFetcher
 * supplies a CustomMetaDataFetcher for local and Facebook content. createProject runs create and
 * returns the first project or null. The strategy converts metadata into picked photos and videos
 * and chooses which of them enter the project, capped at 40. It titles the result from location
 * clusters, and before compounding it works out how much of the cost estimate belongs to Facebook
 * items.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.specificcontents;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.velnenor.moviecreator.rmm.facebook.provider.FacebookDataStoreContract;
import com.velnenor.moviecreator.rmm.highlight.ContentsCluster;
import com.velnenor.moviecreator.rmm.highlight.HighlightCreationStrategyThemeBase;
import com.velnenor.moviecreator.rmm.highlight.HighlightCreator;
import com.velnenor.moviecreator.rmm.highlight.IHighlightPicker;
import com.velnenor.moviecreator.rmm.highlight.IMetaDataFetcher;
import com.velnenor.moviecreator.rmm.highlight.PickedContent;
import com.velnenor.moviecreator.rmm.highlight.PickedPhoto;
import com.velnenor.moviecreator.rmm.highlight.PickedPhotoGetter;
import com.velnenor.moviecreator.rmm.highlight.PickedVideo;
import com.velnenor.moviecreator.rmm.highlight.PickedVideoGetter;
import com.velnenor.moviecreator.rmm.highlight.impl.HighlightCluster;
import com.velnenor.moviecreator.rmm.highlight.impl.NonMetadataContentsPicker;
import com.velnenor.moviecreator.rmm.highlight.impl.PhotoData;
import com.velnenor.moviecreator.rmm.highlight.impl.VideoData;
import com.velnenor.moviecreator.rmm.highlight.impl.autotitle.AutoTitleUtil;
import com.velnenor.moviecreator.rmm.highlight.impl.autotitle.RandomAutoTitle;
import com.velnenor.moviecreator.rmm.highlight.impl.digestcreator.DigestContentsPicker;
import com.velnenor.moviecreator.rmm.highlight.impl.locationcluster.LocationCluster;
import com.velnenor.moviecreator.rmm.highlight.impl.locationcluster.LocationClusterBase;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.HighlightThemeSelector;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogDump;
import com.velnenor.moviecreator.rmm.project.WritableProject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Creator of a highlight project from specific contents.
 */
public class SpecificContentsHighlightCreator extends HighlightCreator<PhotoData, VideoData, HighlightCluster> {

    /**
     * Progress callback supplied by the caller and kept in mListener.
     */
    public interface Listener {
        void onDownloadProgress(int done, int total, int percent);

    }

    private Error mError;
    private final Listener mListener;
    private final SpecificContentsCluster mCluster;

    /**
     * create only a single highlight project.
     *
     * @param listener progress listener.
     * @param targets The contents to be able to be included in the highlight project.
     */
    public SpecificContentsHighlightCreator(Listener listener, List<Uri> targets) {
        super(true);

        // Installed in the constructor so that every create call uses the inner strategy below.
        setHighlightCreationStrategy(new HighlightCreationStrategy());
        mListener = listener;
        mCluster = new SpecificContentsCluster(targets);
    }

    /**
     * Get an occurred error.
     *
     * @return an error occurred while execution, null if no error occurred.
     */
    public Error getError() {
        return mError;
    }

    /**
     * Creates a highlight project.
     *
     * @param context
     * @return a created project or null, in case no project is created.
     */
    public WritableProject createProject(Context context) {
        // Only the first element the iterator yields is returned, and the set's order is not
        // defined if it ever holds more than one.
        Set<WritableProject> projects = create(context);

        // An empty result maps to null.
        if (projects.isEmpty()) {
            return null;
        } else {
            return projects.iterator().next();
        }
    }

    @Override
    protected ContentsCluster<PhotoData, VideoData, HighlightCluster> contentsCluster() {
        return mCluster;
    }

    @Override
    protected IMetaDataFetcher<PhotoData, VideoData> metadataFetcher() {
        // A new fetcher is created on each call; its only state is its two inner fetchers.
        return new CustomMetaDataFetcher();
    }

    /**
     * Dummy method.
     */
    @Override
    protected long nextKickedTime(Context context) {
        // This and the following hooks return 0 or null, so this creator supplies no schedule
        // time, kicker intent, preference key or tracking name.
        return 0;
    }

    /**
     * Dummy method.
     */
    @Override
    protected Intent kickerIntent(Context context) {
        return null;
    }

    /**
     * Dummy method.
     */
    @Override
    protected String prefKeyForLastQueriedTime() {
        return null;
    }

    /**
     * Dummy method.
     */
    @Override
    protected String trackingName() {
        return null;
    }

    /**
     * Carries an abort flag together with an Error code.
     */
    private static class InternalException extends Exception {
        private final boolean abort;
        private final Error error;

        InternalException(boolean abort, Error error) {
            this.abort = abort;
            this.error = error;
        }
    }

    private class HighlightCreationStrategy extends HighlightCreationStrategyThemeBase<PhotoData, VideoData, HighlightCluster> {

        /**
         * Cost units given to each picked content when compound estimates the total work.
         */
        private static final int COST_PAR_CONTENT = 2;

        /**
         * mEstimatedTotalCosts counts every picked item and mDownloadPartCosts only the Facebook
         * items among them; compound resets both, along with mSpentDownloadCosts.
         */
        private int mEstimatedTotalCosts;
        private int mDownloadPartCosts;
        private int mSpentDownloadCosts;

        @Override
        protected HighlightThemeSelector.Flavor flavor() {
            return HighlightThemeSelector.Flavor.RANDOM;
        }

        @Override
        public IHighlightPicker<PhotoData, VideoData> highlightNonMetadataPicker() {
            return new NonMetadataContentsPicker<>();
        }

        @Override
        public IHighlightPicker<PhotoData, VideoData> highlightPicker() {
            return new DigestContentsPicker();
        }

        @Override
        protected Set<LocationClusterBase> doLocationCluster(Context context,
                                                             List<PickedContent> pickedContentsOrderedByTakenDate) {

            // Groups the picked contents, in taken-date order, into location clusters using the
            // locale from AutoTitleUtil; the title step receives these clusters.
            return new LocationCluster(context, AutoTitleUtil.getLocale())
                    .doCluster(pickedContentsOrderedByTakenDate);
        }

        @Override
        protected String createHighlightTitle(Context context,
                                              long startDate, long endDate,
                                              Set<LocationClusterBase> destLocationClusters) {
            // Passes the date span and the location clusters to RandomAutoTitle to build the
            // title.
            return RandomAutoTitle.buildTitle(context, startDate, endDate, destLocationClusters);
        }

        @Override
        protected String trackingName() {
            // Delegates to the outer creator, which returns null.
            return SpecificContentsHighlightCreator.this.trackingName();
        }

        @Override
        public List<PickedContent> selectTarget(Context context, HighlightCluster hc) {

            Dog.I trace = Dog.d(" HLC")
                    .arg("photos", hc.photos().size())
                    .arg("videos", hc.videos().size());

            // Photos without a positive width and height are already excluded here, so
            // totalContentsAmount counts usable photos plus every video.
            Set<PickedPhoto> pickedPhotos = getRemainPickedPhotos(context, hc.photos());
            int videoNum = hc.videos().size();
            int totalContentsAmount = pickedPhotos.size() + videoNum;
            // This single duration, taken across all themes, is passed each time a PickedVideo is
            // built.
            int requiredVideoDuration = HighlightThemeSelector.getRequiredVideoDurationInAllTheme(context);

            List<PickedContent> highlightContents = new ArrayList<>();
            // Upper limit of contents in a highlight project
            int guessTotalPicked = 40;
            // At or below 40 items everything is kept; for example, 30 usable photos and 10 videos
            // give 40 and skip filtering.
            if (totalContentsAmount <= guessTotalPicked) {

                Set<PickedVideo> pickedVideos = getRemainPickedVideos(context, hc.videos(), requiredVideoDuration);
                highlightContents.addAll(pickedPhotos);
                highlightContents.addAll(pickedVideos);

                trace.res(new DogDump(highlightContents, false))
                        .msg("No filter applied.")
                        .pet();

            } else {
                // Both pickers cut from the same video set; pickedCuts drives the count checks,
                // while pickedNoMetaCuts is only offered as a pool to the content picker.
                Set<PickedVideo> pickedCuts = highlightPicker().pickupHighlightCuts(
                        context, hc.videos(), hc.getHighlightType(), guessTotalPicked);
                Set<PickedVideo> pickedNoMetaCuts = highlightNonMetadataPicker().pickupHighlightCuts(
                        context, hc.videos(), hc.getHighlightType(), guessTotalPicked);

                trace.msg("Filter applied.")
                        .msg("pickedCuts=%d", pickedCuts.size())
                        .msg("pickedNoMetaCuts=%d", pickedNoMetaCuts.size());

                List<PickedContent> pickedContents = new ArrayList<>();
                // Three cases compare the cut count with 40: fewer fills up with photos and then
                // leftover videos, more trims the cuts down to 40, and equal keeps them as they
                // are.
                if (pickedCuts.size() < guessTotalPicked) {
                    pickedContents.addAll(pickedCuts);
                    // Asks only for the remaining slots, so with 25 cuts, 40 - 25 = 15 items are
                    // sought from the photos and the non-metadata cuts, with an empty set in the
                    // second position.
                    List<PickedContent> pickedTargets = highlightPicker().pickupHighlightContents(pickedPhotos,
                            new HashSet<>(), pickedNoMetaCuts,
                            guessTotalPicked - pickedContents.size(), 0);


                    // The picker may return null or an empty list, and either leaves
                    // pickedContents unchanged.
                    if (pickedTargets != null && !pickedTargets.isEmpty()) {
                        pickedContents.addAll(pickedTargets);
                    }

                    // If the list is still short, videos whose URI is not already picked fill the
                    // gap, so with 35 picked, up to 5 are requested.
                    if (pickedContents.size() < guessTotalPicked) {
                        Set<PickedVideo> notPickedVideos =
                                getRemainPickedVideos(context, hc.videos(), requiredVideoDuration);

                        Set<PickedVideo> unPickedVideos =
                                getUnPickedVideos(notPickedVideos, pickedContents, guessTotalPicked - pickedContents.size());

                        pickedContents.addAll(unPickedVideos);

                    }
                } else if (pickedCuts.size() > guessTotalPicked) {
                    // chooseVideos receives a copy, so nothing it does to its input reaches
                    // pickedCuts.
                    Set<PickedVideo> pickedCutsClone = new HashSet<>(pickedCuts);
                    pickedContents.addAll(chooseVideos(pickedCutsClone, guessTotalPicked));

                } else if (pickedCuts.size() == guessTotalPicked) {
                    pickedContents.addAll(pickedCuts);
                }

                highlightContents.addAll(pickedContents);

                trace.res(new DogDump(highlightContents, false)).pet();
            }

            return highlightContents;
        }

        @Override
        protected Set<PickedPhoto> getRemainPickedPhotos(Context context, Set<PhotoData> photoDatas) {
            Set<PhotoData> photoDatasClone = new HashSet<>(photoDatas);
            Set<PickedPhoto> pickedPhotos = new HashSet<>();
            for (PhotoData photo : photoDatasClone) {
                // Photos whose width or height is 0 or less are dropped before any lookup.
                if (photo.width > 0 && photo.height > 0) {
                    Uri uri = Uri.parse(photo.uri);

                    PickedPhoto pickedPhoto;
                    // Facebook item URIs are built directly from the stored metadata with -100.0f
                    // in the four float fields, while other URIs are looked up again through
                    // PickedPhotoGetter.
                    if (FacebookDataStoreContract.PhotoSummaries.isItemUri(uri)) {
                        pickedPhoto = new PickedPhoto(photo.takenDate, photo.uri, photo.data,
                                photo.width, photo.height, photo.orientation,
                                -100.0f, -100.0f,
                                -100.0f, -100.0f,
                                photo.source, photo.sourceExtra);
                    } else {
                        pickedPhoto = PickedPhotoGetter.getPickedPhoto(context, uri);
                    }
                    // A null from the lookup means that photo is skipped.
                    if (pickedPhoto != null) {
                        pickedPhotos.add(pickedPhoto);
                    }
                }
            }
            return pickedPhotos;
        }

        private Set<PickedVideo> getRemainPickedVideos(Context context, Set<VideoData> videoDatas, int requiredVideoDuration) {
            Set<VideoData> videoDatasClone = new HashSet<>(videoDatas);
            Set<PickedVideo> pickedVideos = new HashSet<>();
            for (VideoData video : videoDatasClone) {
                Uri uri = Uri.parse(video.uri);
                // Every video is converted with the same required duration.
                PickedVideo pickedVideo = PickedVideoGetter.getPickedVideo(context, uri, requiredVideoDuration);
                pickedVideos.add(pickedVideo);
            }
            return pickedVideos;
        }

        /**
         * Matches by uri string, so a candidate counts as picked if any PickedVideo in the list
         * has the same URI; photos in the list are ignored.
         */
        private Set<PickedVideo> getUnPickedVideos(Set<PickedVideo> candidateVideos,
                                                   List<PickedContent> pickedVideos, int needNumber) {
            Set<String> pickedVideoUri = new HashSet<>();
            for (PickedContent pickedContent : pickedVideos) {
                if (pickedContent instanceof PickedVideo) {
                    pickedVideoUri.add(pickedContent.uri);
                }
            }

            Set<PickedVideo> unPickedVideos = new HashSet<>();
            for (PickedVideo candidateVideo : candidateVideos) {
                if (!pickedVideoUri.contains(candidateVideo.uri)) {
                    unPickedVideos.add(candidateVideo);
                }
            }

            // Requests at most needNumber of the remaining videos from chooseVideos.
            return chooseVideos(unPickedVideos, needNumber);
        }

        @Override
        public WritableProject compound(Context context, long from, long till, List<PickedContent> pickedContents) {
            // The counters are reset on every compound call, so no count carries over from an
            // earlier project.
            mDownloadPartCosts = 0;
            mSpentDownloadCosts = 0;
            // For example, 12 picked items give 12 * 2 = 24 estimated units, and if 5 of them are
            // Facebook item URIs, mDownloadPartCosts becomes 10.
            mEstimatedTotalCosts = pickedContents.size() * COST_PAR_CONTENT;

            List<PickedContent> pickedContentsClone = new ArrayList<>(pickedContents);

            for (PickedContent pc : pickedContentsClone) {
                if (FacebookDataStoreContract.PhotoSummaries.isItemUri(Uri.parse(pc.uri))) {
                    mDownloadPartCosts += COST_PAR_CONTENT;
                }
            }

            // The base compound receives the original list, not the clone used for counting.
            return super.compound(context, from, till, pickedContents);
        }

        @Override
        protected int getMinimumRequiredContentsNum() {
            // Reports 1 as the minimum number of contents, so a single usable target can still
            // count as enough.
            return 1;
        }
    }


    /**
     * Represents an error.
     */
    public enum Error {
        /**
         * 通信回線に接続できない為に処理を中止した
         */
        NO_NETWORK_CONNECTION,

        /**
         * アクセストークンが不正な為に処理を中止した
         */
        INVALID_ACCESS_TOKEN,

        /**
         * アプリから本権限へのアクセス許可が無い為に処理を中止した
         */
        NO_PERMISSION,

        /**
         * ストレージの空き容量が少なくエンコード処理に失敗した為、中止した
         */
        STORAGE_LOW_SPACE,

        /**
         * 以上以外の理由で処理を中止した
         */
        UNKNOWN,
    }
}
