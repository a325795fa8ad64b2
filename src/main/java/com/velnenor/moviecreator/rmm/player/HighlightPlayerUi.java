package com.velnenor.moviecreator.rmm.player;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.utility.view.Animators;

/**
 * Controls the visibilities for {@link HighlightPlayerFragment}.
 */
class HighlightPlayerUi {

    /**
     * Listener of {@link HighlightPlayerUi}.
     */
    public interface IListener {

        /**
         * Called when the view story button is clicked.
         */
        void onViewStoryButtonClicked();
    }

    private final Context mContext;
    private final View mStoryButtonArea;
    private final View mDimmedArea;
    private final IListener mListener;

    /**
     * Constructs a HighlightPlayerUi.
     *
     * @param context This context is used to get the resources related to a color.
     * @param storyButtonArea The area which contains the view story button.
     * @param dimmedArea The area which contains the background.
     * @param listener This listener handle the events invoked by the {@link HighlightPlayerUi}.
     */
    public HighlightPlayerUi(Context context, View storyButtonArea, View dimmedArea,
            IListener listener) {
        mContext = context;
        mStoryButtonArea = storyButtonArea;
        mDimmedArea = dimmedArea;
        mListener = listener;

        Button viewStoryButton = (Button) mStoryButtonArea
                .findViewById(R.id.player_ui_story_button);
        // The listener is called directly, so it must not be null.
        viewStoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onViewStoryButtonClicked();
            }
        });
    }

    /**
     * Changes the visibility properties of the view story button and its background.
     *
     * @param toVisible {@code true} if they should become visible. {@code false} otherwise.
     */
    public void changeUiVisibility(boolean toVisible) {
        final View storyButton = mStoryButtonArea;

        // Hiding is skipped when the area is already INVISIBLE, so a repeated hide does not replay
        // the fade. Showing always animates.
        if (toVisible || storyButton.getVisibility() != View.INVISIBLE) {
            if (toVisible) {
                Animators.createFadeInAnimator(storyButton).start();
            } else {
                Animators.createFadeOutAnimator(storyButton).start();
            }
            Animator fadeBgColorAnim = createFadeBgColorAnimation(toVisible);
            if (fadeBgColorAnim != null) {
                fadeBgColorAnim.start();
            }
        }
    }

    private Animator createFadeBgColorAnimation(boolean toVisible) {
        int backgroundImmersiveColor;
        int backgroundInverseColor;

        // Context.getColor only exists from API 23, so older devices go through ContextCompat.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            backgroundImmersiveColor = ContextCompat
                    .getColor(mContext, R.color.background_immersive);
            backgroundInverseColor = ContextCompat.getColor(mContext, R.color.background_inverse);
        } else {
            backgroundImmersiveColor = mContext.getColor(R.color.background_immersive);
            backgroundInverseColor = mContext.getColor(R.color.background_inverse);
        }

        // Showing moves the background from the immersive color to the inverse color, and hiding
        // reverses it, in step with the button fade.
        int colorFrom = toVisible ? backgroundImmersiveColor : backgroundInverseColor;
        int colorTo = toVisible ? backgroundInverseColor : backgroundImmersiveColor;

        ObjectAnimator colorFade = ObjectAnimator.ofInt(mDimmedArea, "backgroundColor",
                new int[] {colorFrom, colorTo});
        colorFade.setDuration(mContext.getResources().getInteger(android.R.integer.config_shortAnimTime));
        // Without ArgbEvaluator, ofInt would interpolate the packed int and give wrong in-between
        // colors.
        colorFade.setEvaluator(new ArgbEvaluator());
        return colorFade;
    }
}
