/*
 * Backs a list of at most ten past-event rows, each built from a ComingSoonItem keyed by its
 * uncompleted project id. updatePastItem and removePastItem edit the in-memory list, release any
 * thumbnail adapter cached for the affected ids, and call notifyDataSetChanged so observers
 * rebuild their rows. getView fills each row's texts and, when the create button is enabled, fills
 * up to eight thumbnail slots through a per-project HighlightListComingSoonThumbnailAdapter cached
 * in mThumbnailAdapters. Thumbnails that finish loading later come back through
 * DataPreparedListenerImpl, which redraws the slot only if the row is still tagged with the same
 * adapter.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.content.Context;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.gatracking.TrackingUtil;
import com.velnenor.moviecreator.rmm.highlight.ContentInfo;
import com.velnenor.moviecreator.rmm.util.SystemUtil;
import com.velnenor.moviecreator.util.LogUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * The list adapter for Coming Soon item.
 */
public class HighlightListPastEventAdapter extends BaseAdapter {

    private static final String TAG = HighlightListPastEventAdapter.class.getSimpleName();

    /**
     * Upper bound on rows; updatePastItem drops entries from the end of the list beyond this
     * count.
     */
    private static final int PAST_EVENT_ITEM_MAX = 10;

    /*
     * The ids of thumbnail to be used to display request contents.
     */
    private static final int[] THUMBNAIL_RES_ID_LIST = {
        R.id.coming_soon_thumbnail1,
        R.id.coming_soon_thumbnail2,
        R.id.coming_soon_thumbnail3,
        R.id.coming_soon_thumbnail4,
        R.id.coming_soon_thumbnail5,
        R.id.coming_soon_thumbnail6,
        R.id.coming_soon_thumbnail7,
        R.id.coming_soon_thumbnail8
    };

    private LayoutInflater mInflater = null;

    /**
     * Newest-first list: new items go to index 0, so the end holds the oldest entries, which are
     * trimmed first.
     */
    private LinkedList<ComingSoonItem> mComingSoonItems = new LinkedList<ComingSoonItem>();

    private CreateButtonClickListener mListener;

    /**
     * Thumbnail adapters cached per uncompleted project id; each entry gets releaseAll before it
     * is dropped, in update, remove and release alike.
     */
    private LongSparseArray<HighlightListComingSoonThumbnailAdapter> mThumbnailAdapters =
        new LongSparseArray<HighlightListComingSoonThumbnailAdapter>();


    /**
     * Receives the row's item when that row's create button is tapped.
     */
    interface CreateButtonClickListener {
        void onClick(ComingSoonItem item);
    }

    /**
     * Creates adapter.
     *
     * @param context the context.
     * @param resource_id the resource id of the list item.
     * @param listener click event listener.
     */
    public HighlightListPastEventAdapter(Context context, int resource_id,
            CreateButtonClickListener listener) {
        mListener = listener;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the entry with the same uncompleted project id in place, keeping its position, or
     * inserts the item at the front when no entry matches.
     */
    public void updatePastItem(long uncompletedProjectId, ComingSoonItem item) {
        boolean isExist = false;
        if (item != null) {
            for (int i = 0; i < mComingSoonItems.size(); i++) {
                if (uncompletedProjectId == mComingSoonItems.get(i).getUncompletedProjectId()) {
                    isExist = true;
                    mComingSoonItems.set(i, item);
                    break;
                }
            }
        }
        if (!isExist) {
            mComingSoonItems.add(0, item);
        }
        // Example: with ten rows and a new id, the insert makes eleven, so the last (oldest) row
        // is removed and its thumbnail adapter released.
        while (mComingSoonItems.size() > PAST_EVENT_ITEM_MAX) {
            ComingSoonItem trimmed = mComingSoonItems.removeLast();
            if (trimmed != null) {
                long trimmedId = trimmed.getUncompletedProjectId();
                HighlightListComingSoonThumbnailAdapter trimmedAdapter = mThumbnailAdapters.get(trimmedId);
                if (trimmedAdapter != null) {
                    trimmedAdapter.releaseAll();
                }
                mThumbnailAdapters.remove(trimmedId);
            }
        }
        // The updated project's cached thumbnail adapter is released and dropped so the next
        // getView builds a new one from the item's current picked contents instead of showing the
        // old thumbnails.
        HighlightListComingSoonThumbnailAdapter thumbnailAdapter =
                mThumbnailAdapters.get(uncompletedProjectId);
        if (thumbnailAdapter != null) {
            thumbnailAdapter.releaseAll();
        }
        mThumbnailAdapters.remove(uncompletedProjectId);
        // Tells registered observers, such as the past-event list view, to rebuild their rows.
        notifyDataSetChanged();
    }

    /**
     * Removes only the first entry with a matching id; the thumbnail adapter cached for that id is
     * released even when no entry matched.
     */
    public void removePastItem(long uncompletedProjectId, ComingSoonItem item) {
        for (int i = 0; i < mComingSoonItems.size(); i++) {
            if (uncompletedProjectId == mComingSoonItems.get(i).getUncompletedProjectId()) {
                mComingSoonItems.remove(mComingSoonItems.get(i));
                break;
            }
        }
        HighlightListComingSoonThumbnailAdapter thumbnailAdapter =
                mThumbnailAdapters.get(uncompletedProjectId);
        if (thumbnailAdapter != null) {
            thumbnailAdapter.releaseAll();
        }
        mThumbnailAdapters.remove(uncompletedProjectId);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView;

        // Use last rowView to improve performance.
        rowView = (convertView == null) ? mInflater.inflate(R.layout.coming_soon_item_layout, parent, false)
                : convertView;

        final ComingSoonItem item = getItem(position);
        if (item != null) {
            // The progress view is hidden for every past-event row.
            setVisibilityForPieChartLayout(rowView, View.GONE);

            TextView primaryTextView = (TextView) rowView.findViewById(R.id.primary_text);
            primaryTextView.setText(item.getPrimaryText());

            TextView secondaryTextView = (TextView) rowView.findViewById(R.id.secondary_text);
            secondaryTextView.setText(item.getSecondaryText());

            Button createButton = (Button) rowView.findViewById(R.id.create_button);
            LinearLayout thumbnailLayout = (LinearLayout) rowView.findViewById(R.id.coming_soon_thumbnail);

            // Rows whose create button is disabled hide the thumbnail strip and clear the click
            // listener, because a reused row could still carry the previous item's listener.
            if (item.getCreateButtonEnable()) {
                createButton.setVisibility(View.VISIBLE);
                createButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onClick(item);
                            // Example: three picked contents out of eight required gives the label
                            // "ContentsStatus = 3/8".
                            String contentsStatus = "ContentsStatus = " + item.getPickedContents().size() + "/" + item.getRequiredContentsNum();
                            TrackingUtil.sendEvent("Past Event", "Create", contentsStatus, 0L);
                        }
                    }
                });
                setVisibilityForPieChartLayout(rowView, View.GONE);
                thumbnailLayout.setVisibility(View.VISIBLE);
                setThumbnail(thumbnailLayout, position);
            } else {
                createButton.setVisibility(View.GONE);
                createButton.setOnClickListener(null);
                thumbnailLayout.setVisibility(View.GONE);
            }
        }

        return rowView;
    }

    @Override
    public int getCount() {
        return mComingSoonItems.size();
    }

    @Override
    public ComingSoonItem getItem(int position) {
        return mComingSoonItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they shift whenever items are inserted or removed at the
        // front.
        return position;
    }

    /**
     * Releases and forgets every cached thumbnail adapter; the item list itself is kept, so a
     * later getView recreates adapters as needed.
     */
    public void release() {
        int count = mThumbnailAdapters.size();
        for (int i = 0; i < count; i++) {
            HighlightListComingSoonThumbnailAdapter adapter =
                    mThumbnailAdapters.get(mThumbnailAdapters.keyAt(i));
            if (adapter != null) {
                adapter.releaseAll();
            }
        }
        mThumbnailAdapters.clear();
    }

    /**
     * Returns the last, at most eight, picked contents, one per thumbnail slot. Example: with 11
     * picked the start offset is 3 and indices 3 to 10 are copied; with 5 picked, indices 0 to 4
     * are copied.
     */
    private List<ContentInfo> pickLaterContentsList(ComingSoonItem item) {
        List<ContentInfo> contentsList = new LinkedList<ContentInfo>();
        if (item != null) {
            List<ContentInfo> prev_contentsList = item.getPickedContents();
            int count = Math.min(THUMBNAIL_RES_ID_LIST.length, prev_contentsList.size());

            int i = 0;
            if (prev_contentsList.size() > THUMBNAIL_RES_ID_LIST.length) {
                i = prev_contentsList.size() - THUMBNAIL_RES_ID_LIST.length;
            }

            for (int j = 0; j < count; j++) {
                contentsList.add(prev_contentsList.get(i+j));
            }
        }

        return contentsList;
    }

    /**
     * Binds one row's thumbnail strip, reusing the adapter cached for the item's project id or
     * creating and caching one from pickLaterContentsList.
     */
    private void setThumbnail(View view, final int position) {
        // Set thumbnails of the contents
        final ComingSoonItem item = getItem(position);
        if (item != null) {
            final Context context = view.getContext();

            HighlightListComingSoonThumbnailAdapter thumbnailAdapter =
                    mThumbnailAdapters.get(item.getUncompletedProjectId());
            if (thumbnailAdapter == null) {
                thumbnailAdapter = new HighlightListComingSoonThumbnailAdapter(context, pickLaterContentsList(item));
                mThumbnailAdapters.append(item.getUncompletedProjectId(), thumbnailAdapter);
            }
            // The tag records which adapter currently owns this view; DataPreparedListenerImpl
            // compares against it to ignore late callbacks for a view that has been rebound.
            view.setTag(R.id.coming_soon_thumbnail, thumbnailAdapter);
            HighlightListComingSoonThumbnailAdapter.DataPreparedListener observer =
                    new DataPreparedListenerImpl(view, thumbnailAdapter);
            thumbnailAdapter.setDatePreparedListener(observer);

            // Slots at count and beyond are hidden.
            int count = Math.min(THUMBNAIL_RES_ID_LIST.length, item.getPickedContents().size());
            boolean isLandScape = SystemUtil.isLandScape(context);
            for (int i = 0; i < THUMBNAIL_RES_ID_LIST.length; i++) {
                View thumbView = view.findViewById(THUMBNAIL_RES_ID_LIST[i]);
                if (i >= count) {
                    thumbView.setVisibility(View.INVISIBLE);
                    continue;
                }
                // When the landscape check holds and all eight slots are filled, the first slot is
                // removed from layout while the other filled slots stay visible. Example: 3 picked
                // shows slots 0 to 2 and makes 3 to 7 invisible.
                if ((i == 0) && isLandScape &&
                        (THUMBNAIL_RES_ID_LIST.length <= item.getPickedContents().size())) {
                    thumbView.setVisibility(View.GONE);
                } else {
                    thumbView.setVisibility(View.VISIBLE);
                }
                // Slot i is bound from index i of the adapter's list, which holds the later
                // contents chosen by pickLaterContentsList.
                thumbnailAdapter.getView(i, thumbView, null);
            }
        }
    }

    private void setVisibilityForPieChartLayout(View convertView, int visibility) {
        View view = convertView.findViewById(R.id.progress);
        view.setVisibility(visibility);
    }

    /**
     * Redraws one thumbnail slot when its data becomes ready after the row was first bound.
     */
    private static class DataPreparedListenerImpl implements HighlightListComingSoonThumbnailAdapter.DataPreparedListener {

        private BaseAdapter mThumbnailAdapter;
        private View mParentView;

        public DataPreparedListenerImpl(View view, BaseAdapter adapter) {
            mParentView = view;
            mThumbnailAdapter = adapter;
        }

        @Override
        public void onPrepared(int index) {
            LogUtil.logD(TAG, "onPrepared() called" + ", " + "index=" + index);
            // Stops if the view now belongs to a different thumbnail adapter, so a stale load
            // cannot overwrite another item's thumbnail.
            if (mParentView.getTag(R.id.coming_soon_thumbnail) != mThumbnailAdapter) {
                return;
            }
            View thumbView = mParentView.findViewById(THUMBNAIL_RES_ID_LIST[index]);
            mThumbnailAdapter.getView(index, thumbView, null);
        }
    }
}
