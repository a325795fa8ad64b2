/*
 * A LinearLayout that shows a horizontal progress bar, a status text and a cancel button while
 * music updates are checked or downloaded. The bar starts indeterminate, and the first setProgress
 * call switches it to a determinate 0–100 scale. Taps on the cancel button are passed to the
 * listener when one was given.
 */
package com.velnenor.moviecreator.rmm.audiopicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.R;

@SuppressLint("ViewConstructor")
class MusicDownloadLoadingView extends LinearLayout {

    interface Listener {
        void onCancelButtonClicked();
    }

    enum LoadingType {
        UPDATE,
        DOWNLOAD,
    }

    /**
     * The bar's scale: progress is shown as a whole percent from 0 to 100.
     */
    private static final int PROGRESS_MAX = 100;
    private Listener mListener;
    private ProgressBar mProgressBar;

    MusicDownloadLoadingView(Context context, Listener listener, LoadingType type) {
        super(context);
        mListener = listener;
        init(context, type);
    }

    /**
     * Turns the bar determinate, then scales the done/total ratio to the bar's range; for example
     * 250 of 1000 gives 0.25 and then 25. The division is done in double, so a zero total does not
     * throw.
     */
    void setProgress(long currentProgress, long total) {
        mProgressBar.setIndeterminate(false);
        float progress = (float) (currentProgress / (double) total);
        mProgressBar.setProgress((int) (PROGRESS_MAX * progress));
    }

    private void init(Context context, LoadingType type) {
        LayoutInflater.from(context).inflate(R.layout.audio_picker_loading_view, this);
        mProgressBar = (ProgressBar) findViewById(R.id.ProgressBarHorizontal);
        mProgressBar.setMax(PROGRESS_MAX);
        mProgressBar.setProgress(0);
        // The bar stays indeterminate until setProgress is first called.
        mProgressBar.setIndeterminate(true);
        TextView loadingText = (TextView) findViewById(R.id.loading_txt);
        // Only UPDATE shows the checking text; any other value, including null, shows the
        // downloading text.
        if (type == LoadingType.UPDATE) {
            loadingText.setText(R.string.movie_creator2_strings_music_sel_update_checking_txt);
        } else {
            loadingText.setText(R.string.movie_creator2_strings_music_sel_additional_downloading_txt);
        }
        View cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null, in which case a tap does nothing.
                if (mListener != null) {
                    mListener.onCancelButtonClicked();
                }
            }
        });
    }
}
