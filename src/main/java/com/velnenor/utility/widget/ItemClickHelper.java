package com.velnenor.utility.widget;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.MotionEvent;
import android.view.View;

import java.util.Objects;

/**
 * Helper class that is meant to handle click stuff in a {@link RecyclerView}. This class works
 * like the AdapterView's onItemClickListener, but takes {@link ViewHolder}s and {@link View}s
 * instead, with touch handling included.
 *
 * To enable this class, attach it with {@link #attachToRecyclerView(RecyclerView)} and let your
 * ViewHolder's implement the Clickable-interface in order to work properly.
 */
public class ItemClickHelper implements RecyclerView.OnChildAttachStateChangeListener {

    /**
     * Clickable-interface that should be applied to every view holder class that uses this item
     * click listener class.
     */
    public interface Clickable {
        /**
         * Called when the listener is attached to the view. Make sure to add
         * the listener's methods to the correct components of your viewHolder.
         *
         * @param touch The touch listener
         * @param click The click listener
         * @param longClick The long click listener
         */
        void onBindListener(View.OnTouchListener touch, View.OnClickListener click,
                View.OnLongClickListener longClick);

        /**
         * Called when the listener is detached from the view. The view might change recycleObject
         * so make sure to throw away your listeners or re-bind them in the
         * {@link #onBindListener(android.view.View.OnTouchListener,
         *  android.view.View.OnClickListener,
         * android.view.View.OnLongClickListener)}-method.
         */
        void onUnBindListener();
    }

    /**
     * Callback interface that should be implemented if the user wants to listen to the clicks in
     * the RecyclerView.
     */
    public static interface OnItemClickListener {
        /**
         * Called when an item in the RecyclerView gets touched.
         *
         * @param parent The recyclerView where the event occurred
         * @param viewHolder The viewHolder that was touched
         * @param view The actual view that was touched
         * @param e The touch event
         *
         * @return <code>true</code> if the event was consumed, else
         *         <code>false</code> to allow additional click handling.
         */
        boolean onItemTouch(RecyclerView parent, ViewHolder viewHolder, View view, MotionEvent e);
        /**
         * Called when an item in the RecyclerView gets clicked.
         *
         * @param parent The recyclerView where the event occurred
         * @param viewHolder The viewHolder that was clicked
         * @param view The actual view that was clicked
         *
         * @return <code>true</code> if the event was consumed, else
         *         <code>false</code> to allow additional click handling.
         */
        boolean onItemClick(RecyclerView parent, ViewHolder viewHolder, View view);
        /**
         * Called when an item in the RecyclerView gets long-clicked.
         *
         * @param parent The recyclerView where the event occurred
         * @param viewHolder The viewHolder that was long-clicked
         * @param view The actual view that was long-clicked
         *
         * @return <code>true</code> if the event was consumed, else
         *         <code>false</code> to allow additional click handling.
         */
        boolean onItemLongClick(RecyclerView parent, ViewHolder viewHolder, View view);
    }

    /**
     * One instance per bound holder serves as touch, click and long-click listener. It reads
     * mListener and mRecyclerView at event time, so setListener also takes effect for holders that
     * are already bound.
     */
    private class ClickListener implements View.OnClickListener,
                                           View.OnLongClickListener,
                                           View.OnTouchListener {

        private ViewHolder mViewHolder;

        public ClickListener(ViewHolder viewHolder) {
            mViewHolder = viewHolder;
        }

        @Override
        public void onClick(View v) {
            // setListener accepts null, so each callback checks; with no listener, clicks do
            // nothing and touch and long click report "not consumed".
            if (mListener != null) {
                mListener.onItemClick(mRecyclerView, mViewHolder, v);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false leaves the event to the view's own handling, so clicks and long
            // clicks can still fire afterwards.
            return mListener != null && mListener
                    .onItemTouch(mRecyclerView, mViewHolder, v, event);
        }

        @Override
        public boolean onLongClick(View v) {
            return mListener != null && mListener.onItemLongClick(mRecyclerView, mViewHolder, v);
        }
    }

    /**
     * Helper simpleton class for {@link OnItemClickListener}. Does nothing by itself.
     */
    public static class SimpleOnItemClickListener implements OnItemClickListener {
        /**
         * Every method returns false, so a subclass overrides only what it needs and everything
         * else passes through unconsumed.
         */
        @Override
        public boolean onItemTouch(RecyclerView parent, ViewHolder viewHolder, View view,
                MotionEvent e) {
            return false;
        }

        @Override
        public boolean onItemClick(RecyclerView parent, ViewHolder viewHolder, View view) {
            return false;
        }

        @Override
        public boolean onItemLongClick(RecyclerView parent, ViewHolder viewHolder, View view) {
            return false;
        }
    }

    private RecyclerView mRecyclerView;
    private OnItemClickListener mListener;

    /**
     * Create the item click listener class with the given callback.
     *
     * @param listener The {@link OnItemClickListener} that should receive information about the
     *                 click events.
     */
    public ItemClickHelper(OnItemClickListener listener) {
        // The constructor rejects null, but setListener does not; the listener callbacks check for
        // null.
        mListener = Objects.requireNonNull(listener);
    }

    /**
     * Set a different OnItemClickListener to this click-handler class.
     *
     * @param listener The {@link OnItemClickListener} that should receive information about the
     *                 click events.
     */
    public void setListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
        // Needs mRecyclerView, which attachToRecyclerView sets before this listener is registered.
        ViewHolder viewHolder = mRecyclerView.getChildViewHolder(view);
        if (viewHolder instanceof Clickable) {
            // Each attach creates a new listener for the holder; holders that don't implement
            // Clickable are ignored.
            final ClickListener listener = new ClickListener(viewHolder);
            ((Clickable) viewHolder).onBindListener(listener, listener, listener);
        }
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
        ViewHolder viewHolder = mRecyclerView.getChildViewHolder(view);
        // Pairs with the bind on attach; since every attach hands out a new listener, the holder
        // should drop the previous one here.
        if (viewHolder instanceof Clickable) {
            ((Clickable) viewHolder).onUnBindListener();
        }
    }

    /**
     * Attaches this OnItemClickHelper to the given recycler view to start listening for clicks.
     *
     * @param recyclerView The RecyclerView to attach to.
     */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        // Assigned before registering, because the attach and detach callbacks read mRecyclerView.
        mRecyclerView = Objects.requireNonNull(recyclerView);
        recyclerView.addOnChildAttachStateChangeListener(this);
    }

    /**
     * Detaches this OnItemClickHelper from the attached recycler view.
     */
    public void detachFromRecyclerView() {
        // Must follow attachToRecyclerView; before that, mRecyclerView is null.
        mRecyclerView.removeOnChildAttachStateChangeListener(this);
        mRecyclerView = null;
    }
}
