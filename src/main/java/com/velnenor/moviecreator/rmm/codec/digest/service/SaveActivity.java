/*
 * Runs the UI around DigestVideoSaveService: it binds in onResume and unbinds in onPause, and each
 * time it connects it registers mCallback and receives a status snapshot. The snapshot decides the
 * next step. A stopped save is replayed through onFinished and an ongoing one gets its progress
 * dialog back. Otherwise the share prompt, the resolution prompt, the storage error or the export
 * itself starts. An export is started with an intent that carries the size and bit rate extras.
 * Progress callbacks arrive on binder threads and are posted to ProgressHandler, which updates the
 * dialog. Cancel stays blocked until mCancelCountDown reaches zero. onFinished stops the service,
 * can open a share chooser, sets the activity result, sends a tracking event and finishes.
 * mExportSettings, mShare and mCancelCountDown are shared by the dialogs, the callbacks and the
 * tracking code.
 */
package com.velnenor.moviecreator.rmm.codec.digest.service;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.gatracking.TrackedActivity;
import com.velnenor.moviecreator.rmm.gatracking.TrackingUtil;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.settings.SettingsUtil;
import com.velnenor.moviecreator.rmm.ui.DialogHelper;
import com.velnenor.moviecreator.rmm.ui.dialog.OnDialogResultListener;
import com.velnenor.moviecreator.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Activity/Dialogs wrapper for {@link com.velnenor.moviecreator.rmm.codec.digest.service.DigestVideoSaveService}
 * This Activity handles user intervention dialogs and intent parameters for
 * DigestVideoSaveService.
 */
public class SaveActivity extends TrackedActivity implements OnDialogResultListener{

    /**
     * Also passed to DialogHelper as its tag.
     */
    private static final String TAG = SaveActivity.class.getSimpleName();

    // Dialog request code
    private static final int REQUEST_CONFIRM_SHARE_MOVIE = 101;
    /**
     * Request codes are handed to DialogHelper when a dialog is shown and come back through
     * onDialogResult to pick the handler.
     */
    private static final int REQUEST_SELECT_SAVE_RESOLUTION = 102;
    private static final int REQUEST_CONFIRM_SAVING_FAILURE = 103;

    /**
     * Relative to the external storage root; mOutputFilePath adds the file name below it.
     */
    private static final String REL_DIR_PATH_FOR_MOVIE_CREATOR = "DCIM/XPERIA/HIGHLIGHT_MOVIE";

    public static final String EXTRA_SHARE = "com.velnenor.moviecreator.intent.extra.share";
    public static final String EXTRA_ORIENTATION = "com.velnenor.moviecreator.intent.extra.orientation";
    /**
     * Result extra that holds the URL reported by the service; it is set only when onFinished
     * receives a non-null url.
     */
    public static final String EXTRA_EXPORTED_URL = "exported_url";

    private Context mContext;
    private Orientation mOrientation;
    private long mProjectId;
    /**
     * Last percentage sent to the dialog; it only rises, which filters out repeats and values that
     * go backwards.
     */
    private int mProgress = 0;
    /**
     * Cancel is allowed once this is <= 0. Each progress callback decrements it, and
     * mEnableToCancelRunnable sets it to zero 2000 ms after the dialog appears, whichever happens
     * first.
     */
    private int mCancelCountDown = 10;
    private String[] mResolutions;
    /**
     * Evaluated once when the instance is built, so the 14-digit yyyyMMddHHmmss stamp is the
     * activity's creation time, and every export started from this instance uses the same path.
     */
    private String mOutputFilePath =
            Environment.getExternalStorageDirectory()
                    + "/" + REL_DIR_PATH_FOR_MOVIE_CREATOR + "/"
                    + "MovieCreator_"
                    + (new SimpleDateFormat("yyyyMMddHHmmss",
                            Locale.US)).format(new Date())
                    + ".mp4";
    private boolean mShare = false;
    private DialogFragment mCurrentDialog;
    private DialogHelper mDialogHelper;
    /**
     * Created during construction on the main thread, so the delayed cancel runnable runs there.
     */
    private Handler mHandler = new Handler();
    private ProgressDialog mProgressDialog;
    private ProgressHandler mProgressHandler;
    private String mDialogTextFullHD = null;
    private String mDialogTextHD = null;
    private String mDialogTextSD = null;
    private String mValueFullHD = null;
    private String mValueHD = null;
    private String mValueSD = null;
    /**
     * Setting value meaning "ask for the resolution every time"; getNewValue falls back to it for
     * any label it does not recognise.
     */
    private String mValueAlways = null;
    private String mExportSettings = null;
    /**
     * Starts true. It becomes false only when a stored non-"always" setting is found among the
     * service's export entries.
     */
    private boolean mIsResolutionAlwaysAsk = true;
    private static final String KEY_EXPORT_SETTINGS = "export_settings";

    private IDigestVideoSave mIDigestVideoSave;

    /**
     * Defines callbacks for service binding, passed to bindService().
     */
    private ServiceConnection mConn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Gives the object itself when the service is in this process, or a Proxy otherwise.
            mIDigestVideoSave = IDigestVideoSave.Stub.asInterface(service);
            if(mIDigestVideoSave != null){
                try {
                    // This call both registers the callback and returns the status snapshot that
                    // drives the branches below.
                    DigestVideoSaveServiceStatus serviceStatus = mIDigestVideoSave.registerListener(mCallback);
                    if( serviceStatus != null){
                        mResolutions = serviceStatus.getExportResolutions();
                        // Without a resolution list neither the resolution dialog nor
                        // dispatchSelectSaveResolution can work, so the user is told and the
                        // activity closes.
                        if (mResolutions == null) {
                            Toast.makeText(getApplicationContext(),
                                    R.string.movie_creator2_strings_dialog_body_export_failed_and_try_again_txt,
                                    Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            // Check if the previous selected item still exists
                            String[] exportEntries = serviceStatus.getExportEntries();
                            // A stored setting such as HD that is still offered skips the dialog.
                            // A stored value the service no longer lists forces the dialog. When
                            // the stored value is "always", or the service reports no entries, the
                            // flag keeps its current value.
                            if (exportEntries != null && !mExportSettings.equals(mValueAlways)){
                                List<String> list = Arrays.asList(exportEntries);
                                mIsResolutionAlwaysAsk = !list.contains(mExportSettings);
                            }


                            // The save ended while no listener was attached, so the stored error
                            // code and URL are passed through the normal finish path.
                            if (serviceStatus.getSaveState() == DigestVideoSaveService.SaveState.STOPPED) {
                                mShare = serviceStatus.getShare();
                                mCallback.onFinished(serviceStatus.getErrorCode(), serviceStatus.getUrl());
                            }else if(serviceStatus.getSaveState() == DigestVideoSaveService.SaveState.ONGOING) {
                                mShare = serviceStatus.getShare();
                                if (mProgressHandler == null) {
                                    mProgressHandler = new ProgressHandler(createProgressDialog());
                                } else {
                                    // Note that do not need to set progress data.
                                    mProgressDialog.show();
                                }
                            }else if (mCurrentDialog != null && getFragmentManager()
                                    .findFragmentByTag(mCurrentDialog.getTag()) != null) {
                                // Note that even when onServiceConnected() called, there
                                // maybe a dialog still being displayed.
                                LogUtil.logD(TAG,"Needs not to show new dialog because it already exists.");
                            }else {
                                // Decides the first dialog for a fresh session: share confirmation
                                // first, then the storage check, then either the resolution prompt
                                // or an immediate export.
                                if (mShare) {
                                    showShareDialog();
                                } else if (enoughStorage()) {
                                    if (mIsResolutionAlwaysAsk) {
                                        showConfirmResolutionDialog();
                                    } else {
                                        startExportProcess();
                                    }
                                } else{
                                    showErrorDialog();
                                }
                            }
                        }
                    }
                } catch (RemoteException e) {
                    // Only logged; the activity stays open with no dialog.
                    LogUtil.logD(TAG, e.getMessage());
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mIDigestVideoSave = null;
        }
    };
    private IDigestVideoSaveListener mCallback = new IDigestVideoSaveListener.Stub() {

        @Override
        public void onProgress(long project_total, long progress) throws RemoteException {
            // Once the countdown runs out by callbacks, the pending timer is no longer needed and
            // is removed.
            mCancelCountDown--;
            if (mCancelCountDown <= 0) {
                mHandler.removeCallbacks(mEnableToCancelRunnable);
            }
            // Percent is computed in long before the cast, so large totals keep their precision;
            // for example 450 of 1000 gives (100*450)/1000 = 45. A project_total of 0 throws
            // ArithmeticException here.
            int updateProgress = (int)((100 * progress) / project_total);
            // The callback runs on a binder thread, so the value is posted to ProgressHandler,
            // which updates the dialog on the thread that created it.
            if(updateProgress > mProgress && updateProgress <= 100){
                if(mProgressHandler != null){
                    mProgressHandler.obtainMessage(HANDLER_MSG_SET_PROGRESS, updateProgress, 0).sendToTarget();
                }
                mProgress = updateProgress;
            }
        }

        @Override
        public void onFinished(int result, String url) throws RemoteException {
            // Dismissal also goes through the handler so it happens on the dialog's thread.
            if(mProgressHandler != null){
                mProgressHandler.obtainMessage(HANDLER_MSG_DISMISS).sendToTarget();
            }

            // The service is stopped before the share chooser opens, as the file is already
            // written.
            stopService();

            if (url != null && mShare) {
                showShareDialog(Uri.parse(url));
            }

            // Only a run that produced a URL replaces the RESULT_CANCELED set in onCreate.
            if (url != null) {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_SHARE, mShare);
                intent.putExtra(EXTRA_EXPORTED_URL, url);
                setResult(RESULT_OK, intent);
            }

            // Only error code 0 counts as "Done" in tracking; any other code is logged as
            // "Cancel".
            boolean done = (result == 0);
            finishAndTracking(done);
        }
    };

    private static final int MAX_PROGRESS = 100;
    private static final int HANDLER_MSG_SET_PROGRESS = 0;
    private static final int HANDLER_MSG_DISMISS = 1;
    /**
     * Starting value for mCancelCountDown: cancel unlocks after this many progress callbacks if
     * the timer has not fired first.
     */
    private static final int CANCEL_COUNTDOWN = 10;
    /**
     * Milliseconds after the progress dialog is shown before cancel is unlocked.
     */
    private static final int ENABLE_TO_CANCEL_DELAY = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transparent);

        // The application context outlives this activity and is used for DialogHelper, settings
        // and the Toast.
        mContext = getApplicationContext();

        mDialogHelper = new DialogHelper(mContext, getFragmentManager(), TAG);
        mDialogHelper.setOnDialogResultListener(this);

        // Init launch intent
        mShare = getIntent().getBooleanExtra(EXTRA_SHARE, false);
        // -1 when the launching intent has no project id; it is passed to the service unchanged.
        mProjectId = getIntent().getLongExtra("com.velnenor.moviecreator.rmm.intent.extra.PROJECT_ID", -1);
        mOrientation = getIntent().getParcelableExtra(EXTRA_ORIENTATION);

        // Init strings
        mDialogTextFullHD = getResources().getString(
                R.string.movie_creator2_strings_settings_export_settings_dialog_resolution_fullhd_txt);
        mDialogTextHD = getResources().getString(
                R.string.movie_creator2_strings_settings_export_settings_dialog_resolution_hd_txt);
        mDialogTextSD = getResources().getString(
                R.string.movie_creator2_strings_settings_export_settings_dialog_resolution_sd_txt);
        mValueFullHD = getResources().getString(
                R.string.movie_creator2_export_fullhd_txt);
        mValueHD = getResources().getString(
                R.string.movie_creator2_export_hd_txt);
        mValueSD = getResources().getString(
                R.string.movie_creator2_export_sd_txt);
        mValueAlways = getResources().getString(
                R.string.movie_creator2_export_always_txt);
        // Stored setting; onRestoreInstanceState replaces it after recreation, so a resolution
        // chosen only for this export survives rotation.
        mExportSettings = SettingsUtil.getSettingsExport(mContext);

        // Default result, so leaving by Back, cancel or an error reports cancellation.
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onDestroy() {
        // Stop the stopped service unless the activity is being recreated
        if (mIDigestVideoSave != null) {
            try {
                // Registering again here is how the current state is read. The service is stopped
                // only when the save has already stopped and the activity is truly finishing, not
                // being recreated.
                DigestVideoSaveServiceStatus serviceStatus = mIDigestVideoSave.registerListener(mCallback);
                if (serviceStatus != null) {
                    if (serviceStatus.getSaveState() == DigestVideoSaveService.SaveState.STOPPED) {
                        if (!isChangingConfigurations()) { // false when the activity is finished by pushing Back key
                            stopService();
                        }
                    }
                }
            } catch (RemoteException e) {
                LogUtil.logD(TAG, e.getMessage());
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Unbinding here and binding in onResume means onServiceConnected, and with it the whole
        // decision tree, runs again on every resume.
        unbindService();
        // The ONGOING branch in onServiceConnected shows this dialog again after resume.
        if(mProgressDialog != null&&mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        bindService();

        super.onResume();

        // Track screen view
        if (mShare) {
            TrackingUtil.sendView("/MC/Share");
        }else {
            TrackingUtil.sendView("/MC/Export");
        }
        // Without read access to external storage the activity closes at once.
        if (!isReadExternalStoragePermissionGranted()) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the per-export choice made in the resolution dialog, which is not persisted when
        // the positive button is used.
        outState.putString(KEY_EXPORT_SETTINGS, mExportSettings);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // set back when rotating the screen
        mExportSettings = savedInstanceState.getString(KEY_EXPORT_SETTINGS);

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onDialogResult(int requestCode, int result, Intent data) {
        switch (requestCode) {
        case REQUEST_CONFIRM_SAVING_FAILURE:
            finishAndTracking(false);
            break;
        case REQUEST_CONFIRM_SHARE_MOVIE:
            dispatchConfirmShareMovie(result);
            break;
        case REQUEST_SELECT_SAVE_RESOLUTION:
            // Result 1 is sent when an item is only selected and not confirmed, so the dialog
            // stays open and no export starts.
            if (result == 1) {
                // Note : Don't finish the activity.
                LogUtil.logD(TAG, "Only select item. Not affirmative.");
                break;
            }
            dispatchSelectSaveResolution(result, data);
            break;
        default:
            break;
        }
    }

    private void dispatchConfirmShareMovie(int result) {
        if(result == DialogInterface.BUTTON_POSITIVE) {
            // Same storage and resolution checks as in onServiceConnected, run once the user has
            // confirmed sharing.
            if(enoughStorage()) {
                if (mIsResolutionAlwaysAsk) {
                    showConfirmResolutionDialog();
                } else {
                    startExportProcess();
                }
            }else{
                showErrorDialog();
            }
        } else {
            finishAndTracking(false);
        }
    }

    /**
     * Positive uses the chosen resolution for this export only, negative also saves it as the
     * default, and any other result closes. selectedItem indexes mResolutions, whose entries are
     * dialog labels that getNewValue turns into setting values.
     */
    private void dispatchSelectSaveResolution(int result, Intent data) {
        mDialogHelper.dismissAllDialogs();
        int selectedItem = mDialogHelper.getResultOfSaveResolutionListDialog(data);

        if (result == DialogInterface.BUTTON_POSITIVE) {
            mExportSettings = getNewValue(mResolutions[selectedItem]);
            startExportProcess();
        } else if (result == DialogInterface.BUTTON_NEGATIVE) {
            mExportSettings = getNewValue(mResolutions[selectedItem]);
            SettingsUtil.saveSettingsExport(mContext, mExportSettings);
            startExportProcess();
        }else {
            finishAndTracking(false);
        }
    }

    /**
     * ACTION_DEVICE_STORAGE_LOW is a sticky broadcast: registering a null receiver returns the
     * current sticky intent, or null when storage is not low.
     */
    private boolean enoughStorage(){
        IntentFilter ifilter1 = new IntentFilter();
        ifilter1.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
        if(registerReceiver(null, ifilter1) == null){
            return true;
        }else {
            return false;
        }
    }

    private void stopService(){
        Intent intent = new Intent(this, DigestVideoSaveService.class);
        stopService(intent);
    }

    /**
     * Cancellation is sent as a start command with the "cancel_save" action rather than over the
     * binder.
     */
    private void cancelSave(){
        Intent intent = new Intent(this, DigestVideoSaveService.class);
        intent.setAction("cancel_save");
        startService(intent);
    }

    private void bindService(){
        Intent intent = new Intent(this, DigestVideoSaveService.class);
        // BIND_AUTO_CREATE creates the service if needed, so the status query works even before
        // any export has started.
        bindService(intent, mConn, Context.BIND_AUTO_CREATE);
    }

    private void unbindService(){
        unbindService(mConn);
    }

    /**
     * Full HD adds no size or bit rate extras. HD requests 1280x720 at 9000000 bps and SD 640x360
     * at 1000000 bps. Any other value, including "always", also adds none.
     */
    private Intent createDigestVideoSaveIntent() {
        Intent intent = new Intent(this, DigestVideoSaveService.class);
        intent.setAction("action_start_save");
        intent.putExtra("project_id", mProjectId);
        intent.putExtra("output_path", mOutputFilePath);
        intent.putExtra("for_share", mShare);

        if (!mExportSettings.equals(mValueFullHD)){
            if (mExportSettings.equals(mValueHD)) {
                intent.putExtra("video_long_side_size", 1280);
                intent.putExtra("video_short_side_size", 720);
                intent.putExtra("video_bit_rate", 9000000);
            } else if (mExportSettings.equals(mValueSD)) {
                intent.putExtra("video_long_side_size", 640);
                intent.putExtra("video_short_side_size", 360);
                intent.putExtra("video_bit_rate", 1000000);
            }
            // otherwise no size or bit rate extras are set
        }

        return intent;
    }

    private void showConfirmResolutionDialog() {
        mCurrentDialog = mDialogHelper.showConfirmSaveResolutionListDialog(REQUEST_SELECT_SAVE_RESOLUTION, mResolutions);
        return;
    }

    /**
     * Maps a resolution label from the dialog to its stored setting value; any unmatched label
     * maps to "always".
     */
    private String getNewValue(String selectedItem) {
        String newValue;
        if(selectedItem.equals(mDialogTextFullHD)){
            newValue = mValueFullHD;
        }else if (selectedItem.equals(mDialogTextHD)){
            newValue = mValueHD;
        }else if (selectedItem.equals(mDialogTextSD)) {
            newValue = mValueSD;
        }else { // "always"
            newValue = mValueAlways;
        }
        return newValue;
    }

    /**
     * The countdown is reset and the dialog built, which also starts the 2000 ms unlock timer,
     * before the service starts, so the first progress callback already finds a handler.
     */
    private void startExportProcess() {
        mCancelCountDown = CANCEL_COUNTDOWN;
        mProgressHandler = new ProgressHandler(createProgressDialog());
        startService(createDigestVideoSaveIntent());
    }

    private void showErrorDialog(){
        mCurrentDialog = mDialogHelper.showSavingMovieFailureDialog(REQUEST_CONFIRM_SAVING_FAILURE);
    }

    private ProgressDialog createProgressDialog() {
        mProgressDialog = new ProgressDialog(this);
        String strTitle;
        // Title reflects the chosen resolution, with a generic title for "always" or unknown
        // values.
        if (mExportSettings.equals(mValueFullHD)) {
            strTitle = getResources().getString(
                    R.string.movie_creator2_strings_dialog_title_exporting_large_txt);
        } else if (mExportSettings.equals(mValueHD)) {
            strTitle = getResources().getString(
                        R.string.movie_creator2_strings_dialog_title_exporting_medium_txt);
        } else if (mExportSettings.equals(mValueSD)){
            strTitle = getResources().getString(
                    R.string.movie_creator2_strings_dialog_title_exporting_small_txt);
        } else {
            strTitle = getResources().getString(
                    R.string.movie_creator2_strings_dialog_title_exporting_txt);
        }
        mProgressDialog.setTitle(strTitle);
        String message = getResources().getString(
                R.string.movie_creator2_strings_dialog_body_export_txt);
        mProgressDialog.setMessage(message);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMax(MAX_PROGRESS);
        // Null hides the "x/100" count so only the percentage is shown.
        mProgressDialog.setProgressNumberFormat(null);
        // A null listener only creates the button. Its real click handler is set on the Button
        // after show, which stops AlertDialog from closing on every tap while cancel is still
        // locked.
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getText(R.string.movie_creator2_strings_dialog_cancel_txt),
                (DialogInterface.OnClickListener) null);

        // Use original listener for back-key.
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Back is always consumed so it cannot close the dialog on its own; it cancels only once
        // the countdown has reached zero.
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean isConsumed = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if(mCancelCountDown <= 0) {
                        dialog.dismiss();
                        cancelSave();
                    }
                    isConsumed = true;
                }
                return isConsumed;
            }
        });

        // Must run before getButton, because AlertDialog creates its buttons when it is shown.
        mProgressDialog.show();

        // The expected behavior is user cannot cancel for a while
        Button cancelButton = mProgressDialog
                .getButton(DialogInterface.BUTTON_NEGATIVE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCancelCountDown <= 0) {
                    mProgressDialog.dismiss();
                    // Cancel Export Task
                    cancelSave();
                }
            }
        });
        // Fallback unlock: cancel becomes possible after 2000 ms even if the service sends few
        // progress callbacks.
        mHandler.postDelayed(mEnableToCancelRunnable, ENABLE_TO_CANCEL_DELAY);

        return mProgressDialog;
    }

    private Runnable mEnableToCancelRunnable = new Runnable() {
        @Override
        public void run() {
            mCancelCountDown = 0;
        }
    };

    private void showShareDialog() {
        mCurrentDialog = mDialogHelper.showShareDialog(REQUEST_CONFIRM_SHARE_MOVIE);
    }

    private void showShareDialog(Uri uri) {

        // Opens a chooser that sends the exported file as a video/mp4 stream with the hashtag
        // string as its text.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/mp4");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri.toString()));
        String hashTag = getResources().getString(
                R.string.movie_creator2_strings_hash_tag);
        shareIntent.putExtra(Intent.EXTRA_TEXT, hashTag);

        String txtShare = getResources().getString(
                R.string.movie_creator_strings_share_txt);
        startActivity(Intent.createChooser(shareIntent, txtShare));

    }

    /**
     * Created on the main thread in every caller shown here, so it applies progress and dismissal
     * messages from binder-thread callbacks on that thread. Being static, it holds only the dialog
     * and not the activity.
     */
    private static class ProgressHandler extends Handler{
        private ProgressDialog mProgressDialog;
        public ProgressHandler(ProgressDialog progressDialog) {
            mProgressDialog = progressDialog;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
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

    private void finishAndTracking(boolean done) {
        // Builds the event label: for example an export that ends with code 0, landscape
        // orientation and the HD setting sends "Export", "Done", "Landscape-HD". Any orientation
        // that is not landscape or portrait, including null, is reported as "Square", and any
        // setting outside the three sizes as "Error".
        String action = mShare ? "Share" : "Export";
        String status = done ? "Done" : "Cancel";
        String orientation = (mOrientation == Orientation.LANDSCAPE) ?
                "Landscape" :
                (mOrientation == Orientation.PORTRAIT) ?
                        "Portrait" : "Square";
        String exportSize = mExportSettings.equals(mValueFullHD) ?
                "Full HD" :
                (mExportSettings.equals(mValueHD)) ?
                        "HD" :
                        (mExportSettings.equals(mValueSD)) ?
                                "SD" : "Error";
        TrackingUtil.sendEvent(action, status,
                orientation + "-" + exportSize,
                0);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.logD(TAG, "onConfigurationChanged() called.");
        super.onConfigurationChanged(newConfig);
    }
}
