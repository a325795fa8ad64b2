/*
 * Uploads a local video to a Facebook event through the Graph API's three-phase resumable upload
 * (start, chunked transfer, finish), running each upload on a worker thread while showing
 * foreground progress notifications and honouring cancellation. Callers send intents through the
 * static helpers. onStartCommand gives each upload a command id, registers a CancellationSignal
 * for it and queues a StopSignal on a single-thread executor, so stopSelf(startId) for that start
 * runs only after the command signals it is done. Task drives the phases and reports progress
 * through notifications (state guarded by mNotificationMutex) and to at most one bound Listener
 * (guarded by mListenerMutex), which a client attaches through the IFacebookPostService binder.
 */
package com.velnenor.moviecreator.rmm.facebook;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.IBinder;
import android.os.OperationCanceledException;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.facebook.data.mapper.JsonEventMapper;
import com.velnenor.moviecreator.rmm.facebook.model.entity.TransferEntity;
import com.velnenor.moviecreator.rmm.facebook.model.entity.VideoEntity;
import com.velnenor.moviecreator.rmm.facebook.util.FacebookUtils;
import com.velnenor.moviecreator.rmm.gatracking.TrackingUtil;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.util.NotificationUtil;
import com.velnenor.utility.database.OptCursor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;

public class FacebookPostService extends Service {

    private static final String ACTION_VIDEO_UPLOAD = "com.velnenor.moviecreator.rmm.intent.action.VIDEO_UPLOAD";
    private static final String ACTION_CANCEL_COMMAND = "com.velnenor.moviecreator.rmm.intent.action.CANCEL_COMMAND";

    private static final String EXTRA_VIDEO_URI = "com.velnenor.moviecreator.rmm.intent.extra.VIDEO_URI";
    private static final String EXTRA_EDITOR_INTENT = "com.velnenor.moviecreator.rmm.intent.extra.EDITOR_INTENT";
    private static final String EXTRA_EVENT_ID = "com.velnenor.moviecreator.rmm.intent.extra.EVENT_ID";
    private static final String EXTRA_TITLE = "com.velnenor.moviecreator.rmm.intent.extra.TITLE";
    private static final String EXTRA_DESCRIPTION = "com.velnenor.moviecreator.rmm.intent.extra.DESCRIPTION";
    private static final String EXTRA_COMMAND_ID = "com.velnenor.moviecreator.rmm.intent.extra.COMMAND_ID";
    private static final String EXTRA_IS_LAUNCH_FROM_END_VIEW = "com.velnenor.moviecreator.rmm.intent.extra.IS_LAUNCH_FROM_END_VIEW";

    /**
     * Generated ids start at 30000 and grow from there, so a fresh id is never 0; 0 serves as
     * "none" in mForegroundNotificationId, mListenerCommandId and the cancel intent's default. The
     * same id is used as the notification id and the PendingIntent request code.
     */
    private static final AtomicInteger COMMAND_ID_GEN = new AtomicInteger(30000);
    /**
     * Per Graph request limit of 180 seconds; a TimeoutException from executeAndWait becomes
     * CONNECTION_UNSTABLE.
     */
    private static final int TIMEOUT_MS = 180000;
    /**
     * After the finish phase succeeds, the worker sleeps 20 seconds before posting the success
     * notification; the non-cancelable indeterminate progress notification stays up during the
     * wait.
     */
    private static final int FINISH_WAIT_TIME_MS = 20000;
    /**
     * Bounds consecutive failed chunk responses in transfer(). The counter is checked before each
     * send, so after five failures in a row the sixth attempt is not made and CONNECTION_UNSTABLE
     * is thrown.
     */
    private static final int UPLOAD_RETRY_LIMIT = 5;

    /**
     * Runs StopSignals one at a time in the order the starts arrived, so each stopSelf(startId)
     * waits behind every earlier start's signal.
     */
    private ExecutorService mStopSignalQueue;

    /**
     * Packs the upload arguments into an ACTION_VIDEO_UPLOAD intent. The command id is not known
     * here; onStartCommand assigns it and puts it on the intent.
     */
    public static void postVideoToEvent(@NonNull Context applicationContext, @NonNull Uri videoUri,
                                        @NonNull String eventId, @NonNull String title,
                                        @NonNull String description, Intent editorIntent,
                                        boolean isLaunchFromEndView) {
        Intent intent = new Intent(applicationContext, FacebookPostService.class);
        intent.setAction(ACTION_VIDEO_UPLOAD);
        intent.putExtra(EXTRA_VIDEO_URI, videoUri);
        intent.putExtra(EXTRA_EVENT_ID, eventId);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_DESCRIPTION, description);
        intent.putExtra(EXTRA_EDITOR_INTENT, editorIntent);
        intent.putExtra(EXTRA_IS_LAUNCH_FROM_END_VIEW, isLaunchFromEndView);
        applicationContext.startService(intent);
    }

    /**
     * A command id that is unknown or already finished has no entry in mCancellationSignals, so
     * the request does nothing beyond releasing its own start.
     */
    public static void cancelCommand(@NonNull Context applicationContext, int commandId) {
        Intent intent = new Intent(applicationContext, FacebookPostService.class);
        intent.setAction(ACTION_CANCEL_COMMAND);
        intent.putExtra(EXTRA_COMMAND_ID, commandId);
        applicationContext.startService(intent);
    }

    /**
     * Holds an entry from onStartCommand until the command's StopSignal fires. setListener also
     * treats the presence of an entry as "still running". It is concurrent because the main
     * thread, worker threads and binder threads all touch it.
     */
    private final Map<Integer, CancellationSignal> mCancellationSignals = new ConcurrentHashMap<>();

    private final Object mNotificationMutex = new Object();
    /**
     * Id of the command whose notification backs startForeground, or 0 when none does. Only that
     * command's progress calls startForeground; other concurrent uploads just update their own
     * notifications.
     */
    private int mForegroundNotificationId;
    private volatile NotificationManagerCompat mNotificationManager;
    /**
     * Finish notifications are posted under this tag, while progress notifications are untagged.
     * The finish notification therefore does not replace the progress one, and it survives the
     * cancel(id) in cancelNotification.
     */
    private volatile String mNotificationTag;

    private final Object mListenerMutex = new Object();
    /**
     * Only one listener exists at a time, bound to mListenerCommandId; callbacks for any other
     * command are dropped.
     */
    private Listener mListener;
    private int mListenerCommandId;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is returned on each bind; all of them share this service's listener state.
        return new IFacebookPostService();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Clearing under the mutex stops the worker from calling back into a client that has
        // unbound.
        synchronized (mListenerMutex) {
            mListenerCommandId = 0;
            mListener = null;
        }
        return super.onUnbind(intent);
    }

    @MainThread
    @Override
    public void onCreate() {
        super.onCreate();

        Dog.d("  FB", DogFood.trc());

        mNotificationManager = NotificationManagerCompat.from(this);
        mNotificationTag = UUID.randomUUID().toString();
        // The executor exists only between onCreate and onDestroy, so onStartCommand relies on
        // onCreate having run first.
        mStopSignalQueue = Executors.newSingleThreadExecutor();
    }

    @MainThread
    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // Each start gets exactly one StopSignal, queued before any branch runs; every branch must
        // eventually call signal() or the queue thread blocks there.
        StopSignal stopSignal = new StopSignal(this, startId);
        mStopSignalQueue.submit(stopSignal);
        if (intent == null) {
            // Nothing to handle without an intent.
            stopSignal.signal();
            return START_NOT_STICKY;
        }

        if (ACTION_VIDEO_UPLOAD.equals(intent.getAction())) {

            final int commandId = COMMAND_ID_GEN.getAndIncrement();
            // The id travels on the intent so Task reads it in its constructor.
            intent.putExtra(EXTRA_COMMAND_ID, commandId);

            CancellationSignal cancellationSignal = new CancellationSignal();
            // Registered before the Task is queued, so a cancel intent that arrives right away
            // still finds the signal.
            mCancellationSignals.put(commandId, cancellationSignal);

            // The listener runs inside signal(), before the latch is released, so the map entry is
            // gone by the time stopSelf can run.
            stopSignal.setOnStopListener(new StopSignal.StopListener() {
                @Override
                public void onStopped() {
                    mCancellationSignals.remove(commandId);
                }
            });

            Dog.d("  FB", DogFood.arg("id", commandId).msg("Start operation."));

            FacebookPostProgressActivity.startActivity(this, commandId);

            // The shared pool can run several uploads at once, which is why notification and
            // listener state is guarded.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Task(intent, stopSignal, cancellationSignal));

        } else if (ACTION_CANCEL_COMMAND.equals(intent.getAction())) {

            // A missing extra reads as 0, which no generated id matches, so lookup yields null.
            int commandId = intent.getIntExtra(EXTRA_COMMAND_ID, 0);

            Dog.d("  FB", DogFood.arg("id", commandId).msg("Cancel operation."));

            CancellationSignal cancellationSignal = mCancellationSignals.get(commandId);
            if (cancellationSignal != null) {
                // Cancelling only flips the signal. The worker notices at its next throwIfCanceled
                // or inside executeAndWait and then leaves through the OperationCanceledException
                // branch.
                cancellationSignal.cancel();

                Toast toast = Toast
                        .makeText(this, R.string.movie_creator2_strings_toast_upload_canceled_txt,
                                Toast.LENGTH_SHORT);
                toast.show();
            }

            // The cancel start has no background work, so it releases its own stop at once.
            stopSignal.signal();
        }

        return START_NOT_STICKY;
    }

    @MainThread
    @Override
    public void onDestroy() {
        Dog.d("  FB", DogFood.trc());
        // shutdown() refuses new submissions but does not interrupt StopSignals already queued.
        mStopSignalQueue.shutdown();
        super.onDestroy();
    }

    /**
     * The notification is built outside the lock. The first command to post one while no command
     * holds the foreground takes it, and later updates for that id refresh it; every call also
     * posts through notify. The listener gets the same percentage math: progress 3,000,000 of max
     * 12,000,000 gives 300,000,000 / 12,000,000 = 25.
     */
    @WorkerThread
    private void postProgressNotification(int id, long progress, long max, Bitmap thumbnail,
                                          boolean cancelable) {
        Notification notification = getProgressNotification(id, progress, max, thumbnail,
                cancelable);
        synchronized (mNotificationMutex) {
            if (mForegroundNotificationId == 0 || mForegroundNotificationId == id) {
                mForegroundNotificationId = id;
                startForeground(id, notification);
            }
            mNotificationManager.notify(id, notification);
        }

        synchronized (mListenerMutex) {
            if (mListenerCommandId == id && mListener != null) {
                // Progress counts as determinate only when both values are positive, so (0,
                // fileSize) still shows as indeterminate.
                boolean indeterminate = !(progress > 0 && max > 0);
                int percentage = indeterminate ? 0 : (int) (100 * progress / max);
                mListener.notifyProgressUpdated(indeterminate, percentage, cancelable);
            }
        }
    }

    /**
     * Removes the untagged progress notification. If this command held the foreground it gives it
     * up, so another running command's next update can claim it. The listener is cleared without
     * an onFinished call.
     */
    @WorkerThread
    private void cancelNotification(int id) {
        synchronized (mNotificationMutex) {
            mNotificationManager.cancel(id);
            if (mForegroundNotificationId == id) {
                stopForeground(true);
                mForegroundNotificationId = 0;
            }
        }

        synchronized (mListenerMutex) {
            if (mListenerCommandId == id) {
                mListener = null;
            }
        }
    }

    /**
     * Posts under mNotificationTag, so the notification stays after the later
     * cancelNotification(id) in Task's finally block. If this command held the foreground it is
     * released here, so the notification is not tied to the service.
     */
    @WorkerThread
    private void postFinishNotification(int id, Bitmap thumbnail, String text, Intent activityIntent,
                                        boolean isCompleted) {
        Notification notification = getPostNotification(id, thumbnail, text, activityIntent,
                isCompleted);
        synchronized (mNotificationMutex) {
            mNotificationManager.notify(mNotificationTag, id, notification);
            if (mForegroundNotificationId == id) {
                stopForeground(true);
                mForegroundNotificationId = 0;
            }
        }

        synchronized (mListenerMutex) {
            if (mListenerCommandId == id && mListener != null) {
                mListener.notifyFinished();
            }
        }
    }

    /**
     * Factory method that creates a Notification object.
     */
    private Notification getProgressNotification(int id, long progress, long max, Bitmap thumbnail,
            boolean cancelable) {
        NotificationUtil notificationUtil = new NotificationUtil(this);
        NotificationCompat.Builder builder = notificationUtil.getProgressNotification()
                .setOngoing(true)
                .setCategory(Notification.CATEGORY_PROGRESS)
                .setContentTitle(getString(R.string.movie_creator2_strings_notification_posting_to_fb_event_txt))
                .setLargeIcon(thumbnail);

        Intent intent = new Intent(this, FacebookPostProgressActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                .putExtra(EXTRA_COMMAND_ID, id);
        if (progress > 0 && max > 0) {
            int percentage = (int) (100 * progress / max);
            builder.setProgress(100, percentage, false);
            builder.setContentText(percentage + "%");
            intent.putExtra("com.velnenor.moviecreator.rmm.intent.extra.PROGRESS_INDETERMINATE", false);
            intent.putExtra("com.velnenor.moviecreator.rmm.intent.extra.PROGRESS", percentage);
        } else {
            builder.setProgress(0, 0, true);
            intent.putExtra("com.velnenor.moviecreator.rmm.intent.extra.PROGRESS_INDETERMINATE", true);
        }
        intent.putExtra("com.velnenor.moviecreator.rmm.intent.extra.CANCELABLE", cancelable);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        return builder.build();
    }

    /**
     * Factory method that creates a Notification object.
     */
    private Notification getPostNotification(int id, Bitmap thumbnail, String text,
                                              Intent intent, boolean isCompleted) {
        NotificationUtil notificationUtil = new NotificationUtil(this);
        NotificationCompat.Builder builder = isCompleted
                ? notificationUtil.getPostNotification()
                : notificationUtil.getPostErrorNotification();

        builder.setCategory(Notification.CATEGORY_SERVICE)
                .setContentTitle(text)
                .setLargeIcon(thumbnail)
                .setAutoCancel(true);

        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
        }

        return builder.build();
    }

    /**
     * The worker never calls the abstract methods directly. It posts them to the Handler supplied
     * at construction, so they run on that Handler's thread.
     */
    abstract static class Listener {

        private final Handler mHandler;

        public Listener(Handler handler) {
            mHandler = handler;
        }

        private void notifyProgressUpdated(final boolean indeterminate, final int progress,
                                           final boolean cancelable) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onProgressUpdated(indeterminate, progress, cancelable);
                }
            });
        }

        private void notifyFinished() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onFinished();
                }
            });
        }

        /* package */
        abstract void onProgressUpdated(boolean indeterminate, int progress, boolean cancelable);

        /* package */
        abstract void onFinished();
    }

    /**
     * Carries one upload. The fields set during run() (file, size, thumbnail, graph path, title,
     * description) are read by start(), transfer() and finish(), so those must run after run()
     * fills them.
     */
    private class Task implements Runnable {

        private StopSignal mStopSignal;
        private volatile int mCommandId;
        private Intent mIntent;
        private CancellationSignal mCancellationSignal;
        private File mFile;
        private long mFileSize;
        private Bitmap mThumbnail;
        private String mGraphPath;
        private String mTitle;
        private String mDescription;

        public Task(Intent intent, StopSignal stopSignal, CancellationSignal cancellationSignal) {
            mIntent = intent;
            mCommandId = mIntent.getIntExtra(EXTRA_COMMAND_ID, 0);
            mStopSignal = stopSignal;
            mCancellationSignal = cancellationSignal;
        }

        @WorkerThread
        @Override
        public void run() {
            Uri uri = mIntent.getParcelableExtra(EXTRA_VIDEO_URI);
            Intent activityIntent = mIntent.getParcelableExtra(EXTRA_EDITOR_INTENT);
            String eventId = mIntent.getStringExtra(EXTRA_EVENT_ID);
            boolean isLaunchFromEndView = mIntent.getBooleanExtra(EXTRA_IS_LAUNCH_FROM_END_VIEW,
                    false);
            // All three phases POST to this same edge, built from the event id.
            mGraphPath = eventId + "/videos";
            mTitle = mIntent.getStringExtra(EXTRA_TITLE);
            mDescription = mIntent.getStringExtra(EXTRA_DESCRIPTION);

            // A command cancelled before it ran posts no notification at all, but still releases
            // its stop.
            if (mCancellationSignal.isCanceled()) {

                Dog.d("  FB", DogFood.arg("id", mCommandId).msg("Operation canceled."));
                mStopSignal.signal();

            } else {

                Dog.d("  FB", DogFood.arg("id", mCommandId).msg("Operation started."));

                try {
                    // Start with the indeterminate notification without thumbnail.
                    postProgressNotification(mCommandId, 0, 0, null, true);

                    // Can't work without permission. Require permission for all operations.
                    if (!FacebookUtils.validateAccessToken()
                            || !FacebookUtils.isReadUserEventsPermissionGranted()
                            || !FacebookUtils.isPublishPermissionGranted()) {
                        throw new UploadException(ResultType.INVALID_ACCESS_TOKEN);
                    }

                    // A null URI, an unsupported scheme or an empty query result all end as
                    // UNKNOWN_ERROR.
                    if (uri != null) {
                        mFile = getFile(FacebookPostService.this, uri);
                    }
                    if (mFile == null) {
                        throw new UploadException(ResultType.UNKNOWN_ERROR);
                    }

                    // File.length() returns 0 for a missing file, so an unreadable path fails here
                    // rather than during transfer.
                    mFileSize = mFile.length();
                    if (mFileSize <= 0) {
                        throw new UploadException(ResultType.UNKNOWN_ERROR);
                    }

                    // The thumbnail may be null; the notifications accept a null large icon.
                    mThumbnail = ThumbnailUtils.createVideoThumbnail(mFile.getAbsolutePath(),
                            MediaStore.Video.Thumbnails.MINI_KIND);

                    postProgressNotification(mCommandId, 0, 0, mThumbnail, true);
                    // The start response supplies the session id, the first byte range to send and
                    // the video id used later for the view intent.
                    VideoEntity start = start();

                    postProgressNotification(mCommandId, 0, mFileSize, mThumbnail, true);
                    // Returns only when the server reports an empty remaining range.
                    transfer(start.upload_session_id, start.start_offset, start.end_offset);

                    // After the transfer, the notification returns to indeterminate while the
                    // finish request runs.
                    postProgressNotification(mCommandId, 0, 0, mThumbnail, false);
                    finish(start.upload_session_id);

                    Dog.d("  FB", DogFood.arg("id", mCommandId).msg("Operation completed."));

                    SystemClock.sleep(FINISH_WAIT_TIME_MS);
                    // Success points at the uploaded video; failures reuse the editor intent
                    // passed by the caller.
                    postFinishNotification(mCommandId, mThumbnail,
                            getString(R.string.movie_creator2_strings_notification_upload_complete_to_fb_event_txt),
                            FacebookUtils.getViewVideoIntent(start.video_id), true);
                    if (isLaunchFromEndView) {
                        TrackingUtil.sendEvent(
                                "Share Facebook Event directly",
                                "Done",
                                "from End view",
                                0L);
                    }
                } catch (OperationCanceledException e) {
                    Dog.d("  FB", DogFood.arg("id", mCommandId).msg("Operation canceled."));
                    if (isLaunchFromEndView) {
                        TrackingUtil.sendEvent(
                                "Share Facebook Event directly",
                                "Cancel",
                                "from End view",
                                0L);
                    }
                } catch (IOException | UploadException e) {
                    Dog.i("  FB",
                            DogFood.arg("id", mCommandId).msg("Failed to upload the video to facebook."));

                    String errorText;
                    if (e instanceof IOException) {
                        errorText = getString(R.string.movie_creator2_strings_dialog_body_upload_error_txt);
                    } else {
                        ResultType type = ((UploadException) e).getResultType();
                        if (type == ResultType.CONNECTION_UNSTABLE) {
                            errorText = getString(R.string.movie_creator2_strings_dialog_text_error11_txt);
                        } else if (type == ResultType.INVALID_ACCESS_TOKEN) {
                            errorText = getString(R.string.movie_creator2_strings_dialog_text_error11_txt)
                                    + getString(R.string.movie_creator2_strings_dialog_body_fb_login_error_try_again_txt);
                        } else {
                            errorText = getString(R.string.movie_creator2_strings_dialog_body_upload_error_txt);
                        }
                    }

                    postFinishNotification(mCommandId, mThumbnail, errorText, activityIntent,
                            false);
                    if (isLaunchFromEndView) {
                        TrackingUtil.sendEvent(
                                "Share Facebook Event directly",
                                "Cancel",
                                "from End view",
                                0L);
                    }
                } finally {
                    cancelNotification(mCommandId);
                    mStopSignal.signal();
                }
            }
        }

        /**
         * Opens the upload session by declaring the file size. SDK errors map to UNKNOWN_ERROR and
         * timeouts to CONNECTION_UNSTABLE, while OperationCanceledException is unchecked and
         * propagates to run().
         */
        private VideoEntity start() throws UploadException {

            mCancellationSignal.throwIfCanceled();

            AccessToken token = FacebookUtils.getAccessToken();

            Bundle parameters = new Bundle();
            parameters.putString("upload_phase", "start");
            parameters.putString("file_size", String.valueOf(mFileSize));
            GraphRequest request = new GraphRequest(token, mGraphPath, parameters, HttpMethod.POST);
            GraphResponse response;
            try {
                response = FacebookUtils
                        .executeAndWait(request, TIMEOUT_MS, mCancellationSignal);
            } catch (FacebookException e) {
                throw new UploadException(ResultType.UNKNOWN_ERROR);
            } catch (TimeoutException e) {
                throw new UploadException(ResultType.CONNECTION_UNSTABLE);
            }
            ResultType resultType = ResultType.resolveType(response);
            if (resultType != ResultType.OK) {
                throw new UploadException(resultType);
            }

            return toVideoEntity(response);
        }

        /**
         * Each pass sends bytes [startOffset, endOffset) and takes the next range from the reply
         * until the server returns an empty range. An OK reply resets the retry count.
         * CHUNK_UPLOAD_FAILED resends the same range with unchanged offsets.
         * INVALID_CHUNK_UPLOADED takes the range from the error's error_data. Any other error ends
         * the upload.
         */
        private void transfer(String uploadSessionId, long startOffset, long endOffset) throws
                IOException, UploadException {

            mCancellationSignal.throwIfCanceled();

            AccessToken token = FacebookUtils.getAccessToken();

            try (RandomAccessFile randomAccessFile = new RandomAccessFile(mFile, "r")) {
                byte[] buffer = null;

                int currentRetryCount = 0;

                while (endOffset - startOffset > 0) {

                    mCancellationSignal.throwIfCanceled();
                    if (currentRetryCount < UPLOAD_RETRY_LIMIT) {
                        // Progress shows the end of the chunk about to be sent. For a
                        // 10,000,000-byte file with range 0 to 1,048,576 this gives 104,857,600 /
                        // 10,000,000 = 10%.
                        postProgressNotification(mCommandId, endOffset, mFileSize,
                                mThumbnail, true);
                    } else {
                        throw new UploadException(ResultType.CONNECTION_UNSTABLE);
                    }

                    // The buffer is passed back in so chunks of equal size reuse one array.
                    buffer = readChunkData(randomAccessFile, startOffset, endOffset, buffer);

                    Bundle parameters = new Bundle();
                    parameters.putString("upload_phase", "transfer");
                    parameters.putString("upload_session_id", uploadSessionId);
                    parameters.putString("start_offset", String.valueOf(startOffset));
                    parameters.putByteArray("video_file_chunk", buffer);
                    GraphRequest request = new GraphRequest(token, mGraphPath, parameters,
                            HttpMethod.POST);

                    GraphResponse response;
                    try {
                        response = FacebookUtils
                                .executeAndWait(request, TIMEOUT_MS, mCancellationSignal);
                    } catch (FacebookException e) {
                        throw new UploadException(ResultType.UNKNOWN_ERROR);
                    } catch (TimeoutException e) {
                        throw new UploadException(ResultType.CONNECTION_UNSTABLE);
                    }
                    ResultType resultType = ResultType.resolveType(response);
                    if (resultType == ResultType.OK) {
                        currentRetryCount = 0;
                    } else if (resultType == ResultType.CHUNK_UPLOAD_FAILED) {
                        currentRetryCount++;
                        // Skips the offset update, so the same range is read and sent again.
                        continue;
                    } else if (resultType == ResultType.INVALID_CHUNK_UPLOADED) {
                        // The retry still counts even though the reply supplies new offsets.
                        currentRetryCount++;
                    } else {
                        throw new UploadException(resultType);
                    }

                    TransferEntity transferEntity = toTransferEntity(response);
                    // A reply whose offsets can't be parsed ends the upload instead of looping on
                    // stale offsets.
                    if (transferEntity != null) {
                        startOffset = transferEntity.start_offset;
                        endOffset = transferEntity.end_offset;
                    } else {
                        throw new UploadException(ResultType.UNKNOWN_ERROR);
                    }
                }
            }
        }

        /**
         * Closes the session and attaches the title and description; any non-OK result fails the
         * upload.
         */
        private void finish(String uploadSessionId) throws UploadException {

            mCancellationSignal.throwIfCanceled();

            AccessToken token = FacebookUtils.getAccessToken();

            Bundle parameters = new Bundle();
            parameters.putString("upload_phase", "finish");
            parameters.putString("upload_session_id", uploadSessionId);
            parameters.putString("title", mTitle);
            parameters.putString("description", mDescription);
            GraphRequest request = new GraphRequest(token, mGraphPath, parameters, HttpMethod.POST);

            GraphResponse response;
            try {
                response = FacebookUtils
                        .executeAndWait(request, TIMEOUT_MS, mCancellationSignal);
            } catch (FacebookException e) {
                throw new UploadException(ResultType.UNKNOWN_ERROR);
            } catch (TimeoutException e) {
                throw new UploadException(ResultType.CONNECTION_UNSTABLE);
            }

            ResultType resultType = ResultType.resolveType(response);
            if (resultType != ResultType.OK) {
                throw new UploadException(resultType);
            }
        }

        /**
         * file URIs use their path directly. content URIs read the DATA column of the first row.
         * Any other scheme yields null.
         */
        private File getFile(Context context, Uri videoUri) {
            File file = null;
            if ("file".equals(videoUri.getScheme())) {
                file = new File(videoUri.getPath());
            } else if ("content".equals(videoUri.getScheme())) {
                try (OptCursor optCursor = new OptCursor(context, videoUri)) {
                    if (optCursor.moveToFirst()) {
                        file = new File(optCursor.getString(MediaStore.Video.Media.DATA));
                    }
                }
            }
            return file;
        }

        private byte[] readChunkData(RandomAccessFile file, long startOffset, long endOffset,
                                     byte[] buffer) throws IOException {
            // Rejects a range that can't fit in one Java array before the int cast below.
            if (endOffset - startOffset > Integer.MAX_VALUE) {
                throw new IOException("chunk is too large");
            }
            int chunkSize = (int) (endOffset - startOffset);

            if (buffer == null || buffer.length != chunkSize) {
                buffer = new byte[chunkSize];
            }

            // After a sequential read the pointer already sits at the end of the last chunk, which
            // is normally the next start, so the seek is skipped.
            if (startOffset != file.getFilePointer()) {
                file.seek(startOffset);
            }

            // readFully throws EOFException, an IOException, if the file ends before the chunk is
            // filled.
            file.readFully(buffer);
            return buffer;
        }

        /**
         * On success the offsets come from the response body; on an error response they come from
         * error.error_data. A JSONException leaves the result null, which transfer() turns into
         * UNKNOWN_ERROR.
         */
        private TransferEntity toTransferEntity(GraphResponse response) {
            TransferEntity entity = null;
            try {
                if (response.getError() == null) {
                    entity = JsonEventMapper.mappingToEventEntity(response.getJSONObject(),
                            TransferEntity.class).get(0);
                } else {
                    entity = JsonEventMapper.mappingToEventEntity(
                            response.getJSONObject().getJSONObject("error").getJSONObject
                                    ("error_data"),
                            TransferEntity.class).get(0);
                }
            } catch (JSONException e) {
            }
            return entity;
        }

        private VideoEntity toVideoEntity(GraphResponse response) {
            return JsonEventMapper.mappingToEventEntity(response.getJSONObject(),
                    VideoEntity.class).get(0);
        }
    }

    /**
     * Carries a ResultType so run() can choose the error text.
     */
    private static class UploadException extends Exception {
        private final ResultType code;

        public UploadException(ResultType resultType) {
            this.code = resultType;
        }

        public ResultType getResultType() {
            return code;
        }
    }

    private enum ResultType {
        INVALID_ACCESS_TOKEN,
        CONNECTION_UNSTABLE,
        UNKNOWN_ERROR,
        CHUNK_UPLOAD_FAILED,
        INVALID_CHUNK_UPLOADED,
        OK;

        /**
         * A response without an error is OK. The listed Graph error codes fall into three groups,
         * and every other code is UNKNOWN_ERROR.
         */
        public static ResultType resolveType(GraphResponse response) throws UploadException {
            ResultType type;

            if (response.getError() == null) {
                type = ResultType.OK;
            } else {
                // Maps Graph API error codes to result types.
                switch (response.getError().getErrorCode()) {
                    case 1611177:
                    case 1363042:
                        type = INVALID_ACCESS_TOKEN;
                        break;
                    case 1363037:
                        type = INVALID_CHUNK_UPLOADED;
                        break;
                    case 1363019:
                    case 1363021:
                    case 1363030:
                    case 1363033:
                    case 1363041:
                        type = CHUNK_UPLOAD_FAILED;
                        break;
                    default:
                        type = UNKNOWN_ERROR;
                }
            }
            return type;
        }
    }

    /**
     * run() blocks the single queue thread on a one-count latch until signal(), then calls
     * stopSelf(startId). Because stopSelf with a start id stops the service only when that id is
     * the latest start, the service keeps running while newer starts are pending. An interrupt
     * ends the wait early and still stops.
     */
    private static class StopSignal implements Runnable {

        private final Service mService;
        private final CountDownLatch mCountDownLatch;
        private final int mStartId;
        private volatile StopListener mOnStopListener;

        public StopSignal(Service service, int startId) {
            mService = service;
            mCountDownLatch = new CountDownLatch(1);
            mStartId = startId;
        }

        public void setOnStopListener(StopListener listener) {
            mOnStopListener = listener;
        }

        /**
         * The listener runs before countDown so its cleanup finishes before stopSelf can run. A
         * repeated call runs the listener again, but countDown past zero has no effect.
         */
        public void signal() {
            if (mOnStopListener != null) {
                mOnStopListener.onStopped();
            }
            mCountDownLatch.countDown();
        }

        @Override
        public void run() {
            try {
                mCountDownLatch.await();
            } catch (InterruptedException e) {
            }
            mService.stopSelf(mStartId);
        }

        interface StopListener {
            void onStopped();
        }
    }

    class IFacebookPostService extends Binder {
        /**
         * Replaces any previous listener. If the command is not running (finished, cancelled and
         * stopped, or unknown), onFinished is called at once on the caller's thread rather than
         * through the Handler, and the listener is cleared.
         */
        public void setListener(int commandId, Listener listener) {
            synchronized (mListenerMutex) {
                mListenerCommandId = commandId;
                mListener = listener;

                if (!mCancellationSignals.containsKey(commandId)) {
                    mListener.onFinished();
                    mListenerCommandId = 0;
                    mListener = null;
                }
            }
        }
    }
}
