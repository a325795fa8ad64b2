/*
 * Holds the latest-event ComingSoonItem for the highlight list, built from the newest uncompleted
 * project whenever the bound highlight creation service reports a latest event.
 * startGetLatestEvent registers a media-removal receiver and binds the service. On connection, the
 * service is asked to create the latest event. Its callback reads the project and its picked
 * contents through the content resolver, builds an item and, if it differs from the stored one,
 * stores it and notifies each registered listener. Media broadcasts and refreshItems repeat the
 * request, and cancel undoes the receiver and the binding. Stored-item reads and writes share this
 * object's lock.
 */
package com.velnenor.moviecreator.rmm.cardview;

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
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.project.uncompleted.UncompletedProject;
import com.velnenor.moviecreator.rmm.project.uncompleted.UncompletedProjectFacade;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The data manager for Coming Soon data store.
 * The data manager uses {@link HighlightCreatorService} to get the data for the coming soon item.
 * @see {@link ComingSoonItem}
 */
class HighlightListComingSoonDataManager implements ComingSoonDataStore {

    /**
     * Pairs the primary-text string resource with whether the item's create button is enabled.
     * Each table entry produces one createLatestEvent request.
     */
    private static class HighlightStatusRequestInfo {
        private int mStringResId;
        private boolean mCreateButton;

        public HighlightStatusRequestInfo(int stringResId, boolean createButton) {
            mStringResId = stringResId;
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
     * Holds a single entry, so each request loop and each cancel loop runs once. The entry yields
     * items with the latest-status text and an enabled create button.
     */
    private final HighlightStatusRequestInfo[] REQUEST_INFO_TABLE =
    {
        new HighlightStatusRequestInfo(R.string.movie_creator2_strings_status_latest_txt, true),
    };

    private Context mContext;

    /**
     * Set when the service connects and cleared on disconnection or cancel. refreshItems does
     * nothing while it is null.
     */
    private IHighlightCreation mHighlightCreation = null;
    private ServiceConnection mServiceConnection = null;
    /**
     * Null until a callback stores an item. It becomes null again when a callback finds no
     * uncompleted project.
     */
    private ComingSoonItem mLatestEventItem = null;
    /**
     * The copy-on-write set lets the callback iterate listeners while others register or
     * unregister. Registering the same listener twice keeps one copy.
     */
    private Set<Listener> mListeners = new CopyOnWriteArraySet<Listener>();

    private BroadcastReceiver mSdcardBroadcastReceiver = null;

    /**
     *
     * @param context The context.
     */
    public HighlightListComingSoonDataManager(Context context) {
        mContext = context;
    }

    @Override
    public synchronized ComingSoonItem getLatestEvent() {
        return mLatestEventItem;
    }

    /**
     * Returns the same single item as getLatestEvent.
     */
    @Override
    public synchronized ComingSoonItem getItems() {
        return mLatestEventItem;
    }

    @Override
    public synchronized void registerListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public synchronized void unregisterListener(Listener listener) {
        mListeners.remove(listener);
    }

    /**
     * Also run by the media receiver. It re-requests the latest event only while the service is
     * connected.
     */
    @Override
    public void refreshItems() {
        Dog.d("  UI").pet();
        if (mHighlightCreation != null) {
            requestCreateHighlight(mHighlightCreation);
        }
    }

    /**
     * Request the latest event highlight creation data.
     */
    public void startGetLatestEvent() {
        Dog.d("  UI").pet();
        // Repeated calls do not register a second receiver or a second binding, because both are
        // created only while their fields are null.
        registerForSdcardIntents(true);
        connectHighlightCreatorService();
    }

    /**
     * Cancel and release all resources used by the manager.
     */
    public void cancel() {
        Dog.d("  UI").pet();
        // Unregisters the receiver, cancels once per table entry, then unbinds. Both fields are
        // nulled so a later startGetLatestEvent binds again.
        registerForSdcardIntents(false);
        if (mHighlightCreation != null) {
            for(HighlightStatusRequestInfo requestInfo : REQUEST_INFO_TABLE) {
                mHighlightCreation.cancelCreateLatestEvent();
            }
        }

        if (mServiceConnection != null) {
            mContext.unbindService(mServiceConnection);
        }
        mHighlightCreation = null;
        mServiceConnection = null;
    }

    private void connectHighlightCreatorService() {
        Dog.d("  UI").pet();
        // The first call creates the connection and binds. Later calls reuse it, requesting
        // directly when connected or only logging a warning while the bind is still pending.
        if (mServiceConnection == null) {
            mServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    Dog.d("  UI").pet();
                    mHighlightCreation =
                            ((HighlightCreatorService.HighlightCreatorBinder) service)
                            .getHighlightCreation();
                    // The first request goes out as soon as the binder arrives, so binding alone
                    // fills the item.
                    requestCreateHighlight(mHighlightCreation);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    Dog.d("  UI").pet();
                    // Only the service reference is cleared. The connection object stays, so a
                    // later connect call waits instead of binding again.
                    mHighlightCreation = null;
                }
            };

            Intent serviceIntent = new Intent(mContext, HighlightCreatorServiceImpl.class);

            // BIND_AUTO_CREATE starts the service if it is not already running.
            mContext.bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            if (mHighlightCreation != null) {
                requestCreateHighlight(mHighlightCreation);
            } else {
                Dog.w("  UI").msg("Wait for service available.").pet();
            }
        }
    }

    private void requestCreateHighlight(IHighlightCreation highlightCreation) {
        for(final HighlightStatusRequestInfo requestInfo : REQUEST_INFO_TABLE) {
            // One callback per table entry; it closes over requestInfo to choose the text and the
            // button state.
            highlightCreation.createLatestEvent(new IHighlightCreation.ICreateLatestEventCallback() {
                @Override
                public void notifyCreateLatestEvent() {
                    long latestProjectId = UncompletedProjectFacade.getLatestUncompletedProjectId(
                            mContext.getContentResolver());

                    ComingSoonItem comingSoonItem = null;
                    // A project id of zero or less means there is no uncompleted project, so the
                    // item stays null. createComingSoonItem can also return null when the project
                    // cannot be read.
                    if (latestProjectId > 0) {
                        comingSoonItem = createComingSoonItem(latestProjectId, getString(mContext,
                                requestInfo.getStringResId()), requestInfo.getCreateButton());
                    }

                    synchronized (HighlightListComingSoonDataManager.this) {
                        ComingSoonItem oldComingSoonItem = mLatestEventItem;

                        boolean hasChanged = true;
                        // If either item is null, hasChanged stays true. For example, a stored
                        // item followed by a callback with no project replaces it with null and
                        // sends null to listeners. Two null results in a row notify twice.
                        if (comingSoonItem != null && oldComingSoonItem != null) {
                            // Check if any changes from old item to new item.
                            hasChanged = !ComingSoonItemUtil.compare(
                                comingSoonItem, oldComingSoonItem);
                        }

                        if (hasChanged) {
                            // Set the new comingSoon item, and notify the update.
                            mLatestEventItem = comingSoonItem;
                            // Listeners run while the manager's lock is held. A listener doing
                            // slow work here delays other threads calling the synchronized
                            // getters.
                            for (Listener listener : mListeners) {
                                listener.notifyNewItem(comingSoonItem);
                            }
                        }
                    }
                }
            });
        }
    }

    private ComingSoonItem createComingSoonItem(long latestProjectId, String primaryText,
            boolean enableCreationButton) {
        ContentResolver resolver = mContext.getContentResolver();
        String secondaryText = getDateInfo();
        // Null when the project cannot be loaded, in which case no item is built and null is
        // returned.
        UncompletedProject event = UncompletedProjectFacade.getUncompletedProjectsWithContents(
                resolver, latestProjectId);
        ComingSoonItem newItem = null;

        if (event != null) {
            // The HashSet drops contents that ContentInfo's equals and hashCode treat as equal,
            // and its iteration order is not the pick order.
            Set<ContentInfo> pickedContents = new HashSet<ContentInfo>();
            for (UncompletedProject.UncompletedPickedContent content
                    : UncompletedProjectFacade.getPickedContents(resolver, latestProjectId, false)) {
                // Photos get -1 as the cut start. Videos carry their stored cut start time in
                // milliseconds.
                if (content.type == ContentInfo.ContentType.PHOTO) {
                    pickedContents.add(new ContentInfo(ContentInfo.ContentType.PHOTO, content.uri,
                            content.data, content.dateTaken, -1, content.pickMethod));
                } else {
                    pickedContents.add(new ContentInfo(ContentInfo.ContentType.VIDEO, content.uri,
                            content.data, content.dateTaken, content.cutStartMs,
                            content.pickMethod));
                }
            }

            // Passes the project id, the de-duplicated contents, the project's slot count and
            // maximum slot duration, a fixed 0, both texts and the button flag.
            newItem = new ComingSoonItem(
                    latestProjectId, pickedContents,
                    event.numOfSlots, event.maxSlotDuration,
                    0, primaryText, secondaryText, enableCreationButton);
        }
        return newItem;
    }

    private String getDateInfo() {
        // The secondary text is built from the time stored under this preference key.
        long eventClusterQueryTime = LastCreatedTimeManager.get(mContext,
                "pref_key_event_cluster_last_query_time");
        return getDateInfoStartFrom(mContext, eventClusterQueryTime);
    }

    private String buildDateInfo(Context context, long originMillis,
            int formatId) {
        // Reads the format from mContext, not the context parameter. The resource string is a
        // String.format pattern whose single argument is the date in the default locale's long
        // style.
        String format = mContext.getString(formatId);
        Date date = new Date(originMillis);
        DateFormat dateInstance = DateFormat.getDateInstance(
                DateFormat.LONG);
        String dateStr = dateInstance.format(date);
        return String.format(format, dateStr);
    }

    private String getDateInfoStartFrom(Context context, long startLastQueryTime) {
        return buildDateInfo(context, startLastQueryTime,
                R.string.movie_creator2_strings_status_start_date_txt);
    }

    private String getString(Context context, int resId) {
        // Falls back to an empty string when context is null.
        String str = "";
        if (context != null) {
            str = context.getResources().getString(resId);
        }
        return str;
    }

    // To be able to watch for state change on sdcard, register for some intents
    private void registerForSdcardIntents(boolean makeRegistration) {
        if (makeRegistration) {
            IntentFilter iFilter = new IntentFilter(Intent.ACTION_MEDIA_UNMOUNTED);
            iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
            iFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
            iFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
            // Media broadcasts carry the storage path as a file URI, so the filter must name the
            // file scheme to match them.
            iFilter.addDataScheme("file");
            // Only one receiver is ever registered. It stays until cancel unregisters it and
            // clears the field.
            if (mSdcardBroadcastReceiver == null) {
                mSdcardBroadcastReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Any of the four media events rebuilds the item from the content
                        // resolver, if the service is connected.
                        refreshItems();
                    }
                };
                mContext.registerReceiver(mSdcardBroadcastReceiver, iFilter);
            }
        } else if (mSdcardBroadcastReceiver != null) {
            mContext.unregisterReceiver(mSdcardBroadcastReceiver);
            mSdcardBroadcastReceiver = null;
        }
    }
}
