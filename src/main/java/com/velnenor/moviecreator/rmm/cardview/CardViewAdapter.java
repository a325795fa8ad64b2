package com.velnenor.moviecreator.rmm.cardview;

import android.support.v7.widget.RecyclerView;

import com.velnenor.utility.widget.SortedMapAdapter;

/**
 * Base class for the card view adapter.
 *
 * @param <K> key
 * @param <V> value
 */
abstract class CardViewAdapter<K, V> extends SortedMapAdapter<K, V, RecyclerView.ViewHolder> {
    /**
     * Only one listener is held; setListener replaces any earlier one, and null turns notification
     * off.
     */
    private CardViewAdapterListener mListener;

    public CardViewAdapter(Class<V> valueClass) {
        super(valueClass);
        // Each child adapter asks for stable ids. CardListAdapter does not forward item ids and
        // sets this to false for itself.
        setHasStableIds(true);
    }

    /**
     * Called when an item has been removed.
     */
    interface CardViewAdapterListener {
        /**
         * Called when the item has been removed. This method must be called for undo functionality.
         */
        void onItemRemoved();
    }

    /**
     * Sets the CardViewAdapterListener.
     *
     * @param listener CardViewAdapterListener
     */
    public void setListener(CardViewAdapterListener listener) {
        mListener = listener;
    }

    /**
     * Called to remove the specified item.
     *
     * @param position the position of the item in this adapter.
     */
    public final void removeItem(int position) {
        // The listener hears only about removals that onRemoveItem reports as successful, so a
        // failed removal never offers undo.
        if (onRemoveItem(position) && mListener != null) {
            mListener.onItemRemoved();
        }
    }

    /**
     * Called to undo removal.
     *
     * @param position the position of the item in this adapter.
     */
    public final void undoDeletion(int position) {
        // The result of onUndoDeletion is ignored; callers cannot tell whether the undo worked.
        onUndoDeletion(position);
    }

    /**
     * Called to remove the specified item.
     *
     * @param position the position of the item in this adapter.
     * @return true if the removal has been successful
     */
    protected abstract boolean onRemoveItem(int position);


    /**
     * Called to undo the removal of the specified item.
     *
     * @param position the position of the item in this adapter.
     * @return true if the undo has been successful
     */
    protected abstract boolean onUndoDeletion(int position);

    /**
     * Whether the item at the position is allowed to swipe.
     *
     * @param position the position of the view.
     * @return true if this adapter supports the view to be swiped, false otherwise.
     */
    public abstract boolean isSwipeEnabled(int position);

    /**
     * Returns the adapter position of the given item.
     *
     * @param item the item
     * @return position the position of the view.
     */
    public abstract int getItemPosition(Object item);

    /**
     * Whether this adapter has the given view type.
     *
     * @param viewType the view type, as returned by {@link #getItemViewType(int)}.
     * @return true if this adapter has the view, false otherwise.
     */
    public abstract boolean hasViewType(int viewType);
}
