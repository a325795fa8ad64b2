/*
 * Builds the scrollable grid for one page of a content picker. A static factory picks the subclass
 * for a page type. The lifecycle methods create and tear down a recycler view, a lazy loader and
 * an adapter, and each subclass turns a data container into rows through getDataSet.
 * createListData sorts items newest first and splits them into a recent section, per-month
 * sections and per-year sections. Each section is led by a separator and, when long, a see-all
 * entry that the click handler uses to open or close it. The adapter is attached at once for the
 * first view, or later through setAdapter, and user actions reach the host only through the
 * Listener.
 */
package com.velnenor.moviecreator.rmm.contentpicker;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.ui.widget.MultipleSwipeRefreshLayout;
import com.velnenor.moviecreator.rmm.util.MovieCreatorUtil;
import com.velnenor.utility.app.LazyLoaderManager;
import com.velnenor.utility.app.MemoryCacheManager;
import com.velnenor.utility.util.TaskHolder;
import com.velnenor.utility.view.ClickTicker;
import com.velnenor.utility.view.Dimensions;
import com.velnenor.utility.widget.ItemClickHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * Fragment showing contents list in grid view.
 */
public abstract class ContentListFragmentBase extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Tag header given to the recent section in createListData, used there in place of a formatted
     * date.
     */
    private static final String RECENT_SEE_ALL_SEPARATOR_TAG = "recent";

    public static final String ARG_CHOICE_MODE = "content_list:choice_mode";

    public static final String ARG_MIME_TYPES = "content_list:mime_types";

    public static final String ARG_PICK_LIMIT = "content_list:pick_limit";

    /**
     * Number of content items a collapsed section shows; a longer section gets see-all entries and
     * is cut to this many items plus its separator and see-all entry.
     */
    private static final int SEE_ALL_DEFAULT_COUNT = 12;

    /**
     * Read from the arguments in onCreate, keeping 0 when the key is absent.
     */
    private int mChoiceMode = 0;
    /**
     * Never null, because setListener swaps null for the no-op listener, so callers invoke it
     * without checks.
     */
    protected Listener mListener = new NullListener();
    private RecyclerView mRecyclerView;
    private ContentListAdapter mAdapter;
    private GridLayoutManager mLayoutManager;
    private LazyLoaderManager mLoaderManager;
    private MultipleSwipeRefreshLayout mSwipeRefresh;
    /**
     * Holds the runnable that attaches the adapter; onCreateView queues it and either runs it at
     * once or leaves it for setAdapter.
     */
    private TaskHolder mResumeTaskHolder;
    /**
     * True from onCreate until the held runnable first attaches the adapter; onCreateView uses it
     * to attach at once only for the first view after onCreate.
     */
    private boolean mIsOnCreate = false;

    /** Text shown when the contents list is empty. */
    private TextView mEmptyView;



    /**
     * Packs the choice mode, MIME types and pick limit into the arguments and picks the subclass
     * for the page type; any page type not listed falls back to the on-device list.
     */
    public static ContentListFragmentBase create(
            int choiceMode, String[] mimeTypes, ContentListPagerAdapter.PageType pageType, int pickLimit) {
        Bundle args = new Bundle();
        args.putInt(ARG_CHOICE_MODE, choiceMode);
        args.putStringArray(ARG_MIME_TYPES, mimeTypes);
        args.putInt(ARG_PICK_LIMIT, pickLimit);
        ContentListFragmentBase fragment;
        switch (pageType) {
            case ON_DEVICE_CONTENTS_LIST:
                fragment = new ContentListFragmentOnDevice();
                break;
            case VIDEO_CONTENTS_LIST:
                fragment = new ContentListFragmentVideo();
                break;
            case SELECTED_CONTENTS_LIST:
                fragment = new ContentListFragmentSelected();
                break;
            default:
                fragment = new ContentListFragmentOnDevice();
                break;
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Dog.d("  UI", DogFood.ins(this));

        mIsOnCreate = true;
        mResumeTaskHolder = new TaskHolder();

        // The menu callbacks below run only if menu participation is turned on again later.
        setHasOptionsMenu(false);
        Bundle args = getArguments();
        mChoiceMode = args.getInt(ARG_CHOICE_MODE, mChoiceMode);

        // Built here rather than with the view, so it survives view re-creation until onDestroy
        // shuts it down; onResume and onPause resume and pause it.
        mLoaderManager = LazyLoaderManager.Factory.newYieldingLoaderManager(
                Integer.MAX_VALUE,
                MovieCreatorUtil.getLockProviderForImageLoader());
        MemoryCacheManager memoryCacheManager = MemoryCacheManager.getInstance(getActivity());
        // A missing pick-limit argument reads as 0.
        int limit = args.getInt(ARG_PICK_LIMIT);
        mAdapter = new ContentListAdapter(getActivity(), memoryCacheManager, mLoaderManager, limit);
        // Restores the state the adapter wrote in onSaveInstanceState.
        if (null != savedInstanceState) {
            mAdapter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Dog.d("  UI", DogFood.ins(this));
        mLoaderManager.resume();
    }

    @Override
    public void onPause() {
        Dog.d("  UI", DogFood.ins(this));
        mLoaderManager.pause();
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Dog.d("  UI", DogFood.ins(this));

        // Configurationの変更に伴いアダプターを入れ替える為、positionを保存
        GridLayoutManager layoutManager = (GridLayoutManager)mRecyclerView.getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        // Configurationの変更に伴って表示列数を修正する
        mLayoutManager = new GridLayoutManager(getActivity(),
                getResources().getInteger(R.integer.content_list_span_count));
        mLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The same adapter is set again on the new layout manager, then the first visible position
        // taken above is scrolled back to, since the new manager does not carry the old scroll
        // offset.
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.scrollToPosition(position);    // リフレッシュ前と同じ位置にスクロール

    }

    @NonNull
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dog.d("  UI", DogFood.ins(this));

        Dimensions.initialize(getActivity());
        View v = inflater.inflate(R.layout.fragment_content_list, container, false);

        mRecyclerView = (RecyclerView) v.findViewById(android.R.id.list);
        mRecyclerView.setVerticalScrollBarEnabled(true);
        mLayoutManager = new GridLayoutManager(getActivity(),
                getResources().getInteger(R.integer.content_list_span_count));
        mLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // With change animations off, notifyItemChanged and notifyDataSetChanged redraw rows in
        // place without the default cross-fade.
        DefaultItemAnimator anim = new DefaultItemAnimator();
        anim.setSupportsChangeAnimations(false);
        mRecyclerView.setItemAnimator(anim);
        // Declares that adapter changes never alter the recycler view's own size, so it can skip
        // re-measuring itself on item changes.
        mRecyclerView.setHasFixedSize(true);

        mItemClickHelper.attachToRecyclerView(mRecyclerView);

        // On the first view after onCreate the task runs at once; on a re-created view mIsOnCreate
        // is already false, so the recycler view has no adapter until setAdapter is called.
        mResumeTaskHolder.add(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.setAdapter(mAdapter);
                mIsOnCreate = false;
            }
        });
        if (mIsOnCreate) mResumeTaskHolder.executeAll();

        mSwipeRefresh = (MultipleSwipeRefreshLayout)v.findViewById(R.id.refresh);
        mSwipeRefresh.setOnRefreshListener(this);
        mSwipeRefresh.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.accent));

        mEmptyView = (TextView)v.findViewById(R.id.no_content);
        // Stays hidden until a subclass's getDataSet reports an empty list through
        // setViewVisibility.
        mEmptyView.setVisibility(View.GONE);

        return v;
    }

    /**
     * Runs the held tasks, which attach the adapter to the current recycler view; a re-created
     * view needs this, because onCreateView does not attach it there.
     */
    public void setAdapter() {
        mResumeTaskHolder.executeAll();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Dog.d("  UI", DogFood.ins(this));
        mAdapter.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        Dog.d("  UI", DogFood.ins(this));
        // The click helper and the adapter are detached before the view references are dropped, so
        // the adapter, which outlives the view, no longer points at the destroyed recycler view.
        mItemClickHelper.detachFromRecyclerView();
        mRecyclerView.setAdapter(null);
        mRecyclerView = null;
        mSwipeRefresh.setOnRefreshListener(null);
        mSwipeRefresh = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Dog.d("  UI", DogFood.ins(this));
        // Ends the loader created in onCreate; nothing restarts it afterwards.
        mLoaderManager.shutdown();
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Dog.d("  UI", DogFood.ins(this));
        inflater.inflate(R.menu.fragment_content_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Dog.d("  UI", DogFood.ins(this));
        // The selection is ignored while detached or when ClickTicker.tick() returns true.
        if (getActivity() == null || ClickTicker.tick()) {
            return false;
        }

        item.getItemId();

        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onRefresh() {
        // Skipped while detached, since the listener needs a context.
        if(getActivity() != null) {
            mListener.onRefresh(getActivity());
        }
    }

    public void setListener(Listener listener) {
        mListener = null == listener ? new NullListener() : listener;
    }

    /**
     * Host callback: onCheckedStateChanged fires when a content cell is tapped, together with the
     * adapter's pick limit, and onRefresh fires on a pull-to-refresh.
     */
    public interface Listener {
        void onCheckedStateChanged(ContentListDataItem item, int pickLimit);
        void onRefresh(Context context);
    }

    /**
     * No-op listener in place whenever none is set, so taps and refreshes before setListener are
     * simply dropped.
     */
    private static class NullListener implements Listener {
        public void onCheckedStateChanged(ContentListDataItem item, int pickLimit) {}
        public void onRefresh(Context context) {}
    }

    /**
     * It updates the selected content list.
     */
    public void updateSelectedItemList() {
        // Does nothing before onCreate has built the adapter.
        if (null == mAdapter) {
            return;
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Shows either the grid or the empty text; both views are null-checked because this can run
     * before onCreateView or after onDestroyView clears the recycler view.
     */
    protected void setViewVisibility(boolean isEmpty) {
        if (mRecyclerView != null) {
            mRecyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        }
        if (mEmptyView != null) {
            mEmptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Applies the checked tags first, which also stops the refresh spinner, then replaces the rows
     * with the subclass's grouped data; getDataSet also switches the empty view.
     */
    public void setItemList(ContentListDataContainer dataContainer) {
        setItemTagList(dataContainer.getSelectedItemTagList());

        mAdapter.setListData(getDataSet(dataContainer));
    }

    protected abstract List<ContentListData> getDataSet(ContentListDataContainer dataContainer);

    protected abstract ContentListPagerAdapter.PageType getPageType();

    protected void setRefreshing(boolean refreshing) {
        // Needs a live view, because mSwipeRefresh is set in onCreateView and cleared in
        // onDestroyView.
        mSwipeRefresh.setRefreshing(refreshing);
    }

    public void setItemTagList(Set<String> itemTagList) {
        // New data ends any pull-to-refresh, so the spinner is stopped before the tags reach the
        // adapter.
        setRefreshing(false);
        mAdapter.setCheckedItemTagList(itemTagList);
    }

    /**
     * A field initializer, so it exists before onCreateView attaches it and after onDestroyView
     * detaches it.
     */
    private final ItemClickHelper mItemClickHelper =
            new ItemClickHelper(new ItemClickHelper.SimpleOnItemClickListener() {
        public boolean onItemClick(
                RecyclerView parent, RecyclerView.ViewHolder viewHolder, View view) {

            if (getActivity() == null) {
                return false;
            }

            // Taps are ignored while the refresh spinner is showing.
            if(mSwipeRefresh != null && mSwipeRefresh.isRefreshing()) {
                return false;
            }

            int position = viewHolder.getAdapterPosition();
            // NO_POSITION means the holder has no adapter position, for example while a data
            // change is still pending.
            if (position == RecyclerView.NO_POSITION) {
                return false;
            }

            // view type 1: content item, view type 2: "see all" item
            if (viewHolder.getItemViewType() == 1) {

                // A content cell only reports to the listener; this fragment changes no checked
                // state itself.
                ContentListDataItem dataItem = (ContentListDataItem) mAdapter.get(position);
                mListener.onCheckedStateChanged(dataItem, mAdapter.getPickLimitCount());
            } else if (viewHolder.getItemViewType() == 2) {
                boolean isOpen = true;
                TextView label = (TextView) viewHolder.itemView.findViewById(R.id.see_all_label);
                // The label's current text gives the state: if it matches the see-less string, the
                // section is open and this tap closes it; any other text opens it.
                if (label.getText().equals(getString(R.string.movie_creator2_strings_see_less_txt))) {
                    isOpen = false;
                    // Scroll to closed first item position.
                    int firstItem = mAdapter.getCloseItemPosition(position);
                    mLayoutManager.scrollToPositionWithOffset(firstItem, 0);
                }
                // Open or close list.
                mAdapter.updateContentsList(position, isOpen);
                mAdapter.notifyDataSetChanged();
            }
            return true;
        }
    });

    public void notifyItemChanged(ContentListDataItem item) {
        int position = mAdapter.indexOf(item);
        mAdapter.notifyItemChanged(position);
    }

    /**
     * Sorts the items newest first in a TreeSet together with two border markers, then cuts the
     * set at them. Items after the three-weeks-ago border form the recent section, items from
     * there back to the month border are split by month, and older items are split by year. The
     * exclusive head, sub and tail views leave both markers out. An item timed exactly at a border
     * sorts after it and so falls in the older bucket. Items the comparator finds equal collapse
     * to one.
     */
    protected List<ContentListData> createListData(List<ContentListDataItem> itemList) {
        List<ContentListData> listData = new ArrayList<ContentListData>();
        List<ContentListItem> contentItems = new ArrayList<ContentListItem>();
        TreeSet<ContentListItem> dateSet = new TreeSet<ContentListItem>(new ContentListItemComparator());
        dateSet.addAll(itemList);

        Calendar cal = Calendar.getInstance();
        long nowTime = System.currentTimeMillis();
        cal.setTimeInMillis(nowTime);
        cal.add(Calendar.WEEK_OF_YEAR, -3); // 3 weeks
        ContentListItem recentBorder = new ContentListItem(cal.getTimeInMillis());
        dateSet.add(recentBorder);

        cal.setTimeInMillis(nowTime);
        cal.add(Calendar.MONTH, -9);
        // Example: nine months back from mid-month stays mid-month, and this moves it to
        // 23:59:59.999 on that month's last day. So all of that month goes to the per-year
        // sections, and the monthly ones cover the eight months after it plus the current month.
        moveToLastOf(Calendar.DAY_OF_MONTH, cal);

        ContentListItem monthBorder = new ContentListItem(cal.getTimeInMillis());
        dateSet.add(monthBorder);

        // make recent item
        contentItems.addAll(dateSet.headSet(recentBorder, false));

        // The recent section's separator carries Long.MAX_VALUE as its time and the fixed recent
        // tag as its header, instead of a date.
        if (!contentItems.isEmpty()) {
            // there is a recent mode content.
            insertSeparatorItems(contentItems, listData,
                    new ContentListSeparatorItem(Long.MAX_VALUE, Calendar.WEEK_OF_YEAR),
                    RECENT_SEE_ALL_SEPARATOR_TAG);
            // The clear is needed because contentItems is reused for the next bucket and
            // insertSeparatorItems has just added entries into it.
            contentItems.clear();
        }

        contentItems.addAll(dateSet.subSet(recentBorder, false, monthBorder, false));

        if (!contentItems.isEmpty()) {
            insertContentListSeparatorItems(contentItems, listData, Calendar.MONTH);
            contentItems.clear();
        }

        contentItems.addAll(dateSet.tailSet(monthBorder, false));
        if (!contentItems.isEmpty()) {
            insertContentListSeparatorItems(contentItems, listData, Calendar.YEAR);
            contentItems.clear();
        }

        return listData;
    }

    /**
     * Precondition: contentItems is non-empty and sorted newest first, as createListData gives it,
     * since get(0) is read at once. Items gather in tmp while the Calendar field keeps the value
     * of the run's first item held in date2, and each run becomes one section. Only that field is
     * compared, not the year; for MONTH this holds because the monthly bucket spans nine
     * consecutive months, so no month number repeats. The list is drained as items move out.
     */
    private void insertContentListSeparatorItems(List<ContentListItem> contentItems,
            List<ContentListData> listData, int separatorQuantity) {
        List<ContentListItem> tmp = new ArrayList<ContentListItem>();
        Calendar date1 = Calendar.getInstance();
        Calendar date2 = Calendar.getInstance();

        date2.setTimeInMillis(contentItems.get(0).getDateTime());
        int target = date2.get(separatorQuantity);
        // "yyyy" labels yearly sections; monthly ones get the year and the full English month
        // name.
        String format = separatorQuantity == Calendar.YEAR ? "yyyy" : "yyyy MMMM";
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
        String tagHeader;

        int size = contentItems.size();
        for (int i = 0; i < size; i++) {
            // sorted newest first
            ContentListItem item = contentItems.remove(0);
            date1.setTimeInMillis(item.getDateTime());
            // Example: months 5, 5 and 4 put the first two in tmp; the third differs, so a
            // two-item section is emitted and tmp restarts with the third.
            if (target != date1.get(separatorQuantity)) {
                int index = tmp.size() - 1;
                // The header comes from the run's last and oldest item, while the separator
                // carries the time of the run's newest item, held in date2.
                tagHeader = sdf.format(tmp.get(index).getDateTime());
                insertSeparatorItems(tmp, listData,
                        new ContentListSeparatorItem(date2.getTimeInMillis(), separatorQuantity),
                        tagHeader);
                tmp.clear();
                date2.setTimeInMillis(item.getDateTime());
                target = date2.get(separatorQuantity);
            }
            tmp.add(item);
        }
        // Emits the final run, which the loop never emits because no later item differs from it.
        tagHeader = sdf.format(tmp.get(tmp.size() - 1).getDateTime());
        insertSeparatorItems(tmp, listData,
                new ContentListSeparatorItem(date2.getTimeInMillis(), separatorQuantity),
                tagHeader);
    }

    /**
     * Prepends the separator to the caller's list, then builds part2 with the separator and every
     * item, and part1 the same when there are at most 12 items. Example: 20 items make 21 entries,
     * more than 13, so part2 gets a see-all entry in front (22 entries) and part1 takes a see-all
     * entry, the separator and the 12 newest items (14 entries). With 12 items, both parts hold
     * the same 13 entries. Both see-all entries take the oldest item's time and differ only in
     * their flag.
     */
    private void insertSeparatorItems(List<ContentListItem> contentItems,
            List<ContentListData> listData, ContentListSeparatorItem separator, String tagHeader) {
        List<ContentListItem> part1 = new ArrayList<ContentListItem>();
        List<ContentListItem> part2 = new ArrayList<ContentListItem>();

        contentItems.add(0, separator);
        part2.addAll(contentItems);

        if (contentItems.size() > SEE_ALL_DEFAULT_COUNT + 1) {
            part2.add(0, new ContentListSeeAllItem(
                    contentItems.get(contentItems.size()-1).getDateTime(), tagHeader, false));
            contentItems.add(0, new ContentListSeeAllItem(
                    contentItems.get(contentItems.size()-1).getDateTime(), tagHeader, true));
            part1.addAll(contentItems.subList(0, SEE_ALL_DEFAULT_COUNT + 2));
        } else {
            part1.addAll(contentItems);
        }
        listData.add(new ContentListData(part1, part2));
    }

    /**
     * Sets the max value to {@link Calendar#HOUR_OF_DAY}, {@link Calendar#MINUTE},
     * {@link Calendar#SECOND}, {@link Calendar#MILLISECOND} and the given field
     * of {@code cal}.
     *
     * @param field the field of cal.
     * @param cal the instance of {@code Calendar}.
     */
    private void moveToLastOf(int field, Calendar cal) {
        // The time fields are set before the given field, and the caller shifts the month
        // beforehand, so getActualMaximum for the day sees the intended month, for example 30 for
        // a 30-day month.
        cal.set(Calendar.HOUR_OF_DAY, cal.getActualMaximum(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, cal.getActualMaximum(Calendar.MINUTE));
        cal.set(Calendar.SECOND, cal.getActualMaximum(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, cal.getActualMaximum(Calendar.MILLISECOND));
        cal.set(field, cal.getActualMaximum(field));
    }
}
