/*
 * Builds two independent single-card RecyclerView adapters for a welcome list: a
 * welcome-instructions card and a create-now introduction card. Each factory method includes its
 * card only while its dismissal flag in PreferenceDataUtil is unset, and gives the adapter a map
 * from item id to view type. Both cards share one click listener: "Got it" asks the adapter to
 * remove the card and sends an analytics event, while "Learn more" on the welcome card opens a
 * locale-dependent web page. onRemoveItem stores the dismissal in preferences, and onUndoDeletion
 * reinserts the last removed card and clears its flag.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.gatracking.TrackingUtil;
import com.velnenor.moviecreator.util.LogUtil;
import com.velnenor.moviecreator.rmm.util.PreferenceDataUtil;
import com.velnenor.moviecreator.rmm.util.SystemUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Show the Welcome and Create Introduction Page
 */
public class WelcomeListProvider {

    private Context mContext;

    /**
     * View types; the item ids below have the same numbers, but the map passed to each adapter is
     * what links an id to its type.
     */
    private static final int WELCOME_INSTRUCTION = 1;
    private static final int CREATE_NOW = 2;

    /**
     * Constant IDs for the cards
     */
    private static final long WELCOME_INSTRUCTION_ITEM_ID = 1;
    private static final long CREATE_NOW_ITEM_ID = 2;

    /**
     * The context drives preference reads here and is handed to every adapter built.
     */
    public WelcomeListProvider(Context context) {
        mContext = context;
    }

    /**
     * Create the Welcome Adapter
     *
     * @return The Instance of WelcomeListAdapter
     */
    public WelcomeListAdapter createWelcomeAdapter() {
        // When the card was dismissed the list stays empty and the adapter reports zero items.
        List<Long> welcomeViewList = new ArrayList<>();
        if (!isCardViewRemoved(WELCOME_INSTRUCTION_ITEM_ID)) {
            welcomeViewList.add(WELCOME_INSTRUCTION_ITEM_ID);
        }

        // The map holds only the welcome id, so getItemViewType returns -1 for any other id.
        Map<Long, Integer> itemIdAndViewType = new HashMap<>();
        itemIdAndViewType.put(WELCOME_INSTRUCTION_ITEM_ID, WELCOME_INSTRUCTION);

        // The anonymous subclass narrows hasViewType to type 1 only, although the base adapter can
        // create holders for both types.
        return new WelcomeListAdapter(mContext, welcomeViewList, itemIdAndViewType) {

            @Override
            public boolean hasViewType(int viewType) {
                switch (viewType) {
                    case WELCOME_INSTRUCTION:
                        return true;

                }

                return false;
            }
        };
    }

    /**
     * Create the Create Now Adapter
     *
     * @return The Instance of WelcomeListAdapter
     */
    public WelcomeListAdapter createCreateNowAdapter() {
        // Same pattern as the welcome adapter: empty list when dismissed, and a map holding only
        // the create-now id.
        List<Long> welcomeViewList = new ArrayList<>();
        if (!isCardViewRemoved(CREATE_NOW_ITEM_ID)) {
            welcomeViewList.add(CREATE_NOW_ITEM_ID);
        }
        Map<Long, Integer> itemIdAndViewTypeList = new HashMap<>();
        itemIdAndViewTypeList.put(CREATE_NOW_ITEM_ID, CREATE_NOW);
        // hasViewType is narrowed to type 2 only for this adapter.
        return new WelcomeListAdapter(mContext, welcomeViewList, itemIdAndViewTypeList) {
            @Override
            public boolean hasViewType(int viewType) {
                switch (viewType) {
                    case CREATE_NOW:
                        return true;
                }

                return false;
            }
        };
    }

    /**
     * Maps each card id to its preference flag; the create-now card uses the instruction-card
     * flag, and unknown ids count as not removed.
     */
    private boolean isCardViewRemoved(long itemId) {
        if (itemId == WELCOME_INSTRUCTION_ITEM_ID) {
            return PreferenceDataUtil.isWelcomeCardDismissed(mContext);
        } else if (itemId == CREATE_NOW_ITEM_ID) {
            return PreferenceDataUtil.isInstructionCardDismissed(mContext);
        }
        return false;
    }

    private static class WelcomeListAdapter extends CardViewAdapter<Void, Void> {

        private final String TAG = WelcomeListAdapter.class.getSimpleName();

        /**
         * The caller's list is stored as is and is changed in place by remove and undo.
         */
        private final List<Long> mWelcomeViewList;

        private final Map<Long, Integer> mItemIdAndViewType;

        private LayoutInflater mInflater;

        private Context mContext;

        /**
         * Only the most recently removed id is kept, so undo can restore only that card; it is 0
         * before any removal.
         */
        private long mRemovedItemId;

        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked view's id decides the action: secondary_action is "Got it",
                // primary_action is "Learn more".
                switch (view.getId()) {
                    case R.id.secondary_action:
                        // the item id is stored as the view tag
                        long itemId = (long)view.getTag();
                        // A click whose tagged id is no longer in the list does nothing, so a
                        // second click after the card is gone is ignored.
                        if (mWelcomeViewList.contains(Long.valueOf(itemId))) {
                            // The primitive long is boxed to Long for the lookup, matching the
                            // Long elements in the list.
                            int itemPosition = mWelcomeViewList.indexOf(itemId);
                            removeItem(itemPosition);

                            String event;
                            // record the event for GA
                            if (WELCOME_INSTRUCTION_ITEM_ID == itemId) {
                                // Any id other than the welcome id is reported as the create-now
                                // introduction card.
                                event = "Card Welcome";
                            } else {
                                event = "Card create now introduction";
                            }
                            TrackingUtil.sendEvent(event,
                                                   "Got it",
                                                   null, 0);
                        }
                        break;
                    case R.id.primary_action:
                        // The Intent is rebuilt at click time; if no activity can handle it the
                        // click does nothing.
                        Intent intent = getLearnMoreIntent();
                        if (SystemUtil.canResolveIntent(mContext, intent)) {
                            // A failure to start the activity shows a short error toast, and the
                            // analytics event is sent only after a successful start.
                            try {
                                mContext.startActivity(intent);
                                TrackingUtil.sendEvent(
                                        "Card Welcome",
                                        "Learn more",
                                        null, 0);
                            } catch (Exception e) {
                                Toast.makeText(mContext,
                                               R.string.movie_creator_strings_error_fatal_txt,
                                               Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                }
            }
        };

        /**
         * The adapter keeps the given list and map rather than copying them.
         */
        public WelcomeListAdapter(Context context, List<Long> welcomeLIst, Map<Long, Integer> itemIdAndViewTypeList) {
            super(Void.class);
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mWelcomeViewList = welcomeLIst;
            mItemIdAndViewType = itemIdAndViewTypeList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            LogUtil.logD(TAG, "onCreateViewHolder : " + viewType);

            // The view type chooses the holder class and layout; unknown types return null.
            switch (viewType) {
                case WELCOME_INSTRUCTION:
                    return WelcomeInstructionHolder.inflate(mInflater, viewGroup, mOnClickListener);

                case CREATE_NOW:
                    return CreateNowViewHolder.inflate(mInflater, viewGroup, mOnClickListener);

                default:
                    break;
            }

            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            switch (viewHolder.getItemViewType()) {
                case WELCOME_INSTRUCTION:
                    onBindViewHolder((WelcomeInstructionHolder) viewHolder, position);
                    break;

                case CREATE_NOW:
                    onBindViewHolder((CreateNowViewHolder) viewHolder, position);
                    break;

                default:
                    break;
            }
        }

        /**
         * Returns false when the position is out of range. Example: list [1] and position 1 gives
         * false with nothing changed.
         */
        @Override
        public boolean onRemoveItem(int position) {
            LogUtil.logD(TAG, "removeItem, position=" + position);
            if (mWelcomeViewList.size() <= position) {
                return false;
            }
            mRemovedItemId = mWelcomeViewList.get(position);
            if (!mWelcomeViewList.contains(mRemovedItemId)) {
                return false;
            }
            // Boxing to Long removes the element by value, not by index.
            mWelcomeViewList.remove(Long.valueOf(mRemovedItemId));

            // The flag is saved before notifying so a later createWelcomeAdapter or
            // createCreateNowAdapter call leaves the card out.
            saveToSharedPreference(mRemovedItemId, true);

            notifyItemRemoved(position);

            return true;
        }

        /**
         * Reinserts only when the id is not already present, and position must be between 0 and
         * the list size. Example: id 2 removed from position 0, then undo at 0 restores the list
         * to [2] and clears the flag.
         */
        @Override
        public boolean onUndoDeletion(int position) {
            if (!mWelcomeViewList.contains(mRemovedItemId)) {
                mWelcomeViewList.add(position, mRemovedItemId);
                saveToSharedPreference(mRemovedItemId, false); //undo the delete action

                notifyItemInserted(position);

                return true;
            } else {
                return false;
            }
        }

        @Override
        public int getItemViewType(int position) {
            LogUtil.logD(TAG, "getItemViewType, position=" + position);
            // Returns -1 for a bad position or an id missing from the map. Example: welcome
            // adapter with list [1] and map {1 → 1} gives type 1 at position 0.
            if (null == mItemIdAndViewType || position < 0 || null == mWelcomeViewList
                    || mWelcomeViewList.size() <= position
                    || !mItemIdAndViewType.containsKey(Long.valueOf(mWelcomeViewList.get(position)))) {
                return -1;
            }
            return mItemIdAndViewType.get(mWelcomeViewList.get(position));
        }

        @Override
        public long getItemId(int position) {
            LogUtil.logD(TAG, "getItemId, position=" + position);
            // Item ids are the card ids 1 or 2, so each card keeps a stable id while it appears
            // once.
            if (position < 0 || mWelcomeViewList == null || mWelcomeViewList.size() <= position) {
                return -1;
            }
            return mWelcomeViewList.get(position);
        }

        @Override
        public int getItemCount() {
            return mWelcomeViewList.size();
        }

        @Override
        public int getItemPosition(Object item) {
            // Cards are never located by object, and swiping is disabled below.
            return RecyclerView.NO_POSITION;
        }

        @Override
        public boolean hasViewType(int viewType) {
            switch (viewType) {
                case WELCOME_INSTRUCTION:
                case CREATE_NOW:
                    return true;
            }

            return false;
        }

        @Override
        public boolean isSwipeEnabled(int position) {
            return false;
        }

        private void onBindViewHolder(WelcomeInstructionHolder holder,
                                      int position) {
            // The tag is the boxed Long id, which the click listener casts back to long.
            holder.cancelButton.setTag(mWelcomeViewList.get(position));
        }

        private void onBindViewHolder(CreateNowViewHolder viewHolder, int position) {
            viewHolder.cancelButton.setTag(mWelcomeViewList.get(position));
        }

        /**
         * Ids other than the two card ids are ignored.
         */
        private void saveToSharedPreference(long itemId, boolean isDismissed) {

            if (itemId == WELCOME_INSTRUCTION_ITEM_ID) {
                PreferenceDataUtil.setWelcomeCardDismissed(mContext, isDismissed);
            } else if (itemId == CREATE_NOW_ITEM_ID) {
                PreferenceDataUtil.setInstructionCardDismissed(mContext, isDismissed);
            }
        }

        /**
         * The vertical welcome card; all text and images are set once at construction, since bind
         * only updates the button tag.
         */
        static class WelcomeInstructionHolder extends RecyclerView.ViewHolder {

            private Button cancelButton;
            private Button detailButton;

            static WelcomeInstructionHolder inflate(LayoutInflater inflater,
                                                    ViewGroup parent,
                                                    View.OnClickListener onClickListener) {
                return new WelcomeInstructionHolder(
                        inflater.inflate(R.layout.card_vertical, parent, false), onClickListener);
            }

            public WelcomeInstructionHolder(View itemView, View.OnClickListener clickListener) {
                super(itemView);

                ImageView media = (ImageView) itemView.findViewById(R.id.media);
                media.setImageResource(R.drawable.mc_illust_welcome_card_img);

                ((TextView) itemView.findViewById(R.id.primary_text)).setText(
                        R.string.movie_creator2_strings_card_title_welcome_txt);
                ((TextView) itemView.findViewById(R.id.secondary_text)).setText(
                        R.string.movie_creator2_strings_card_body_welcome_txt);

                itemView.findViewById(R.id.tertiary_text).setVisibility(View.GONE);
                itemView.findViewById(R.id.text).setVisibility(View.GONE);

                cancelButton = (Button) itemView.findViewById(R.id.secondary_action);
                cancelButton.setText(R.string.movie_creator2_strings_button_got_it_txt);
                cancelButton.setOnClickListener(clickListener);

                detailButton = (Button)itemView.findViewById(R.id.primary_action);
                detailButton.setText(R.string.movie_creator2_strings_button_learn_more_txt);

                // "Learn more" is hidden when the default locale's country is CN or SG, or when no
                // activity can handle the Intent.
                String country = Locale.getDefault().getCountry();
                List<String> list = Arrays.asList(new String[]{"CN", "SG"});
                boolean isCountryOK = list.indexOf(country) < 0;

                // This check runs once when the holder is created; clicks check resolvability
                // again.
                if (SystemUtil.canResolveIntent(detailButton.getContext(), getLearnMoreIntent())
                        && isCountryOK) {
                    detailButton.setOnClickListener(clickListener);
                } else {
                    detailButton.setVisibility(View.GONE);
                }
            }
        }

        /**
         * The horizontal create-now card, which has only the "Got it" button.
         */
        static class CreateNowViewHolder extends RecyclerView.ViewHolder {

            private Button cancelButton;

            static CreateNowViewHolder inflate(LayoutInflater inflater,
                                               ViewGroup parent,
                                               View.OnClickListener onClickListener) {

                return new CreateNowViewHolder(
                        inflater.inflate(R.layout.card_horizontal, parent, false), onClickListener);
            }

            public CreateNowViewHolder(View itemView, View.OnClickListener clickListener) {
                super(itemView);

                ImageView media = (ImageView) itemView.findViewById(R.id.media);
                media.setImageResource(R.drawable.mc_illust_create_button_img);
                // FIT_XY stretches the illustration to the view bounds, ignoring its aspect ratio.
                media.setScaleType(ImageView.ScaleType.FIT_XY);

                ((TextView) itemView.findViewById(R.id.primary_text)).setText(
                        R.string.movie_creator2_strings_card_title_create_new_introduction_txt);
                ((TextView) itemView.findViewById(R.id.secondary_text)).setText(
                        R.string.movie_creator2_strings_card_body_create_new_introduction_txt);

                itemView.findViewById(R.id.tertiary_text).setVisibility(View.GONE);
                itemView.findViewById(R.id.text).setVisibility(View.GONE);

                cancelButton = (Button) itemView.findViewById(R.id.secondary_action);
                cancelButton.setText(R.string.movie_creator2_strings_button_got_it_txt);
                cancelButton.setOnClickListener(clickListener);

                // The primary action is hidden, so this card never triggers the "Learn more"
                // branch.
                itemView.findViewById(R.id.primary_action).setVisibility(View.GONE);
            }
        }

    }

    /**
     * Intent for the welcome card's learn more button
     * @return Intent
     */
    private static Intent getLearnMoreIntent() {
        // Only the language is compared, so a Japanese-language locale in any country gets the
        // Japanese page and every other locale gets the general page.
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);

        if (Locale.JAPAN.getLanguage().equals(Locale.getDefault().getLanguage())) {
            intent.setData(Uri.parse("http://www.vendor-jp.example/app/moviecreator/"));
        } else {
            intent.setData(Uri.parse("http://www.vendor.example/movie-creator"));
        }

        return intent;
    }
}
