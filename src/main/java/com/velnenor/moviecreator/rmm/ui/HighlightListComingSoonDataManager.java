/*
 * Keeps the single "Coming soon" item for the highlight list up to date and notifies registered
 * listeners when it changes. startGetLatestEvent registers for media-removal broadcasts and binds
 * HighlightCreatorServiceImpl. Once the service connects, each request-table entry asks it to
 * create the latest event with a callback. When the callback fires, the newest uncompleted project
 * is read through the content resolver and turned into a ComingSoonItem with its picked contents,
 * slot data and a start-date label. The item is stored under this object's lock, and cancel()
 * undoes both registrations and cancels the pending requests.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.highlight.ContentInfo;
import com.velnenor.moviecreator.rmm.highlight.HighlightCreatorService;
import com.velnenor.moviecreator.rmm.highlight.IHighlightCreation;
import com.velnenor.moviecreator.rmm.highlight.LastCreatedTimeManager;
import com.velnenor.moviecreator.rmm.highlight.impl.HighlightCreatorServiceImpl;
import com.velnenor.moviecreator.rmm.project.uncompleted.UncompletedProject;
import com.velnenor.moviecreator.rmm.project.uncompleted.UncompletedProjectFacade;
import com.velnenor.moviecreator.util.LogUtil;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * ComingSoon data manager Class.
 *
 * This class responsible to manage data for Coming Soon Item list on Highlight List screen.
 *
 */
public class HighlightListComingSoonDataManager implements ComingSoonDataStore{

    private static final String TAG = HighlightListComingSoonDataManager.class.getSimpleName();

    private Context mContext;

    /**
     * Pairs a status title string resource with the create-button flag copied into each item built
     * for that request.
     */
    private static class HighlightStatusRequestInfo {

        private int mStringResId;
        private boolean mCreateButton;

        /**
         * Construct a HighlightStatusRequestInfo.
         *
         * @param resId the resource ID
         * @param createButton true if support create button
         */
        public HighlightStatusRequestInfo(final int resId, final boolean createButton) {
            super();
            mStringResId = resId;
            mCreateButton = createButton;
        }

        public int getStringResId() {
            return mStringResId;
        }

        public boolean getCreateButton() {
            return mCreateButton;
        }
    }

    /**
     * Holds one entry. Each entry yields one createLatestEvent request and one cancel call.
     */
    private final HighlightStatusRequestInfo[] REQUEST_INFO_TABLE = {
        new HighlightStatusRequestInfo(
                R.string.movie_creator2_strings_status_latest_txt, true),
    };

    /**
     * Set in onServiceConnected and cleared on disconnect or cancel(). Non-null means requests can
     * be sent right away.
     */
    private IHighlightCreation mHighlightCreation = null;
    private ServiceConnection mServiceConnection = null;
    private ComingSoonItem mLatestEventItem = null;
    /**
     * Copy-on-write, so listeners can be added or removed while a notification loop is running;
     * adding the same listener twice keeps one copy.
     */
    private Set<Listener> mListeners = new CopyOnWriteArraySet<Listener>();
    /**
     * Non-null exactly while the media receiver is registered.
     */
    private BroadcastReceiver mSdcardBroadcastReceiver = null;

    public HighlightListComingSoonDataManager(final Context context) {
        super();
        mContext = context;
    }

    @Override
    public synchronized ComingSoonItem getLatestEvent() {
        return mLatestEventItem;
    }


    @Override
    public synchronized ComingSoonItem getItems() {
        return mLatestEventItem;
    }

    @Override
    public synchronized void registerListener(final Listener l) {
        mListeners.add(l);
    }

    @Override
    public synchronized void unregisterListener(final Listener l) {
        mListeners.remove(l);
    }

    @Override
    public void refreshItems() {
        LogUtil.logD(TAG, "refreshItems() called.");
        // Before the service connects nothing is sent; the connection callback sends the first
        // request itself.
        if (mHighlightCreation != null) {
            requestCreateHighlight(mHighlightCreation);
        }
    }

    /**
     * Order is receiver first, then bind. Calling it again while the connection already exists
     * resends the request without binding again.
     */
    public void startGetLatestEvent() {
        registerForSdcardIntents(true);
        connectHighlightCreatorService();
    }

    /**
     * Cancel getting a Coming soon data.
     *
     */
    public void cancel() {
        LogUtil.logD(TAG, "cancel() called.");

        registerForSdcardIntents(false);

        if (mHighlightCreation != null) {
            // Sends one cancel to the service for each table entry.
            for (HighlightStatusRequestInfo requestInfo : REQUEST_INFO_TABLE) {
                mHighlightCreation.cancelCreateLatestEvent();
            }
        }

        // Unbinds only if a bind was made. Clearing the field below lets a later start bind again.
        if (mServiceConnection != null) {
            mContext.unbindService(mServiceConnection);
        }

        // Release fields
        mHighlightCreation = null;
        mServiceConnection = null;
    }

    private void connectHighlightCreatorService() {

        LogUtil.logD(TAG, "connectHighlightCreatorService() called.");

        // Three states are handled: not bound binds now; bound and connected requests at once;
        // bound but not yet connected waits for onServiceConnected to send the request.
        if (mServiceConnection == null) {
            mServiceConnection = new ServiceConnection() {

                @Override
                public void onServiceDisconnected(final ComponentName name) {

                    LogUtil.logD(TAG, "onServiceDisconnected() called.");

                    mHighlightCreation = null;
                }

                @Override
                public void onServiceConnected(final ComponentName name,
                        final IBinder service) {

                    LogUtil.logD(TAG, "onServiceConnected() called.");

                    // Assumes the service returns its in-process binder type; a different binder
                    // would throw ClassCastException.
                    HighlightCreatorService.HighlightCreatorBinder binder =
                            (HighlightCreatorService.HighlightCreatorBinder) service;
                    mHighlightCreation = binder.getHighlightCreation();

                    requestCreateHighlight(mHighlightCreation);
                }
            };

            final Intent service = new Intent(mContext, HighlightCreatorServiceImpl.class);
            mContext.bindService(service, mServiceConnection, Context.BIND_AUTO_CREATE);
        } else if(mHighlightCreation != null) {
            requestCreateHighlight(mHighlightCreation);
        } else {
            // connecting to service now. Wait for onServiceConnected.
            LogUtil.logW(TAG, "Wait for onServiceConnected");
        }
    }

    private void requestCreateHighlight(final IHighlightCreation highlightCreation) {

        // Each callback captures its table entry, so the item it builds gets that entry's title
        // and button flag.
        for (final HighlightStatusRequestInfo requestInfo : REQUEST_INFO_TABLE) {
            final IHighlightCreation.ICreateLatestEventCallback callback =
                    new IHighlightCreation.ICreateLatestEventCallback() {

                @Override
                public void notifyCreateLatestEvent() {
                    LogUtil.logD(TAG, "notifyCreateLatestEvent() called");

                    ContentResolver ctr = mContext.getContentResolver();

                    ComingSoonItem newItem = null;
                    // A value of 0 or less means there is no project. newItem stays null and,
                    // below, clears the stored item.
                    final long uncompletedProId = UncompletedProjectFacade.getLatestUncompletedProjectId(ctr);

                    LogUtil.logD(TAG, "  uncompletedProId : " + uncompletedProId);

                    if (0 < uncompletedProId) {
                        newItem = createComingSoonItem(
                                uncompletedProId,
                                getString(mContext, requestInfo.getStringResId()),
                                requestInfo.getCreateButton());
                    }

                    // Uses the same lock as the synchronized getters and the listener register and
                    // unregister calls.
                    synchronized (HighlightListComingSoonDataManager.this) {
                        ComingSoonItem oldItem = mLatestEventItem;

                        // Update an ComingSoonItem info internal and notify to listeners
                        if (newItem != null && oldItem != null) {
                            // Both items are not null, if not equal, ready to update
                            final boolean equal = ComingSoonItemUtil.compare(newItem, oldItem);
                            // When both items exist, listeners are told only if
                            // ComingSoonItemUtil.compare reports a difference.
                            if (equal == false) {
                                mLatestEventItem = newItem;
                                for (final Listener l : mListeners) {
                                    l.notifyNewItem(newItem);
                                }
                            }

                        } else {
                            // either of two items is null, ready to update
                            mLatestEventItem = newItem;
                            // Reached when either item is null, so listeners are notified even
                            // when both are null and nothing has changed.
                            for (final Listener l : mListeners) {
                                l.notifyNewItem(newItem);
                            }
                        }
                    }

                }
            };

            highlightCreation.createLatestEvent(callback);
        }
    }


    /**
     * Returns null when the project cannot be read. Progress is always 0 and the date label comes
     * from getDateInfo.
     */
    private ComingSoonItem createComingSoonItem(
            final long latestUncompletedProId,
            final String statusInfoTitle,
            final boolean createButton) {

        LogUtil.logD(TAG, "createComingSoonItem() called, title=" + statusInfoTitle
                + ", createButton=" + createButton);

        final ContentResolver ctr = mContext.getContentResolver();
        ComingSoonItem item = null;
        final float progress = 0.0f;
        final String dateInfo = getDateInfo();

        UncompletedProject uncompletedProject = UncompletedProjectFacade.getUncompletedProjectsWithContents(ctr, latestUncompletedProId);

        if (null != uncompletedProject) {
            // A HashSet, so contents that ContentInfo's equality treats as the same are kept once.
            final Set<ContentInfo> pickedContents = new HashSet<ContentInfo>();

            Set<UncompletedProject.UncompletedPickedContent> contents
                = UncompletedProjectFacade.getPickedContents(ctr, latestUncompletedProId, false);
            for (UncompletedProject.UncompletedPickedContent content : contents) {
                // Photos get -1 for the cut start; every other type is stored as VIDEO with its
                // cutStartMs.
                if (content.type == ContentInfo.ContentType.PHOTO) {
                    pickedContents.add(new ContentInfo(
                            ContentInfo.ContentType.PHOTO,
                            content.uri,
                            content.data,
                            content.dateTaken,
                            -1,
                            content.pickMethod));
                } else {
                    pickedContents.add(new ContentInfo(
                            ContentInfo.ContentType.VIDEO,
                            content.uri,
                            content.data,
                            content.dateTaken,
                            content.cutStartMs,
                            content.pickMethod));
                }
            }

            item = new ComingSoonItem(latestUncompletedProId, pickedContents,
                    uncompletedProject.numOfSlots,
                    uncompletedProject.maxSlotDuration, progress,
                    statusInfoTitle, dateInfo, createButton);
        }

        return item;
    }

    private String getDateInfo() {
        // Start date of the label is the time stored under this key by LastCreatedTimeManager.
        long startDate = LastCreatedTimeManager.get(mContext,
                "pref_key_event_cluster_last_query_time");

        return getDateInfoStartFrom(mContext, startDate);
    }

    private String buildDateInfo(final Context context,
            final long dateMs,
            final int resId) {

        // The resource string is a format pattern whose placeholder receives the date in the
        // default locale's long date style.
        String title = mContext.getString(resId);
        Date date = new Date(dateMs);
        DateFormat df = DateFormat.getDateInstance(DateFormat.LONG);
        String dateString = df.format(date);
        return String.format(title, dateString);
    }

    private String getDateInfoStartFrom(final Context context, final long dateMs) {
        return buildDateInfo(
                context, dateMs,
                R.string.movie_creator2_strings_status_start_date_txt);
    }

    private String getString(final Context context, final int resId) {
        // Returns an empty string when context is null.
        String ret = "";

        if (context != null) {
            ret = context.getResources().getString(resId);
        }
        return ret;
    }


    private void registerForSdcardIntents(final boolean activate) {
        LogUtil.logD(TAG, "registerForSdcardIntents : "
                + mSdcardBroadcastReceiver + " : " + activate);
        // Only "file"-scheme media removal and unmount broadcasts match, and each one triggers
        // refreshItems.
        if (activate) {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_UNMOUNTED);
            intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
            intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
            intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
            intentFilter.addDataScheme("file");
            // Registers once; repeated activation leaves the existing receiver in place.
            if (null == mSdcardBroadcastReceiver) {
                mSdcardBroadcastReceiver = new BroadcastReceiver() {

                    @Override
                    public void onReceive(final Context context, final Intent intent) {
                        refreshItems();
                    }
                };
                mContext.registerReceiver(mSdcardBroadcastReceiver, intentFilter);
            }
        } else {
            if (mSdcardBroadcastReceiver != null) {
                mContext.unregisterReceiver(mSdcardBroadcastReceiver);
                // Clearing the field lets a later activation register again and stops a second
                // deactivation from unregistering twice.
                mSdcardBroadcastReceiver = null;
            }
        }
    }
}
