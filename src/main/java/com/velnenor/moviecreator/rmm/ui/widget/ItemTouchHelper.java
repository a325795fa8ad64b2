package com.velnenor.moviecreator.rmm.ui.widget;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.Objects;

/**
 * for RecyclerView Item Single Click and Long Click, not Scroll.
 * if parent View can't Scroll, the method requestDisallowInterceptTouchEvent() won't work.
 * onCLick() action run on 'up' action. but if long click ,the up action also occur when long click finish.
 */
public class ItemTouchHelper extends GestureDetector.SimpleOnGestureListener implements
        RecyclerView.OnChildAttachStateChangeListener, RecyclerView.OnItemTouchListener {

    /**
     * Created in attachToRecyclerView; null before that and after detachFromRecyclerView.
     */
    private GestureDetector mGestureDetector;
    private OnItemTouchListener mListener;
    private RecyclerView mTargetRecyclerView;
    /**
     * Mirrors the last disallow request. While true, events bypass the gesture detector.
     */
    private boolean mIsDisallowInterceptTouchEvent = false;

    /**
     * Constructor.
     * @param listener : OnItemTouchListener.
     */
    public ItemTouchHelper(final OnItemTouchListener listener) {
        // The listener must be non-null here, although setListener accepts null later and the
        // click handlers check for it.
        Objects.requireNonNull(listener);

        mListener = listener;
    }

    /**
     * ViewHolder implements this to receive the click listeners of ItemTouchHelper.
     */
    public interface Touchable {
        /**
         * Bind View with TouchListener.
         * @param onClickListener       View to bind onClickListener.
         * @param onLongClickListener   View to bind OnLongClickListener.
         */
        void onBindListener(View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener);

        /**
         * Unbind listeners when the view is detached from the window.
         */
        void onUnBindListener();
    }

    /**
     * Caller to implement.
     */
    public interface OnItemTouchListener {
        /**
         * Directly call from View.onClickListener.onClick().
         * @param recyclerView      recyclerView
         * @param viewHolder        viewHolder
         * @param view              view
         * @return  result of handling the click.
         */
        boolean onItemClick(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder,
                            final View view);

        /**
         * Directly call from View.onLongClickListener.onLongClick().
         * @param recyclerView      recyclerView
         * @param viewHolder        viewHolder
         * @param view              view
         * @return  true if the long click was consumed.
         */
        boolean onItemLongClick(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder,
                                final View view);
    }

    /**
     * empty class for OnItemTouchListener.
     */
    public static class SimpleOnItemTouchListener implements OnItemTouchListener {

        /**
         * No-op defaults. false leaves a click unhandled and a long click not consumed.
         */
        @Override
        public boolean onItemClick(final RecyclerView recyclerView,
                                   final RecyclerView.ViewHolder viewHolder,
                                   final View view) {
            return false;
        }

        @Override
        public boolean onItemLongClick(final RecyclerView recyclerView,
                                       final RecyclerView.ViewHolder viewHolder,
                                       final View view) {
            return false;
        }
    }

    /**
     * set OnItemTouchListener.
     * @param listener : new OnItemTouchListener
     */
    public void setListener(final OnItemTouchListener listener) {
        mListener = listener;
    }

    /**
     * Each attached Touchable holder gets its own new listener, used for both click and long
     * click. Other holders get none.
     */
    @Override
    public void onChildViewAttachedToWindow(final View view) {
        // Uses mTargetRecyclerView, so attachToRecyclerView must have run first.
        RecyclerView.ViewHolder holder = mTargetRecyclerView.getChildViewHolder(view);
        if (holder instanceof Touchable) {
            final ClickListener listener = new ClickListener(holder);
            ((Touchable) holder).onBindListener(listener, listener);
        }
    }

    @Override
    public void onChildViewDetachedFromWindow(final View view) {
        RecyclerView.ViewHolder holder = mTargetRecyclerView.getChildViewHolder(view);
        if (holder instanceof Touchable) {
            ((Touchable) holder).onUnBindListener();
        }
    }

    /**
     * Always returns false, so the RecyclerView keeps handling its own touch and scrolling. This
     * helper only observes events.
     */
    @Override
    public boolean onInterceptTouchEvent(final RecyclerView recyclerView, final MotionEvent event) {
        if (!mIsDisallowInterceptTouchEvent) {
            // Keeps the target in step with the RecyclerView actually delivering events.
            mTargetRecyclerView = recyclerView;
            mGestureDetector.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public void onTouchEvent(final RecyclerView recyclerView, final MotionEvent event) {
        // Do nothing. never run.
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(final boolean disallowIntercept) {
        mIsDisallowInterceptTouchEvent = disallowIntercept;
    }

    /**
     * set RecyclerView and add parameter.
     * @param recyclerView to attach
     */
    public void attachToRecyclerView(final RecyclerView recyclerView) {
        Objects.requireNonNull(recyclerView);

        mTargetRecyclerView = recyclerView;
        // A new detector is created on each attach, with this helper as its gesture listener.
        mGestureDetector = new GestureDetector(recyclerView.getContext(), this);
        recyclerView.addOnItemTouchListener(this);
        recyclerView.addOnChildAttachStateChangeListener(this);
    }

    /**
     * remove RecyclerView and remove all parameter.
     */
    public void detachFromRecyclerView() {
        // Requires a prior attach; mTargetRecyclerView is dereferenced before it is cleared.
        mGestureDetector = null;
        mTargetRecyclerView.removeOnItemTouchListener(this);
        mTargetRecyclerView.removeOnChildAttachStateChangeListener(this);
        mTargetRecyclerView = null;
    }

    /**
     * view click listener.
     */
    private class ClickListener implements View.OnClickListener, View.OnLongClickListener {
        private RecyclerView.ViewHolder mViewHolder;

        /**
         * Constructor.
         * @param viewHolder : RecyclerView.ViewHolder.
         */
        public ClickListener(final RecyclerView.ViewHolder viewHolder) {
            mViewHolder = viewHolder;
        }

        @Override
        public void onClick(final View view) {
            // The listener may have been set to null through setListener; then clicks are ignored.
            if (mListener != null) {
                // Don't care result for single click.
                mListener.onItemClick(mTargetRecyclerView, mViewHolder, view);
            }
        }

        @Override
        public boolean onLongClick(final View view) {
            // Without a listener this returns false, so the long click is not consumed.
            return (mListener != null) && mListener.onItemLongClick(mTargetRecyclerView, mViewHolder, view);
        }
    }
}
