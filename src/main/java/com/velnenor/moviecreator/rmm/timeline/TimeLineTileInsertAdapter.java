/*
 * Supplies a list view with square thumbnails for a list of content URIs, and loads each thumbnail
 * in the background the first time its row is shown. The first getView for a position identifies
 * the URI as a JPEG photo or an MP4 video. It then records a per-position container and queues a
 * load task on a single low-priority worker thread, which is created lazily. The callback crops
 * the bitmap on the worker thread. On the UI thread it then marks the container completed and
 * passes the position to the prepared listener so the caller can redraw that row. Replacing the
 * list or releasing shuts the worker down and drops containers, and the next load creates a new
 * worker.
 */
package com.velnenor.moviecreator.rmm.timeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.highlight.ContentInfo;
import com.velnenor.moviecreator.rmm.highlight.PickedPhoto;
import com.velnenor.moviecreator.rmm.highlight.PickedPhotoGetter;
import com.velnenor.moviecreator.rmm.highlight.PickedVideo;
import com.velnenor.moviecreator.rmm.highlight.PickedVideoGetter;
import com.velnenor.moviecreator.rmm.meta.video.VideoMetaGetterUtils;
import com.velnenor.moviecreator.rmm.ui.ContentInfoThumbnailLoadTask;
import com.velnenor.moviecreator.rmm.ui.ThumbnailImageContainer;
import com.velnenor.moviecreator.rmm.ui.ThumbnailLoadTask;
import com.velnenor.moviecreator.rmm.util.BitmapUtil;
import com.velnenor.moviecreator.rmm.util.ContentsCheckUtil;
import com.velnenor.moviecreator.rmm.util.ExceptionHandler;
import com.velnenor.moviecreator.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Adapter class for time line Tile insert panel view.
 */
public class TimeLineTileInsertAdapter extends BaseAdapter {

    private static final String TAG = TimeLineTileInsertAdapter.class.getSimpleName();

    /**
     * The interface for receive data prepared callback.
     */
    public interface DataPreparedListener {

        /**
         * Called when the image data is ready.
         *
         * @param position Index part of image data.
         */
        public void onPrepared(int position);
    }

    private final Context mContext;

    /**
     * Defines the adapter's positions and count; it is replaced wholesale by
     * updateAllContentsList.
     */
    private final List<Uri> mContentsUriList = new ArrayList<Uri>();

    private final LayoutInflater mLayoutInflater;

    /**
     * Null until the first load is queued and again after shutDownExecutorService, so
     * getExecutorService creates a fresh one on demand.
     */
    private ExecutorService mExecutorService;

    /**
     * Pixel size used for both width and height of every cropped thumbnail.
     */
    private final int mThumbnailSize;

    /**
     * Keyed by adapter position. An entry exists from the moment a load is requested, so repeated
     * getView calls for that row do not queue a second load. A position whose type could not be
     * identified gets no entry, so every later getView for it repeats the check.
     */
    private final SparseArray<InsertThumbnailImageContainer> mThumbnailsMap =
            new SparseArray<InsertThumbnailImageContainer>();

    /**
     * Receives the position once its thumbnail is ready; when null, completion is only stored in
     * the container.
     */
    private DataPreparedListener mDataSetObserver;

    /**
     * Create a new TimeLineTileInsertAdapter instance.
     *
     * @param context The Context
     */
    public TimeLineTileInsertAdapter(Context context) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.mThumbnailSize = mContext.getResources().getDimensionPixelSize(
                R.dimen.time_line_insert_panel_thumbnail_size);
    }

    /**
     * Set the listener that will be notified of changes in the image data.
     *
     * @param observer The listener to be notified.
     */
    public void setDatePreparedListener(DataPreparedListener observer) {
        this.mDataSetObserver = observer;
    }

    /**
     * Returns all content list.
     *
     * @return Content URI list.
     */
    public List<Uri> getContentsUriList() {
        return mContentsUriList;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        LogUtil.logD(TAG, "getView() is called. index = " + index);
        View rootView = null;
        // Reuses a recycled row when offered; its views may still show another position's content,
        // which the branches below overwrite or clear.
        if (convertView == null) {
            rootView = mLayoutInflater.inflate(R.layout.time_line_tile_insert_thumbnail_list_item,
                    parent, false);

        } else {
            rootView = convertView;
        }

        // Containers are keyed by adapter position. A missing entry means no load has been
        // requested yet, so one is started here and the row shows no thumbnail until the load
        // completes.
        InsertThumbnailImageContainer imageContainer = mThumbnailsMap.get(index);
        if (imageContainer == null) {
            clearThumbnailViews(rootView);
            ContentInfo newContentInfo = createContentInfo(index);
            addNewThumbnailContainer(newContentInfo, index);

        } else if (imageContainer.getStatus() == ThumbnailImageContainer.RequestStatus.COMPLETED) {
            // Only completed containers carry a bitmap to show.
            Bitmap thumbnail = imageContainer.getThumbnail();
            ImageView thumbnailImageView =
                    (ImageView) rootView.findViewById(R.id.insert_thumbnail);
            thumbnailImageView.setImageBitmap(thumbnail);
            thumbnailImageView.setVisibility(View.VISIBLE);

            ContentInfo contentInfo = imageContainer.getContentInfo();
            ImageView videoIcon = (ImageView) rootView.findViewById(R.id.video_icon);
            if (contentInfo != null
                    && contentInfo.getContentType() == ContentInfo.ContentType.VIDEO) {
                videoIcon.setVisibility(View.VISIBLE);
            } else {
                videoIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            // Requested or failed: the row stays blank. A failed entry is not retried until
            // releaseIncompleteContents or releaseAll removes it.
            clearThumbnailViews(rootView);
        }

        return rootView;
    }

    /**
     * Update(Replace) the content list.
     *
     * @param contentsUriList List of Content URI.
     */
    public void updateAllContentsList(List<Uri> contentsUriList) {
        // The list must not be null; its elements are copied, so later changes to the caller's
        // list do not reach the adapter.
        LogUtil.logD(TAG, "updateAllContentsList() is called. Count = "
                + contentsUriList.size());
        // Must run before the list is cleared, because releaseAll walks positions 0 to getCount()
        // - 1 of the old list; with an empty list it would release nothing.
        releaseAll();
        mContentsUriList.clear();
        mContentsUriList.addAll(contentsUriList);
    }

    /** Releases all the content data. */
    public void releaseAll() {
        // Stopping the worker first means queued loads are discarded and no new results arrive for
        // containers being released. A result already posted may still run later, but its map
        // lookup then fails and the listener is not called.
        shutDownExecutorService();
        int count = getCount();
        for (int i = 0; i < count; i++) {
            ThumbnailImageContainer container = mThumbnailsMap.get(i);
            if (container != null) {
                container.release();
            }
        }
        mThumbnailsMap.clear();
    }

    /** Releases incomplete the content data. */
    public void releaseIncompleteContents() {
        // Keeps completed thumbnails and drops requested or failed ones, so the next getView for
        // those positions requests them again. Removing by key inside the loop is fine because the
        // loop walks positions, not the array's internal indexes.
        shutDownExecutorService();
        int count = getCount();
        for (int i = 0; i < count; i++) {
            ThumbnailImageContainer container = mThumbnailsMap.get(i);
            if (container == null) {
                continue;
            }
            if (container.getStatus() != ThumbnailImageContainer.RequestStatus.COMPLETED) {
                container.release();
                mThumbnailsMap.remove(i);
            }
        }
    }

    @Override
    public int getCount() {
        return mContentsUriList.size();
    }

    @Override
    public Object getItem(int position) {
        return mContentsUriList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids only stay meaningful while the list is unchanged.
        return position;
    }

    /**
     * Blanks the image and hides the video icon so a recycled row never shows another position's
     * thumbnail.
     */
    private void clearThumbnailViews(View rootView) {
        ImageView thumbnailImageView = (ImageView) rootView.findViewById(R.id.insert_thumbnail);
        thumbnailImageView.setImageBitmap(null);
        ImageView videoIcon = (ImageView) rootView.findViewById(R.id.video_icon);
        videoIcon.setVisibility(View.INVISIBLE);
    }

    private ContentInfo createContentInfo(int index) {
        ContentInfo contentInfo = null;
        Uri imageUri = mContentsUriList.get(index);
        // JPEG is checked before MP4; any other type yields null, and addNewThumbnailContainer
        // then skips the load.
        boolean isJpegFile = ContentsCheckUtil.isImageJpegFile(mContext, imageUri);
        if (isJpegFile) {
            contentInfo = createPhotoContentInfo(imageUri);
        } else if (ContentsCheckUtil.isVideoMp4File(mContext, imageUri)) {
            contentInfo = createVideoContentInfo(imageUri);
        } else {
            LogUtil.logW(TAG, "Content is invalid file.");
        }
        return contentInfo;
    }

    private ContentInfo createPhotoContentInfo(Uri imageUri) {
        ContentInfo contentInfo = null;
        PickedPhoto photo = PickedPhotoGetter.getPickedPhoto(mContext, imageUri);
        if (photo == null) {
            LogUtil.logW(TAG, "PickedPhoto is null.");

        } else {
            // Photos have no start offset, so 0 is passed where videos pass their start.
            contentInfo = new ContentInfo(ContentInfo.ContentType.PHOTO, imageUri.toString(), photo.data,
                    photo.takenDate(), 0, null);
        }
        return contentInfo;
    }

    private ContentInfo createVideoContentInfo(Uri imageUri) {
        ContentInfo contentInfo = null;
        // The duration is read first because PickedVideoGetter takes it as input.
        int videoDuration = new VideoMetaGetterUtils().getVideoDuration(mContext, imageUri);
        PickedVideo video = PickedVideoGetter.getPickedVideo(mContext, imageUri, videoDuration);
        if (video == null) {
            LogUtil.logW(TAG, "PickedVideo is null.");

        } else {
            contentInfo = new ContentInfo(ContentInfo.ContentType.VIDEO, imageUri.toString(), video.data,
                    video.takenDate(), video.start, null);
        }
        return contentInfo;
    }

    private void addNewThumbnailContainer(ContentInfo contentInfo, int index) {
        if (contentInfo == null) {
            LogUtil.logW(TAG, "ContentInfo is null.");
            return;
        }

        InsertThumbnailImageContainer imageContainer = new InsertThumbnailImageContainer();
        // The status is set before the container is stored and the task queued, so a getView
        // arriving before the result sees REQUESTED and shows a blank row.
        imageContainer.setStatus(ThumbnailImageContainer.RequestStatus.REQUESTED);
        imageContainer.setContentInfo(contentInfo);

        // SparseArray.append is fastest when keys grow, as with rows scrolling down; a smaller key
        // falls back to a normal insert.
        mThumbnailsMap.append(index, imageContainer);

        ThumbnailLoadTask.Callback callback =
                new ContentInfoThumbnailImageCallbackImpl(imageContainer);
        ContentInfoThumbnailLoadTask task = new ContentInfoThumbnailLoadTask(mContext,
                contentInfo, callback);

        ExecutorService executorService = getExecutorService();
        executorService.execute(ExceptionHandler.createRunnable(task));

    }

    private ExecutorService getExecutorService() {
        if (mExecutorService == null) {
            // A single thread runs loads one at a time in submission order, and minimum priority
            // keeps them from competing with UI work.
            mExecutorService = Executors.newSingleThreadExecutor(makeThreadFactory(
                    Thread.MIN_PRIORITY));
        }
        return mExecutorService;
    }

    private void shutDownExecutorService() {
        if (mExecutorService != null && !mExecutorService.isShutdown()) {
            // shutdownNow interrupts the running load and discards queued ones. A shut-down
            // executor rejects new tasks, so the field is cleared to let getExecutorService build
            // a new one.
            mExecutorService.shutdownNow();
            mExecutorService = null;
        }
    }

    private ThreadFactory makeThreadFactory(final int priority) {
        ThreadFactory factory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                thread.setPriority(priority);
                return thread;
            }
        };
        return factory;
    }

    private class ContentInfoThumbnailImageCallbackImpl implements ThumbnailLoadTask.Callback {

        /**
         * A Handler created without a Looper binds to the creating thread. This callback is built
         * inside getView, so its posts run on the UI thread.
         */
        private Handler mHandler = new Handler();

        private final InsertThumbnailImageContainer mImageContainer;

        public ContentInfoThumbnailImageCallbackImpl(
                InsertThumbnailImageContainer imageContainer) {
            mImageContainer = imageContainer;
        }

        @Override
        public void onLoadThumbnail(final Bitmap thumbnail) {
            // Runs on the worker thread and crops the loaded bitmap to a mThumbnailSize square.
            Bitmap resizeBitmap =
                    BitmapUtil.createCroppedRectBitmap(thumbnail,
                            mThumbnailSize, mThumbnailSize);
            // The source is recycled only when cropping produced a different bitmap; otherwise it
            // is the bitmap that will be displayed.
            if (resizeBitmap != thumbnail && !thumbnail.isRecycled()) {
                thumbnail.recycle();
            }

            final Bitmap finalBitmap = resizeBitmap;

            Runnable mainThreadRunnable = new Runnable() {

                @Override
                public void run() {
                    mImageContainer.setThumbnail(finalBitmap);
                    mImageContainer.setStatus(ThumbnailImageContainer.RequestStatus.COMPLETED);
                    // The position is found by a linear search that compares values with ==, not
                    // by a stored index. After releaseAll or releaseIncompleteContents drops this
                    // container the result is -1, so a late result never notifies the listener.
                    int mapIndex = mThumbnailsMap.indexOfValue(mImageContainer);
                    int position = mapIndex > -1 ? mThumbnailsMap.keyAt(mapIndex) : -1;
                    if (mDataSetObserver != null && position > -1) {
                        mDataSetObserver.onPrepared(position);
                    }
                }
            };

            postMainThread(mainThreadRunnable);
        }

        @Override
        public void onLoadThumbnailFailed() {
            Runnable mainThreadRunnable = new Runnable() {

                @Override
                public void run() {
                    LogUtil.logD(TAG, "onLoadThumbnailFailed() is called.");
                    // FAILED is terminal for this container; getView keeps the row blank and does
                    // not retry.
                    mImageContainer.setThumbnail(null);
                    mImageContainer.setStatus(ThumbnailImageContainer.RequestStatus.FAILED);
                }
            };

            postMainThread(mainThreadRunnable);
        }

        private void postMainThread(Runnable runnable) {
            mHandler.post(runnable);
        }
    }

    /**
     * Adds the content info to the base container so getView can decide whether to show the video
     * icon.
     */
    private static class InsertThumbnailImageContainer extends ThumbnailImageContainer {

        private ContentInfo mContentInfo;

        private void setContentInfo(ContentInfo contentInfo) {
            mContentInfo = contentInfo;
        }

        private ContentInfo getContentInfo() {
            return mContentInfo;
        }
    }
}
