/*
 * Runs the export of a movie project to an MP4 file, optionally followed by sharing, as an
 * activity started for a result. Callers start it through the static launchers, which pack the
 * project id, share flag, orientation and origin label into the intent. Each resume binds to
 * DigestVideoSaveService, and the connection callback reads the service status. It then replays a
 * finished save, reattaches the progress dialog to a running one, or leads the user through the
 * Facebook agreement and resolution dialogs before sending the start-save intent. Progress and
 * completion arrive through a listener registered with the service; they drive the progress dialog
 * through a handler, record the exported file per resolution, set the activity result and send
 * tracking events before finishing.
 */
package com.velnenor.moviecreator.rmm.saver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.velnenor.moviecreator.rmm.BaseActivity;
import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.idd.IddManager;
import com.velnenor.moviecreator.rmm.idd.IddUtil;
import com.velnenor.moviecreator.rmm.idd.events.ExportEvent;
import com.velnenor.moviecreator.rmm.idd.events.ShareEvent;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.logdog.DogIntent;
import com.velnenor.moviecreator.rmm.project.ExportedFilesDbAccessor;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.Project;
import com.velnenor.moviecreator.rmm.project.ProjectHelper;
import com.velnenor.moviecreator.rmm.project.TextInterval;
import com.velnenor.moviecreator.rmm.project.WritableProject;
import com.velnenor.moviecreator.rmm.project.WritableProjectDbReader;
import com.velnenor.moviecreator.rmm.project.summary.ProjectSummaryReader;
import com.velnenor.moviecreator.rmm.settings.SettingsUtil;
import com.velnenor.moviecreator.rmm.util.ActionShareUtil;
import com.velnenor.moviecreator.rmm.util.PreferenceDataUtil;
import com.velnenor.utility.app.dialog.AlertDialogFragment;
import com.velnenor.utility.app.dialog.DialogManager;
import com.velnenor.utility.app.dialog.OnDialogResultListener;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Implements OnDialogResultListener so that the DialogManager set up in onCreate routes the result
 * of each dialog shown for a result back to onDialogResult, keyed by its request tag.
 */
public class SaveActivity extends BaseActivity implements OnDialogResultListener {

    // Intent extras
    public static final String EXTRA_SHARE = "com.velnenor.moviecreator.rmm.intent.extra.SHARE";
    private static final String EXTRA_PROJECT_ID = "com.velnenor.moviecreator.rmm.intent.extra.PROJECT_ID";
    private static final String EXTRA_ORIENTATION = "com.velnenor.moviecreator.rmm.intent.extra.ORIENTATION";
    /**
     * Carries the exported file location back to the caller, and is set only together with
     * RESULT_OK.
     */
    public static final String EXTRA_EXPORTED_URL = "com.velnenor.moviecreator.rmm.intent.extra.EXPORTED_URL";
    /**
     * Holds the label string of a WhereFrom constant, not the constant itself.
     */
    public static final String EXTRA_WHERE_FROM = "WHERE_FROM";

    // Dialog tags
    private static final String REQUEST_CONFIRM_AGREEMENT = "CONFIRM_AGREEMENT";
    private static final String REQUEST_CONFIRM_SAVING_FAILURE = "CONFIRM_SAVING_FAILURE";
    private static final String REQUEST_SELECT_SAVE_RESOLUTION = "SELECT_SAVE_RESOLUTION";

    // Messages for handlers
    private static final int HANDLER_MSG_SET_PROGRESS = 0;
    private static final int HANDLER_MSG_DISMISS = 1;

    // Progress constants
    private static final int MAX_PROGRESS = 100;

    // Output file location
    private static final String REL_DIR_PATH_FOR_MOVIE_CREATOR = "DCIM/XPERIA/HIGHLIGHT_MOVIE";

    /**
     * Bundle key under which mExportSettings survives activity recreation.
     */
    private static final String KEY_EXPORT_SETTINGS = "export_settings";

    // Cancel
    private static final int CANCEL_COUNTDOWN = 10;
    /**
     * These codes go into the result intent under EXTRA_EXPORT_CANCEL_REASON when the service
     * reports that the file system is busy or a file was not found.
     */
    public static final int EXPORT_CANCEL_REASON_BUSY = 1;
    public static final int EXPORT_CANCEL_FILE_NOT_FOUND = 2;
    public static final String EXTRA_EXPORT_CANCEL_REASON = "com.velnenor.moviecreator.rmm.intent.extra.EXPORT_CANCEL_REASON";
    /**
     * Cancel becomes possible at whichever comes first: this delay ends, or CANCEL_COUNTDOWN (10)
     * progress callbacks arrive. Until then the back key and the Cancel button do nothing.
     */
    private static final int ENABLE_TO_CANCEL_DELAY = 2000; // 2 sec

    private Context mContext;

    /**
     * Last dialog handed to the DialogManager; onServiceConnected checks it so that rebinding
     * after a pause does not stack a second copy of the same dialog.
     */
    private DialogFragment mCurrentDialog;

    /**
     * Binder proxy for the save service, set in onServiceConnected and cleared on disconnect.
     */
    private IDigestVideoSave mIDigestVideoSave;

    /**
     * Resolution labels reported by the service; the index checked in the resolution dialog points
     * into this same array.
     */
    private String[] mResolutions;

    private long mProjectId;

    private Orientation mOrientation;

    private ProgressHandler mProgressHandler;

    private ProgressDialog mProgressDialog;

    /**
     * Highest percentage sent to the dialog so far, so a smaller value from a later callback is
     * ignored and the bar only moves forward.
     */
    private int mProgress = 0;

    /**
     * Decremented on each progress callback and reset to CANCEL_COUNTDOWN in startExportProcess;
     * cancelling is allowed once it is zero or below.
     */
    private int mCancelCountDown = CANCEL_COUNTDOWN;

    private WritableProject mProject;

    /**
     * Fixed when the activity instance is built, using a yyyyMMddHHmmss timestamp, so a recreated
     * activity that starts a new export uses a new file name. The caller receives the url reported
     * by the service, not this field.
     */
    private String mOutputFilePath = Environment.getExternalStorageDirectory()
            + "/" + REL_DIR_PATH_FOR_MOVIE_CREATOR + "/MovieCreator_"
            + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".mp4";

    /**
     * Taken first from the intent, but overwritten by the service status when reconnecting to a
     * save that is running or has finished.
     */
    private boolean mShare = false;

    private String mWhereFrom = "";

    private DialogManager mDialogManager;

    /**
     * The Handler of this Activity.
     */
    private Handler mHandler = new Handler();

    /**
     * Display texts of the resolution dialog; getNewValue maps each of them to the matching stored
     * value below.
     */
    private String mDialogTextFullHD = null;

    private String mDialogTextHD = null;

    private String mDialogTextSD = null;

    /**
     * Stored setting values; mValueAlways means the user is asked every time and matches none of
     * the size branches.
     */
    private String mValueFullHD = null;

    private String mValueHD = null;

    private String mValueSD = null;

    private String mValueAlways = null;

    /**
     * Current resolution choice, compared against the mValue strings to pick output sizes, dialog
     * title, cache slot and tracking label.
     */
    private String mExportSettings = null;

    /**
     * Stays true unless onServiceConnected finds a concrete saved setting among the export entries
     * the service offers.
     */
    private boolean mIsResolutionAlwaysAsk = true;

    /**
     * Origin labels; createIntent stores the getWhereFrom() string in the intent.
     */
    public enum WhereFrom {
        NORMAL_PAGE("from Normal Page"),
        STORY("from Story"),
        PLAYER("from Player"),
        END_VIEW("from End view");

        private final String mWhereFrom;

        WhereFrom(final String where) {
            mWhereFrom = where;
        }

        String getWhereFrom() {
            return mWhereFrom;
        }
    }

    /**
     * Static, so it holds no implicit reference to the activity, and it only ever touches the
     * dialog it was given. Its messages run on the looper of the thread that built it, which is
     * the main thread at both places it is created here.
     */
    private static class ProgressHandler extends Handler {

        private ProgressDialog mProgressDialog;

        public ProgressHandler(ProgressDialog progressDialog) {
            super();
            mProgressDialog = progressDialog;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // For HANDLER_MSG_SET_PROGRESS, arg1 carries a percentage between 0 and MAX_PROGRESS.
            switch (msg.what) {
                case HANDLER_MSG_SET_PROGRESS:
                    mProgressDialog.setProgress(msg.arg1);
                    break;
                case HANDLER_MSG_DISMISS:
                    mProgressDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Reads the project summary only to learn its orientation. If the project cannot be read,
     * nothing is launched and the caller receives no result.
     */
    public static void startActivityForResult(@NonNull Activity activity, long projectId, boolean forShare,
            int requestCode, WhereFrom fromNormalPage) {
        Project<Void, TextInterval, Void> project = new ProjectSummaryReader().getProject(projectId, activity, false);
        if (project == null) {
            return;
        }
        activity.startActivityForResult(createIntent(activity, forShare, projectId, project.orientation(), fromNormalPage), requestCode);
    }

    /**
     * Same as the Activity variant, but the result is delivered to the fragment.
     */
    public static void startActivityForResult(@NonNull Fragment fragment, long projectId, boolean forShare,
            int requestCode, WhereFrom fromNormalPage) {
        Project<Void, TextInterval, Void> project = new ProjectSummaryReader().getProject(projectId,
                fragment.getActivity(), false);
        if (project == null) {
            return;
        }
        fragment.startActivityForResult(createIntent(fragment.getActivity(), forShare, projectId, project.orientation(), fromNormalPage), requestCode);
    }

    private static Intent createIntent(@NonNull Context context, boolean forShare, long projectId, Orientation orientation, WhereFrom fromNormalPage) {
        Intent intent = new Intent(context, SaveActivity.class);
        intent.putExtra(SaveActivity.EXTRA_SHARE, forShare);
        intent.putExtra(SaveActivity.EXTRA_PROJECT_ID, projectId);
        // The cast selects the Parcelable overload of putExtra, which is why onCreate reads the
        // value back with getParcelableExtra.
        intent.putExtra(SaveActivity.EXTRA_ORIENTATION, (Parcelable) orientation);
        intent.putExtra(EXTRA_WHERE_FROM, fromNormalPage.getWhereFrom());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transparent);

        mContext = getApplicationContext();
        mDialogManager = DialogManager.from(getSupportFragmentManager());
        mDialogManager.setOnDialogResultListener(this);

        mShare = getIntent().getBooleanExtra(EXTRA_SHARE, false);
        // Falls back to -1 when the extra is missing.
        mProjectId = getIntent().getLongExtra(EXTRA_PROJECT_ID, -1);
        mOrientation = (Orientation) getIntent().getParcelableExtra(
                SaveActivity.EXTRA_ORIENTATION);
        mWhereFrom = getIntent().getStringExtra(EXTRA_WHERE_FROM);

        // If this comes back null, onResume finishes before any binding.
        mProject = (WritableProject) new WritableProjectDbReader().getProject(
                mProjectId, getApplicationContext(), false);

        mDialogTextFullHD = getResources().getString(
                R.string.movie_creator2_strings_settings_export_settings_dialog_resolution_fullhd_txt);
        mDialogTextHD = getResources()
                .getString(
                        R.string.movie_creator2_strings_settings_export_settings_dialog_resolution_hd_txt);
        mDialogTextSD = getResources()
                .getString(
                        R.string.movie_creator2_strings_settings_export_settings_dialog_resolution_sd_txt);

        mValueFullHD = getResources().getString(R.string.movie_creator2_export_fullhd_txt);
        mValueHD = getResources().getString(R.string.movie_creator2_export_hd_txt);
        mValueSD = getResources().getString(R.string.movie_creator2_export_sd_txt);
        mValueAlways = getResources().getString(R.string.movie_creator2_export_always_txt);

        // Starts from the stored setting. A dialog choice may replace it later, and
        // onRestoreInstanceState replaces it with the value held at recreation.
        mExportSettings = SettingsUtil.getSettingsExport(mContext);
        // Cancelled is the default, so any finish path that never calls setResult, such as a user
        // cancel or a failure with no known reason, reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onDestroy() {
        // Uses registerListener to read the service status. The service is stopped only when its
        // save has finished and the activity is truly going away; during a configuration change it
        // is kept, so a finished result can still be replayed in onServiceConnected.
        if (mIDigestVideoSave != null) {
            try {
                DigestVideoSaveServiceStatus status = mIDigestVideoSave.registerListener(mCallback);
                if (status != null
                        && status.getSaveState() == DigestVideoSaveService.SaveState.STOPPED
                        && !isChangingConfigurations()) {
                    stopService();
                }
            } catch (RemoteException e) {
                Dog.e("PLYR", e);
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Unbinds on every pause, paired with the bind in onResume, so the connection and its
        // status check repeat each time the activity comes back.
        if (mIDigestVideoSave != null) {
            unbindService();
        }
        // The dialog is only dismissed. mProgressHandler stays set, so onServiceConnected shows
        // the same dialog again for a save that is still running.
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Finishing here leaves the default RESULT_CANCELED and never binds to the service.
        if (!isReadExternalStoragePermissionGranted() || mProject == null) {
            finish();
            return;
        }
        bindService();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the chosen resolution, including one picked through the negative button and
        // therefore never written to the stored settings.
        outState.putString(KEY_EXPORT_SETTINGS, mExportSettings);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        mExportSettings = savedInstanceState.getString(KEY_EXPORT_SETTINGS);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onDialogResult(String requestTag, int resultCode, Intent data) {
        Dog.d("PLYR", DogFood.arg("requestTag", requestTag).arg("resultCode", Integer.valueOf(resultCode))
                .msg(new DogIntent("data", data)));
        DialogManager dialogManager = mDialogManager;

        switch (requestTag) {
            case REQUEST_CONFIRM_AGREEMENT:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // When the optional action was set, the agreement is remembered, so
                        // shouldShowFacebookAgreement returns false from then on.
                        if (data.getBooleanExtra(AlertDialogFragment.EXTRA_OPTIONAL_ACTION, false)) {
                            PreferenceDataUtil.setFacebookMovieShareAgreementConfirmed(this, true);
                        }
                        selectResolutionOrStartExport();
                        break;
                    default:
                        // Any result other than OK ends the activity before any export starts.
                        finish();
                        break;
                }
                break;
            case REQUEST_SELECT_SAVE_RESOLUTION:
                dialogManager.dismissAllDialogs();

                // Index into mResolutions, the same array passed to resolutionList; it defaults to
                // 0 when the extra is absent.
                int index = data.getIntExtra("EXTRA_CHECKED_ITEM", 0);

                // RESULT_OK stores the choice in the settings, BUTTON_NEGATIVE uses it for this
                // export only, and any other code ends with tracking marked as unsuccessful.
                if (resultCode == Activity.RESULT_OK) {
                    String dialogText = mResolutions[index];
                    mExportSettings = getNewValue(dialogText);
                    SettingsUtil.saveSettingsExport(mContext, mExportSettings);
                    startExportOrShareWithExistFile();

                } else if (resultCode == DialogInterface.BUTTON_NEGATIVE) {
                    // Export with the chosen resolution without saving it to the settings
                    String dialogText = mResolutions[index];
                    mExportSettings = getNewValue(dialogText);
                    startExportOrShareWithExistFile();

                } else {
                    finishAndTracking(false);
                    break;
                }
                break;

            case REQUEST_CONFIRM_SAVING_FAILURE:
                // The memory-full dialog is informational: whatever the result, the activity ends.
                finishAndTracking(false);
                break;

            default:
                break;
        }

    }

    /**
     * True only when the project contains a source interval of the "facebook_photo" kind and the
     * agreement has not yet been confirmed.
     */
    private boolean shouldShowFacebookAgreement() {
        return ProjectHelper.hasSourceInterval(mContext, mProjectId,
                "facebook_photo")
                && !PreferenceDataUtil.isFacebookMovieShareAgreementConfirmed(mContext);
    }

    /**
     * Storage is checked before any resolution question. With a fixed setting known to the
     * service, the export starts without a dialog.
     */
    private void selectResolutionOrStartExport() {
        if (enoughStorage()) {
            if (mIsResolutionAlwaysAsk) {
                mCurrentDialog = SaverDialogFactory.resolutionList(this, mShare, mResolutions);
                mDialogManager.showDialogForResult(mCurrentDialog, REQUEST_SELECT_SAVE_RESOLUTION);

            } else {
                startExportOrShareWithExistFile();
            }

        } else {
            mCurrentDialog = SaverDialogFactory.memoryFull(this);
            mDialogManager.showDialogForResult(mCurrentDialog, REQUEST_CONFIRM_SAVING_FAILURE);
        }
    }

    /**
     * ACTION_DEVICE_STORAGE_LOW is a sticky broadcast, and registerReceiver with a null receiver
     * just returns the current sticky intent, so null means storage is not low.
     */
    private boolean enoughStorage() {
        IntentFilter lowFilter = new IntentFilter();
        lowFilter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
        Intent lowStorageStatus = registerReceiver(null, lowFilter);
        return lowStorageStatus == null;
    }

    private void stopService() {
        Intent intent = new Intent(this, DigestVideoSaveService.class);
        this.stopService(intent);
    }

    /**
     * Cancel goes to the service as a start intent with the "cancel_save" action rather than
     * through the binder; the outcome still comes back through onFinished.
     */
    private void cancelSave() {
        Intent cancelService = new Intent(this, DigestVideoSaveService.class);
        cancelService.setAction("cancel_save");
        startService(cancelService);
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed, and the flow continues in
     * onServiceConnected.
     */
    private void bindService() {
        bindService(new Intent(this, DigestVideoSaveService.class),
                mConn, Context.BIND_AUTO_CREATE);
    }

    private void unbindService() {
        unbindService(mConn);
    }

    /**
     * Example: HD with ULTRA_WIDE_LAND gives 1680x720 at 9,000,000 bit/s, and SD with any other
     * orientation gives 640x360 at 1,000,000 bit/s. Full HD adds 2520x1080 only for the ultra-wide
     * orientations and never adds a bit rate. When mExportSettings matches no value, only the
     * project, path and share extras are sent.
     */
    private Intent createDigestVideoSaveIntent() {
        Intent saveService = new Intent(this, DigestVideoSaveService.class);
        saveService.setAction("action_start_save");
        saveService.putExtra("project_id", mProjectId);
        saveService.putExtra("output_path", mOutputFilePath);
        saveService.putExtra("for_share", mShare);

        if (mExportSettings.equals(mValueFullHD)) { // FullHD
            if (mOrientation == Orientation.ULTRA_WIDE_LAND || mOrientation == Orientation.ULTRA_WIDE_PORT) {
                saveService.putExtra("video_long_side_size", 2520);
                saveService.putExtra("video_short_side_size", 1080);
            }
        } else if (mExportSettings.equals(mValueHD)) { // 720P
            if (mOrientation != Orientation.ULTRA_WIDE_LAND && mOrientation != Orientation.ULTRA_WIDE_PORT) {
                saveService.putExtra("video_long_side_size", 1280);
                saveService.putExtra("video_short_side_size", 720);
            } else {
                saveService.putExtra("video_long_side_size", 1680);
                saveService.putExtra("video_short_side_size", 720);
            }
            saveService.putExtra("video_bit_rate", 9000000);
        } else if (mExportSettings.equals(mValueSD)) { // 360P
            if (mOrientation != Orientation.ULTRA_WIDE_LAND && mOrientation != Orientation.ULTRA_WIDE_PORT) {
                saveService.putExtra("video_long_side_size", 640);
                saveService.putExtra("video_short_side_size", 360);
            } else {
                saveService.putExtra("video_long_side_size", 840);
                saveService.putExtra("video_short_side_size", 360);
            }
            saveService.putExtra("video_bit_rate", 1000000);
        }

        return saveService;
    }

    /**
     * Unmatched text falls back to mValueAlways. For example, the HD dialog text yields mValueHD,
     * which createDigestVideoSaveIntent then turns into 1280x720 or 1680x720.
     */
    private String getNewValue(String dialogText) {
        String value = mValueAlways;
        if (dialogText.equals(mDialogTextFullHD)) {
            value = mValueFullHD;
        } else if (dialogText.equals(mDialogTextHD)) {
            value = mValueHD;
        } else if (dialogText.equals(mDialogTextSD)) {
            value = mValueSD;
        }
        return value;
    }


    /**
     * Create a ProgressDialog.
     *
     * @return ProgressDialog The created ProgressDialog object.
     */
    private ProgressDialog createProgressDialog() {
        mProgressDialog = new ProgressDialog(this);

        String progressTitleString = getResources().getString(
                R.string.movie_creator2_strings_dialog_title_exporting_txt);
        // Without a match, for example for mValueAlways, the generic exporting title set above is
        // kept.
        if (mExportSettings.equals(mValueFullHD)) { //FullHD
            progressTitleString = getResources().getString(
                    R.string.movie_creator2_strings_dialog_title_exporting_large_txt);
        } else if (mExportSettings.equals(mValueHD)) { //720P
            progressTitleString = getResources().getString(
                    R.string.movie_creator2_strings_dialog_title_exporting_medium_txt);
        } else if (mExportSettings.equals(mValueSD)) { //360P
            progressTitleString = getResources().getString(
                    R.string.movie_creator2_strings_dialog_title_exporting_small_txt);
        }

        mProgressDialog.setTitle(progressTitleString);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMax(MAX_PROGRESS);
        // Passing null hides the "current/max" count, leaving only the percentage.
        mProgressDialog.setProgressNumberFormat(null);

        // The null listener is replaced after show(), because getButton returns the button only
        // once the dialog is shown. A listener set directly on the view also stops the automatic
        // dismiss, so clicks before cancel is enabled leave the dialog open.
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getText(R.string.movie_creator2_strings_dialog_cancel_txt),
                (DialogInterface.OnClickListener) null);

        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is always consumed while exporting, so it never closes the dialog until the
                // countdown allows a cancel.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mCancelCountDown <= 0) {
                        dialog.dismiss();
                        cancelSave();
                    }
                    return true;
                }
                return false;
            }
        });
        mProgressDialog.show();

        mProgressDialog.getButton(ProgressDialog.BUTTON_NEGATIVE)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCancelCountDown <= 0) {
                            mProgressDialog.dismiss();
                            cancelSave();
                        }
                    }
                });

        // After two seconds the runnable forces the countdown to zero, even if few progress
        // callbacks have arrived.
        mHandler.postDelayed(mEnableToCancelRunnable, ENABLE_TO_CANCEL_DELAY);

        return mProgressDialog;
    }

    /**
     * For a share, a file exported earlier at the same resolution is reused from
     * ExportedFilesDbAccessor. It is passed to onFinishedResult with error code 0, skipping the
     * export entirely. A plain export always encodes again.
     */
    private void startExportOrShareWithExistFile() {
        if (mShare) {
            String exportedFilePath = null;
            if (mExportSettings.equals(mValueFullHD)) {
                exportedFilePath = ExportedFilesDbAccessor.loadExportedFile(mContext, mProjectId,
                        ExportedFilesDbAccessor.ScreenSize.FHD);
            } else if (mExportSettings.equals(mValueHD)) {
                exportedFilePath = ExportedFilesDbAccessor.loadExportedFile(mContext, mProjectId,
                        ExportedFilesDbAccessor.ScreenSize.HD);
            } else if (mExportSettings.equals(mValueSD)) {
                exportedFilePath = ExportedFilesDbAccessor.loadExportedFile(mContext, mProjectId,
                        ExportedFilesDbAccessor.ScreenSize.SD);
            }
            if (exportedFilePath != null) {
                onFinishedResult(0, exportedFilePath);
            } else {
                startExportProcess();
            }
        } else {
            startExportProcess();
        }
    }

    private void startExportProcess() {
        // Reset so that each new export waits again before cancel is allowed.
        mCancelCountDown = CANCEL_COUNTDOWN;
        // The dialog and its handler exist before the service is started, so the first progress
        // callback already has somewhere to go.
        mProgressHandler = new ProgressHandler(createProgressDialog());
        startService(createDigestVideoSaveIntent());
    }

    private void onFinishedResult(int errorCode, String url) {
        // The service is stopped before the result is built. For a share, the chooser opens before
        // this activity finishes.
        stopService();
        if (url != null && mShare) {
            ActionShareUtil.startChooserActivity(this, mProjectId, Uri.parse(url));
        }

        if (url != null) {
            Intent result = new Intent();
            result.putExtra(EXTRA_SHARE, mShare);
            result.putExtra(EXTRA_EXPORTED_URL, url);
            setResult(RESULT_OK, result);

        } else if (errorCode == DigestVideoSaveErrorCode.SAVE_FILE_SYSTEM_BUSY) {
            Intent result = new Intent();
            result.putExtra(EXTRA_EXPORT_CANCEL_REASON, EXPORT_CANCEL_REASON_BUSY);
            setResult(RESULT_CANCELED, result);

        } else if (errorCode == DigestVideoSaveErrorCode.SAVE_FILE_NOT_FOUND) {
            Intent result = new Intent();
            result.putExtra(EXTRA_EXPORT_CANCEL_REASON, EXPORT_CANCEL_FILE_NOT_FOUND);
            setResult(RESULT_CANCELED, result);
        }

        // Tracking counts as a success only when the code equals SAVE_SUCCESS; a url alone is not
        // enough.
        finishAndTracking(errorCode == DigestVideoSaveErrorCode.SAVE_SUCCESS);
    }

    private void finishAndTracking(boolean success) {
        String resolution;
        // The label is "Error" whenever the setting matches none of the three resolutions, for
        // example mValueAlways.
        if (mExportSettings.equals(mValueFullHD)) { //FullHD
            resolution = "Full HD";
        } else if (mExportSettings.equals(mValueHD)) { //720P
            resolution = "HD";
        } else if (mExportSettings.equals(mValueSD)) { //360P
            resolution = "SD";
        } else {
            resolution = "Error";
        }
        // A share is tracked only on Lollipop or earlier, while a successful plain export is
        // tracked at any level.
        boolean trackShare = success && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP
                && mShare;
        boolean trackExport = success && !mShare;

        if (trackShare) {
            IddManager.getInstance().sendEvent(new ShareEvent().projectId(mProjectId));
        }
        if (trackExport) {
            // Integer division truncates, so 95,500 ms is reported as 95 seconds.
            long durationMs = ProjectHelper.getDurationMs(mContext, mProjectId);
            IddManager.getInstance().sendEvent(
                    new ExportEvent().projectId(mProjectId)
                            .resolution(IddUtil.convertToResolutionType(resolution))
                            .durationSec((int) (durationMs / 1000)));
        }

        finish();
    }


    /**
     * Runnable representing a function enabling the cancellation of the export process.
     *
     */
    private Runnable mEnableToCancelRunnable = new Runnable() {
        @Override
        public void run() {
            // Setting zero meets the cancel condition checked by both the back key and the Cancel
            // button.
            mCancelCountDown = 0;
        }
    };

    /**
     * Implementation of {@link ServiceConnection} for
     * activity DigestVideoSaveService connection.
     */
    private ServiceConnection mConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // If no interface comes back, the method returns and the activity stays idle with
            // nothing shown.
            mIDigestVideoSave = IDigestVideoSave.Stub.asInterface(service);
            if (mIDigestVideoSave == null) {
                return;
            }
            try {
                DigestVideoSaveServiceStatus status = mIDigestVideoSave.registerListener(mCallback);
                if (status == null) {
                    return;
                }

                // A null list means the service cannot export, so the user is told to try again
                // and the activity ends.
                mResolutions = status.getExportResolutions();

                if (mResolutions == null) {
                    Toast.makeText(getApplicationContext(),
                            R.string.movie_creator2_strings_dialog_body_export_failed_and_try_again_txt,
                            Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }

                String[] exportEntries = status.getExportEntries();
                if (exportEntries != null
                        && !mExportSettings.equals(mValueAlways)) {
                    // Example: a saved setting of HD that appears in the entries gives false, so
                    // no dialog is shown. A value absent from the entries keeps asking.
                    mIsResolutionAlwaysAsk = !Arrays.asList(exportEntries).contains(mExportSettings);
                }

                // STOPPED means the save finished while the activity was away, so its completion
                // is replayed through the same callback path as a live finish.
                if (status.getSaveState() == DigestVideoSaveService.SaveState.STOPPED) {
                    mShare = status.getShare();
                    mCallback.onFinished(status.getErrorCode(), status.getUrl());

                } else if (status.getSaveState() == DigestVideoSaveService.SaveState.ONGOING) {
                    mShare = status.getShare();

                    // A recreated activity has no handler and builds a new dialog; after a simple
                    // pause the existing dialog is shown again.
                    if (mProgressHandler == null) {
                        mProgressHandler = new ProgressHandler(createProgressDialog());
                    } else {
                        mProgressDialog.show();
                    }
                } else {
                    // After a pause and rebind, an already added dialog is still on screen, so
                    // showing it again would duplicate it.
                    if (mCurrentDialog != null && getSupportFragmentManager().findFragmentByTag(mCurrentDialog.getTag()) != null) {
                        Dog.d("PLYR", DogFood.msg("Needs not to show new dialog because it already exists."));
                        return;
                    }

                    if (mShare && shouldShowFacebookAgreement()) {
                        mCurrentDialog = SaverDialogFactory.shareFbMovie(SaveActivity.this);
                        mDialogManager.showDialogForResult(mCurrentDialog, REQUEST_CONFIRM_AGREEMENT);
                    } else {
                        selectResolutionOrStartExport();
                    }
                }
            } catch (RemoteException e) {
                Dog.e("PLYR", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mIDigestVideoSave = null;
        }
    };

    /**
     * Implementation of {@link IDigestVideoSaveListener} for the save process.
     */
    private IDigestVideoSaveListener mCallback = new IDigestVideoSaveListener.Stub() {

        @Override
        public void onProgress(long totalSize, long currentSize) throws RemoteException {
            // Each callback counts toward enabling cancel. Once zero is reached the pending
            // runnable is removed, since it would only set the same value.
            mCancelCountDown--;
            if (mCancelCountDown <= 0) {
                mHandler.removeCallbacks(mEnableToCancelRunnable);
            }
            // The product is computed in long before the cast. For example, 30 of 120 bytes gives
            // 25, which is sent only if it is above the last value sent.
            int progress = (int) (currentSize * 100 / totalSize);
            if (progress > mProgress && progress <= MAX_PROGRESS) {
                if (mProgressHandler != null) {
                    mProgressHandler.obtainMessage(HANDLER_MSG_SET_PROGRESS, progress, 0).sendToTarget();
                }
                mProgress = progress;
            }
        }

        @Override
        public void onFinished(int errorCode, String url) throws RemoteException {
            // Dismissal goes through the handler, so it runs on the thread that owns the dialog.
            if (mProgressHandler != null) {
                mProgressHandler.obtainMessage(HANDLER_MSG_DISMISS).sendToTarget();
            }
            // A successful file is recorded under its resolution so that a later share at the same
            // setting can reuse it without exporting again.
            if (errorCode == DigestVideoSaveErrorCode.SAVE_SUCCESS) {
                if (mExportSettings.equals(mValueFullHD)) {
                    ExportedFilesDbAccessor.saveExportedFile(getApplicationContext(), mProjectId,
                            ExportedFilesDbAccessor.ScreenSize.FHD, url);
                } else if (mExportSettings.equals(mValueHD)) {
                    ExportedFilesDbAccessor.saveExportedFile(getApplicationContext(), mProjectId,
                            ExportedFilesDbAccessor.ScreenSize.HD, url);
                } else if (mExportSettings.equals(mValueSD)) {
                    ExportedFilesDbAccessor.saveExportedFile(getApplicationContext(), mProjectId,
                            ExportedFilesDbAccessor.ScreenSize.SD, url);
                }
            }
            // Runs for failures as well, where onFinishedResult picks the cancel reason from the
            // error code.
            onFinishedResult(errorCode, url);
        }
    };
}
