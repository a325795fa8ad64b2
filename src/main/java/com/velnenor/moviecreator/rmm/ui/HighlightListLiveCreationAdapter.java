/*
 * Adapts a list of contents to circular thumbnail views whose bitmaps are loaded one at a time on
 * a single low-priority background thread. Construction queues a load for each existing content
 * and addContents appends a content and queues one more. Each load is tracked by a
 * CircleImageContainer stored under its index; on success a runnable posted back to the creating
 * thread tells the registered observer which index to redraw, and the next getView for that index
 * sets the bitmap. Only indexes below the smaller length of two resource arrays get a container,
 * so later contents get no thumbnail. releaseAll stops the thread and recycles all bitmaps.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.highlight.ContentInfo;
import com.velnenor.moviecreator.rmm.util.CircleImageView;
import com.velnenor.moviecreator.util.LogUtil;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

class HighlightListLiveCreationAdapter extends BaseAdapter {
    private final static String TAG = HighlightListLiveCreationAdapter.class.getSimpleName();

    private Context mContext;
    private List<ContentInfo> mContentsList;
    /**
     * Set by registerDataSetObserver; only the last registered observer is kept.
     */
    private HighLightListLiveCreationView.HighlightLcDataSetObserver mDataSetObserver;
    private SparseArray<CircleImageContainer> mThumbnailsMap = new SparseArray<CircleImageContainer>();
    /**
     * One worker thread, so loads run one at a time in the order they are queued.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor(makeThreadFactory(Thread.MIN_PRIORITY));

    public HighlightListLiveCreationAdapter(Context context, List<ContentInfo> contentsList) {
        mContext = context;
        mContentsList = contentsList;
        // Loads start here, so mContext and mContentsList must already be set.
        this.createCircleImageOnBackground();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        // The cast makes registering any other observer type throw ClassCastException.
        mDataSetObserver = (HighLightListLiveCreationView.HighlightLcDataSetObserver)observer;
    }

    @Override
    public int getCount() {
        return mContentsList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        LogUtil.logD(TAG, "getView() called, index=" + index + ", convertView="	+ convertView);

        // Reuses convertView only when it is a CircleImageView.
        CircleImageView circleImageView = convertView instanceof CircleImageView ? (CircleImageView)convertView : new CircleImageView(mContext);
        final CircleImageContainer container = mThumbnailsMap.get(index);
        // A missing container queues a load and returns the view without a bitmap; the observer is
        // told to redraw when the load finishes. REQUESTED and FAILED containers set nothing.
        if (container == null) {
            // add process CircleImageContainer.REQUESTED when a CircleImage is new
            this.addNewThumbnailContainer(index);
        } else if (container.getStatus() == CircleImageContainer.RequestStatus.COMPLETED) {
            // set bitmap when process is CircleImageContainer.COMPLETED
            final Bitmap thumbnail = container.getThumbnail();
            circleImageView.setBitmap(thumbnail);
        }
        return circleImageView;
    }

    /**
     * Copies the contents into an array in list order; null when there is no list.
     */
    public ContentInfo[] getContentsList() {
        ContentInfo[] contentsList = null;
        if (mContentsList != null) {
            contentsList = new ContentInfo[mContentsList.size()];
            for(int i=0; i<mContentsList.size(); i++) {
                contentsList[i] = mContentsList.get(i);
            }
        }
        return contentsList;
    }

    /**
     * Appends at index getCount() and edits the constructor's list in place, so that list must
     * allow add.
     */
    public void addContents(ContentInfo content) {
        int newIndex = this.getCount();
        mContentsList.add(newIndex, content);
        this.addNewThumbnailContainer(newIndex);
        this.notifyDataSetChanged();
    }

    /**
     * Matches when a content's getUri equals the uri's string form; the scan stops at the first
     * match.
     */
    public boolean isExistSameUri(Uri uri) {
        boolean ret = false;
        String compUri = uri.toString();
        for (ContentInfo content : mContentsList) {
            if (compUri.equals(content.getUri())) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    public void releaseAll() {
        // Cancels queued loads and interrupts the running one; afterwards execute throws
        // RejectedExecutionException, so no method that queues a load may follow.
        mExecutorService.shutdownNow();
        int count = mThumbnailsMap.size();
        for (int i=0; i<count; i++) {
            final CircleImageContainer tc = mThumbnailsMap.get(mThumbnailsMap.keyAt(i));
            if (tc != null) {
                tc.release();
            }
        }
        mThumbnailsMap.clear();
    }

    /**
     * Queues a load for each index that has no container or whose container is still at NONE.
     */
    private void createCircleImageOnBackground() {
        LogUtil.logD(TAG, "createCircleImageOnBackground() called");

        // create task
        final int count = this.getCount();
        for (int i=0; i<count; i++) {
            final int targetIndex = i;
            final CircleImageContainer container = mThumbnailsMap.get(targetIndex);
            if (container == null
                    || container.getStatus() == CircleImageContainer.RequestStatus.NONE) {
                // add process CircleImageContainer.REQUESTED when a CircleImage is new
                this.addNewThumbnailContainer(targetIndex);
            }
        }
    }

    private void addNewThumbnailContainer(int index) {
        LogUtil.logD(TAG, "addNewThumbnailContainer() called, index=" + index);

        // Example: ARRAY_X of length 6 and ARRAY_Y of length 5 give 5, so only indexes 0..4 get
        // loads.
        if (index < this.getCircleViewNum()) {
            // add process CircleImageContainer.REQUESTED when a CircleImage is new
            final CircleImageContainer container = new CircleImageContainer();
            container.setStatus(CircleImageContainer.RequestStatus.REQUESTED);
            if (index < mContentsList.size()) {
                final ContentInfo content = mContentsList.get(index);
                // Stored before the task is queued so getIndex can find the container when the
                // callback posts.
                mThumbnailsMap.append(index, container);
                final LoadCircleImageCallbackImpl callback = new LoadCircleImageCallbackImpl(container);
                final ContentInfoThumbnailLoadTask task = new ContentInfoThumbnailLoadTask(mContext, content, callback);
                mExecutorService.execute(task);
            }
        }
    }

    /**
     * Returns the container's slot in mThumbnailsMap, found by identity, or -1 once the map has
     * been cleared. The slot equals the content index only while keys run 0, 1, 2 with no gaps.
     */
    private int getIndex(CircleImageContainer container) {
        int ret = mThumbnailsMap.indexOfValue(container);
        return ret;
    }

    /**
     * Gives each thread it creates the given priority; used here with MIN_PRIORITY.
     */
    private ThreadFactory makeThreadFactory(final int priority) {
        return new ThreadFactory() {
            public Thread newThread(Runnable r) {
                final Thread thread = new Thread(r);
                thread.setPriority(priority);
                return thread;
            }
        };
    }

    /**
     * Holds one index's bitmap and load state, moving NONE to REQUESTED to COMPLETED or FAILED;
     * release returns it to NONE.
     */
    private static class CircleImageContainer {
        enum RequestStatus {NONE, REQUESTED, COMPLETED, FAILED}
        private Bitmap mThumbnail;
        private RequestStatus mStatus = RequestStatus.NONE;

        RequestStatus getStatus() {
            return mStatus;
        }

        void setStatus(RequestStatus status) {
            mStatus = status;
        }

        Bitmap getThumbnail() {
            return mThumbnail;
        }

        void setThumbnail(Bitmap b) {
            mThumbnail = b;
        }

        /**
         * Recycles the bitmap unless already recycled, then drops it and resets the state.
         */
        void release() {
            if (mThumbnail != null && mThumbnail.isRecycled() == false) {
                mThumbnail.recycle();
            }
            mThumbnail = null;
            mStatus = RequestStatus.NONE;
        }
    }

    /**
     * Returns the smaller length of ARRAY_X and ARRAY_Y, read on each call; obtainTypedArray
     * results must be recycled after use, which is done before returning.
     */
    private int getCircleViewNum() {
        TypedArray array_X = mContext.getResources().obtainTypedArray(R.array.ARRAY_X);
        TypedArray array_Y = mContext.getResources().obtainTypedArray(R.array.ARRAY_Y);
        int count = array_X.length() <= array_Y.length() ? array_X.length() : array_Y.length();
        array_X.recycle();
        array_Y.recycle();
        return count;
    }

    class LoadCircleImageCallbackImpl implements ContentInfoThumbnailLoadTask.Callback {
        private final CircleImageContainer mContainer;
        /**
         * Created with the looper of the thread building the callback, the one calling
         * addNewThumbnailContainer, so onChildViewUpdate runs on that thread.
         */
        private Handler mHandler = new Handler();

        public LoadCircleImageCallbackImpl(CircleImageContainer container) {
            mContainer = container;
        }
        @Override
        public void onLoadThumbnail(Bitmap b) {
            LogUtil.logD(TAG, "createThumbnailFinished() called, bitmap=" + b);

            mContainer.setThumbnail(b);
            mContainer.setStatus(CircleImageContainer.RequestStatus.COMPLETED);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    final int index = getIndex(mContainer);
                    if (index > -1) {
                        mDataSetObserver.onChildViewUpdate(index);
                    }
                }
            });
        }

        @Override
        public void onLoadThumbnailFailed() {
            LogUtil.logD(TAG, "onCreateThumbnailFailed() called.");

            mContainer.setThumbnail(null);
            mContainer.setStatus(CircleImageContainer.RequestStatus.FAILED);
        }
    }
}
