/*
 * Places circular image views at resource-defined coordinates inside an inflated container and
 * lets an Adapter fill them one at a time. setAdapter removes the previous adapter's circles and
 * observer, builds new circles from the ARRAY_X and ARRAY_Y resources, then registers a new
 * observer. A general data change only invalidates the circles. onChildViewUpdate has the adapter
 * rebind one circle in place and posts a fade-in for it to the main thread. The circle map is
 * shared by setAdapter, the observer and the posted runnables, and is keyed by position from 0.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Adapter;
import android.widget.FrameLayout;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.ui.util.LayoutInflaters;
import com.velnenor.moviecreator.rmm.util.CircleImageView;
import com.velnenor.moviecreator.util.LogUtil;

public class HighLightListLiveCreationView extends FrameLayout {

    private static final int FADEIN_DURATION = 600;
    private static final String TAG = HighLightListLiveCreationView.class.getSimpleName();
    /**
     * Keys run from 0 to count - 1 in placement order, which lets every loop fetch circles by
     * plain index.
     */
    private SparseArray<CircleImageView> mViewMap = null;
    private HighlightLcDataSetObserver mObserver = null;
    private FrameLayout mFrameLayout;
    private Adapter mAdapter;
    private Handler mHandler;
    private Context mContext;

    public HighLightListLiveCreationView(Context context) {
        super(context);
        mContext = context;
        // Bound to the main looper, so fade-ins posted from any thread run on the UI thread.
        mHandler = new Handler(context.getMainLooper());
        LayoutInflater inflater = LayoutInflaters.getNoActionBarDarkTheme(context);
        // Inflating with this as the root attaches the layout's contents directly to this view.
        inflater.inflate(R.layout.highlight_list_livecreation_contents, this);
        mFrameLayout = (FrameLayout) findViewById(R.id.livecreation_picked_contents_container);
    }

    public HighLightListLiveCreationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mHandler = new Handler(context.getMainLooper());
        LayoutInflater inflater = LayoutInflaters.getNoActionBarDarkTheme(context);
        inflater.inflate(R.layout.highlight_list_livecreation_contents, this);
        mFrameLayout = (FrameLayout) findViewById(R.id.livecreation_picked_contents_container);
    }

    public void setAdapter(Adapter adapter) {

        // Only the circles are removed; the container stays for the next adapter. mViewMap is
        // non-null here because createContentsViewMap assigns it before anything can fail.
        if (mAdapter != null) {
            View ciview;
            for (int i = 0; i < mViewMap.size(); i++) {
                ciview = mViewMap.get(i);
                if (ciview != null) {
                    mFrameLayout.removeView(ciview);
                }
            }
            mAdapter.unregisterDataSetObserver(mObserver);
            mAdapter = null;
        }

        if (adapter != null) {
            mAdapter = adapter;
            // The circles must exist before the observer is registered, since its callbacks read
            // mViewMap.
            createContentsViewMap();
            // A new observer is made for each adapter, so the instance unregistered above always
            // belongs to the old one.
            mObserver = new HighlightLcDataSetObserver();
            adapter.registerDataSetObserver(mObserver);
        }
    }

    /**
     * Observer bound to the current adapter. onChanged only redraws the existing circles, while
     * onChildViewUpdate refreshes a single position.
     */
    class HighlightLcDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();

            LogUtil.logD(TAG, "onChanged() called, mAdapter=" + mAdapter);
            View ciView = null;

            if (mViewMap != null) {
                for (int index = 0; index < mViewMap.size(); index++) {
                    ciView = mViewMap.get(index);
                    if (ciView != null) {
                        ciView.invalidate();
                    }
                }
            }

        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
        }

        /**
         * The adapter is handed the existing circle as convertView and its return value is
         * ignored, so the adapter is expected to bind into that view. The fade-in is posted and
         * not run directly, which keeps the animation on the main thread.
         */
        public void onChildViewUpdate(int index) {
            LogUtil.logD(TAG, "onChildViewUpdate() called, index=" + index);
            if (mAdapter != null) {
                // For an index with no circle this is null; the adapter then gets no view to fill,
                // and the runnable later finds nothing to animate.
                View ciView = mViewMap.get(index);
                mAdapter.getView(index, ciView, HighLightListLiveCreationView.this);
                mHandler.post(new LiveCreationRunnable(index));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Forces a redraw after every layout pass.
        invalidate();
    }

    /**
     * Looks up the circle when it runs, not when it is posted, so it acts on whatever map is
     * current at that time.
     */
    class LiveCreationRunnable implements Runnable {

        private int mIndex;

        LiveCreationRunnable(int index) {
            mIndex = index;
        }

        @Override
        public void run() {
            View ciView = mViewMap.get(mIndex);
            if (ciView != null) {
                // Fades from fully transparent to opaque over FADEIN_DURATION, which is 600 ms.
                AlphaAnimation feedin_btn = new AlphaAnimation(0.0f, 1.0f);
                feedin_btn.setDuration(FADEIN_DURATION);
                ciView.startAnimation(feedin_btn);
            }
        }
    }

    @SuppressLint("InflateParams")
    private void createContentsViewMap() {

        // Any earlier map is dropped. Its views were already removed from the container by
        // setAdapter.
        if (mViewMap != null) {
            mViewMap.clear();
            mViewMap = null;
        }

        mViewMap = new SparseArray<CircleImageView>();

        Resources res = getResources();
        TypedArray array_X = res.obtainTypedArray(R.array.ARRAY_X);
        TypedArray array_Y = res.obtainTypedArray(R.array.ARRAY_Y);

        try {
            int circleDiameter = res.getDimensionPixelSize(
                    R.dimen.live_creation_page_circle_image_diamater);
            int whiteFrame = res.getDimensionPixelSize(R.dimen.live_creation_page_white_frame);
            int count = 0;

            // Only positions with both coordinates are used. With 8 X entries and 6 Y entries, 6
            // circles are made.
            if (array_X.length() <= array_Y.length()) {
                count = array_X.length();
            } else {
                count = array_Y.length();
            }

            for (int index = 0; index < count; index++) {

                // Inflated with no parent, so the size and position come solely from
                // placementParam below.
                CircleImageView ciView
                        = (CircleImageView) LayoutInflaters.getNoActionBarDarkTheme(mContext).inflate(
                        R.layout.highlight_list_livecreation_contents_item, null);

                mViewMap.put(index, ciView);

                // A missing entry yields 0, and getDimensionPixelSize(0) throws NotFoundException,
                // which ends placement early.
                int arrayX_resourcesId = array_X.getResourceId(index, 0);
                int arrayY_resourcesId = array_Y.getResourceId(index, 0);

                int coordinateX = res.getDimensionPixelSize(arrayX_resourcesId);
                int coordinateY = res.getDimensionPixelSize(arrayY_resourcesId);

                // Each cell is a square the size of the circle plus its white frame. For example,
                // 100 px plus 8 px gives 108 px.
                FrameLayout.LayoutParams placementParam = new FrameLayout.LayoutParams
                        (circleDiameter + whiteFrame, circleDiameter + whiteFrame);

                // The margins set the cell's top-left corner in the container.
                placementParam.leftMargin = coordinateX;
                placementParam.topMargin = coordinateY;

                mFrameLayout.addView(ciView, placementParam);
            }
        } catch (Resources.NotFoundException e) {
            // The circles placed before the failure stay in the map and the container, and the
            // finally block still recycles both arrays.
            return;
        } finally {
            // Both TypedArrays are recycled on every path, including the early return.
            array_X.recycle();
            array_Y.recycle();
        }

    }
}
