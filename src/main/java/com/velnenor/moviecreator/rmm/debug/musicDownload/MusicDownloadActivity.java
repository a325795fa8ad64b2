package com.velnenor.moviecreator.rmm.debug.musicDownload;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.debug.DebugActivityBase;
import com.velnenor.moviecreator.rmm.highlight.MusicDownloader;

/**
 * Debug screen of the music downloads: runs the theme music download as the app does
 * (MusicDownloader, which follows the download setting), or opens AutoDownloadActivity.
 */
public class MusicDownloadActivity extends DebugActivityBase {

    private TextView mStatusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);

        Button buttonDownload = new Button(this);
        buttonDownload.setText("music download start");
        buttonDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMusicDownload();
            }
        });
        linearLayout.addView(buttonDownload);

        Button buttonAutoDownload = new Button(this);
        buttonAutoDownload.setText("debug Auto download");
        buttonAutoDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MusicDownloadActivity.this, AutoDownloadActivity.class));
            }
        });
        linearLayout.addView(buttonAutoDownload);

        mStatusText = new TextView(this);
        linearLayout.addView(mStatusText);
        setContentView(linearLayout);
    }

    /**
     * MusicDownloader blocks until the download ends, so it runs on a thread of its own.
     */
    private void startMusicDownload() {
        mStatusText.setText("Downloading...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                new MusicDownloader().downloadMusic(getApplicationContext());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mStatusText.setText("Finished");
                    }
                });
            }
        }).start();
    }
}
