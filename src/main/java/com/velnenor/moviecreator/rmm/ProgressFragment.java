/*
 * Shows a seek bar with elapsed and total time, keeping mProgress and mDuration in microseconds
 * and mapping them onto a fixed 0 to 2000 bar scale. The player pushes values in through
 * setDuration and setProgress. User drags go the other way: a bar position becomes microseconds
 * and is reported along with start and stop tracking events. The instance is retained across
 * configuration changes, so both fields outlive the view and onCreateView redraws the texts from
 * them.
 */
package com.velnenor.moviecreator.rmm;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velnenor.moviecreator.util.LogUtil;

public class ProgressFragment extends Fragment {

    private static final String TAG = ProgressFragment.class.getSimpleName();

    /**
     * Smallest change in timeus, 200 microseconds, that makes setProgress redraw.
     */
    private static final int UPDATE_INTERVAL = 200;
    /**
     * Seek bar maximum; positions run from 0 to this value.
     */
    private static final int SEEKBAR_RESOLUTION = 2000;

    private String mTimeFormat;

    private TextView mProgressTxt;

    private TextView mSeparatorTxt;

    private TextView mDurationTxt;

    private SeekBar mSeekBar;

    private OnProgressListener mListener;

    private long mProgress = 0;

    private long mDuration = 0;

    public interface OnProgressListener {
        void onProgressChanged(long timeus);

        void onStartTrackingTouch();

        void onStopTrackingTouch();
    }

    static ProgressFragment getInstance() {
        return new ProgressFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.logD(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Retaining keeps mProgress, mDuration and mListener across activity recreation.
        setRetainInstance(true);
        mTimeFormat = getActivity().getResources().getString(R.string.time_format_for_duration_mmss);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.logD(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.highlight_progress_layout, container, false);

        mSeekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        mSeekBar.setMax(SEEKBAR_RESOLUTION);
        mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
        mSeekBar.setThumbOffset(mSeekBar.getThumb().getIntrinsicWidth() / 2);

        mProgressTxt = (TextView) view.findViewById(R.id.progress);
        updateTimeText(mProgressTxt, mProgress);

        mSeparatorTxt = (TextView) view.findViewById(R.id.separator);
        mSeparatorTxt.setText("/");

        mDurationTxt = (TextView) view.findViewById(R.id.duration);
        updateTimeText(mDurationTxt, mDuration);

        view.setVisibility(View.INVISIBLE); //The first time UI also be hided
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                view.performClick();
                return true;
            }
        });
        return view;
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
    }

    @Override
    public void onPause() {
        LogUtil.logD(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        LogUtil.logD(TAG, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        LogUtil.logD(TAG, "onDestroy");
        super.onDestroy();
    }

    public void setProgress(long timeus) {
        LogUtil.logV(TAG, "setPosition : " + timeus);

        // Values at or past the end clamp to mDuration and always redraw. Earlier values redraw
        // only if they moved at least UPDATE_INTERVAL; for example, from 1,000,000 a call with
        // 1,000,150 is skipped and one with 1,000,250 is taken.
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

    public void setDuration(long timeus) {
        LogUtil.logV(TAG, "setDuration : " + timeus);
        mDuration = timeus;
        updateTimeText(mDurationTxt, timeus);
        // Repositions the bar, since the same progress maps to a new position under the new
        // duration. This needs onCreateView to have run.
        mSeekBar.setProgress(getPosition());
    }

    public long getProgress() {
        return mProgress;
    }

    public long getDuration() {
        return mDuration;
    }

    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            LogUtil.logV(TAG, "onStopTrackingTouch");
            if (mListener != null) {
                mListener.onStopTrackingTouch();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            LogUtil.logV(TAG, "onStartTrackingTouch");
            if (mListener != null) {
                mListener.onStartTrackingTouch();
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            LogUtil.logV(TAG, "onProgressChanged progress:" + progress + "  fromUser:" + fromUser);

            // Only drags update mProgress and notify the listener. The setProgress calls made by
            // setProgress and setDuration also raise this callback, but with fromUser false, so
            // they are ignored.
            if (fromUser) {
                final long timeus = getProgress(progress);
                mProgress = timeus;
                updateTimeText(mProgressTxt, mProgress);
                if (mListener != null) {
                    mListener.onProgressChanged(timeus);
                }
            }

        }
    };

    /**
     * May be null; each seek bar callback checks for that before calling.
     */
    public void setListener(OnProgressListener listener) {
        mListener = listener;
    }

    private void updateTimeText(TextView view, long timeus) {
        view.setText(getFormattedTimeString(timeus));
    }

    private int getPosition() {
        // A zero duration maps to position 0 to avoid dividing by zero. For example, 2,500,000 of
        // 10,000,000 gives 0.25 × 2000 = 500.
        return mDuration != 0 ? (int) (mProgress / (double) mDuration * SEEKBAR_RESOLUTION) : 0;
    }

    private long getProgress(int position) {
        // Divides first, in whole microseconds: a 10,000,000 duration gives 5,000 per step, so
        // position 500 maps to 2,500,000.
        return mDuration / SEEKBAR_RESOLUTION * position;
    }

    private String getFormattedTimeString(long timeus) {
        // Drops the sub-second part and the hours. For example, 3,725,000,000 gives 3,725 s, which
        // is 2 minutes (62 % 60) and 5 seconds.
        final int totalSec = (int) (timeus / 1000 / 1000);

        final int sec = totalSec % 60;
        final int minute = (totalSec / 60) % 60;
        return String.format(mTimeFormat, minute, sec);
    }
}
