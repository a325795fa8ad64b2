/*
 * Builds the welcome-screen cards from Facebook event data. The host creates four adapters, then
 * setListItems reads event summaries from a content provider, picks at most one info card (login,
 * missing permission or no events), and pushes the latest-event cards and a paged event list into
 * their adapters. The host fragment must forward its lifecycle calls and onActivityResult, and
 * must call all four create methods before onResume, because setListItems dereferences every
 * adapter field. Clicks, sync broadcasts, dismissals and undos all lead back into setListItems,
 * while mId and mEventActionType carry a tapped event through the agreement dialog into the
 * creation activity.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.app.AlarmManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookRequestError;
import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.facebook.FacebookDataSyncService;
import com.velnenor.moviecreator.rmm.facebook.FacebookLoginActivity;
import com.velnenor.moviecreator.rmm.facebook.FacebookNotificationManager;
import com.velnenor.moviecreator.rmm.facebook.model.entity.EventSummaryModel;
import com.velnenor.moviecreator.rmm.facebook.model.mapper.EventModelMapper;
import com.velnenor.moviecreator.rmm.facebook.provider.FacebookDataStoreContract;
import com.velnenor.moviecreator.rmm.facebook.util.FacebookUtils;
import com.velnenor.moviecreator.rmm.gatracking.TrackingUtil;
import com.velnenor.moviecreator.rmm.highlight.CreationFinishReceiver;
import com.velnenor.moviecreator.rmm.ui.dialog.OnDialogResultListener;
import com.velnenor.moviecreator.rmm.ui.util.LazyLoader;
import com.velnenor.moviecreator.rmm.ui.util.LazyLoaderManager;
import com.velnenor.moviecreator.rmm.ui.util.MemoryCacheManager;
import com.velnenor.moviecreator.rmm.ui.widget.SortedMapAdapter;
import com.velnenor.moviecreator.util.LogUtil;
import com.velnenor.moviecreator.rmm.util.NarrowcastManager;
import com.velnenor.moviecreator.rmm.util.PreferenceDataUtil;
import com.velnenor.moviecreator.rmm.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provider for facebook event cards in a recycler view.
 */
public class WelcomeFacebookEventProvider implements OnDialogResultListener {

    private static final String TAG = WelcomeFacebookEventProvider.class.getSimpleName();

    /**
     * Bundle keys for the state that onSaveInstanceState writes and onCreate reads back; the
     * class-name prefix keeps them apart from other keys in the host's Bundle.
     */
    private static final String KEY_ID = "WelcomeFacebookEventProvider:id";
    private static final String KEY_EVENT_LIST_COUNT = "WelcomeFacebookEventProvider:event_list_count";
    private static final String KEY_EVENT_ACTION_TYPE = "WelcomeFacebookEventProvider:event_action_type";
    private static final String KEY_CHANGING_CONFIGURATION = "WelcomeFacebookEventProvider:changing_configuration";
    /**
     * The dialog helper receives 201 and onDialogResult matches it; 101 goes to
     * startActivityForResult and is matched in onActivityResult.
     */
    private static final int REQUEST_CONFIRM_FB_MOVIE_AGREEMENT = 201;
    private static final int REQUEST_FACEBOOK_LOGIN = 101;

    /**
     * These values are view types. FB_EVENT_HEADER and FB_EVENT_FOOTER also serve as the map keys
     * and event ids of the placeholder rows, and FB_EVENT_FOOTER is the footer button's tag.
     * FB_LOGIN, FB_NO_PERMISSION and FB_NO_EVENT are the values an info adapter holds as its
     * single card, where -1 means no card.
     */
    private static final int FB_NO_PERMISSION = 7;
    private static final int FB_LOGIN = 4;
    private static final int FB_NO_EVENT = 6;
    private static final int FB_EVENT = 5;
    private static final int FB_EVENT_HEADER = 8;
    private static final int FB_EVENT_ITEM = 9;
    private static final int FB_EVENT_FOOTER = 16;

    private static final String DIALOG = "WelcomeFacebookEventProvider:dialog";

    /**
     * Row limit for the event list query. It starts at 3 and grows by 5 for each footer tap, so
     * two taps give 13. A fresh onStart resets it to 3, and it survives configuration changes
     * through the Bundle.
     */
    private int mEventListCount = 3;

    private FacebookEventCardAdapter mEventCardAdapter;
    private FacebookEventListAdapter mEventListAdapter;
    private FaceBookInfoCardListAdapter mInfoAdapter;
    private FaceBookInfoCardListAdapter mLoginAdapter;

    /**
     * Shared by the latest-event cards, the list rows and the footer. Each button's default tag is
     * a Long, and the cast unboxes it; -1 means no target.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.secondary_action:
                    long id_cancel = (long) v.getTag();
                    if (id_cancel != -1L) {
                        // A secondary action tagged as the footer collapses the list back to its
                        // first 3 rows and reloads.
                        if(id_cancel == FB_EVENT_FOOTER) {
                            mEventListCount = 3;
                            setListItems(true);
                        }
                    }
                    break;
                case R.id.primary_action:
                    long id_action = (long) v.getTag();
                    if (id_action != -1L) {
                        // The footer's "more" tap adds 5 rows and reloads, so setListItems
                        // re-queries with the larger limit: 3 becomes 8, then 13.
                        if(id_action == FB_EVENT_FOOTER) {
                            mEventListCount += 5;
                            setListItems(true);
                        } else {
                            // The second tag tells which adapter the button belongs to. FB_EVENT
                            // comes from the latest-event card, and any other value
                            // (FB_EVENT_ITEM) comes from the list. The chosen string is passed on
                            // as the launch source. If the tag is missing, the previous value
                            // stays.
                            if(v.getTag(R.id.item_view_type) != null) {
                                if(((long)v.getTag(R.id.item_view_type)) == FB_EVENT) {
                                    mEventActionType = "Latest Facebook Event card";
                                } else {
                                    mEventActionType = "Facebook Event list card";
                                }
                            }
                            // Kept in a field so onDialogResult can still start creation after the
                            // dialog closes; onSaveInstanceState also saves it.
                            mId = id_action;

                            // Until the agreement is confirmed, every tap goes through the dialog,
                            // and the answer arrives in onDialogResult.
                            if (!PreferenceDataUtil.isFacebookMovieCreateAgreementConfirmed(mContext)) {
                                mDialogHelper.showCreateFacebookMovieDialog(REQUEST_CONFIRM_FB_MOVIE_AGREEMENT);
                            } else {
                                startCreationActivity();
                            }
                        }
                    }
                    break;
            }
        }
    };

    private CreationFinishReceiver mCreationFinishReceiver;
    private long mId;
    /**
     * Set in onSaveInstanceState from the activity, restored in onCreate and cleared in onResume.
     * While it is true, onStart keeps the list count and onStop skips tracking.
     */
    private boolean mIsChangingConfigurations;
    private String mEventActionType;
    /**
     * True from the login launch until the next onResume, which uses it to hold back the no-event
     * card.
     */
    private boolean mIsLoggingIn;
    /**
     * True only between onResume and onPause. It keeps the sync receiver from launching the login
     * screen while the host is paused.
     */
    private boolean mOnResume;

    private Context mContext;
    private Fragment mFragment;
    private DialogHelper mDialogHelper;

    // Receive facebook narrowcast intent to update card list
    private NarrowcastManager.NarrowcastReceiver mSyncServiceReceiver = new NarrowcastManager.NarrowcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to -1 and so is handled like a failure. Result 0 means
            // success and triggers a reload. Any other value is ignored.
            int result = intent.getIntExtra("com.velnenor.moviecreator.rmm.intent.extra.SYNC_RESULT", -1);
            if (result == 0) {
                setListItems(true);
            } else if (result == -1) {
                FacebookRequestError error = intent.getParcelableExtra("com.velnenor.moviecreator.rmm.intent.extra.ERROR");
                // An error the user can fix by logging in opens the login screen, but only in the
                // foreground; otherwise nothing happens. Any other failure still reloads the cards
                // from the stored data.
                if (error != null && FacebookRequestError.Category.LOGIN_RECOVERABLE.equals(error.getCategory())) {
                    if (mOnResume) {
                        startFacebookLoginActivity();
                    }
                } else {
                    setListItems(true);
                }
            }
        }
    };

    /**
     * The adapters are not created here. The dialog helper is bound to the fragment's manager
     * under the DIALOG tag, and this provider registers itself so that agreement-dialog results
     * reach onDialogResult.
     */
    public WelcomeFacebookEventProvider(final Context context, Fragment fragment) {
        mContext = context;
        mFragment = fragment;
        mDialogHelper = new DialogHelper(context, fragment.getFragmentManager(), DIALOG);
        mDialogHelper.setOnDialogResultListener(this);
    }

    /**
     * Get the fb login adapter for the no-fb login card
     * @return a FaceBookInfoCardListAdapter
     */
    public FaceBookInfoCardListAdapter createLoginAdapter() {
        // This adapter answers hasViewType with true only for FB_LOGIN. Each call replaces the
        // field that setListItems updates.
        mLoginAdapter = new FaceBookInfoCardListAdapter(mContext) {
            @Override
            public boolean hasViewType(int viewType) {
                switch (viewType) {
                    case FB_LOGIN:
                        return true;
                    default:
                        return false;
                }
            }
        };
        return mLoginAdapter;
    }

    /**
     * Get the info adapter for the no-fb-permission and no-fb-events card
     * @return a FaceBookInfoCardListAdapter
     */
    public FaceBookInfoCardListAdapter createInfoAdapter() {
        // Every case falls through to the same expression, so this returns true only for
        // FB_NO_EVENT and FB_NO_PERMISSION.
        mInfoAdapter = new FaceBookInfoCardListAdapter(mContext) {
            @Override
            public boolean hasViewType(int viewType) {
                switch (viewType) {
                    case FB_NO_PERMISSION:
                    case FB_NO_EVENT:
                    default:
                        return viewType == FB_NO_EVENT || viewType == FB_NO_PERMISSION;
                }
            }
        };
        return mInfoAdapter;
    }

    /**
     * Get the facebook event card adapter for the top recent event
     * @param loaderManager
     * @param manager
     * @return a FacebookEventCardAdapter
     */
    public FacebookEventCardAdapter createEventCardAdapter(LazyLoaderManager loaderManager, MemoryCacheManager manager) {
        // The loader and cache given here are the ones the adapter later hands to startImageLoader
        // for its thumbnails.
        mEventCardAdapter = new FacebookEventCardAdapter(mContext, loaderManager, manager);
        return mEventCardAdapter;
    }

    /**
     * Get the facebook event list adapter for the event list
     * @param loaderManager
     * @param manager
     * @return a FacebookEventListAdapter
     */
    public FacebookEventListAdapter createEventListAdapter(LazyLoaderManager loaderManager, MemoryCacheManager manager) {
        // Like the card adapter, this replaces the field that setListItems syncs into and keeps
        // the loader and cache for thumbnail loads.
        mEventListAdapter = new FacebookEventListAdapter(mContext, loaderManager, manager);
        return mEventListAdapter;
    }

    /**
     * Restore the id and configuration status
     * @param savedInstanceState
     */
    public void onCreate(Bundle savedInstanceState) {
        // The state is null on a first creation. Otherwise each default falls back to the current
        // field value (mId 0, count 3 before any restore), while the action type becomes null when
        // absent.
        if (savedInstanceState != null) {
            mId = savedInstanceState.getLong(KEY_ID, mId);
            mEventListCount = savedInstanceState.getInt(KEY_EVENT_LIST_COUNT, mEventListCount);
            mEventActionType = savedInstanceState.getString(KEY_EVENT_ACTION_TYPE);
            mIsChangingConfigurations = savedInstanceState.getBoolean(KEY_CHANGING_CONFIGURATION, mIsChangingConfigurations);
        }
    }

    public void onStart() {
        // Each start clears every pending recommend-event notification.
        FacebookNotificationManager.from(mContext).cancelAllRecommendEvent();
        // The receiver is kept in a field because onStop must unregister it, so onStop relies on
        // onStart having run first.
        mCreationFinishReceiver = CreationFinishReceiver.register(mContext, new CreationFinishReceiver.CreationFinishListener() {
            @Override
            public void onCreationFinished(long eventID) {
                // Trigger event synchronization after a movie has been created.
                FacebookDataSyncService.startActionSyncEvent(mContext, false, false);
            }
        });
        // A normal start shows 3 rows again; after a configuration change the count restored in
        // onCreate is kept.
        if (!mIsChangingConfigurations) {
            mEventListCount = 3;
        }
    }

    public void onResume() {
        // The flag is set before the receiver is registered, so a login-recoverable error arriving
        // from now on can open the login screen.
        mOnResume = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.velnenor.moviecreator.rmm.intent.action.SYNC_EVENT");
        // The receiver exists only while resumed, so sync results sent while paused are missed;
        // the reload right below covers that gap.
        NarrowcastManager.getInstance(mContext).registerReceiver(mSyncServiceReceiver, filter);
        // On the resume that follows a login, hasLoading is false, so empty lists do not yet show
        // the no-event card while the sync started in onActivityResult runs. Clearing both flags
        // afterwards lets later resumes show it and lets the next normal onStart reset the count.
        setListItems(!mIsLoggingIn);
        mIsLoggingIn = false;
        mIsChangingConfigurations = false;
    }

    public void onPause() {
        mOnResume = false;
        NarrowcastManager.getInstance(mContext).unregisterReceiver(mSyncServiceReceiver);
    }

    public void onSaveInstanceState(Bundle outState) {
        // The value is captured here because onSaveInstanceState comes before onStop. It then
        // decides whether onStop sends tracking, and after recreation onCreate restores it for
        // onStart.
        mIsChangingConfigurations = mFragment.getActivity().isChangingConfigurations();
        outState.putLong(KEY_ID, mId);
        outState.putInt(KEY_EVENT_LIST_COUNT, mEventListCount);
        outState.putString(KEY_EVENT_ACTION_TYPE, mEventActionType);
        outState.putBoolean(KEY_CHANGING_CONFIGURATION, mIsChangingConfigurations);
    }

    public void onStop() {
        // This unregisters the receiver that onStart registered; calling onStop without a prior
        // onStart would dereference a null field.
        mCreationFinishReceiver.unregister();
        if (!mIsChangingConfigurations) {
            // The label reports how many times "more" was tapped, computed as (count - 3) / 5, so
            // 13 rows gives 2. Configuration changes skip this so that a rotation sends nothing.
            TrackingUtil.sendEvent("Facebook Event list card", "Tap more events", String.valueOf((mEventListCount - 3) / 5)/*How many times more events shown*/, 0L);
        }
    }

    private void startFacebookLoginActivity() {
        // Asks for the user_events permission. The result returns through the fragment and must be
        // forwarded to onActivityResult with REQUEST_FACEBOOK_LOGIN.
        Intent intent = FacebookLoginActivity.createLoginIntent(
                mContext,
                new String[] { "user_events" },
                WelcomeFacebookEventProvider.class);
        // Set before the launch so the onResume after returning knows a login just ran.
        mIsLoggingIn = true;
        mFragment.startActivityForResult(intent, REQUEST_FACEBOOK_LOGIN);
    }

    public void onActivityResult(int requestCode, int resultCode) {
        LogUtil.logD(TAG, "onActivityResult, requestCode=" + requestCode + ", resultCode=" + resultCode);
        switch (requestCode) {
            case REQUEST_FACEBOOK_LOGIN:
                // -1 is Activity.RESULT_OK. The code reloads without the no-event card and starts
                // an event sync, whose broadcast later reloads with hasLoading true.
                if (resultCode == -1) {
                    setListItems(false);
                    FacebookDataSyncService.startActionSyncEvent(mContext, true, false);
                } else if (resultCode == 0) {
                    if (FacebookUtils.isLoggedIn()
                            && FacebookUtils.isReadUserEventsPermissionGranted()) {
                        setListItems(false);
                        FacebookDataSyncService.startActionSyncEvent(mContext, true, false);
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onDialogResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CONFIRM_FB_MOVIE_AGREEMENT:
                // On RESULT_OK the data intent is dereferenced, so the dialog must supply one. A
                // true EXTRA_OPTIONAL_ACTION stores the confirmation, and later taps then skip the
                // dialog.
                if (resultCode == -1) {
                    if (data.getBooleanExtra("EXTRA_OPTIONAL_ACTION", false)) {
                        PreferenceDataUtil.setFacebookMovieCreateAgreementConfirmed(mContext, true);
                    }
                    // -1 marks that no event is selected, so creation starts only for a real id.
                    if(mId != -1) {
                        startCreationActivity();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void startCreationActivity() {
        // The action plus the event_id and key_launch_from extras are what the creation activity
        // receives; key_launch_from carries the card-type string chosen in the click handler.
        Intent intent = new Intent(mFragment.getActivity(), HighlightCreationActivity.class);
        intent.setAction("com.velnenor.moviecreator.rmm.intent.action.ACTION_CREATE_FACEBOOK_HIGHLIGHT_MOVIE");
        intent.putExtra("event_id", mId);
        intent.putExtra("key_launch_from", mEventActionType);
        mFragment.startActivity(intent);
    }

    /**
     * Set the items to the card adapters
     */
    private void setListItems(boolean hasLoading) {
        // All three provider queries run inside this call, and their results fully replace the
        // adapters' contents, so each caller can simply invoke it again after any change.
        List<EventSummaryModel> cardList;
        List<EventSummaryModel> eventList;
        // The latest-event cards use the latest-event selection at the current time, require
        // contents 5, exclude deleted rows and are capped at 21 rows. Try-with-resources closes
        // the cursor once it is mapped to models.
        try (Cursor cursor = FacebookDataStoreContract.EventSummaries.getItem(
                mContext.getContentResolver(),
                FacebookDataStoreContract.EventSummaries.CONTENT_URI.buildUpon() .appendQueryParameter("limit", String.valueOf(21)) .build(),
                new FacebookDataStoreContract.EventSummaries.Selections()
                .setLatestEventSelection(System.currentTimeMillis())
                .setRequiredContents(5)
                .setDeleted(false)
        )) {
            cardList = EventModelMapper.mappingToEventSummaryModel(cursor);
        }

        // List rows are events that started at or before now, with the same content requirement.
        // One selection object serves both the count and the page query, so the two agree.
        FacebookDataStoreContract.EventSummaries.Selections eventSelections =
                new FacebookDataStoreContract.EventSummaries.Selections()
                .concatenate(
                        "start_time<=?",
                        System.currentTimeMillis()
                )
                .setRequiredContents(5);

        // This is the full match count, not capped by the row limit, and only decides whether the
        // footer stays.
        int eventCount = FacebookDataStoreContract.EventSummaries.getCount(
                mContext.getContentResolver(),
                FacebookDataStoreContract.EventSummaries.CONTENT_URI,
                eventSelections
        );

        // The page query returns at most mEventListCount rows.
        try (Cursor cursor = FacebookDataStoreContract.EventSummaries.getItem(
                mContext.getContentResolver(),
                FacebookDataStoreContract.EventSummaries.CONTENT_URI.buildUpon() .appendQueryParameter("limit", String.valueOf(mEventListCount)) .build(),
                eventSelections
        )) {
            eventList = EventModelMapper.mappingToEventSummaryModel(cursor);
        }

        // Keyed by event id, so a duplicate id keeps only its last model. syncTo gets the complete
        // wanted contents each time.
        Map<Long, EventSummaryModel> latestEvent = new HashMap<>();
        Map<Long, EventSummaryModel> events = new HashMap<>();
        // -1 means no info card.
        int item = -1;

        // The checks run in priority order: logged out shows the login card unless it was
        // dismissed, a missing user_events permission shows the no-permission card, and two empty
        // lists show the no-event card only when hasLoading is set. Only the last branch fills the
        // maps, so whenever an info card is chosen, both event adapters are synced to empty maps.
        if (!FacebookUtils.isLoggedIn()) {
            if(!PreferenceDataUtil.isFacebookLoginCardDismissed(mContext)) {
                item = FB_LOGIN;
            }
        } else if (!FacebookUtils.isReadUserEventsPermissionGranted()) {
            item = FB_NO_PERMISSION;
        } else if (eventList.isEmpty() && cardList.isEmpty()) {
            if (hasLoading) {
                item = FB_NO_EVENT;
            }
        } else {
            for (EventSummaryModel eventSummaryModel : cardList) {
                latestEvent.put(eventSummaryModel.getEventId(), eventSummaryModel);
            }
            for (EventSummaryModel eventSummaryModel : eventList) {
                events.put(eventSummaryModel.getEventId(), eventSummaryModel);
            }
            // Header and footer placeholders are added only when the list has at least one event;
            // AdapterCallback sorts them to the two ends.
            if (!events.isEmpty()) {
                events.put((long) FB_EVENT_HEADER, new Dummy(FB_EVENT_HEADER));
                events.put((long) FB_EVENT_FOOTER, new Dummy(FB_EVENT_FOOTER));
            }
        }
        // FB_NO_EVENT goes to the info adapter. Every other value, including FB_NO_PERMISSION and
        // -1, goes to the login adapter. Each call clears the other adapter's card, so at most one
        // info card is visible.
        if (item == FB_NO_EVENT) {
            mLoginAdapter.setItem(-1);
            mInfoAdapter.setItem(item);
        } else {
            mLoginAdapter.setItem(item);
            mInfoAdapter.setItem(-1);
        }
        // The adapters receive the full maps, so rows missing from them are dropped.
        mEventCardAdapter.syncTo(latestEvent);
        mEventListAdapter.syncTo(events);
        // The footer goes away once every matching event fits. With 3 events and a limit of 3 it
        // is removed; with 4 it stays, and one tap raises the limit to 8, after which it is
        // removed.
        if(eventCount <= mEventListCount) {
            mEventListAdapter.remove(Long.valueOf(FB_EVENT_FOOTER));
        }
    }

    /**
     * Inflate the image of the card of the view
     * @param adapter
     * @param manager
     * @param loaderManager
     * @param eventSummary
     * @param isListItem
     */
    private void startImageLoader(final SortedMapAdapter<Long, EventSummaryModel, ?> adapter, final MemoryCacheManager manager,
                                  LazyLoaderManager loaderManager, final EventSummaryModel eventSummary, boolean isListItem) {
        final EventSummaryModel item = eventSummary;

        // The load key is the URL, with a suffix for list rows so the small list request stays
        // separate from the full-size card request for the same URL. Only list rows take a pixel
        // size from dimens; card loads leave width and height at their defaults.
        String id = item.getThumbnailSource();
        HttpThumbnailLoader.Params params = new HttpThumbnailLoader.Params();
        params.uri = item.getThumbnailSource();
        if(isListItem) {
            id = id + ":isListItem";
            params.width = mContext.getResources().getDimensionPixelSize( R.dimen.list_item_facebook_event_thumb_width);
            params.height = mContext.getResources().getDimensionPixelSize(R.dimen.list_item_facebook_event_thumb_height);
        }
        LazyLoaderManager.LazyLoaderCallbacks<HttpThumbnailLoader.Result> eventListener = new LazyLoaderManager.LazyLoaderCallbacks<HttpThumbnailLoader.Result>() {
            @Override
            public void onLoadComplete(LazyLoader loader, HttpThumbnailLoader.Result data) {
                // The cache is keyed by the plain URL without the suffix, so whichever load
                // finishes last fills the cache slot both adapters read. A null result is stored
                // as well.
                manager.put(item.getThumbnailSource(), data);
                // The row is found again by event id because its position may have moved since
                // submission. If the event is no longer in the adapter, nothing is notified.
                // Otherwise the rebind picks up the cached drawable.
                if (data != null) {
                    EventSummaryModel imageItem = adapter.get(Long.valueOf(item.getEventId()));
                    if (imageItem != null) {
                        int position = adapter.indexOf(imageItem);
                        adapter.notifyItemChanged(position);
                    }
                }
            }
        };
        loaderManager.submit(id, new HttpThumbnailLoader(mContext, params), eventListener);
    }

    /**
     * A placeholder row for the header or footer. Only its id is meaningful, the other fields are
     * zero or null, and binding never reads them.
     */
    private static class Dummy extends EventSummaryModel {
        private Dummy(long id) {
            super(id, null, 0, 0, 0, null, null, 0);
        }
    }

    /**
     * ViewHolder for the event card
     */
    private static class FacebookEventItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * A list row. Its create button uses the provider's shared listener, and the tags the
         * listener needs are set at bind time.
         */
        final ImageView thumbnail;
        final TextView title;
        final TextView subtitle;
        final TextView text;
        final Button primary_action;

        static FacebookEventItemViewHolder inflate(LayoutInflater inflater, ViewGroup parent, View.OnClickListener listener) {
            return new FacebookEventItemViewHolder(inflater.inflate(R.layout.list_item_facebook_event, parent, false), listener);
        }

        public FacebookEventItemViewHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            title = (TextView) itemView.findViewById(R.id.primary_text);
            subtitle = (TextView) itemView.findViewById(R.id.secondary_text);
            text = (TextView) itemView.findViewById(R.id.tertiary_text);
            primary_action = (Button) itemView.findViewById(R.id.primary_action);
            primary_action.setText(R.string.movie_creator2_strings_button_create_txt);
            primary_action.setOnClickListener(listener);
        }
    }

    /**
     * ViewHolder for Facebook event card footer
     */
    private static class FacebookEventItemFooterViewHolder extends RecyclerView.ViewHolder {
        /**
         * The footer button's tag is set once, when the holder is created, because every footer
         * has the same id.
         */
        final View primary_action;

        static FacebookEventItemFooterViewHolder inflate(LayoutInflater inflater, ViewGroup parent, View.OnClickListener listener) {
            return new FacebookEventItemFooterViewHolder(inflater.inflate(R.layout.list_item_facebook_event_footer, parent, false), listener);
        }

        public FacebookEventItemFooterViewHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            primary_action = itemView.findViewById(R.id.primary_action);
            primary_action.setOnClickListener(listener);
        }
    }

    /**
     * ViewHolder for Facebook event card header
     */
    private static class FacebookEventItemHeaderViewHolder extends RecyclerView.ViewHolder {
        /**
         * The header is a static layout with nothing to bind.
         */
        static FacebookEventItemHeaderViewHolder inflate(LayoutInflater inflater, ViewGroup parent) {
            return new FacebookEventItemHeaderViewHolder(inflater.inflate(R.layout.list_item_facebook_event_header, parent, false));
        }

        public FacebookEventItemHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The event list adapter. Rows are sorted by AdapterCallback: the header first, events newest
     * first, the footer last.
     */
    private class FacebookEventListAdapter extends CardViewAdapter<Long, EventSummaryModel> {
        private final Context mContext;
        private final LazyLoaderManager mLazyLoaderManager;
        private final MemoryCacheManager mCacheManager;
        private final LayoutInflater mInflater;

        @SuppressWarnings("unchecked")
        public FacebookEventListAdapter(Context context, LazyLoaderManager loaderManager, MemoryCacheManager manager) {
            super((Class<EventSummaryModel>) (Class) EventSummaryModel.class);

            setCallback(new AdapterCallback());

            mContext = context;
            mLazyLoaderManager = loaderManager;
            mCacheManager = manager;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemViewType(int position) {
            // The placeholder ids pick the view type: 8 is the header, 16 the footer, and any
            // other id an event row.
            EventSummaryModel item = get(position);
            return item.getEventId() == FB_EVENT_HEADER ? FB_EVENT_HEADER :
                    item.getEventId() == FB_EVENT_FOOTER ? FB_EVENT_FOOTER :
                            FB_EVENT_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            switch (viewType) {
                case FB_EVENT_HEADER:
                    holder = FacebookEventItemHeaderViewHolder.inflate(mInflater, parent);
                    break;
                case FB_EVENT_ITEM:
                    holder = FacebookEventItemViewHolder.inflate(mInflater, parent, mOnClickListener);
                    break;
                case FB_EVENT_FOOTER:
                    FacebookEventItemFooterViewHolder footerViewHolder = FacebookEventItemFooterViewHolder.inflate(mInflater, parent, mOnClickListener);
                    footerViewHolder.primary_action.setTag(Long.valueOf(FB_EVENT_FOOTER));
                    holder = footerViewHolder;
                    break;
                default:
                    // Only the three types that getItemViewType returns can reach this point; any
                    // other type throws.
                    throw new IllegalArgumentException();
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Header and footer have no per-position data, so only event rows are bound.
            switch (holder.getItemViewType()) {
                case FB_EVENT_ITEM:
                    onBindViewHolder((FacebookEventItemViewHolder) holder, position);
                    break;
                case FB_EVENT_HEADER:
                    break;
                case FB_EVENT_FOOTER:
                    break;
                default:
                    break;
            }
        }

        @Override
        public boolean hasViewType(int viewType) {
            switch (viewType) {
                case FB_EVENT_HEADER:
                case FB_EVENT_ITEM:
                case FB_EVENT_FOOTER:
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public boolean isSwipeEnabled(int position) {
            // no swipe
            return false;
        }

        @Override
        public boolean onRemoveItem(int position) {
            // no swipe
            return false;
        }

        @Override
        public boolean onUndoDeletion(int position) {
            // no swipe
            return false;
        }

        @Override
        public long getItemId(int position) {
            EventSummaryModel item = get(position);
            // Both ternaries give back the same id, so every row's stable id is its event id,
            // placeholders included.
            return  item.getEventId() == FB_EVENT_HEADER ? FB_EVENT_HEADER :
                    item.getEventId() == FB_EVENT_FOOTER ? FB_EVENT_FOOTER :
                            item.getEventId();
        }

        /**
         * Always -1, so an identifier never resolves to a position in this adapter.
         */
        @Override
        public int getItemPosition(Object identifier) {
            // fix position
            return -1;
        }

        private void onBindViewHolder(final FacebookEventItemViewHolder holder, final int position) {
            EventSummaryModel item = get(position);

            holder.title.setText(item.getTitle());
            holder.subtitle.setText(item.getPlaceName());
            // Uses the end time when it is non-negative, else the start time; unlike
            // AdapterCallback.getTime, the display adds no three hours.
            long time = item.getEndTime() > -1 ? item.getEndTime() : item.getStartTime();
            holder.text.setText(DateUtils.formatDateTime(mContext, time, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));

            // Read by the shared listener: the id selects the event to create a movie from, and
            // the second tag marks the button as a list row.
            holder.primary_action.setTag(Long.valueOf(item.getEventId()));
            holder.primary_action.setTag(R.id.item_view_type, Long.valueOf(FB_EVENT_ITEM));
            // On a cache hit the drawable is shown directly. On a miss with a URL, the image is
            // cleared first, because holders are reused and would otherwise show the previous
            // event's thumbnail, and a list-size load starts. With no URL the image stays blank.
            HttpThumbnailLoader.Result result = (HttpThumbnailLoader.Result) mCacheManager.get(item.getThumbnailSource());
            if (result != null) {
                holder.thumbnail.setImageDrawable(result.drawable);
            } else if (!TextUtils.isEmpty(item.getThumbnailSource())) {
                holder.thumbnail.setImageDrawable(null);
                startImageLoader(this, mCacheManager, mLazyLoaderManager, item, true);
            } else {
                holder.thumbnail.setImageDrawable(null);
            }
        }
    }

    /**
     * A latest-event card, with an overlay layout, a "new" ribbon, a view-on-Facebook action and a
     * dismiss option.
     */
    private static class FacebookEventCardViewHolder extends RecyclerView.ViewHolder {
        final ImageView media;
        final TextView title;
        final TextView subtitle;
        final TextView text;
        final TextView ribbon;
        final MenuItem menu_item;
        final MenuItem option_menu;
        final Button primary_action;

        static FacebookEventCardViewHolder inflate(LayoutInflater inflater, ViewGroup parent, View.OnClickListener listener) {
            return new FacebookEventCardViewHolder(inflater.inflate(R.layout.card_vertical_overlay_text, parent, false), listener);
        }

        public FacebookEventCardViewHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            // The shared layout is set to image mode: the text block is hidden and the media area
            // shown.
            itemView.findViewById(R.id.text).setVisibility(View.GONE);
            itemView.findViewById(R.id.media_area).setVisibility(View.VISIBLE);

            media = (ImageView) itemView.findViewById(R.id.media);
            title = (TextView) itemView.findViewById(R.id.primary_text);
            subtitle = (TextView) itemView.findViewById(R.id.secondary_text);
            text = (TextView) itemView.findViewById(R.id.tertiary_text);
            ribbon = (TextView) itemView.findViewById(R.id.ribbon);

            ActionMenuView menu_view = (ActionMenuView) itemView.findViewById(R.id.action_menu);
            // This item always shows as an action with the Facebook logo; each bind gives it the
            // intent to open the event.
            menu_item = menu_view.getMenu()
                    .add(R.string.movie_creator2_strings_export_snackbar_button_txt)
                    .setIcon(R.drawable.facebook_logo)
                    .setEnabled(true)
                    .setVisible(true)
                    .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

            ActionMenuView option_menu_view = (ActionMenuView) itemView.findViewById(R.id.option_menu);
            // The overflow holds one dismiss entry. Its click listener is set at bind time,
            // because it needs the bound item.
            option_menu = option_menu_view.getMenu()
                    .add(R.string.movie_creator2_strings_button_dismiss_txt);

            option_menu_view.setOverflowIcon(ContextCompat.getDrawable(option_menu_view.getContext(), R.drawable.movie_creator_welcome_option_icn));

            primary_action = (Button) itemView.findViewById(R.id.primary_action);
            primary_action.setText(R.string.movie_creator2_strings_button_create_txt);
            primary_action.setOnClickListener(listener);
        }
    }


    /**
     * Holds no state; each list adapter gets its own instance.
     */
    private static class AdapterCallback implements SortedMapAdapter.Callback<EventSummaryModel> {

        /**
         * Places the header first and the footer last. Events are ordered by the most recent
         * end time (or start time plus three hours when there is no end time), and when the
         * times are equal, the item with the higher id comes first.
         */
        @Override
        public int compare(EventSummaryModel left, EventSummaryModel right) {
            int result = 0;
            // When the left item is the header or the right one the footer, left sorts first
            // unless both ids match. compare(header, event) gives -1, compare(event, footer) gives
            // -1 and compare(header, header) gives 0. The next branch mirrors this with 1.
            if (left.getEventId() == FB_EVENT_HEADER || right.getEventId() == FB_EVENT_FOOTER) {
                result = left.getEventId() != right.getEventId() ? -1 : 0;
            } else if (left.getEventId() == FB_EVENT_FOOTER || right.getEventId() == FB_EVENT_HEADER) {
                result = left.getEventId() != right.getEventId() ? 1 : 0;
            } else if (getTime(right) > getTime(left)) {
                result = 1;
            } else if (getTime(right) < getTime(left)) {
                result = -1;
            } else if (right.getEventId() > left.getEventId()) {
                result = 1;
            } else if (right.getEventId() < left.getEventId()) {
                result = -1;
            }
            return result;
        }

        private long getTime(EventSummaryModel eventSummary) {
            // A negative end time means none, and the start time plus 3 hours (10,800,000 ms)
            // stands in. An event that starts at 10:00 with no end sorts as 13:00.
            return eventSummary.getEndTime() < 0 ? eventSummary.getStartTime() + AlarmManager.INTERVAL_HOUR * 3 : eventSummary.getEndTime();
        }

        @Override
        public boolean areContentsTheSame(EventSummaryModel oldItem, EventSummaryModel newItem) {
            // The footer is never reported as unchanged. Other rows count as unchanged when the id
            // and the last-updated time both match.
            return oldItem.getEventId() != FB_EVENT_FOOTER && newItem.getEventId() != FB_EVENT_FOOTER && areItemsTheSame(oldItem, newItem) && oldItem.getLastUpdatedTime() == newItem.getLastUpdatedTime();
        }

        @Override
        public boolean areItemsTheSame(EventSummaryModel oldItem, EventSummaryModel newItem) {
            return oldItem.getEventId() == newItem.getEventId();
        }

        /**
         * The callbacks only log; the adapter's own notifications are not driven from here.
         */
        @Override
        public void onInsert(int position, int count) {
            LogUtil.logD(TAG, "#onInsert(position=" + position + ", count=" + count + ")");
        }

        @Override
        public void onRemove(int position, int count) {
            LogUtil.logD(TAG, "#onRemove(position=" + position + ", count=" + count + ")");
        }

        @Override
        public void onMove(int fromPosition, int toPosition) {
            LogUtil.logD(TAG, "#onMove(fromPosition=" + fromPosition + ", toPosition=" + toPosition + ")");
        }

        @Override
        public void onChange(int position, int count) {
            LogUtil.logD(TAG, "#onChange(position=" + position + ", count=" + count + ")");
        }
    }

    /**
     * The adapter for the latest-event cards. It uses a single view type, the same ordering
     * callback, and supports dismiss with undo through the provider.
     */
    private class FacebookEventCardAdapter extends CardViewAdapter<Long, EventSummaryModel> {
        private final Context mContext;
        private final LazyLoaderManager mLazyLoaderManager;
        private final MemoryCacheManager mCacheManager;
        private final LayoutInflater mInflater;
        /**
         * The URI of the most recently dismissed card, kept for undo and cleared once restored.
         */
        private Uri mRemovedItemUri;

        @SuppressWarnings("unchecked")
        public FacebookEventCardAdapter(Context context, LazyLoaderManager loaderManager, MemoryCacheManager manager) {
            super((Class<EventSummaryModel>) (Class) EventSummaryModel.class);

            setCallback(new AdapterCallback());

            mContext = context;
            mLazyLoaderManager = loaderManager;
            mCacheManager = manager;
            mInflater = LayoutInflater.from(context);
        }


        @Override
        public int getItemViewType(int pos) {
            // All cards share one view type, so the other create and bind paths throw.
            return FB_EVENT;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            switch (viewType) {
                case FB_EVENT:
                    holder = FacebookEventCardViewHolder.inflate(mInflater, parent, mOnClickListener);
                    break;
                default:
                    throw new IllegalArgumentException();
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case FB_EVENT:
                    onBindViewHolder((FacebookEventCardViewHolder) holder, position);
                    break;
                default:
                    throw new IllegalArgumentException();
            }
        }

        @Override
        public boolean hasViewType(int viewType) {
            return viewType == FB_EVENT;
        }

        @Override
        public boolean isSwipeEnabled(int position) {
            return false;
        }

        @Override
        public boolean onRemoveItem(int position) {
            // Marks the row dismissed in the provider, queues a sync and reloads. hasLoading is
            // size() > 1, so when the adapter reports one card or none, this reload holds back the
            // no-event card.
            mRemovedItemUri = FacebookDataStoreContract.EventSummaries.getContentUri(get(position).getEventId());

            FacebookDataStoreContract.EventSummaries.dismiss(mContext.getContentResolver(), mRemovedItemUri);
            FacebookDataSyncService.startActionSyncEvent(mContext, false, false);
            setListItems(size() > 1);
            return true;
        }

        @Override
        public boolean onUndoDeletion(int position) {
            // The row is restored only if a dismissal was recorded. The reload always passes true.
            if (mRemovedItemUri != null) {
                FacebookDataStoreContract.EventSummaries.restore(mContext.getContentResolver(), mRemovedItemUri);
                mRemovedItemUri = null;
            }
            setListItems(true);
            return true;
        }

        @Override
        public long getItemId(int position) {
            return get(position).getEventId();
        }

        @Override
        public int getItemPosition(Object identifier) {
            if (identifier instanceof Uri) {
                // The URI is turned into an event id and the rows are searched one by one. A
                // non-URI identifier or an id not found gives -1.
                long id = FacebookDataStoreContract.EventSummaries.getId((Uri) identifier);
                for (int pos = 0; pos < getItemCount(); ++pos) {
                    if (get(pos).getEventId() == id) {
                        return pos;
                    }
                }
            }
            return -1;
        }

        private void onBindViewHolder(FacebookEventCardViewHolder holder, int position) {
            final EventSummaryModel item = get(position);

            holder.title.setText(item.getTitle());
            holder.subtitle.setText(item.getPlaceName());
            // The same time rule as the list rows: the end time if non-negative, else the start
            // time.
            long time = item.getEndTime() > -1 ? item.getEndTime() : item.getStartTime();
            holder.text.setText(DateUtils.formatDateTime(mContext, time, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
            // The "new" ribbon shows until 7 days (604,800,000 ms) after that time, so an event
            // that ended 3 days ago shows it and one that ended 8 days ago does not.
            if(System.currentTimeMillis() < time + 7 * AlarmManager.INTERVAL_DAY) {
                holder.ribbon.setVisibility(View.VISIBLE);
                holder.ribbon.setText(R.string.movie_creator2_strings_ribbon_new_txt);
            } else {
                holder.ribbon.setVisibility(View.GONE);
            }

            // The FB_EVENT tag makes the shared listener report "Latest Facebook Event card" as
            // the launch source.
            holder.primary_action.setTag(Long.valueOf(item.getEventId()));
            holder.primary_action.setTag(R.id.item_view_type, Long.valueOf(FB_EVENT));


            // Android starts a menu item's intent when the item is selected and no listener
            // handles it, so this item opens the event.
            holder.menu_item.setIntent(FacebookUtils.getViewEventIntent(mContext, item.getEventId()));

            // Rebuilt on every bind so it captures this bind's item. The index is looked up at
            // click time, because the position may have shifted since.
            holder.option_menu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    removeItem(indexOf(item));
                    TrackingUtil.sendEvent("Latest Facebook Event card", "Dismiss", null, 0L);
                    return true;
                }
            });

            // The same cache-then-load logic as the list rows, but loading the full-size image
            // (isListItem false).
            HttpThumbnailLoader.Result result = (HttpThumbnailLoader.Result) mCacheManager.get(item.getThumbnailSource());
            if (result != null) {
                holder.media.setImageDrawable(result.drawable);
            } else if (!TextUtils.isEmpty(item.getThumbnailSource())) {
                holder.media.setImageDrawable(null);
                startImageLoader(this, mCacheManager, mLazyLoaderManager, item, false);
            } else {
                holder.media.setImageDrawable(null);
            }
        }
    }

    /**
     * ViewHolder for FB no permission card.
     */
    private static class FacebookNoPermissionViewHolder extends RecyclerView.ViewHolder {
        /**
         * The no-permission card. Its grant button uses the info adapter's listener and so opens
         * the login screen asking for user_events; the secondary button is hidden.
         */
        private Button loginButton;

        static FacebookNoPermissionViewHolder inflate(LayoutInflater inflater, ViewGroup parent, View.OnClickListener listener) {
            return new FacebookNoPermissionViewHolder(inflater.inflate(R.layout.card_vertical, parent, false), listener);
        }

        public FacebookNoPermissionViewHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            final int statelessColor = ContextCompat.getColor(itemView.getContext(), R.color.com_facebook_blue);
            final int statefullColor = ContextCompat.getColor(itemView.getContext(), R.color.com_facebook_button_text_color);

            itemView.findViewById(R.id.media_area).setVisibility(View.GONE);
            itemView.findViewById(R.id.text).setVisibility(View.GONE);
            itemView.findViewById(R.id.tertiary_text).setVisibility(View.GONE);
            itemView.findViewById(R.id.secondary_action).setVisibility(View.GONE);
            itemView.findViewById(R.id.text_area).setBackgroundColor(statelessColor);

            TextView primary_text = ((TextView) itemView.findViewById(R.id.primary_text));
            primary_text.setTextColor(statefullColor);
            primary_text.setText(R.string.movie_creator2_strings_card_title_no_fb_permission_txt);

            TextView secondary_text = ((TextView) itemView.findViewById(R.id.secondary_text));
            secondary_text.setTextColor(statefullColor);
            secondary_text.setText(R.string.movie_creator2_strings_card_body_no_fb_permission_txt);

            ((ImageView)itemView.findViewById(R.id.logo)).setImageResource(R.drawable.facebook_logo);

            loginButton = ((Button) itemView.findViewById(R.id.primary_action));
            loginButton.setTextColor(statelessColor);
            loginButton.setText(R.string.movie_creator2_strings_button_grant_permission_txt);
            loginButton.setOnClickListener(listener);
        }
    }

    /**
     * ViewHolder for no event card.
     */
    private static class FacebookNoEventViewHolder extends RecyclerView.ViewHolder {

        /**
         * The no-event card has its action area hidden and takes no listener, so it only shows
         * text.
         */
        static FacebookNoEventViewHolder inflate(LayoutInflater inflater, ViewGroup parent) {
            return new FacebookNoEventViewHolder(inflater.inflate(R.layout.card_vertical, parent, false));
        }

        public FacebookNoEventViewHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.media_area).setVisibility(View.GONE);
            itemView.findViewById(R.id.text).setVisibility(View.GONE);
            itemView.findViewById(R.id.tertiary_text).setVisibility(View.GONE);
            itemView.findViewById(R.id.action_area).setVisibility(View.GONE);
            final int statelessColor = ContextCompat.getColor(itemView.getContext(), R.color.com_facebook_blue);
            itemView.findViewById(R.id.text_area).setBackgroundColor(statelessColor);

            final int statefullColor = ContextCompat.getColor(itemView.getContext(), R.color.com_facebook_button_text_color);
            TextView primary_text = (TextView) itemView.findViewById(R.id.primary_text);
            primary_text.setTextColor(statefullColor);
            primary_text.setText(R.string.movie_creator2_strings_card_title_no_fb_event_txt);

            TextView secondary_text = (TextView) itemView.findViewById(R.id.secondary_text);
            secondary_text.setTextColor(statefullColor);
            secondary_text.setText(R.string.movie_creator2_strings_card_body_no_fb_event_txt);
        }
    }

    /**
     * ViewHolder for fb login card.
     */
    private static class FacebookLoginViewHolder extends RecyclerView.ViewHolder {
        /**
         * The login card. Both buttons use the info adapter's listener: dismiss reads a position
         * tag set at bind, and login opens the login screen.
         */
        private Button cancelButton;
        private Button loginButton;

        static FacebookLoginViewHolder inflate(LayoutInflater inflater, ViewGroup parent, View.OnClickListener listener) {
            return new FacebookLoginViewHolder(inflater.inflate(R.layout.card_horizontal, parent, false), listener);
        }

        public FacebookLoginViewHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            final int statelessColor = ContextCompat.getColor(itemView.getContext(), R.color.com_facebook_blue);

            ImageView imageView = (ImageView) itemView.findViewById(R.id.media);
            imageView.setImageResource(R.drawable.mc_illust_facebook_img);
            imageView.setBackgroundColor(statelessColor);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            itemView.findViewById(R.id.text).setVisibility(View.GONE);
            itemView.findViewById(R.id.tertiary_text).setVisibility(View.GONE);

            TextView primary_text = (TextView) itemView.findViewById(R.id.primary_text);
            primary_text.setText(R.string.mc_card_title_movie_with_fb_friends);

            TextView secondary_text = (TextView) itemView.findViewById(R.id.secondary_text);
            secondary_text.setText(StringUtil.format(secondary_text.getResources(), R.string.movie_creator2_strings_card_body_fb_login_txt, R.string.mc_tab_facebook));

            ImageView logo = (ImageView)itemView.findViewById(R.id.logo);
            logo.setImageResource(R.drawable.facebook_logo);

            cancelButton = ((Button) itemView.findViewById(R.id.secondary_action));
            cancelButton.setText(R.string.movie_creator2_strings_button_dismiss_txt);
            cancelButton.setOnClickListener(listener);
            loginButton = ((Button) itemView.findViewById(R.id.primary_action));
            loginButton.setTextColor(statelessColor);
            loginButton.setText(R.string.movie_creator2_strings_button_login_txt);
            loginButton.setOnClickListener(listener);
        }
    }

    /**
     * A card adapter for info card.
     */
    private class FaceBookInfoCardListAdapter extends CardViewAdapter<Void, Void> {
        /**
         * This TAG shadows the outer one, so this adapter's log lines carry its own class name.
         */
        private final String TAG = FaceBookInfoCardListAdapter.class.getSimpleName();

        private Context mContext;
        private LayoutInflater mInflater;
        /**
         * mCurrentItem is the view type of the single card shown, -1 for none, and it drives the
         * view type, id and count. mRemovedItem keeps the dismissed type for undo.
         */
        private int mCurrentItem = -1;
        private int mRemovedItem = -1;

        public FaceBookInfoCardListAdapter(Context context) {
            super(Void.class);
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        /**
         * This field shadows the provider's mOnClickListener, so holders created in this adapter
         * get this listener, not the event-card one.
         */
        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.secondary_action:
                        // The position comes from the tag set in onBindViewHolder as an Integer.
                        // It is handed to removeItem, and the dismissal is tracked.
                        int position = (int) v.getTag();
                        removeItem(position);
                        TrackingUtil.sendEvent("Facebook login card", "Dismiss", null, 0L);
                        break;
                    case R.id.primary_action:
                        // Both the login card's login button and the no-permission card's grant
                        // button land here.
                        startFacebookLoginActivity();
                        break;
                    default:
                        break;
                }
            }
        };

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LogUtil.logD(TAG, "onCreateViewHolder");
            // Any other type leaves the holder null; setListItems only sets the three handled
            // types.
            RecyclerView.ViewHolder holder = null;

            switch (viewType) {
                case FB_LOGIN:
                    holder = FacebookLoginViewHolder.inflate(mInflater, parent, mOnClickListener);
                    break;
                case FB_NO_EVENT:
                    holder = FacebookNoEventViewHolder.inflate(mInflater, parent);
                    break;
                case FB_NO_PERMISSION:
                    holder = FacebookNoPermissionViewHolder.inflate(mInflater, parent, mOnClickListener);
                    break;
                default:
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only the login card needs per-bind data; the other cards are fully set up in their
            // constructors.
            switch (holder.getItemViewType()) {
                case FB_LOGIN:
                    onBindViewHolder((FacebookLoginViewHolder) holder, position);
                    break;
                default:
                    break;
            }
        }

        @Override
        public int getItemViewType(int position) {
            LogUtil.logD(TAG, "getItemViewType : " + position);
            // Both branches give back mCurrentItem, so the view type is the stored card type, or
            // -1 when empty.
            return mCurrentItem != -1 ? mCurrentItem : -1;
        }

        @Override
        public long getItemId(int position) {
            LogUtil.logD(TAG, "getItemId : " + position);
            return mCurrentItem != -1 ? mCurrentItem : -1L;
        }

        @Override
        public int getItemCount() {
            // The adapter has one row or none.
            return mCurrentItem != -1 ? 1 : 0;
        }

        @Override
        public int getItemPosition(Object identifier) {
            return -1;
        }

        /**
         * Set a individual card item.
         *
         * @param item the view type of the card to show, or -1 for none
         */
        public void setItem(int item) {
            // Notifications follow the change: -1 to 4 inserts at 0, 4 to -1 removes, and 4 to 7
            // changes. 7 to 7 also notifies a change, while -1 to -1 notifies nothing.
            int oldItem = mCurrentItem;
            mCurrentItem = item;
            if (oldItem == -1) {
                if(mCurrentItem != -1) {
                    notifyItemInserted(0);
                }
            } else if(mCurrentItem == -1) {
                notifyItemRemoved(0);
            } else {
                notifyItemChanged(0);
            }
        }

        @Override
        public boolean onRemoveItem(int position) {
            // Only a login-card dismissal is persisted. Because setListItems checks that
            // preference, the reload leaves the login slot at -1 while logged out, which removes
            // the card.
            saveToSharedPreference(mCurrentItem, true);
            mRemovedItem = mCurrentItem;
            setListItems(true);
            return true;
        }

        @Override
        public boolean onUndoDeletion(int position) {
            // Clears the stored dismissal, so the reload shows the login card again while still
            // logged out.
            saveToSharedPreference(mRemovedItem, false);
            mRemovedItem = -1;
            setListItems(true);
            return true;
        }

        @Override
        public boolean hasViewType(int viewType) {
            boolean result;
            switch (viewType) {
                case FB_LOGIN:
                case FB_NO_EVENT:
                case FB_NO_PERMISSION:
                    result = true;
                    break;
                default:
                    result = false;
                    break;
            }
            return result;
        }

        @Override
        public boolean isSwipeEnabled(int position) {
            return false;
        }

        private void onBindViewHolder(FacebookLoginViewHolder holder, int position) {
            // Stored as an Integer, which the listener casts back to int for removeItem.
            holder.cancelButton.setTag(Integer.valueOf(position));
        }

        /**
         * Only FB_LOGIN has a persisted dismissal flag; any other type is ignored.
         */
        private void saveToSharedPreference(long viewType, boolean dismissed) {
            if (viewType == FB_LOGIN) {
                PreferenceDataUtil.setFacebookLoginCardDismissed(mContext, dismissed);
            }
        }
    }
}
