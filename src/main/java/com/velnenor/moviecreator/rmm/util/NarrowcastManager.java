package com.velnenor.moviecreator.rmm.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
 * NarrowcastManager delivers intent in the application only.
 */
public class NarrowcastManager {
    /**
     * Identifies the single queued handler message. While one is queued, new narrowcasts only join
     * the pending list and no second message is posted.
     */
    private static final int MSG_EXEC_PENDING_BROADCASTS = 1;

    /**
     * Receiver for narrowcast intents.
     */
    public interface NarrowcastReceiver {
        /**
         * Will be called when a narrowcast intent is matched.
         *
         * @param context The context.
         * @param intent  The intent.
         */
        void onReceive(Context context, Intent intent);
    }

    /**
     * Holds all filters of one receiver. The receiver gets an intent once, even when several of
     * its filters match.
     */
    private static class ReceiverRecord {
        final NarrowcastReceiver receiver;
        final Set<IntentFilter> filters = new HashSet<>();

        ReceiverRecord(NarrowcastReceiver receiver) {
            this.receiver = receiver;
        }
    }

    /**
     * One send waiting for the handler. The receivers are fixed when it is sent, so later
     * registration changes do not alter who gets it.
     */
    private static class NarrowcastRecord {
        final Intent intent;
        final List<NarrowcastReceiver> receivers;
        final boolean sticky;

        NarrowcastRecord(Intent intent, List<NarrowcastReceiver> receivers,
                         boolean sticky) {
            this.intent = intent;
            this.receivers = receivers;
            this.sticky = sticky;
        }
    }

    /**
     * The static field holds only the application context (see getInstance), so it keeps no
     * activity alive.
     */
    @SuppressLint("StaticFieldLeak")
    private static NarrowcastManager sInstance;
    private final Context mContext;
    private final Handler mHandler;
    private final Map<NarrowcastReceiver, ReceiverRecord> mReceivers = new HashMap<>();

    /**
     * Narrowcasts waiting to be dispatched to their receivers.
     */
    private final List<NarrowcastRecord> mPendingNarrowcasts = new ArrayList<>();
    /**
     * Keyed by Intent.FilterComparison, which ignores extras. Intents differing only in extras
     * share one entry.
     */
    private final Set<Intent.FilterComparison> mStickyNarrowcasts =
            new HashSet<>();       //The stored sticky intents.

    private final Runnable mPendingNarrowcastsExc = new Runnable() {
        @Override
        public void run() {
            executePendingNarrowcasts();
        }
    };

    /**
     * Get the NarrowcastManager.
     *
     * @param context The context.
     * @return the NarrowcastManager.
     */
    public static synchronized NarrowcastManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NarrowcastManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private NarrowcastManager(Context context) {
        mContext = context;
        // Dispatch always runs on the main looper, so onReceive is called on the main thread
        // whatever thread sent the narrowcast.
        mHandler = new ObjectRunHandler(context.getMainLooper());
    }

    /**
     * Register for receive narrowcast intent.
     *
     * @param receiver The NarrowcastReceiver for receive an intent.
     * @param filter   The filter describing narrowcast that should be send to the receiver.
     * @return The first stored sticky intent that matches the filter,
     *         or null if none matches.
     */
    public synchronized Intent registerReceiver(NarrowcastReceiver receiver,
                                                IntentFilter filter) {
        if (receiver != null) {
            ReceiverRecord record = mReceivers.get(receiver);
            if (record == null) {
                record = new ReceiverRecord(receiver);
                mReceivers.put(receiver, record);
            }
            record.filters.add(filter);
        }
        // Hash-set order decides which stored intent comes back when several match the filter.
        // This also runs for a null receiver, so a caller can read the stored intent without
        // registering.
        for (Intent.FilterComparison fc : mStickyNarrowcasts) {
            Intent intent = fc.getIntent();
            if (match(filter, intent) >= 0) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Unregister the receiving narrowcast intent.
     *
     * @param receiver The NarrowcastReceiver to unregister.
     */
    public synchronized void unregisterReceiver(NarrowcastReceiver receiver) {
        // Records already queued keep their receiver list, so this receiver can still be called
        // afterwards.
        mReceivers.remove(receiver);
    }

    /**
     * Request sending a normal narrowcast to listeners.
     *
     * @param intent The intent to send.
     * @return true if any target receiver exists, else false
     */
    public synchronized boolean sendNarrowcast(Intent intent) {
        return sendNarrowcast(intent, false);
    }

    /**
     * Request sending a sticky narrowcast to listeners.
     * There can be only one sticky narrowcast for each description available.
     *
     * @param intent The intent to send.
     * @return true if any target receiver exists, else false
     */
    public synchronized boolean sendStickyNarrowcast(Intent intent) {
        return sendNarrowcast(intent, true);
    }

    /**
     * Remove the stored sticky narrowcast matching the specified intent.
     *
     * @param intent The intent to remove.
     */
    public synchronized void removePendingNarrowcasts(Intent intent) {
        Intent.FilterComparison fc = new Intent.FilterComparison(intent);
        // Only the stored sticky set changes; sends already queued are still delivered. Matching
        // ignores extras.
        mStickyNarrowcasts.remove(fc);
    }

    private int match(IntentFilter filter, Intent intent) {
        String action = intent.getAction();
        String mimeType = intent.resolveTypeIfNeeded(mContext.getContentResolver());
        Uri data = intent.getData();
        String scheme = intent.getScheme();
        Set<String> categories = intent.getCategories();

        // IntentFilter.match returns a negative code on mismatch, which is why callers test for >=
        // 0.
        return filter.match(action, mimeType, scheme, data, categories, "");
    }

    private boolean sendNarrowcast(Intent intent, boolean isSticky) {
        List<NarrowcastReceiver> receivers = new ArrayList<>();
        for (ReceiverRecord r : mReceivers.values()) {
            for (IntentFilter filter : r.filters) {
                if (match(filter, intent) >= 0) {
                    receivers.add(r.receiver);
                    break;
                }
            }
        }

        if (!receivers.isEmpty()) {
            // Delivery happens later on the handler. The return value only says receivers matched
            // at send time.
            mPendingNarrowcasts.add(new NarrowcastRecord(intent, receivers, isSticky));
            // Inside handleMessage the message is already dequeued, so a send from a receiver
            // posts a new one. The loop in executePendingNarrowcasts may drain that send first,
            // and the extra message then finds nothing.
            if (!mHandler.hasMessages(MSG_EXEC_PENDING_BROADCASTS)) {
                mHandler.obtainMessage(MSG_EXEC_PENDING_BROADCASTS, mPendingNarrowcastsExc)
                        .sendToTarget();
            }
        } else {
            // No receiver yet: keep the intent for receivers registered later.
            Intent.FilterComparison fc = new Intent.FilterComparison(intent);
            // HashSet.add keeps an existing equal element. Removing first makes the newest intent,
            // with its extras, the stored one.
            mStickyNarrowcasts.remove(fc);
            mStickyNarrowcasts.add(fc);
        }
        return !receivers.isEmpty();
    }

    private void executePendingNarrowcasts() {
        // Loops until nothing is pending, so narrowcasts sent from inside onReceive are delivered
        // in the same pass.
        while (true) {
            final NarrowcastRecord[] brs;
            // Locating pending broadcasts, if any.
            synchronized (this) {
                brs = takeNarrowcastRecords();
                if (brs == null) {
                    return;
                }
                // Pre-storing sticky broadcasts.
                for (NarrowcastRecord r : brs) {
                    // Stored before dispatch, so a receiver that registers inside onReceive
                    // already gets this intent back.
                    if (r.sticky) {
                        Intent.FilterComparison fc =
                                new Intent.FilterComparison(r.intent);
                        mStickyNarrowcasts.remove(fc);
                        mStickyNarrowcasts.add(fc);
                    }
                }
            }

            // Dispatch broadcasts to their receivers.
            for (NarrowcastRecord r : brs) {
                // Runs outside the lock, so other threads can send or register while receivers
                // execute.
                for (NarrowcastReceiver receiver : r.receivers) {
                    receiver.onReceive(mContext, r.intent);
                }
            }
        }
    }

    /**
     * The caller must hold the lock. Returns null, not an empty array, when nothing is pending.
     */
    private NarrowcastRecord[] takeNarrowcastRecords() {
        NarrowcastRecord[] brs = null;
        final int nbr = mPendingNarrowcasts.size();
        if (nbr > 0) {
            brs = mPendingNarrowcasts.toArray(new NarrowcastRecord[nbr]);
            mPendingNarrowcasts.clear();
        }
        return brs;
    }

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
}
