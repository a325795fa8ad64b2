/*
 * Shows the terms-of-use screen with agree and no-thanks buttons, and styles the status bar for
 * it. Agreeing records acceptance, starts HighlightListActivity and finishes; declining only
 * finishes. In landscape an extra legal panel is inflated into the right-hand container.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sonyericsson.legal.LegalDisclaimerActivity;
import com.velnenor.moviecreator.rmm.BaseActivity;
import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.util.LayoutUtil;
import com.velnenor.moviecreator.rmm.util.SystemUiVisibilitySetter;
import com.velnenor.moviecreator.rmm.util.SystemUtil;

public class TermsOfUseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.highlight_list_term_of_use_layout);

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // The legal panel is added only in landscape, into the right_panel_container view.
        if (SystemUtil.isLandScape(this)) {
            layoutInflater.inflate(R.layout.highlight_list_term_of_use_legal_layout,
                    (ViewGroup) findViewById(R.id.right_panel_container));
        }

        Button agreeButton = (Button) findViewById(R.id.term_agree_button);
        Button noThanksButton = (Button) findViewById(R.id.term_no_thanks_button);

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAgreed();
            }
        });

        noThanksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView termsOfUseDescription =
                (TextView) findViewById(R.id.highlight_list_welcome_description);
        // LinkMovementMethod makes the links in the HTML text below tappable.
        termsOfUseDescription.setMovementMethod(LinkMovementMethod.getInstance());

        // The terms URL is substituted into the terms string as a format argument before HTML
        // parsing. From N the flagged fromHtml overload is used with legacy mode; older versions
        // use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            termsOfUseDescription.setText(Html.fromHtml(getString(
                    R.string.movie_creator2_strings_top_page_terms_conditions_txt,
                    getString(R.string.movie_creator2_term_of_use_url_txt)),
                    Html.FROM_HTML_MODE_LEGACY));
        } else {
            termsOfUseDescription.setText(Html.fromHtml(getString(
                    R.string.movie_creator2_strings_top_page_terms_conditions_txt,
                    getString(R.string.movie_creator2_term_of_use_url_txt))));
        }

        FrameLayout statusBarBackground = (FrameLayout) findViewById(R.id.status_bar_background);
        // The status bar height is applied only when it is non-zero; otherwise the background
        // keeps its layout height.
        if (LayoutUtil.getStatusBarHeight(this) != 0) {
            ViewGroup.LayoutParams params = statusBarBackground.getLayoutParams();
            params.height = LayoutUtil.getStatusBarHeight(this);
            statusBarBackground.setLayoutParams(params);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SystemUiVisibilitySetter.setNavigationStatusLayoutToLight(this);
        } else {
            SystemUiVisibilitySetter.setLightStatusBarEnabled(getWindow(), true);
        }

        SystemUtil.setStatusBarColor
                (getWindow(),
                        ContextCompat.getColor(this, R.color.primary_dark),
                        ContextCompat.getColor(this, R.color.status_bar_scrim));
    }

    /**
     * Acceptance is stored before the next screen starts, so that screen starts after the
     * acceptance has been recorded.
     */
    private void onAgreed() {
        LegalDisclaimerActivity.storeDisclaimerAccepted(this);
        startActivity(createStartIntent());
        finish();
    }

    private Intent createStartIntent() {
        Intent startIntent;
        // A non-MAIN launch copies the incoming intent, keeping its action, data and extras, and
        // retargets it to HighlightListActivity with CLEAR_TASK added to the copied flags. A MAIN
        // launch gets a fresh intent; setFlags there replaces all flags with SINGLE_TOP.
        if (!Intent.ACTION_MAIN.equals(getIntent().getAction())) {
            startIntent = new Intent(getIntent());
            startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startIntent.setComponent(new ComponentName(this, HighlightListActivity.class));
        } else {
            startIntent = new Intent(this, HighlightListActivity.class);
            startIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        return startIntent;
    }
}
