/*
 * Runs highlight movie creation as an Android service, with all work serialized on one background
 * thread and the service stopping itself once its tracked work is done. Start intents pick the
 * work: periodic actions create highlights right away, trigger actions reschedule alarms, and
 * bound clients use the binder for user-triggered, latest-event or chosen-contents creation. A
 * trigger task asks its creator for the next kick time, then either sets an alarm that restarts
 * this service with the creator's intent or, if that time has passed, queues a creation task.
 * Creation tasks insert projects, request notifications, refresh the badge and clear older
 * thumbnails. Futures from start intents go into mCreationTaskFutures under its own lock, and
 * stopIfNecessary checks that set on the main thread to decide when to stop; subclasses supply the
 * creators, instructions and notification submitter.
 */
package com.velnenor.moviecreator.rmm.highlight;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.annotation.RequiresApi;

import com.velnenor.moviecreator.rmm.highlight.impl.autotitle.NotificationAutoTitle;
import com.velnenor.moviecreator.rmm.highlight.impl.eventcluster.LatestEventHighlightCreator;
import com.velnenor.moviecreator.rmm.highlight.impl.eventcluster.PastEventHighlightCreator;
import com.velnenor.moviecreator.rmm.highlight.impl.specificcontents.SpecificContentsHighlightCreator;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.HighlightThemeSelector;
import com.velnenor.moviecreator.rmm.highlight.impl.usercluster.ProcessorFactory;
import com.velnenor.moviecreator.rmm.highlight.impl.usercluster.UserClusterHighlightCreator;
import com.velnenor.moviecreator.rmm.idd.IddManager;
import com.velnenor.moviecreator.rmm.idd.IddUtil;
import com.velnenor.moviecreator.rmm.idd.events.AutoCreateEvent;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.logdog.DogIntent;
import com.velnenor.moviecreator.rmm.project.MigrationService;
import com.velnenor.moviecreator.rmm.project.PhotoInterval;
import com.velnenor.moviecreator.rmm.project.ProjectEditor;
import com.velnenor.moviecreator.rmm.project.ProjectHelper;
import com.velnenor.moviecreator.rmm.project.Status;
import com.velnenor.moviecreator.rmm.project.StatusDbAccessor;
import com.velnenor.moviecreator.rmm.project.VideoInterval;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.moviecreator.rmm.project.WritableProject;
import com.velnenor.moviecreator.rmm.project.WritableProjectDbReader;
import com.velnenor.moviecreator.rmm.project.summary.ProjectSummary;
import com.velnenor.moviecreator.rmm.project.summary.ProjectSummaryReader;
import com.velnenor.moviecreator.rmm.project.uncompleted.UncompletedProjectFacade;
import com.velnenor.moviecreator.rmm.util.BadgeManager;
import com.velnenor.moviecreator.rmm.util.NotificationUtil;
import com.velnenor.moviecreator.rmm.util.PreferenceDataUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class HighlightCreatorService<P, V, C extends HighlightClusterBase<P, V>, I> extends Service {
    /**
     * Static and bound to the main looper, so a delayed notification removal posted here outlives
     * the instance that posted it; onStartCommand clears it on O and later before posting a new
     * foreground notification.
     */
    private static final Handler sRemoveNotificationHandler = new Handler(Looper.getMainLooper());

    /**
     * Base task that only reschedules. run catches every Throwable so a failure is logged instead
     * of escaping the task, and the finally block queues an idle check whatever the outcome.
     */
    private class TriggerCreationTask implements Runnable {

        protected final HighlightCreator<P, V, C> mHighlightCreator;

        TriggerCreationTask(HighlightCreator<P, V, C> highlightCreator) {
            mHighlightCreator = highlightCreator;
        }

        @Override
        public void run() {
            try {
                doRun();
            } catch (Throwable th) {
                Dog.a(" HLC", th);
            } finally {
                queueIdleCheck();
            }
        }

        /**
         * Cancels any earlier pending idle check without interrupting it, so only the newest stays
         * queued. Because the executor has one thread, the new check runs only after every task
         * submitted before it.
         */
        protected void queueIdleCheck() {
            if (mIdleTaskFuture != null) {
                mIdleTaskFuture.cancel(false);
            }
            mIdleTaskFuture = mHighlightCreationExecutor.submit(new IdleCheckerTask());
        }

        protected void doRun() {
            Dog.d(" HLC").arg("creator", DogFood.nu().ins(mHighlightCreator)).msg("Start.").pet();

            // A null kicker intent means this creator has nothing to schedule, so the task only
            // logs.
            Intent nextIntent = mHighlightCreator.kickerIntent(HighlightCreatorService.this);
            if (nextIntent != null) {
                // Request code -1 with FLAG_UPDATE_CURRENT reuses the PendingIntent that matches
                // the same intent, so the cancel below and the later set act on the creator's one
                // alarm.
                PendingIntent nextAlarmIntent = PendingIntent.getService(HighlightCreatorService.this, -1, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

                // A negative time means no next run. Otherwise, if the time is 10:00 and it is now
                // 10:05, creation is queued at once; if it is 09:30, an alarm is set for 10:00
                // instead.
                long scheduledTime = mHighlightCreator.nextKickedTime(HighlightCreatorService.this);
                if (scheduledTime >= 0) {
                    // Cancelled before either branch, so an alarm set earlier cannot fire again
                    // after creation has already been queued here.
                    alarmManager.cancel(nextAlarmIntent);

                    long timeMs = Calendar.getInstance().getTimeInMillis();
                    if (timeMs >= scheduledTime) {
                        // The instruction comes from handleIntent on the kicker intent, as if the
                        // alarm had fired. The future goes into the tracked set so stopIfNecessary
                        // keeps the service alive until it finishes.
                        Future<?> future = mHighlightCreationExecutor.submit(new HighlightCreationTask(highlightCreator(nextIntent, handleIntent(nextIntent))));
                        synchronized (mCreationTaskFutures) {
                            mCreationTaskFutures.add(future);
                        }
                    } else {
                        // An RTC alarm does not wake the device; it is delivered once the device
                        // is awake after the scheduled time.
                        alarmManager.set(AlarmManager.RTC, scheduledTime, nextAlarmIntent);
                        // Records the time the alarm was just set for.
                        mHighlightCreator.updateNextKickTime(getApplicationContext(), scheduledTime);
                    }
                }
            }

            Dog.d(" HLC").arg("creator", DogFood.nu().ins(mHighlightCreator)).msg("End.").pet();
        }

    }

    /**
     * Same rescheduling as the base task, but starts the hash-and-size migration first; it
     * inherits run, so it also queues an idle check.
     */
    private class EventTriggerCreationTask extends TriggerCreationTask implements Runnable {

        EventTriggerCreationTask(HighlightCreator<P, V, C> highlightCreator) {
            super(highlightCreator);
        }

        @Override
        protected void doRun() {
            Dog.d(" HLC").arg("creator", DogFood.nu().ins(mHighlightCreator)).msg("Start.").pet();

            startMigrationIfNecessary();

            Intent nextIntent = mHighlightCreator.kickerIntent(HighlightCreatorService.this);
            if (nextIntent != null) {
                PendingIntent nextAlarmIntent = PendingIntent.getService(HighlightCreatorService.this, -1, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

                long scheduledTime = mHighlightCreator.nextKickedTime(HighlightCreatorService.this);
                if (scheduledTime >= 0) {
                    alarmManager.cancel(nextAlarmIntent);

                    long timeMs = Calendar.getInstance().getTimeInMillis();
                    if (timeMs >= scheduledTime) {
                        Future<?> future = mHighlightCreationExecutor.submit(new HighlightCreationTask(highlightCreator(nextIntent, handleIntent(nextIntent))));
                        synchronized (mCreationTaskFutures) {
                            mCreationTaskFutures.add(future);
                        }
                    } else {
                        alarmManager.set(AlarmManager.RTC, scheduledTime, nextAlarmIntent);
                        mHighlightCreator.updateNextKickTime(getApplicationContext(), scheduledTime);
                    }
                }
            }

            Dog.d(" HLC").arg("creator", DogFood.nu().ins(mHighlightCreator)).msg("End.").pet();
        }

    }

    /**
     * Creates highlights, then falls back to the inherited rescheduling in run.
     */
    private class HighlightCreationTask extends TriggerCreationTask implements Runnable {

        HighlightCreationTask(HighlightCreator<P, V, C> highlightCreator) {
            super(highlightCreator);
        }

        @Override
        public void run() {
            try {
                doRun();
            } catch (Throwable th) {
                Dog.a(" HLC", th);
            } finally {
                // Runs the trigger logic even when creation threw, so the next alarm is still set,
                // then queues the idle check as TriggerCreationTask.run does.
                super.doRun();
                queueIdleCheck();
            }
        }

        @Override
        protected void doRun() {
            Dog.d(" HLC").arg("creator", DogFood.nu().ins(mHighlightCreator)).msg("Start.").pet();

            // Migration runs in its own service and is not awaited, so creation goes ahead at the
            // same time.
            startMigrationIfNecessary();

            HighlightCreator<P, V, C> currentCreator = mHighlightCreator;
            try {
                // The processor gives back an unordered set, so it is copied into a list and
                // sorted by creationTime, oldest first, before insertion and notification.
                Set<WritableProject> highlights = new CreateHighlightsActionProcessor<>(currentCreator).createHighlight(HighlightCreatorService.this);

                List<WritableProject> orderedHighlights = new ArrayList<>(highlights);
                Collections.sort(orderedHighlights, new Comparator<WritableProject>() {
                    @Override
                    public int compare(WritableProject p1, WritableProject p2) {
                        // Compares with relational operators instead of subtracting, so the long
                        // difference is never narrowed to an int. For example, times 200 and 100
                        // return 1, putting the 100 project first.
                        if (p1.creationTime > p2.creationTime) {
                            return 1;
                        } else if (p1.creationTime == p2.creationTime) {
                            return 0;
                        } else {
                            return -1;
                        }
                    }
                });

                for (final WritableProject highlight : orderedHighlights) {
                    long insertedId = highlight.insertToDatabase(HighlightCreatorService.this);
                    // A result of -1 is treated as a failed insert, and that project gets neither
                    // a notification nor an analytics event.
                    if (insertedId != -1) {
                        requestSubmitNotification(highlight, currentCreator.notificationTime());

                        // Runs at once on this thread; the anonymous Runnable only scopes the
                        // counters.
                        new Runnable() {
                            @Override
                            public void run() {
                                String effect = ProjectHelper.getCommonEffectName(highlight);
                                int numPictures = 0;
                                int numVideos = 0;
                                // Counts photo and video intervals on the main track. Other
                                // interval types count as neither, so three photos, two videos and
                                // one other interval report 3 and 2.
                                for (VisualIntervalBase visualInterval : highlight.mainTrackIntervals()) {
                                    if (visualInterval instanceof PhotoInterval) {
                                        numPictures += 1;
                                    } else if (visualInterval instanceof VideoInterval) {
                                        numVideos += 1;
                                    }
                                }
                                IddManager.getInstance().sendEvent(new AutoCreateEvent()
                                        .projectId(highlight.id())
                                        .numPhotos(numPictures)
                                        .numVideos(numVideos)
                                        .shape(IddUtil.convertToShapeType(highlight.orientation()))
                                        .bgm(IddUtil.convertToBgmType(highlight.themeName()))
                                        .filter(IddUtil.convertToFilterType(effect)));
                            }
                        }.run();
                    }
                }
                // The badge shows how many status rows exist in the database, not how many
                // highlights this run inserted.
                List<Status> statuses = StatusDbAccessor.getStatus(getApplicationContext());
                BadgeManager.getInstance(getApplicationContext()).setBadge(BadgeManager.Badge.NEW_HIGHLIGHTS, statuses.size());

                removeOldProjectThumbnail(HighlightCreatorService.this);
            } finally {
                // In a finally block, so the permission notification check runs even when creation
                // threw, but only once the device is provisioned.
                if (isDeviceProvisioned()) {
                    mHighlightCreator.showPermissionNotificationIfNeeded(getApplicationContext());
                }
            }
            Dog.d(" HLC").arg("creator", DogFood.nu().ins(mHighlightCreator)).msg("End.").pet();
        }

        /**
         * Builds auto-title elements only when the project has a flavor; without one, null is
         * handed to the submitter.
         */
        private void requestSubmitNotification(WritableProject project, long requestedTime) {
            HighlightThemeSelector.Flavor flavor = project.getFlavor();
            NotificationAutoTitle.Elements el = null;
            if (flavor != null) {
                long timeFrom = project.getClusterFrom();
                long timeTo = project.getClusterTo();
                long duration = ProjectHelper.getDurationMs(project);

                el = new NotificationAutoTitle.Elements(flavor, timeFrom, timeTo, duration);
            }

            notificationSubmitter().requestSubmitNotification(project, requestedTime, el);
        }

    }

    /**
     * service closer.
     */
    private class IdleCheckerTask implements Runnable {

        /**
         * Runs on the executor, but stopIfNecessary is posted to mHandler so the check and
         * stopSelf happen on the thread that created the service, the same one that runs
         * onStartCommand.
         */
        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    stopIfNecessary();
                }
            });
        }
    }

    /**
     * Creation for one uncompleted project requested through the binder. Its future is not put in
     * the tracked set, and its run queues no idle check.
     */
    private class HighlightCreationUserTriggerTask extends EventTriggerCreationTask {

        private final long mUncompletedProId;

        private final IHighlightCreation.ICreationCallback mCallback;

        HighlightCreationUserTriggerTask(HighlightCreator<P, V, C> highlightCreator, long uncompletedProId, IHighlightCreation.ICreationCallback callback) {
            super(highlightCreator);
            mUncompletedProId = uncompletedProId;
            mCallback = callback;
        }

        @Override
        public void run() {
            try {
                doRun();
            } catch (Throwable th) {
                Dog.a(" HLC", th);
            } finally {
                // Runs EventTriggerCreationTask.doRun after creation, whether it succeeded or not,
                // so migration is checked and the event trigger alarm is rescheduled.
                super.doRun();
            }
        }

        @Override
        protected void doRun() {
            UserClusterHighlightCreator creator = null;
            WritableProject project;
            long insertedId = -1;
            try {
                // The project is built by the latest-event creator if the facade reports it as the
                // latest event, and by the past-event creator otherwise.
                if (UncompletedProjectFacade.isLatestEvent(getContentResolver(), mUncompletedProId)) {
                    creator = new LatestEventHighlightCreator(getApplicationContext(), mUncompletedProId);
                } else {
                    creator = new PastEventHighlightCreator(getApplicationContext(), mUncompletedProId);
                }

                Dog.d(" HLC").arg("creator", DogFood.nu().ins(creator)).msg("Start.").pet();

                project = ProcessorFactory.getInstance(creator).createHighlight(getApplicationContext(), mUncompletedProId);
            } catch (Throwable th) {
                mCallback.notifyResult();
                CreationFinishReceiver.sendBroadcast(getApplicationContext(), -1L);
                removeOldProjectThumbnail(HighlightCreatorService.this);
                throw th;
            }
            // A null project leaves insertedId at -1, so receivers get the same -1 as on failure.
            if (project != null) {
                insertedId = project.insertToDatabase(HighlightCreatorService.this);
            }
            mCallback.notifyResult();
            CreationFinishReceiver.sendBroadcast(getApplicationContext(), insertedId);
            removeOldProjectThumbnail(HighlightCreatorService.this);

            Dog.d(" HLC").arg("creator", DogFood.nu().ins(creator)).msg("End.").pet();
        }

    }

    /**
     * Runs the latest-event creator for a bound client. The created projects are not inserted
     * here, and the future is neither tracked nor followed by an idle check.
     */
    private class LatestEventCreatorTask implements Runnable {

        private final HighlightCreator<P, V, C> mCreator;

        private final CreateCallback mCallback;

        LatestEventCreatorTask(HighlightCreator<P, V, C> creator, CreateCallback callback) {
            mCreator = creator;
            mCallback = callback;
        }

        @Override
        public void run() {
            try {
                doRun();
            } catch (Throwable th) {
                Dog.a(" HLC", th);
            }
        }

        private void doRun() {
            Dog.d(" HLC").arg("creator", DogFood.nu().ins(mCreator)).msg("Start.").pet();

            try {
                new CreateHighlightsActionProcessor<>(mCreator).createHighlight(HighlightCreatorService.this);
            } finally {
                // In a finally block, so the callback fires after success, failure or an interrupt
                // from cancelCreateLatestEvent.
                mCallback.notifyCreate();
            }

            Dog.d(" HLC").arg("creator", DogFood.nu().ins(mCreator)).msg("End.").pet();
        }

    }

    /**
     * Builds one project from a client's list of content URIs. It also listens to download and
     * insert progress and reports both phases through one 0 to 100 scale.
     */
    private class SpecificContentsHighlightCreationTask implements Runnable, SpecificContentsHighlightCreator.Listener, WritableProject.InsertProgressListener {

        /**
         * Upper end of the reported progress scale.
         */
        private static final int CENT = 100;

        private final ProgressListener mListener;

        private List<Uri> mTarget;

        /**
         * Progress reached when downloading ended, used as the starting point of the insert phase.
         */
        private int mLatestProgress;

        private final ISpecificContentsHighlightCreation.ISpecificContentsCreationCallback mCallback;

        SpecificContentsHighlightCreationTask(List<Uri> target, ISpecificContentsHighlightCreation.ISpecificContentsCreationCallback callback, ProgressListener listener) {
            mTarget = target;
            mCallback = callback;
            mListener = listener;
        }

        @Override
        public void run() {
            try {
                doRun();
            } catch (Throwable th) {
                Dog.a(" HLC", th);
            }
        }

        private void doRun() {
            Dog.d(" HLC").msg("Start.").pet();

            // 0 means no error. The creator's error maps to -2 for no network, -3 for a bad access
            // token, -4 for low storage and -1 for anything else.
            int errorReason = 0;
            long projectId = -1;
            try {
                mListener.onProgress(ProgressListener.CREATE_MOVIE_PHASE_INITIALIZE, 0);
                SpecificContentsHighlightCreator creator = new SpecificContentsHighlightCreator(this, mTarget);
                WritableProject project = creator.createProject(getApplicationContext());

                if (creator.getError() != null) {
                    switch (creator.getError()) {
                        case NO_NETWORK_CONNECTION:
                            errorReason = -2;
                            break;
                        case INVALID_ACCESS_TOKEN:
                            errorReason = -3;
                            break;
                        case STORAGE_LOW_SPACE:
                            errorReason = -4;
                            break;
                        default:
                            errorReason = -1;
                            break;
                    }
                }

                if (project != null) {
                    // Passes this task as the insert progress listener, so
                    // onInsertIntervalProgress reports during insertion.
                    projectId = project.insertToDatabase(HighlightCreatorService.this, this);
                }
            } finally {
                removeOldProjectThumbnail(HighlightCreatorService.this);
                mCallback.notifyResult(projectId, errorReason);
                CreationFinishReceiver.sendBroadcast(getApplicationContext(), projectId);
            }

            Dog.d(" HLC").msg("End.").pet();
        }

        @Override
        public void onDownloadProgress(int partialProgress, int total, int overall) {
            // Integer arithmetic, so total + overall must not be zero. For example, partial 30,
            // total 40 and overall 60 give 3000 / 100 = 30.
            mLatestProgress = CENT * (partialProgress) / (total + overall);
            mListener.onProgress(ProgressListener.CREATE_MOVIE_PHASE_DOWNLOAD_CONTENT, mLatestProgress);
        }

        @Override
        public void onInsertIntervalProgress(int partialProgress, int total) {
            // Spreads insert progress over the span left after downloading. With mLatestProgress
            // 30, partial 7 and total 10, it gives 30 + 70 * 7 / 10 = 79, and it reaches 100 when
            // partial equals total.
            mListener.onProgress(ProgressListener.CREATE_MOVIE_PHASE_CREATE_MOVIE, mLatestProgress + (CENT - mLatestProgress) * partialProgress / total);
        }

    }

    private interface CreateCallback {
        void notifyCreate();
    }

    /**
     * Progress sink for chosen-contents creation, handed in by the binder client.
     */
    public interface ProgressListener {
        int CREATE_FB_MOVIE_PHASE_FETCH_EVENT_DATA = 1;
        int CREATE_MOVIE_PHASE_INITIALIZE = 2;
        int CREATE_MOVIE_PHASE_DOWNLOAD_CONTENT = 3;
        int CREATE_MOVIE_PHASE_CREATE_MOVIE = 4;

        /**
         * publish progress call.
         *
         * @param phase    : fb movie => CREATE_FB_MOVIE_PHASE_FETCH_EVENT_DATA
         *                 : others   => CREATE_MOVIE_PHASE_INITIALIZE, CREATE_MOVIE_PHASE_DOWNLOAD_CONTENT, CREATE_MOVIE_PHASE_CREATE_MOVIE
         * @param progress : progress number.
         */
        void onProgress(int phase, int progress);
    }

    /**
     * Prefix shared by the public action strings below.
     */
    private static final String PKG = "com.velnenor.moviecreator.highlightcreator";

    private static final int VERSION_CODE_Q = 29;

    /**
     * Id of the foreground notification, also used by removeNotification to find it again.
     */
    private static final int NOTIFICATION_ID = 666;

    /**
     * Delay before the second removal attempt in postDelayRemoveNotification.
     */
    private static final int POST_DELAY_TIME = 4000; // [ms]

    /**
     * Built in onCreate with one thread, so every task runs one after another in the order
     * submitted.
     */
    private ExecutorService mHighlightCreationExecutor;

    /**
     * Last queued idle check, replaced each time a task finishes.
     */
    private Future<?> mIdleTaskFuture = null;

    /**
     * Futures of tasks started from intents. Guarded by its own monitor because it is filled from
     * both the main thread and the executor thread.
     */
    private final Set<Future<?>> mCreationTaskFutures = new HashSet<>();

    /**
     * Created while the service instance is built, so it uses that thread's looper.
     */
    private Handler mHandler = new Handler();

    /** Count of remove notification operation retries.*/
    private int mRetryCount;

    /**
     * Cap on re-posted removal attempts in tryRemoveNotification.
     */
    private final int HIGHLIGHT_CREATE_NOTIFICATION_CANCEL_RETRY_MAX = 10;

    public static final String ACTION_CREATE_RANDOM_HIGHLIGHT = PKG + ".CREATE_RANDOM_HIGHLIGHT";

    public static final String ACTION_CREATE_MONTHLY_HIGHLIGHT = PKG + ".CREATE_MONTHY_HIGHLIGHT";

    public static final String ACTION_CREATE_WEEKLY_HIGHLIGHT = PKG + ".CREATE_WEEKLY_HIGHLIGHT";

    public static final String ACTION_CREATE_YEARLY_HIGHLIGHT = PKG + ".CREATE_YEARLY_HIGHLIGHT";

    public static final String ACTION_CREATE_LATEST_EVENT = PKG + ".CREATE_LATEST_EVENT";

    public static final String ACTION_CLEAR_NOTIFICATION = PKG + ".CLEAR_NOTIFICATION";

    private final IBinder binder = new HighlightCreatorBinder();

    /**
     * Maps an intent to the subclass's instruction type; used for periodic actions and for kicker
     * intents whose time has come.
     */
    protected abstract I handleIntent(Intent intent);

    protected abstract HighlightCreator<P, V, C> latestEventCreator(Intent intent);

    protected abstract I eventInstruction();

    /**
     * Builds the creator that pairs an intent with an instruction; every task kind except
     * latest-event uses it.
     */
    protected abstract HighlightCreator<P, V, C> highlightCreator(Intent intent, I instruction);

    protected abstract NotificationSubmitter notificationSubmitter();

    /**
     * Instructions that get their own trigger task on SET_CREATION_TRIGGER.
     */
    protected abstract I[] instructions();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * If the setting is missing, the default 1 counts the device as provisioned.
     */
    private boolean isDeviceProvisioned() {
        final int res = Settings.Global.getInt(
                getApplicationContext().getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED,
                1);
        return (res != 0);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Dog.d(" HLC").pet();
        // One thread, so highlight tasks never run at the same time.
        mHighlightCreationExecutor = Executors.newFixedThreadPool(1);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On O and later, the service is put in the foreground on every start. Pending delayed
        // removals are dropped first, so they cannot cancel the notification posted here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // If a notification deletion handling exist. remove it.
            sRemoveNotificationHandler.removeCallbacksAndMessages(null);
            startForeground(NOTIFICATION_ID, (new NotificationUtil(this).getBackgroundNotification()).build());
        }

        Dog.d(" HLC").msg(new DogIntent("intent", intent)).pet();

        if (intent == null) {
            return START_NOT_STICKY;
        }

        String action = intent.getAction();
        Future<?> future;
        // The four periodic actions each queue an immediate creation task built from the intent's
        // own instruction.
        if (ACTION_CREATE_WEEKLY_HIGHLIGHT.equals(action) || ACTION_CREATE_MONTHLY_HIGHLIGHT.equals(action) || ACTION_CREATE_YEARLY_HIGHLIGHT.equals(action) || ACTION_CREATE_RANDOM_HIGHLIGHT.equals(action)) {
            future = mHighlightCreationExecutor.submit(new HighlightCreationTask(highlightCreator(intent, handleIntent(intent))));
            synchronized (mCreationTaskFutures) {
                mCreationTaskFutures.add(future);
            }
        } else if ("com.velnenor.moviecreator.highlightcreator.SET_CREATION_TRIGGER".equals(action) || "com.velnenor.moviecreator.highlightcreator.SET_EVENT_CREATION_TRIGGER".equals(action)) {
            future = mHighlightCreationExecutor.submit(new EventTriggerCreationTask(highlightCreator(intent, eventInstruction())));
            synchronized (mCreationTaskFutures) {
                mCreationTaskFutures.add(future);
            }

            if ("com.velnenor.moviecreator.highlightcreator.SET_CREATION_TRIGGER".equals(action)) {
                for (I instruction : instructions()) {
                    future = mHighlightCreationExecutor.submit(new TriggerCreationTask(highlightCreator(intent, instruction)));
                    synchronized (mCreationTaskFutures) {
                        mCreationTaskFutures.add(future);
                    }
                }
            }
        } else if (ACTION_CLEAR_NOTIFICATION.equals(action)) {
            // Not tracked as a future, so with nothing else pending the stopIfNecessary call below
            // stops the service.
            notificationSubmitter().clearNotification();
        } else {
            Dog.w(" HLC").msg("Action '%s' is invalid.", action).pet();
        }

        // Futures queued just above are usually not done yet, so this normally keeps the service
        // alive; the finished tasks' idle checks stop it later.
        stopIfNecessary();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Dog.d(" HLC").pet();

        // shutdownNow interrupts the running task and returns the tasks that never started.
        List<Runnable> pendingTasks = mHighlightCreationExecutor.shutdownNow();
        for (Runnable task : pendingTasks) {
            if (task instanceof HighlightCreatorService.TriggerCreationTask) {
                ((TriggerCreationTask) task).doRun();
            }
        }
    }

    /**
     * Removes finished futures as it scans; any unfinished one keeps the service running. When
     * none remain, on Q and later the notification is detached and removed by hand, before Q but
     * on O or later stopForeground removes it, and below O only stopSelf is called.
     */
    private void stopIfNecessary() {
        synchronized (mCreationTaskFutures) {
            boolean finished = true;
            for (Iterator<Future<?>> iterator = mCreationTaskFutures.iterator(); iterator.hasNext(); ) {
                Future<?> future = iterator.next();
                if (future.isDone()) {
                    iterator.remove();
                } else {
                    finished = false;
                }
            }

            if (finished) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if ((Build.VERSION.SDK_INT >= VERSION_CODE_Q)) {
                        stopForeground(false);
                        tryRemoveNotification();
                    } else {
                        stopForeground(true);
                    }
                }
                stopSelf();
            }
        }
    }

    /**
     * Try to remove notification.
     */
    private void tryRemoveNotification() {
        // If the notification was found and cancelled, a second removal is scheduled and the
        // counter reset. Otherwise the attempt is re-posted on this thread's looper until
        // mRetryCount reaches the cap, then the delayed removal is scheduled anyway.
        if (Build.VERSION.SDK_INT >= VERSION_CODE_Q) {
            if (removeNotification()) {
                postDelayRemoveNotification();
                mRetryCount = 0;
            } else {
                if (mRetryCount < HIGHLIGHT_CREATE_NOTIFICATION_CANCEL_RETRY_MAX) {
                    // Run task again in some time.
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            tryRemoveNotification();
                            // Incremented after the nested attempt, which has already checked the
                            // count.
                            mRetryCount++;
                        }
                    });
                } else {
                    // Stop retry. If notification was not exist, process finished now.
                    postDelayRemoveNotification();
                    mRetryCount = 0;
                }
            }
        }
    }

    /**
     * Remove service background notification.
     *
     * @return If the notification was found and be removed, <code>true</code> will return.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean removeNotification() {
        boolean isRemoved = false;
        NotificationManager notificationManager
                = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // getActiveNotifications lists only this app's notifications, so matching the id alone is
        // enough.
        StatusBarNotification[] notificationArray = notificationManager.getActiveNotifications();
        for (StatusBarNotification notification : notificationArray) {
            if (notification.getId() == NOTIFICATION_ID) {
                notificationManager.cancel(NOTIFICATION_ID);
                isRemoved = true;
            }
        }
        return isRemoved;
    }

    /**
     * Run {@link #removeNotification()} with delay.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void postDelayRemoveNotification() {
        // Remove again after POST_DELAY_TIME.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                removeNotification();
            }
        };
        // Posted on the static handler; onStartCommand clears it on O and later, so a new
        // foreground start cancels this removal.
        sRemoveNotificationHandler.postDelayed(runnable, POST_DELAY_TIME);
    }

    /**
     * Keeps the thumbnails of the first eleven projects in the order the reader returns them, and
     * sets the rest to an empty string. With 15 projects, indices 11 to 14 are changed.
     */
    private void removeOldProjectThumbnail(Context context) {
        ProjectSummaryReader reader = new ProjectSummaryReader();
        List<ProjectSummary> list = reader.getProjectList(context);
        for (int i = 11; i < list.size(); i++) {
            WritableProject project = (WritableProject) new WritableProjectDbReader().getProject(list.get(i).id(), context, false);
            if (project != null) {
                ProjectEditor editor = new ProjectEditor(project);
                editor.updateThumbnail(context, "");
            }
        }
    }

    private void startMigrationIfNecessary() {
        // Starts the migration each time until the preference records it as complete; it runs in
        // MigrationService and is not awaited.
        if (!PreferenceDataUtil.getAddHashAndSizeCompleted(this)) {
            Intent intent = new Intent(this, MigrationService.class);
            intent.setAction("action_add_hash_and_size_to_interval_table");
            startService(intent);
        }
    }

    /**
     * Entry point for bound clients. Work submitted here goes straight to the executor and is not
     * added to mCreationTaskFutures.
     */
    public class HighlightCreatorBinder extends Binder {

        public IHighlightCreation getHighlightCreation() {

            // A new object is returned on each call, so each holds its own latest-event future and
            // cancel affects only what that object submitted.
            return new IHighlightCreation() {

                private Future<?> mHighlightCreateTaskFuture = null;

                @Override
                public void createHighlight(long userTriggerId, ICreationCallback callback) {
                    // The creator comes from the reset trigger intent with the event instruction,
                    // the same pairing the task's rescheduling then uses.
                    Intent intent = TriggerIntent.EventTriggerIntent.resetTriggerIntent(HighlightCreatorService.this);
                    HighlightCreator<P, V, C> creator = highlightCreator(intent, eventInstruction());
                    mHighlightCreationExecutor.submit(new HighlightCreationUserTriggerTask(creator, userTriggerId, callback));
                }

                @Override
                public void createLatestEvent(final ICreateLatestEventCallback callback) {
                    Intent intent = new Intent();
                    intent.setAction(ACTION_CREATE_LATEST_EVENT);
                    // Only the last submission is remembered; an earlier one can no longer be
                    // cancelled through this object.
                    mHighlightCreateTaskFuture = mHighlightCreationExecutor.submit(new LatestEventCreatorTask(latestEventCreator(intent), new CreateCallback() {
                        @Override
                        public void notifyCreate() {
                            callback.notifyCreateLatestEvent();
                        }
                    }));
                }

                @Override
                public void cancelCreateLatestEvent() {
                    if (mHighlightCreateTaskFuture != null) {
                        // cancel(true) stops a queued task from running, or interrupts it if it
                        // has started, and in that case the finally block still notifies the
                        // callback.
                        mHighlightCreateTaskFuture.cancel(true);
                    }
                }
            };
        }

        public ISpecificContentsHighlightCreation getSpecificContentsHighlightCreation(final ProgressListener listener) {
            return new ISpecificContentsHighlightCreation() {
                @Override
                public void createHighlight(List<Uri> uris, ISpecificContentsCreationCallback callback) {
                    // Each request gets its own task with the listener fixed when this creation
                    // object was made.
                    mHighlightCreationExecutor.submit(new SpecificContentsHighlightCreationTask(uris, callback, listener));
                }
            };
        }
    }

}
