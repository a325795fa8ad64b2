/*
 * Drives a SeekBar that chooses where a scene starts inside its source video. The thumb's width
 * shows the slot length as a share of the whole video. show() sizes and places the thumb and
 * registers this object as the bar's change listener. After that, each drag turns the thumb centre
 * into a start time in milliseconds, updates the progress label and passes the value to the
 * Listener. The drag fields are set during a touch and cleared in onStopTrackingTouch.
 * mThumbnailDuration is computed only in show(), so drags are handled only after show() has run.
 */
package com.velnenor.moviecreator.rmm.timeline;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.util.BitmapUtil;

/**
 * The seek bar on video editor, it allows user to change the start position of a video scene.
 */
class SceneVideoViewerSeekBar implements SeekBar.OnSeekBarChangeListener {

    /**
     * A listener for the seek bar changes.
     */
    interface Listener {
        /**
         * Receives the new start time in milliseconds (mStartTime), not the raw bar progress.
         */
        void onProgressChanged(int progress);

        void onStartTrackingTouch();

        void onStopTrackingTouch();
    }

    private Activity mActivity;
    private String mProjectSource;
    private Listener mListener;
    private String mTimeFormat;

    // Start time is the playback start position of the scene.
    private int mStartTime = -1;
    // Slot duration is the duration of the slot.
    private int mSlotDuration;
    // Video duration is the original video duration.
    private int mVideoDuration;
    // Thumbnail duration is the duration covered by the thumb width.
    private int mThumbnailDuration;
    /**
     * Bar progress recorded when a touch begins, used to test whether the touch landed on the
     * thumb.
     */
    private int mPreviousPosition = 0;
    /**
     * Clamped progress applied during a drag; -1 while no drag is running.
     */
    private int mDesiredPosition = -1;
    /**
     * Distance from the touched progress to the thumb centre, added to every later progress so the
     * thumb keeps its grip point instead of jumping under the finger.
     */
    private int mTouchPositionOffset = 0;
    /**
     * Set once an event falls outside the capture test; it stops later events from capturing an
     * offset again.
     */
    private boolean mThumbOutOfRange = false;

    private View mSeekBarView;
    private TextView mProgressTextView;
    private TextView mDurationTextView;
    private SeekBar mSeekBar;

    SceneVideoViewerSeekBar(int startTime, int slotDuration, int videoDuration, Listener listener,
            Activity activity, View seekBarView, TextView progressTextView,
            TextView videoDurationTextView, SeekBar seekBar, String projectSource) {
        mStartTime = startTime;
        mSlotDuration = slotDuration;
        mVideoDuration = videoDuration;
        mListener = listener;

        mActivity = activity;
        mSeekBarView = seekBarView;
        mProgressTextView = progressTextView;
        mDurationTextView = videoDurationTextView;
        mSeekBar = seekBar;
        mTimeFormat = mActivity.getResources()
                .getString(R.string.time_format_for_duration_mmss);
        mProjectSource = projectSource;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // While no offset is held and the touch lies within half a thumb of the start
            // position, the offset is taken. Example: the centre is at 5000, the thumb covers 2000
            // and the touch is at 4400, so the offset is 600 and the centre stays at 5000.
            if (mTouchPositionOffset == 0 && mPreviousPosition - mThumbnailDuration / 2 <= progress
                    && progress <= mPreviousPosition + mThumbnailDuration / 2) {
                if (!mThumbOutOfRange) {
                    mTouchPositionOffset = mPreviousPosition - progress;
                }
            } else {
                // Reached when an offset is already held or the touch is outside the thumb; an
                // outside touch keeps offset 0, so the centre follows the finger.
                mThumbOutOfRange = true;
            }

            mDesiredPosition = mTouchPositionOffset + progress;
            // Keeps the whole thumb inside the bar and re-derives the offset so the drag continues
            // from the edge. Example: video 60000, thumb 12000, progress 2000 and offset 0 give a
            // desired position of 6000 and an offset of 4000.
            if (mDesiredPosition < mThumbnailDuration / 2) {
                mDesiredPosition = mThumbnailDuration / 2;
                mTouchPositionOffset = mDesiredPosition - progress;
            } else if (mDesiredPosition > mVideoDuration - mThumbnailDuration / 2) {
                mDesiredPosition = mVideoDuration - mThumbnailDuration / 2;
                mTouchPositionOffset = mDesiredPosition - progress;
            }

            // Replaces the raw touch value with the clamped one; this change is not from the user,
            // so the guard above ignores it.
            seekBar.setProgress(mDesiredPosition);
            // Maps the centre range [thumb/2, video - thumb/2] onto 0..1, and returns 0 when the
            // thumb spans the whole video, which would otherwise divide by zero. Example: video
            // 60000, thumb 12000 and progress 30000 give (30000 - 6000) / 48000 = 0.5.
            float seekBarPercentage = mVideoDuration == mThumbnailDuration ? 0.f
                    : (seekBar.getProgress() - mThumbnailDuration / 2.f) / (mVideoDuration
                            - mThumbnailDuration);

            // Scales the fraction by the range the scene can start in. Continuing the example with
            // a slot of 12000: 0.5 * 48000 = 24000 ms.
            mStartTime = (int) (seekBarPercentage * (mVideoDuration - mSlotDuration));
            mProgressTextView.setText(getFormattedTime(mStartTime));

            if (mListener != null) {
                mListener.onProgressChanged(mStartTime);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Recorded before any drag event so the range test in onProgressChanged has a reference
        // point.
        mPreviousPosition = seekBar.getProgress();
        if (mListener != null) {
            mListener.onStartTrackingTouch();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Clears every drag field so the next touch starts without the previous offset.
        mTouchPositionOffset = 0;
        mPreviousPosition = 0;
        mDesiredPosition = -1;
        mThumbOutOfRange = false;
        if (mListener != null) {
            mListener.onStopTrackingTouch();
        }
    }

    /**
     * Shows the bar, sizes the thumb from the display width, sets the maximum to the video length
     * and places the thumb by inverting the mapping used in onProgressChanged.
     */
    void show() {
        mSeekBarView.setVisibility(View.VISIBLE);

        // Get device width.
        int deviceWidth = getDeviceWidth();

        // Configure SeekBar
        int seekBarThumbWidth = getSeekBarThumbWidth(deviceWidth, mSlotDuration, mVideoDuration);
        mSeekBar.setMax(mVideoDuration);
        mSeekBar.setThumb(getSeekBarThumbs(seekBarThumbWidth));
        // Thumb width's share of the screen times the video length. Example: a 270 px thumb on a
        // 1080 px screen over 60000 ms gives 15000.
        mThumbnailDuration = (int) ((seekBarThumbWidth / (float) deviceWidth) * mVideoDuration);

        // Set the progress.
        int progress = 0;
        // When the slot equals the video there is no room to move, and progress stays 0 instead of
        // dividing by zero.
        if (mVideoDuration != mSlotDuration) {
            progress = (int) (mStartTime / (float) (mVideoDuration - mSlotDuration) *
                    (mVideoDuration - mThumbnailDuration) + mThumbnailDuration / 2.f);
        }
        mSeekBar.setProgress(progress);
        // Registered only here, so change callbacks arrive only after mThumbnailDuration is known.
        mSeekBar.setOnSeekBarChangeListener(this);
        mSeekBar.setBackgroundResource(R.drawable.video_editor_seekbar_drawable);

        mProgressTextView.setText(getFormattedTime(mStartTime));
        mDurationTextView.setText(getFormattedTime(mVideoDuration));
    }

    private int getDeviceWidth() {
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point(0, 0);
        display.getSize(size);
        return size.x;
    }

    /**
     * Width is proportional to slot/video. The slot is capped at the video length, so the thumb is
     * never wider than the screen, and the result is raised to the minimum dimension. Example:
     * 1080 px with slot 5000 and video 60000 gives 90 px.
     */
    private int getSeekBarThumbWidth(int deviceWidth, int slotDuration, int videoDuration) {

        Resources res = mActivity.getResources();

        // If the slot duration is over than video duration. Set it to video duration.
        if (slotDuration > videoDuration) {
            slotDuration = videoDuration;
        }
        int seekBarThumbWidth = (deviceWidth * slotDuration) / videoDuration;

        int minSeekBarWidth = (int) res.getDimension(R.dimen.video_edit_seekbar_thumb_min_width);

        return seekBarThumbWidth >= minSeekBarWidth ? seekBarThumbWidth : minSeekBarWidth;
    }

    private Drawable getSeekBarThumbs(int thumbWidth) {
        Resources res = mActivity.getResources();

        int seekBarThumbHeight = (int) res
                .getDimension(R.dimen.video_edit_seekbar_thumb_height);

        int seekBarHeight = (int) res
                .getDimension(R.dimen.video_edit_seekbar_progress_height);

        // Bottom layer is an empty full-size bitmap that gives the thumb its full height; the top
        // layer is the knob resized to the bar height.
        Drawable[] seekbarThumbs = {
                getSeekBarThumbBackground(thumbWidth, seekBarThumbHeight),
                getSeekBarThumb(thumbWidth, seekBarHeight, R.drawable.movie_creator_trim_knob)
        };

        LayerDrawable seekBarLayers = new LayerDrawable(seekbarThumbs);

        // Centres the knob vertically. Example: thumb height 48 and bar height 24 give an inset of
        // 12 at top and bottom.
        int margin = (seekBarThumbHeight - seekBarHeight) / 2;
        seekBarLayers.setLayerInset(1, 0, margin, 0, margin);

        StateListDrawable thumbs = new StateListDrawable();
        // An empty state set matches every state, so this layer is used whatever state the thumb
        // is in.
        thumbs.addState(new int[] {}, seekBarLayers);

        return thumbs;
    }

    private Drawable getSeekBarThumbBackground(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        return BitmapUtil.bitmap2Drawable(mActivity.getResources(), bitmap);
    }

    private Drawable getSeekBarThumb(int width, int height, int resourceId) {
        Drawable src = ContextCompat.getDrawable(mActivity, resourceId);

        Bitmap srcBitmap = BitmapUtil.drawable2Bitmap(src);
        // Raised when the knob drawable cannot be converted to a bitmap.
        if (srcBitmap == null) {
            throw new Resources.NotFoundException(
                    "resource : " + resourceId + "is not found.");
        }
        Bitmap bitmap = BitmapUtil.resize(srcBitmap, width, height);
        return BitmapUtil.bitmap2Drawable(mActivity.getResources(), bitmap);
    }

    private String getFormattedTime(int timeInMillis) {
        // Integer division splits the time into whole minutes and seconds. Example: 125000 gives 2
        // and 5.
        return String.format(mTimeFormat, timeInMillis / 1000 / 60, timeInMillis / 1000 % 60);
    }

}
