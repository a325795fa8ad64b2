/*
 * Builds the highlight player's on-screen controls inside a given RelativeLayout. It adds a
 * play/pause button to one container and an inflated seek bar with progress and duration labels to
 * another. The owner pushes playback state in through setDuration, setProgress and setLabelImage,
 * and user input flows back out through OnControlListener. Times are treated as microseconds and
 * shown as minutes and seconds. Click and animation events reach the listener only between
 * startObserveControllers and stopObserveControllers, and releaseViews drops the button reference,
 * which the posted label change checks for.
 */
package com.velnenor.moviecreator.rmm.player;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.ui.widget.PlayPauseButton;
import com.velnenor.moviecreator.rmm.ui.widget.PlayPauseButtonBase;
import com.velnenor.utility.view.Animators;

class HighlightPlayerControllers {

    private RelativeLayout mControllerRoot;

    /**
     * Maximum value of the seek bar; a position is the progress fraction scaled to this range, so
     * 30 s of a 120 s clip maps to 500.
     */
    private static final int SEEKBAR_RESOLUTION = 2000;
    /**
     * Minimum change, in the same unit as the progress values, that setProgress needs before it
     * redraws a time below the duration.
     */
    private static final int UPDATE_INTERVAL = 200;
    private SeekBar mSeekBar;
    /**
     * Last progress shown, in microseconds; setProgress compares new values against it and user
     * seeks overwrite it.
     */
    private long mProgress = 0;
    private long mDuration = 0;
    private TextView mProgressTxt;
    private TextView mDurationTxt;
    private PlayPauseButtonBase mPlayPauseButton;
    private Handler mHandler;

    public interface OnControlListener {
        void onPlayToPauseAnimationTouched(boolean pressed);
        void onPlayToPauseAnimationFinished();
        void onPlayPauseButtonClick(boolean isPlaying);
        void onStartTrackingTouch();
        void onStopTrackingTouch();
        void onSeekOnProgressBar(long progressUs);
    }

    /**
     * Never null: the constructor and setListener substitute mNullListener for a null argument.
     */
    private OnControlListener mListener;

    private final SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mListener.onStopTrackingTouch();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mListener.onStartTrackingTouch();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Calls to setProgress from this class also arrive here with fromUser false, so only
            // user drags and taps are converted back to a time and reported, and redraws never
            // echo back to the listener as seeks.
            if (fromUser) {
                // Converts the position to microseconds, e.g. position 500 with a 120,000,000 us
                // duration gives 30,000,000 us.
                long sec = getProgress(progress);
                mProgress = sec;
                updateTimeText(mProgressTxt, mProgress);
                mListener.onSeekOnProgressBar(mProgress);
            }
        }
    };
    private final PlayPauseButtonBase.OnAnimationListener mPlayPauseButtonAnimationListener = new PlayPauseButtonBase.OnAnimationListener() {
        @Override
        public void onPlayToPauseAnimationFinished() {
            mListener.onPlayToPauseAnimationFinished();
        }
    };
    private final View.OnClickListener mPlayPauseButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Reports the button's playing state as it is when the click is delivered.
            mListener.onPlayPauseButtonClick(mPlayPauseButton.isPlaying());
        }
    };

    /**
     * No-op listener used whenever null is given, so callbacks can call mListener without null
     * checks.
     */
    private final OnControlListener mNullListener = new OnControlListener() {
        @Override
        public void onPlayToPauseAnimationTouched(boolean pressed) {
        }

        @Override
        public void onPlayToPauseAnimationFinished() {
        }

        @Override
        public void onPlayPauseButtonClick(boolean isPlaying) {
        }

        @Override
        public void onStartTrackingTouch() {
        }

        @Override
        public void onStopTrackingTouch() {
        }

        @Override
        public void onSeekOnProgressBar(long progressUs) {
        }
    };

    public HighlightPlayerControllers(RelativeLayout controllerRoot,
                                      OnControlListener listener, Context context) {
        mControllerRoot = controllerRoot;
        setupPlayPauseButton(context);
        setupProgressControllers(context);
        // A no-argument Handler binds to the constructing thread's Looper, so setLabelImage
        // applies its changes on that thread.
        mHandler = new Handler();
        mListener = listener == null ? mNullListener : listener;
    }

    private void setupPlayPauseButton(Context context) {
        FrameLayout buttonContainer = (FrameLayout)
                mControllerRoot.findViewById(R.id.highlight_player_play_pause_button_container);
        mPlayPauseButton = new PlayPauseButton(context);
        // Starts in the same state that a PLAY label request sets in setLabelImage.
        mPlayPauseButton.setPausing(true);
        mPlayPauseButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every branch returns false so the touch is not consumed and the button still
                // gets its click and its own touch handling; cancel counts as a release.
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mListener.onPlayToPauseAnimationTouched(true);
                    return false;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mListener.onPlayToPauseAnimationTouched(false);
                    return false;
                default:
                    return false;
                }
            }
        });

        // Fixed size from dimension resources, centred in the container.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                context.getResources().getDimensionPixelSize(R.dimen.play_pause_button_width),
                context.getResources().getDimensionPixelSize(R.dimen.play_pause_button_height),
                Gravity.CENTER);
        buttonContainer.addView(mPlayPauseButton, params);
    }

    private void setupProgressControllers(Context context) {
        FrameLayout seekBarContainer = (FrameLayout)
                mControllerRoot.findViewById(R.id.highlight_player_seek_bar_container);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without attaching so it can be added below with explicit MATCH_PARENT params.
        ViewGroup progressLayout = (ViewGroup) inflater.inflate(R.layout.highlight_progress_layout,
                seekBarContainer, false);
        mSeekBar = (SeekBar) progressLayout.findViewById(R.id.seek_bar);
        // Positions run from 0 to SEEKBAR_RESOLUTION rather than raw microseconds, so durations of
        // any length fit the int range of the bar.
        mSeekBar.setMax(SEEKBAR_RESOLUTION);
        mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
        // Offsets the thumb by half its intrinsic width so it can sit centred at both ends of the
        // track.
        mSeekBar.setThumbOffset(mSeekBar.getThumb().getIntrinsicWidth() / 2);
        mProgressTxt = (TextView) progressLayout.findViewById(R.id.progress);
        // Both labels start from zero before any progress or duration is set.
        updateTimeText(mProgressTxt, mProgress);
        TextView sep = (TextView) progressLayout.findViewById(R.id.separator);
        sep.setText(" / ");
        mDurationTxt = (TextView) progressLayout.findViewById(R.id.duration);
        updateTimeText(mDurationTxt, mDuration);
        seekBarContainer.addView(progressLayout,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));

    }

    /**
     * Until this is called, clicks and animation events of the button are not forwarded; touch
     * events are forwarded from construction on.
     */
    public void startObserveControllers() {
        mPlayPauseButton.setOnClickListener(mPlayPauseButtonClickListener);
        mPlayPauseButton.setAnimationListener(mPlayPauseButtonAnimationListener);
    }

    public void stopObserveControllers() {
        mPlayPauseButton.setOnClickListener(null);
        mPlayPauseButton.setAnimationListener(null);
    }

    public void releaseViews() {
        // Stop listener if it might be set
        stopObserveControllers();

        // Clears the reference, which the Runnable posted by setLabelImage checks before touching
        // the button.
        mPlayPauseButton.releaseBitmaps();
        mPlayPauseButton = null;
    }

    public void destroy() {
        // Drops any label change still queued by setLabelImage.
        mHandler.removeCallbacksAndMessages(null);
    }

    public boolean isVisible() {
        return (mControllerRoot.getVisibility() == View.VISIBLE);
    }

    public void makeVisible(boolean animate) {
        if (animate) {
            ViewPropertyAnimator animator = Animators.createFadeInAnimator(mControllerRoot);
            animator.start();
        } else {
            mControllerRoot.setVisibility(View.VISIBLE);
        }
    }

    public void makeInvisible(boolean animate) {
        if (animate) {
            ViewPropertyAnimator animator = Animators.createFadeOutAnimator(mControllerRoot);
            animator.start();
        } else {
            mControllerRoot.setVisibility(View.INVISIBLE);
        }
    }

    public void setProgress(long current) {
        // Values at or past the end are clamped to the duration and always drawn, so the bar
        // reaches its end even when the last step is smaller than UPDATE_INTERVAL.
        if (current >= mDuration) {
            mProgress = mDuration;
            mSeekBar.setProgress(getPosition());
            updateTimeText(mProgressTxt, mProgress);
        } else if ((Math.abs(current - mProgress) >= UPDATE_INTERVAL)) {
            mProgress = current;
            mSeekBar.setProgress(getPosition());
            updateTimeText(mProgressTxt, mProgress);
        }
    }

    public void setDuration(long duration) {
        mDuration = duration;
        updateTimeText(mDurationTxt, duration);
        // The position depends on both progress and duration, so it is recomputed when the
        // duration changes.
        mSeekBar.setProgress(getPosition());
    }

    public void switchPlayPauseButtonVisible(int visibility) {
        mPlayPauseButton.setVisibility(visibility);
    }

    public long getProgress() {
        return mProgress;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setListener(OnControlListener listener) {
        mListener = listener == null ? mNullListener : listener;
    }

    /**
     * Changes the label of the play/pause button on the handler's thread.
     *
     * @param li
     *            LabelImage
     */
    public void setLabelImage(final PlayPauseButtonBase.LabelImage li, final boolean withAnimation) {

        // Discards any label change still pending, so only the latest request runs.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // releaseViews may have run before this Runnable.
                if (mPlayPauseButton == null) {
                    return;
                }

                // A PLAY label puts the button in its pausing state and PAUSE in its playing
                // state; any other value does nothing.
                if (li == PlayPauseButtonBase.LabelImage.PLAY) {
                    mPlayPauseButton.setPausing(withAnimation);
                } else if (li == PlayPauseButtonBase.LabelImage.PAUSE) {
                    mPlayPauseButton.setPlaying(withAnimation);
                }
            }
        });
    }

    private void updateTimeText(TextView textView, long selectedTimeUs) {
        String durationStr = getFormattedTimeString(selectedTimeUs, textView.getContext());
        textView.setText(durationStr);
    }

    private int getPosition() {
        // Avoids dividing by zero before a duration is set; the double result is truncated, e.g. 1
        // s of 3 s gives 666.
        if (mDuration != 0) {
            return (int) ((double) mProgress / (double) mDuration * (double) SEEKBAR_RESOLUTION);
        }

        return 0;
    }

    private long getProgress(int position) {
        // Divides before multiplying, so each position is a whole number of microseconds:
        // 120,000,000 / 2000 = 60,000 per step, and durations below 2000 us give 0.
        return mDuration / SEEKBAR_RESOLUTION * position;
    }

    private String getFormattedTimeString(long timeUs, Context context) {
        // Whole seconds from microseconds; the modulo drops hours, so 3725 s shows as 2 minutes 5
        // seconds.
        int timeSec = (int) (timeUs / 1000 / 1000);
        int sec = timeSec % 60;
        int min = timeSec / 60 % 60;
        String format = context.getString(R.string.time_format_for_duration_mmss);
        return String.format(format, min, sec);
    }
}
