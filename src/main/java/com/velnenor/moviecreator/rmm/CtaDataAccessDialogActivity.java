/*
 * Shows a modal dialog that asks the user to allow data access and reports the answer to the
 * calling activity as RESULT_ALLOWED or RESULT_DENY. The "remember" checkbox decides whether the
 * answer is also saved to default shared preferences, where the static isAllowed method reads it
 * back. Cancelling the dialog, losing the storage permission or a configuration change finishes
 * the activity without either result code.
 */
package com.velnenor.moviecreator.rmm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.velnenor.moviecreator.rmm.gatracking.TrackedActivity;
import com.velnenor.moviecreator.util.LogUtil;

import java.text.Bidi;

/**
 * Class for CTA data access permission request.
 */
public class CtaDataAccessDialogActivity extends TrackedActivity {
    private static final String TAG = CtaDataAccessDialogActivity.class.getSimpleName();
    /** Allowed. */
    public static final int RESULT_ALLOWED = 100;
    /** Deny. */
    public static final int RESULT_DENY = 101;
    /** Showing checkBox. */
    public static final String EXTRA_DISPLAYED_CHECKBOX = "disp_chk_box";
    /**
     * isAllowed reads this key with a default of false, so until an answer has been remembered,
     * access counts as not allowed.
     */
    private static final String PREF_KEY_CTA_DATA_ACCESS_ALLOWED = "cta_data_access_allowed";
    private AlertDialog mDialog;
    /**
     * Starts true to match the checkbox, which is shown checked. When the checkbox is hidden, it
     * stays true, so every answer is saved.
     */
    private boolean mCheckBoxChecked = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.logD(TAG, "onCreate() called.");
        super.onCreate(savedInstanceState);
        // The extra defaults to true, so the checkbox appears unless the caller passes false.
        boolean isDisplayedChkBox = getIntent().getBooleanExtra(EXTRA_DISPLAYED_CHECKBOX, true);
        showDialog(isDisplayedChkBox);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the activity also closes if the permission is revoked while the
        // dialog is open. No result code is set, so the caller sees the default RESULT_CANCELED.
        if (!isReadExternalStoragePermissionGranted()) {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.logD(TAG, "onConfigurationChanged() called.");
        super.onConfigurationChanged(newConfig);
        // A configuration change closes the dialog instead of rebuilding it in the new
        // configuration.
        finish();
        setResult(Activity.RESULT_CANCELED);
    }

    @Override
    protected void onDestroy() {
        LogUtil.logD(TAG, "onDestroy() called.");

        // Dismissing here keeps the dialog window from outliving the activity that owns it.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Check CTA access permission is allowed or not.
     *
     * @param context used for reading {@link SharedPreferences}.
     * @return Access result.
     */
    public static boolean isAllowed(Context context) {
        boolean allowed = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                PREF_KEY_CTA_DATA_ACCESS_ALLOWED, false);
        LogUtil.logD(TAG, "isAllowed() " + allowed);
        return allowed;
    }

    @SuppressLint("InflateParams")
    private void showDialog(boolean isDisplayedChkBox) {
        LogUtil.logD(TAG, "showDialog() called." );
        // Guards against stacking a second dialog over one already on screen.
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        ScrollView scrollView
                = (ScrollView) inflater.inflate(R.layout.cta_access_request_dialog, null);
        // Hiding the row leaves mCheckBoxChecked at true, so storeAllowed always persists the
        // answer.
        if (!isDisplayedChkBox) {
            LinearLayout chkLayout = (LinearLayout) scrollView.findViewById(R.id.chkbox_layout);
            chkLayout.setVisibility(View.GONE);
        } else {
            CheckBox chk = (CheckBox) scrollView.findViewById(R.id.chkbox);
            String text = getResources().getString(
                    R.string.movie_creator2_strings_cta_checkbox_remember_txt);
            chk.setText(text);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
              // DIRECTION_DEFAULT_LEFT_TO_RIGHT treats text with no strongly directional
              // characters as left-to-right. Only a right-to-left base, such as Arabic or Hebrew
              // text, flips the checkbox to RTL.
              Bidi bidi = new Bidi(text, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
              if (!bidi.baseIsLeftToRight()) {
                chk.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
              } else {
                chk.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
              }
            }
            // Keeps the visible state in step with the initial mCheckBoxChecked value of true.
            chk.setChecked(true);
            chk.setOnCheckedChangeListener(mCheckBoxListener);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setView(scrollView)
                .setTitle(R.string.movie_creator2_strings_cta_dialog_title_txt)
                .setPositiveButton(R.string.movie_creator2_strings_cta_button_allow_txt,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The answer is stored before setResult and finish, so it is
                                // already written when the caller receives the result.
                                storeAllowed(true);
                                setResult(RESULT_ALLOWED);
                                finish();
                            }
                        })
                .setNegativeButton(R.string.movie_creator2_strings_cta_button_deny_txt,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                storeAllowed(false);
                                setResult(RESULT_DENY);
                                finish();
                            }
                        })
                .setCancelable(false);
        // Cancelling stores nothing and sets no result code.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LogUtil.logD(TAG, "onCancel() called.");
                finish();
            }
        });
        mDialog = builder.create();
        // A tap outside the dialog cancels it and reaches the cancel listener above.
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
    }

    private void storeAllowed(boolean isAllowed) {
        // With the checkbox unchecked, the answer only applies to this result, and isAllowed keeps
        // returning whatever was saved before.
        if (mCheckBoxChecked) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor edit = pref.edit();
            edit.putBoolean(PREF_KEY_CTA_DATA_ACCESS_ALLOWED, isAllowed);
            edit.apply(); // store the settings to prefs file asynchronously
        }
    }

    private CompoundButton.OnCheckedChangeListener mCheckBoxListener
            = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mCheckBoxChecked = isChecked;
        }
    };
}
