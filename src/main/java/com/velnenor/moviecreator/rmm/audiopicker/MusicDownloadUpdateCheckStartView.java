/*
 * A tappable LinearLayout that offers to check for music updates. UPDATE_CHECK shows the
 * first-check title and description. Any other type shows the "no additional music" title with a
 * prompt to check again. A tap anywhere on the view goes to the listener, if one was given.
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
class MusicDownloadUpdateCheckStartView extends LinearLayout {
    interface Listener {
        void onClicked();
    }

    enum ViewType {
        UPDATE_CHECK,
        UPDATE_CHECK_AGAIN,
    }

    private Listener mListener;

    MusicDownloadUpdateCheckStartView(Context context, Listener listener, ViewType type) {
        super(context);
        mListener = listener;
        init(context, type);
    }

    private void init(Context context, ViewType type) {
        LayoutInflater.from(context).inflate(R.layout.audio_picker_start_update_check, this);

        TextView title = (TextView) findViewById(R.id.additional_music_title);
        TextView subTitle = (TextView) findViewById(R.id.additional_music_subtitle);

        // Only UPDATE_CHECK gets the first-check texts; UPDATE_CHECK_AGAIN and null both fall to
        // the "check again" texts.
        if (type == ViewType.UPDATE_CHECK) {
            title.setText(context.getString(R.string.movie_creator2_strings_music_sel_update_check_txt));
            subTitle.setText(context.getString(R.string.movie_creator2_strings_music_sel_update_check_desc_txt));
        } else {
            title.setText(context.getString(R.string.movie_creator2_strings_music_sel_no_additional_txt));
            subTitle.setText(context.getString(R.string.movie_creator2_strings_music_sel_update_check_again_txt));
        }

        // The click is taken on the whole view, and a null listener makes taps do nothing.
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
