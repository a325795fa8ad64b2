/*
 * Moves and resizes the player view between a large rect and a small fixed rect as a timeline
 * panel is dragged, and cross-fades the controller panel (progress bar, play/pause button,
 * backboard) against the function buttons. Callers feed injectTimelinePos the timeline's top pixel
 * and an open rate. After a readiness check it takes either a pixel-driven portrait path or a
 * rate-driven landscape path, each ending in toMaximize, toMinimize or an interpolating step that
 * sets mState and notifies listeners. The small rect comes from dimension resources picked by the
 * project orientation, while the large rect is fetched lazily from the player fragment.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Pair;
import android.view.Display;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.velnenor.moviecreator.rmm.ControllerPanelBackboardFragment;
import com.velnenor.moviecreator.rmm.FunctionButtonsFragment;
import com.velnenor.moviecreator.rmm.MiniPlayButtonFragment;
import com.velnenor.moviecreator.rmm.PlayPauseButtonFragment;
import com.velnenor.moviecreator.rmm.PlayerFragment;
import com.velnenor.moviecreator.rmm.PlayerUiFragment;
import com.velnenor.moviecreator.rmm.ProgressFragment;
import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.project.AbstractTextInterval;
import com.velnenor.moviecreator.rmm.project.BgmInterval;
import com.velnenor.moviecreator.rmm.project.ContentInterval;
import com.velnenor.moviecreator.rmm.project.EditableProjectDbReader;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.Project;
import com.velnenor.moviecreator.rmm.renderer.TextRendererInfo;
import com.velnenor.moviecreator.rmm.util.LayoutUtil;
import com.velnenor.moviecreator.rmm.util.SystemUtil;
import com.velnenor.moviecreator.util.LogUtil;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class PlayerUiAnimator {
    private static final String TAG = PlayerUiAnimator.class.getSimpleName();
    public enum State {
        MAXIMIZE,
        MINIMIZE,
        ANIMATE,
    }
    private final PlayerUiFragment mUiFragment;
    private final PlayerFragment mPlayerFragment;
    private final ProgressFragment mProgressFragment;
    private final PlayPauseButtonFragment mButtonFragment;
    private final MiniPlayButtonFragment mMiniButtonFragment;
    /**
     * Pixel gap subtracted from the controller top in the portrait path before comparing it with
     * the large rect's bottom, so interpolation starts slightly before the panel reaches the
     * player.
     */
    private final int TIMELINE_MARGIN;

    private FunctionButtonsFragment mFunctionButtonsFragment;
    private final ControllerPanelBackboardFragment mBackboardFragment;

    private static final int ALPHA_ANIM_DURATION = 250;

    private Orientation mOrientation = null;

    /**
     * Starting at MAXIMIZE means the first toMaximize call neither lays out the player nor
     * notifies listeners.
     */
    private State mState = State.MAXIMIZE;
    /**
     * Kept so a running fade of the mini play button can be cancelled before the next one starts.
     */
    private AlphaAnimation mMiniButtonAlphaAnim = null;
    /**
     * Built from resources by setMinPlayerRect; the portrait path and
     * updateYCoordinatesOfControllerPanel read it, so it must exist before injectTimelinePos runs.
     */
    private Rect mMinPlayerRect = null;
    /**
     * Stays null until isPrepared obtains it from the player fragment.
     */
    private Rect mMaxPlayerRect = null;
    /** Flag if video is orientation changed */
    private boolean mIsOrientationChanged = false;
    /**
     * Copy-on-write lets a listener add or remove listeners from inside onStateChange during
     * notification; adding the same listener twice keeps one entry.
     */
    private Set<Listener> mListeners = new CopyOnWriteArraySet<>();
    /**
     * Read once in the constructor; changedOrientation does not refresh this or mIsTablet.
     */
    private final boolean mIsLandScape;
    private final boolean mIsTablet;
    /**
     * Interface definition for a callback to be invoked when the state is updated.
     */
    public interface Listener {
        /**
         * Called when the state is updated.
         * @param from before updated State.
         * @param to updated State.
         */
        public void onStateChange(State from, State to);
    }
    /**
     * Comes from the launching intent, with -999 when the extra is absent; changedOrientation
     * reuses it to reload the project.
     */
    private int mProjectID;

    public PlayerUiAnimator(PlayerUiFragment uiFragment, PlayerFragment playerFragment,
            ProgressFragment progressFragment, PlayPauseButtonFragment buttonFragment,
            MiniPlayButtonFragment miniButtonFragment,
            FunctionButtonsFragment functionButtonsFragment,
            ControllerPanelBackboardFragment backboardFragment) {
        TIMELINE_MARGIN = ((int) uiFragment.getActivity().getResources().
                getDimension(R.dimen.highlight_player_timeline_margin));
        mIsLandScape = SystemUtil.isLandScape(uiFragment.getActivity());
        mIsTablet = SystemUtil.isTablet(uiFragment.getActivity());
        mUiFragment = uiFragment;
        mPlayerFragment = playerFragment;
        mProgressFragment = progressFragment;
        mButtonFragment = buttonFragment;
        mMiniButtonFragment = miniButtonFragment;
        mFunctionButtonsFragment = functionButtonsFragment;
        mBackboardFragment = backboardFragment;

        // If no project is found for this ID, mOrientation stays null and setMinPlayerRect falls
        // through to its square dimensions.
        mProjectID = playerFragment.getActivity().getIntent().getIntExtra(
                "com.velnenor.moviecreator.rmm.intent.extra.PROJECT_ID", -999);
        EditableProjectDbReader dbReader = new EditableProjectDbReader();
        Project<ContentInterval, AbstractTextInterval<TextRendererInfo>, BgmInterval> project =
                dbReader.getProject(mProjectID, playerFragment.getActivity()
                        .getApplicationContext(), true);
        if (project != null) {
            mOrientation = project.orientation();
        }
        // Must run after mOrientation is set, because the chosen dimension set depends on it.
        setMinPlayerRect();
    }

    /**
     * Gets current state.
     * @return Current state. {@link State#ANIMATE},{@link State#MAXIMIZE},or {@link State#MINIMIZE}.
     */
    public State getState() {
        return mState;
    }

    /**
     * Register a callback to be invoked when the state is updated.
     * @param listener The callback that will run.
     */
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    /**
     * Unregister a callback.
     * @param listener The callback that should be unregistered.
     */
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    /**
     * Does nothing until isPrepared succeeds. On a phone, a landscape project on a non-landscape
     * screen uses the pixel-based path; every other case uses the openRate path. On a tablet the
     * player is never resized; only the controller panel is repositioned and the function buttons
     * are shown fully.
     */
    public void injectTimelinePos(int timelineTopPos, float openRate) {
        LogUtil.logD(TAG, "injectTimelinePos() called, timelineTopPos=" + timelineTopPos);

        // Check if PlayerFragment is prepared.
        if (isPrepared()) {
            if (!isTablet()) {
                if (mOrientation == Orientation.LANDSCAPE && !isLandScape()) {
                    injectTimelinePosForPortrait(timelineTopPos, openRate);
                } else {
                    injectTimelinePosForLandScape(timelineTopPos, openRate);
                }
                // Both repositioning calls read the player view's bounds, so they must follow the
                // layout done by the path above.
                updateYCoordinatesOfControllerPanel(timelineTopPos);
                fitVerticalCenterPlayerWithFunctionButtons();
            } else {
                updateYCoordinatesOfControllerPanel(timelineTopPos);
                setAlphaToFunctionButtons(1f);
            }
        }
    }

    public Rect getMaxPlayerRect() {
        return mMaxPlayerRect;
    }

    /**
     * Splits controllerTopPos = timelineTopPos - panel height into three bands. With small bottom
     * 200, large bottom 600, margin 20 and panel height 100: timeline 250 gives 150, so minimize;
     * timeline 500 gives 400, so animate with bottom 380 and rate (400-200)/400 = 0.5; timeline
     * 800 gives 700 (680 > 600), so maximize.
     */
    private void injectTimelinePosForPortrait(int timelineTopPos, float openRate) {
        int maxHeight = getControllerPanelHeight();
        int controllerTopPos = timelineTopPos - maxHeight;

        if (controllerTopPos <= mMinPlayerRect.bottom) {
            // Change the state to MINIMIZE
            toMinimize();
            setAlphaToControllerPanel(0f);
            setAlphaToFunctionButtons(1f);
        } else if (controllerTopPos - TIMELINE_MARGIN <= mMaxPlayerRect.bottom) {
            // Change the state to ANIMATE
            animatingForPortrait(controllerTopPos - TIMELINE_MARGIN);

            // A zero distance leaves rate at 0, so the panel is hidden and the function buttons
            // are opaque.
            float rate = 0;
            float maxDistance = mMaxPlayerRect.bottom - mMinPlayerRect.bottom;
            // Prevent to divide by zero.
            if (maxDistance != 0) {
                // Clamping matters because the margin lets this band include tops above the large
                // bottom; for example, 610 gives 410/400, which is clamped to 1.
                rate = (float) (controllerTopPos - mMinPlayerRect.bottom) / maxDistance;
                rate = Math.max(0, rate);
                rate = Math.min(1, rate);
            }
            setAlphaToControllerPanel(rate);
            setAlphaToFunctionButtons(1f - rate);
        } else if (controllerTopPos > mMaxPlayerRect.bottom) {
            // Change the state to MAXIMIZE
            toMaximize();
            setAlphaToControllerPanel(1f);
            setAlphaToFunctionButtons(0f);
        }
    }

    /**
     * openRate at or below 0 maximizes and at or above 1 minimizes. In between, openRate 0.25 lays
     * the player a quarter of the way toward the small rect, with the panel at alpha 0.75 and the
     * buttons at 0.25.
     */
    private void injectTimelinePosForLandScape(int timelineTopPos, float openRate) {
        if (openRate <= 0) {
            // Change the state to MAXIMIZE
            toMaximize();
            setAlphaToControllerPanel(1f);
            setAlphaToFunctionButtons(0f);
        } else if (1 <= openRate) {
            // Change the state to MINIMIZE
            toMinimize();
            setAlphaToControllerPanel(0f);
            setAlphaToFunctionButtons(1f);
        } else {
            // Change the state to ANIMATE
            animatingForLandScape(openRate);
            setAlphaToControllerPanel(1f - openRate);
            setAlphaToFunctionButtons(openRate);
        }
    }

    /**
     * Check if the PlayerFragment is prepared or not.
     * @return true if prepared
     */
    private boolean isPrepared() {
        boolean prepared = false;
        View view = mPlayerFragment.getView();
        if (view != null && !view.isLayoutRequested() && mPlayerFragment.getIsProjectPrepared()) {
            // Get the rect
            if (mMaxPlayerRect == null || mIsOrientationChanged) {
                mIsOrientationChanged = false;
                Pair<Orientation, Rect> playerRect = mPlayerFragment.getMaxPlayerRect();
                if (playerRect == null) {
                    return prepared;
                }
                mMaxPlayerRect = playerRect.second;
                // Replaces the orientation read from the database with the one the player fragment
                // reports.
                mOrientation = playerRect.first;
            }
            prepared = true;
        }
        return prepared;
    }

    /**
     * Fades the mini button out only when leaving MINIMIZE. The layout and notification happen
     * only on a real state change, so repeated calls while maximized do nothing.
     */
    private void toMaximize() {
        LogUtil.logD(TAG, "toMaximize, called.");
        if (mState == State.MINIMIZE) {
            startMiniButtonAlphaAnim(View.INVISIBLE);
        }

        if (mState != State.MAXIMIZE) {
            View uiView = mPlayerFragment.getView();
            uiView.layout(mMaxPlayerRect.left, mMaxPlayerRect.top, mMaxPlayerRect.right,
                    mMaxPlayerRect.bottom);
            State from = mState;
            mState = State.MAXIMIZE;
            notifyStateChange(from, State.MAXIMIZE);
        }
    }

    /**
     * Unlike toMaximize, this reapplies the small bounds on every call; the fade-in and
     * notification still happen only on entering MINIMIZE.
     */
    private void toMinimize() {
        LogUtil.logD(TAG, "toMinimize, called.");
        View uiView = mPlayerFragment.getView();
        uiView.layout(mMinPlayerRect.left, mMinPlayerRect.top, mMinPlayerRect.right,
                mMinPlayerRect.bottom);

        if (mState != State.MINIMIZE) {
            startMiniButtonAlphaAnim(View.VISIBLE);
            State from = mState;
            mState = State.MINIMIZE;
            notifyStateChange(from, State.MINIMIZE);
        }
    }

    /**
     * topPos becomes the player's bottom, and the other edges follow the fraction that bottom has
     * travelled. With large bottom 600, small bottom 200 and topPos 380, animOffset is
     * (600-380)/400 = 0.55, so top, left and right each move 55% of the way to the small rect.
     */
    private void animatingForPortrait(int topPos) {
        LogUtil.logD(TAG, "animatingForPortrait, called.");
        if (mState == State.MINIMIZE) {
            startMiniButtonAlphaAnim(View.INVISIBLE);
        }

        float toBottom = topPos;
        float animOffset = (mMaxPlayerRect.bottom - toBottom) /
                (mMaxPlayerRect.bottom - mMinPlayerRect.bottom);
        float toTop = mMaxPlayerRect.top + (mMinPlayerRect.top - mMaxPlayerRect.top) * animOffset;
        float toLeft = mMaxPlayerRect.left +
                (mMinPlayerRect.left - mMaxPlayerRect.left) * animOffset;
        float toRight = mMaxPlayerRect.right +
                (mMinPlayerRect.right - mMaxPlayerRect.right) * animOffset;

        View uiView = mPlayerFragment.getView();
        uiView.layout((int) toLeft, (int) toTop, (int) toRight, (int) toBottom);

        // Notifies on every call, so listeners receive ANIMATE to ANIMATE repeatedly while
        // dragging.
        State from = mState;
        mState = State.ANIMATE;
        notifyStateChange(from, State.ANIMATE);
    }

    /**
     * All four edges are interpolated linearly by openRate; 0.5 places each edge midway between
     * the large and small rects. The int casts truncate the results.
     */
    private void animatingForLandScape(float openRate) {
        LogUtil.logD(TAG, "animatingForLandScape() called, openRate=" + openRate);
        if (mState == State.MINIMIZE) {
            startMiniButtonAlphaAnim(View.INVISIBLE);
        }

        float toBottom = mMaxPlayerRect.bottom +
                (mMinPlayerRect.bottom - mMaxPlayerRect.bottom) * openRate;
        float toTop = mMaxPlayerRect.top +
                (mMinPlayerRect.top - mMaxPlayerRect.top) * openRate;
        float toLeft = mMaxPlayerRect.left +
                (mMinPlayerRect.left - mMaxPlayerRect.left) * openRate;
        float toRight = mMaxPlayerRect.right +
                (mMinPlayerRect.right - mMaxPlayerRect.right) * openRate;

        View uiView = mPlayerFragment.getView();
        LogUtil.logD(TAG, "animatingForLandScape(), toTop=" + toTop + ", toLeft=" + toLeft
                + ", toRight=" + toRight + ", toBottom=" + toBottom);
        uiView.layout((int) toLeft, (int) toTop, (int) toRight, (int) toBottom);

        State from = mState;
        mState = State.ANIMATE;
        notifyStateChange(from, State.ANIMATE);
    }

    /**
     * Skips work while minimized. The ternary yields the larger of timelineTopPos and the small
     * bottom and also returns when that value is not positive. The play button is centered on the
     * player; for a player at top 100 with height 400 and an 80-pixel button, the button y is 300
     * - 40 = 260.
     */
    private void updateYCoordinatesOfControllerPanel(int timelineTopPos) {
        if (mState == State.MINIMIZE
                || (timelineTopPos <= mMinPlayerRect.bottom ? mMinPlayerRect.bottom : timelineTopPos) <= 0) {
            return;
        }
        View progressView = mProgressFragment.getView();
        View seekBarView = progressView.findViewById(R.id.seek_bar);
        View buttonView = mButtonFragment.getView();
        int seekBarViewHeight = seekBarView.getMeasuredHeight();
        int buttonViewHeight = buttonView.getMeasuredHeight();
        View playerView = mPlayerFragment.getView();
        int playerCenterY = playerView.getTop() + playerView.getHeight() /2;
        int playerBottom = playerView.getBottom();

        int progressMarginTop = playerView.getContext().getResources()
                .getDimensionPixelSize(R.dimen.highlight_player_seekbar_adjust_top);
        int buttonPosition = playerCenterY - buttonViewHeight/2;
        buttonView.setY(buttonPosition);
        // Centers the seek bar on the player's bottom edge, then adds the adjustment dimension;
        // for bottom 500, bar height 40 and adjustment 10, the y is 490.
        int progressPosition = playerBottom - seekBarViewHeight/2 + progressMarginTop;
        // Portrait projects shift up on tablets or portrait phone screens, and square projects
        // shift up on tablets; landscape projects are never shifted.
        if (mOrientation == Orientation.PORTRAIT && (isTablet() || !isLandScape())) {
            int positionAdjustment = playerView.getContext().getResources()
                    .getDimensionPixelSize(R.dimen.portrait_time_line_progress_position_adjust);
            progressPosition -= positionAdjustment;
        }
        if (mOrientation == Orientation.SQUARE && isTablet()) {
            int positionAdjustment = playerView.getContext().getResources()
                    .getDimensionPixelSize(R.dimen.square_time_line_progress_position_adjust);
            progressPosition -= positionAdjustment;
        }
        progressView.setY(progressPosition);

        // Update function buttons position if this is tablet
        if (isTablet()) {
            View functionButtonsView = mFunctionButtonsFragment.getView();
            int functionMarginTop = functionButtonsView.getContext().getResources()
                    .getDimensionPixelSize(R.dimen.highlight_player_function_buttons_margin_top);
            // On tablets the function buttons sit below the seek bar, so they follow
            // progressPosition instead of being centered on the player.
            int functionPosition = progressPosition + seekBarViewHeight + functionMarginTop;
            functionButtonsView.setY(functionPosition);
        }
    }

    /**
     * Centers the function buttons vertically on the player. For a player spanning 100 to 500 and
     * buttons 80 tall, the top is 300 - 40 = 260.
     */
    private void fitVerticalCenterPlayerWithFunctionButtons() {
        View functionButtonsView = mFunctionButtonsFragment.getView();
        float height = functionButtonsView.getMeasuredHeight();
        View playerView = mPlayerFragment.getView();
        float playerCenter = (playerView.getBottom() + playerView.getTop()) / 2f;
        float functionButtonsTop = playerCenter - height / 2f;
        functionButtonsView.setY(functionButtonsTop);
    }

    /**
     * Uses the taller of the progress view and the play/pause button as the panel height, based on
     * measured heights from the last measure pass.
     */
    private int getControllerPanelHeight() {
        View progressView = mProgressFragment.getView();
        View buttonView = mButtonFragment.getView();
        float child1Height = progressView.getMeasuredHeight();
        float child2Height = buttonView.getMeasuredHeight();

        int height = child1Height > child2Height ? (int) child1Height : (int) child2Height;
        return height;
    }

    /**
     * The same alpha goes to all three views. Exactly 0 or less makes them GONE, so they also stop
     * taking touches; any positive value makes them VISIBLE.
     */
    private void setAlphaToControllerPanel(float rate) {
        LogUtil.logD(TAG, "setAlphaToControllerPanel() called, rate=" + rate);
        View progressView = mProgressFragment.getView();
        View buttonView = mButtonFragment.getView();
        View backboardView = mBackboardFragment.getView();
        progressView.setAlpha(rate);
        buttonView.setAlpha(rate);
        backboardView.setAlpha(rate);
        if (rate <= 0f) {
            progressView.setVisibility(View.GONE);
            buttonView.setVisibility(View.GONE);
            backboardView.setVisibility(View.GONE);
        } else {
            progressView.setVisibility(View.VISIBLE);
            buttonView.setVisibility(View.VISIBLE);
            backboardView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirrors setAlphaToControllerPanel for the function buttons; callers pass the complement of
     * the panel rate so the two groups cross-fade.
     */
    private void setAlphaToFunctionButtons(float rate) {
        View functionButtonsView = mFunctionButtonsFragment.getView();
        functionButtonsView.setAlpha(rate);
        if (rate <= 0f) {
            functionButtonsView.setVisibility(View.GONE);
        } else {
            functionButtonsView.setVisibility(View.VISIBLE);
        }
    }

    private void  startMiniButtonAlphaAnim(final int toVisibility) {
        final View miniButtonView = mMiniButtonFragment.getView();
        // The listener is detached before cancelling so that the old animation's end callback
        // cannot apply its outdated target visibility after the new fade starts.
        if (mMiniButtonAlphaAnim != null) {
            mMiniButtonAlphaAnim.setAnimationListener(null);
            mMiniButtonAlphaAnim.cancel();
        }

        // Fading in goes from alpha 0 to 1 and fading out from 1 to 0; any non-VISIBLE target
        // counts as fading out.
        float from = (toVisibility == View.VISIBLE ? 0f : 1f);
        float toAlpha = (toVisibility == View.VISIBLE ? 1f : 0f);
        mMiniButtonAlphaAnim = new AlphaAnimation(from, toAlpha);
        mMiniButtonAlphaAnim.setDuration(ALPHA_ANIM_DURATION);
        mMiniButtonAlphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Forced VISIBLE at the start so that a fade-out is actually seen; the target
                // visibility is applied only at the end.
                miniButtonView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                miniButtonView.setVisibility(toVisibility);
            }
        });
        miniButtonView.startAnimation(mMiniButtonAlphaAnim);
    }

    /**
     * Runs on the caller's thread over a snapshot of the listener set.
     */
    private void notifyStateChange(State from, State to) {
        for (Listener l : mListeners) {
            l.onStateChange(from, to);
        }
    }

    private boolean isLandScape() {
        return mIsLandScape;
    }

    private boolean isTablet() {
        return mIsTablet;
    }

    /**
     * Raising the flag makes the next isPrepared refetch the large rect. Resetting the player's
     * prepared flag makes injectTimelinePos wait until the player reports ready again. Orientation
     * and the small rect are then reloaded from the project.
     */
    public void changedOrientation() {
        mIsOrientationChanged = true;
        mPlayerFragment.resetProjectPreparedFlag();
        EditableProjectDbReader dbReader = new EditableProjectDbReader();
        Project<ContentInterval, AbstractTextInterval<TextRendererInfo>, BgmInterval> project
                = dbReader.getProject(mProjectID, mPlayerFragment.getActivity().getApplicationContext(), true);
        if (project != null) {
            mOrientation = project.orientation();
        }
        setMinPlayerRect();
    }

    /**
     * Picks landscape, portrait or square dimensions by mOrientation; null and any other value use
     * the square set. The top is shared by all three.
     */
    public void setMinPlayerRect() {
        Resources res = mUiFragment.getActivity().getResources();
        float minTop = res.getDimension(R.dimen.highlight_player_minimize_top);
        float minLeft;
        float minRight;
        float minBottom;

        if (mOrientation == Orientation.LANDSCAPE) {
            minLeft = res.getDimension(R.dimen.highlight_player_minimize_left);
            minRight = res.getDimension(R.dimen.highlight_player_minimize_right);
            minBottom = res.getDimension(R.dimen.highlight_player_minimize_bottom);
        } else if (mOrientation == Orientation.PORTRAIT) {
            minLeft = res.getDimension(R.dimen.highlight_player_minimize_left_port);
            minRight = res.getDimension(R.dimen.highlight_player_minimize_right_port);
            minBottom = res.getDimension(R.dimen.highlight_player_minimize_bottom_port);
        } else {
            minLeft = res.getDimension(R.dimen.highlight_player_minimize_left_square);
            minRight = res.getDimension(R.dimen.highlight_player_minimize_right_square);
            minBottom = res.getDimension(R.dimen.highlight_player_minimize_bottom_square);
        }

        // In right-to-left layouts the rect is mirrored across the display width from getSize.
        // With width 1080, left 40 and right 400, the rect spans 680 to 1040.
        if (LayoutUtil.isRtlLayout(mUiFragment.getActivity())) {
            Display display = mUiFragment.getActivity().getWindowManager().getDefaultDisplay();
            Point real = new Point(0, 0);
            display.getSize(real);
            mMinPlayerRect = new Rect((int) (real.x - minRight), (int) minTop, (int) (real.x
                    - minLeft), (int) minBottom);
        } else {
            mMinPlayerRect = new Rect((int) minLeft, (int) minTop, (int) minRight, (int) minBottom);
        }
    }
}
