package com.velnenor.moviecreator.rmm.ui.widget;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import java.util.Objects;

/**
 * Hands each attached Clickable ViewHolder one listener. That listener forwards clicks, long
 * clicks and touches to a single OnItemClickListener, along with the RecyclerView and the holder.
 */
public class ItemClickHelper implements RecyclerView.OnChildAttachStateChangeListener {

    public interface Clickable {
        void onBindListener(View.OnTouchListener touchListener,
                            View.OnClickListener clickListener,
                            View.OnLongClickListener longClickListener);

        void onUnBindListener();
    }

    public interface OnItemClickListener {
        /**
         * Called when a view has been clicked.
         *
         * @param parent the RecyclerView this view is attached to.
         * @param vh the ViewHolder, the view belongs to.
         * @param view the view that has been clicked.
         *
         * @return True, if the event has been handled.
         */
        boolean onItemClick(RecyclerView parent, RecyclerView.ViewHolder vh, View view);

        /**
         * Called when a view has been long clicked.
         *
         * @param parent the RecyclerView this view is attached to.
         * @param vh the ViewHolder, the view belongs to.
         * @param view the view that has been long clicked.
         *
         * @return True, if the event has been handled.
         */
        boolean onItemLongClick(RecyclerView parent, RecyclerView.ViewHolder vh, View view);

        /**
         * Called when a view has touch motion events.
         *
         * @param parent the RecyclerView this view is attached to.
         * @param vh the ViewHolder, the view belongs to.
         * @param view the view that has received the touch motion event.
         * @param motionEvent the MotionEvent object containing full information
         * about the event.
         *
         * @return True, if the event has been handled.
         */
        boolean onItemTouch(RecyclerView parent, RecyclerView.ViewHolder vh,
                            View view, MotionEvent motionEvent);
    }

    public static class SimpleOnItemClickListener implements OnItemClickListener {
        @Override
        public boolean onItemClick(RecyclerView parent, RecyclerView.ViewHolder vh, View view) {
            return false;
        }

        @Override
        public boolean onItemLongClick(RecyclerView parent, RecyclerView.ViewHolder vh, View view) {
            return false;
        }

        @Override
        public boolean onItemTouch(RecyclerView parent, RecyclerView.ViewHolder vh, View view, MotionEvent motionEvent) {
            return false;
        }
    }

    private OnItemClickListener mListener;
    private RecyclerView mRecyclerView;

    public ItemClickHelper(OnItemClickListener listener) {
        mListener = Objects.requireNonNull(listener);
    }

    public void setListener(OnItemClickListener listener) {
        // Unlike the constructor, this accepts null. With no listener, clicks do nothing, and long
        // clicks and touches report the event as not handled.
        mListener = listener;
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
        // mRecyclerView is set by attachToRecyclerView, which also registers this callback, so it
        // is present when children attach.
        RecyclerView.ViewHolder viewHolder = mRecyclerView.getChildViewHolder(view);
        if (viewHolder instanceof Clickable) {
            // One object serves all three listener roles, and a new one is made on each attach.
            ClickListener listener = new ClickListener(viewHolder);
            ((Clickable) viewHolder).onBindListener(listener, listener, listener);
        }
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
        RecyclerView.ViewHolder viewHolder = mRecyclerView.getChildViewHolder(view);
        if (viewHolder instanceof Clickable) {
            ((Clickable) viewHolder).onUnBindListener();
        }
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = Objects.requireNonNull(recyclerView);
        recyclerView.addOnChildAttachStateChangeListener(this);
    }

    /**
     * This must follow attachToRecyclerView, because otherwise mRecyclerView is null here.
     */
    public void detachFromRecyclerView() {
        mRecyclerView.removeOnChildAttachStateChangeListener(this);
        mRecyclerView = null;
    }

    private class ClickListener implements View.OnClickListener,
            View.OnLongClickListener, View.OnTouchListener {
        private RecyclerView.ViewHolder mViewHolder;

        public ClickListener(RecyclerView.ViewHolder viewHolder) {
            mViewHolder = viewHolder;
        }

        @Override
        public void onClick(View view) {
            // mListener is read at click time, so setListener applies to holders that are already
            // bound. The result of onItemClick is ignored.
            if (mListener != null) {
                mListener.onItemClick(mRecyclerView, mViewHolder, view);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning false reports the long click as not consumed.
            return mListener != null && mListener.onItemLongClick(mRecyclerView, mViewHolder, view);
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Returning false leaves the touch event to the view's own handling.
            return mListener != null && mListener.onItemTouch(mRecyclerView, mViewHolder, view, motionEvent);
        }
    }
}
