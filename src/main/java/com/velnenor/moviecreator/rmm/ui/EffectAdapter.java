/*
 * Supplies the effect picker with one item for each entry in a fixed effect list, each item
 * previewing the project's first main-track clip with that effect applied. A single low-priority
 * background thread builds the thumbnails one at a time. Each task reads the project, applies its
 * effect to the main-track intervals, renders the first interval and hands the bitmap to a
 * callback. The callback stores the bitmap in the item's container and posts a request for the
 * registered observer to refresh that one child. Item state is kept in a SparseArray keyed by
 * index and moves from NONE to REQUESTED, then to COMPLETED or FAILED.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.project.EditableProject;
import com.velnenor.moviecreator.rmm.project.EditableProjectDbReader;
import com.velnenor.moviecreator.rmm.project.EffectType;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.moviecreator.rmm.util.ThumbnailUtil;
import com.velnenor.moviecreator.util.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class EffectAdapter extends BaseAdapter {
    private static final String TAG = EffectAdapter.class.getSimpleName();

    /**
     * mEffect and mProjectEffectName are parallel arrays: the same index pairs an effect type with
     * the name stored in the project, and getCount uses this array's length.
     */
    private static final EffectType[] mEffect = {
            EffectType.ORIGINAL,
            EffectType.EXTREAM,
            EffectType.HAPPY,
            EffectType.COTTON,
            EffectType.COMEDY,
            EffectType.CELEBRATION,
            EffectType.BLEACH,
            EffectType.STREET,
            EffectType.SCIFI,
            EffectType.LATTE,
            EffectType.NOIR };

    private static final String[] mProjectEffectName = {
            "SIMPLE",
            "EXTREAM",
            "HAPPY",
            "COTTON",
            "COMEDY",
            "CELEBRATION",
            "BLEACH",
            "STREET",
            "SCI_FI",
            "LATTE",
            "NOIR" };

    /**
     * Gives display names for some effect values; a value without an entry is shown unchanged.
     */
    private static final Map<String, String> mEffectNameMap = new HashMap<String, String>() {
        {
            put("SIMPLE", "ORIGINAL");
            put("HAPPY", "COZY");
            put("EXTREAM", "PUNCH");
            put("COMEDY", "INSTANT");
            put("CELEBRATION", "VINTAGE");
            put("SCIFI", "SCI-FI");
        }
    };

    private Context mContext;
    private long mProjectId;
    /**
     * Keyed by adapter index. A missing key means no thumbnail has been requested for that index
     * yet.
     */
    private SparseArray<EffectItemContainer> mEffectItemList = new SparseArray<EffectItemContainer>();

    /**
     * Set by registerDataSetObserver and used by the load callback to refresh a single child.
     */
    private EffectSelectorView.EffectDataSetObserver mDataSetObserver;
    /**
     * With only one worker thread, thumbnails are produced one after another, in the order they
     * were requested.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor(
            makeThreadFactory(Thread.MIN_PRIORITY));

    /**
     * Constructor
     * @param context Context
     * @param id projectId
     */
    public EffectAdapter(Context context, long id) {
        mContext = context;
        mProjectId = id;

        // Queues every thumbnail right away, so rendering starts before any view is requested.
        createEffectThumbnailsOnBackground();

    }

    public void releaseAll() {
        if (mExecutorService != null) {
            // shutdownNow interrupts the running job and discards the queued ones.
            mExecutorService.shutdownNow();
            mExecutorService = null;
        }
        mEffectItemList.clear();
    }

    /**
     * create all effect thumbnails on background.
     */
    public void createEffectThumbnailsOnBackground() {
        LogUtil.logD(TAG, "createEffectThumbnailsOnBackground() called");

        final int count = getCount();
        for (int i = 0; i < count; i++) {
            final int targetIndex = i;
            try {
                EffectItemContainer container = mEffectItemList.get(targetIndex);
                // Only missing or NONE items are queued, and requested, finished or failed items
                // are left alone. A second call after notifyChangeFirstTile therefore re-renders
                // every item.
                if (container == null || container.getStatus() == RequestStatus.NONE) {
                    addNewThumbnailContainer(targetIndex);
                }
            } catch (IndexOutOfBoundsException exception) {
                addNewThumbnailContainer(targetIndex);
            }
        }
    }

    /**
     * create a new effect thumbnail.
     * @param index item's index
     */
    private void addNewThumbnailContainer(int index) {
        LogUtil.logD(TAG, "addNewThumbnailContainer() called, index=" + index);

        EffectItemContainer container = new EffectItemContainer(mEffect[index],
            mProjectEffectName[index]);
        // The item is marked REQUESTED before it is queued, so getView does not queue it a second
        // time. append then stores it under index and replaces any earlier container at that key.
        container.setStatus(RequestStatus.REQUESTED);
        mEffectItemList.append(index, container);

        LoadEffectImageCallbackImpl callback = new LoadEffectImageCallbackImpl(container);

        CreateEffectThumbnailTask task = new CreateEffectThumbnailTask(container.getEffectType(),
                callback);
        mExecutorService.execute(task);
    }

    /**
     * Get the effect name at the given index.
     */
    public String getSelectEffectName(int index) {
        // Builds a throwaway container only to read the effect value; nothing is stored and no
        // thumbnail changes.
        EffectItemContainer container = new EffectItemContainer(mEffect[index],
                mProjectEffectName[index]);
        return container.getEffectName();
    }

    /**
     * Get the effect type at the given index.
     */
    public EffectType getSelectEffectType(int index) {
        EffectItemContainer container = new EffectItemContainer(mEffect[index],
                mProjectEffectName[index]);
        return container.getEffectType();
    }

    public int getItemIndexByName(String effectName) {
        for (int i = 0; i < mEffect.length; i++) {
            if (mEffect[i].getValue().equals(effectName)) {
                return i;
            }
        }
        // When no effect value matches, returns 0, so an unknown name selects the first item.
        return 0;
    }

    /**
     * Marks every stored item NONE and then notifies, so the next getView for each index queues a
     * new container and thumbnail.
     */
    public void notifyChangeFirstTile() {
        int count = mEffectItemList.size();
        for (int i = 0; i < count; i++) {
            EffectItemContainer ec = mEffectItemList.get(i);
            if (ec != null) {
                ec.setStatus(RequestStatus.NONE);
            }
        }

        notifyDataSetChanged();
    }

    private int getIndex(EffectItemContainer container) {
        int ret = mEffectItemList.indexOfValue(container);
        return mEffectItemList.indexOfKey(ret);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        // The cast accepts only an EffectSelectorView.EffectDataSetObserver. The observer
        // registered last is the one that receives single-child updates.
        mDataSetObserver = (EffectSelectorView.EffectDataSetObserver) observer;
    }

    @Override
    public int getCount() {
        return mEffect.length;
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
        LogUtil.logD(TAG, "getView() called, index=" + index + ", convertView=" + convertView);
        ImageButton buttonView = null;
        TextView tv = null;
        LinearLayout ll;
        // A recycled LinearLayout is reused, with any missing button or label added to it; any
        // other view is replaced by a new layout.
        if (convertView instanceof LinearLayout) {
            ll = (LinearLayout) convertView;
            for (int i = 0; i < ll.getChildCount(); i++) {
                if (ll.getChildAt(i) instanceof ImageButton) {
                    buttonView = (ImageButton) ll.getChildAt(0);
                } else if (ll.getChildAt(i) instanceof TextView) {
                    tv = (TextView) ll.getChildAt(1);
                }
            }
        } else {
            ll = new LinearLayout(mContext);
        }

        if (buttonView == null) {
            buttonView = new ImageButton(mContext);
            ll.addView(buttonView);

        }
        if (tv == null) {
            tv = new TextView(mContext);
            ll.addView(tv);
        }

        EffectItemContainer container = mEffectItemList.get(index);
        // The content is cleared first, so a reused view never shows another index's thumbnail
        // while this one is pending.
        buttonView.setImageDrawable(null);
        buttonView.setContentDescription(null);
        tv.setText(null);
        // REQUESTED and FAILED leave the view empty, and only COMPLETED fills it. A missing or
        // NONE entry queues a job.
        if (container != null && container.getStatus() != RequestStatus.NONE) {
            if (container.getStatus() == RequestStatus.COMPLETED) {
                Bitmap b = container.getBmpResource();
                buttonView.setImageBitmap(b);
                buttonView.setContentDescription(container.getConvertEffectName());
                buttonView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                tv.setText(container.getConvertEffectName());
            }
        } else {
            addNewThumbnailContainer(index);
        }
        return ll;

    }

    enum RequestStatus {
        /** Not requested thumbnail yet. */
        NONE,

        /** Requested, but not completed. */
        REQUESTED,

        /** Thumbnail is created. */
        COMPLETED,

        /** Create thumbnail was failed. */
        FAILED,
    }

    /**
     * Holds the state of one effect item. The load callback writes it on the worker thread, and
     * getView reads it on the thread that builds views.
     */
    private static class EffectItemContainer {

        private Bitmap mBmpResource;
        private RequestStatus mStatus = RequestStatus.NONE;
        private final EffectType mEffectType;
        private final String mProjectEffectName;

        EffectItemContainer(EffectType effectType, String convertName) {
            mEffectType = effectType;
            mProjectEffectName = convertName;
        }

        RequestStatus getStatus() {
            return mStatus;
        }

        void setStatus(RequestStatus status) {
            mStatus = status;
        }

        public void setBmpResource(Bitmap bmp) {
            mBmpResource = bmp;
        }

        public Bitmap getBmpResource() {
            return mBmpResource;
        }

        public String getEffectName() {
            return mEffectType.getValue();
        }

        public String getConvertEffectName() {
            String effectName = mEffectType.getValue();
            // Example: a value of "HAPPY" is shown as "COZY", and a value with no map entry is
            // returned as it is.
            String convertName = mEffectNameMap.get(effectName);
            if (convertName != null) {
                effectName = convertName;
            }
            return effectName;
        }

        public String getProjectEffectName() {
            return mProjectEffectName;
        }

        public EffectType getEffectType() {
            return mEffectType;
        }

        /**
         * Recycles the bitmap unless it is already recycled and resets the status to NONE, so
         * getView would queue the item again.
         */
        public void release() {
            if (mBmpResource != null) {
                if (!mBmpResource.isRecycled()) {
                    mBmpResource.recycle();
                }
                mBmpResource = null;
            }
            mStatus = RequestStatus.NONE;
        }

    }

    class LoadEffectImageCallbackImpl implements ThumbnailLoadTask.Callback {

        /**
         * new Handler() binds to the looper of the thread that creates this callback, which is the
         * thread that requested the thumbnail; refreshes are posted there.
         */
        private Handler mHandler = new Handler();
        private final EffectItemContainer mContainer;

        public LoadEffectImageCallbackImpl(EffectItemContainer container) {
            mContainer = container;
        }

        @Override
        public void onLoadThumbnail(Bitmap b) {
            LogUtil.logD(TAG, "createThumbnailFinished() called, bitmap=" + b);
            // This runs on the worker thread. A null bitmap still counts as COMPLETED and leaves
            // the button empty.
            mContainer.setBmpResource(b);
            mContainer.setStatus(RequestStatus.COMPLETED);

            // The refresh is posted instead of called directly, so the observer runs on the
            // handler's thread rather than the worker thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    int index = getIndex(mContainer);
                    if (index > -1) {
                        mDataSetObserver.onChildViewUpdate(index);
                    }
                }
            });
        }

        @Override
        public void onLoadThumbnailFailed() {
            LogUtil.logD(TAG, "onCreateThumbnailFailed() called.");
            mContainer.setBmpResource(null);
            mContainer.setStatus(RequestStatus.FAILED);
        }
    }

    /**
     * CreateEffectThumbnailTask for multi thread.
     */
    class CreateEffectThumbnailTask implements Runnable {

        private final EffectType mEffectType;
        private final LoadEffectImageCallbackImpl mCallback;

        public CreateEffectThumbnailTask(EffectType effectType, LoadEffectImageCallbackImpl callback) {
            mEffectType = effectType;
            mCallback = callback;
        }

        @Override
        public void run() {
            try {
                doRun();
            } catch (Throwable e) {
                LogUtil.printStackTrace(e);
                mCallback.onLoadThumbnailFailed();
            }
        }

        private void doRun() {
            EditableProjectDbReader editor = new EditableProjectDbReader();
            EditableProject project = (EditableProject)editor.getProject(mProjectId, mContext, true);

            // A missing project or an empty main track counts as a failure before any rendering
            // takes place.
            if (project == null || project.mainTrackIntervals() == null ||
                    project.mainTrackIntervals().size() == 0) {
                mCallback.onLoadThumbnailFailed();
                return;
            }

            // Width and height both come from the one-side dimension, so every thumbnail is
            // square.
            int thumbnailWidth = mContext.getResources().getDimensionPixelSize(
                    R.dimen.effect_view_thumbnail_image_one_side);
            int thumbnailHeight = mContext.getResources().getDimensionPixelSize(
                    R.dimen.effect_view_thumbnail_image_one_side);

            // All main-track intervals get the effect, but only the first interval is rendered.
            project.changeEffects(project.mainTrackIntervals(), mEffectType);
            VisualIntervalBase mainTrackInterval = project.mainTrackIntervals().get(0);

            Bitmap baseBmp = ThumbnailUtil.getBaseBitmap(
                    mContext,
                    mainTrackInterval,
                    thumbnailWidth,
                    thumbnailHeight);
            Bitmap thumbnailBitmap = null;
            if (baseBmp != null) {
                thumbnailBitmap = ThumbnailUtil.resizeToEffectThumbnailSize(
                        baseBmp,
                        thumbnailWidth,
                        thumbnailHeight);
            }

            // This line is reached even when baseBmp is null, in which case a null bitmap is
            // reported as a success.
            mCallback.onLoadThumbnail(thumbnailBitmap);
        }
    }

    private ThreadFactory makeThreadFactory(final int priority) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                // The constructor passes Thread.MIN_PRIORITY, so thumbnail work yields to other
                // threads.
                Thread thread = new Thread(r);
                thread.setPriority(priority);
                return thread;
            }
        };
    }

    public boolean isEffectName(String effect) {
        boolean ret = false;
        // Only stored containers are checked, so an index whose thumbnail was never requested does
        // not match.
        for (int i = 0; i < mEffectItemList.size(); i++) {
            EffectItemContainer ec = mEffectItemList.get(i);
            if (ec != null && ec.getProjectEffectName().equals(effect)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    public String getConvertEffectName(String effect) {
        // On a match, returns the effect type's value instead of the project name; when nothing
        // matches, returns the first project name.
        String ret = mProjectEffectName[0];
        for (int i = 0; i < mEffectItemList.size(); i++) {
            EffectItemContainer ec = mEffectItemList.get(i);
            if (ec != null && ec.getProjectEffectName().equals(effect)) {
                ret = ec.getEffectName();
                break;
            }
        }
        return ret;
    }

    public String getConvertEffectNameforGA(String effectName) {
        // Uses the same mapping as the container's display name, but for a name given directly: a
        // mapped name is replaced and any other name is returned unchanged.
        String convertName = mEffectNameMap.get(effectName);
        if (convertName != null) {
            return convertName;
        } else {
            return effectName;
        }
    }
}
