package com.velnenor.moviecreator.rmm.cardview;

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

import java.util.LinkedList;
import java.util.List;

/**
 * The list adapter for the highlight creation dialog, current only one
 * available item in the list to show to the user. The first item will always be
 * the latest event item.
 */
class HighlightCreationLatestEventListAdapter extends BaseAdapter {

    /** The button click listener. */
    interface CreateButtonClickListener {
        /**
         * On click event.
         * @param item The relative {@link ComingSoonItem} mapped to the clicked button.
         */
        public void onClick(ComingSoonItem item);
    }

    /**
     * These are the eight thumbnail slots. The array length caps how many picked contents are
     * shown, and every index passed to onPrepared must be below it.
     */
    private static final int[] THUMBNAIL_VIEW_ID_LIST = {
        R.id.list_item_thumbnail_1,
        R.id.list_item_thumbnail_2,
        R.id.list_item_thumbnail_3,
        R.id.list_item_thumbnail_4,
        R.id.list_item_thumbnail_5,
        R.id.list_item_thumbnail_6,
        R.id.list_item_thumbnail_7,
        R.id.list_item_thumbnail_8
    };

    private LayoutInflater mInflater = null;
    /**
     * The no-op default keeps mListener non-null, so the click handler needs no null check.
     */
    private CreateButtonClickListener mListener = new CreateButtonClickListener() {
        @Override
        public void onClick(ComingSoonItem item) {
            // Do nothing.
        }
    };
    private ComingSoonItem mItem = null;
    private HighlightListComingSoonThumbnailAdapter mThumbnailAdapter = null;

    /**
     * Set the view for a coming soon item.
     * @param context The context to be used for layout inflater and other uses.
     * @param listener The listener for create button.
     */
    public HighlightCreationLatestEventListAdapter(
            Context context,
            CreateButtonClickListener listener) {
        mInflater = LayoutInflater.from(context);
        if (listener != null) {
            mListener = listener;
        }
    }

    /**
     * Update the item in the list.
     * @param item The item in the list.
     */
    public void updateItem(ComingSoonItem item) {
        // Passing null empties the list, because getCount then returns 0.
        if (item == null) {
            mItem = null;
        } else {
            mItem = item;
        }

        // The thumbnail adapter is released and set to null so the new adapter
        // will be created later on.
        if (mThumbnailAdapter != null) {
            mThumbnailAdapter.releaseAll();
            mThumbnailAdapter = null;
        }

        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Inflates only when there is no recycled view, and keeps the ViewHolder in the tag for
        // reuse.
        if (view == null) {
            view = mInflater.inflate(R.layout.dialog_highlight_creation_past_event_list_item,
                parent, false);
            view.setTag(new ViewHolder(view));
        }

        final ComingSoonItem item = getItem(position);
        // A row whose create button is disabled is hidden instead of bound.
        if (item != null && item.getCreateButtonEnable()) {
            view.setVisibility(View.VISIBLE);
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.primaryText.setText(item.getPrimaryText());
            holder.secondaryText.setText(item.getSecondaryText());
            // The listener captures this item, so a click reports the item shown when the view was
            // bound.
            holder.createButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onClick(item);
                }
            });

            setThumbnail(holder.thumbnailList, position);
        } else {
            view.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public int getCount() {
        // The list has at most one row, and getItem ignores position.
        return mItem == null ? 0 : 1;
    }

    @Override
    public ComingSoonItem getItem(int position) {
        return mItem;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Release the used resources.
     */
    public void release() {
        if (mThumbnailAdapter != null) {
            mThumbnailAdapter.releaseAll();
            mThumbnailAdapter = null;
        }
    }

    /**
     * Returns the last picked contents, up to the slot count, in list order. With 11 picked the
     * start index is 3, giving indices 3 to 10; with 5 picked it gives 0 to 4.
     */
    private List<ContentInfo> pickLaterContentsList(ComingSoonItem item) {
        List<ContentInfo> contentInfoList = new LinkedList<ContentInfo>();
        if (item != null) {
            List<ContentInfo> pickedContents = item.getPickedContents();
            int requiredContents = THUMBNAIL_VIEW_ID_LIST.length;
            int totalPickedContents = pickedContents.size();
            int pickStartIndex;
            int i;

            requiredContents = Math.min(requiredContents, totalPickedContents);

            // Get the last requiredContents items.
            pickStartIndex = totalPickedContents > THUMBNAIL_VIEW_ID_LIST.length
                ? totalPickedContents - THUMBNAIL_VIEW_ID_LIST.length : 0;

            for (i = 0; i < requiredContents; ++i) {
                contentInfoList.add(pickedContents.get(pickStartIndex + i));
            }
        }
        return contentInfoList;
    }

    private void setThumbnail(View view, final int position) {
        if (mItem == null) {
            return;
        }

        Context context = view.getContext();

        // The thumbnail adapter is built once per item and reused on later getView calls. Only
        // updateItem or release drops it.
        if (mThumbnailAdapter == null) {
            mThumbnailAdapter = new HighlightListComingSoonThumbnailAdapter(
                context, pickLaterContentsList(mItem));
            // The listener keeps the thumbnail container so a slot can be redrawn once its data is
            // ready.
            DataPreparedListenerImpl preparedListener = new DataPreparedListenerImpl(
                view, mThumbnailAdapter);
            mThumbnailAdapter.setDatePreparedListener(preparedListener);
        }

        // Show and hide the thumbnails.
        int i;
        // The visible count matches the size of pickLaterContentsList. With 11 picked, all 8 slots
        // show; with 3 picked, 3 show and 5 are hidden.
        int itemNum = Math.min(THUMBNAIL_VIEW_ID_LIST.length,
            mItem.getPickedContents().size());
        for (i = 0; i < THUMBNAIL_VIEW_ID_LIST.length; ++i) {
            View thumbnailView = view.findViewById(THUMBNAIL_VIEW_ID_LIST[i]);

            if (i < itemNum) {
                mThumbnailAdapter.getView(i, thumbnailView, (ViewGroup) view);

                // This is the activated thumbnail, show it.
                thumbnailView.setVisibility(View.VISIBLE);
            } else {
                // Any left unused view will be set to gone.
                thumbnailView.setVisibility(View.GONE);
            }
        }
    }

    private static final class ViewHolder {
        public final TextView primaryText;
        public final TextView secondaryText;
        public final Button createButton;
        public final LinearLayout thumbnailList;

        private ViewHolder(View view) {
            primaryText = (TextView) view.findViewById(R.id.primary_text);
            secondaryText = (TextView) view.findViewById(R.id.secondary_text);
            createButton = (Button) view.findViewById(R.id.button_create);
            thumbnailList = (LinearLayout) view.findViewById(R.id.list_thumbnail);
        }
    }

    /**
     * Redraws one thumbnail slot in place when the thumbnail adapter reports that its data is
     * ready.
     */
    private static class DataPreparedListenerImpl implements
    HighlightListComingSoonThumbnailAdapter.DataPreparedListener {

        private View mParentView;
        private BaseAdapter mThumbnailAdapter;

        /**
         * The Constructor.
         * @param parentView The parent view.
         * @param thumbnailAdapter The thumbnail image adapter.
         */
        public DataPreparedListenerImpl(View parentView, BaseAdapter thumbnailAdapter) {
            mParentView = parentView;
            mThumbnailAdapter = thumbnailAdapter;
        }

        /**
         * index selects a slot in THUMBNAIL_VIEW_ID_LIST, so it must be below 8.
         */
        @Override
        public void onPrepared(int index) {
            // Update the related thumbnail view.
            View view = mParentView.findViewById(THUMBNAIL_VIEW_ID_LIST[index]);
            mThumbnailAdapter.getView(index, view, null);
        }
    }
}
