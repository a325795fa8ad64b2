/*
 * Shows the text decoration themes in a one-row horizontal list and reports the chosen theme to an
 * OnSelectionChangeListener. Callers build it with create, which stores the project id and picked
 * color as arguments. onCreate builds the adapter, onCreateView wires the RecyclerView and its
 * click handling, and onActivityCreated picks a first item when the adapter has none checked. That
 * item comes from the saved position if there is one, otherwise from the project's current text
 * decoration. The checked item lives in the adapter's choice helper, and mSelectedPosition mirrors
 * it for saving. The listener must be set before onActivityCreated runs, because it is called
 * without a null check.
 */
package com.velnenor.moviecreator.rmm.timeline;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.DecorationTextThemeSelector.DecorationTextTheme;
import com.velnenor.moviecreator.rmm.project.ProjectHelper;
import com.velnenor.moviecreator.rmm.project.WritableProject;
import com.velnenor.moviecreator.rmm.renderer.DecorationType;
import com.velnenor.utility.app.MemoryCacheManager;
import com.velnenor.utility.view.ClickTicker;
import com.velnenor.utility.view.Dimensions;
import com.velnenor.utility.widget.ItemClickHelper;
import com.velnenor.utility.widget.OffsetItemDecoration;

public class DecorationListFragment extends Fragment {

    private static final String KEY_PROJECT_ID = "decoration_list:project_id";

    private static final String KEY_SELECTED_POSITION = "decoration_list:selected_position";

    private static final String ARG_PROJECT_ID = "decoration_list:project_id";

    private static final String ARG_PICKED_COLOR = "decoration_list:picked_color";

    private DecorationListAdapter mAdapter;

    private RecyclerView mRecyclerView;

    /**
     * Project whose current text decoration decides the first selection; it stays -1 until
     * onCreate reads it from the arguments.
     */
    private long mProjectId = -1;

    /**
     * Last position chosen by a click or restored from saved state; -1 (NO_POSITION) makes
     * onActivityCreated fall back to the project's decoration.
     */
    private int mSelectedPosition = -1;

    private OnSelectionChangeListener mOnSelectionChangeListener;

    /**
     * Tells the adapter whether the list holds focus and then redraws every row, so the rows' look
     * can follow focus.
     */
    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            mAdapter.setParentFocus(hasFocus);
            mAdapter.notifyDataSetChanged();
        }
    };

    public interface OnSelectionChangeListener {
        void onChangeDecorationSelection(DecorationTextTheme decoration);
    }

    public DecorationListFragment() {
    }

    /**
     * Use this instead of the constructor: onCreate reads both values back from these arguments,
     * and getArguments() would be null without them.
     */
    public static DecorationListFragment create(long projectId, int pickedColor) {
        Bundle args = new Bundle();
        args.putLong(ARG_PROJECT_ID, projectId);
        args.putInt(ARG_PICKED_COLOR, pickedColor);
        DecorationListFragment fragment = new DecorationListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mProjectId = getArguments().getLong(ARG_PROJECT_ID);

        new MemoryCacheManager.Config().setSizeInPercent(0.05f);

        mAdapter = new DecorationListAdapter(getActivity(),
                DecorationTextTheme.getDecorationList(), getArguments().getInt(ARG_PICKED_COLOR));

        // Saved state overrides the arguments, and the adapter restores its own checked item, so a
        // restored fragment keeps the user's choice rather than the project's.
        if (savedInstanceState != null) {
            mProjectId = savedInstanceState.getLong(KEY_PROJECT_ID, mProjectId);
            mSelectedPosition = savedInstanceState.getInt(KEY_SELECTED_POSITION, mSelectedPosition);
            mAdapter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Dimensions.initialize(getActivity());

        View rootView = inflater.inflate(R.layout.fragment_decoration_list, container, false);

        mRecyclerView = (RecyclerView) rootView.findViewById(android.R.id.list);
        mRecyclerView.requestFocus();
        mRecyclerView.setOnFocusChangeListener(mOnFocusChangeListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(OrientationHelper.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);

        // One dimension sets the space before the first item, between items and after the last
        // item, so the horizontal padding is even.
        int headerFooterSpacing = getResources().getDimensionPixelSize(
                R.dimen.list_item_decoration_offset);
        OffsetItemDecoration itemDecoration = new OffsetItemDecoration(getActivity());
        itemDecoration.setOrientation(OrientationHelper.HORIZONTAL);
        itemDecoration.setHeaderOffset(headerFooterSpacing);
        itemDecoration.setItemOffset(headerFooterSpacing, 0);
        itemDecoration.setFooterOffset(headerFooterSpacing);
        mRecyclerView.addItemDecoration(itemDecoration);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);

        ItemClickHelper itemClickHelper = new ItemClickHelper(
                new ItemClickHelper.SimpleOnItemClickListener() {

                    @Override
                    public boolean onItemClick(RecyclerView recyclerView,
                            RecyclerView.ViewHolder holder, View view) {
                        // The click is dropped when the fragment is no longer attached or when
                        // ClickTicker.tick() returns true; returning false leaves it unhandled.
                        if (getActivity() == null || ClickTicker.tick()) {
                            return false;
                        }
                        mRecyclerView.requestFocus();
                        int position = holder.getAdapterPosition();
                        // Clicking the row that is already checked does nothing, so the listener
                        // only hears real changes; NO_POSITION covers a holder no longer bound to
                        // an adapter item.
                        if (position != RecyclerView.NO_POSITION &&
                                mAdapter.getItemChoiceHelper().getCheckedItemPosition() != position) {

                            mAdapter.getItemChoiceHelper().setItemChecked(position, true);
                            mOnSelectionChangeListener.onChangeDecorationSelection(mAdapter.get(position));
                            mSelectedPosition = position;
                        }
                        return true;
                    }
                });

        itemClickHelper.attachToRecyclerView(mRecyclerView);

        mRecyclerView.setAdapter(mAdapter);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs only when nothing is checked after restore. Example: on first launch
        // mSelectedPosition is -1, so indexOfAdapterList scans for the project's decoration; if it
        // is at index 3, item 3 is checked, scrolled to and reported. If there is no project or no
        // match, nothing is selected and the listener is not called.
        if (mAdapter.getItemChoiceHelper().getCheckedItemCount() <= 0) {
            int index = mSelectedPosition;
            if (mSelectedPosition == RecyclerView.NO_POSITION) {
                index = indexOfAdapterList();
            }
            if (index < 0) {
                return;
            }

            mAdapter.getItemChoiceHelper().setItemChecked(index, true);
            scrollToPosition(index);
            mOnSelectionChangeListener.onChangeDecorationSelection(mAdapter.get(index));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The adapter writes its checked item into the same bundle after these two values.
        outState.putLong(KEY_PROJECT_ID, mProjectId);
        outState.putInt(KEY_SELECTED_POSITION, mSelectedPosition);
        mAdapter.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns the checked theme, or null when none is checked; throws IllegalStateException while
     * the fragment is not added.
     */
    public DecorationTextTheme getCurrentSelection() {
        if (!isAdded()) {
            throw new IllegalStateException();
        }
        int checked = mAdapter.getItemChoiceHelper().getCheckedItemPosition();
        if (checked == AdapterView.INVALID_POSITION) {
            return null;
        }
        return mAdapter.get(checked);
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        mOnSelectionChangeListener = listener;
    }

    /**
     * Negative positions, such as -1 from a failed lookup, are ignored; any other position makes
     * the list scroll to the item with animation.
     */
    private void scrollToPosition(int position) {
        if (position > -1) {
            mRecyclerView.smoothScrollToPosition(position);
        }
    }

    /**
     * Finds the first adapter index whose decoration type is the project's text decoration,
     * compared by identity; returns -1 when the project can't be read or no theme matches.
     */
    private int indexOfAdapterList() {
        WritableProject project = (WritableProject)new TimeLineProjectReader().
                getProject(mProjectId, getActivity(), true);
        if (project == null) {
            return -1;
        }
        DecorationType decorationType = ProjectHelper.getTextDecoration(project);
        int count = mAdapter.getItemCount();
        for (int i = 0; i < count; i++) {
            if (mAdapter.get(i).getDecorationType() == decorationType) {
                return i;
            }
        }
        return -1;
    }
}
