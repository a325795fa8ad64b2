/*
 * Shows at most one pending "latest event" item as a single list row, or hides the row when there
 * is no item or its create button is disabled. getView binds the item's two texts, sends
 * create-button clicks to the listener, and fills up to eight thumbnail slots through a lazily
 * built HighlightListComingSoonThumbnailAdapter fed with the last picked contents. That adapter
 * loads bitmaps in the background and reports each finished index to DataPreparedListenerImpl,
 * which rebinds the matching slot in the row. updateItem drops the thumbnail adapter so the next
 * bind rebuilds it for the new item, and release() must be called when the list is done.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.content.Context;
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

/**
 * An Adapter to show list of Event of HighlightList screen.
 *
 */
public class HighlightCreationLatestEventListAdapter extends BaseAdapter {

    private static final String TAG = HighlightCreationLatestEventListAdapter.class.getSimpleName();

    /**
     * Fixed thumbnail slots in the row layout, so at most eight thumbnails are shown. Position i
     * in the thumbnail adapter is drawn into slot i.
     */
    private static final int[] THUMBNAIL_VIEW_ID_LIST = {
            R.id.list_item_thumbnail_1,
            R.id.list_item_thumbnail_2,
            R.id.list_item_thumbnail_3,
            R.id.list_item_thumbnail_4,
            R.id.list_item_thumbnail_5,
            R.id.list_item_thumbnail_6,
            R.id.list_item_thumbnail_7,
            R.id.list_item_thumbnail_8,
    };

    private LayoutInflater mInflater = null;
    /**
     * No-op default, so mListener is never null and clicks need no null check. The constructor
     * replaces it only when a listener is given.
     */
    private CreateButtonClickListener mListener = new CreateButtonClickListener() {
        @Override
        public void onClick(final ComingSoonItem item) {
        }
    };
    /**
     * The only row's data; getCount is 1 when it is set and 0 when it is null.
     */
    private ComingSoonItem mItem = null;
    /**
     * Built on the first bind after each item change and owned here, including its background
     * loader, until updateItem or release frees it.
     */
    private HighlightListComingSoonThumbnailAdapter mThumbnailAdapter = null;

    /**
     * Constructor.
     *
     * @param context the context
     * @param listener the button click listener
     */
    public HighlightCreationLatestEventListAdapter(final Context context,
            final CreateButtonClickListener listener) {
        super();
        mInflater = LayoutInflater.from(context);
        if (listener != null) {
            mListener = listener;
        }
    }

    /**
     * Update ListView for the updated list items.
     *
     * @param item the updated item or null to remove the item.
     */
    public void updateItem(final ComingSoonItem item) {
        // Both branches store the argument, so a null argument clears the row.
        if (item == null) {
            mItem = null;
        } else {
            mItem = item;
        }

        // Without this step the cached adapter would keep showing and loading the previous item's
        // thumbnails.
        if (mThumbnailAdapter != null) {
            mThumbnailAdapter.releaseAll();
            mThumbnailAdapter = null;
        }

        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        // A recycled row already carries its ViewHolder tag, so only fresh rows are inflated and
        // tagged.
        if (view == null) {
            view = mInflater.inflate(
                    R.layout.dialog_highlight_creation_past_event_list_item, parent, false);
            view.setTag(new ViewHolder(view));
        }

        final ComingSoonItem item = getItem(position);
        // The row is hidden rather than removed, so getCount stays 1 while an item exists.
        if (item == null || !item.getCreateButtonEnable()) {
            view.setVisibility(View.GONE);

        } else {
            view.setVisibility(View.VISIBLE);
            final ViewHolder holder = (ViewHolder) view.getTag();

            holder.primaryText.setText(item.getPrimaryText());
            holder.secondaryText.setText(item.getSecondaryText());
            // A new click listener is set on each bind so it captures the item being shown now and
            // not one from an earlier bind.
            holder.createButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View arg0) {
                    mListener.onClick(item);
                }
            });

            setThumbnail(holder.thumbnailList, position);
        }

        return view;
    }

    @Override
    public int getCount() {
        // Zero or one row, never more.
        return mItem == null ? 0 : 1;
    }

    @Override
    public ComingSoonItem getItem(final int position) {
        // Position is ignored because there is at most one row.
        return mItem;
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    /** If you have finished with this adapter to release all resources. */
    public void release() {
        if (mThumbnailAdapter != null) {
            mThumbnailAdapter.releaseAll();
            mThumbnailAdapter = null;
        }
    }

    /**
     * Listener to get notification when create button clicked.
     *
     */
    interface CreateButtonClickListener {
        void onClick(ComingSoonItem item);
    }

    /**
     * ViewHolder for "past event" list item.
     *
     */
    private static final class ViewHolder {
        public final TextView primaryText;
        public final TextView secondaryText;
        public final Button createButton;
        public final LinearLayout thumbnailList;

        private ViewHolder(final View view) {
            primaryText = (TextView) view.findViewById(R.id.primary_text);
            secondaryText = (TextView) view.findViewById(R.id.secondary_text);
            createButton = (Button) view.findViewById(R.id.button_create);
            thumbnailList = (LinearLayout) view.findViewById(R.id.list_thumbnail);
        }
    }

    /**
     * Returns the last up to eight picked contents, in list order. With 11 contents, i = 11 - 8 =
     * 3 and indices 3 to 10 are copied. With 5 contents, i = 0 and all five are copied. A null
     * item gives an empty list.
     */
    private List<ContentInfo> pickLaterContentsList(final ComingSoonItem item) {
        final List<ContentInfo> contentsList = new LinkedList<ContentInfo>();

        if (item != null) {
            final List<ContentInfo> prev_contentsList = item.getPickedContents();

            final int count = Math.min(THUMBNAIL_VIEW_ID_LIST.length, prev_contentsList.size());
            final int i
                = prev_contentsList.size() > THUMBNAIL_VIEW_ID_LIST.length
                    ? prev_contentsList.size() - THUMBNAIL_VIEW_ID_LIST.length : 0;
            for (int j=0; j < count; j++) {
                contentsList.add(
                        prev_contentsList.get(i + j));
            }
        }

        return contentsList;
    }

    /**
     * view is the row's thumbnail LinearLayout; the slot views inside it are found by id.
     */
    private void setThumbnail(final View view, final int position) {
        if (mItem != null) {
            final Context context = view.getContext();
            // Constructing the adapter already queues every thumbnail load. The observer keeps
            // this layout so that later loads paint into these same slot views.
            if (mThumbnailAdapter == null) {
                mThumbnailAdapter = new HighlightListComingSoonThumbnailAdapter(context, pickLaterContentsList(mItem));
                DataPreparedListenerImpl observer = new DataPreparedListenerImpl(view, mThumbnailAdapter);
                mThumbnailAdapter.setDatePreparedListener(observer);
            }

            // Equals the size of the list built by pickLaterContentsList, so every visible slot
            // has a matching content index.
            final int count = Math.min(THUMBNAIL_VIEW_ID_LIST.length, mItem.getPickedContents().size());
            for (int i=0; i < THUMBNAIL_VIEW_ID_LIST.length; i++) {
                final View thumbView = view.findViewById(THUMBNAIL_VIEW_ID_LIST[i]);

                if (i < count) {
                    // Enable thumbnail
                    mThumbnailAdapter.getView(i, thumbView, (ViewGroup) view);
                    thumbView.setVisibility(View.VISIBLE);

                } else {
                    // Disable thumbnail
                    thumbView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * DataPreparedListener observer implementation for list of "Coming soon" UI thumbnails.
     *
     */
    private static class DataPreparedListenerImpl implements HighlightListComingSoonThumbnailAdapter.DataPreparedListener{
        /**
         * Row layout whose slot views are rebound; it stays the same for as long as the thumbnail
         * adapter lives.
         */
        private View mParentView;
        private BaseAdapter mThumbnailAdapter;

        /** Constructor.
         * @param view
         * @param adapter
         */
        public DataPreparedListenerImpl(View view, BaseAdapter adapter) {
            super();
            mParentView = view;
            mThumbnailAdapter = adapter;
        }

        @Override
        public void onPrepared(int index) {
            // Runs on the thread that posted the load result, through the thumbnail adapter's
            // Handler.
            LogUtil.logD(TAG, "onPrepared() called," +
                    " index=" + index);

            // index is a thumbnail-adapter position, which is below eight because the adapter
            // holds at most eight contents. The null parent is accepted because the thumbnail
            // adapter's getView ignores its parent.
            final View thumbView = mParentView.findViewById(THUMBNAIL_VIEW_ID_LIST[index]);
            mThumbnailAdapter.getView(index, thumbView, null);
        }
    }
}
