/*
 * A LinearLayout that inflates the start-download layout, sets a fixed "updates available" text
 * and passes a tap anywhere on the view to the listener, if one was given.
 */
package com.velnenor.moviecreator.rmm.audiopicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.R;

@SuppressLint("ViewConstructor")
class MusicDownloadStartView extends LinearLayout {

    interface Listener {
        void onClicked();
    }

    private Listener mListener;

    MusicDownloadStartView(Context context, Listener listener, int updateCount) {
        super(context);
        mListener = listener;
        init(context, updateCount);
    }

    private void init(Context context, int updateCount) {
        LayoutInflater.from(context).inflate(R.layout.audio_picker_start_download, this);
        TextView tv = (TextView) findViewById(R.id.additional_music_count);
        tv.setText(context.getString(R.string.movie_creator2_strings_music_sel_updates_available_txt));
        // The listener is set on the whole view rather than on a child, so any tap inside the
        // layout counts.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClicked();
                }
            }
        });
    }
}
