/*
 * Concrete play/pause button that supplies the bitmaps the base class animates. loadBitmaps fills
 * the frame list in a fixed order: the play icon at index 0, nineteen transition frames, then the
 * stop icon at index 20. The base therefore treats the first frame as the play state and the last
 * as the pause state. The four pressed and focused variants stand in only for those end frames,
 * and every image is scaled to the button size by getResizedBitmap.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.velnenor.moviecreator.lib.R;

public class PlayPauseButton extends PlayPauseButtonBase {

    public PlayPauseButton(final Context context) {
        super(context);
    }

    public PlayPauseButton(final Context c, final AttributeSet as) {
        super(c, as);
    }

    @Override
    void loadBitmaps() {
        final int[] resids = {
            R.drawable.movie_creator2_play_icn,
            R.drawable.movie_creator2_play_pause_1,
            R.drawable.movie_creator2_play_pause_2,
            R.drawable.movie_creator2_play_pause_3,
            R.drawable.movie_creator2_play_pause_4,
            R.drawable.movie_creator2_play_pause_5,
            R.drawable.movie_creator2_play_pause_6,
            R.drawable.movie_creator2_play_pause_7,
            R.drawable.movie_creator2_play_pause_8,
            R.drawable.movie_creator2_play_pause_9,
            R.drawable.movie_creator2_play_pause_10,
            R.drawable.movie_creator2_play_pause_11,
            R.drawable.movie_creator2_play_pause_12,
            R.drawable.movie_creator2_play_pause_13,
            R.drawable.movie_creator2_play_pause_14,
            R.drawable.movie_creator2_play_pause_15,
            R.drawable.movie_creator2_play_pause_16,
            R.drawable.movie_creator2_play_pause_17,
            R.drawable.movie_creator2_play_pause_18,
            R.drawable.movie_creator2_play_pause_19,
            R.drawable.movie_creator2_stop_icn };
        // Array order matters here: advance steps the index forward through this list when playing
        // and backward when pausing.
        for (int resid : resids) {
            mPlayPauseBitmap.add(getResizedBitmap(resid));
        }

        mPlayPressed = getResizedBitmap(R.drawable.movie_creator2_play_pressed);
        mPausePressed = getResizedBitmap(R.drawable.movie_creator2_pause_pressed);
        mPlayFocused = getResizedBitmap(R.drawable.movie_creator2_play_focused);
        mPauseFocused = getResizedBitmap(R.drawable.movie_creator2_pause_focused);
    }
}
