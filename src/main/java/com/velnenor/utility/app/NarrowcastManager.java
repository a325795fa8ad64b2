package com.velnenor.utility.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.Intent.FilterComparison;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The {@link NarrowcastManager} can be used to send broadcasts similar to
 * {@link android.content.Context#sendBroadcast(Intent)} but limited only to the same application.
 * This is useful when not all broadcasts should be explicit or when a large number of implicit
 * broadcasts only are intended for the same host application.
 *
 * This class does not require any permission to be used and when performing the actual broadcasts
 * any IPC is avoided to increase performance.
 *
 * You can then register a {@link NarrowcastReceiver} and register an {@link IntentFilter} similar
 * to how Broadcast Receivers are handled. Like the Broadcast Receivers there is possible to use
 * sticky broadcasts.
 *
 * A word of caution, due to that the sticky broadcasts are stored in memory for a potentially long
 * time this may lead to larger objects as Intent extras to remain longer than other Intents sent.
 */
public class NarrowcastManager {

    /**
     * Identifies the single queued drain message, so hasMessages can tell whether a drain is
     * already scheduled.
     */
    private static final int MSG_EXEC_PENDING_BROADCASTS = 1;
    @SuppressLint("StaticFieldLeak") // cannot leak as it holds only the application context
    //noinspection StaticFieldMayBeFinal
    private static NarrowcastManager sInstance; // unfortunately it cannot be final

    private final Context mContext;
    private final Handler mHandler;
    /**
     * Keyed by receiver, so registering the same receiver again adds a filter to its existing
     * record instead of creating a second delivery target.
     */
    private final Map<NarrowcastReceiver, ReceiverRecord> mReceivers = new HashMap<>();
    private final List<NarrowcastRecord> mPendingNarrowcasts = new ArrayList<>();
    /**
     * Stored as FilterComparison so intents with equal action, data, type, class and categories
     * count as one entry. Extras take no part in that equality.
     */
    private final Set<FilterComparison> mStickyNarrowcasts = new HashSet<>();

    private final Runnable mPendingNarrowcastsExc = new Runnable() {
        @Override
        public void run() {
            executePendingNarrowcasts();
        }
    };

    /**
     * Runs the Runnable carried in msg.obj on this handler's looper. Messages without a Runnable
     * do nothing here.
     */
    private static class ObjectRunHandler extends Handler {
        ObjectRunHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof Runnable) {
                ((Runnable) msg.obj).run();
            }
        }
    }

    /**
     * Synchronized so concurrent first calls create only one instance. Only the application
     * context is kept, never the Context passed in.
     */
    public static synchronized NarrowcastManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NarrowcastManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private NarrowcastManager(Context context) {
        mContext = context;
        // Every delivery runs on the main looper, whichever thread sent the narrowcast.
        mHandler = new ObjectRunHandler(context.getMainLooper());
    }

    /**
     * Registers a {@link NarrowcastReceiver} for the provided {@link IntentFilter}.
     *
     * @param receiver the {@link NarrowcastReceiver} to receive any matching
     * {@link #sendNarrowcast(Intent)} broadcast.
     * @param filter the match criteria to use, it is possible to register several receivers for
     * the same filter or multiple filters for the same receiver.
     * @return a sticky narrowcast matching the provided filter, note that it is never delivered
     * to the receiver so it is returned here instead to avoid the need to do the matching
     * twice for the same filter if this method would deliver it directly to the receiver.
     */
    public synchronized Intent registerReceiver(NarrowcastReceiver receiver, IntentFilter filter) {
        if (receiver != null) {
            ReceiverRecord record = mReceivers.get(receiver);
            if (record == null) {
                record = new ReceiverRecord(receiver);
                mReceivers.put(receiver, record);
            }
            record.filters.add(filter);
        }

        // Only the first matching sticky intent is returned. With several matches, HashSet
        // iteration order decides which one.
        for (FilterComparison fc : mStickyNarrowcasts) {
            Intent intent = fc.getIntent();
            // IntentFilter.match returns a negative code on mismatch, so any value of 0 or more is
            // a match.
            if (match(filter, intent) >= 0) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Unregisters the provided {@link NarrowcastReceiver} so that no more broadcasts are delivered
     * to it.
     *
     * @param receiver the {@link NarrowcastReceiver} to unregister.
     */
    public synchronized void unregisterReceiver(NarrowcastReceiver receiver) {
        mReceivers.remove(receiver);
    }

    /**
     * Broadcast the provided {@link Intent} to registered receivers.
     *
     * Note: if no receivers are registered the broadcast is stored anyway but no receiver will get
     * it until any of them register.
     *
     * @param intent the Intent to broadcast.
     * @return False if no receivers where registered at the time of call.
     * @see #sendStickyNarrowcast(Intent)
     */
    public synchronized boolean sendNarrowcast(Intent intent) {
        return sendNarrowcast(intent, false);
    }

    /**
     * Sticky narrowcast the provided {@link Intent} to registered receivers.
     *
     * The difference comared to {@link #sendNarrowcast(Intent)} is that receivers delivered later
     * will still have a chance to get the delivery.
     * The caller of this method is responsible for removing the narrowcast when no longer needed
     * by using the {@link #removePendingNarrowcasts(Intent)} method.
     *
     * Note: if no receivers are registered the broadcast is stored anyway be that it will not be
     * delivered to the receiver until it has registered.
     *
     * @param intent the Intent to broadcast.
     * @return False if no receivers where registered at the time of call.
     * @see #removePendingNarrowcasts(Intent)
     */
    public synchronized boolean sendStickyNarrowcast(Intent intent) {
        return sendNarrowcast(intent, true);
    }

    /**
     * Remove a previously saved sticky narrowcast.
     *
     * Note: Removing an Intent which was not previously been sent as {@link
     * #sendStickyNarrowcast(Intent)} does not deliver or affect anything.
     *
     * @param intent the Intent to match for removal, only Intents which are filtered equal for the
     * same action, data, type, class, and categories match for a successful removal of the
     * pending Intent.
     */
    public synchronized void removePendingNarrowcasts(Intent intent) {
        FilterComparison fc = new FilterComparison(intent);
        mStickyNarrowcasts.remove(fc);
    }

    private int match(IntentFilter filter, Intent intent) {
        String action = intent.getAction();
        // Resolving the type lets filters that declare MIME types match intents that only carry a
        // content URI.
        String resolvedType = intent.resolveTypeIfNeeded(mContext.getContentResolver());
        Uri data = intent.getData();
        String scheme = intent.getScheme();
        Set<String> categories = intent.getCategories();

        return filter.match(action, resolvedType, scheme, data, categories, "");
    }

    private boolean sendNarrowcast(Intent intent, boolean sticky) {
        final List<NarrowcastReceiver> receivers = new ArrayList<>();
        // A receiver is added at most once per intent, because the break stops at its first
        // matching filter.
        for (ReceiverRecord record : mReceivers.values()) {
            for (IntentFilter filter : record.filters) {
                if (match(filter, intent) >= 0) {
                    receivers.add(record.receiver);
                    break;
                }
            }
        }

        if (!receivers.isEmpty()) {
            mPendingNarrowcasts.add(new NarrowcastRecord(intent, receivers, sticky));
            // One queued message drains every pending record. A new message is only posted when
            // none is waiting.
            if (!mHandler.hasMessages(MSG_EXEC_PENDING_BROADCASTS)) {
                Message msg = mHandler.obtainMessage(MSG_EXEC_PENDING_BROADCASTS,
                        mPendingNarrowcastsExc);
                msg.sendToTarget();
            }
        } else {
            // Remove before add so the newest intent object replaces an equal one. HashSet.add
            // alone would keep the old instance and its extras.
            FilterComparison fc = new FilterComparison(intent);
            mStickyNarrowcasts.remove(fc);
            mStickyNarrowcasts.add(fc);
        }
        return !receivers.isEmpty();
    }

    private void executePendingNarrowcasts() {
        //noinspection InfiniteLoopStatement - yes it does exit, its returns inside this loop
        while (true) {
            final NarrowcastRecord[] narrowcasts;
            // Records are taken and sticky intents stored under the lock. onReceive runs outside
            // it, so receivers can call back into this manager without blocking senders.
            synchronized (this) {
                narrowcasts = takeNarrowcastRecords();
                if (narrowcasts == null) {
                    return;
                }
                for (NarrowcastRecord record : narrowcasts) {
                    if (record.sticky) {
                        FilterComparison fc = new FilterComparison(record.intent);
                        mStickyNarrowcasts.remove(fc);
                        mStickyNarrowcasts.add(fc);
                    }
                }
            }
            // Receivers were captured at send time, so a receiver unregistered after the send
            // still gets this intent.
            for (NarrowcastRecord record : narrowcasts) {
                for (NarrowcastReceiver receiver : record.receivers) {
                    receiver.onReceive(mContext, record.intent);
                }
            }
        }
    }

    /**
     * The caller must hold the lock on this. Returns null rather than an empty array when nothing
     * is pending.
     */
    private NarrowcastRecord[] takeNarrowcastRecords() {
        final int n = mPendingNarrowcasts.size();
        if (n <= 0) {
            return null;
        }

        // take an atomic snapshot of possible concurrent modifications
        NarrowcastRecord[] array = mPendingNarrowcasts.toArray(new NarrowcastRecord[n]);
        mPendingNarrowcasts.clear();
        return array;
    }

    public interface NarrowcastReceiver {
        void onReceive(Context context, Intent intent);
    }

    /**
     * One record per receiver. The set holds each filter instance only once.
     */
    private static class ReceiverRecord {
        final NarrowcastReceiver receiver;
        final Set<IntentFilter> filters = new HashSet<>();

        ReceiverRecord(NarrowcastReceiver receiver) {
            this.receiver = receiver;
        }
    }

    private static class NarrowcastRecord {
        final Intent intent;
        final List<NarrowcastReceiver> receivers;
        final boolean sticky;

        NarrowcastRecord(Intent intent, List<NarrowcastReceiver> receivers, boolean sticky) {
            this.intent = intent;
            this.receivers = receivers;
            this.sticky = sticky;
        }
    }
}
