/*
 * Loads a thumbnail bitmap for every content in the list on one low-priority background thread and
 * hands them to ImageViews. Construction queues a load per position, each paired with a
 * ThumbnailImageContainer that is marked REQUESTED and stored in a SparseArray keyed by position.
 * When a load ends, its callback posts back through a Handler to the thread that queued it. There
 * it stores the bitmap, marks the container COMPLETED or FAILED, and on success passes the
 * container's index to the DataPreparedListener. getView only draws COMPLETED containers, and
 * releaseAll stops the thread, recycles the bitmaps and empties the map.
 */
package com.velnenor.moviecreator.rmm.cardview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velnenor.moviecreator.rmm.highlight.ContentInfo;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Adapter for the thumbnails of Coming Soon event.
 */
class HighlightListComingSoonThumbnailAdapter extends BaseAdapter {

    private List<ContentInfo> mContentsList;
    private Context mContext;
    private SparseArray<ThumbnailImageContainer> mThumbnailsMap = new SparseArray<ThumbnailImageContainer>();
    private DataPreparedListener mDataSetObserver;
    /**
     * A single thread at minimum priority, so loads run one at a time in the order positions were
     * queued.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor(makeThreadFactory(Thread.MIN_PRIORITY));

    class LoadThumbnailImageCallbackImpl implements ThumbnailLoadTask.Callback {


        private final ThumbnailImageContainer mContainer;
        /**
         * A no-argument Handler binds to the Looper of the thread that builds this callback, which
         * is the thread running addNewThumbnailContainer. Container updates and the listener call
         * therefore run there rather than on the loader thread.
         */
        private Handler mHandler = new Handler();

        public LoadThumbnailImageCallbackImpl(final ThumbnailImageContainer container){
            mContainer = container;
        }

        @Override
        public void onLoadThumbnail(final Bitmap bitmap) {

            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    mContainer.setThumbnail(bitmap);

                    mContainer.setStatus(ThumbnailImageContainer.RequestStatus.COMPLETED);

                    // indexOfValue compares by identity and returns the slot in the sparse array,
                    // not the key. With keys 0..n-1 all present, as after construction, the
                    // container at key 2 sits at index 2. Once releaseAll has cleared the map the
                    // search gives -1, and no notice is sent.
                    final int indexInSparseArray = getIndex(mContainer);
                    if (mDataSetObserver != null && indexInSparseArray > -1) {
                        mDataSetObserver.onPrepared(indexInSparseArray);
                    }
                }
            });
        }

        @Override
        public void onLoadThumbnailFailed() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mContainer.setThumbnail(null);
                    mContainer.setStatus(ThumbnailImageContainer.RequestStatus.FAILED);
                }
            });
        }
    }

    public interface DataPreparedListener{
        public void onPrepared(int index);
    }

    public HighlightListComingSoonThumbnailAdapter(Context context, List<ContentInfo> contentsList) {
        mContext = context;
        mContentsList = contentsList;
        createThumbnailImageOnBackground();
    }

    public void setDatePreparedListener(DataPreparedListener listener) {
        mDataSetObserver = listener;
    }

    @Override
    public int getCount() {
        return mContentsList.size();
    }

    /** {@inheritDoc} */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The caller must supply an existing ImageView, because this adapter never inflates views;
        // null or any other view type is rejected.
        if(!(convertView instanceof ImageView)){
            throw new IllegalArgumentException("convertView is null");
        }

        final ImageView imageView = (ImageView)convertView;
        ThumbnailImageContainer container = mThumbnailsMap.get(position);

        // A position without a container gets a load queued now. A REQUESTED or FAILED container
        // leaves the view untouched, and only a COMPLETED one sets the bitmap.
        if (container == null) {
            addNewThumbnailContainer(position);
        } else if(container.getStatus() == ThumbnailImageContainer.RequestStatus.COMPLETED){
            imageView.setImageBitmap(container.getThumbnail());
        }

        return imageView;
    }

    /**
     * needs to be called when screen finished.
     * release thumbnail images
     */
    public void releaseAll() {

        // shutdownNow keeps queued loads from starting and interrupts the running one. A result
        // that is already posted finds its container gone from the map, so getIndex returns -1.
        mExecutorService.shutdownNow();
        final int size = mThumbnailsMap.size();
        for (int i = 0; i < size; i++) {
            final ThumbnailImageContainer container = mThumbnailsMap.get(mThumbnailsMap.keyAt(i));
            if (container == null) {
                continue;
            }
            container.release();
        }
        mThumbnailsMap.clear();
    }

    /**
     * Starts background loading for every content whose thumbnail is not requested yet.
     */
    private void createThumbnailImageOnBackground(){
        final int size = getCount();

        for(int i=0; i<size; i++){
            ThumbnailImageContainer container = mThumbnailsMap.get(i);

            if(container == null || container.getStatus() == ThumbnailImageContainer.RequestStatus.NONE){
                addNewThumbnailContainer(i);
            }
        }
    }

    private void addNewThumbnailContainer(int position) {
        ThumbnailImageContainer container = new ThumbnailImageContainer();

        // The container is marked REQUESTED and stored before the task is queued, so a later
        // getView for this position finds it and does not queue a second load.
        container.setStatus(ThumbnailImageContainer.RequestStatus.REQUESTED);

        // get content
        final ContentInfo contentInfo = mContentsList.get(position);
        mThumbnailsMap.append(position, container);

        final LoadThumbnailImageCallbackImpl callback = new LoadThumbnailImageCallbackImpl(container);
        mExecutorService.execute(new ContentInfoThumbnailLoadTask(mContext, contentInfo, callback));
    }

    private int getIndex(ThumbnailImageContainer container) {
        return mThumbnailsMap.indexOfValue(container);
    }

    /**
     * Make ThreadFactory with given priority.
     */
    private ThreadFactory makeThreadFactory(final int priority) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r);
                t.setPriority(priority);
                return t;
            }
        };
    }
}
