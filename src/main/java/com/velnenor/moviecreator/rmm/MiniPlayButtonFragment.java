/*
 * Shows a small play button whose whole view forwards taps to a listener, and resizes its inner
 * frame to suit the movie orientation. The view starts invisible. mListener holds a do-nothing
 * listener until setOnButtonClickListener supplies a real one.
 */
package com.velnenor.moviecreator.rmm;

import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.util.LogUtil;

public class MiniPlayButtonFragment extends Fragment {

    private static final String TAG = MiniPlayButtonFragment.class.getSimpleName();

    private OnMiniButtonClickListener mListener;

    /**
     * Inner frame found in onCreateView. setMiniPlayerButtonSize resizes it, so that method needs
     * the view to exist first.
     */
    private FrameLayout mMiniPlayButtonLayout;

    public interface OnMiniButtonClickListener {
        void onMiniButtonClick();
    }

    static MiniPlayButtonFragment getInstance() {
        return new MiniPlayButtonFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.logD(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // onCreate resets the listener, so one set before onCreate is replaced; set it afterwards.
        mListener = mNullListener;
    }

    @Override
    public void onDestroy() {
        LogUtil.logD(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.logD(TAG, "onCreateView");
        View v = inflater.inflate(R.layout.highlight_mini_play_button_layout, container, false);
        mMiniPlayButtonLayout = (FrameLayout) v.findViewById(R.id.mini_player_button);
        v.setVisibility(View.INVISIBLE);

        // The listener sits on the root view, so a tap anywhere in the layout counts as a button
        // click.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onMiniButtonClick();
            }
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        LogUtil.logD(TAG, "onDestroyView");
        super.onDestroyView();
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

    /**
     * Null falls back to the do-nothing listener, which keeps mListener non-null for the click
     * handler.
     */
    public void setOnButtonClickListener(OnMiniButtonClickListener l) {

        if (l == null) {
            mListener = mNullListener;
        } else {
            mListener = l;
        }
    }

    /**
     * Do-nothing listener, so the click handler needs no null check.
     */
    private OnMiniButtonClickListener mNullListener = new OnMiniButtonClickListener() {

        @Override
        public void onMiniButtonClick() {
        }
    };

    /**
     * Picks width and height from dimension resources by orientation. LANDSCAPE and PORTRAIT each
     * have their own pair, and any other value takes the square pair. The fragment must be
     * attached for getResources to work.
     */
    public void setMiniPlayerButtonSize(PlayerUiFragment uiFragment, Orientation orientation) {

        Resources res = getResources();
        int width;
        int height;
        if (orientation == Orientation.LANDSCAPE) {
            width = res.getDimensionPixelSize(R.dimen.highlight_player_mini_play_button_layout_widht);
            height = res.getDimensionPixelSize(R.dimen.highlight_player_mini_play_button_layout_height);
        } else if (orientation == Orientation.PORTRAIT) {
            width = res.getDimensionPixelSize(R.dimen.highlight_player_mini_play_button_layout_width_port);
            height = res.getDimensionPixelSize(R.dimen.highlight_player_mini_play_button_layout_height_port);
        } else {
            width = res.getDimensionPixelSize(R.dimen.highlight_player_mini_play_button_layout_width_square);
            height = res.getDimensionPixelSize(R.dimen.highlight_player_mini_play_button_layout_height_square);
        }
        // The new params carry only width and height and replace whatever params the frame had
        // before.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        mMiniPlayButtonLayout.setLayoutParams(lp);
    }
}
