/*
 * Builds single-card RecyclerView adapters for the welcome screen, one for the welcome instruction
 * card and one for the create-now card, each shown only while its dismissed flag in
 * PreferenceDataUtil is false. Each provider method puts at most one item id in a list, maps that
 * id to its view type, and passes both to a WelcomeListAdapter whose hasViewType is narrowed to
 * that one type. The adapter inflates the matching holder and tags its "got it" button with the
 * item id. A click on it removes the item by id and writes the dismissed flag, and undo re-inserts
 * the last removed id and clears the flag.
 */
package com.velnenor.moviecreator.rmm.cardview;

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
import com.velnenor.moviecreator.rmm.util.PreferenceDataUtil;
import com.velnenor.moviecreator.rmm.util.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This class creates welcome list adapter.
 */
class WelcomeListProvider {

    /**
     * Used to read dismissal flags, and handed to each adapter for inflation, preference writes
     * and starting activities.
     */
    private Context mContext;

    /**
     * Each item id is its view type value widened to long, so the welcome card has id 1 and view
     * type 1, and the create-now card has id 2 and view type 2.
     */
    private static final int WELCOME_INSTRUCTION = 1;
    private static final long WELCOME_INSTRUCTION_ITEM_ID = WELCOME_INSTRUCTION;

    private static final int CREATE_NOW = 2;
    private static final long CREATE_NOW_ITEM_ID = CREATE_NOW;

    public WelcomeListProvider(Context context) {
        mContext = context;
    }

    public WelcomeListAdapter createWelcomeAdapter() {

        // The list is empty when the card was dismissed earlier, which gives an adapter with zero
        // items.
        List<Long> welcomeList = new ArrayList<>();
        if (!isCardViewRemoved(WELCOME_INSTRUCTION_ITEM_ID)) {
            welcomeList.add(WELCOME_INSTRUCTION_ITEM_ID);
        }

        // The map keeps the entry even when the list is empty, so getItemViewType can still
        // resolve the id after an undo re-inserts it.
        Map<Long, Integer> itemIdAndViewTypes = new HashMap<Long, Integer>();
        itemIdAndViewTypes.put(WELCOME_INSTRUCTION_ITEM_ID, WELCOME_INSTRUCTION);

        // The anonymous subclass narrows hasViewType to the welcome type only, whereas the base
        // adapter's check accepts both card types.
        WelcomeListAdapter adapter = new WelcomeListAdapter(mContext, welcomeList,
                itemIdAndViewTypes) {
            @Override
            public boolean hasViewType(int viewType) {
                return viewType == WELCOME_INSTRUCTION;
            }
        };

        return adapter;

    }

    /**
     * Same shape as createWelcomeAdapter, but for the create-now card with id and view type 2.
     */
    public WelcomeListAdapter createCreateNowAdapter() {

        List<Long> welcomeList = new ArrayList<>();
        if (!isCardViewRemoved(CREATE_NOW_ITEM_ID)) {
            welcomeList.add(CREATE_NOW_ITEM_ID);
        }

        Map<Long, Integer> itemIdAndViewTypes = new HashMap<Long, Integer>();
        itemIdAndViewTypes.put(CREATE_NOW_ITEM_ID, CREATE_NOW);

        WelcomeListAdapter adapter = new WelcomeListAdapter(mContext,
                welcomeList,
                itemIdAndViewTypes) {
            @Override
            public boolean hasViewType(int viewType) {
                return viewType == CREATE_NOW;
            }
        };

        return adapter;

    }

    /**
     * Reads the stored dismissed flag for the given card. The create-now card reads the
     * instruction-card flag, which is the same flag saveToSharedPreference writes for it, and any
     * other id counts as not removed.
     */
    private boolean isCardViewRemoved(long itemId) {
        boolean isRemoved = false;

        if (itemId == WELCOME_INSTRUCTION_ITEM_ID) {
            isRemoved = PreferenceDataUtil.isWelcomeCardDismissed(mContext);

        } else if (itemId == CREATE_NOW_ITEM_ID) {
            isRemoved = PreferenceDataUtil.isInstructionCardDismissed(mContext);
        }

        return isRemoved;
    }


    /**
     * Picks the learn-more page by comparing only the language of the default locale with
     * Japanese, so every Japanese locale gets the first page and every other language gets the
     * second.
     */
    private static Intent getLearnMoreIntent() {
        Intent intent;
        intent = new Intent(Intent.ACTION_VIEW);
        if(Locale.JAPAN.getLanguage().equals(Locale.getDefault().getLanguage())){
            intent.setData(Uri.parse("http://www.vendor-jp.example/app/"));
        }else{
            intent.setData(Uri.parse("https://www.vendor.example/apps/"));
        }
        return intent;
    }

    /**
     * Adapter over the id list built by the provider method; removal and undo change that list in
     * place, and the view type of each position comes from the id-to-type map.
     */
    private static class WelcomeListAdapter extends CardViewAdapter<Void, Void> {

        private LayoutInflater mInflater;
        private Context mContext;

        private final List<Long> mWelcomeViewList;
        private final Map<Long, Integer> mItemIdAndViewType;

        //Used to temporarily store the removed item id
        private long mRemovedItemId;

        /**
         * Shared by the buttons of every holder; it dispatches on the id of the clicked view.
         */
        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.primary_action:
                        // Open the learn-more page.
                        Intent intent = getLearnMoreIntent();
                        // The page opens only when some activity can handle the intent, and any
                        // exception while starting it shows a short error toast instead of
                        // propagating.
                        if(SystemUtil.canResolveIntent(WelcomeListAdapter.this.mContext, intent)) {
                            try {
                                WelcomeListAdapter.this.mContext.startActivity(intent);

                            }catch (Exception e){
                                Toast.makeText(WelcomeListAdapter.this.mContext,R.string.movie_creator_strings_error_fatal_txt,Toast.LENGTH_SHORT).show();
                            }
                        }

                        break;

                    case R.id.secondary_action:
                        // The tag is the item id set in onBindViewHolder. The position is looked
                        // up from that id at click time because earlier removals or an undo may
                        // have shifted positions, and an id no longer in the list is ignored.
                        final long removedItemId = (long) view.getTag();
                        if (!mWelcomeViewList.contains(removedItemId)) {
                            break;
                        }
                        final int position = mWelcomeViewList.indexOf(removedItemId);
                        removeItem(position);
                        break;

                }
            }
        };

        public WelcomeListAdapter(Context context, List<Long> welcomeIdList, Map<Long, Integer> itemIdAndViewType) {
            super(Void.class);
            mContext = context;
            mInflater = LayoutInflater.from(context);

            mWelcomeViewList = welcomeIdList;
            mItemIdAndViewType = itemIdAndViewType;
        }

        /**
         * Returns null for any type other than the two card types, for example the -1 that
         * getItemViewType gives for an unknown position.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder holder = null;

            if (viewType == WELCOME_INSTRUCTION) {
                holder = WelcomeInstructionHolder.inflate(mInflater, viewGroup, mOnClickListener);
            } else if (viewType == CREATE_NOW){
                holder = CreateNowViewHolder.inflate(mInflater, viewGroup, mOnClickListener);
            }

            return holder;
        }

        /**
         * Dispatches on the holder's view type to the private typed overloads, which only tag the
         * cancel button; the card image and texts are fixed when the holder is built.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
            if(holder.getItemViewType() == WELCOME_INSTRUCTION){
                onBindViewHolder((WelcomeInstructionHolder)holder, pos);
            }else if(holder.getItemViewType() == CREATE_NOW){
                onBindViewHolder((CreateNowViewHolder) holder, pos);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Maps the id at the position to its type. For example, list [2] with map {2→2} gives
            // 2 for position 0, while position 1, a null list or map, or an id missing from the
            // map gives -1.
            if (mItemIdAndViewType != null &&
                    mWelcomeViewList != null &&
                    position >= 0 &&
                    mWelcomeViewList.size() > position &&
                    mItemIdAndViewType.containsKey(mWelcomeViewList.get(position))) {
                return mItemIdAndViewType.get(mWelcomeViewList.get(position));
            }
            return -1;
        }

        /**
         * Returns the stored id itself, 1 or 2, so ids stay stable across removal and undo;
         * out-of-range positions give -1.
         */
        @Override
        public long getItemId(int position) {
            if (mWelcomeViewList != null
                    && position >= 0
                    && mWelcomeViewList.size() > position) {
                return mWelcomeViewList.get(position);
            }
            return -1;
        }

        @Override
        public int getItemCount() {
            return mWelcomeViewList.size();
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
            // Rejects positions past the end. The id is then remembered for onUndoDeletion, and
            // only one is kept, so a second removal before an undo replaces the first.
            if (mWelcomeViewList.size() <= position) {
                return false;
            }

            mRemovedItemId = mWelcomeViewList.get(position);
            if (!mWelcomeViewList.contains(mRemovedItemId)) {
                return false;
            }

            // mRemovedItemId is a primitive long, so this call boxes it to Long and resolves to
            // remove(Object), which removes the element equal to the id rather than the element at
            // an index.
            mWelcomeViewList.remove(mRemovedItemId);
            // Persisting the flag makes isCardViewRemoved leave this card out the next time an
            // adapter is created.
            saveToSharedPreference(mRemovedItemId, true);
            notifyItemRemoved(position);

            return true;
        }

        /**
         * Re-inserts the last removed id at the given position and clears its dismissed flag. If
         * the id is already present, nothing changes and false is returned, so a repeated undo
         * adds no duplicate. The position must lie between 0 and the list size.
         */
        @Override
        public boolean onUndoDeletion(int position) {
            if (mWelcomeViewList.contains(mRemovedItemId)) {
                return false;
            }
            mWelcomeViewList.add(position, mRemovedItemId);
            saveToSharedPreference(mRemovedItemId, false);
            notifyItemInserted(position);

            return true;
        }

        @Override
        public boolean hasViewType(int viewType) {
            return viewType == WELCOME_INSTRUCTION || viewType == CREATE_NOW;
        }

        private void onBindViewHolder(WelcomeInstructionHolder holder, int position) {
            holder.cancelButton.setTag(mWelcomeViewList.get(position));
        }

        private void onBindViewHolder(CreateNowViewHolder holder, int position) {
            holder.cancelButton.setTag(mWelcomeViewList.get(position));
        }

        /**
         * Writes the dismissed flag for the card behind the id; ids other than 1 and 2 write
         * nothing.
         */
        private void saveToSharedPreference(long removedItemId, boolean isVideoCardRemoved) {
            if (removedItemId == WELCOME_INSTRUCTION_ITEM_ID){
                PreferenceDataUtil.setWelcomeCardDismissed(mContext, isVideoCardRemoved);
            } else if (removedItemId == CREATE_NOW_ITEM_ID){
                PreferenceDataUtil.setInstructionCardDismissed(mContext, isVideoCardRemoved);
            }
        }

        /**
         * Horizontal card for create-now: it sets the image and texts, hides the unused text views
         * and the primary action, and wires only the "got it" button to the shared listener.
         */
        static class CreateNowViewHolder extends RecyclerView.ViewHolder{
            static CreateNowViewHolder inflate(LayoutInflater inflater, ViewGroup parent, View.OnClickListener clickListener) {
                View view = inflater.inflate(R.layout.card_horizontal, parent, false);
                return new CreateNowViewHolder(view, clickListener);
            }

            private Button cancelButton;

            public CreateNowViewHolder(View itemView, View.OnClickListener clickListener) {
                super(itemView);
                ImageView img = (ImageView) itemView.findViewById(R.id.media);
                img.setImageResource(R.drawable.mc_illust_create_button_img);
                // FIT_XY stretches the illustration to fill the image view regardless of its
                // aspect ratio.
                img.setScaleType(ImageView.ScaleType.FIT_XY);
                ((TextView) itemView.findViewById(R.id.primary_text)).setText(R.string.movie_creator2_strings_card_title_create_new_introduction_txt);
                ((TextView) itemView.findViewById(R.id.secondary_text)).setText(R.string.movie_creator2_strings_card_body_create_new_introduction_txt);
                itemView.findViewById(R.id.tertiary_text).setVisibility(View.GONE);
                itemView.findViewById(R.id.text).setVisibility(View.GONE);
                cancelButton = (Button) itemView.findViewById(R.id.secondary_action);
                cancelButton.setText(R.string.movie_creator2_strings_button_got_it_txt);
                cancelButton.setOnClickListener(clickListener);
                itemView.findViewById(R.id.primary_action).setVisibility(View.GONE);
            }

        }

        /**
         * Vertical card for the welcome instruction, built the same way as CreateNowViewHolder but
         * with its own image and texts and the default image scaling.
         */
        static class WelcomeInstructionHolder extends RecyclerView.ViewHolder {

            static WelcomeInstructionHolder inflate(LayoutInflater inflater, ViewGroup parent, View.OnClickListener clickListener) {
                View view = inflater.inflate(R.layout.card_vertical, parent, false);
                return new WelcomeInstructionHolder(view, clickListener);
            }

            private Button cancelButton;

            public WelcomeInstructionHolder(View itemView, View.OnClickListener clickListener) {
                super(itemView);
                ImageView img = (ImageView) itemView.findViewById(R.id.media);
                img.setImageResource(R.drawable.mc_illust_welcome_card_img);

                ((TextView) itemView.findViewById(R.id.primary_text)).setText(R.string.movie_creator2_strings_card_title_welcome_txt);
                ((TextView) itemView.findViewById(R.id.secondary_text)).setText(R.string.movie_creator2_strings_card_body_welcome_txt);
                itemView.findViewById(R.id.tertiary_text).setVisibility(View.GONE);
                itemView.findViewById(R.id.text).setVisibility(View.GONE);
                cancelButton = (Button) itemView.findViewById(R.id.secondary_action);
                cancelButton.setText(R.string.movie_creator2_strings_button_got_it_txt);
                cancelButton.setOnClickListener(clickListener);
                itemView.findViewById(R.id.primary_action).setVisibility(View.GONE);
            }

        }

    }

}
