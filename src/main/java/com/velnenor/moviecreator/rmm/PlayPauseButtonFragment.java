/*
 * Hosts the animated play/pause button, forwards its taps to a listener together with the label it
 * showed, and lets callers switch the label through a Handler. The button is looked up in
 * onActivityCreated. It has its click and animation listeners only between onResume and onPause,
 * and it releases its bitmaps when the view is destroyed. setLabelImage posts its change instead
 * of running it, so a change that arrives after the view is gone finds mButton null and does
 * nothing.
 */
package com.velnenor.moviecreator.rmm;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.moviecreator.rmm.ui.widget.PlayPauseButtonBase;
import com.velnenor.moviecreator.util.LogUtil;

public class PlayPauseButtonFragment extends Fragment implements PlayPauseButtonBase.OnAnimationListener {

    private static final String TAG = "PlayPauseButtonFragment";

    private PlayPauseButtonBase mButton;

    private OnButtonClickListener mListener;

    private Handler mHandler;

    public interface OnButtonClickListener {
        void onClick(PlayPauseButtonBase.LabelImage i);

        void onPlayToPauseAnimationFinished();
    }

    static PlayPauseButtonFragment getInstance() {
        return new PlayPauseButtonFragment();
    }

    /**
     * Relays the end of the button's play-to-pause animation to the listener.
     */
    @Override
     public void onPlayToPauseAnimationFinished() {
            if (mListener != null) {
                mListener.onPlayToPauseAnimationFinished();
            }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.logD(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        mListener = mNullListener;
        // Bound to the thread running onCreate, so posted label changes run on that thread's
        // queue.
        mHandler = new Handler();
    }

    @Override
    public void onDestroy() {
        LogUtil.logD(TAG, "onDestroy");
        // Drops any label change still queued, so none runs after the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.logD(TAG, "onCreateView");
        View v = inflater.inflate(R.layout.highlight_play_pause_button_layout, container, false);
        v.setVisibility(View.INVISIBLE);
        // Consumes every touch on the root view and reports it as a click, so touches do not reach
        // views behind it.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                view.performClick();
                return true;
            }
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        LogUtil.logD(TAG, "onDestroyView");
        mButton.releaseBitmaps();
        mButton = null;
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.logD(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // The button is looked up here, after onCreateView has returned, so getView() is already
        // set.
        mButton = (PlayPauseButtonBase) getView().findViewById(R.id.playpause_button);
        mButton.setPausing(false);
    }

    @Override
    public void onResume() {
        LogUtil.logD(TAG, "onResume");
        super.onResume();
        // Listeners are attached only while the fragment is resumed, so taps during pause are not
        // reported.
        mButton.setOnClickListener(mOnClickListener);
        mButton.setAnimationListener(this);
    }

    @Override
    public void onPause() {
        LogUtil.logD(TAG, "onPause");
        super.onPause();
        mButton.setOnClickListener(null);
        mButton.setAnimationListener(null);
    }

    public void setOnButtonClickListener(OnButtonClickListener l) {
        if (l == null) {
            mListener = mNullListener;
        } else  {
            mListener = l;
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

            @Override
        public void onClick(View view) {
            // Reads the label before forwarding, so the listener learns what the button showed
            // when it was tapped. Labels other than PLAY and PAUSE are ignored.
            final PlayPauseButtonBase.LabelImage current = mButton.getLabelImage();
            LogUtil.logD(TAG, "onClick current:" + current);
            switch (current) {
            case PLAY:
            case PAUSE:

                mListener.onClick(current);

                break;

            default:
                break;
            }
        }
    };

    public void setLabelImage(final PlayPauseButtonBase.LabelImage labelImage) {
        // Clears earlier pending changes so that only the latest request runs; for example, PAUSE
        // then PLAY in quick succession leaves just PLAY.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                    // mButton is null before onActivityCreated and after onDestroyView, so a late
                    // runnable does nothing.
                    if (mButton != null) {
                        if (labelImage == PlayPauseButtonBase.LabelImage.PLAY) {
                            mButton.setPausing(true);
                        } else if (labelImage == PlayPauseButtonBase.LabelImage.PAUSE) {
                            mButton.setPlaying(true);
                        }
                }
            }
        });
    }

    private OnButtonClickListener mNullListener = new OnButtonClickListener() {

        @Override
        public void onClick(PlayPauseButtonBase.LabelImage i) {

        }

        @Override
        public void onPlayToPauseAnimationFinished() {
        }
    };

}
