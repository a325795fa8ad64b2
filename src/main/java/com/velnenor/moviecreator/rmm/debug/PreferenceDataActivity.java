/*
 * Builds a vertical, centered column of four buttons in code, each with 50 px top and bottom
 * margins. Three buttons clear flags through PreferenceDataUtil and one writes straight to the
 * "legal" SharedPreferences file. Every button except the permission one confirms with a toast.
 * The click listeners are instance fields, so they are assigned when the activity is constructed,
 * before onCreate attaches them to the buttons.
 */
package com.velnenor.moviecreator.rmm.debug;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velnenor.moviecreator.rmm.util.PreferenceDataUtil;

/**
 * Debug screen whose buttons reset stored flags for the insert tips, crop tips, legal agreement
 * and WRITE_EXTERNAL_STORAGE grant.
 */
public class PreferenceDataActivity extends DebugActivityBase {

    /**
     * Name of the SharedPreferences file that the legal button writes to with MODE_PRIVATE.
     */
    private static final String LEGAL_PREFS_STORE_NAME = "legal";
    /**
     * Key string used exactly as written, since it names the stored entry that the legal button
     * overwrites.
     */
    private static final String DISCLAIMER_KEY = "Disclamer";
    /**
     * Value written under the disclaimer key, and also the default when reading it back for the
     * toast.
     */
    private static final String DISCLAIMER_VALUE_NA = "na";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);

        //---------------------------------
        // InsertTips
        //---------------------------------
        Button buttonInsertTips = new Button(this);
        // Margins in a LinearLayout add up rather than overlap, so neighbouring buttons end up 100
        // px apart.
        LinearLayout.LayoutParams insertTipsParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        insertTipsParams.bottomMargin = 50;
        insertTipsParams.topMargin = 50;
        buttonInsertTips.setText("initialize InsertTips Flag");
        // The listener field is declared lower in the class but is initialized at construction, so
        // it is already set here.
        buttonInsertTips.setOnClickListener(mInsertTipsButtonClicked);
        linearLayout.addView(buttonInsertTips, insertTipsParams);

        //---------------------------------
        // CropTips
        //---------------------------------
        Button buttonCropTips = new Button(this);
        LinearLayout.LayoutParams cropTipsParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        cropTipsParams.bottomMargin = 50;
        cropTipsParams.topMargin = 50;
        buttonCropTips.setText("initialize CropTips Flag");
        buttonCropTips.setOnClickListener(mCropTipsButtonClicked);
        linearLayout.addView(buttonCropTips, cropTipsParams);

        //--------------
        // legal/Disclamer "na"
        //--------------
        Button buttonTOU = new Button(this);
        LinearLayout.LayoutParams TOUParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        TOUParams.bottomMargin = 50;
        TOUParams.topMargin = 50;
        buttonTOU.setText("initialize legal(Agree) Flag");
        buttonTOU.setOnClickListener(mLegalButtonClicked);
        linearLayout.addView(buttonTOU, TOUParams);

        //--------------
        // PermissionGrantedMC  false
        //--------------
        Button buttonGrantFromMC = new Button(this);
        LinearLayout.LayoutParams grantFromMCParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        grantFromMCParams.bottomMargin = 50;
        grantFromMCParams.topMargin = 50;
        buttonGrantFromMC.setText("initialize grant(not selected) Flag");
        buttonGrantFromMC.setOnClickListener(mGrantFromMCButtonClicked);
        linearLayout.addView(buttonGrantFromMC, grantFromMCParams);


        // The content view is set only after all four buttons have been added.
        setContentView(linearLayout);
    }

    /**
     * Only calls through to super; there is nothing to tear down.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private View.OnClickListener mInsertTipsButtonClicked = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Writes false so the insert tips count as not yet shown.
            PreferenceDataUtil.setInsertTipsShown(getApplicationContext(), false);
            Toast.makeText(getApplicationContext(), "Done", Toast.LENGTH_LONG).show();
        }
    };

    private View.OnClickListener mCropTipsButtonClicked = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Both the photo and the video crop-tip flags are reset together.
            PreferenceDataUtil.setShownPhotoCropTips(getApplicationContext(), false);
            PreferenceDataUtil.setShownVideoCropTips(getApplicationContext(), false);
            Toast.makeText(getApplicationContext(), "Done", Toast.LENGTH_LONG).show();
        }
    };

    private View.OnClickListener mLegalButtonClicked = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            SharedPreferences prefs =
                    getApplicationContext().getSharedPreferences(LEGAL_PREFS_STORE_NAME,
                            Activity.MODE_PRIVATE);

            // apply() updates the in-memory preferences at once and writes to disk later, so the
            // getString below already sees "na".
            prefs.edit().putString(DISCLAIMER_KEY, DISCLAIMER_VALUE_NA).apply();
            // The toast reads as "legal/Disclamer:" followed by the stored value, for example
            // "legal/Disclamer:na".
            Toast.makeText(
                    getApplicationContext(),
                    LEGAL_PREFS_STORE_NAME + "/" + DISCLAIMER_KEY + ":"
                            + prefs.getString(DISCLAIMER_KEY, DISCLAIMER_VALUE_NA), Toast.LENGTH_LONG)
                    .show();
        }
    };

    /**
     * Clears the granted-from-MC flag for WRITE_EXTERNAL_STORAGE, the name the list stores and
     * the permission notification reads it under. Unlike the other buttons, it shows no toast.
     */
    private View.OnClickListener mGrantFromMCButtonClicked = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            PreferenceDataUtil.setPermissionGrantedFromMC(getApplicationContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        }
    };
}
