package com.velnenor.moviecreator.rmm.audiopicker;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.ui.widget.PlayPauseButtonBase;
import com.velnenor.moviecreator.rmm.util.LayoutUtil;

/**
 * This class is the view of music's information
 *
 */
public class AudioInfoView extends LinearLayout {
    /**
     * Both durations are in ms and equal, so the title slide and the button fade finish together.
     */
    private static final int ALPHA_DURATION = 200;
    private static final int TRANSLATION_DURATION = 200;

    private AbstractAudioInformation mInfo = null;
    private AnimatorSet mAnimatorSet;
    private View mTitleLayout = null;
    private TextView mTitle = null;
    private TextView mSubTitle = null;
    private PlayPauseButtonBase mPlayButton = null;
    private RadioButton mRadio = null;
    private OnItemClickListener mListener = null;
    private View mDivider;

    /**
     * Taps are dropped while no item listener is set.
     */
    private View.OnClickListener mItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Dog.d("  UI", DogFood.msg("Item listener clicked."));
            if (mListener == null) {
                return;
            }
            mListener.onClickItem(AudioInfoView.this);
        }
    };

    /**
     * A tap on the play button is reported through onClickItem, the same as a tap on the row.
     */
    private View.OnClickListener mPlayButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Dog.d("  UI", DogFood.msg("Play button clicked."));
            if (mListener == null) {
                return;
            }
            mListener.onClickItem(AudioInfoView.this);
        }
    };

    /**
     * Create an instance of audio info view.
     *
     * @param context
     *            application context
     */
    public AudioInfoView(Context context) {
        super(context);
        init();
    }

    /**
     * Create an instance of audio info view.
     *
     * @param context
     *            application context
     * @param attrs
     *            attribute
     */
    public AudioInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Create an instance of audio info view.
     *
     * @param context
     *            application context
     * @param attrs
     *            attribute
     * @param defStyle
     *            default style attribute
     */
    public AudioInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Set whether the divider is shown.
     *
     * @param showDivider
     *      set true, when you want to show a divider.
     */
    public void setShowDivider(boolean showDivider) {
        mDivider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
    }

    /**
     * Inflates into this view itself, so the layout's children become this view's children.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.audio_info_view, this);

        mTitleLayout = v.findViewById(R.id.music_title_layout);
        mTitle = (TextView) v.findViewById(R.id.music_title);
        mSubTitle = (TextView) v.findViewById(R.id.music_sub_title);
        mPlayButton = (PlayPauseButtonBase) v.findViewById(R.id.playpause_button);
        mRadio = (RadioButton) v.findViewById(R.id.radio_button);
        mPlayButton.setOnClickListener(mPlayButtonListener);
        mDivider = v.findViewById(R.id.audio_info_view_divider);

        // Must go through super, because this class's own setOnClickListener throws.
        super.setOnClickListener(mItemListener);
    }

    /**
     * Outside click listeners are rejected so mItemListener cannot be replaced; use
     * setOnItemClickListener instead.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        throw new UnsupportedOperationException();
    }

    /**
     * Set music's information.
     *
     * @param info
     *      AbstractAudioInformation instance that has information of music.
     */
    public void setAudioItem(AbstractAudioInformation info) {
        // info must not be null; both getters are called on it straight away.
        mInfo = info;

        // A null or empty title hides the title view; the same rule applies to the sub title
        // below.
        if (info.getTitle() == null || info.getTitle().equals("")) {
            mTitle.setVisibility(View.GONE);
        } else {
            mTitle.setText(info.getTitle());
        }

        if (info.getSubTitle() == null || info.getSubTitle().equals("")) {
            mSubTitle.setVisibility(View.GONE);
        } else {
            mSubTitle.setText(info.getSubTitle());
        }
    }

    /**
     * Get music's information.
     * @return
     *      AbstractAudioInformation instance that has information of music.
     */
    public AbstractAudioInformation getAudioInformation() {
        return mInfo;
    }


    /**
     * Set click listener.
     * @param listener
     *      AudioInfoView.OnItemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Set whether check or not.
     *
     * @param checked
     *      true when you want check.
     */
    public void setChecked(boolean checked) {
        // Animates only when the state really changes, so repeated calls do not replay it. The
        // radio is updated afterwards, so getChecked still reports the old state when the check
        // runs.
        if (checked && !getChecked()) {
            open(true);
        } else if (!checked && getChecked()) {
            close(true);
        }
        mRadio.setChecked(checked);
    }

    /**
     * Set whether check or not without animation.
     *
     * @param checked
     *      true when you want check.
     */
    public void setCheckedWithoutAnimation(boolean checked) {
        // Always runs open or close, even when the state is unchanged, so the title offset and
        // button visibility snap to match checked.
        if (checked) {
            open(false);
        } else if (!checked) {
            close(false);
        }
        mRadio.setChecked(checked);
    }

    /**
     * Query whether checked now.
     *
     * @return checked or not
     */
    public boolean getChecked() {
        return mRadio.isChecked();
    }

    /**
     * Change play/pause button state to "playing".
     */
    public void setPlaying() {
        mPlayButton.setPlaying(true);
    }

    /**
     * Change play/pause button state to "pausing".
     */
    public void setPausing() {
        mPlayButton.setPausing(true);
    }

    /**
     * Release bitmap of play/pause button.
     */
    public void releaseResource() {
        mPlayButton.releaseBitmaps();
    }

    /**
     * Query play/pause button is playing now or not.
     *
     * @return playing state
     */
    public boolean isPlaying() {
        return mPlayButton.isPlaying();
    }

    /**
     * Query play/pause button is displayed sound animation or not.
     *
     * @return whether play/pause is animating
     */
    public boolean isAnimate() {
        return (mPlayButton.getLabelImage() == PlayPauseButtonBase.LabelImage.ANIMATING);
    }

    private void open(boolean animate) {
        // Shift = button width + text margin in px, so the title slides clear of the button, e.g.
        // 48 + 16 = 64, or -64 in a right-to-left layout.
        float translationX = getResources().getDimension(R.dimen.audio_pick_play_pause_button_width)
                + getResources().getDimension(R.dimen.audio_pick_text_left_margin);
        if (LayoutUtil.isRtlLayout(getContext())) {
            translationX *= -1f;
        }

        PropertyValuesHolder translation = PropertyValuesHolder.ofFloat(View.TRANSLATION_X,
                0, translationX);
        ObjectAnimator animation1 = ObjectAnimator.ofPropertyValuesHolder(mTitleLayout,
                translation);
        if (animate) {
            animation1.setDuration(TRANSLATION_DURATION);
        } else {
            // A zero duration still goes through the animator, so the end values and listener
            // still apply.
            animation1.setDuration(0);
        }

        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f);
        ObjectAnimator animation2 = ObjectAnimator.ofPropertyValuesHolder(mPlayButton, alpha);
        if (animate) {
            animation2.setDuration(ALPHA_DURATION);
        } else {
            animation2.setDuration(0);
        }

        // Cancelling a set fires its onAnimationCancel and then onAnimationEnd. For a running
        // close, that end callback hides the button, so the button is made visible only after this
        // step.
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet.removeAllListeners();
        }

        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(animation1, animation2);
        mAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                cleanUp();
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                cleanUp();
            }
        });
        // Made visible before start so the fade-in from alpha 0 is shown.
        mPlayButton.setVisibility(View.VISIBLE);
        mAnimatorSet.start();
    }

    private void close(boolean animate) {
        float translationX = getResources().getDimension(R.dimen.audio_pick_play_pause_button_width)
                + getResources().getDimension(R.dimen.audio_pick_text_left_margin);
        if (LayoutUtil.isRtlLayout(getContext())) {
            translationX *= -1f;
        }

        PropertyValuesHolder translation = PropertyValuesHolder.ofFloat(View.TRANSLATION_X,
                translationX, 0f);
        ObjectAnimator animation1 = ObjectAnimator.ofPropertyValuesHolder(mTitleLayout,
                translation);
        if (animate) {
            animation1.setDuration(TRANSLATION_DURATION);
        } else {
            animation1.setDuration(0);
        }

        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA,
                1f, 0f);
        ObjectAnimator animation2 = ObjectAnimator.ofPropertyValuesHolder(mPlayButton,
                alpha);
        if (animate) {
            animation2.setDuration(ALPHA_DURATION);
        } else {
            animation2.setDuration(0);
        }

        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet.removeAllListeners();
        }

        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(animation1, animation2);
        mAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // INVISIBLE rather than GONE keeps the button's space, so the layout does not
                // shift. This also runs when a close is cancelled, because cancel fires
                // onAnimationEnd.
                mPlayButton.setVisibility(View.INVISIBLE);
                cleanUp();
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                cleanUp();
            }
        });
        mAnimatorSet.start();
    }

    /**
     * Clears only view Animations; the translation and alpha set by the ObjectAnimators keep their
     * end values.
     */
    private void cleanUp() {
        mTitleLayout.setAnimation(null);
        mPlayButton.setAnimation(null);
    }

    /**
     * This interface defines callback for item pressed.
     */
    public interface OnItemClickListener {
        /**
         * Called when an item pressed.
         * @param view
         *      AudioInfoView instance that pressed by user.
         */
        void onClickItem(AudioInfoView view);
        /**
         * Called when an audio pause button pressed.
         * @param view
         *      AudioInfoView instance that pressed by user.
         */
        void onClickPauseButton(AudioInfoView view);
    }
}
