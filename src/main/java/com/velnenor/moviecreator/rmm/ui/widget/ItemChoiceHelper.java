/*
 * Tracks which adapter positions are checked under none, single or multiple choice, and notifies
 * the adapter for each row whose state changes so it can redraw. Checks live in one
 * SparseBooleanArray that only ever receives true entries. Readers such as isItemChecked report
 * nothing while the mode is none. The listener returned by getSortedMapAdapterListener remaps
 * checked positions when rows are inserted, removed or moved, with per-row notifications switched
 * off during the remap. The mode and checks are carried through a Bundle by onSaveInstanceState
 * and onRestoreInstanceState.
 */
package com.velnenor.moviecreator.rmm.ui.widget;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class ItemChoiceHelper {
    @Retention(RetentionPolicy.SOURCE)
    public @interface ChoiceMode {}

    public static final int CHOICE_MODE_NONE = 0;
    public static final int CHOICE_MODE_SINGLE = 1;
    public static final int CHOICE_MODE_MULTIPLE = 2;

    private static final String KEY_SAVED_STATE = "ItemChoiceHelper_SavedState";

    private final RecyclerView.Adapter mAdapter;

    private int mChoiceMode= CHOICE_MODE_NONE;
    /**
     * Unchecking deletes the key rather than storing false, so size() equals the number of checked
     * rows.
     */
    private SparseBooleanArray mCheckStates = new SparseBooleanArray();
    /**
     * Turned off by the listener while it remaps positions, so the intermediate uncheck/check
     * steps do not each trigger notifyItemChanged.
     */
    private boolean mNotifyChanges = true;

    public ItemChoiceHelper(RecyclerView.Adapter adapter) {
        mAdapter = adapter;
    }

    /**
     * Changing mode drops every existing check and refreshes the list, so no check survives into a
     * mode that would not allow it.
     */
    public void setChoiceMode(@ChoiceMode int choiceMode) {
        if (choiceMode != mChoiceMode) {
            clearChoices();
            clearContentItemChoices();
            mChoiceMode = choiceMode;
        }
    }

    public void toggleContentItemChecked(int position) {
        if (position ==  RecyclerView.NO_POSITION) {
            return;
        }

        if (mChoiceMode != CHOICE_MODE_NONE) {
            if (mChoiceMode == CHOICE_MODE_SINGLE) {
                // In single mode the whole list is refreshed before toggling, and setItemChecked
                // then clears any other check. Toggling the already checked row therefore leaves
                // nothing checked.
                clearContentItemChoices();
            }
            setItemChecked(position, !isItemChecked(position));
        }
    }

    public void setItemChecked(int position, boolean checked) {
        if (mChoiceMode == CHOICE_MODE_NONE) {
            return;
        }

        // Nothing happens, including notification, when the row already has the requested state.
        if (isItemChecked(position) != checked) {

            if (mChoiceMode == CHOICE_MODE_SINGLE) {
                // Clearing before storing keeps at most one checked position in single mode.
                clearChoices();
            }

            if (checked) {
                mCheckStates.put(position, checked);
            } else {
                mCheckStates.delete(position);
            }

            if (mNotifyChanges) {
                mAdapter.notifyItemChanged(position);
            }
        }
    }

    public boolean isItemChecked(int position) {
        if (mChoiceMode != CHOICE_MODE_NONE) {
            // An absent key reads as false.
            return mCheckStates.get(position);
        }

        return false;
    }

    public int getCheckedItemCount() {
        return mCheckStates.size();
    }

    public int getCheckedItemPosition() {
        if (mChoiceMode != CHOICE_MODE_NONE && mCheckStates.size() == 1) {
            // Returns a position only when exactly one row is checked; none or several give
            // NO_POSITION.
            return mCheckStates.keyAt(0);
        }
        return RecyclerView.NO_POSITION;
    }

    public SparseBooleanArray getCheckedItemPositions() {
        if (mChoiceMode != CHOICE_MODE_NONE) {
            // A copy is returned, so the listener can loop over it while setItemChecked changes
            // mCheckStates.
            return mCheckStates.clone();
        }

        return null;
    }

    public void clearChoices() {
        // Keys are collected before clearing, so each notified row rebinds in its already
        // unchecked state.
        List<Integer> positions = new ArrayList<>();
        for (int i = 0, size = mCheckStates.size(); i < size; i++) {
            positions.add(mCheckStates.keyAt(i));
        }
        mCheckStates.clear();
        if (mNotifyChanges) {
            for (Integer position : positions) {
                mAdapter.notifyItemChanged(position);
            }
        }
    }

    public void clearContentItemChoices() {
        if (mNotifyChanges) {
            // Only requests a full rebind; it does not change mCheckStates itself.
            mAdapter.notifyDataSetChanged();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_SAVED_STATE, new SavedState(this));
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        SavedState savedState = savedInstanceState.getParcelable(KEY_SAVED_STATE);
        // A bundle without this key leaves the current mode and checks as they are.
        if (savedState != null) {
            mChoiceMode = savedState.choiceMode;
            mCheckStates = savedState.checkState;
        }
    }

    private SortedMapAdapter.Listener mListener = new SortedMapAdapter.Listener() {
        @Override
        public void onChanged(int position, int count) {

        }

        @Override
        public void onInserted(int position, int count) {
            if (mChoiceMode != CHOICE_MODE_NONE) {

                mNotifyChanges = false;

                SparseBooleanArray positions = getCheckedItemPositions();
                // Walks from the highest checked position down, so a check moved to p + count
                // never lands on a position still waiting to be moved. Example: checks {2, 3} with
                // one row inserted at 2 become {3, 4}. The loop stops at the first check below the
                // insertion point, because the keys are sorted ascending.
                for (int i = positions.size() - 1; -1 < i; i--) {
                    int checkedPosition = positions.keyAt(i);
                    if (checkedPosition < position) {
                        break;
                    }
                    if (positions.get(checkedPosition)) {
                        setItemChecked(checkedPosition, false);
                        setItemChecked(checkedPosition + count, true);
                    }
                }

                mNotifyChanges = true;
            }
        }

        @Override
        public void onRemoved(int position, int count) {
            if (mChoiceMode != CHOICE_MODE_NONE) {

                mNotifyChanges = false;

                SparseBooleanArray positions = getCheckedItemPositions();

                // The first pass unchecks rows inside the removed range position to position +
                // count - 1. Example: checks {1, 2, 5}, removing 2 rows at 2, leaves {1, 5}.
                for (int i = 0, size = positions.size(); i < size; i++) {
                    int checkedPosition = positions.keyAt(i);
                    if (checkedPosition >= position) {
                        if (checkedPosition > position + count - 1) {
                            break;
                        }
                        // Erase previous positions attached to this slot;
                        setItemChecked(checkedPosition, false);
                    }
                }

                // Re-read after the first pass, so the shift sees only the surviving checks. Going
                // upward is fine because each target p - count lies below p. Continuing the
                // example, 5 moves to 3, giving {1, 3}.
                positions = getCheckedItemPositions();
                for (int i = 0, size = positions.size(); i < size; i++) {
                    int checkedPosition = positions.keyAt(i);
                    if (checkedPosition >= position) {
                        setItemChecked(checkedPosition, false);
                        setItemChecked(checkedPosition - count, true);
                    }
                }

                mNotifyChanges = true;
            }
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
            if (mChoiceMode != CHOICE_MODE_NONE) {

                mNotifyChanges = false;

                // The check follows the moved row from fromPosition to toPosition, and checks of
                // the rows in between shift by one towards fromPosition.
                boolean movedChecked = isItemChecked(fromPosition);
                // Example: moving from 1 to 4 with checks {1, 3, 5}: 3 lies in (1, 4] and becomes
                // 2, 5 is unchanged, and the moved check lands on 4, giving {2, 4, 5}.
                SparseBooleanArray positions = getCheckedItemPositions();
                SparseBooleanArray shifted = new SparseBooleanArray();
                for (int i = 0, size = positions.size(); i < size; i++) {
                    int checkedPosition = positions.keyAt(i);
                    if (checkedPosition == fromPosition) {
                        continue;
                    }
                    int newPosition = checkedPosition;
                    if (fromPosition < toPosition && checkedPosition > fromPosition
                            && checkedPosition <= toPosition) {
                        newPosition = checkedPosition - 1;
                    } else if (fromPosition > toPosition && checkedPosition >= toPosition
                            && checkedPosition < fromPosition) {
                        newPosition = checkedPosition + 1;
                    }
                    shifted.put(newPosition, true);
                }
                if (movedChecked) {
                    shifted.put(toPosition, true);
                }
                // The rebuilt array replaces the old one directly and no rows are notified here.
                mCheckStates = shifted;

                mNotifyChanges = true;
            }
        }
    };

    /**
     * The checks follow inserts, removals and moves only once this listener is registered with the
     * adapter that reports them.
     */
    public SortedMapAdapter.Listener getSortedMapAdapterListener() {
        return mListener;
    }

    /**
     * Parcelable holder for the choice mode and the checked positions, stored in the bundle under
     * KEY_SAVED_STATE.
     */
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
            checkState = helper.mCheckStates;
        }

        /**
         * Reads in the same order that writeToParcel writes: the int mode first, then the array.
         */
        private SavedState(Parcel in) {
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
