/*
 * Drives one "latest event" card in a card list: a one-row RecyclerView adapter whose row shows
 * either a ListView of the latest event or a placeholder layout. The constructor registers a
 * listener on HighlightListComingSoonDataManager, and startGetLatestEvent asks it for data. Each
 * delivered ComingSoonItem is reposted to the main thread and handled by onNewItem, which picks
 * the card state, updates the inner list adapter and asks the card to rebind. When the card binds
 * in the event-present state, mLatestListener attaches the inner adapter to the bound ListView.
 * createAdapter must run before any item arrives, because onNewItem uses its adapter; cancel stops
 * the data manager.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.gatracking.TrackingUtil;
import com.velnenor.moviecreator.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The Welcome Latest Event page Class
 */
public class WelcomeLatestEventProvider {

    /**
     * Debug
     */
    private static final String TAG =
            WelcomeLatestEventProvider.class.getSimpleName();

    /**
     * Card List Show the Latest Event
     */
    private static final int LATEST_EVENT = 3;

    private Context mContext;
    /**
     * Null until createAdapter is called; onNewItem dereferences it without a check.
     */
    private WelcomeLatestEventListAdapter mAdapter;

    /**
     * Whether the coming soon content details have already been sent.
     */
    private boolean mIsSentComingSoonContentDetails = false;

    /**
     * The latest list
     */
    private ListView mLatestEventListView;

    /**
     * Latest list adapter
     */
    private HighlightCreationLatestEventListAdapter mLatestEventListAdapter;

    /**
     * Used both as the Context for the creation Intent and to start that activity.
     */
    private final Fragment mFragment;

    /**
     * The data manager
     */
    private HighlightListComingSoonDataManager mDataManager;

    /**
     * Listener of latest list adapter.
     * Attaches the latest list adapter to the bound list view
     */
    private WelcomeLatestEventListAdapter.LatestEventListAdapterListener mLatestListener
            = new WelcomeLatestEventListAdapter.LatestEventListAdapterListener() {

        // Called from the card's bind step only in STATE_EVENT_EXIST, with the ListView of the
        // holder being bound.
        @Override
        public void onBindViewHolder(ListView listView) {
            mLatestEventListView = listView;

            // The inner adapter is built once in the constructor and reattached to whatever
            // ListView the recycled holder brings, so item updates made before binding appear once
            // it binds.
            mLatestEventListView.setAdapter(mLatestEventListAdapter);
        }
    };

    /**
     * The latest listener
     */
    private final HighlightCreationLatestEventListAdapter.CreateButtonClickListener
            mLatestEventListAdapterListener =
            new HighlightCreationLatestEventListAdapter.CreateButtonClickListener() {
                @Override
                public void onClick(ComingSoonItem item) {
                    // A click is ignored unless the item and its picked-contents list are both
                    // non-null.
                    if (item != null && item.getPickedContents() != null) {
                        // The Intent carries the item's uncompleted project id to
                        // HighlightCreationActivity.
                        Intent intent = HighlightCreationActivity
                                .createIntentForLatestEventCreation(mFragment.getActivity(),
                                        item.getUncompletedProjectId());
                        mFragment.startActivity(intent);
                    }
                }
            };

    /**
     * Data store listener
     */
    private final ComingSoonDataStore.Listener mDataStoreListener = new ComingSoonDataStore.Listener() {

        // Notifications may arrive off the main thread; posting through a main-looper Handler
        // makes onNewItem run on the UI thread, where adapter and view changes must happen.
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        @Override
        public void notifyNewItem(final ComingSoonItem comingSoonItem) {
            mHandler.post(new Runnable() {
                public void run() {
                    onNewItem(comingSoonItem);
                }
            });
        }
    };

    /**
     * Latest Event Card Adapter
     */
    private static class WelcomeLatestEventListAdapter
            extends CardViewAdapter<Void, Void> {

        private final String TAG =
                WelcomeLatestEventListAdapter.class.getSimpleName();

        /**
         * Latest card list
         */
        private List<Integer> mLatestEventList = new ArrayList<>();

        /**
         * View init state
         */
        private final int STATE_NONE = 1;
        /**
         * There is a enable event
         */
        private final int STATE_EVENT_EXIST = 2;

        /**
         * There is a no enable event
         */
        private final int STATE_EVENT_NOT_EXIST = 3;

        /**
         * The card view's state
         */
        private int mState = STATE_NONE;

        /**
         * Bind listener
         */
        private final LatestEventListAdapterListener mListener;

        /**
         * Layout inflater
         */
        private LayoutInflater mInflater;

        /**
         * The list holds the single value LATEST_EVENT (3), so getItemCount is 1 and position 0
         * has view type 3 and item id 3.
         */
        public WelcomeLatestEventListAdapter(Context context, LatestEventListAdapterListener listener) {
            super(Void.class);
            mListener = listener;

            mInflater = LayoutInflater.from(context);

            mLatestEventList.add(LATEST_EVENT);
            // Stable ids work here because the only item id is the constant 3, so the card keeps
            // its identity across notifyItemChanged.
            setHasStableIds(true);
        }

        /**
         * The card cannot be removed, undone or swiped, and getItemPosition always reports
         * NO_POSITION.
         */
        @Override
        protected boolean onRemoveItem(int position) {
            return false;
        }

        @Override
        public boolean onUndoDeletion(int position) {
            return false;
        }

        @Override
        public int getItemPosition(Object item) {
            return RecyclerView.NO_POSITION;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            LogUtil.logD(TAG, "onCreateViewHolder");

            // Only view type 3 yields a holder; any other type returns null.
            switch (viewType) {
                case LATEST_EVENT:
                    return LatestEventViewHolder.inflate(mInflater, viewGroup);

                default:
                    break;
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            switch (viewHolder.getItemViewType()) {
                case LATEST_EVENT:
                    onBindViewHolder((LatestEventViewHolder) viewHolder);
                    break;
            }
        }

        @Override
        public boolean hasViewType(int viewType) {
            switch (viewType) {
                case LATEST_EVENT:
                    return true;
            }

            return false;
        }

        @Override
        public boolean isSwipeEnabled(int position) {
            return false;
        }

        @Override
        public int getItemCount() {
            return mLatestEventList.size();
        }

        @Override
        public int getItemViewType(int position) {
            LogUtil.logD(TAG, "getItemViewType : " + position);

            // For position 0 this returns 3, which onCreateViewHolder and hasViewType both accept.
            return mLatestEventList != null ? mLatestEventList.get(position) : -1;
        }

        @Override
        public long getItemId(int position) {
            LogUtil.logD(TAG, "getItemId : " + position);

            return mLatestEventList != null ? mLatestEventList.get(position) : -1;
        }

        /**
         * State is read only at bind time, so callers must follow this with notifyItemChanged for
         * the view to change.
         */
        public void setState(int state){
            LogUtil.logD(TAG, "setState : " + state);

            mState = state;
        }

        private void onBindViewHolder(LatestEventViewHolder holder) {
            LogUtil.logD(TAG, "onBindViewHolder state : " + mState);

            // Only STATE_EVENT_EXIST shows the list; STATE_NONE (the initial value) and every
            // other value show the placeholder, so the card shows the no-event layout until data
            // arrives.
            if (mState == STATE_EVENT_EXIST) {
                mListener.onBindViewHolder(holder.latestEventListView);
                holder.latestEventListView.setVisibility(View.VISIBLE);
                holder.noLatestEventLayout.setVisibility(View.GONE);
            } else {
                holder.latestEventListView.setVisibility(View.GONE);
                holder.noLatestEventLayout.setVisibility(View.VISIBLE);
            }
        }

        /**
         * The listener to init latest list adapter
         */
        public interface LatestEventListAdapterListener {
            public void onBindViewHolder(ListView latestEventListView);
        }

        /**
         * Holds the placeholder layout and the ListView from the inflated card layout; bind
         * toggles their visibility.
         */
        static class LatestEventViewHolder extends RecyclerView.ViewHolder {

            private View noLatestEventLayout;

            private ListView latestEventListView;

            static LatestEventViewHolder inflate(LayoutInflater inflater, ViewGroup parent) {
                return new LatestEventViewHolder(
                        inflater.inflate(R.layout.highlight_list_welcome_page_latest_event, parent,
                                false));
            }

            public LatestEventViewHolder(View itemView) {
                super(itemView);

                noLatestEventLayout = itemView.findViewById(R.id.no_latest_event_layout);
                latestEventListView = (ListView) itemView.findViewById(R.id.latest_event_list);
            }
        }
    }

    /**
     * Construction
     *
     * @param context The Context
     */
    public WelcomeLatestEventProvider(Context context, Fragment fragment) {
        // The listener is registered here, so notifications can arrive before createAdapter is
        // called.
        mContext = context;
        mFragment = fragment;
        mLatestEventListAdapter =
                new HighlightCreationLatestEventListAdapter(mContext, mLatestEventListAdapterListener);
        mDataManager = new HighlightListComingSoonDataManager(mContext);
        mDataManager.registerListener(mDataStoreListener);
    }

    /**
     * Create the Latest Adapter
     *
     * @return The Instance of WelcomeLatestEventListAdapter
     */
    public WelcomeLatestEventListAdapter createAdapter() {
        // Each call builds a new adapter in STATE_NONE; mAdapter keeps only the newest, and
        // onNewItem updates only that one.
        mAdapter = new WelcomeLatestEventListAdapter(mContext, mLatestListener);
        return mAdapter;
    }

    /**
     * Start to get the media event data
     * After getting the data, change the latest view
     */
    public void startGetLatestEvent() {
        mDataManager.startGetLatestEvent();
    }

    /**
     * The CallBack function of getting latest event data
     *
     * @param item The Data
     */
    private void onNewItem(ComingSoonItem item) {
        // A null item clears the inner list and shows the placeholder; a non-null item shows the
        // list only with at least five picked contents and the create button enabled. Example: 4
        // picked contents with the button enabled gives STATE_EVENT_NOT_EXIST and an empty inner
        // list.
        if (null != mLatestEventListAdapter) {
            if (null == item) {
                if (mLatestEventListAdapter.getCount() > 0) {
                    mLatestEventListAdapter.updateItem(null);
                }
                // LATEST_EVENT and STATE_EVENT_NOT_EXIST both equal 3, so this selects the
                // placeholder.
                mAdapter.setState(LATEST_EVENT);
                // In the one-item list indexOf(3) is 0, so the card at position 0 rebinds.
                mAdapter.notifyItemChanged(mAdapter.mLatestEventList.indexOf(LATEST_EVENT));

                TrackingUtil.sendEvent("Card Latest Highlight",
                        "No event",
                        null,
                        0);
            } else {
                // A non-null item is expected to have a non-null picked-contents list here and in
                // the check below.
                LogUtil.logD(TAG, "onNewItem : " + item.getPickedContents().size());

                if (item.getPickedContents().size() >= 5 && item.getCreateButtonEnable()) {
                    mAdapter.setState(mAdapter.STATE_EVENT_EXIST);
                    mLatestEventListAdapter.updateItem(item);
                } else {
                    mAdapter.setState(mAdapter.STATE_EVENT_NOT_EXIST);
                    mLatestEventListAdapter.updateItem(null);

                    TrackingUtil.sendEvent("Card Latest Highlight",
                            "No event",
                            null,
                            0);
                }
                mAdapter.notifyItemChanged(mAdapter.mLatestEventList.indexOf(LATEST_EVENT));

                // The content details are sent once per provider, on the first non-null item; null
                // items do not set the flag.
                if (!mIsSentComingSoonContentDetails) {
                    TrackingUtils.sendComingSoonContentDetails(mDataManager);
                    mIsSentComingSoonContentDetails = true;
                }
            }
        }
    }

    /**
     * Cancel the data manager
     */
    public void cancel() {
        LogUtil.logD(TAG, "cancel");

        mDataManager.cancel();
    }

    /**
     * mDataManager is passed in as a ComingSoonDataStore, so the data manager serves as that
     * store.
     */
    private static class TrackingUtils {

        private static void sendComingSoonContentDetails(ComingSoonDataStore comingSoonDataStore) {
            if (comingSoonDataStore != null) {
                // Reads the store's latest event again rather than using the item handed to
                // onNewItem.
                ComingSoonItem comingSoonItem = comingSoonDataStore.getLatestEvent();
                if (comingSoonItem == null) {
                    TrackingUtil.sendEvent("Coming Soon",
                            "Data load",
                            "Latest event has not data",
                            0);
                } else {
                    // Example: 3 picked contents of 5 required gives the label "ContentsStatus =
                    // 3/5".
                    String label = "ContentsStatus = "
                            + comingSoonItem.getPickedContents().size() + "/" + comingSoonItem.getRequiredContentsNum();
                    TrackingUtil.sendEvent("Coming Soon",
                            "Data load",
                            label, 0);
                }
            }
        }
    }

}
