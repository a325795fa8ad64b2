/*
 * Drives a one-card section of the welcome page that shows either the latest event in an inner
 * ListView or a no-event layout. A HighlightListComingSoonDataManager fetches the latest event,
 * and its listener reposts each result to the main thread. There onNewItem sets the card adapter's
 * state, gives the item (or null) to the inner list adapter, and rebinds the card. A bind in the
 * event-exists state passes the card's ListView to mLatestListener, which attaches the inner
 * adapter. createAdapter must run before any result arrives, because onNewItem uses mAdapter.
 */
package com.velnenor.moviecreator.rmm.cardview;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.ui.HighlightCreationActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Latest event card for the welcome page.
 */
class WelcomeLatestEventProvider {

    /**
     * This value is the single card's view type and, through getItemId, also its stable id.
     */
    private static final int LATEST_EVENT = 3;
    private HighlightListComingSoonDataManager mDataManager;
    private Context mContext;
    private final Fragment mFragment;
    private WelcomeLatestEventListAdapter mAdapter;
    private WelcomeLatestEventListAdapter.LatestEventListAdapterListener mLatestListener;
    private ListView mLatestEventListView;
    /**
     * The inner list adapter outlives rebinds of the card and is set on whichever ListView the
     * card's bind supplies.
     */
    private  HighlightCreationLatestEventListAdapter mLatestEventListAdapter;
    /**
     * Limits the tracking call to once per provider, on the first non-null item.
     */
    private boolean mIsSentComingSoonContentDetails = false;

    public WelcomeLatestEventProvider(Context context, Fragment fragment) {

        // Called on each bind in the event-exists state; it keeps that ListView and sets the inner
        // adapter on it.
        mLatestListener = new WelcomeLatestEventListAdapter.LatestEventListAdapterListener() {
            @Override
            public void onBindViewHolder(ListView listView) {
                mLatestEventListView = listView;
                mLatestEventListView.setAdapter(mLatestEventListAdapter);
            }
        };

        mContext = context;
        mFragment = fragment;
        // mLatestEventListAdapterListener is a field initializer, which Java runs before this
        // constructor body, so it is already set here.
        mLatestEventListAdapter = new HighlightCreationLatestEventListAdapter(mContext, mLatestEventListAdapterListener);

        mDataManager = new HighlightListComingSoonDataManager(mContext);
        // mDataStoreListener is likewise initialized before this body runs, so a live listener is
        // registered.
        mDataManager.registerListener(mDataStoreListener);
    }

    public WelcomeLatestEventListAdapter createAdapter() {
        mAdapter = new WelcomeLatestEventListAdapter(mContext, mLatestListener);
        return mAdapter;
    }

    public void startGetLatestEvent() {
        mDataManager.startGetLatestEvent();
    }

    private final HighlightCreationLatestEventListAdapter.CreateButtonClickListener mLatestEventListAdapterListener = new HighlightCreationLatestEventListAdapter.CreateButtonClickListener() {
        @Override
        public void onClick(ComingSoonItem item) {
            // No activity is started for a null item or for one whose picked contents are null.
            if (item == null || item.getPickedContents() == null) {
                return;
            }

            Intent intent = HighlightCreationActivity.createIntentForLatestEventCreation(
                    mFragment.getActivity(),
                    item.getUncompletedProjectId());
            mFragment.startActivity(intent);
        }
    };

    private void onNewItem(ComingSoonItem item) {

        if (mLatestEventListAdapter == null) {
            return;
        }

        // A null item clears the inner adapter only if the adapter has entries, then switches the
        // card to the no-event layout.
        if (item == null) {
            if (mLatestEventListAdapter.getCount() > 0) {
                mLatestEventListAdapter.updateItem(null);
            }
            mAdapter.setState(WelcomeLatestEventListAdapter.STATE_EVENT_NOT_EXIST);
            // The card list only ever holds LATEST_EVENT, so indexOf returns 0 and the single card
            // is rebound.
            mAdapter.notifyItemChanged(mAdapter.mLatestEventList.indexOf(LATEST_EVENT));
            return;
        }

        // An item is shown only with at least five picked contents and the create button enabled.
        // For example, four contents, or five with the button disabled, both give the no-event
        // layout and clear the inner adapter.
        if (item.getPickedContents().size() >= 5 && item.getCreateButtonEnable()) {
            mAdapter.setState(WelcomeLatestEventListAdapter.STATE_EVENT_EXIST);
            mLatestEventListAdapter.updateItem(item);
        } else {
            mAdapter.setState(WelcomeLatestEventListAdapter.STATE_EVENT_NOT_EXIST);
            mLatestEventListAdapter.updateItem(null);
        }
        mAdapter.notifyItemChanged(mAdapter.mLatestEventList.indexOf(LATEST_EVENT));

        if (!mIsSentComingSoonContentDetails) {
            TrackingUtils.sendComingSoonContentDetails(mDataManager);
            mIsSentComingSoonContentDetails = true;
        }
    }

    private final ComingSoonDataStore.Listener mDataStoreListener = new ComingSoonDataStore.Listener() {

        // Bound to the main Looper, so onNewItem and every adapter change run on the UI thread,
        // whichever thread calls notifyNewItem.
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        @Override
        public void notifyNewItem(final ComingSoonItem item) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onNewItem(item);
                }
            });
        }
    };

    private static class TrackingUtils {

        private static void sendComingSoonContentDetails(ComingSoonDataStore dataStore) {

            if (dataStore == null) {
                return;
            }
        }
    }

    public void cancel() {
        mDataManager.cancel();
    }

    private static class WelcomeLatestEventListAdapter extends CardViewAdapter<Void, Void> {

        private List<Integer> mLatestEventList = new ArrayList<>();
        private LayoutInflater mInflater;
        private final LatestEventListAdapterListener mListener;
        /**
         * STATE_NONE falls into the same branch as STATE_EVENT_NOT_EXIST in onBindViewHolder, so
         * the no-event layout shows until a qualifying item arrives.
         */
        private int mState = STATE_NONE;
        private static final int STATE_NONE = 1;
        private static final int STATE_EVENT_EXIST = 2;
        private static final int STATE_EVENT_NOT_EXIST = 3;

        public WelcomeLatestEventListAdapter(Context context, LatestEventListAdapterListener listener) {
            super(Void.class);

            mListener = listener;
            mInflater = LayoutInflater.from(context);
            // The list has exactly one entry, so getItemCount is 1, and at position 0 both
            // getItemViewType and getItemId return LATEST_EVENT.
            mLatestEventList.add(LATEST_EVENT);
            // Stable ids hold because the only id is the fixed LATEST_EVENT value.
            setHasStableIds(true);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            if (type == LATEST_EVENT) {
                return LatestEventViewHolder.inflate(mInflater, viewGroup);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder.getItemViewType() == LATEST_EVENT) {
                onBindViewHolder((LatestEventViewHolder) viewHolder);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return mLatestEventList != null ? mLatestEventList.get(position) : -1;
        }

        @Override
        public long getItemId(int position) {
            return mLatestEventList != null ? mLatestEventList.get(position) : RecyclerView.NO_ID;
        }

        @Override
        public int getItemCount() {
            return mLatestEventList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return -1;
        }

        @Override
        public boolean hasViewType(int type) {
            return type == LATEST_EVENT;
        }

        @Override
        public boolean isSwipeEnabled(int position) {
            return false;
        }

        @Override
        protected boolean onRemoveItem(int position) {
            return false;
        }

        @Override
        public boolean onUndoDeletion(int position) {
            return false;
        }

        public void setState(int state) {
            mState = state;
        }

        public interface LatestEventListAdapterListener {
            public void onBindViewHolder(final ListView listView);
        }

        private void onBindViewHolder(LatestEventViewHolder holder) {
            // The listener is called only in the exists state, so the inner adapter is attached
            // just when its ListView becomes visible. Every other state hides the ListView and
            // shows the no-event layout.
            if (mState == STATE_EVENT_EXIST) {
                mListener.onBindViewHolder(holder.latestEventListView);
                holder.latestEventListView.setVisibility(View.VISIBLE);
                holder.noLatestEventLayout.setVisibility(View.GONE);
            } else {
                holder.latestEventListView.setVisibility(View.GONE);
                holder.noLatestEventLayout.setVisibility(View.VISIBLE);
            }
        }

        static class LatestEventViewHolder extends RecyclerView.ViewHolder {
            private View noLatestEventLayout;
            private ListView latestEventListView;

            static LatestEventViewHolder inflate(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                LatestEventViewHolder holder = new LatestEventViewHolder(layoutInflater.inflate(
                        R.layout.highlight_list_welcome_page_latest_event, viewGroup, false));
                return holder;
            }

            public LatestEventViewHolder(View itemView) {
                super(itemView);
                noLatestEventLayout = itemView.findViewById(R.id.no_latest_event_layout);
                latestEventListView = (ListView) itemView.findViewById(R.id.latest_event_list);
            }
        }
    }
}
