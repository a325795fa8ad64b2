/*
 * Lets the user choose between picking a photo and picking a video, starts the matching picker,
 * and returns its result to the caller with the tile index it was started with. The index is read
 * from EXTRA_TILE_INDEX in onCreate and written back into the result Intent in onActivityResult.
 * If the chosen picker cannot be launched, an error dialog is shown, a tracking event is sent, and
 * the activity finishes when that error dialog is dismissed; cancelling the choice also finishes
 * it.
 */
package com.velnenor.moviecreator.rmm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.velnenor.moviecreator.rmm.gatracking.TrackedActivity;
import com.velnenor.moviecreator.rmm.gatracking.TrackingUtil;
import com.velnenor.moviecreator.rmm.ui.LiveCreationErrorDialogFragment;
import com.velnenor.moviecreator.rmm.util.ActionPickUtil;
import com.velnenor.moviecreator.util.LogUtil;

/**
 * Shows a dialog with items to choose between and then launches pickers
 * in order to retrieve a photo or video file.
 */
public class PhotoVideoPickerLauncherActivity extends TrackedActivity
        implements LiveCreationErrorDialogFragment.Listener {

    private static final String TAG = PhotoVideoPickerLauncherActivity.class.getSimpleName();

    public static final String EXTRA_TILE_INDEX = "tile_index";

    /**
     * Request codes used only for startActivityForResult here; they are not copied into the
     * result.
     */
    private static final int PICK_IMAGE = 2;
    private static final int PICK_VIDEO = 3;

    private AlertDialog mDialog;
    private int mTileIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.logD(TAG, "onCreate() called.");
        super.onCreate(savedInstanceState);
        // Defaults to -1 when the caller supplied no tile index, and that -1 is then returned in
        // the result.
        mTileIndex = getIntent().getIntExtra(EXTRA_TILE_INDEX, -1);
    }

    @Override
    protected void onStart() {
        LogUtil.logD(TAG, "onStart() called.");
        super.onStart();

        // Runs on every start, not just the first, so any dialog still showing is dismissed and a
        // new one is built into mDialog, which leaves a single dialog open.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        showDialog();
    }

    @Override
    protected void onDestroy() {
        LogUtil.logD(TAG, "onDestroy() called.");
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        LogUtil.logD(TAG, "onActivityResult request:" + request + "  result:" + result);

        if (data != null) {
            // Echoes the tile index back so the caller knows which slot the picked file belongs
            // to; a null Intent carries no index.
            data.putExtra(EXTRA_TILE_INDEX, mTileIndex);
        }
        setResult(result, data);
        finish();
    }

    private void showDialog() {
        LogUtil.logD(TAG, "showDialog() called.");

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.movie_creator2_strings_import_dialog_title_txt)
                .setItems(R.array.list_swap_scene, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 0) {
                            if (ActionPickUtil.canLaunchPhotoPicker(
                                    PhotoVideoPickerLauncherActivity.this)) {
                                pickImage();
                            } else {
                                mDialog.dismiss();
                                LiveCreationErrorDialogFragment.show(getFragmentManager(),
                                        R.string.movie_creator2_strings_dialog_text_error2_txt);
                                // Records that the photo picker was unavailable, in addition to
                                // showing the error dialog.
                                TrackingUtil.sendEvent("Timeline", "Slot",
                                        "can not use photo picker", 0L);
                            }
                        } else if (item == 1) {
                            if (ActionPickUtil.canLaunchVideoPicker(
                                    PhotoVideoPickerLauncherActivity.this)) {
                                pickVideo();
                            } else {
                                mDialog.dismiss();
                                LiveCreationErrorDialogFragment.show(getFragmentManager(),
                                        R.string.movie_creator2_strings_dialog_text_error2_txt);
                                // Same as the photo case, but records that the video picker was
                                // unavailable.
                                TrackingUtil.sendEvent("Timeline", "Slot",
                                        "can not use video picker", 0L);
                            }
                        }
                    }
                });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LogUtil.logD(TAG, "onCancel() called.");
                finish();
            }
        });

        mDialog = builder.create();
        // Outside touches are ignored, so the dialog closes only on a choice or the back key; back
        // leads to finish through the cancel listener.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    /**
     * Show file selector UI for photo select.
     */
    private void pickImage() {
        LogUtil.logD(TAG, "pickImage() called.");

        Intent intent = ActionPickUtil.getPhotoPickerIntent();
        startActivityForResult(intent, PICK_IMAGE);
    }

    /**
     * Show file selector UI for video select.
     */
    private void pickVideo() {
        LogUtil.logD(TAG, "pickVideo() called.");

        // Marks the result as cancelled in advance; onActivityResult replaces it with the picker's
        // actual result.
        setResult(RESULT_CANCELED);
        Intent intent = ActionPickUtil.getVideoPickerIntent();

        startActivityForResult(intent, PICK_VIDEO);
    }

    @Override
    public void onSwapErrorDialogDismissed() {
        LogUtil.logD(TAG, "onErrorDialogDismissed() called.");
        finish();
    }

}
