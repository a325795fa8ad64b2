package com.velnenor.moviecreator.rmm.ui.widget;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Adapter which combines two adpaters and present the adapters as single adapter for ListView.
 * This adapter is useful to display a header inside the ListView.
 */
public class JointListAdapter implements ListAdapter {

    private final ListAdapter mFirst;
    private final ListAdapter mSecond;

    /**
     * Create a joint list adapter which combines two adapters.
     *
     * @param first first adapter
     * @param second second adapter
     */
    public JointListAdapter(final ListAdapter first, final ListAdapter second) {
        // Both adapters are required; either one being null throws IllegalArgumentException.
        if (first == null || second == null) {
            throw new IllegalArgumentException();
        }
        mFirst = first;
        mSecond = second;
    }

    /**
     * One observer is registered on both adapters, so a change in either notifies it.
     */
    @Override
    public void registerDataSetObserver(final DataSetObserver observer) {
        mFirst.registerDataSetObserver(observer);
        mSecond.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(final DataSetObserver observer) {
        mFirst.unregisterDataSetObserver(observer);
        mSecond.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return mFirst.getCount() + mSecond.getCount();
    }

    @Override
    public Object getItem(final int position) {
        // Positions below the first count go to the first adapter, the rest are shifted. With 2
        // items in the first, position 5 maps to position 3 of the second.
        return mFirst.getCount() > position ? mFirst.getItem(position)
                : mSecond.getItem(position - mFirst.getCount());
    }

    @Override
    public long getItemId(final int position) {
        return mFirst.getCount() > position ? mFirst.getItemId(position)
                : mSecond.getItemId(position - mFirst.getCount());
    }

    @Override
    public boolean hasStableIds() {
        // Stable only if both adapters are.
        return mFirst.hasStableIds() && mSecond.hasStableIds();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        return mFirst.getCount() > position ? mFirst.getView(position, convertView, parent)
                : mSecond.getView(position - mFirst.getCount(), convertView, parent);
    }

    @Override
    public int getItemViewType(final int position) {
        // The second adapter's view types are offset by the first's type count to keep them apart.
        return mFirst.getCount() > position ? mFirst.getItemViewType(position)
                : mSecond.getItemViewType(position - mFirst.getCount()) + mFirst.getViewTypeCount();
    }

    @Override
    public int getViewTypeCount() {
        // The sum of both type counts.
        return mFirst.getViewTypeCount() + mSecond.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mFirst.areAllItemsEnabled() && mSecond.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(final int position) {
        return mFirst.getCount() > position ? mFirst.isEnabled(position)
                : mSecond.isEnabled(position - mFirst.getCount());
    }
}
