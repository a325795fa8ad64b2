/*
 * Supplies the base play/pause button with icon bitmaps scaled to the audio picker's own width and
 * height dimension resources, by overriding its bitmap-loading hook.
 */
package com.velnenor.moviecreator.rmm.audiopicker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.ui.widget.PlayPauseButton;
import com.velnenor.moviecreator.rmm.ui.widget.PlayPauseButtonBase;

/**
 * Play/pause button whose icons are sized for the audio picker.
 */
public class AudioPickerPlayPauseButton extends PlayPauseButton {

    public AudioPickerPlayPauseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Bitmap getResizedBitmap(int resId) {
        final Resources r = getResources();
        int finalWidth = r.getDimensionPixelSize(R.dimen.audio_pick_play_pause_button_width);
        int finalHeight = r.getDimensionPixelSize(R.dimen.audio_pick_play_pause_button_height);

        // BitmapFactory.decodeResource returns null when the resource cannot be decoded, which is
        // why the recycle step below checks for null.
        Bitmap bmp = BitmapFactory.decodeResource(r, resId);

        Bitmap resizedBitmap = PlayPauseButtonBase.resizeBitmap(bmp,
                finalWidth,
                finalHeight,
                PlayPauseButtonBase.ResizeBitmapScaleType.FIXED_ASPECT_RATIO);

        // Frees the full-size decode right after resizing instead of leaving its pixel memory to
        // the garbage collector.
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }

        return resizedBitmap;
    }
}
