/*
 * Supplies a RecyclerView adapter holding at most one instruction card, which has a single "got
 * it" button. createRemoveFacebookAdapter includes the card's id only while the dismissal
 * preference is unset, and maps that id to its view type. A button press looks up the id stored in
 * the button's tag and passes its index to removeItem. onRemoveItem drops the id and stores the
 * dismissal, and onUndoDeletion reinserts it and clears the stored flag. Swiping is disabled for
 * every position.
 */
package com.velnenor.moviecreator.rmm.cardview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.util.PreferenceDataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class RemoveFacebookProvider {
    /**
     * REMOVE_INSTRUCTION is the card's view type and REMOVE_INSTRUCTION_ITEM_ID its item id; the
     * map built below links the id to the type.
     */
    private static final int REMOVE_INSTRUCTION = 7;
    private static final long REMOVE_INSTRUCTION_ITEM_ID = 7;

    private Context mContext;

    public RemoveFacebookProvider(Context context) {
        mContext = context;
    }

    /**
     * Only the instruction card's id is backed by a preference, and any other id counts as not
     * removed.
     */
    private boolean isCardViewRemoved(long itemId) {
        if (itemId == REMOVE_INSTRUCTION_ITEM_ID)
            return PreferenceDataUtil.isRemoveFacebookCardDismissed(mContext);
        else
            return false;
    }

    public RemoveFacebookAdapter createRemoveFacebookAdapter() {
        // The list is empty once the card was dismissed, so the adapter then reports zero items.
        // The map always keeps the mapping, so a reinserted id still resolves to its view type.
        List<Long> list = new ArrayList<>();

        if (!isCardViewRemoved(REMOVE_INSTRUCTION_ITEM_ID))
            list.add(REMOVE_INSTRUCTION_ITEM_ID);

        Map<Long, Integer> map = new HashMap<>();
        map.put(REMOVE_INSTRUCTION_ITEM_ID, REMOVE_INSTRUCTION);

        return new RemoveFacebookAdapter(mContext, list, map) {
            @Override
            public boolean hasViewType(int type) {
                return type == REMOVE_INSTRUCTION;
            }
        };
    }

    /**
     * mRemovedItemId holds the id last removed, which onUndoDeletion puts back.
     */
    private static class RemoveFacebookAdapter extends CardViewAdapter<Void, Void> {
        private Context mContext;
        private LayoutInflater mInflater;
        private long mRemovedItemId;
        private final List<Long> mRemoveFacebookViewList;
        private final Map<Long, Integer> mItemIdAndViewType;

        @Override
        public boolean hasViewType(int type) {
            return type == REMOVE_INSTRUCTION;
        }

        public RemoveFacebookAdapter(Context context, List<Long> removeFacebookViewList, Map<Long, Integer> itemIdAndViewType) {
            super(Void.class);
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mRemoveFacebookViewList = removeFacebookViewList;
            mItemIdAndViewType = itemIdAndViewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            if (viewType == REMOVE_INSTRUCTION) {
                return RemoveFacebookHolder.inflate(mInflater, viewGroup, mOnClickListener);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder.getItemViewType() == REMOVE_INSTRUCTION) {
                onBindViewHolder((RemoveFacebookHolder) viewHolder, position);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The type comes from the id at this position, looked up in the map. The result is -1
            // when the list or map is null, the position is out of range, or the id has no
            // mapping.
            return (mItemIdAndViewType != null && mRemoveFacebookViewList != null && position >= 0 && mRemoveFacebookViewList.size() > position && mItemIdAndViewType
                    .containsKey(mRemoveFacebookViewList.get(position))) ? mItemIdAndViewType.get(mRemoveFacebookViewList.get(position)) : -1;
        }

        @Override
        public long getItemId(int position) {
            return (mRemoveFacebookViewList != null && position >= 0 && mRemoveFacebookViewList.size() > position) ? mRemoveFacebookViewList
                    .get(position) : RecyclerView.NO_ID;
        }

        @Override
        public int getItemCount() {
            return mRemoveFacebookViewList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return -1;
        }

        @Override
        public boolean isSwipeEnabled(int position) {
            return false;
        }

        @Override
        public boolean onRemoveItem(int position) {
            if (mRemoveFacebookViewList.size() <= position) {
                return false;
            }

            // The id is remembered before removal so that undo can reinsert the same id.
            mRemovedItemId = mRemoveFacebookViewList.get(position);

            if (!mRemoveFacebookViewList.contains(mRemovedItemId)) {
                return false;
            }

            // A primitive long cannot narrow to remove(int), so Java boxes it and calls
            // remove(Object), which deletes by value rather than by index.
            mRemoveFacebookViewList.remove(mRemovedItemId);
            // Storing true makes isCardViewRemoved report the card as gone, so later adapters
            // built by the provider leave it out.
            saveToSharedPreference(mRemovedItemId, true);
            notifyItemRemoved(position);
            return true;
        }

        @Override
        public boolean onUndoDeletion(int position) {
            // Undo is refused while the id is still present, so a repeated undo cannot insert it
            // twice.
            if (mRemoveFacebookViewList.contains(mRemovedItemId)) {
                return false;
            }

            mRemoveFacebookViewList.add(position, mRemovedItemId);
            saveToSharedPreference(mRemovedItemId, false);
            notifyItemInserted(position);
            return true;
        }

        static class RemoveFacebookHolder extends RecyclerView.ViewHolder {
            private Button cancelButton;

            static RemoveFacebookHolder inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, View.OnClickListener onClickListener) {
                RemoveFacebookHolder holder = new RemoveFacebookHolder(layoutInflater.inflate(R.layout.highlight_list_remove_facebook_event, viewGroup, false),
                        onClickListener);
                return holder;
            }

            public RemoveFacebookHolder(View itemView, View.OnClickListener onClickListener) {
                super(itemView);
                TextView primary = (TextView) itemView.findViewById(R.id.primary_text);
                primary.setText(R.string.movie_creator2_strings_card_title_facebook_remove_txt);
                TextView secondary = (TextView) itemView.findViewById(R.id.secondary_text);
                secondary.setText(R.string.movie_creator2_strings_card_body_facebook_remove_txt);
                cancelButton = (Button) itemView.findViewById(R.id.secondary_action);
                cancelButton.setText(R.string.movie_creator2_strings_button_got_it_txt);
                cancelButton.setOnClickListener(onClickListener);
                final View createButton = itemView.findViewById(R.id.primary_action);
                createButton.setVisibility(View.GONE);
            }
        }

        private void onBindViewHolder(RemoveFacebookHolder holder, int position) {
            // The tag holds the boxed item id rather than the position, so the click handler finds
            // the card's current index even after the list has changed.
            holder.cancelButton.setTag(mRemoveFacebookViewList.get(position));
        }

        private void saveToSharedPreference(long id, boolean isDismissed) {
            if (id == REMOVE_INSTRUCTION_ITEM_ID)
                PreferenceDataUtil.setRemoveFacebookCardDismissed(mContext, isDismissed);
        }

        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.secondary_action) {
                    // The cast unboxes the Long set in onBindViewHolder. The click is ignored if
                    // that id is no longer in the list.
                    long key = (long) view.getTag();
                    if (!mRemoveFacebookViewList.contains(key)) {
                        return;
                    }

                    int index = mRemoveFacebookViewList.indexOf(key);
                    removeItem(index);
                }
            }
        };
    }
}
