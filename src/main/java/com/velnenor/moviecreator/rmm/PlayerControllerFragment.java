package com.velnenor.moviecreator.rmm;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.ui.widget.PlayPauseButton;
import com.velnenor.moviecreator.rmm.ui.widget.PlayPauseButtonBase;
import com.velnenor.moviecreator.rmm.ui.widget.PlayPauseButtonBase.LabelImage;
import com.velnenor.moviecreator.rmm.ui.widget.PlayPauseButtonBase.OnAnimationListener;
import com.velnenor.moviecreator.util.LogUtil;

/**
 * {@link Fragment} that shows the play/pause button and seek bar of the highlight player.
 */
public class PlayerControllerFragment extends Fragment {
    private static final String TAG = PlayerControllerFragment.class.getSimpleName();

    /**
     * The seek bar runs from 0 to 2000, so one step equals duration/2000 microseconds. For a 60 s
     * clip that is 30,000 µs per step.
     */
    private static final int SEEKBAR_RESOLUTION = 2000;
    /**
     * Compared against microsecond values in setProgress, so progress changes smaller than 200 µs
     * are not shown.
     */
    private static final int UPDATE_INTERVAL = 200;
    private PlayPauseButtonBase mButton;
    private SeekBar mSeekBar;
    private TextView mProgressTxt;
    private TextView mDurationTxt;
    /**
     * Both values are in microseconds, as getFormattedTimeString divides by 1000 twice.
     */
    private long mProgress = 0;
    private long mDuration = 0;
    private Handler mHandler;
    private OnControlListener mListener;
    private String mTimeFormat;
    private ViewGroup mView;

    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener =
            new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    LogUtil.logV(TAG, "onStopTrackingTouch");
                    mListener.onStopTrackingTouch();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    LogUtil.logV(TAG, "onStartTrackingTouch");
                    mListener.onStartTrackingTouch();
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    LogUtil.logV(TAG, "onProgressChanged progress:" + progress
                            + "  fromUser:" + fromUser);
                    // Calls to setProgress from setProgress and setDuration also fire this
                    // callback with fromUser false. Only real drags are converted and forwarded,
                    // so programmatic moves are not echoed back to the listener.
                    if (fromUser) {
                        // With a 60,000,000 µs duration, position 1000 becomes
                        // (60,000,000/2000)*1000 = 30,000,000 µs.
                        long timeus = getProgress(progress);

                        mProgress = timeus;
                        updateTimeText(mProgressTxt, timeus);
                        mListener.onProgressChanged(timeus);
                    }
                }
            };

    private PlayPauseButtonBase.OnAnimationListener
            mPlayPauseButtonAnimationListener = new OnAnimationListener() {
                @Override
                public void onPlayToPauseAnimationFinished() {
                    mListener.onPlayToPauseAnimationFinished();
                }
            };

    private View.OnClickListener
            mPlayPauseButtonClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LabelImage li = mButton.getLabelImage();
                    LogUtil.logD(TAG, "onPlayPauseButtonClick current:" + li);
                    // Only PLAY and PAUSE reach the listener; any other label falls to default and
                    // is ignored.
                    switch (li) {
                    case PAUSE:
                    case PLAY:
                        mListener.onPlayPauseButtonClick(li);
                        break;
                    default:
                        break;
                    }
                }
            };

    /**
     * A no-op listener used when none is set, so every callback can call mListener without a null
     * check.
     */
    private OnControlListener mNullListener = new OnControlListener() {
        @Override
        public void onProgressChanged(long timeus) {}
        @Override
        public void onStopTrackingTouch() {}
        @Override
        public void onStartTrackingTouch() {}
        @Override
        public void onPlayPauseButtonClick(LabelImage currentLabelImage) {}
        @Override
        public void onPlayToPauseAnimationFinished() {}
        @Override
        public void onPlayToPauseAnimationTouched(boolean isTouched) {}
    };

    static PlayerControllerFragment createInstance() {
        return new PlayerControllerFragment();
    }

    /**
     * Receives the user's interaction with the controls; timeus values are microseconds.
     */
    public interface OnControlListener {
        public void onProgressChanged(long timeus);
        public void onStopTrackingTouch();
        public void onStartTrackingTouch();
        public void onPlayPauseButtonClick(LabelImage currentLabelImage);
        public void onPlayToPauseAnimationFinished();
        public void onPlayToPauseAnimationTouched(boolean isTouched);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.logD(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // The retained instance keeps mProgress, mDuration, mHandler and the listener across
        // activity recreation. onCreateView then rebuilds the views from those values.
        setRetainInstance(true);

        mListener = mNullListener;
        mHandler = new Handler();

        // The format takes the minute first, then the second, as used in getFormattedTimeString.
        mTimeFormat = getActivity().getResources().getString(R.string.time_format_for_duration_mmss);
    }

    @Override public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.logD(TAG, "onCreateView");
        // The activity layout must contain both container ids, or findViewById returns null and
        // the addView calls below throw.
        ViewGroup contentView = (ViewGroup) getActivity().findViewById(android.R.id.content);
        ViewGroup fullScreenContainer = (ViewGroup) contentView.findViewById(
                R.id.player_controller_play_pause_button_container);
        ViewGroup fitsSystemWindowContainer = (ViewGroup) contentView.findViewById(
                R.id.player_controller_seek_bar_container);

        // Inflated without attaching, so it can be added below with explicit match-parent layout
        // params.
        mView = (ViewGroup) inflater.inflate(R.layout.highlight_progress_layout,
                fitsSystemWindowContainer, false);

        // Adjust play-to-pause button (layout is in fullScreenContainer).
        mButton = new PlayPauseButton(getActivity());
        mButton.setPausing(false);
        // Reports a press as true and a release or cancel as false. Returning false leaves the
        // event to the button's own handling, so clicks still fire.
        mButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    mListener.onPlayToPauseAnimationTouched(false);
                    break;
                case MotionEvent.ACTION_DOWN:
                    mListener.onPlayToPauseAnimationTouched(true);
                    break;
                default:
                    break;
                }
                return false;
            }
        });

        // Adjust seekbar (layout is in fitsSystemWindowContainer).
        mSeekBar = (SeekBar) mView.findViewById(R.id.seek_bar);
        mSeekBar.setMax(SEEKBAR_RESOLUTION);
        mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
        // Half the thumb's width keeps the thumb from being clipped at either end of the track.
        mSeekBar.setThumbOffset(mSeekBar.getThumb().getIntrinsicWidth() / 2);

        mProgressTxt = (TextView) mView.findViewById(R.id.progress);
        // Restores the text from the current (possibly retained) values before any new setProgress
        // or setDuration call.
        updateTimeText(mProgressTxt, mProgress);

        TextView separatorTxt = (TextView) mView.findViewById(R.id.separator);
        separatorTxt.setText(" / ");

        mDurationTxt = (TextView) mView.findViewById(R.id.duration);
        updateTimeText(mDurationTxt, mDuration);

        fullScreenContainer.addView(mButton, new FrameLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.play_pause_button_width),
                getResources().getDimensionPixelSize(R.dimen.play_pause_button_height),
                Gravity.CENTER));

        fitsSystemWindowContainer.addView(mView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The views already live in the activity's containers, so the fragment supplies no view of
        // its own.
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.logD(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        LogUtil.logD(TAG, "onResume");
        super.onResume();
        // Attached here and cleared in onPause, so clicks and animation ends reach the listener
        // only while resumed.
        mButton.setOnClickListener(mPlayPauseButtonClickListener);
        mButton.setAnimationListener(mPlayPauseButtonAnimationListener);
    }

    @Override
    public void onPause() {
        LogUtil.logD(TAG, "onPause");
        super.onPause();
        mButton.setOnClickListener(null);
        mButton.setAnimationListener(null);
    }

    @Override
    public void onDestroyView() {
        LogUtil.logD(TAG, "onDestroyView");
        ViewGroup contentView = (ViewGroup) getActivity().findViewById(android.R.id.content);
        ViewGroup fullScreenContainer = (ViewGroup) contentView.findViewById(
                R.id.player_controller_play_pause_button_container);
        ViewGroup fitsSystemWindowContainer = (ViewGroup) contentView.findViewById(
                R.id.player_controller_seek_bar_container);
        // The framework does not remove views that were added to activity containers, so this is
        // done by hand. Nulling mButton makes a pending setLabelImage runnable skip its work.
        fullScreenContainer.removeView(mButton);
        fitsSystemWindowContainer.removeView(mView);
        mButton.releaseBitmaps();
        mButton = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        LogUtil.logD(TAG, "onDestroy");
        // Drops any label change still queued by setLabelImage.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * INVISIBLE hides the button but keeps its space in the layout.
     */
    public void setDimScreenMode(boolean enable) {
        mButton.setVisibility(enable ? View.INVISIBLE : View.VISIBLE);
    }

    public void setProgress(long timeus) {
        // If progress is over duration, set duration as progress.
        LogUtil.logV(TAG, "setPosition : " + timeus);
        // Values at or past the end are clamped. With a 10,000,000 µs duration, 10,050,000 shows
        // 10,000,000 and bar position 2000. Smaller values update only if they differ by at least
        // UPDATE_INTERVAL.
        if (timeus >= mDuration) {
            mProgress = mDuration;
            mSeekBar.setProgress(getPosition());
            updateTimeText(mProgressTxt, mProgress);
        } else if (Math.abs(timeus - mProgress) >= UPDATE_INTERVAL) {
            mProgress = timeus;
            mSeekBar.setProgress(getPosition());
            updateTimeText(mProgressTxt, mProgress);
        }
    }

    /**
     * Redraws the bar from the current mProgress against the new duration; mProgress itself is not
     * clamped here.
     */
    public void setDuration(long timeus) {
        LogUtil.logV(TAG, "setDuration : " + timeus);
        mDuration = timeus;
        updateTimeText(mDurationTxt, timeus);
        mSeekBar.setProgress(getPosition());
    }

    public long getProgress() {
        return mProgress;
    }

    public long getDuration() {
        return mDuration;
    }

    /**
     * Passing null restores the no-op listener instead of storing null.
     */
    public void setListener(OnControlListener listener) {
        mListener = (listener == null) ? mNullListener : listener;
    }

    public void setLabelImage(final LabelImage labelImage) {
        // Only the latest request survives, and it is applied later on the handler's thread (the
        // one that ran onCreate). By then the view may already be destroyed.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mButton != null) {
                    // A PLAY label calls setPausing(true), and a PAUSE label calls
                    // setPlaying(true).
                    if (labelImage == LabelImage.PLAY) {
                        mButton.setPausing(true);
                    } else if (labelImage == LabelImage.PAUSE) {
                        mButton.setPlaying(true);
                    }
                }
            }
        });
    }

    private void updateTimeText(TextView view, long timeus) {
        view.setText(getFormattedTimeString(timeus));
    }

    private int getPosition() {
        if (mDuration != 0) {
            // Doubles avoid integer division truncating to 0. A progress of 15,000,000 of
            // 60,000,000 gives 0.25*2000 = 500. A zero duration maps to position 0.
            return (int)((((double)mProgress) / mDuration) * SEEKBAR_RESOLUTION);
        }
        return 0;
    }

    private long getProgress(int position) {
        // The step is divided first in long arithmetic. With a 60,001,000 µs duration the step is
        // 30,000, so position 2000 gives 60,000,000.
        return (mDuration / SEEKBAR_RESOLUTION) * position;
    }

    private String getFormattedTimeString(long timeus) {
        // Minutes wrap at 60. For 3,725,000,000 µs, totalSec is 3725, which shows minute 2 and
        // second 5.
        int totalSec = (int)(timeus / 1000 / 1000);
        int sec = totalSec % 60;
        int minute = totalSec / 60 % 60;
        return String.format(mTimeFormat, minute, sec);
    }
}
