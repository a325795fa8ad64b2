package com.velnenor.moviecreator.rmm.debug.musicDownload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.velnenor.moviecreator.rmm.R;

/**
 * Only a code constructor exists, so this view is not inflated from XML.
 */
@SuppressLint("ViewConstructor")
class MusicDownloadingView extends LinearLayout {

    private static final int PROGRESS_MAX = 100;

    interface Listener {
        /**
         * Called when the user presses the cancel button.
         */
        void onCancelButtonClicked();
    }

    private Listener mListener;
    private ProgressBar mProgressBar;

    /**
     * Creates an instance of MusicDownloadingView.
     *
     * @param context The context.
     * @param listener The listener.
     */
    MusicDownloadingView(Context context, Listener listener) {
        super(context);
        mListener = listener;
        init(context);
    }

    /**
     * Sets the current download progress.
     *
     * @param currentSize The amount downloaded so far.
     * @param totalSize The expected total amount.
     */
    void setProgress(long currentSize, long totalSize) {
        // The first progress report ends the indeterminate state set in init.
        mProgressBar.setIndeterminate(false);
        // Double division keeps the fraction: 512 of 2048 gives 0.25, shown as 25.
        float progress = (float) ((double) currentSize / (double) totalSize);
        mProgressBar.setProgress((int) (progress * PROGRESS_MAX));
    }

    /**
     * Initializes the view. To be called in the constructor.
     *
     * @param context The context.
     */
    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // This attaches the layout as children, so the lookups below must come after it.
        inflater.inflate(R.layout.audio_picker_music_downloading, this);

        mProgressBar = (ProgressBar) findViewById(R.id.ProgressBarHorizontal);
        mProgressBar.setMax(PROGRESS_MAX);
        mProgressBar.setProgress(0);
        mProgressBar.setIndeterminate(true);

        View cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes the cancel button do nothing.
                if (mListener != null) {
                    mListener.onCancelButtonClicked();
                }
            }
        });
    }
}
