/*
 * Shows a dialog of three ways to add content (take a photo, record a video, choose photos and
 * videos), launches the matching picker activity, and passes the picker's result back to this
 * activity's caller. The chosen row index is also the request code, so onActivityResult writes it
 * into the PICK_TYPE extra and the caller can tell which picker produced the data. Before
 * launching, each option is checked with ActionPickUtil; if it cannot be launched, an error dialog
 * is shown instead, and its dismissal finishes the activity. Cancelling the choice dialog finishes
 * the activity without setting a result.
 */
package com.velnenor.moviecreator.rmm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.velnenor.moviecreator.rmm.gatracking.TrackedActivity;
import com.velnenor.moviecreator.rmm.ui.LiveCreationErrorDialogFragment;
import com.velnenor.moviecreator.rmm.util.ActionPickUtil;
import com.velnenor.moviecreator.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that shows a picker dialog.
 */
public class LiveCreationPickerLauncherActivity extends TrackedActivity implements
        LiveCreationErrorDialogFragment.Listener {

    private static final String TAG = LiveCreationPickerLauncherActivity.class.getSimpleName();

    /** Intent extra used to indicate request of pick function */
    public static final String PICK_TYPE = "pick_type";

    /**
     * These values serve both as row positions in SELECTED_ITEM_TABLE and as request codes for
     * startActivityForResult; reordering the table rows breaks both mappings.
     */
    public static final int PICK_IMAGE_CAPTURE = 0;
    public static final int PICK_VIDEO_CAPTURE = 1;
    public static final int PICK_PHOTOS_AND_VIDEOS = 2;

    /** Arrays of add item */
    private static final int[][] SELECTED_ITEM_TABLE =
    {
        { R.string.movie_creator2_strings_live_add_dialog_take_photo_txt,
                R.drawable.movie_creator_add_contents_take_picture_icn },
        { R.string.movie_creator2_strings_live_add_dialog_record_video_txt,
                R.drawable.movie_creator_add_contents_record_video_icn },
        { R.string.movie_creator2_strings_live_select_photos_videos_txt,
                R.drawable.movie_creator_add_contents_multi_icn }
    };

    private AlertDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.logD(TAG, "onCreate() called.");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        LogUtil.logD(TAG, "onStart() called.");
        super.onStart();

        // The dialog is built and shown only the first time the activity starts.
        if (mDialog == null) {
            showDialog();
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.logD(TAG, "onDestroy() called.");
        // Dismisses a showing dialog before the activity is destroyed so that its window is not
        // left attached, and clears the field.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        LogUtil.logD(TAG, "onActivityResult request:" + request + "  result:" + result);

        // Adds the request code, for example 1 after video capture, as PICK_TYPE. When the picker
        // returns no Intent, the result code is passed on with no data.
        if (data != null) {
            data.putExtra(PICK_TYPE, request);
        }
        // Finishes after any picker result, including a cancelled one, so control returns straight
        // to this activity's caller.
        setResult(result, data);
        finish();
    }

    private void showDialog() {
        LogUtil.logD(TAG, "showDialog() called.");

        List<LiveCreationPickerAdapter.PickerItemHolder> pickerItems =
                new ArrayList<LiveCreationPickerAdapter.PickerItemHolder>();
        // Builds one holder per table row, resolving the label resource to text; the list order
        // decides the click positions handled below.
        for (int itemIdx = 0; itemIdx < SELECTED_ITEM_TABLE.length; itemIdx++) {
            String text = getResources().getString(SELECTED_ITEM_TABLE[itemIdx][0]);
            pickerItems.add(new LiveCreationPickerAdapter.PickerItemHolder(text, SELECTED_ITEM_TABLE[itemIdx][1]));
        }
        LiveCreationPickerAdapter adapter = new LiveCreationPickerAdapter(
                this, R.layout.live_creation_picker_item_layout, pickerItems);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_Dark_Dialog)
                .setTitle(R.string.movie_creator2_strings_live_add_dialog_title_txt)
                .setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // The clicked position is matched against the PICK_ constants, which is
                        // valid only because the list was built in table order.
                        switch (item) {
                            case PICK_IMAGE_CAPTURE:
                                if (ActionPickUtil.canLaunchPhotoCapturePicker(
                                        LiveCreationPickerLauncherActivity.this)) {
                                    pickImageCapture();
                                } else {
                                    // Closes the choice dialog before showing the error; finishing
                                    // happens later in onSwapErrorDialogDismissed.
                                    mDialog.dismiss();
                                    LiveCreationErrorDialogFragment.show(getFragmentManager(),
                                            R.string.movie_creator2_strings_dialog_text_error2_txt);
                                }
                                break;
                            case PICK_VIDEO_CAPTURE:
                                if (ActionPickUtil.canLaunchVideoCapturePicker(
                                        LiveCreationPickerLauncherActivity.this)) {
                                    pickVideoCapture();
                                } else {
                                    mDialog.dismiss();
                                    LiveCreationErrorDialogFragment.show(getFragmentManager(),
                                            R.string.movie_creator2_strings_dialog_text_error2_txt);
                                }
                                break;
                            case PICK_PHOTOS_AND_VIDEOS:
                                if (ActionPickUtil.canLaunchPhotoAndVideoPicker(
                                        LiveCreationPickerLauncherActivity.this)) {
                                    selectPhotosAndVideos();
                                } else {
                                    mDialog.dismiss();
                                    LiveCreationErrorDialogFragment.show(getFragmentManager(),
                                            R.string.movie_creator2_strings_dialog_text_error2_txt);
                                }
                                break;
                            default:
                                break;
                        }
                        // Runs after every branch, so the choice dialog closes whether a picker
                        // was started or an error was shown.
                        mDialog.dismiss();
                    }
                });

        // Back or cancel finishes without calling setResult, so the caller receives Activity's
        // default RESULT_CANCELED.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LogUtil.logD(TAG, "onCancel() called.");
                finish();
            }
        });

        mDialog = builder.create();
        // With outside touches ignored, only a row click or the back key closes the dialog.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    /**
     * Show file selector UI for photo and video select.
     */
    private void selectPhotosAndVideos() {
        LogUtil.logD(TAG, "selectPhotosAndVideos() called.");

        Intent intent = ActionPickUtil.getPhotosAndVideosPickerIntent();
        // The request code comes back in onActivityResult and is copied into PICK_TYPE.
        startActivityForResult(intent, PICK_PHOTOS_AND_VIDEOS);
    }

    /**
     * Show camera UI for photo capturing.
     */
    private void pickImageCapture() {
        LogUtil.logD(TAG, "pickImage() called.");

        Intent intent = ActionPickUtil.getPhotoCapturePickerIntent();
        startActivityForResult(intent, PICK_IMAGE_CAPTURE);
    }

    /**
     * Show video capturing UI for video capturing.
     */
    private void pickVideoCapture() {
        LogUtil.logD(TAG, "pickVideo() called.");

        Intent intent = ActionPickUtil.getVideoCapturePickerIntent();
        startActivityForResult(intent, PICK_VIDEO_CAPTURE);
    }

    @Override
    public void onSwapErrorDialogDismissed() {
        // Called when the error dialog is dismissed; there is nothing left to show, so the
        // activity ends.
        LogUtil.logD(TAG, "onErrorDialogDismissed() called.");
        finish();
    }

}
