/*
 * IntentService that runs Facebook sync requests one at a time on its worker thread.
 * ACTION_SYNC_PHOTO fetches the user's photos through FacebookDataSyncServiceController, rewrites
 * the local photo table on success, and answers with a sticky narrowcast carrying the request code
 * and RESULT_OK or RESULT_FAILED. ACTION_SYNC_EVENT hands off to FacebookDataSyncHelper. Both
 * starting and handling stop early when Facebook is not available.
 */
package com.velnenor.moviecreator.rmm.facebook;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.velnenor.moviecreator.rmm.facebook.util.FacebookUtils;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.logdog.DogIntent;
import com.velnenor.utility.app.NarrowcastManager;

public class FacebookDataSyncService extends IntentService {

    public static final String ACTION_SYNC_PHOTO =
            "com.velnenor.moviecreator.rmm.intent.action.SYNC_PHOTO";

    /**
     * Sent by FacebookDataSyncHelper's alarm: notifies the events whose window has come since
     * EXTRA_TIMESTAMP (when EXTRA_NOTIFY is set) and schedules the next alarm.
     */
    public static final String ACTION_SYNC_EVENT =
            "com.velnenor.moviecreator.rmm.intent.action.SYNC_EVENT";

    public static final String EXTRA_NOTIFY =
            "com.velnenor.moviecreator.rmm.intent.extra.NOTIFY";

    public static final String EXTRA_TIMESTAMP =
            "com.velnenor.moviecreator.rmm.intent.extra.TIMESTAMP";

    public static final String EXTRA_REQUEST_CODE =
            "com.velnenor.moviecreator.rmm.intent.extra.REQUEST_CODE";

    public static final String EXTRA_SYNC_RESULT =
            "com.velnenor.moviecreator.rmm.intent.extra.SYNC_RESULT";

    public static final String EXTRA_ERROR =
            "com.velnenor.moviecreator.rmm.intent.extra.ERROR";

    /**
     * Values of EXTRA_SYNC_RESULT in the reply intent.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = -1;

    private FacebookDataSyncServiceController mController;

    public FacebookDataSyncService() {
        super("FacebookDataSyncService");
        mController = new FacebookDataSyncServiceController();
    }

    /**
     * Callers can match the requestCode against EXTRA_REQUEST_CODE in the reply; if Facebook is
     * unavailable no service starts and no reply is ever sent.
     */
    public static void startActionSyncPhoto(Context context, int requestCode) {
        if (!FacebookUtils.isFacebookAvailable(context)) {
            return;
        }
        Intent intent = new Intent(context, FacebookDataSyncService.class);
        intent.setAction(ACTION_SYNC_PHOTO);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Dog.d("  FB", DogFood.trc());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Availability is checked again when the intent is handled; an intent dropped here also
        // gets no reply.
        if (intent == null || !FacebookUtils.isFacebookAvailable(this)) {
            return;
        }
        Dog.d("  FB", DogFood.msg(new DogIntent("intent", intent)));
        if (ACTION_SYNC_PHOTO.equals(intent.getAction())) {
            // A missing request code reads as 0.
            int requestCode = intent.getIntExtra(EXTRA_REQUEST_CODE, 0);
            Intent broadcastIntent = syncPhotoData(requestCode);
            NarrowcastManager.getInstance(this).sendStickyNarrowcast(broadcastIntent);
        } else if (ACTION_SYNC_EVENT.equals(intent.getAction())) {
            FacebookDataSyncHelper helper = new FacebookDataSyncHelper(this);
            // A missing timestamp reads as 0 and a missing notify flag as false.
            helper.notifyLatestEvents(intent.getLongExtra(EXTRA_TIMESTAMP, 0),
                    intent.getBooleanExtra(EXTRA_NOTIFY, false));
            helper.scheduleNextAutoSyncTime();
        }
    }

    /**
     * Builds the reply starting from RESULT_OK and switches to RESULT_FAILED when the fetch
     * returns null (token invalid or photo permission missing, so no EXTRA_ERROR) or carries a
     * request error (added as EXTRA_ERROR). The database is rewritten only on success.
     */
    private Intent syncPhotoData(int requestCode) {
        Intent intent = new Intent(ACTION_SYNC_PHOTO);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        intent.putExtra(EXTRA_SYNC_RESULT, RESULT_OK);

        FacebookDataSyncServiceController.SyncFacebookUserPhotoResult result =
                mController.fetchPhotoData(this);
        if (result == null || result.hasError()) {
            intent.putExtra(EXTRA_SYNC_RESULT, RESULT_FAILED);
            if (result != null) {
                intent.putExtra(EXTRA_ERROR, result.getError());
            }
            Dog.i("  FB", DogFood.msg("Failed to sync facebook photos."));
            return intent;
        }
        mController.syncDatabase(result.getResult(), getApplicationContext());
        return intent;
    }

}
