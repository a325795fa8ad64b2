package com.velnenor.utility.widget;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntDef;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper class that manages choice stuff for RecyclerView's
 */
public class ItemChoiceHelper {

    @IntDef(value = {CHOICE_MODE_NONE, CHOICE_MODE_SINGLE, CHOICE_MODE_MULTIPLE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ChoiceMode {}

    public static final int CHOICE_MODE_NONE = 0;
    public static final int CHOICE_MODE_SINGLE = 1;
    public static final int CHOICE_MODE_MULTIPLE = 2;

    private static final String KEY_SAVED_STATE = "ItemChoiceHelper_SavedState";

    private final RecyclerView.Adapter mAdapter;
    @ChoiceMode
    private int mChoiceMode = CHOICE_MODE_NONE;
    /**
     * Only checked positions are kept as keys, because unchecking deletes the key, so size() is
     * the checked count.
     */
    private SparseBooleanArray mCheckStates = new SparseBooleanArray();
    /**
     * This is false while the listener shifts check states, so those shifts send no per-item
     * adapter notifications.
     */
    private boolean mNotifyChanges = true;
    private SortedMapAdapter.Listener mListener = new SortedMapAdapter.Listener() {
        @Override
        public void onInserted(int position, int count) {
            if (mChoiceMode == CHOICE_MODE_NONE) {
                return;
            }

            mNotifyChanges = false;
            // Works on a copy so setItemChecked can edit mCheckStates during the loop. It walks
            // keys from the highest down, so a shifted key never lands on one not yet visited.
            // Example: checked {2, 5}, insert 2 at position 3, result {2, 7}.
            SparseBooleanArray checkedItems = getCheckedItemPositions();
            for (int i = checkedItems.size() - 1; i > -1; i--) {
                final int checkedPosition = checkedItems.keyAt(i);
                // Keys are sorted ascending, so the first key below the insertion point ends the
                // walk.
                if (checkedPosition < position) {
                    break;
                }
                if (checkedItems.get(checkedPosition)) {
                    setItemChecked(checkedPosition, false);
                    setItemChecked(checkedPosition + count, true);
                }
            }

            mNotifyChanges = true;
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
            if (mChoiceMode == CHOICE_MODE_NONE) {
                return;
            }
            mNotifyChanges = false;
            // The moved item's check follows it; checks between the two positions shift by one.
            SparseBooleanArray moved = new SparseBooleanArray();
            for (int i = 0; i < mCheckStates.size(); i++) {
                int p = mCheckStates.keyAt(i);
                if (p == fromPosition) {
                    p = toPosition;
                } else if (fromPosition < toPosition && p > fromPosition && p <= toPosition) {
                    p--;
                } else if (fromPosition > toPosition && p >= toPosition && p < fromPosition) {
                    p++;
                }
                moved.put(p, true);
            }
            mCheckStates = moved;
            mNotifyChanges = true;
        }

        @Override
        public void onRemoved(int position, int count) {
            if (mChoiceMode == CHOICE_MODE_NONE) {
                return;
            }
            mNotifyChanges = false;
            SparseBooleanArray checkedItems = getCheckedItemPositions();
            // Firstly: Uncheck everything within the removed range
            int s = checkedItems.size();
            for (int i = 0; i < s; i++) {
                int checkedPosition = checkedItems.keyAt(i);
                if (checkedPosition >= position) {
                    // position + count - 1 is the last removed index.
                    if (checkedPosition > (position + count - 1)) {
                        break;
                    }
                    setItemChecked(checkedPosition, false);
                }
            }

            // Secondly: Shift the remaining choices back by the number of removed items
            checkedItems = getCheckedItemPositions();
            s = checkedItems.size();
            for (int i = 0; i < s; i++) {
                final int checkedPosition = checkedItems.keyAt(i);
                if (checkedPosition >= position) {
                    setItemChecked(checkedPosition, false);
                    setItemChecked(checkedPosition - count, true);
                }
            }
            mNotifyChanges = true;
        }

        @Override
        public void onChanged(int position, int count) {
            // No-op. We do not want to alter the CheckState due to a change in the data.
        }
    };

    /**
     * Fully constructs the item choice helper.
     *
     * @param adapter The adapter that is used to perform items changes
     */
    public ItemChoiceHelper(RecyclerView.Adapter adapter) {
        mAdapter = adapter;
    }

    /**
     * Sets a new choice mode.
     * This operation will also clear any checked states of the items.
     *
     * @param choiceMode The new choice mode to use
     */
    public void setChoiceMode(@ChoiceMode int choiceMode) {
        // Setting the same mode again is a no-op, and existing checks survive.
        if (choiceMode == mChoiceMode) {
            return;
        }

        // Checks are cleared while the old mode is still set, so switching modes, including to
        // NONE, always drops all checks.
        clearChoices();
        clearContentItemChoices();

        mChoiceMode = choiceMode;
    }

    /**
     * Toggles the checked stated of the given position
     *
     * @param position The position where the checked state should be toggled
     */
    public void toggleContentItemChecked(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        switch (mChoiceMode) {
            case CHOICE_MODE_NONE:
                return;
            case CHOICE_MODE_SINGLE:
                // In single mode the whole list is rebound as well; the check state is toggled
                // below.
                clearContentItemChoices();
                break;
            default:
                break;
        }
        setItemChecked(position, !isItemChecked(position));
    }

    /**
     * Sets the checked state for the given position.
     *
     * @param position The position where the checked state should be set.
     * @param value <code>true</code> if the item should be checked, else
     *              <code>false</code> uncheck the item.
     */
    public void setItemChecked(int position, boolean value) {
        if (mChoiceMode == CHOICE_MODE_NONE) {
            return;
        }
        // A no-op change returns early, so it causes no notification.
        if (isItemChecked(position) == value) {
            return;
        }
        // In single mode, clearing first keeps at most one key; the previously checked item gets
        // its own change notification.
        if (mChoiceMode == CHOICE_MODE_SINGLE) {
            clearChoices();
        }
        if (value) {
            mCheckStates.put(position, true);
        } else {
            mCheckStates.delete(position);
        }
        if (mNotifyChanges) {
            mAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Tells this choice helper that the data inside has changed.
     */
    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the checked state for the given position.
     *
     * @param position The position where to retrieve the checked state from
     * @return <code>true</code> if the item is checked, <code>false</code> otherwise
     */
    public boolean isItemChecked(int position) {
        if (mChoiceMode == CHOICE_MODE_NONE) {
            return false;
        }
        // Positions that are not stored read as false.
        return mCheckStates.get(position);
    }

    /**
     * Returns the total number of checked items.
     *
     * @return Number of checked items.
     */
    public int getCheckedItemCount() {
        return mCheckStates.size();
    }

    /**
     * Returns the adapter position of the checked item
     *
     * @return The adapter position or RecyclerView.NO_POSITION if
     * not exactly one is checked
     */
    public int getCheckedItemPosition() {
        if (mChoiceMode == CHOICE_MODE_NONE || mCheckStates.size() != 1) {
            return RecyclerView.NO_POSITION;
        }

        return mCheckStates.keyAt(0);
    }

    /**
     * Returns a SparseBooleanArray with indexes as adapter position keys and values
     * denoting whether they are checked.
     * Please note that a CHOICE_MODE_NONE will always return null.
     *
     * @return a copy of the current checked state.
     */
    public SparseBooleanArray getCheckedItemPositions() {
        // A clone, so callers may change the result without affecting this helper.
        return mChoiceMode != CHOICE_MODE_NONE ? mCheckStates.clone() : null;
    }

    /**
     * Clears all checked items in the list
     */
    public void clearChoices() {
        // Positions are collected before clearing so each can still be rebound afterwards.
        List<Integer> items = new ArrayList<Integer>();
        int s = mCheckStates.size();
        for (int i = 0; i < s; i++) {
            items.add(mCheckStates.keyAt(i));
        }
        mCheckStates.clear();
        if (mNotifyChanges) {
            for (Integer position : items) {
                mAdapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * Clears all items that might be checked in it's content
     */
    public void clearContentItemChoices() {
        if (mNotifyChanges) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_SAVED_STATE, new SavedState(this));
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Without saved state, the current mode and checks are kept; otherwise the restored array
        // is used directly.
        SavedState savedState = savedInstanceState.getParcelable(KEY_SAVED_STATE);
        if (savedState != null) {
            mChoiceMode = savedState.choiceMode;
            mCheckStates = savedState.checkState;
        }
    }

    /**
     * Returns a listener that might be attached to {@link SortedMapAdapter} to handle changes
     * properly.
     *
     * @return A listener that listens after changes in the map adapter
     */
    public SortedMapAdapter.Listener getSortedMapAdapterListener() {
        return mListener;
    }

    public static class SavedState implements Parcelable {

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        private int choiceMode;
        private SparseBooleanArray checkState;

        private SavedState(ItemChoiceHelper helper) {
            choiceMode = helper.mChoiceMode;
            // Holds the helper's own array, not a copy.
            checkState = helper.mCheckStates;
        }

        private SavedState(Parcel in) {
            // The read order must match writeToParcel: mode first, then check states.
            choiceMode = in.readInt();
            checkState = in.readSparseBooleanArray();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(choiceMode);
            dest.writeSparseBooleanArray(checkState);
        }
    }
}
