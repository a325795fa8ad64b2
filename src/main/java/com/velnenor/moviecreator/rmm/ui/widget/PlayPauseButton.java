/*
 * Supplies the images for PlayPauseButtonBase. loadBitmaps appends a play icon, nineteen
 * transition frames and a stop icon to mPlayPauseBitmap, each resized through getResizedBitmap. It
 * also loads separate pressed and focused images for play and pause.
 */
package com.velnenor.moviecreator.rmm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.velnenor.moviecreator.rmm.R;

public class PlayPauseButton extends PlayPauseButtonBase {

    public PlayPauseButton(Context context) {
        super(context);
    }

    public PlayPauseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void loadBitmaps() {
        // The list is filled in array order: index 0 is the play icon, indices 1 to 19 are the
        // numbered frames, and index 20 is the stop icon. Reordering the array changes which image
        // sits at each index.
        for (int resId : new int[]{R.drawable.movie_creator2_play_icn,
                R.drawable.movie_creator2_play_pause_1, R.drawable.movie_creator2_play_pause_2,
                R.drawable.movie_creator2_play_pause_3, R.drawable.movie_creator2_play_pause_4,
                R.drawable.movie_creator2_play_pause_5, R.drawable.movie_creator2_play_pause_6,
                R.drawable.movie_creator2_play_pause_7, R.drawable.movie_creator2_play_pause_8,
                R.drawable.movie_creator2_play_pause_9, R.drawable.movie_creator2_play_pause_10,
                R.drawable.movie_creator2_play_pause_11, R.drawable.movie_creator2_play_pause_12,
                R.drawable.movie_creator2_play_pause_13, R.drawable.movie_creator2_play_pause_14,
                R.drawable.movie_creator2_play_pause_15, R.drawable.movie_creator2_play_pause_16,
                R.drawable.movie_creator2_play_pause_17, R.drawable.movie_creator2_play_pause_18,
                R.drawable.movie_creator2_play_pause_19, R.drawable.movie_creator2_stop_icn}) {
            mPlayPauseBitmap.add(getResizedBitmap(resId));
        }

        // The pressed and focused images are kept in their own fields, outside the frame list.
        mPlayPressed = getResizedBitmap(R.drawable.movie_creator2_play_pressed);
        mPausePressed = getResizedBitmap(R.drawable.movie_creator2_pause_pressed);
        mPlayFocused = getResizedBitmap(R.drawable.movie_creator2_play_focused);
        mPauseFocused = getResizedBitmap(R.drawable.movie_creator2_pause_focused);
    }

}
