/*
 * Loads thumbnails for a fixed list of contents on one low-priority background thread, starting as
 * soon as the adapter is constructed. Each content index gets a ThumbnailImageContainer in a
 * SparseArray that tracks its request status and bitmap. Load results are posted back through a
 * Handler to the thread that built the adapter, marked COMPLETED or FAILED, and completed indices
 * are reported to the DataPreparedListener so the caller can rebind them through getView.
 * releaseAll stops the loader and frees every container, after which the adapter must not be used
 * again.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velnenor.moviecreator.rmm.highlight.ContentInfo;
import com.velnenor.moviecreator.util.LogUtil;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * List view adapter for each ComingSoon Thumbnail. For internal use only.
 *
 */
class HighlightListComingSoonThumbnailAdapter extends BaseAdapter {

    private static final String TAG = HighlightListComingSoonThumbnailAdapter.class.getSimpleName();

    /**
     * index is the content's position in the list given to the constructor.
     */
    public interface DataPreparedListener {
        public void onPrepared(int index);
    }

    private Context mContext;
    private List<ContentInfo> mContentsList;
    private DataPreparedListener mDataSetObserver;
    /**
     * Keyed by content index and filled with keys in ascending order 0 to n-1, so a value's
     * position in the array equals its key.
     */
    private SparseArray<ThumbnailImageContainer> mThumbnailsMap
            = new SparseArray<ThumbnailImageContainer>();
    /**
     * A single worker, so thumbnails load one at a time in the order they are queued.
     */
    private ExecutorService mExecutorService
            = Executors.newSingleThreadExecutor(makeThreadFactory(Thread.MIN_PRIORITY));

    /**
     * Constructor.
     *
     * @param context the context
     * @param contentsList list of ContentInfos
     */
    public HighlightListComingSoonThumbnailAdapter(
            final Context context,
            final List<ContentInfo> contentsList) {

        super();
        mContext = context;
        mContentsList = contentsList;

        // Queues every load right away. If the constructor runs on a looper thread, results arrive
        // as later Handler posts, so a listener set right after construction on that thread is in
        // place before any onPrepared call.
        createThumbnailImageOnBackground();
    }

    public void setDatePreparedListener(final DataPreparedListener observer) {
        mDataSetObserver = observer;
    }

    @Override
    public int getCount() {
        return mContentsList.size();
    }

    @Override
    public Object getItem(final int index) {
        // Do nothing.
        return null;
    }

    @Override
    public long getItemId(final int pos) {
        // Do nothing.
        return 0;
    }

    @Override
    public View getView(final int index, final View convertView, final ViewGroup parent) {
        LogUtil.logD(TAG, "getView() called, index=" + index
                + ", convertView=" + convertView);

        // Rejects anything that is not an ImageView, null included, even though the message
        // mentions only null.
        if (!(convertView instanceof ImageView)) {
            throw new IllegalArgumentException(
                    "convertView is null");
        }

        final ImageView imageView = (ImageView) convertView;

        final ThumbnailImageContainer container = mThumbnailsMap.get(index);
        // No container yet: queue a load now; the bitmap arrives later through onPrepared.
        // REQUESTED and FAILED entries leave the image unchanged.
        if (container == null) {
            addNewThumbnailContainer(index);

        } else if (container.getStatus()
                == ThumbnailImageContainer.RequestStatus.COMPLETED) {
            // Set new thumbnail
            final Bitmap b = container.getThumbnail();
            imageView.setImageBitmap(b);
        }

        return imageView;
    }

    /**
     * If you have finished with this adapter, release all resources.
     */
    public void releaseAll() {
        // Interrupts the running load and drops the queued ones; any later execute call would be
        // rejected. Results already posted still run, but after the clear below getIndex returns
        // -1, so onPrepared is skipped.
        mExecutorService.shutdownNow();

        final int count = mThumbnailsMap.size();
        for (int i = 0; i < count; i++) {
            final ThumbnailImageContainer tc
                = mThumbnailsMap.get(mThumbnailsMap.keyAt(i));
            if (tc != null) {
                tc.release();
            }
        }
        mThumbnailsMap.clear();
    }

    private void createThumbnailImageOnBackground() {

        LogUtil.logD(TAG, "createThumbnailImageOnBackground() called");

        final int count = getCount();
        for (int i = 0; i < count; i++) {
            final int targetIndex = i;
            final ThumbnailImageContainer container = mThumbnailsMap.get(targetIndex);
            // Right after construction the map is empty, so every index gets a new container.
            if (container == null
                    || container.getStatus()
                    == ThumbnailImageContainer.RequestStatus.NONE) {

                addNewThumbnailContainer(targetIndex);
            }
        }
    }

    private void addNewThumbnailContainer(final int index) {
        LogUtil.logD(TAG, "addNewThumbnailContainer() called, index=" + index);

        final ThumbnailImageContainer container = new ThumbnailImageContainer();
        container.setStatus(ThumbnailImageContainer.RequestStatus.REQUESTED);

        final ContentInfo content = mContentsList.get(index);

        // Stored before the task is queued so the callback can find the container's index.
        mThumbnailsMap.append(index, container);

        final LoadThumbnailImageCallbackImpl callback
            = new LoadThumbnailImageCallbackImpl(container);
        final ContentInfoThumbnailLoadTask task
            = new ContentInfoThumbnailLoadTask(mContext, content, callback);
        mExecutorService.execute(task);
    }

    private int getIndex(final ThumbnailImageContainer container) {
        // Gives the container's position in the array, which equals its content index because the
        // keys run from 0 to n-1; -1 after releaseAll.
        final int ret = mThumbnailsMap.indexOfValue(container);

        return ret;
    }

    private ThreadFactory makeThreadFactory(final int priority) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable runnable) {
                final Thread thread = new Thread(runnable);
                thread.setPriority(priority);
                return thread;
            }
        };
    }

    /**
     * ThumbnailLoadTask callback.
     *
     */
    class LoadThumbnailImageCallbackImpl implements ThumbnailLoadTask.Callback {
        /**
         * Created on the thread that builds the adapter; posting through it moves background
         * results onto that thread.
         */
        private Handler mHandler = new Handler();
        private final ThumbnailImageContainer mContainer;

        /**
         * Constructor.
         *
         * @param container
         */
        public LoadThumbnailImageCallbackImpl(final ThumbnailImageContainer container) {
            mContainer = container;
        }

        @Override
        public void onLoadThumbnail(final Bitmap b) {
            LogUtil.logD(TAG, "createThumbnailFinished() called, bitmap=" + b);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Sets the bitmap and status before reporting the index, so the listener's
                    // getView call finds COMPLETED and paints the image.
                    mContainer.setThumbnail(b);
                    mContainer.setStatus(ThumbnailImageContainer.RequestStatus.COMPLETED);
                    final int index = getIndex(mContainer);
                    if (mDataSetObserver != null
                            && index > -1) {
                        mDataSetObserver.onPrepared(index);
                    }
                }
            });
        }

        @Override
        public void onLoadThumbnailFailed() {
            LogUtil.logD(TAG, "onCreateThumbnailFailed() called.");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A failed load clears the bitmap and does not call the listener, so the slot
                    // keeps whatever it showed before.
                    mContainer.setThumbnail(null);
                    mContainer.setStatus(ThumbnailImageContainer.RequestStatus.FAILED);
                }
            });
        }
    }
}
