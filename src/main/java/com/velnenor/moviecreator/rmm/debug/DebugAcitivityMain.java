/*
 * Debug entry screen with three vertically centered buttons, each opening another debug activity:
 * music download, highlight creation and preference data. The click listeners are held in fields
 * and attached in onCreate while the buttons are built.
 */
package com.velnenor.moviecreator.rmm.debug;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.velnenor.moviecreator.rmm.debug.musicDownload.MusicDownloadActivity;

/**
 * Main debug activity for RMM.
 *
 */
public class DebugAcitivityMain extends DebugActivityBase {

    /**
     * Each listener starts its target with an explicit Intent, so the target activity must be
     * declared in the manifest.
     */
    private View.OnClickListener musicDownloadButtonClicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(DebugAcitivityMain.this, MusicDownloadActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener createHighlightButtonClicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(DebugAcitivityMain.this, CreateHighlightDBActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener preferenceDataButtonClicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(DebugAcitivityMain.this, PreferenceDataActivity.class);
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class may call finish() when launching debug screens is not allowed; the
        // buttons are still built afterwards.
        super.onCreate(savedInstanceState);

        LinearLayout linearLayout = new LinearLayout(DebugAcitivityMain.this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        // The layout becomes the content before its buttons are added. Children added afterwards
        // still appear, because the layout is already attached.
        setContentView(linearLayout);

        //Music Download Button
        Button buttonMusicDownload = new Button(this);
        LayoutParams musicDlLayoutParams
                = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
        // LayoutParams margins are raw pixels, so 50 gives different physical spacing on screens
        // of different density.
        musicDlLayoutParams.bottomMargin = 50;
        musicDlLayoutParams.topMargin = 50;
        buttonMusicDownload.setText("debug Music download");
        buttonMusicDownload.setOnClickListener(musicDownloadButtonClicked);
        linearLayout.addView(buttonMusicDownload, musicDlLayoutParams);

        //Create Highlight Button
        Button buttonCreateHighlight = new Button(this);
        LayoutParams highlightLayoutParams
                = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
        highlightLayoutParams.bottomMargin = 50;
        highlightLayoutParams.topMargin = 50;
        buttonCreateHighlight.setText("debug CreateHighlight");
        buttonCreateHighlight.setOnClickListener(createHighlightButtonClicked);
        linearLayout.addView(buttonCreateHighlight, highlightLayoutParams);


        //Debug Preference data Button
        Button buttonPreferenceData = new Button(this);
        LayoutParams preferenceDataLayoutParams
                = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
        preferenceDataLayoutParams.bottomMargin = 50;
        preferenceDataLayoutParams.topMargin = 50;
        buttonPreferenceData.setText("debug Preference data");
        buttonPreferenceData.setOnClickListener(preferenceDataButtonClicked);
        linearLayout.addView(buttonPreferenceData, preferenceDataLayoutParams);

        // Passes the same layout that was already set as content above.
        setContentView(linearLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
