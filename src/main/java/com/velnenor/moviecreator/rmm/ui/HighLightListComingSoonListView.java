/*
 * A LinearLayout that shows every item of a HighlightListComingSoonAdapter as a child, with no
 * scrolling or recycling. The adapter drives it through a DataSetObserver that rebuilds all
 * children on each change. setAdapter releases any previous adapter first, and release() unhooks
 * the observer and releases the adapter.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class HighLightListComingSoonListView extends LinearLayout {

    private HighlightListComingSoonAdapter mAdapter;

    /**
     * Each change discards every child and inflates fresh ones, passing a null convertView so no
     * view is reused.
     */
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();

            int count = mAdapter.getCount();

            // This removes without requesting layout, while each following addView requests it.
            removeAllViewsInLayout();

            for (int i = 0; i < count; i++) {
                View view = mAdapter.getView(i, null, HighLightListComingSoonListView.this);

                addView(view);
            }
        }
    };

    public HighLightListComingSoonListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(HighlightListComingSoonAdapter adapter) {
        // The old adapter's views go first, then release() unregisters and releases it and clears
        // mAdapter.
        if (mAdapter != null) {
            removeAllViewsInLayout();

            release();
        }

        // Passing null only tears down; the view then has no adapter and no children.
        if (adapter != null) {
            mAdapter = adapter;
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
    }

    /**
     * Precondition: an adapter must be set. Calling this with mAdapter null throws a
     * NullPointerException.
     */
    public void release() {
        mAdapter.unregisterDataSetObserver(mDataSetObserver);
        mAdapter.release();
        mAdapter = null;
    }
}
