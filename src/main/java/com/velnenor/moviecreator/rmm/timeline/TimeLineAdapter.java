/*
 * Supplies one tile view per interval in a TimeLineInfo list and fills each tile with a thumbnail
 * that is drawn off the main thread. getView reuses or inflates a tile for the project orientation
 * and schedules thumbnail work for that tile and up to five neighbours on each side. It then shows
 * the cached thumbnail once its container is COMPLETED. CreateThumbnailTask runs on a pool of
 * three threads and hands its bitmap to LoadThumbnailCallbackImpl, which posts it to the adapter's
 * handler, stores it and reports the index to the registered TimeLineAdapterDataSetObserver.
 * Containers live in an LRU cache keyed by interval id that releases them when they leave the
 * cache. Tile 0 also keeps an untitled copy for when requireTitle(false) is set.
 */
package com.velnenor.moviecreator.rmm.timeline;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.effects.VisualEffectBundle;
import com.velnenor.moviecreator.rmm.project.Effect;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.VideoInterval;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.moviecreator.rmm.renderer.TextRendererInfo;
import com.velnenor.moviecreator.rmm.ui.HighlightListItem;
import com.velnenor.moviecreator.rmm.ui.ThumbnailImageContainer;
import com.velnenor.moviecreator.rmm.util.ColorPickerUtil;
import com.velnenor.moviecreator.rmm.util.DecorationLayoutHint;
import com.velnenor.moviecreator.rmm.util.TextLayout;
import com.velnenor.moviecreator.rmm.util.ThumbnailUtil;
import com.velnenor.moviecreator.util.LogUtil;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The adapter of time line view.
 */
class TimeLineAdapter extends BaseAdapter {

    private static final String TAG = TimeLineAdapter.class.getSimpleName();
    /**
     * Capacity of the thumbnail cache in entries; its quarter (5) is also the prefetch radius used
     * by startLoadThumbnails.
     */
    private static final int CACHED_THUMBNAIL_NUM = 20;
    private Context mContext;
    private TimeLineInfo mTimeLineInfo;
    private ExecutorService mThumbnailLoader;
    private final LayoutInflater mLayoutInflater;
    /**
     * Keyed by VisualIntervalBase.id(), not by position, so callers that start from a position
     * (getPickedColor, removeCache) first translate it through the current tile list.
     */
    private final LruCache<Long, TimeLineThumbnailContainer> mThumbnailsMap;
    private TimeLineAdapterDataSetObserver mObserver;
    /**
     * A Handler built without a Looper binds to the thread that constructs the adapter; finished
     * thumbnails are posted here before they touch the cache or the observer.
     */
    private Handler mHandler = new Handler();
    /**
     * Shared by all loader threads: the first task that finds it null creates it for the project,
     * and later tasks reuse it; cache updates clear it so it is built again.
     */
    private volatile HighlightListItem mItem = null;
    private Orientation mOrientation = Orientation.LANDSCAPE;
    /**
     * Copy of tile 0's thumbnail taken before the title is drawn; getView and doRun replace or
     * read it only while holding the adapter's monitor.
     */
    private Bitmap mNonTitleBmp = null;
    /**
     * When false, getView shows mNonTitleBmp for tile 0 instead of the titled thumbnail.
     */
    private boolean mIsTitleRequired = true;

    /**
     * Constructor.
     *
     * @param context
     *            The context.
     * @param info
     *            The time line info.
     * @param orientation
     *            The orientation of the project.
     */
    public TimeLineAdapter(Context context, TimeLineInfo info, Orientation orientation) {
        mContext = context;
        mTimeLineInfo = info;
        mLayoutInflater = LayoutInflater.from(context);
        mOrientation = orientation;
        mThumbnailsMap = new LruCache<Long, TimeLineAdapter.TimeLineThumbnailContainer>(
                CACHED_THUMBNAIL_NUM) {
            @Override
            protected int sizeOf(Long key, TimeLineThumbnailContainer value) {
                // Each entry counts as one, so the cache holds up to
                // CACHED_THUMBNAIL_NUM thumbnails.
                return 1;
            }

            // LruCache calls this on eviction, on remove() and when put() replaces a key, so every
            // container leaving the map gets its resources released.
            @Override
            protected void entryRemoved(boolean evicted, Long key,
                    TimeLineThumbnailContainer oldValue,
                    TimeLineThumbnailContainer newValue) {
                oldValue.release();
            }
        };
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // A null tile list is treated as an empty time line.
        return (mTimeLineInfo.getTiles() == null) ? 0
                : mTimeLineInfo.getTiles().size();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public VisualIntervalBase getItem(int position) {
        // Out-of-range positions yield null instead of throwing, which lets startLoadThumbnails
        // probe past either end of the list without bounds checks.
        return (getCount() > position && position >= 0) ?
                mTimeLineInfo.getTiles().get(position) : null;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        VisualIntervalBase interval = getItem(position);
        // -1 marks a missing position; removeCache passes it straight to the cache's remove.
        return (interval != null) ? interval.id() : -1;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.BaseAdapter#registerDataSetObserver(android.database.DataSetObserver)
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        // Only an observer of this subclass receives per-index onChange calls, and a later
        // registration replaces the earlier one.
        if (observer instanceof TimeLineAdapterDataSetObserver) {
            mObserver = (TimeLineAdapterDataSetObserver) observer;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        LogUtil.logD(TAG, "getView() called, index=" + index
                + ", convertView=" + convertView);
        // Prepare tile view.
        TimeLineTileView tile = null;
        if (convertView instanceof TimeLineTileView) {
            tile = (TimeLineTileView) convertView;
            // A recycled tile is reset before it is filled, so state from its previous position
            // does not leak into this one.
            tile.initializeView();
        } else {
            // Any orientation other than LANDSCAPE or SQUARE falls through to the portrait layout.
            if (mOrientation == Orientation.LANDSCAPE) {
                tile = (TimeLineTileView) mLayoutInflater.inflate(
                        R.layout.time_line_tile, parent, false);
            } else if (mOrientation == Orientation.SQUARE) {
                tile = (TimeLineTileView) mLayoutInflater.inflate(
                        R.layout.time_line_tile_square, parent, false);
            } else {
                tile = (TimeLineTileView) mLayoutInflater.inflate(
                        R.layout.time_line_tile_portrait, parent, false);
            }
        }
        // Load thumbnails for the tiles.
        startLoadThumbnails(index);
        // The image is set only when the container is COMPLETED. A REQUESTED or FAILED tile is
        // left as is, and the completion callback's onChange(index) lets the observer redraw it
        // later.
        VisualIntervalBase interval = getItem(index);
        if (interval != null) {
            TimeLineThumbnailContainer container = mThumbnailsMap.get(interval.id());
            if (container != null
                    && container.getStatus() == ThumbnailImageContainer.RequestStatus.COMPLETED) {
                Bitmap b = container.getThumbnail();
                ImageView iv = (ImageView) tile.findViewById(R.id.thumbnail);
                // For an untitled first tile, a mutable copy of mNonTitleBmp is shown under the
                // lock because loader threads may recycle and replace it. If it is missing or
                // recycled, the image is not set.
                if (!mIsTitleRequired && index == 0) {
                    synchronized (this) {
                        if (mNonTitleBmp != null && !mNonTitleBmp.isRecycled()) {
                            iv.setImageBitmap(mNonTitleBmp.copy(mNonTitleBmp.getConfig(), true));
                        }
                    }
                } else {
                    Bitmap bb = Bitmap.createBitmap(b);
                    iv.setImageBitmap(bb);
                }
            }
        }
        ImageView video = (ImageView) tile.findViewById(R.id.video_icon);
        // A null interval also hides the video icon.
        if (interval instanceof VideoInterval) {
            video.setVisibility(View.VISIBLE);
        } else {
            video.setVisibility(View.INVISIBLE);
        }
        return tile;
    }

    /**
     * Schedules the current index, then alternates outward with +i and -i for i from 1 to 5. For
     * index 10 the order is 10, 11, 9, 12, 8 … 15, 5. An interval whose id already has a container
     * in any status, FAILED included, is skipped, so repeated getView calls do not queue duplicate
     * work.
     */
    private void startLoadThumbnails(int currentIndex) {
        VisualIntervalBase interval = getItem(currentIndex);
        if (interval != null) {
            TimeLineThumbnailContainer container = mThumbnailsMap.get(interval.id());
            if (container == null) {
                startLoadThumbnail(currentIndex, interval);
            }
        }

        for (int i = 1; i <= CACHED_THUMBNAIL_NUM / 4; i++) {
            interval = getItem(currentIndex + i);
            if (interval != null) {
                TimeLineThumbnailContainer container = mThumbnailsMap.get(interval.id());
                if (container == null) {
                    startLoadThumbnail(currentIndex + i, interval);
                }
            }

            interval = getItem(currentIndex - i);
            if (interval != null) {
                TimeLineThumbnailContainer container = mThumbnailsMap.get(interval.id());
                if (container == null) {
                    startLoadThumbnail(currentIndex - i, interval);
                }
            }
        }
    }

    /**
     * Remove a tile.
     *
     * @param position
     *            The position of the tile.
     */
    void removeTile(int position) {
        // The cache entry must go first: removeCache resolves the position to an id through the
        // current list, and after the tile is removed that position would name the following tile.
        removeCache(position);
        mTimeLineInfo.removeTile(position);
        notifyDataSetChanged();
    }

    /**
     * Get the picked color from tile images.
     *
     * @param position
     *            The position of the tile.
     * @return The picked color; -1 means failure.
     */
    int getPickedColor(int position) {
        // -1 is returned when nothing is cached for the position, and it is also a container's
        // value while loading or when the interval has no tone effect.
        int pickedColor = -1;
        TimeLineThumbnailContainer container
            = mThumbnailsMap.get(getItemId(position));
        if (container != null) {
            pickedColor = container.getPickedColor();
        }
        return pickedColor;
    }

    /**
     * Release all thumbnails in thumbnail cache. Shutdown the thumbnail generation task.
     */
    void releaseAll() {
        // shutdownNow discards queued tasks and interrupts running ones, and the executor
        // reference is cleared so the next load builds a new pool.
        shutdownTask(); // first shutdown the task
        removeAllCache(); // then remove all
    }

    private void startLoadThumbnail(int index, VisualIntervalBase interval) {
        LogUtil.logD(TAG, "startLoadThumbnail called, index=" + index);
        // The container goes into the cache as REQUESTED before the task runs, so neighbouring
        // getView calls see it and the callback can tell whether it is still wanted. A put under
        // an existing id releases the old container through entryRemoved.
        TimeLineThumbnailContainer container = new TimeLineThumbnailContainer();
        container.setStatus(ThumbnailImageContainer.RequestStatus.REQUESTED);
        mThumbnailsMap.put(interval.id(), container);
        LoadThumbnailCallbackImpl callback
            = new LoadThumbnailCallbackImpl(container, mHandler);
        CreateThumbnailTask task
            = new CreateThumbnailTask(interval, callback, index);
        // The pool is created lazily and recreated after shutdownTask has nulled it.
        if (mThumbnailLoader == null) {
            mThumbnailLoader = Executors.newFixedThreadPool(3);
        }
        mThumbnailLoader.execute(task);
    }

    /**
     * Remove the thumbnail cache. So the thumbnail bitmap can be regenerated later.
     *
     * @param index
     *            The index of the item to remove.
     */
    public void removeTileCache(int index) {
        if (mThumbnailsMap != null) {
            removeCache(index);
            // Clearing mItem makes the next CreateThumbnailTask build a fresh HighlightListItem
            // for the project, so title data is read again.
            mItem = null;
            notifyDataSetChanged();
        }
    }

    /**
     * Update the thumbnail cache. Reload the thumbnail immediately.
     *
     * @param index
     *            The index of the item to remove.
     */
    public void updateTileCache(int index) {
        if (mThumbnailsMap != null) {
            removeCache(index);
            mItem = null;
        }
        // A reload starts immediately without notifyDataSetChanged; the tile refreshes when the
        // callback reports this index to the observer.
        VisualIntervalBase interval = getItem(index);
        if (interval != null) {
            startLoadThumbnail(index, interval);
        }
    }


    /**
     * Update the thumbnail cache. Reload the thumbnail immediately.
     *
     * @param currentIndex
     *            The index of the item updated
     */
    public void updateTileCaches(int currentIndex) {
        if (mThumbnailsMap != null) {
            // Clears every cached thumbnail and stops the pool, discarding queued tasks, then
            // schedules the current index and its neighbours again.
            removeAllCache();
            mItem = null;
        }
        shutdownTask();
        startLoadThumbnails(currentIndex);
    }
    /**
     * Set the time line info.
     * @param info
     *            The time line info.
     * @param orientation
     *            The orientation of the project.
     */
    public void setInformation(TimeLineInfo info, Orientation orientation) {
        // Only the references change: cached thumbnails stay keyed by id and no change
        // notification is sent.
        mTimeLineInfo = info;
        mOrientation = orientation;
    }

    public void requireTitle(boolean isRequired) {
        mIsTitleRequired = isRequired;
        // Notifying makes getView run again so tile 0 switches between the titled and untitled
        // bitmap.
        notifyDataSetChanged();
    }

    /**
     * Bound to one container, so a result is stored only if that exact container is still the one
     * waiting.
     */
    private class LoadThumbnailCallbackImpl implements
            CreateThumbnailCallback {
        private final TimeLineThumbnailContainer mContainer;

        public LoadThumbnailCallbackImpl(
                TimeLineThumbnailContainer container, Handler mainThreadHandler) {
            mContainer = container;
            mHandler = mainThreadHandler;
        }

        @Override
        public void onCreateThumbnailFinished(final int index, final Bitmap thumbnail,
                final int pickedColor) {
            LogUtil.logD(
                    TAG,
                    "createThumbnailFinished() called, bitmap="
                            + thumbnail);
            // Checked on the loader thread first, so a result whose container is no longer
            // REQUESTED is recycled without a post.
            if (mContainer.getStatus() != ThumbnailImageContainer.RequestStatus.REQUESTED) {
                thumbnail.recycle();
                return;
            }
            mHandler.post(new Runnable(){
                @Override
                public void run() {
                    // The status is checked again on the handler thread because it can change
                    // between the post and the run; on success the container takes ownership of
                    // the bitmap.
                    if (mContainer.getStatus() == ThumbnailImageContainer.RequestStatus.REQUESTED) {
                        mContainer.setThumbnail(thumbnail);
                        mContainer.setPickedColor(pickedColor);
                        mContainer.setStatus(ThumbnailImageContainer.RequestStatus.COMPLETED);
                        mObserver.onChange(index);
                    } else {
                        thumbnail.recycle();
                    }
                }});
        }

        @Override
        public void onCreateThumbnailFailed() {
            LogUtil.logD(TAG, "onCreateThumbnailFailed() called.");
            // Failure is recorded directly on the loader thread. Because a FAILED container stays
            // cached, startLoadThumbnails will not retry until removeCache or updateTileCache
            // drops it.
            mContainer.setThumbnail(null);
            mContainer.setStatus(ThumbnailImageContainer.RequestStatus.FAILED);
        }
    }

    /**
     * This class extends the {@link ThumbnailImageContainer} to
     * store the picked color, for unified operate the getView and pickedColor requesting.
     * This container will be released by the {@link LruCache}.
     */
    private static class TimeLineThumbnailContainer extends ThumbnailImageContainer {

        /**
         * Stays -1 unless the interval has a tone effect that yields a picked color.
         */
        private int mPickedColor = -1;

        int getPickedColor() {
            return mPickedColor;
        }

        void setPickedColor(int pickedColor) {
            mPickedColor = pickedColor;
        }
    }

    interface CreateThumbnailCallback {
        public void onCreateThumbnailFinished(int index, Bitmap thumbnail, int pickedColor);

        public void onCreateThumbnailFailed();
    }

    /**
     * Draws one interval's thumbnail on a loader thread and reports exactly one outcome through
     * its callback, carrying the tile index it was created for.
     */
    class CreateThumbnailTask implements Runnable {
        private final VisualIntervalBase mInterval;
        private final CreateThumbnailCallback mCallback;
        private final int mIndex;


        public CreateThumbnailTask(VisualIntervalBase interval,
                CreateThumbnailCallback callback, int index) {
            mInterval = interval;
            mCallback = callback;
            mIndex = index;
        }

        @Override
        public void run() {
            // Any Throwable from doRun, such as a failed bitmap allocation, is logged and reported
            // as a failure instead of ending the worker thread.
            try {
                doRun();
            } catch (Throwable e) {
                LogUtil.printStackTrace(e);
                mCallback.onCreateThumbnailFailed();
            }
        }

        private void doRun() {
            // The shared item is read once into a local, so this task uses a single instance even
            // if another thread replaces mItem.
            HighlightListItem item = mItem;
            if (item == null) {
                item = HighlightListItem.createHighlightListItem(mContext,
                        mTimeLineInfo.getProjectId(), false);
                mItem = item;
            }
            int longSide = TimeLineThumbSize.getInstance(mContext).longSide;
            int shortSide = TimeLineThumbSize.getInstance(mContext).shortSide;

            // Size follows the orientation; with shortSide 540 and longSide 960, portrait is
            // 540x960, landscape 960x540 and square 960x960.
            int w;
            int h;
            if (mOrientation == Orientation.PORTRAIT) {
                w = shortSide;
                h = longSide;
            } else if (mOrientation == Orientation.LANDSCAPE) {
                w = longSide;
                h = shortSide;
            } else {
                w = longSide;
                h = longSide;
            }
            Bitmap bitmap
                = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            if (bitmap != null) {
                Canvas canvas = new Canvas(bitmap);
                mInterval.drawThumbnail(mContext, canvas, false);
                int pickedColor = -1;
                List<Effect<VisualEffectBundle>> effects = mInterval.effects();
                // Only the first tone effect is used. For grayscale the color is picked before the
                // effect so it comes from the colored image; for other tone effects it is picked
                // from the result.
                for (Effect<VisualEffectBundle> e : effects) {
                    if (!e.effectType.isToneEffect()) {
                        continue;
                    } else {
                        if (e.effectType.isGrayScaleEffect()) {
                            pickedColor = ColorPickerUtil.colorPick(bitmap);
                            bitmap = mInterval.applyEffect(bitmap, 0);
                        } else {
                            bitmap = mInterval.applyEffect(bitmap, 0);
                            pickedColor = ColorPickerUtil.colorPick(bitmap);
                        }
                        break;
                    }
                }
                // A mutable copy is made so a Canvas can draw child intervals on it whatever
                // applyEffect returned, and the previous bitmap is recycled.
                Bitmap newBitmap = bitmap.copy(bitmap.getConfig(), true);
                bitmap.recycle();
                bitmap = newBitmap;
                canvas = new Canvas(bitmap);
                List<VisualIntervalBase> children = mInterval.childInterval();
                for (VisualIntervalBase child : children) {
                    ThumbnailUtil.drawThumbnail(mContext, canvas,
                            child, true);
                }
                // For the first tile, an immutable copy is kept before the title is drawn,
                // replacing and recycling any earlier one under the adapter's monitor.
                if (mIndex == 0) {
                    synchronized (TimeLineAdapter.this) {
                        if (mNonTitleBmp != null && !mNonTitleBmp.isRecycled()) {
                            mNonTitleBmp.recycle();
                            mNonTitleBmp = null;
                        }
                        mNonTitleBmp = bitmap.copy(bitmap.getConfig(), false);
                    }
                    TextRendererInfo textRendererInfo = null;
                    TextRendererInfo subTextRendererInfo = null;
                    DecorationLayoutHint decoLayout = null;
                    TextLayout textLayout = null;
                    TextLayout subTextLayout = null;
                    HighlightListItem.LandingInfo landingInfo =
                        item.getTitleLandingInfo();
                    if (landingInfo != null) {
                        textRendererInfo =
                            landingInfo.getTextRendererInfo();
                        decoLayout =
                            landingInfo.getDecorationLayoutHint();
                        textLayout = landingInfo.getTextLayout();
                    }
                    landingInfo =  item.getSubTitleLandingInfo();
                    if (landingInfo != null) {
                        subTextRendererInfo = landingInfo.getTextRendererInfo();
                        subTextLayout = landingInfo.getTextLayout();
                    }
                    // Square thumbnails are always w equals h, so SQUARE always takes the square
                    // title layout.
                    if (mOrientation == Orientation.SQUARE
                            && bitmap.getHeight() >= bitmap.getWidth()) {
                        ThumbnailUtil.drawTitleToCanvasForSquare(mContext, bitmap,
                                textRendererInfo, decoLayout, textLayout, subTextRendererInfo,
                                subTextLayout);
                    } else {
                        ThumbnailUtil.drawTitleToCanvas(mContext, bitmap,
                                textRendererInfo, decoLayout, textLayout, subTextRendererInfo,
                                subTextLayout);
                    }
                }
                // The bitmap and the color (-1 when there is no tone effect) go to the callback,
                // which stores or recycles the bitmap.
                mCallback.onCreateThumbnailFinished(mIndex, bitmap, pickedColor);
            } else {
                mCallback.onCreateThumbnailFailed();
            }
        }

    }

    private void shutdownTask() {
        if (mThumbnailLoader != null) {
            mThumbnailLoader.shutdownNow();
            mThumbnailLoader = null;
        }
    }

    /**
     * Only ids of intervals currently in the list are removed here; entries for ids that have left
     * the list go when the LRU evicts them.
     */
    private void removeAllCache() {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            removeCache(i);
        }
    }

    private void removeCache(int index) {
        VisualIntervalBase interval = getItem(index);
        if (interval != null) {
            TimeLineThumbnailContainer container = mThumbnailsMap.get(interval.id());
            if (container != null) {
                container.release();
            }
        }
        // Tile 0 also owns the untitled copy, so it is dropped with tile 0's cache.
        if (index == 0) {
            if (mNonTitleBmp != null && !mNonTitleBmp.isRecycled()) {
                mNonTitleBmp.recycle();
                mNonTitleBmp = null;
            }
        }
        mThumbnailsMap.remove(getItemId(index));
    }


    /**
     * Lets a list observe which single tile index finished loading, in addition to the normal
     * data-set callbacks.
     */
    public abstract static class TimeLineAdapterDataSetObserver extends DataSetObserver {
        public abstract void onChange(int index);
    }
}
