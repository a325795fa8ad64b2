package com.velnenor.moviecreator.rmm.highlight;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.utility.app.NarrowcastManager;

/** A receiver of messages indicating a creation of project is finished. */
public class CreationFinishReceiver implements NarrowcastManager.NarrowcastReceiver {
    /** Log tag. */
    private static final String TAG = " HLC";

    private static final String ACTION_CREATION_FINISHED =
            "com.velnenor.moviecreator.rmm.intent.action.CREATION_FINISHED";
    private static final String EXTRA_PROJECT_ID =
            "com.velnenor.moviecreator.rmm.intent.extra.PROJECT_ID";

    private CreationFinishListener mListener;
    private NarrowcastManager mBroadcastManager;

    /** Constructor. */
    private CreationFinishReceiver(Context context, CreationFinishListener listener) {
        mListener = listener;
        // The manager is looked up from the application context rather than the caller's context.
        mBroadcastManager = NarrowcastManager.getInstance(context.getApplicationContext());

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CREATION_FINISHED);
        // registerReceiver returns a finish message that was sent as sticky before this
        // registration. It is handled at once and then removed from the pending narrowcasts, so a
        // finish that happened earlier is still seen, and seen once.
        Intent stickyIntent = mBroadcastManager.registerReceiver(this, filter);
        if (stickyIntent != null) {
            receiveIntent(stickyIntent);
            mBroadcastManager.removePendingNarrowcasts(stickyIntent);
        }
    }

    /**
     * Register a receiver.
     * @param context the context to use.
     * @param listener the listener to notify.
     * @return a receiver which is registered.
     */
    public static CreationFinishReceiver register(Context context,
            CreationFinishListener listener) {
        // Registration happens in the constructor, so the listener may be called before this
        // returns.
        return new CreationFinishReceiver(context, listener);
    }

    /** Unregister a receiver. */
    public void unregister() {
        mBroadcastManager.unregisterReceiver(this);
    }

    /**
     * Send broadcast message.
     * @param context the context to use.
     * @param projectId send project id.
     */
    public static void sendBroadcast(Context context, long projectId) {
        Intent intent = new Intent().setAction(ACTION_CREATION_FINISHED);
        intent.putExtra(EXTRA_PROJECT_ID, projectId);
        // Sticky, so a receiver that registers after the creation finished still gets the project
        // id.
        NarrowcastManager.getInstance(context).sendStickyNarrowcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        receiveIntent(intent);
    }

    /** Receive intent. */
    private void receiveIntent(Intent intent) {
        Dog.d(TAG, DogFood.arg("intent", intent));
        // Only the creation-finished action reaches the listener. Any other action is logged and
        // ignored.
        if (ACTION_CREATION_FINISHED.equals(intent.getAction())) {
            // -1 is passed to the listener when the intent carries no project id.
            long projectId = intent.getLongExtra(EXTRA_PROJECT_ID, -1L);
            mListener.onCreationFinished(projectId);
        }
    }

    /** The interface listens project is finished creating. */
    public interface CreationFinishListener {
        /**
         * Invoked when the project creation is done.
         * @param projectId project id.
         */
        void onCreationFinished(long projectId);
    }
}
