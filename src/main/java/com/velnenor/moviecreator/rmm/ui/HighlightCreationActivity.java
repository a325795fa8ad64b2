/*
 * Starts highlight movie creation, shows a progress dialog while a bound creator service does the
 * work, and returns RESULT_OK or RESULT_CANCELED to its caller. onCreate picks a path from the
 * launch intent's action. The latest-event action hands a project id to a retained
 * HighlightCreationWorkerFragment. Album and multi-send intents hand the intent to a retained
 * ScratchCreationWorkerFragment, and any other action opens a photo and video picker whose result
 * starts that same scratch worker. Each worker binds to HighlightCreatorServiceImpl through the
 * application context, submits one request, and reports on the UI thread to onFinish, onCancel or
 * onFailureHighlightCreation; after success a background task sends a creation event built from
 * the newest stored project.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.velnenor.moviecreator.rmm.BaseActivity;
import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.facebook.provider.FacebookDataStoreContract;
import com.velnenor.moviecreator.rmm.highlight.HighlightCreatorService;
import com.velnenor.moviecreator.rmm.highlight.IHighlightCreation;
import com.velnenor.moviecreator.rmm.highlight.ISpecificContentsHighlightCreation;
import com.velnenor.moviecreator.rmm.highlight.impl.HighlightCreatorServiceImpl;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.HighlightThemeSelector;
import com.velnenor.moviecreator.rmm.idd.IddManager;
import com.velnenor.moviecreator.rmm.idd.IddUtil;
import com.velnenor.moviecreator.rmm.idd.events.ManualCreateEvent;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.meta.image.ImageMeta;
import com.velnenor.moviecreator.rmm.meta.image.ImageMetaGetter;
import com.velnenor.moviecreator.rmm.meta.video.VideoMetaGetterUtils;
import com.velnenor.moviecreator.rmm.project.BgmInterval;
import com.velnenor.moviecreator.rmm.project.PhotoInterval;
import com.velnenor.moviecreator.rmm.project.Project;
import com.velnenor.moviecreator.rmm.project.ProjectHelper;
import com.velnenor.moviecreator.rmm.project.VideoInterval;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.moviecreator.rmm.project.summary.ProjectSummary;
import com.velnenor.moviecreator.rmm.project.summary.ProjectSummaryReader;
import com.velnenor.moviecreator.rmm.renderer.project.RendererDbReader;
import com.velnenor.moviecreator.rmm.util.ActionPickUtil;
import com.velnenor.moviecreator.rmm.util.ContentsCheckUtil;
import com.velnenor.utility.app.dialog.AlertDialogFragment;
import com.velnenor.utility.app.dialog.DialogFragments;
import com.velnenor.utility.app.dialog.DialogManager;
import com.velnenor.utility.app.dialog.OnDialogResultListener;
import com.velnenor.utility.util.TaskHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class HighlightCreationActivity extends BaseActivity implements OnDialogResultListener {
    public static final String EXTRA_LAUNCH_FROM_GA = "com.velnenor.moviecreator.rmm.intent.extra.LAUNCH_FROM_GA";
    /**
     * Codes passed from ScratchCreationWorkerFragment to onFailureHighlightCreation, where each
     * one selects an alert message; a code outside 0 to 6 makes that method cancel instead.
     */
    private static final int FAILURE_REASON_UNDEFINED = 0;
    private static final int FAILURE_REASON_VIDEO_TOO_SHORT = 1;
    private static final int FAILURE_REASON_BROKEN_PHOTO_CONTENTS = 2;
    private static final int FAILURE_REASON_UNKNOWN = 3;
    private static final int FAILURE_REASON_NO_NETWORK_CONNECTION = 4;
    private static final int FAILURE_REASON_FB_ACCESS_TOKEN_EXPIRED = 5;
    private static final int FAILURE_REASON_STORAGE_LOW_SPACE = 6;

    /**
     * Records which start path ran. It is saved across recreation and passed to TrackingUtils on
     * success, which sends an event for every value except NONE.
     */
    private static final int CREATION_MODE_NONE = 0;
    private static final int CREATION_MODE_LATEST_EVENT = 1;
    private static final int CREATION_MODE_PAST_EVENT = 2;
    private static final int CREATION_MODE_SCRATCH = 3;
    private static final int CREATION_MODE_ALBUM_SCRATCH = 4;
    private static final int CREATION_MODE_SEND_MULTI_SCRATCH = 5;

    /**
     * createIntentForLatestEventCreation sets this action and onCreate matches it.
     */
    private static final String ACTION_CREATE_LATEST_HIGHLIGHT_MOVIE =
            "com.velnenor.moviecreator.rmm.intent.action.CREATE_LATEST_HIGHLIGHT_MOVIE";
    private static final String EXTRA_UNCOMPLETED_PROJECT_ID =
            "com.velnenor.moviecreator.rmm.intent.extra.UNCOMPLETED_PROJECT_ID";

    /**
     * WORKER tags the worker fragment, and DIALOG tags the progress dialog that the scratch
     * progress listener looks up. REQUEST_CONFIRM_FAILURE_REASON is the request tag of the failure
     * alert, matched in onDialogResult.
     */
    private static final String WORKER = "worker";
    private static final String REQUEST_CONFIRM_FAILURE_REASON = "CONFIRM_FAILURE_REASON";
    private static final String DIALOG = "dialog";

    /**
     * Request code of the picker started by onStartScratchCreation, handled in onActivityResult.
     */
    private static final int REQUEST_PICK_PHOTOS_AND_VIDEOS = 101;

    private DialogManager mDialogManager;
    private int mCreationMode = CREATION_MODE_NONE;
    /**
     * Holds work queued from onActivityResult until onResumeFragments runs it, once fragment
     * transactions can be committed.
     */
    private TaskHolder mTaskHolder;
    private String mLaunchFromGATag;

    /**
     * Provides an intent for the latest event creation.
     *
     * @param projectId the id of the uncompleted project, passed as an extra
     * @return the intent for latest event creation
     */
    public static Intent createIntentForLatestEventCreation(Context context, long projectId) {
        // onCreate reads the id back with -1 as the default when the extra is absent.
        return new Intent(context, HighlightCreationActivity.class)
                .setAction(ACTION_CREATE_LATEST_HIGHLIGHT_MOVIE)
                .putExtra(EXTRA_UNCOMPLETED_PROJECT_ID, projectId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Dog.d("  UI").pet();

        // The check comes before any other setup, so a denied permission finishes the activity
        // without showing a dialog or starting a worker; onResume repeats the same check.
        if (!isReadExternalStoragePermissionGranted()) {
            finish();
            return;
        }

        mTaskHolder = new TaskHolder();

        // Results from dialogs shown for result, such as the failure alert, come back to
        // onDialogResult.
        mDialogManager = DialogManager.from(getSupportFragmentManager());
        mDialogManager.setOnDialogResultListener(this);

        setContentView(R.layout.activity_transparent);

        // Only a first launch starts work. On recreation the retained worker fragment and the
        // dialog are restored by the fragment manager, and mCreationMode comes back in
        // onRestoreInstanceState, so starting again would submit a second request.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            String action = intent != null ? intent.getAction() : null;
            mLaunchFromGATag = intent != null ? intent.getStringExtra(EXTRA_LAUNCH_FROM_GA) : null;
            // Dispatch order is the album action, then ACTION_SEND_MULTIPLE, then the latest-event
            // action; any other action, including none, falls through to scratch creation with the
            // picker.
            if (isAlbumCreationIntent(action)) {
                onStartAlbumCreation(getIntent());
            } else if (isSendMultipleIntent(action)) {
                onStartSendMultiCreation(getIntent());
            } else if (isLatestEventCreationIntent(action)) {
                // A missing extra yields -1, which is still handed to the service as the project
                // id.
                long projectId = intent != null
                        ? intent.getLongExtra(EXTRA_UNCOMPLETED_PROJECT_ID, -1L)
                        : -1L;
                onStartLatestEventCreation(projectId);
            } else {
                onStartScratchCreation();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Dog.d("  UI").pet();
        if (!isReadExternalStoragePermissionGranted()) {
            finish();
            return;
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        Dog.d("  UI").pet();
        // Runs work queued by onActivityResult, such as adding the scratch worker after the picker
        // returns.
        mTaskHolder.executeAll();
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Keeps the current value when the key is absent.
        mCreationMode = savedInstanceState.getInt("mCreationMode", mCreationMode);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("mCreationMode", mCreationMode);
    }

    private void onStartLatestEventCreation(long projectId) {
        Dog.d("  UI").pet();

        // A spinner dialog is used here; only the scratch paths use the bar dialog that receives
        // progress updates.
        mDialogManager.showDialog(new ProgressDialogFragment(), DIALOG);
        // The worker binds to the service in its own onCreate, so committing this transaction is
        // what starts the creation.
        getSupportFragmentManager().beginTransaction()
                .add(HighlightCreationWorkerFragment.getHighlightCreation(projectId), WORKER)
                .commit();
        mCreationMode = CREATION_MODE_LATEST_EVENT;
    }

    private void onStartScratchCreation() {
        Dog.d("  UI").pet();

        // Prevents a second picker from being launched when scratch creation has already begun.
        if (mCreationMode != CREATION_MODE_SCRATCH) {
            startActivityForResult(ActionPickUtil.getPhotosAndVideosPickerIntent(this),
                    REQUEST_PICK_PHOTOS_AND_VIDEOS);
        }
        mCreationMode = CREATION_MODE_SCRATCH;
    }

    private void onStartAlbumCreation(Intent intent) {
        Dog.d("  UI").pet();


        // The bar dialog is shown before the worker is added, so the worker's progress listener
        // can find it by the DIALOG tag.
        ProgressBarDialogFragment fragment = new ProgressBarDialogFragment();
        mDialogManager.showDialog(fragment, DIALOG);

        // The whole launch intent is handed over; the worker extracts its data URI and clip data
        // items.
        getSupportFragmentManager().beginTransaction()
                .add(ScratchCreationWorkerFragment.create(intent), WORKER)
                .commit();

        mCreationMode = CREATION_MODE_ALBUM_SCRATCH;
    }

    private void onStartSendMultiCreation(Intent intent) {
        Dog.d("  UI").pet();


        // Same as album creation except for the recorded mode; the worker treats both intents
        // alike apart from its album flag.
        ProgressBarDialogFragment fragment = new ProgressBarDialogFragment();
        mDialogManager.showDialog(fragment, DIALOG);

        getSupportFragmentManager().beginTransaction()
                .add(ScratchCreationWorkerFragment.create(intent), WORKER)
                .commit();

        mCreationMode = CREATION_MODE_SEND_MULTI_SCRATCH;
    }

    @MainThread
    private void onFinishHighlightCreation() {
        Dog.d("  UI").pet();

        // The result is set before finish so the caller receives RESULT_OK.
        setResult(RESULT_OK);
        finish();

        // Tracking runs after finish on a pool thread and receives the mode by value, so resetting
        // the field on the next line does not affect it; for example, mode 3 (scratch) still
        // yields an event.
        TrackingUtils.sendNewlyProjectCreationForIDD(
                getApplicationContext(), mCreationMode);
        mCreationMode = CREATION_MODE_NONE;
    }

    @MainThread
    private void onCancelHighlightCreation() {
        Dog.d("  UI").pet();

        // Reached when the failure alert is closed, when the creator name is unknown, when the
        // scratch service disconnects, and when a failure code is unmapped.
        setResult(RESULT_CANCELED);
        finish();
    }

    @MainThread
    private void onFailureHighlightCreation(int reasonCode) {
        Dog.i("  UI").arg("reason", reasonCode).pet();

        AlertDialogFragment.Builder builder = DialogFragments.alert(this);
        // Reasons 0 and 2 share the unsupported-file message, and reason 5 joins two strings with
        // a newline; for example, reason 1 from a short clip selects the video-too-short message.
        switch (reasonCode) {
            case FAILURE_REASON_UNDEFINED:
            case FAILURE_REASON_BROKEN_PHOTO_CONTENTS:
                builder.setMessage(
                        R.string.movie_creator2_strings_dialog_body_error_create_new_not_support_file_txt);
                break;
            case FAILURE_REASON_VIDEO_TOO_SHORT:
                builder.setMessage(R.string.movie_creator2_strings_dialog_text_error13_txt);
                break;
            case FAILURE_REASON_FB_ACCESS_TOKEN_EXPIRED:
                builder.setMessage(getString(R.string.movie_creator2_strings_dialog_body_token_expired_txt) + "\n"
                        + getString(R.string.movie_creator2_strings_dialog_body_fb_login_error_try_again_txt));
                break;
            case FAILURE_REASON_UNKNOWN:
                builder.setMessage(R.string.movie_creator2_strings_dialog_body_highlight_movie_create_error_txt);
                break;
            case FAILURE_REASON_NO_NETWORK_CONNECTION:
                builder.setMessage(R.string.mc_error_toast_no_network_connection);
                break;
            case FAILURE_REASON_STORAGE_LOW_SPACE:
                builder.setMessage(R.string.mc_error_toast_not_enough_strage);
                break;
            default:
                // An unmapped code ends the activity at once, without an alert.
                onCancelHighlightCreation();
                return;
        }
        // Removes the progress dialog, then shows the alert for result; the activity stays open
        // until onDialogResult hears back for this tag.
        mDialogManager.dismissDialog(DIALOG);
        mDialogManager.showDialogForResult(builder.build(), REQUEST_CONFIRM_FAILURE_REASON);
        mCreationMode = CREATION_MODE_NONE;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Dog.d("  UI").arg("requestCode", requestCode).arg("resultCode", resultCode).pet();

        switch (requestCode) {
            case REQUEST_PICK_PHOTOS_AND_VIDEOS:

                // A cancelled picker, or one returning no data, ends the activity; no result is
                // set here, so the caller gets the activity default of RESULT_CANCELED.
                if (resultCode != RESULT_OK || data == null) {
                    mCreationMode = CREATION_MODE_NONE;
                    finish();
                } else {
                    // The picker result arrives before the activity's fragments are resumed, so
                    // adding the dialog and the worker is deferred to mTaskHolder and run from
                    // onResumeFragments.
                    mTaskHolder.add(new Runnable() {
                        @Override
                        public void run() {
                            ProgressBarDialogFragment fragment = new ProgressBarDialogFragment();
                            mDialogManager.showDialog(fragment, DIALOG);

                            getSupportFragmentManager().beginTransaction()
                                    .add(ScratchCreationWorkerFragment.create(data), WORKER)
                                    .commit();
                        }
                    });
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDialogResult(String requestTag, int resultCode, Intent data) {
        Dog.d("  UI").arg("requestTag", requestTag).arg("resultCode", resultCode).pet();

        // Only the failure alert is shown for result; whichever button closed it, creation is
        // cancelled, and other tags are ignored.
        switch (requestTag) {
            case REQUEST_CONFIRM_FAILURE_REASON:
                onCancelHighlightCreation();
                break;
            default:
                break;
        }
    }

    /**
     * Returns an empty list for a null intent. Otherwise the intent's data URI, if any, comes
     * first, followed by each clip data item's URI in order; a URI present in both places is
     * listed twice.
     */
    @VisibleForTesting
    public static List<Uri>
            getUris(Intent intent) {
        List<Uri> list = new ArrayList<>();
        if (intent == null) {
            return list;
        }
        if (intent.getData() != null) {
            list.add(intent.getData());
        }

        ClipData clipData = intent.getClipData();
        if (clipData != null) {
            int size = clipData.getItemCount();
            for (int index = 0; index < size; ++index) {
                list.add(clipData.getItemAt(index).getUri());
            }
        }

        return list;
    }

    /**
     * Matches a fixed album-creation action string; ScratchCreationWorkerFragment.create also uses
     * it to set its album flag.
     */
    private static boolean isAlbumCreationIntent(String action) {
        return "com.velnenor.moviecreator.rmm.intent.action.ACTION_CREATE_HIGHLIGHT_MOVIE".equals(action);
    }

    private static boolean isSendMultipleIntent(String action) {
        return Intent.ACTION_SEND_MULTIPLE.equals(action);
    }

    private static boolean isLatestEventCreationIntent(String action) {
        return ACTION_CREATE_LATEST_HIGHLIGHT_MOVIE.equals(action);
    }

    /**
     * Sends the creation event off the UI thread. The project id is not passed in; it is taken as
     * the newest stored project, so the event describes whichever project has the latest creation
     * time.
     */
    private static class TrackingUtils {
        private static void sendNewlyProjectCreationForIDD(final Context context, final int mode) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    sendNewlyProjectCreationImplForIDD(context, mode);
                }
            });
        }

        private static void sendNewlyProjectCreationImplForIDD(Context context, int mode) {
            // Mode NONE sends nothing; each of the other five modes sends the same kind of event.
            if (mode == CREATION_MODE_LATEST_EVENT
                    || mode == CREATION_MODE_PAST_EVENT
                    || mode == CREATION_MODE_SCRATCH
                    || mode == CREATION_MODE_ALBUM_SCRATCH
                    || mode == CREATION_MODE_SEND_MULTI_SCRATCH) {
                long projectId = getNewlyProjectId(context);
                long duration = ProjectHelper.getDurationMs(context, projectId) / 1000;

                // The project is read with its main track so photos and videos can be counted; if
                // no project is found, tracking ends without an event.
                RendererDbReader reader = new RendererDbReader(false);
                Project<VisualIntervalBase, VisualIntervalBase, BgmInterval> project =
                        reader.getProject(projectId, context, true, false, false);
                if (project == null) {
                    return;
                }
                String filterName = ProjectHelper.getCommonEffectName(project);

                int numPhotos = 0;
                int numVideos = 0;

                // Intervals that are neither photos nor videos are counted in neither total.
                for (VisualIntervalBase base : project.mainTrackIntervals()) {
                    if (base instanceof PhotoInterval) {
                        ++numPhotos;
                    } else if (base instanceof VideoInterval) {
                        ++numVideos;
                    }
                }

                // Shape, bgm and filter are mapped from the project's orientation, theme name and
                // common effect name, and the source is the literal LOCAL.
                IddManager.getInstance().sendEvent(
                        new ManualCreateEvent()
                                .projectId(projectId)
                                .numPhotos(numPhotos)
                                .numVideos(numVideos)
                                .shape(IddUtil.convertToShapeType(project.orientation()))
                                .bgm(IddUtil.convertToBgmType(project.themeName()))
                                .filter(IddUtil.convertToFilterType(filterName))
                                .source("LOCAL")
                );
            }
        }

        /**
         * Scans every project summary and keeps the one with the largest creation time that is not
         * in the future. For example, with creation times 1000, 5000 and 9000 and a current time
         * of 6000, the 5000 project is picked. With no summaries, or only future ones, it returns
         * -1 and logs a time of -1 ms.
         */
        private static long getNewlyProjectId(Context context) {
            ProjectSummaryReader reader = new ProjectSummaryReader();
            List<ProjectSummary> list = reader.getProjectList(
                    context, false, false, false, 0, Integer.MAX_VALUE);

            long projectId = -1L;
            long maxCreationTime = -1;
            for (ProjectSummary summary : list) {
                if (summary.creationTime > maxCreationTime &&
                        summary.creationTime <= System.currentTimeMillis()) {
                    projectId = summary.id();
                    maxCreationTime = summary.creationTime;
                }
            }
            Dog.d("  UI").msg("NewestProject #%d - %s",
                    projectId,
                    new Date(maxCreationTime))
                    .pet();
            return projectId;
        }
    }

    /**
     * Non-cancelable spinner used for latest-event creation; it receives no progress updates.
     */
    public static class ProgressDialogFragment extends DialogFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setCancelable(false);
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.movie_creator2_strings_live_waiting_txt));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            return progressDialog;
        }
    }

    /**
     * Non-cancelable horizontal bar for scratch creation, updated through ScratchProgressListener.
     * The setters use m_dialog, which stays null until onCreateDialog has run, so they may only be
     * called once the dialog has been created.
     */
    public static class ProgressBarDialogFragment extends DialogFragment {
        ProgressDialog m_dialog;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setCancelable(false);
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            m_dialog = new ProgressDialog(getActivity());

            m_dialog.setMessage("");
            // A null format hides the numeric progress count beside the bar.
            m_dialog.setProgressNumberFormat(null);
            m_dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            return m_dialog;
        }

        public void setIndeterminate(boolean flg) {
            m_dialog.setIndeterminate(flg);
        }

        public void setProgress(int val) {
            m_dialog.setProgress(val);
        }

        public void setMessage(String message) {
            m_dialog.setMessage(message);
        }
    }

    /**
     * Wraps one ProgressBarDialogFragment for a single update, and the scratch worker's listener
     * builds a new one for each update around the dialog it finds by tag. As an inner class, it
     * relies on the activity for runOnUiThread and string lookups.
     */
    private class ScratchProgressListener implements HighlightCreatorService.ProgressListener {
        private final ProgressBarDialogFragment m_dialog;

        ScratchProgressListener(ProgressBarDialogFragment _dialog) {
            m_dialog = _dialog;
        }

        @Override
        public void onProgress(int phase, int progress) {
            // Each update sets the bar value first, then picks the message and mode by phase.
            // Initialize and event-data fetch show an indeterminate bar, while content download
            // and movie creation show a determinate one; any other phase changes only the value.
            final int p = progress;
            final int ph = phase;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_dialog.setProgress(p);
                    if (ph == CREATE_MOVIE_PHASE_INITIALIZE) {
                        m_dialog.setMessage(getString(R.string.movie_creator2_strings_live_waiting_txt));
                        m_dialog.setIndeterminate(true);
                    } else if (ph == CREATE_FB_MOVIE_PHASE_FETCH_EVENT_DATA) {
                        m_dialog.setMessage(getString(R.string.movie_creator2_strings_dialog_body_downloading_event_info_txt));
                        m_dialog.setIndeterminate(true);
                    } else if (ph == CREATE_MOVIE_PHASE_DOWNLOAD_CONTENT) {
                        String strDownLoading = getString(R.string.movie_creator2_strings_dialog_body_downloading_contents_txt);
                        m_dialog.setMessage(strDownLoading);
                        m_dialog.setIndeterminate(false);
                    } else if (ph == CREATE_MOVIE_PHASE_CREATE_MOVIE) {
                        String strLive = getString(R.string.movie_creator2_strings_live_waiting_txt);
                        m_dialog.setMessage(strLive);
                        m_dialog.setIndeterminate(false);
                    }
                }
            });
        }
    }

    /**
     * Latest-event worker, retained so it outlives activity recreation. It binds to the creator
     * service, submits one createHighlight request for the project id in its arguments, and is
     * called back through notifyResult.
     */
    public static class HighlightCreationWorkerFragment extends Fragment
            implements ServiceConnection, IHighlightCreation.ICreationCallback {
        private static final String ARG_CREATOR_NAME = "creator";
        private static final String ARG_ID = "id";
        private static final String CREATOR_HIGHLIGHT = "highlight";

        private HighlightCreatorService.HighlightCreatorBinder mService;
        /**
         * Set once the request has been submitted, and saved in the instance state so a recreated
         * fragment reports success instead of binding and submitting again.
         */
        private boolean mRequestSubmitted;

        public static HighlightCreationWorkerFragment getHighlightCreation(long id) {
            Bundle args = new Bundle();
            args.putString(ARG_CREATOR_NAME, CREATOR_HIGHLIGHT);
            args.putLong(ARG_ID, id);
            HighlightCreationWorkerFragment fragment = new HighlightCreationWorkerFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
            if (savedInstanceState != null) {
                mRequestSubmitted = savedInstanceState.getBoolean("mRequestSubmitted");
            }

            if (!mRequestSubmitted) {
                // Binding through the application context keeps the connection independent of the
                // activity instance, and BIND_AUTO_CREATE creates the service if it is not
                // running.
                getActivity().getApplicationContext().bindService(
                        new Intent(getActivity(), HighlightCreatorServiceImpl.class), this, Context.BIND_AUTO_CREATE);
            } else {
                ((HighlightCreationActivity) getActivity()).onFinishHighlightCreation();
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);

            outState.putBoolean("mRequestSubmitted", mRequestSubmitted);
        }

        @Override
        public void onDestroy() {
            // Unbinds only while a binder is held; once onServiceDisconnected has cleared
            // mService, no unbind happens.
            if (mService != null) {
                getActivity().getApplicationContext().unbindService(this);
            }

            super.onDestroy();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = (HighlightCreatorService.HighlightCreatorBinder) service;

            String creatorName = getArguments().getString(ARG_CREATOR_NAME);
            long id = getArguments().getLong(ARG_ID);
            // The factory always stores CREATOR_HIGHLIGHT, so the else branch runs only for
            // arguments built another way, and it cancels the activity.
            if (CREATOR_HIGHLIGHT.equals(creatorName)) {
                mService.getHighlightCreation().createHighlight(id, this);
            } else {
                HighlightCreationActivity activity = (HighlightCreationActivity) getActivity();
                if (activity != null) {
                    activity.onCancelHighlightCreation();
                }
            }
            // Set after either branch, so a later recreation with saved state reports success.
            mRequestSubmitted = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @WorkerThread
        @Override
        public void notifyResult() {
            // Called on a worker thread; if no activity is attached, for example during
            // recreation, the result is dropped.
            final HighlightCreationActivity activity = (HighlightCreationActivity) getActivity();
            if (activity == null) {
                return;
            }

            // Moves to the UI thread because onFinishHighlightCreation finishes the activity and
            // reads its fields.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.onFinishHighlightCreation();
                }
            });
        }
    }

    /**
     * Scratch worker for picker, album and multi-send intents, retained across recreation. It
     * turns the intent into media URIs on a background task, binds to the creator service and
     * submits the list. It then maps the callback's project id and result code to success or a
     * failure reason.
     */
    public static class ScratchCreationWorkerFragment extends Fragment {
        private static final String KEY_URI_LIST = "key_uri_list";
        private static final String KEY_IS_CREATING = "key_is_creating";
        private static final String KEY_IS_ALBUM_CREATION = "is_album_creation";

        /**
         * True from the moment the URI task starts until onDestroy; it is saved so a recreated
         * fragment treats creation as done and reports success.
         */
        private boolean mIsCreating;
        private boolean mIsAlbumCreation;
        /**
         * Application context used for binding, unbinding and content lookups, since later
         * callbacks may run with no activity attached.
         */
        private Context mContext;
        private ISpecificContentsHighlightCreation mHighlightCreation;
        private MakeUriListTask mMakeUriList;
        private ServiceConnection mServiceConnection;
        /**
         * Copy of the submitted URIs, kept so contents can be inspected when the service reports
         * failure without a reason.
         */
        private List<Uri> mUriList;
        /**
         * Handed to the service. Progress goes to the progress bar dialog of the activity that is
         * attached at the time, so it keeps working after the activity is recreated.
         */
        private final HighlightCreatorService.ProgressListener mProgressListener =
                new HighlightCreatorService.ProgressListener() {
                    @Override
                    public void onProgress(final int phase, final int progress) {
                        final HighlightCreationActivity activity = (HighlightCreationActivity) getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog is looked up by tag on every update; if it is absent
                                // or of another type, the update is skipped.
                                Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(DIALOG);
                                if (dialog instanceof ProgressBarDialogFragment) {
                                    activity.new ScratchProgressListener((ProgressBarDialogFragment) dialog)
                                            .onProgress(phase, progress);
                                }
                            }
                        });
                    }
                };

        public ScratchCreationWorkerFragment() {
            mIsCreating = false;
            mIsAlbumCreation = false;
            mUriList = new ArrayList<>();
        }

        // argument:Intent
        public static ScratchCreationWorkerFragment create(Intent intent) {
            String action = intent != null ? intent.getAction() : null;
            boolean isAlbumIntent = isAlbumCreationIntent(action);

            ScratchCreationWorkerFragment fragment = new ScratchCreationWorkerFragment();
            Bundle args = new Bundle();

            // Stores the whole intent, not a URI list, under KEY_URI_LIST; MakeUriListTask
            // extracts the URIs from it.
            args.putParcelable(KEY_URI_LIST, intent);
            args.putBoolean(KEY_IS_ALBUM_CREATION, isAlbumIntent);

            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
            mIsAlbumCreation = getArguments().getBoolean(KEY_IS_ALBUM_CREATION);
            if (savedInstanceState != null
                    && savedInstanceState.containsKey(KEY_IS_CREATING)) {
                mIsCreating = savedInstanceState.getBoolean(KEY_IS_CREATING);
            }

            // Taken here while an activity is attached, because later callbacks may run when
            // getActivity() returns null.
            mContext = getActivity().getApplicationContext();

            // A first creation starts the URI task, while a recreated fragment whose saved
            // mIsCreating is true goes straight to success.
            if (!mIsCreating) {
                Intent intent = (Intent) getArguments().getParcelable(KEY_URI_LIST);
                mIsCreating = true;
                mMakeUriList = new MakeUriListTask();
                mMakeUriList.execute(intent);
            } else {
                notifySuccess();
            }

        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putBoolean(KEY_IS_CREATING, mIsCreating);
        }

        @Override
        public void onDestroy() {
            // Unbinds only when a connection was created, then clears the field so the connection
            // is not unbound twice.
            if (mServiceConnection != null) {
                mContext.unbindService(mServiceConnection);
                mServiceConnection = null;
            }
            mIsCreating = false;

            super.onDestroy();
        }

        /**
         * All three notify methods follow one pattern: they drop the call when no activity is
         * attached, and otherwise post the matching activity method to the UI thread.
         */
        @WorkerThread
        private void notifySuccess() {
            final HighlightCreationActivity activity = (HighlightCreationActivity) getActivity();
            if (activity == null) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.onFinishHighlightCreation();
                }
            });
        }

        @WorkerThread
        private void notifyCancel() {
            final HighlightCreationActivity activity = (HighlightCreationActivity) getActivity();
            if (activity == null) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.onCancelHighlightCreation();
                }
            });
        }

        @WorkerThread
        private void notifyFailed(final int reason) {
            final HighlightCreationActivity activity = (HighlightCreationActivity) getActivity();
            if (activity == null) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.onFailureHighlightCreation(reason);
                }
            });
        }

        /**
         * Converts the intent into URIs off the UI thread, then binds the service from the UI
         * thread in onPostExecute.
         */
        private class MakeUriListTask extends AsyncTask<Intent, Void, List<Uri>> {

            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before the background work and empties the list of any
                // earlier contents.
                mUriList.clear();
            }

            @Override
            protected List<Uri> doInBackground(Intent... args) {
                List<Uri> result = new ArrayList<>();

                // Facebook photo item URIs pass through unchanged, while any other URI is resolved
                // to a media URI and dropped if that yields null. For example, three picked items
                // of which one cannot be resolved give a two-item result.
                for (Uri uri : getUris(args[0])) {
                    if (FacebookDataStoreContract.PhotoSummaries.isItemUri(uri)) {
                        result.add(uri);
                    } else {
                        Uri mediaUri = ContentsCheckUtil.getMediaUri(mContext, uri);
                        if (mediaUri != null) {
                            result.add(mediaUri);
                        }
                    }
                }

                return result;
            }

            @Override
            protected void onPostExecute(final List<Uri> uriList) {
                // Binds at most once per fragment instance; an existing connection means binding
                // was already requested.
                if (mServiceConnection == null) {
                    mServiceConnection = new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName className,
                                                       IBinder service) {
                            // The progress listener is handed over here, so service progress
                            // reaches whichever activity is attached at the time.
                            mHighlightCreation = ((HighlightCreatorService.HighlightCreatorBinder) service)
                                    .getSpecificContentsHighlightCreation(mProgressListener);

                            // mUriList is filled before submitting so the failure callback
                            // inspects the same URIs the service received.
                            mUriList.addAll(uriList);

                            mHighlightCreation.createHighlight(uriList,
                                    mCreationCallback);
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName className) {
                            // Losing the service connection cancels creation.
                            notifyCancel();
                        }
                    };

                    Intent intent = new Intent(mContext, HighlightCreatorServiceImpl.class);

                    mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
                }
            }
        }

        /**
         * Maps the service outcome: any project id above 0 counts as success whatever the result
         * code, and otherwise the result code picks the failure reason.
         */
        private ISpecificContentsHighlightCreation
                .ISpecificContentsCreationCallback mCreationCallback =
                new ISpecificContentsHighlightCreation.ISpecificContentsCreationCallback() {
                    @Override
                    public void notifyResult(long projectId, int resultCode) {
                        if (projectId > 0) {
                            notifySuccess();
                        } else {
                            // Result code 0 gives no reason, so look for short videos or broken photos
                            if (resultCode == 0) {
                                // Each non-Facebook URI is checked in order. An MP4 video shorter
                                // than this duration sets VIDEO_TOO_SHORT and ends the scan; for
                                // example, a 2000 ms clip against a 3000 ms requirement.
                                int duration = HighlightThemeSelector.getRequiredVideoDurationInAllTheme(mContext);
                                int reason = FAILURE_REASON_UNDEFINED;
                                for (Uri uri : mUriList) {
                                    if (FacebookDataStoreContract.PhotoSummaries.isItemUri(uri)) {
                                        continue;
                                    }
                                    if (ContentsCheckUtil.isVideoMp4File(mContext, uri)) {
                                        if (VideoMetaGetterUtils.getVideoDurationMs(mContext, uri) < duration) {
                                            reason = FAILURE_REASON_VIDEO_TOO_SHORT;
                                            break;
                                        }
                                    } else if (ContentsCheckUtil.isSupportedImageFile(mContext, uri)) {
                                        // Metadata is read for the whole mUriList, not just this
                                        // URI, and any image with non-positive width or height
                                        // sets BROKEN_PHOTO_CONTENTS. The inner break leaves only
                                        // the metadata loop, so the outer scan continues and a
                                        // later short video can still change the reason.
                                        ImageMetaGetter getter = new ImageMetaGetter();
                                        Set<ImageMeta> list = getter.getMeta(mContext, mUriList);
                                        for (ImageMeta imageMeta : list) {
                                            if (imageMeta.width <= 0 || imageMeta.height <= 0) {
                                                reason = FAILURE_REASON_BROKEN_PHOTO_CONTENTS;
                                                break;
                                            }
                                        }
                                    }
                                }
                                // With no match the reason stays UNDEFINED, which shows the same
                                // message as broken photos.
                                notifyFailed(reason);
                            } else if (resultCode == ERROR_NO_NETWORK) {
                                notifyFailed(FAILURE_REASON_NO_NETWORK_CONNECTION);
                            } else if (resultCode == -3) {
                                notifyFailed(FAILURE_REASON_FB_ACCESS_TOKEN_EXPIRED);
                            } else if (resultCode == ERROR_STORAGE_LOW_SPACE) {
                                notifyFailed(FAILURE_REASON_STORAGE_LOW_SPACE);
                            } else {
                                notifyFailed(FAILURE_REASON_UNKNOWN);
                            }
                        }
                    }
                };
    }
}
