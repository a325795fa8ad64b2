/*
 * Builds a movie highlight project from the photos of one Facebook event. The constructor fetches
 * the event synchronously and waits up to 60 s for the result; failures are stored in mError
 * instead of being thrown. doCreateProject then runs a fixed sequence: pick up to 15 photos with
 * the cover first, match the picks to post and other-photo models, download them, and map local
 * paths back to models and feed text. After that it downloads uploader and reply-author icons,
 * compounds the project, and adds "posted by", post message and reply intervals to each photo. The
 * maps are filled step by step and read by later steps, so the order of these calls must be kept.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.facebookcluster;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.facebook.FacebookRequestError;
import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.downloader.model.ImageDownloader;
import com.velnenor.moviecreator.rmm.downloader.model.ImageDownloaderImpl;
import com.velnenor.moviecreator.rmm.facebook.FacebookDataController;
import com.velnenor.moviecreator.rmm.facebook.model.entity.EventModel;
import com.velnenor.moviecreator.rmm.facebook.model.entity.EventPhotoModel;
import com.velnenor.moviecreator.rmm.facebook.model.entity.EventPostModel;
import com.velnenor.moviecreator.rmm.facebook.model.entity.ReplyMessageModel;
import com.velnenor.moviecreator.rmm.facebook.util.FacebookUtils;
import com.velnenor.moviecreator.rmm.gatracking.TrackingUtil;
import com.velnenor.moviecreator.rmm.highlight.ContentsCluster;
import com.velnenor.moviecreator.rmm.highlight.HighlightCreationStrategyThemeBase;
import com.velnenor.moviecreator.rmm.highlight.HighlightCreator;
import com.velnenor.moviecreator.rmm.highlight.IHighlightPicker;
import com.velnenor.moviecreator.rmm.highlight.IMetaDataFetcher;
import com.velnenor.moviecreator.rmm.highlight.PickedContent;
import com.velnenor.moviecreator.rmm.highlight.PickedPhoto;
import com.velnenor.moviecreator.rmm.highlight.impl.NonMetadataContentsPicker;
import com.velnenor.moviecreator.rmm.highlight.impl.VideoData;
import com.velnenor.moviecreator.rmm.highlight.impl.autotitle.FacebookEventAutoTitle;
import com.velnenor.moviecreator.rmm.highlight.impl.locationcluster.LocationClusterBase;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.HighlightThemeSelector;
import com.velnenor.moviecreator.rmm.http.DownloadResultStatus;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.project.ContentInterval;
import com.velnenor.moviecreator.rmm.project.PrivateContentsDbAccessor;
import com.velnenor.moviecreator.rmm.project.ProjectEditor;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.moviecreator.rmm.project.WritableProject;
import com.velnenor.moviecreator.rmm.util.MovieCreatorUtil;
import com.velnenor.moviecreator.rmm.util.NetworkUtils;
import com.velnenor.moviecreator.rmm.util.RandomUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Holds per-event state in instance maps that no shown code clears. Each step adds to what the
 * earlier steps left behind.
 */
public class FacebookEventHighlightCreator
        extends HighlightCreator<FacebookPhotoData, VideoData, FacebookEventCluster> {

    /**
     * Failure reasons stored in mError. The field stays null while no failure has been seen, and
     * each later failure overwrites the earlier one, so getError reports the most recent.
     */
    public enum Error {
        NO_NETWORK_CONNECTION,
        INVALID_ACCESS_TOKEN,
        NO_PERMISSION,
        STORAGE_LOW_SPACE,
        INSUFFICIENT_CONTENTS,
        UNKNOWN,
    }

    /**
     * Progress callbacks for the caller. onFetchProgress fires once when the event fetch succeeds.
     * The two download callbacks pass on the downloader's completed and total counts for photos
     * and for icons.
     */
    public interface CreatorListener {

        void onPostImageDLProgress(int completed, int total);

        void onIconDLProgress(int completed, int total);

        void onFetchProgress();
    }

    /**
     * Limits only the wait for the event fetch in the constructor. The photo and icon download
     * waits in doCreateProject and downloadUserIcons have no timeout.
     */
    private static final int LATCH_TIMEOUT_MS = 60 * 1000;

    /**
     * Stays null unless the fetch succeeds. doCreateProject returns null while it is null, and the
     * picker, the auto title and the metadata fetcher all read it.
     */
    private EventModel mEvent;

    /**
     * The event's posts, set together with mEvent. pickEventData and getUseFeedModel walk it to
     * tie photos to their posts.
     */
    private List<EventPostModel> mPostList;

    private Error mError;

    private FacebookCreationStrategy mStrategy = new FacebookCreationStrategy();

    /**
     * Maps each post id to the photos of that post whose source URL was picked. pickEventData adds
     * an entry for every post, even when its list is empty, and getUseFeedModel sorts these lists
     * in place.
     */
    private Map<String, List<EventPhotoModel>> mPhotoModelMap = new HashMap<String, List<EventPhotoModel>>();

    /**
     * Photos from the event's other-photo list, such as the cover, whose source URL was picked.
     */
    private List<EventPhotoModel> mPickedOtherPhotos = new ArrayList<EventPhotoModel>();

    /**
     * Maps each local download path to its photo model, keeping insertion order.
     * insertPhotoUploadUserData finds models by looking up interval.data in this map.
     */
    private Map<String, EventPhotoModel> mPickedPhotoMap = new LinkedHashMap<String, EventPhotoModel>();

    /**
     * Maps content URL to local path after the photo download. The whole map is replaced by
     * onDownloadFinished, so it stays empty after a cancel or an error.
     */
    private HashMap<String, String> mPathMap = new HashMap<String, String>();

    /**
     * Maps icon URL to local path, filled by downloadUserIcons. A missing key makes the icon-path
     * lookups in insertPhotoUploadUserData return null.
     */
    private HashMap<String, String> mUserPicturePathMap = new HashMap<String, String>();

    /* Feed data picked for each photo, keyed by photo id */
    private Map<Long, PickedFeedData> mFeedModelMap = new HashMap<Long, PickedFeedData>();

    private FacebookCluster mCluster = new FacebookCluster();

    private CreatorListener mCreatorListener;

    /**
     * Passed to every ImageDownloaderImpl that doCreateProject creates.
     */
    private final Handler mHandler;

    /**
     * Blocks the calling thread for as long as 60 s while the event loads. The strategy is
     * registered first, so it exists even when the fetch fails.
     */
    public FacebookEventHighlightCreator(Context appContext, long eventId, Handler handler,
            CreatorListener creatorListener) {
        super(false);
        mHandler = handler;
        mCreatorListener = creatorListener;

        setHighlightCreationStrategy(mStrategy);
        prepareFacebookContentInfo(appContext, new FacebookDataController(), eventId);
    }

    public Error getError() {
        return mError;
    }

    /**
     * Checks conditions in a fixed order: network first, then a valid token with event permission,
     * which starts the fetch. A logged-in user without the permission gets NO_PERMISSION, and
     * every other case falls to INVALID_ACCESS_TOKEN. For example, an invalid token with the
     * permission granted ends as INVALID_ACCESS_TOKEN.
     */
    private void prepareFacebookContentInfo(Context appContext, FacebookDataController dataController,
            long eventId) {
        if (!NetworkUtils.isNetworkConnected(appContext)) {
            mError = Error.NO_NETWORK_CONNECTION;
        } else if (FacebookUtils.validateAccessToken() && FacebookUtils.isReadUserEventsPermissionGranted()) {
            // One count, released by whichever callback fires first, success or failure.
            final CountDownLatch latch = new CountDownLatch(1);
            dataController.setListener(new FacebookDataController.FacebookDataResultListener() {
                @Override
                public void onSucceeded(FacebookDataController.DataResult result) {
                    mCreatorListener.onFetchProgress();
                    // The result is cast to EventModel without a check, and the post list is read
                    // from it at once.
                    mEvent = (EventModel)result.get();
                    mPostList = mEvent.getPostList();
                    latch.countDown();
                }

                @Override
                public void onFailed(FacebookRequestError error) {
                    Dog.i("  FB").msg("Could'nt fetch the event data.").msg(error).pet();
                    mError = Error.UNKNOWN;
                    latch.countDown();
                }
            });
            // The listener is attached before the request starts, so a callback that arrives
            // quickly is not lost.
            dataController.create(eventId);

            try {
                // await returns false when the 60 s limit passes before either callback fires. On
                // interrupt UNKNOWN is recorded and mEvent may still be null.
                boolean timeout = !latch.await(LATCH_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                if (timeout) {
                    mError = Error.UNKNOWN;
                    Dog.i("  FB").msg("Could'nt fetch the event data (TIMEOUT).").pet();
                }
            } catch (InterruptedException e) {
                Dog.d("  FB").msg("Got interruption.").pet();
                mError = Error.UNKNOWN;
                // Sets the interrupt flag again so code further up the stack can still see the
                // interrupt.
                Thread.currentThread().interrupt();
            }

        } else if (FacebookUtils.isLoggedIn() && !FacebookUtils.isReadUserEventsPermissionGranted()) {
            mError = Error.NO_PERMISSION;
        } else {
            mError = Error.INVALID_ACCESS_TOKEN;
        }
    }

    /**
     * Returns null if there is no event, if fewer than 5 photos are picked
     * (INSUFFICIENT_CONTENTS), or if no photo downloads. For example, a download error leaves
     * mPathMap empty, so getDownloadedContentsList returns an empty list and no project is built.
     */
    @Override
    protected WritableProject doCreateProject(Context context, FacebookEventCluster cluster) {
        if (mStrategy != null) {
            if (mEvent != null) {
                List<PickedContent> temps = mStrategy.selectTarget(context, cluster);
                WritableProject newHighlight = null;
                if (temps.size() >= mStrategy.getMinimumRequiredContentsNum()) {
                    // A LinkedHashSet removes repeated URLs but keeps pick order, so the cover URL
                    // stays first. Picks with a null uri are skipped.
                    Set<String> contentUrl = new LinkedHashSet<String>();
                    for (PickedContent content : temps) {
                        if (content.uri != null) {
                            contentUrl.add(content.uri);
                        }
                    }
                    /* pick data */
                    pickEventData(contentUrl);

                    final CountDownLatch latch = new CountDownLatch(1);
                    /* photo download */
                    ImageDownloaderImpl imageDownloader =
                            new ImageDownloaderImpl(Executors.newSingleThreadExecutor(), mHandler);
                    imageDownloader.setListener(new ImageDownloader.ImageDownloaderListener() {
                        @Override
                        public void onDownloadProgress(int completed, int total) {
                            mCreatorListener.onPostImageDLProgress(completed, total);
                        }

                        @Override
                        public void onDownloadFinished(HashMap<String,String> result) {
                            mPathMap = result;
                            latch.countDown();
                        }

                        // A cancel records no error but leaves mPathMap empty, so the method ends
                        // by logging "No download content" and returns null.
                        @Override
                        public void onCanceled(DownloadResultStatus result) {
                            latch.countDown();
                        }

                        @Override
                        public void onError(DownloadResultStatus result) {
                            Dog.i("  FB").msg("Could'nt fetch the event data (code=%s).", result).pet();
                            if (result == DownloadResultStatus.TIMEOUT) {
                                mError = Error.NO_NETWORK_CONNECTION;
                            } else if (result == DownloadResultStatus.STORAGE_FULL) {
                                mError = Error.STORAGE_LOW_SPACE;
                            } else {
                                mError = Error.UNKNOWN;
                            }
                            latch.countDown();
                        }
                    });
                    imageDownloader.downloadImageWithSsl(MovieCreatorUtil.getPrivateContentsDirPath(context), contentUrl);
                    try {
                        // Waits with no time limit until one of finished, canceled or error counts
                        // down the latch.
                        latch.await();
                    } catch (InterruptedException e) {
                        Dog.d("  FB").msg("Got interruption.").pet();
                        mError = Error.UNKNOWN;
                        Thread.currentThread().interrupt();
                        return null;
                    }

                    // update the data of the pickedContent
                    List<PickedContent> downloadedContentsList = getDownloadedContentsList(context, temps, mPathMap);
                    if (downloadedContentsList != null && !downloadedContentsList.isEmpty()) {
                        /* icon photo download */
                        downloadUserIcons(context, imageDownloader);
                        newHighlight = mStrategy.compound(context, cluster.getFrom(), cluster.getTo(), downloadedContentsList);
                    } else {
                        Dog.d("  FB").msg("No download content.").pet();
                    }
                } else {
                    mError = Error.INSUFFICIENT_CONTENTS;
                }
                return newHighlight;
            }
        }
        return null;
    }

    /**
     * Gathers icon URLs for the uploaders of the matched photos and for the authors of the replies
     * that were kept, downloads them, then records the local paths in the private contents DB. A
     * failure only sets mError; the project is still built, and its icon paths come out null.
     */
    private void downloadUserIcons(Context context, ImageDownloaderImpl imageDownloader) {
        final CountDownLatch latchIcon = new CountDownLatch(1);

        // A HashSet means a user who uploaded three photos contributes one URL and is downloaded
        // once.
        Set<String> urls = new HashSet<String>();
        for (EventPhotoModel model : mPickedPhotoMap.values()) {
            if (model != null) {
                String url = model.getFromUserPictureSource();
                if (url != null) {
                    urls.add(url);
                }
            }
        }
        // for feed user icons
        Set<String> feedUserIconList = getPostUserIconFromFeed();
        urls.addAll(feedUserIconList);

        imageDownloader.setListener(new ImageDownloader.ImageDownloaderListener() {
            @Override
            public void onDownloadProgress(int completed, int total) {
                mCreatorListener.onIconDLProgress(completed, total);
            }

            @Override
            public void onDownloadFinished(HashMap<String,String> result) {
                mUserPicturePathMap = result;
                latchIcon.countDown();
            }

            @Override
            public void onCanceled(DownloadResultStatus result) {
                latchIcon.countDown();
            }

            @Override
            public void onError(DownloadResultStatus result) {
                if (result == DownloadResultStatus.TIMEOUT) {
                    mError = Error.NO_NETWORK_CONNECTION;
                } else if (result == DownloadResultStatus.STORAGE_FULL) {
                    mError = Error.STORAGE_LOW_SPACE;
                } else {
                    mError = Error.UNKNOWN;
                }
                latchIcon.countDown();
            }
        });
        imageDownloader.downloadImageWithSsl(MovieCreatorUtil.getPrivateContentsDirPath(context), urls);
        try {
            // After an interrupt, execution goes on to the DB insert with whatever icon map
            // already exists.
            latchIcon.await();
        } catch (InterruptedException e) {
            Dog.d("  FB").msg("Got interruption.").pet();
        }
        // insert icon to db
        PrivateContentsDbAccessor.addContents(context, new ArrayList<String>(mUserPicturePathMap.values()));
    }

    /**
     * Returns latest downloaded contents list with containing path.
     *
     * @param context               Context
     * @param temps                 Picked contents list with loaded download content url and
     *                              metadata.
     * @param latestDownloadedMap   Map of content url and latest downloaded content path.
     * @return Picked photos pointing to their downloaded files.
     */
    private List<PickedContent> getDownloadedContentsList(Context context, List<PickedContent> temps,
            Map<String, String> latestDownloadedMap) {

        // Builds a lookup from source URL to model, with post photos added first and other photos
        // after. On a shared URL the other-photo entry wins. Each pick that has a non-empty
        // download path and is a PickedPhoto is rebuilt to point at its local file; all others are
        // dropped. For example, 15 picks with 2 failed downloads give 13 results.
        List<PickedContent> latestContents = new ArrayList<PickedContent>();

        // make map of the download data
        Map<String, EventPhotoModel> photoMap = new HashMap<String, EventPhotoModel>();

        // get map of the photo data
        for (List<EventPhotoModel> photoModelList : mPhotoModelMap.values()) {
            for (EventPhotoModel photo : photoModelList) {
                photoMap.put(photo.getSource(), photo);
            }
        }
        // get map of the cover photo data
        for (EventPhotoModel cover : mPickedOtherPhotos) {
            photoMap.put(cover.getSource(), cover);
        }

        for (PickedContent pick : temps) {
            String downloadPath = latestDownloadedMap.get(pick.uri);
            // TextUtils.isEmpty also covers a null result, which is what a URL missing from the
            // map returns.
            if (!TextUtils.isEmpty(downloadPath) && pick instanceof PickedPhoto) {
                EventPhotoModel post = photoMap.get(pick.uri);
                if (post != null) {
                    // The same downloadPath becomes the data field of the rebuilt photo below, so
                    // the key here and that data value are the same string.
                    mPickedPhotoMap.put(downloadPath, post);
                    PickedFeedData model = getUseFeedModel(post);
                    if (model != null) {
                        mFeedModelMap.put(post.getId(), model);
                    }
                }
                // Uri.fromFile turns the local path into a file: URI string, which becomes the new
                // uri.
                final String fileUri = Uri.fromFile(new File(downloadPath)).toString();
                PickedPhoto photo = (PickedPhoto) pick;
                // Keeps the taken date, size, orientation, crop ratios and source info of the
                // original pick. Only the uri and the data path change.
                PickedContent updated = new PickedPhoto(
                        photo.takenDate(),
                        fileUri,
                        downloadPath,
                        photo.width, photo.height, photo.orientation,
                        photo.croppedXRatio, photo.croppedYRatio, photo.croppedWidthRatio, photo.croppedHeightRatio,
                        photo.source, photo.sourceExtra);
                latestContents.add(updated);
            }
        }

        // Registers every downloaded path in mPathMap, including paths of picks that were dropped
        // above.
        PrivateContentsDbAccessor.addContents(context, new ArrayList<String>(mPathMap.values()));
        return latestContents;
    }

    /**
     * Finds the post whose picked-photo list contains the model, then sorts that list in place by
     * ascending id. The photo with the smallest id carries the post's message and replies; every
     * other photo uses its own. For example, for picked ids 7, 3 and 9 in one post, photo 3 gets
     * the post text and 7 and 9 get their own. Photos that belong to no post also use their own.
     */
    private PickedFeedData getUseFeedModel(EventPhotoModel model) {
        EventPostModel post = null;
        List<EventPhotoModel> modelList = null;
        for (String key : mPhotoModelMap.keySet()) {
            List<EventPhotoModel> tmpModelList = mPhotoModelMap.get(key);
            if (tmpModelList.contains(model)) {
                modelList = tmpModelList;
                for (EventPostModel eventPost : mPostList) {
                    if (eventPost.getPostId().equals(key)) {
                        post = eventPost;
                        break;
                    }
                }
                break;
            }
        }

        if (modelList != null) {
            Collections.sort(modelList, new Comparator<EventPhotoModel>() {
                @Override
                public int compare(EventPhotoModel lhs, EventPhotoModel rhs) {
                    if (rhs.getId() > lhs.getId()) {
                        return -1;
                    } else if (rhs.getId() < lhs.getId()) {
                        return 1;
                    }
                    return 0;
                }
            });
            // Takes the photo's own data when no post matched, or when this photo is not first
            // after sorting.
            if ((post == null) || (modelList.get(0).getId() != model.getId())) {
                return new PickedFeedData(model.getPostMessage(), model.getReplyList());
            } else {
                /* model is the first photo of the post */
                return new PickedFeedData(post.getPostMessage(), post.getReplyList());
            }
        }

        return new PickedFeedData(model.getPostMessage(), model.getReplyList());
    }

    /**
     * Gathers author icon URLs from the replies kept in each PickedFeedData, which holds at most
     * three per photo. The set removes repeats.
     */
    private Set<String> getPostUserIconFromFeed() {
        Set<String> userPictureSourceList = new HashSet<String>();
        for (PickedFeedData feed : mFeedModelMap.values()) {
            for (ReplyMessageModel replyMessageModel : feed.getReplyModelList()) {
                userPictureSourceList.add(replyMessageModel.getUserPictureSource());
            }
        }
        return userPictureSourceList;
    }

    /**
     * An empty URL set returns at once and leaves mPhotoModelMap and mPickedOtherPhotos empty.
     * Otherwise every post gets an entry holding its non-null photos whose source URL was picked.
     */
    private void pickEventData(Set<String> pickedContentsUrlList) {
        if (pickedContentsUrlList.isEmpty()) {
            return;
        }

        for (EventPostModel eventPostModel : mPostList) {
            List<EventPhotoModel> photoList = new ArrayList<EventPhotoModel>();
            for (EventPhotoModel photo : eventPostModel.getPhotoModelList()) {
                if ((photo != null) && pickedContentsUrlList.contains(photo.getSource())) {
                    photoList.add(photo);
                }
            }
            mPhotoModelMap.put(eventPostModel.getPostId(), photoList);
        }
        getOtherPhotos(pickedContentsUrlList);
    }

    /**
     * Applies the same URL filter to the event's other-photo list. Entries are not checked for
     * null here.
     */
    private void getOtherPhotos(Set<String> pickedContentsUrlList) {
        List<EventPhotoModel> othersList = mEvent.getOtherPhotoList();
        for (EventPhotoModel cover : othersList) {
            if (pickedContentsUrlList.contains(cover.getSource())) {
                mPickedOtherPhotos.add(cover);
            }
        }
    }

    /**
     * Allows from 5 to 15 contents. It reads the outer instance's mEvent and maps, so it must not
     * be used before the fetch and the download steps finish.
     */
    private class FacebookCreationStrategy
            extends HighlightCreationStrategyThemeBase<FacebookPhotoData, VideoData, FacebookEventCluster> {

        @Override
        protected int getMinimumRequiredContentsNum() {
            return 5;
        }

        @Override
        protected int getMaximumContentsNum() {
            return 15;
        }

        @Override
        public WritableProject compound(Context context, long from, long to, List<PickedContent> targetContents) {
            // Adds the uploader and feed intervals only when the base class returns a project.
            WritableProject project = super.compound(context, from, to, targetContents);
            if (project != null) {
                insertPhotoUploadUserData(context, project);
            }
            return project;
        }

        @Override
        public IHighlightPicker<FacebookPhotoData, VideoData> highlightPicker() {
            // Builds a new picker on each call, using whatever mEvent holds at that time.
            return new FacebookEventPicker(mEvent);
        }

        @Override
        public IHighlightPicker<FacebookPhotoData, VideoData> highlightNonMetadataPicker() {
            return new NonMetadataContentsPicker<>();
        }

        @Override
        protected String trackingName() {
            return FacebookEventHighlightCreator.this.trackingName();
        }

        @Override
        protected String createHighlightTitle(Context appContext, long fromMills, long toMills, Set<LocationClusterBase> locationList) {
            // The title is built from the event, or is empty when no event was loaded.
            return mEvent != null ? FacebookEventAutoTitle.buildTitle(appContext, mEvent) : "";
        }

        @Override
        protected String getSource() {
            return "facebook_event";
        }

        @Override
        protected String getSourceExtra() {
            return mEvent != null ? String.valueOf(mEvent.getEventId()) : null;
        }

        @Override
        protected HighlightThemeSelector.Flavor flavor() {
            return HighlightThemeSelector.Flavor.FB_EVENT;
        }

        @Override
        public List<PickedContent> selectTarget(Context context, FacebookEventCluster cluster) {
            Set<FacebookPhotoData> src = new HashSet<FacebookPhotoData>(cluster.photos());
            List<FacebookPhotoData> copyList = new ArrayList<FacebookPhotoData>(src);
            FacebookPhotoData coverPhoto = null;

            for (FacebookPhotoData photoData : copyList) {
                if (photoData.isCoverPhoto) {
                    coverPhoto = photoData;
                    src.remove(photoData);
                    break;
                }
            }

            final int limitationSize = (coverPhoto == null) ? getMaximumContentsNum() : getMaximumContentsNum() - 1;

            IHighlightPicker<FacebookPhotoData, VideoData> picker = highlightPicker();
            Set<PickedPhoto> pickedPhotos =
                    picker.pickupHighlightPhoto(context, src, IHighlightPicker.HighlightType.BASIC, limitationSize);

            List<PickedPhoto> sortList = new ArrayList<PickedPhoto>(pickedPhotos);
            Collections.sort(sortList, new Comparator<PickedPhoto>() {
                @Override
                public int compare(PickedPhoto lhs, PickedPhoto rhs) {
                    // Orders by taken date, earliest first, and returns 0 for equal dates.
                    return lhs.takenDate() > rhs.takenDate() ? 1 : (lhs.takenDate() == rhs.takenDate() ? 0 : -1);
                }
            });
            List<PickedContent> targetAll = new ArrayList<PickedContent>();

            // insert cover photo on head of the list;
            if (coverPhoto != null) {
                targetAll.add(translateToPickedPhoto(coverPhoto));
            }
            targetAll.addAll(sortList);
            // The outer trackingName returns null, so this event is sent with a null name.
            TrackingUtil.sendEvent("Pick Contents", trackingName(), String.valueOf(targetAll.size()), 0L);
            return targetAll;
        }

        @Override
        protected Comparator<PickedContent> getComparator(Context context) {
            return null;
        }

        /**
         * Goes through every main-track interval and casts each one to ContentInterval. It finds
         * the photo model by the interval's data path and adds a "posted by" child with the
         * uploader's name and icon. When feed data exists, it also adds a post-message child and
         * one image-and-text child for each kept, non-null reply. Intervals with no model are only
         * logged.
         */
        private void insertPhotoUploadUserData(Context context, WritableProject highlight) {
            ProjectEditor editor = new ProjectEditor(highlight);
            List<VisualIntervalBase> intervals = highlight.mainTrackIntervals();
            int highlightSize = intervals.size();
            for (int i = 0; i < highlightSize; i++) {
                ContentInterval interval = (ContentInterval) intervals.get(i);
                String photoKey = interval.data;
                EventPhotoModel model = mPickedPhotoMap.get(photoKey);
                if (model != null) {
                    editor.insertChildImageAndTextIntervalWithoutDbUpdate(interval,
                            context.getString(R.string.movie_creator2_strings_fb_movie_posted_by_txt, model.getFromUserName()),
                            mUserPicturePathMap.get(model.getFromUserPictureSource()));
                    PickedFeedData data = mFeedModelMap.get(model.getId());
                    if (data != null) {
                        editor.insertChildFeedTextIntervalWithoutDbUpdate(interval, data.getPostMessage());
                        List<ReplyMessageModel> dataList = data.getReplyModelList();
                        if ((dataList != null) && !dataList.isEmpty()) {
                            for (ReplyMessageModel replyMessageModel : dataList) {
                                if (replyMessageModel != null) {
                                    editor.insertChildImageAndFeedTextIntervalWithoutDbUpdate(interval,
                                            replyMessageModel.getReplyMessage(),
                                            mUserPicturePathMap.get(replyMessageModel.getUserPictureSource()));
                                }
                            }
                        }
                    }
                } else {
                    Dog.d("  FB").msg("No user data found.").pet();
                }
            }
        }

        /**
         * The cover photo skips the picker, so its PickedPhoto is built straight from its data
         * with fixed crop ratio values of -100 instead of values the picker computes.
         */
        private PickedPhoto translateToPickedPhoto(FacebookPhotoData photoData) {
            return new PickedPhoto(
                    photoData.takenDate, photoData.uri, photoData.data,
                    photoData.width, photoData.height, photoData.orientation,
                    -100.0F, -100.0F,
                    -100.0F, -100.0F,
                    photoData.source, photoData.sourceExtra);
        }
    }

    /* reply comments + post model = feed data */
    private static class PickedFeedData {
        /**
         * The most replies kept for each photo.
         */
        private static final int REPLY_MAX_COUNT = 3;
        private List<ReplyMessageModel> mReplyModelList = new ArrayList<ReplyMessageModel>();

        private final String mPostMessage;

        PickedFeedData(String postMessage, List<ReplyMessageModel> replyModelList) {
            mPostMessage = postMessage;
            pickUpReplyComments(replyModelList);
        }

        /**
         * With more than three replies, it removes three at random indexes over the current size
         * from the given list, so the caller's list shrinks. For example, five replies become
         * three kept and two left behind. With three or fewer, all are kept in order. A null list
         * throws a NullPointerException.
         */
        private void pickUpReplyComments(List<ReplyMessageModel> dataList) {
            if (dataList.size() > REPLY_MAX_COUNT) {
                for (int i = 0; i < REPLY_MAX_COUNT; i++) {
                    int random = RandomUtil.getRandomInt(dataList.size());
                    mReplyModelList.add(dataList.remove(random));
                }
            } else {
                mReplyModelList.addAll(dataList);
            }
        }

        String getPostMessage() {
            return mPostMessage;
        }

        List<ReplyMessageModel> getReplyModelList() {
            return mReplyModelList;
        }
    }

    @Override
    protected Intent kickerIntent(Context appContext) {
        // not supported
        return null;
    }

    @Override
    protected long nextKickedTime(Context appContext) {
        // not supported
        return 0;
    }

    @Override
    protected String prefKeyForLastQueriedTime() {
        // not supported
        return null;
    }

    /**
     * The strategy's trackingName delegates here, so the Pick Contents tracking event carries this
     * null.
     */
    @Override
    protected String trackingName() {
        // not supported
        return null;
    }

    /**
     * The same FacebookCluster instance, created once per creator, is returned on every call.
     */
    @Override
    protected ContentsCluster<FacebookPhotoData, VideoData, FacebookEventCluster> contentsCluster() {
        return mCluster;
    }

    /**
     * Builds a new fetcher from the current mEvent on each call. That value is null when the fetch
     * failed.
     */
    @Override
    protected IMetaDataFetcher<FacebookPhotoData, VideoData> metadataFetcher() {
        return new FacebookEventMetadataFetcher(mEvent);
    }
}
