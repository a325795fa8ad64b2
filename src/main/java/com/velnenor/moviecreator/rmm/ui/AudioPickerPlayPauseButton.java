/*
 * Decodes the play/pause images for the audio picker and scales them to that picker's dimension
 * resources; all other button behaviour is inherited from PlayPauseButton.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.util.MovieCreatorUtil;

/**
 * A play/pause button for the audio picker.
 */
public class AudioPickerPlayPauseButton extends PlayPauseButton {

    public AudioPickerPlayPauseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    Bitmap getResizedBitmap(int resourceId) {

        Resources resources = getResources();
        final int buttonWidth = resources.getDimensionPixelSize(R.dimen.audio_pick_play_pause_button_width);
        final int buttonHeight = resources.getDimensionPixelSize(R.dimen.audio_pick_play_pause_button_height);

        Bitmap originalBitmap = BitmapFactory.decodeResource(resources, resourceId);
        // Scales with a fixed aspect ratio, bounded by the width and height read from resources.
        Bitmap resizedBitmap = MovieCreatorUtil.resizeBitmap(originalBitmap, buttonWidth, buttonHeight, MovieCreatorUtil.ResizeBitmapScaleType.FIXED_ASPECT_RATIO);

        // Frees the decoded source once resizing is done. The null check covers decodeResource
        // returning null when the resource cannot be decoded.
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
        }

        return resizedBitmap;
    }
}
