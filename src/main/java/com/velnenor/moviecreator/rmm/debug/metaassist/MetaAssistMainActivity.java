/*
 * Debug menu screen whose layout is built in code rather than inflated: a vertical LinearLayout
 * holding a "Photo meta" label and one button. Pressing the button starts
 * AnalysisProgressActivity, which requests photo analysis and shows its progress.
 */
package com.velnenor.moviecreator.rmm.debug.metaassist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.debug.DebugActivityBase;
import com.velnenor.moviecreator.rmm.debug.metaassist.photometa.AnalysisProgressActivity;

/**
 * Main entry activity to call the sub functions
 */
public class MetaAssistMainActivity extends DebugActivityBase {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout tempLayout = new LinearLayout(this);
        tempLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(tempLayout);

        TextView tempTextView = new TextView(this);
        tempTextView.setText("Photo meta");
        tempLayout.addView(tempTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        Button tempButton;
        tempButton = new Button(this);
        tempButton.setText("Start PhotoAnalyzer manually");
        tempButton.setOnClickListener(mStartPhotoAnalyzerListener);
        tempLayout.addView(tempButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Built once per activity instance and attached in onCreate. It launches
     * AnalysisProgressActivity without extras, from the application context; a new activity is
     * started on each press.
     */
    private final View.OnClickListener mStartPhotoAnalyzerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MetaAssistMainActivity.this.getApplicationContext(),
                    AnalysisProgressActivity.class);
            startActivity(intent);
        }
    };
}
