/*
 * Shows the permission explanation screen: a looping two-image cross-fade in the left panel, an
 * explanatory body and a continue button, with status bar styling chosen by platform version.
 * createIntent starts it in a fresh task. Pressing continue launches HighlightListActivity,
 * forwarding the incoming intent unless this screen was opened as the main entry, and then
 * finishes this activity so it is not left in the back stack.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velnenor.moviecreator.rmm.BaseActivity;
import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.util.LayoutUtil;
import com.velnenor.moviecreator.rmm.util.SystemUiVisibilitySetter;
import com.velnenor.moviecreator.rmm.util.SystemUtil;

/**
 * App permission explanation screen.
 */
public class DescriptionPermissionActivity extends BaseActivity {
    /**
     * For background animation images switching interval.
     */
    private static final int DESCRIPTION_IMAGE_DISPLAY_DURATION_MS = 4000;
    /**
     * For background animation images fade-in/out.
     */
    private static final int DESCRIPTION_IMAGE_FADE_DURATION_MS = 500;

    /**
     * Creates intent for this activity.
     *
     * @param context Context to create intent.
     * @return Ready-to-startActivity intent.
     */
    public static Intent createIntent(@NonNull Context context) {
        Intent intent = new Intent(context, DescriptionPermissionActivity.class);
        // CLEAR_TASK together with NEW_TASK clears any existing task for the activity before it
        // starts, so this screen becomes the task root; CLEAR_TOP is also set.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.highlight_list_description_permission_layout);
        // From API 26 (O) the helper makes both the navigation and status bars light; earlier
        // versions only get the light status bar flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SystemUiVisibilitySetter.setNavigationStatusLayoutToLight(this);
        } else {
            SystemUiVisibilitySetter.setLightStatusBarEnabled(getWindow(), true);
        }
        SystemUtil.setStatusBarColor(getWindow(), getResources().getColor(R.color.primary_dark),
                getResources().getColor(R.color.status_bar_scrim));
        // In landscape the body is inflated into the right panel container; in portrait nothing is
        // added here.
        if (SystemUtil.isLandScape(this)) {
            LayoutInflater.from(this).inflate(R.layout.highlight_list_description_permission_body,
                    (ViewGroup) findViewById(R.id.right_panel_container));
        }
        // Two frames, each shown for 4000 ms with 500 ms fades in and out, loop because of
        // setOneShot(false), so one full cycle of both images takes 8000 ms.
        AnimationDrawable anim = new AnimationDrawable();
        ImageView imageView = (ImageView) findViewById(R.id.left_panel_container);
        imageView.setImageDrawable(anim);
        anim.addFrame(ContextCompat.getDrawable(this, R.drawable.mc_pre_welcome_img1), DESCRIPTION_IMAGE_DISPLAY_DURATION_MS);
        anim.addFrame(ContextCompat.getDrawable(this, R.drawable.mc_pre_welcome_img2), DESCRIPTION_IMAGE_DISPLAY_DURATION_MS);
        anim.setEnterFadeDuration(DESCRIPTION_IMAGE_FADE_DURATION_MS);
        anim.setExitFadeDuration(DESCRIPTION_IMAGE_FADE_DURATION_MS);
        anim.setOneShot(false);
        anim.start();

        Button actionBtn = (Button) findViewById(R.id.continue_button);
        actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContinue();
            }
        });
        FrameLayout statusBarBackground = (FrameLayout) findViewById(R.id.status_bar_background);
        // The status bar background keeps its layout height when the reported status bar height is
        // 0; otherwise it is set to that height.
        if (LayoutUtil.getStatusBarHeight(this) != 0) {
            ViewGroup.LayoutParams statusBackgroundLayoutParams = statusBarBackground.getLayoutParams();
            statusBackgroundLayoutParams.height = LayoutUtil.getStatusBarHeight(this);
            statusBarBackground.setLayoutParams(statusBackgroundLayoutParams);
        }
    }

    private void onContinue() {
        // Calling finish() after starting the next screen removes this activity, so back does not
        // return to it.
        startActivity(createStartIntent());
        finish();
    }

    private Intent createStartIntent() {
        Intent intent;
        // Forward the original intent to HighlightListActivity unless launched as the main entry.
        if (!Intent.ACTION_MAIN.equals(getIntent().getAction())) {
            // The copy keeps the incoming action, data, extras and flags; CLEAR_TASK is added to
            // those flags and only the target component is changed.
            intent = new Intent(getIntent());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setComponent(new ComponentName(this, HighlightListActivity.class));
        } else {
            intent = new Intent(this, HighlightListActivity.class);
            // setFlags replaces all flags, so this fresh intent carries only SINGLE_TOP, which
            // reuses HighlightListActivity if it is already on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        return intent;
    }
}
