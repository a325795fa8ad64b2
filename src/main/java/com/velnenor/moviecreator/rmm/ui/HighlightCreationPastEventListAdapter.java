/*
 * Backs a list of at most ten past items, newest first, each row showing two texts, a create
 * button and up to eight thumbnails. Items are matched by uncompleted project id: updatePastItem
 * replaces or prepends an item and trims the overflow, and removePastItem drops one. setThumbnail
 * creates one thumbnail adapter per id on first bind and caches it in a LongSparseArray. Updating,
 * trimming or removing an item releases and evicts its cached adapter, so the next bind rebuilds
 * it from the item's current contents. Rows whose item is null or has its create button disabled
 * are bound as GONE views.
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
import com.velnenor.moviecreator.rmm.highlight.ContentInfo;
import com.velnenor.moviecreator.util.LogUtil;

import java.util.LinkedList;
import java.util.List;

public class HighlightCreationPastEventListAdapter extends BaseAdapter {
    private static final String TAG = HighlightCreationPastEventListAdapter.class.getSimpleName();
    /**
     * Cap enforced by the trim loop in updatePastItem.
     */
    private static final int PAST_EVENT_ITEM_MAX = 10;

    /**
     * One slot per thumbnail view, so a row shows at most eight contents.
     */
    private static final int[] THUMBNAIL_VIEW_ID_LIST = new int[] {
            R.id.list_item_thumbnail_1, R.id.list_item_thumbnail_2, R.id.list_item_thumbnail_3,
            R.id.list_item_thumbnail_4, R.id.list_item_thumbnail_5, R.id.list_item_thumbnail_6,
            R.id.list_item_thumbnail_7, R.id.list_item_thumbnail_8
    };

    private LayoutInflater mInflater = null;
    /**
     * No-op default so mListener is never null; the constructor replaces it only with a non-null
     * listener.
     */
    private CreateButtonClickListener mListener = new CreateButtonClickListener() {
        @Override
        public void onClick(ComingSoonItem item) {}
    };

    private LinkedList<ComingSoonItem> mComingSoonItems = new LinkedList<ComingSoonItem>();

    /**
     * Thumbnail adapters keyed by uncompleted project id; each entry owns resources freed by
     * releaseAll().
     */
    private LongSparseArray<HighlightListComingSoonThumbnailAdapter> mThumbnailAdapters =
        new LongSparseArray<HighlightListComingSoonThumbnailAdapter>();

    public HighlightCreationPastEventListAdapter(Context context, CreateButtonClickListener listener) {
        mInflater = LayoutInflater.from(context);
        if (null != listener) {
            mListener = listener;
        }
    }

    /**
     * A null item skips the search and is always prepended. For example, with ten items and a new
     * id, the list grows to eleven and the loop below removes the oldest and releases its
     * thumbnails.
     */
    public void updatePastItem(long uncompletedId, ComingSoonItem item) {
        boolean isExistItem = false;
        if (item != null) {
            for (int i = 0; i < mComingSoonItems.size(); i++) {
                if (mComingSoonItems.get(i) != null && uncompletedId == mComingSoonItems.get(i).getUncompletedProjectId()) {
                    isExistItem = true;
                    mComingSoonItems.set(i, item);
                    break;
                }
            }
        }

        if (!isExistItem) {
            mComingSoonItems.add(0, item);
        }

        // Trimmed items lose their cached thumbnail adapter too, so no cache entry outlives its
        // row.
        while (mComingSoonItems.size() > PAST_EVENT_ITEM_MAX) {
            ComingSoonItem trimmedItem = mComingSoonItems.removeLast();
            if (trimmedItem != null) {
                HighlightListComingSoonThumbnailAdapter trimmedThumb = mThumbnailAdapters.get(trimmedItem.getUncompletedProjectId());
                if (trimmedThumb != null) {
                    trimmedThumb.releaseAll();
                }
                mThumbnailAdapters.remove(trimmedItem.getUncompletedProjectId());
            }
        }

        // The updated id's adapter is dropped even when the item was replaced in place, so its
        // thumbnails are rebuilt from the new item's contents.
        HighlightListComingSoonThumbnailAdapter thumbAdaper = mThumbnailAdapters.get(uncompletedId);
        if (thumbAdaper != null) {
            thumbAdaper.releaseAll();
        }

        mThumbnailAdapters.remove(uncompletedId);

        notifyDataSetChanged();
    }

    /**
     * Only the first item with a matching id is removed; the cached adapter for that id is
     * released even if no item matched.
     */
    public void removePastItem(long uncompletedId, ComingSoonItem item) {
        for (int i = 0; i < mComingSoonItems.size(); i++) {
            if (mComingSoonItems.get(i) != null && uncompletedId == mComingSoonItems.get(i).getUncompletedProjectId()) {
                mComingSoonItems.remove(mComingSoonItems.get(i));
                break;
            }
        }

        HighlightListComingSoonThumbnailAdapter thumbAdaper = mThumbnailAdapters.get(uncompletedId);
        if (thumbAdaper != null) {
            thumbAdaper.releaseAll();
        }

        mThumbnailAdapters.remove(uncompletedId);

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.dialog_highlight_creation_past_event_list_item, parent, false);
            // The holder is created once per inflated view and reused when the view is recycled.
            convertView.setTag(new ViewHolder(convertView));
        }

        final ComingSoonItem item = (ComingSoonItem)getItem(position);
        if (item != null && item.getCreateButtonEnable() ) {
            // a recycled view may have been hidden for another item
            convertView.setVisibility(View.VISIBLE);
            ViewHolder holder = (ViewHolder)convertView.getTag();
            holder.primaryText.setText(item.getPrimaryText());
            holder.secondaryText.setText(item.getSecondaryText());
            // A new click listener is set on every bind so a recycled button reports the item now
            // shown.
            holder.createButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onClick(item);
                }
            });

            setThumbnail(holder.thumbnailList, position);

        } else {
            // The row is hidden but still counted by getCount(), so positions stay aligned with
            // mComingSoonItems.
            convertView.setVisibility(View.GONE);
        }

        return convertView;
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
        // The id is the position, so ids shift whenever an item is prepended or removed.
        return position;
    }


    private static final class ViewHolder {
        public final TextView primaryText;
        public final TextView secondaryText;
        public final Button createButton;
        public final LinearLayout thumbnailList;

        private ViewHolder(View view) {
            this.primaryText = (TextView)view.findViewById(R.id.primary_text);
            this.secondaryText = (TextView)view.findViewById(R.id.secondary_text);
            this.createButton = (Button)view.findViewById(R.id.button_create);
            this.thumbnailList = (LinearLayout)view.findViewById(R.id.list_thumbnail);
        }
    }

    interface CreateButtonClickListener {
        void onClick(ComingSoonItem item);
    }

    /**
     * Frees every cached thumbnail adapter but keeps the items; a later getView creates fresh
     * adapters.
     */
    public void release() {
        final int count = mThumbnailAdapters.size();
        for (int i = 0; i < count; ++i) {
            HighlightListComingSoonThumbnailAdapter preThumb = mThumbnailAdapters.get(mThumbnailAdapters.keyAt(i));
            if (preThumb != null) {
                preThumb.releaseAll();
            }
        }

        mThumbnailAdapters.clear();
    }


    /**
     * Takes the last up to eight picked contents. With 11 contents, start is 3 and indices 3 to 10
     * are copied; with 5, start is 0 and all are copied. The item's picked-contents list is
     * expected to be non-null.
     */
    private List<ContentInfo> pickLaterContentsList(ComingSoonItem item) {
        List<ContentInfo> contentsList = new LinkedList<ContentInfo>();
        if (item != null) {
            List<ContentInfo> prevContentsList = item.getPickedContents();

            final int n = Math.min(THUMBNAIL_VIEW_ID_LIST.length, prevContentsList.size());
            int start = (prevContentsList.size() > THUMBNAIL_VIEW_ID_LIST.length) ? (prevContentsList.size() - THUMBNAIL_VIEW_ID_LIST.length) : 0;
            for (int i = 0; i < n; i++) {
                contentsList.add(prevContentsList.get(start + i));
            }
        }

        return contentsList;
    }


    /**
     * The cached adapter keeps the contents chosen at creation. The prepared listener is reset on
     * every bind to the row view now showing this item, so thumbnails that finish loading later
     * are drawn into that row.
     */
    private void setThumbnail(View v, int pos) {
        ComingSoonItem item = getItem(pos);
        if (item == null) {
            return;
        }
        Context context = v.getContext();

        HighlightListComingSoonThumbnailAdapter tAdapter = mThumbnailAdapters.get(item.getUncompletedProjectId());
        if (tAdapter == null) {
            // do not need update contentsList after initialization.
            tAdapter = new HighlightListComingSoonThumbnailAdapter(context, pickLaterContentsList(item));
            mThumbnailAdapters.append(item.getUncompletedProjectId(), tAdapter);
        }
        tAdapter.setDatePreparedListener(new DataPreparedListenerImpl(v, tAdapter));

        // Slots up to n are bound and shown; the remaining slots of a recycled row are hidden.
        final int n = Math.min(THUMBNAIL_VIEW_ID_LIST.length, item.getPickedContents().size());
        for (int i = 0; i < THUMBNAIL_VIEW_ID_LIST.length; i++) {
            View thumbView = v.findViewById(THUMBNAIL_VIEW_ID_LIST[i]);
            if (i < n) {
                tAdapter.getView(i, thumbView, (ViewGroup)v);
                thumbView.setVisibility(View.VISIBLE);

            } else {
                thumbView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebinds a single thumbnail slot when its data is ready; pos must be below eight because it
     * indexes THUMBNAIL_VIEW_ID_LIST.
     */
    private static class DataPreparedListenerImpl implements HighlightListComingSoonThumbnailAdapter.DataPreparedListener {
        private View mParentView;
        private BaseAdapter mThumbnailAdapter;

        public DataPreparedListenerImpl(View v, BaseAdapter adapter) {
            mParentView = v;
            mThumbnailAdapter = adapter;
        }

        @Override
        public void onPrepared(int pos) {
            LogUtil.logD(TAG, "onPrepared() called, index=" + pos);
            View thumbView = mParentView.findViewById(THUMBNAIL_VIEW_ID_LIST[pos]);
            mThumbnailAdapter.getView(pos, thumbView, null);
        }
    };

}
