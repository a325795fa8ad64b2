/*
 * Lays out every row of a HighlightListPastEventAdapter as plain child views, rebuilding all of
 * them each time the adapter reports a change.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The list view for showing past event on highlight list.
 */
public class HighlightListPastEventListView extends LinearLayout {
    private HighlightListPastEventAdapter mAdapter;

    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();

            // Old children are dropped and each row is inflated anew, because null is passed as
            // convertView.
            int count = mAdapter.getCount();
            removeAllViewsInLayout();
            for (int i = 0; i < count; i++) {
                View view = mAdapter.getView(i, null, HighlightListPastEventListView.this);
                addView(view);
            }
        }
    };

    public HighlightListPastEventListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Detaches and releases any previous adapter first; a null argument leaves no adapter
     * attached. Rows are not built until the new adapter's first change notification.
     */
    public void setAdapter(HighlightListPastEventAdapter adapter) {
        if (mAdapter != null) {
            removeAllViewsInLayout();
            release();
        }

        if (adapter != null) {
            mAdapter = adapter;
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
    }

    /**
     * Requires an attached adapter; unregisters the observer, releases the adapter's thumbnail
     * adapters and clears the reference.
     */
    public void release() {
        mAdapter.unregisterDataSetObserver(mDataSetObserver);
        mAdapter.release();
        mAdapter = null;
    }
}
