/*
 * Backs a list with one row per cluster that has an item, placed in the fixed ODER order whatever
 * order updateItem was called in. updateItem replaces or removes a cluster's row, frees that
 * cluster's thumbnail adapter and resets the height totals. getView fills a row either with a
 * progress pie chart or, when creation is enabled, with a create button and up to eight thumbnails
 * drawn by a per-cluster HighlightListComingSoonThumbnailAdapter that is created lazily and kept
 * until updateItem or release frees it. Each getView call also measures its row so
 * getItemTotalHeight can report the summed row heights.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.gatracking.TrackingUtil;
import com.velnenor.moviecreator.rmm.highlight.ClusterType;
import com.velnenor.moviecreator.rmm.highlight.ContentInfo;
import com.velnenor.moviecreator.rmm.util.SystemUtil;
import com.velnenor.moviecreator.util.LogUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HighlightListComingSoonAdapter extends BaseAdapter {
    private final static String TAG = HighlightListComingSoonAdapter.class.getSimpleName();

    /**
     * Thumbnail view ids inside a row. Its length of 8 caps how many picked contents are shown,
     * and slot i here is filled by position i of the thumbnail adapter.
     */
    private static final int[] THUMBNAIL_RES_ID_LIST = {
            R.id.coming_soon_thumbnail1, R.id.coming_soon_thumbnail2,
            R.id.coming_soon_thumbnail3, R.id.coming_soon_thumbnail4,
            R.id.coming_soon_thumbnail5, R.id.coming_soon_thumbnail6,
            R.id.coming_soon_thumbnail7, R.id.coming_soon_thumbnail8
    };

    /**
     * Row order: position p is the p-th cluster in this array that has an item, so with only
     * WEEKLY and YEARLY set, position 0 is WEEKLY and position 1 is YEARLY.
     */
    private static final ClusterType[] ODER = {
            ClusterType.EVENT,
            ClusterType.WEEKLY,
            ClusterType.MONTHLY,
            ClusterType.YEARLY
    };

    private LayoutInflater mInflater = null;
    /**
     * A cluster has a row only while it has an entry here.
     */
    private Map<ClusterType, ComingSoonItem> mComingSoonItems = new HashMap<ClusterType, ComingSoonItem>();
    private CreateButtonClickListener mListener;
    /**
     * Cached per cluster so rebinding a row reuses loaded thumbnails; each adapter is released
     * with releaseAll before it is dropped.
     */
    private Map<ClusterType, HighlightListComingSoonThumbnailAdapter> mThumbnailAdapters = new HashMap<ClusterType, HighlightListComingSoonThumbnailAdapter>();
    /**
     * Sum of the latest measured height of each position bound since the last updateItem.
     */
    private int mItemTotalHeight = 0;
    /**
     * Last height measured per position, kept so a remeasured row replaces its old height in the
     * total instead of adding to it.
     */
    private final SparseIntArray mItemHeights = new SparseIntArray();

    public HighlightListComingSoonAdapter(Context context, int resourceId, CreateButtonClickListener listener) {
        mListener = listener;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * A null item removes the cluster's row. In both cases the cluster's thumbnail adapter is
     * released and dropped, so the next bind builds a new one from the new picked contents.
     */
    public void updateItem(ClusterType cluster, ComingSoonItem item) {
        if (item == null) {
            mComingSoonItems.remove(cluster);
        } else {
            mComingSoonItems.put(cluster, item);
        }
        HighlightListComingSoonThumbnailAdapter thumbnailAdapter = mThumbnailAdapters.remove(cluster);
        if (thumbnailAdapter != null) {
            thumbnailAdapter.releaseAll();
        }
        // Positions may now name other clusters, so the measured rows are forgotten.
        mItemTotalHeight = 0;
        mItemHeights.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.coming_soon_item_layout, parent, false);
        }

        // Null when the position maps to no cluster; the view is then returned unfilled but still
        // measured.
        ComingSoonItem item = getItem(position);
        if (item != null) {
            // Set progress.
            PieChartView pieChartView = (PieChartView) convertView.findViewById(R.id.pie_chart);
            pieChartView.setProgress(item.getProgress());
            // Set primary text and second text.
            TextView primaryText = (TextView) convertView.findViewById(R.id.primary_text);
            primaryText.setText(item.getPrimaryText());
            TextView secondaryText = (TextView) convertView.findViewById(R.id.secondary_text);
            secondaryText.setText(item.getSecondaryText());
            // Set create button.
            final Button createButton = (Button) convertView.findViewById(R.id.create_button);
            // Set thumbnail.
            LinearLayout thumbnailLayout = (LinearLayout) convertView.findViewById(R.id.coming_soon_thumbnail);
            // Enabled items show the button and thumbnails and hide the pie chart; others show
            // only the pie chart.
            if (item.getCreateButtonEnable()) {
                createButton.setVisibility(View.VISIBLE);
                // A new listener is set on each bind so a recycled row sends the item it now
                // shows.
                createButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onClick(item);
                            // With 5 picked contents and 8 required, the label is "ContentsStatus
                            // = 5/8".
                            String contentsStatus = "ContentsStatus = " + item.getPickedContents().size() + "/" + item.getRequiredContentsNum();
                            TrackingUtil.sendEvent("Coming Soon", "Create", contentsStatus, 0L);
                        }
                    }

                });
                setVisibilityForPieChartLayout(convertView, View.GONE);
                thumbnailLayout.setVisibility(View.VISIBLE);
                setThumbnail(thumbnailLayout, position);
            } else {
                createButton.setVisibility(View.GONE);
                // Cleared so a recycled row with a hidden button keeps no listener for an earlier
                // item.
                createButton.setOnClickListener(null);
                setVisibilityForPieChartLayout(convertView, View.VISIBLE);
                thumbnailLayout.setVisibility(View.GONE);
            }
        }

        // The row is measured with no constraints. Its height replaces in the total the one
        // measured for the same position before, so repeated getView calls do not add it again.
        convertView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // SparseIntArray.get returns 0 for an unmeasured position. Example: position 1 first
        // measuring 120 adds 120; a later call measuring 130 adds 10, leaving 130 counted for that
        // row.
        mItemTotalHeight += convertView.getMeasuredHeight() - mItemHeights.get(position);
        mItemHeights.put(position, convertView.getMeasuredHeight());

        return convertView;
    }

    @Override
    public int getCount() {
        // Counts entries in the map, so it matches the number of positions getItem can resolve
        // only while every key is listed in ODER.
        return mComingSoonItems.size();
    }

    @Override
    public ComingSoonItem getItem(int position) {
        int count = 0;
        // Skips clusters without an item, counting only present ones until the requested position
        // is reached.
        for (ClusterType cluster : ODER) {
            if (mComingSoonItems.containsKey(cluster)) {
                if (count == position) {
                    return mComingSoonItems.get(cluster);
                }
                count++;
            }
        }
        // Reached when position is at or past the number of present clusters.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Frees every cached thumbnail adapter and empties the cache; row items stay, so a later bind
     * creates fresh adapters.
     */
    public void release() {
        final Set<Map.Entry<ClusterType, HighlightListComingSoonThumbnailAdapter>> csAdapters = mThumbnailAdapters.entrySet();
        for (Map.Entry<ClusterType, HighlightListComingSoonThumbnailAdapter> adapter : csAdapters) {
            adapter.getValue().releaseAll();
        }
        mThumbnailAdapters.clear();
    }

    /**
     * Same walk as getItem, but returns the key so the row's thumbnail adapter can be looked up.
     */
    private ClusterType getCluster(int position) {

        int count = 0;
        for (ClusterType type : ODER) {
            if (mComingSoonItems.containsKey(type)) {
                if (count == position) {
                    return type;
                }
                count++;
            }
        }
        return null;
    }

    /**
     * Returns the last up to 8 picked contents in their order. With 11 picked, the start is 11 - 8
     * = 3 and indexes 3..10 are copied; with 5, all 5 are copied; a null item gives an empty list.
     */
    private List<ContentInfo> pickLaterContentsList(ComingSoonItem item) {
        List<ContentInfo> contentsList = new LinkedList<ContentInfo>();
        if (item != null) {
            List<ContentInfo> prev_contentsList = item.getPickedContents();
            int count = Math.min(THUMBNAIL_RES_ID_LIST.length, prev_contentsList.size());
            int i = prev_contentsList.size() > THUMBNAIL_RES_ID_LIST.length ? prev_contentsList.size() - THUMBNAIL_RES_ID_LIST.length : 0;
            for (int index = 0; index < count; index++) {
                contentsList.add(prev_contentsList.get(i + index));
            }
        }
        return contentsList;
    }

    private void setThumbnail(View view, int position) {
        ClusterType cluster = getCluster(position);
        if (cluster != null) {
            ComingSoonItem item = getItem(position);
            if (item != null) {
                final Context context = view.getContext();
                HighlightListComingSoonThumbnailAdapter thumbnailAdapter = mThumbnailAdapters.get(cluster);
                if (thumbnailAdapter == null) {
                    thumbnailAdapter = new HighlightListComingSoonThumbnailAdapter(context, pickLaterContentsList(item));
                    mThumbnailAdapters.put(cluster, thumbnailAdapter);
                }
                // set listener
                HighlightListComingSoonThumbnailAdapter.DataPreparedListener observer = new DataPreparedListenerImpl(view, thumbnailAdapter);
                thumbnailAdapter.setDatePreparedListener(observer);

                final int count = Math.min(THUMBNAIL_RES_ID_LIST.length, item.getPickedContents().size());
                final boolean isLandScape = SystemUtil.isLandScape(context);
                for (int i = 0; i < count; i++) {
                    final View thumbView = view.findViewById(THUMBNAIL_RES_ID_LIST[i]);

                    // In landscape with 8 or more picked contents the first slot is hidden,
                    // leaving 7 visible thumbnails.
                    if (i == 0 && isLandScape && THUMBNAIL_RES_ID_LIST.length <= item.getPickedContents().size()) {
                        thumbView.setVisibility(View.GONE);
                    } else {
                        thumbView.setVisibility(View.VISIBLE);
                    }
                    // Fills the existing slot view in place; the returned view is not used.
                    thumbnailAdapter.getView(i, thumbView, null);
                }
                // Unused slots are hidden so a recycled row shows no thumbnails from an earlier
                // item.
                for (int i = count; i < THUMBNAIL_RES_ID_LIST.length; i++) {
                    view.findViewById(THUMBNAIL_RES_ID_LIST[i]).setVisibility(View.GONE);
                }
            }
        }
    }

    private void setVisibilityForPieChartLayout(View convertView, int visibility) {
        final View view = convertView.findViewById(R.id.progress);
        view.setVisibility(visibility);
    }

    /**
     * Redraws one thumbnail slot of a row when the thumbnail adapter reports the data for that
     * index is ready.
     */
    private static class DataPreparedListenerImpl implements HighlightListComingSoonThumbnailAdapter.DataPreparedListener {

        private View mParentView;
        private BaseAdapter mThumbnailAdapter;

        public DataPreparedListenerImpl(View view, BaseAdapter adapter) {
            mParentView = view;
            mThumbnailAdapter = adapter;
        }
        @Override
        public void onPrepared(int index) {
            LogUtil.logD(TAG, "onPrepared() called, index=" + index);
            // The index selects a slot id, so it must lie in 0..7.
            final View thumbView = mParentView.findViewById(THUMBNAIL_RES_ID_LIST[index]);
            mThumbnailAdapter.getView(index, thumbView, null);
        }
    }

    interface CreateButtonClickListener {
        void onClick(ComingSoonItem item);
    }

    /**
     * Rows never passed to getView since the last updateItem are not counted.
     */
    public int getItemTotalHeight() {
        return mItemTotalHeight;
    }
}
