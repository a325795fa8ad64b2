package com.velnenor.moviecreator.rmm.ui;

import android.support.v7.widget.RecyclerView;

import com.velnenor.moviecreator.rmm.ui.widget.SortedMapAdapter;

/**
 * Stable ids are enabled, so subclasses must return a unique id per item from getItemId that does
 * not change.
 */
abstract class CardViewAdapter<K, V> extends SortedMapAdapter<K, V, RecyclerView.ViewHolder> {

    private CardViewAdapterListener mListener;

    interface CardViewAdapterListener {
        void onItemRemoved();
    }

    public CardViewAdapter(Class<V> clazz) {
        super(clazz);
        setHasStableIds(true);
    }

    public void setListener(CardViewAdapterListener listener) {
        mListener = listener;
    }

    /**
     * Returns whether this adapter can handle a view type
     * @param viewType
     */
    abstract public boolean hasViewType(int viewType);

    /**
     * Get position of the itemView provide the data object
     * @param object
     */
    abstract public int getItemPosition(Object object);

    abstract protected boolean onRemoveItem(int position);

    /**
     * The listener is told only when onRemoveItem reports that an item was actually removed.
     */
    final public void removeItem(int position) {
        boolean itemRemoved = onRemoveItem(position);

        if (itemRemoved && mListener != null) {
            mListener.onItemRemoved();
        }
    }

    abstract protected boolean onUndoDeletion(int position);

    /**
     * The result of the undo is ignored and no listener is notified.
     */
    final public void undoDeletion(int position) {
        onUndoDeletion(position);
    }

    /**
     * Returns whether the item at the given position can be swiped or not
     * @param position
     */
    abstract public boolean isSwipeEnabled(int position);
}
