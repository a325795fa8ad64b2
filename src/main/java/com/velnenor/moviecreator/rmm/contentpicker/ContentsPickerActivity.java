/*
 * Implements a GET_CONTENT picker screen. It reads the launching intent for single or multiple
 * choice, the allowed MIME types and how many contents the project already holds, then builds a
 * ViewPager of content lists with matching tabs, backed by ContentListPagerAdapter. The adapter
 * reports back through mUpdateListener: data changes refresh the action bar count in multiple
 * mode, and a single pick returns at once. In multiple mode the checked items are returned from
 * the create menu item, while back and home first clear any selection before leaving. Lifecycle
 * calls are forwarded to the adapter, and the current tab is saved by page name and reselected on
 * the next resume.
 */
package com.velnenor.moviecreator.rmm.contentpicker;

import android.content.ClipData;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.velnenor.moviecreator.rmm.BaseActivity;
import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.util.ShortcutUtil;
import com.velnenor.moviecreator.rmm.util.SystemUiVisibilitySetter;
import com.velnenor.moviecreator.rmm.util.SystemUtil;
import com.velnenor.utility.util.TaskHolder;
import com.velnenor.utility.view.ActionViewHelper;
import com.velnenor.utility.widget.AspectRatioLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class ContentsPickerActivity extends BaseActivity {

    /**
     * Bundle key for the visible tab's PageType name, so the tab is identified by its enum
     * constant rather than by its position.
     */
    private static final String KEY_CURRENT_TAB_PAGE = "contents_list_key:current_tab_page";
    /**
     * When the checked count comes within this many items of mPickLimitCount, the action bar title
     * switches from a bare count to a limit hint.
     */
    public static final int DISPLAY_LIMIT_HINT_THRESHOLD = 10;
    /**
     * Maximum contents a project can hold; mPickLimitCount is this value minus what the project
     * already contains.
     */
    public static final int CONTENT_LIMIT = 40;

    /**
     * True from onPostResume until the start of onPause; dispatchTouchEvent drops every touch
     * while it is false.
     */
    private boolean mIsResumed;
    /**
     * Work to run on the next onResume. onRestoreInstanceState fills it, onResume runs it through
     * executeAll and onPause empties it. It is created in onCreate only when MIME types were
     * supplied.
     */
    private TaskHolder mOnResumeTaskHolder;

    /**
     * Holds a PageType constant name, not an index, and getPosition maps it back to a pager
     * position.
     */
    private String mCurrentPageName;
    /**
     * Either CHOICE_MODE_NONE, where a single pick finishes at once, or CHOICE_MODE_MULTIPLE,
     * where checked items are confirmed from the menu.
     */
    private int mChoiceMode;
    private int mPickLimitCount;
    private ViewPager mViewPager;
    private ContentListPagerAdapter mPagerAdapter;

    private final ContentListPagerAdapter.UpdateListener mUpdateListener
            = new ContentListPagerAdapter.UpdateListener() {
        @Override
        public void onDataSetChanged() {
            // Only multiple mode shows a running count, so the other mode skips the menu and title
            // refresh.
            if (mChoiceMode == ListView.CHOICE_MODE_MULTIPLE) {
                updateActionModeBar();
            }
        }

        @Override
        public void onFinish(ContentListDataItem dataItem) {
            // A singleton list takes makeDataIntent's one-item branch, which puts the URI in the
            // intent's data, so RESULT_OK is returned here.
            Intent data = makeDataIntent(Collections.singletonList(dataItem));
            setResult(data != null ? RESULT_OK : RESULT_CANCELED, data);
            finish();
        }
    };

    public static final String COUNT_FORMAT = "%d";
    public static final String LABEL_FORMAT = "%d/%d";
    public static final String ACTION_GET_CONTENT = "android.intent.action.GET_CONTENT";
    public static final String EXTRA_ALLOW_MULTIPLE = "android.intent.extra.ALLOW_MULTIPLE";
    public static final String EXTRA_MIME_TYPES = "android.intent.extra.MIME_TYPES";
    public static final String EXTRA_PROJECT_CONTENTS_COUNT = "extra_project_contents_count";

    /**
     * Defaults used before the intent is read: the on-device list page and single choice.
     */
    public ContentsPickerActivity() {
        mCurrentPageName = ContentListPagerAdapter.PageType.ON_DEVICE_CONTENTS_LIST.name();
        mChoiceMode = ListView.CHOICE_MODE_NONE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Dog.d("  UI", DogFood.trc());
        // Any other action finishes the activity. Multiple selection is enabled only when
        // EXTRA_ALLOW_MULTIPLE is true; an absent extra means single choice.
        if (Objects.equals(ACTION_GET_CONTENT, getIntent().getAction())) {
            boolean allowMultiple = getIntent().getBooleanExtra(EXTRA_ALLOW_MULTIPLE, false);
            mChoiceMode = allowMultiple ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE;
        } else {
            finish();
        }

        // The theme is set before super.onCreate and setContentView so the inflated views use the
        // single or multi style.
        if (mChoiceMode == ListView.CHOICE_MODE_MULTIPLE) {
            setTheme(R.style.AppTheme_MC_ContentPicker_Multi);
        } else {
            setTheme(R.style.AppTheme_MC_ContentPicker_Single);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contents_picker);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.action_bar);

        setTitle(R.string.movie_creator2_strings_select_contents_txt);
        toolbar.setNavigationIcon(R.drawable.ic_clear_black_24dp);
        toolbar.setNavigationContentDescription(android.R.string.cancel);

        Resources res = getResources();
        SystemUtil.setStatusBarColor(getWindow(), res.getColor(R.color.primary),
                res.getColor(R.color.status_bar_scrim));
        setSupportActionBar((Toolbar) findViewById(R.id.action_bar));

        initializeLayout(getResources().getConfiguration());

        // Remaining room in the project. With 15 contents already present the limit is 40 - 15 =
        // 25; with the extra absent it stays 40. It is computed before createViewPager, which
        // hands it to the adapter.
        mPickLimitCount = CONTENT_LIMIT - getIntent().getIntExtra(EXTRA_PROJECT_CONTENTS_COUNT, 0);

        String[] mimeTypes = getIntent().getStringArrayExtra(EXTRA_MIME_TYPES);
        // Without MIME types no pager, adapter or task holder is built, and the activity finishes.
        if (mimeTypes != null) {
            createViewPager(mimeTypes);
            tabLayoutSetUp();
            // The adapter receives the MIME types only after createViewPager has built it and the
            // tabs have been bound to the pager.
            mPagerAdapter.onCreate(this, mimeTypes);

            mOnResumeTaskHolder = new TaskHolder();

            ShortcutUtil.reportCreateUsed(this);
        } else {
            finish();
        }
    }

    @Override
    protected void onStart() {
        Dog.d("  UI", DogFood.trc());
        super.onStart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The adapter is null when onCreate did not build the pager; then only the framework state
        // is saved.
        if (mPagerAdapter != null) {
            int currentPage = mViewPager.getCurrentItem();
            // Saves the name of the visible page's PageType. For example, position 1 is looked up
            // in getPageTypeList and that constant's name() is stored.
            outState.putString(KEY_CURRENT_TAB_PAGE,
                    mPagerAdapter.getPageTypeList().get(currentPage).name());
            mPagerAdapter.onSaveInstanceState(outState, getSupportFragmentManager());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        Dog.d("  UI", DogFood.trc());
        // Falls back to the on-device list when no page name was saved.
        mCurrentPageName = savedInstanceState.getString(KEY_CURRENT_TAB_PAGE,
                ContentListPagerAdapter.PageType.ON_DEVICE_CONTENTS_LIST.name());
        if (mPagerAdapter != null) {
            mPagerAdapter.onRestoreInstanceState(savedInstanceState, getSupportFragmentManager());
        }

        // The page switch is deferred to the next onResume. PageType.valueOf throws
        // IllegalArgumentException if the saved name matches no constant.
        mOnResumeTaskHolder.add(new Runnable() {
            @Override
            public void run() {
                if (mPagerAdapter == null) {
                    return;
                }
                int current = mPagerAdapter.getPosition(
                        ContentListPagerAdapter.PageType.valueOf(mCurrentPageName));
                mViewPager.setCurrentItem(current, true);
            }
        });
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        Dog.d("  UI", DogFood.trc());
        super.onResume();

        if (mChoiceMode == ListView.CHOICE_MODE_MULTIPLE) {
            updateActionModeBar();
        }

        // Runs any tab restore queued by onRestoreInstanceState, after the title refresh above.
        mOnResumeTaskHolder.executeAll();

        // Without read storage permission the picker closes.
        if (!isReadExternalStoragePermissionGranted()) {
            finish();
        }

        mPagerAdapter.onResume(this);
    }

    @Override
    protected void onPostResume() {
        Dog.d("  UI", DogFood.trc());
        super.onPostResume();
        mIsResumed = true;
    }

    @Override
    protected void onPause() {
        Dog.d("  UI", DogFood.trc());
        // The flag is cleared first so touches stop before the adapter is paused, and pending
        // resume tasks are dropped, so a queued restore that has not run yet is discarded.
        mIsResumed = false;
        mOnResumeTaskHolder.clear();
        mPagerAdapter.onPause(this);
        super.onPause();
    }

    // Touch events are ignored while the activity is not resumed.
    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        return mIsResumed && super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onStop() {
        Dog.d("  UI", DogFood.trc());
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Dog.d("  UI", DogFood.trc());
        if (mPagerAdapter != null) {
            // isChangingConfigurations tells the adapter whether this destroy is part of a
            // recreation rather than a final exit.
            mPagerAdapter.onDestroy(isChangingConfigurations());
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Dog.d("  UI", DogFood.trc());
        super.onCreateOptionsMenu(menu);
        // Single mode inflates no menu, so onPrepareOptionsMenu finds no create item.
        if (mChoiceMode == ListView.CHOICE_MODE_MULTIPLE) {
            getMenuInflater().inflate(R.menu.activity_content_picker, menu);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Dog.d("  UI", DogFood.trc());
        super.onPrepareOptionsMenu(menu);
        MenuItem itemCreate = menu.findItem(R.id.action_create_picker);
        if (itemCreate != null) {
            // When the intent reported a nonzero project count, the limit differs from 40 and the
            // create item takes the gui_add_txt title instead.
            if (mPickLimitCount != CONTENT_LIMIT) {
                itemCreate.setTitle(R.string.gui_add_txt);
            }
            itemCreate.setVisible(mChoiceMode == ListView.CHOICE_MODE_MULTIPLE);
            // Enabled only once at least one item is checked.
            itemCreate.setEnabled(mPagerAdapter != null && mPagerAdapter.getCheckedItemCount() > 0);
            ActionViewHelper.bindAttributes(menu, R.id.action_create_picker);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Dog.d("  UI", DogFood.arg("item", item));
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home acts like back. A press with items checked clears the selection and
                // refreshes the count; only with nothing checked does it finish.
                if (mPagerAdapter != null && mPagerAdapter.getCheckedItemCount() > 0) {
                    mPagerAdapter.clearChoices();
                    updateActionModeBar();
                } else {
                    finish();
                }
                return true;
            case R.id.action_create_picker:
                // A null adapter or an empty selection yields a null intent and RESULT_CANCELED;
                // otherwise the checked items are returned with RESULT_OK.
                List<ContentListDataItem> dataList = mPagerAdapter != null
                        ? mPagerAdapter.getCheckItemList() : null;
                Intent data = dataList != null && !dataList.isEmpty()
                        ? makeDataIntent(dataList) : null;
                setResult(data != null ? RESULT_OK : RESULT_CANCELED, data);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        if (mPagerAdapter != null && mPagerAdapter.getCheckedItemCount() > 0) {
            mPagerAdapter.clearChoices();
            updateActionModeBar();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        recreate();
        initializeLayout(newConfig);
    }

    private void initializeLayout(Configuration newConfig) {
        // On tablets the frame is sized from the display. A display ratio of 1.6 gives 1 / 1.6 =
        // 0.625 as the frame's ratio. The tablet layout must supply R.id.frame as an
        // AspectRatioLayout.
        if (SystemUtil.isTablet(this)) {
            View view = findViewById(R.id.frame);
            float displayAspectRatio = SystemUtil.getDisplayAspectRatio(this);
            float aspect = 1.0f / displayAspectRatio;
            ((AspectRatioLayout) view).setAspectRatio(aspect);
        }

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // set status bar & navigation bar to light theme
            SystemUiVisibilitySetter.setNavigationStatusLayoutToLight(this);
        } else {
            // set status bar & navigation bar to transparent
            SystemUiVisibilitySetter.setNavigationLayoutToTranslucent(this);
        }
    }

    private void createViewPager(String[] mimeTypes) {
        // Tab order follows PageType.getType for indexes 0 up to the enum's size minus one.
        List<ContentListPagerAdapter.PageType> pageTypeList = new ArrayList<>();
        for (int i = 0; i < ContentListPagerAdapter.PageType.values().length; i++) {
            pageTypeList.add(ContentListPagerAdapter.PageType.getType(i));
        }
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mPagerAdapter = new ContentListPagerAdapter(this, getSupportFragmentManager(),
                mimeTypes, mChoiceMode, pageTypeList,
                LoaderManager.getInstance(this), mUpdateListener, mPickLimitCount);
        mViewPager.setAdapter(mPagerAdapter);
        // Only onPageSelected is used; the scroll callbacks are left empty.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                onTabChanged(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void tabLayoutSetUp() {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager creates the tabs from the adapter's pages. Each label is then
        // replaced with its PageType's string resource, and any position without a tab is skipped.
        tabLayout.setupWithViewPager(mViewPager);

        List<ContentListPagerAdapter.PageType> pageTypeList = mPagerAdapter.getPageTypeList();
        for (int i = 0; i < pageTypeList.size(); i++) {
            ContentListPagerAdapter.PageType type = pageTypeList.get(i);
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            if (tabAt != null) {
                tabAt.setText(type.getResId());
            }
        }
    }

    private void onTabChanged(int tabPos) {
        Dog.d("  UI", DogFood.arg("position", tabPos));
        List<ContentListPagerAdapter.PageType> pageTypeList =
                mPagerAdapter.getPageTypeList();
        ContentListPagerAdapter.PageType type = pageTypeList.get(tabPos);
        // On every page selection the adapter is set up again and then given the list for the
        // chosen PageType, in that order.
        mPagerAdapter.setAdapter();
        mPagerAdapter.setItemList(type);
    }

    private void updateActionModeBar() {
        // Invalidating the menu makes onPrepareOptionsMenu run again, so the create item's enabled
        // state follows the checked count.
        supportInvalidateOptionsMenu();
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            String title;
            int checkedCount = mPagerAdapter != null ? mPagerAdapter.getCheckedItemCount() : 0;
            // With limit 40, counts 0 to 29 show just the count and 30 onward show "30/40". With
            // limit 25, counts below 15 show the count, and from 15 on the count is followed by
            // the mc_max_select string formatted with 25.
            if (checkedCount < mPickLimitCount - DISPLAY_LIMIT_HINT_THRESHOLD) {
                title = String.format(Locale.getDefault(), COUNT_FORMAT, checkedCount);
            } else if (mPickLimitCount == CONTENT_LIMIT) {
                title = String.format(Locale.getDefault(), LABEL_FORMAT, checkedCount,
                                CONTENT_LIMIT);
            } else {
                title = checkedCount +
                        String.format(Locale.getDefault(), getString(R.string.mc_max_select),
                                mPickLimitCount);
            }
            // The title is set only when its text changes.
            if (!title.equals(supportActionBar.getTitle())) {
                supportActionBar.setTitle(title);
            }
        }
    }

    private Intent makeDataIntent(List<ContentListDataItem> pickerContentsList) {
        // Both a null list and an empty list give null, which callers turn into RESULT_CANCELED.
        if (pickerContentsList == null) {
            return null;
        }
        if (pickerContentsList.size() == 1) {
            Intent dataIntent = new Intent();
            dataIntent.setData(pickerContentsList.get(0).getUri());
            return dataIntent;
        } else if (pickerContentsList.size() > 1) {
            // Works on a copy, so the caller's list stays intact. The first URI seeds the ClipData
            // through newUri with an empty label, and the rest are appended: three items give one
            // initial entry plus two added.
            List<ContentListDataItem> leftContentList = new ArrayList<>(pickerContentsList);
            ClipData clipData = ClipData.newUri(getContentResolver(), "",
                    leftContentList.remove(0).getUri());
            for (ContentListDataItem item : leftContentList) {
                clipData.addItem(new ClipData.Item(item.getUri()));
            }

            Intent dataIntent = new Intent();
            dataIntent.setClipData(clipData);

            return dataIntent;
        }
        return null;
    }

    /**
     * Static helpers that reduce the picked items to the time span they cover.
     */
    private static class TrackingUtils {

        private static final int HALF_DAY_HOUR = 12;
        private static final int DAY_OF_A_WEEK = 7;
        private static final int DAY_OF_TWO_WEEK = 14;
        private static final int DAY_OF_HALF_A_YEAR = 183;

        private static ArrayList<Long> getContentsTakenDateList(
                List<ContentListDataItem> pickerContentsList) {
            ArrayList<Long> takenDateList = new ArrayList<>();
            // Only positive getDateTime values are kept, so items without a date do not pull the
            // start back to zero.
            for (ContentListItem pickerContent : pickerContentsList) {
                long dateTime = pickerContent.getDateTime();
                if (dateTime > 0) {
                    takenDateList.add(dateTime);
                }
            }
            return takenDateList;
        }

        private static void sendGaPeriodOfPickedContents(List<ContentListDataItem> contentsList) {
            long start = 0;
            long end = 0;
            Calendar startCalendar = Calendar.getInstance();
            Calendar endCalendar = Calendar.getInstance();

            int selectedCount = contentsList.size();
            if (selectedCount == 0) {
                return;
            }

            // A single item uses getTakenDate for both ends. Several items use the sorted positive
            // getDateTime values, earliest as start and latest as end; if none is positive, both
            // stay 0.
            if (selectedCount == 1) {
                start = contentsList.get(0).getTakenDate();
                end = start;
            } else {
                ArrayList<Long> contentsTakenDateList = getContentsTakenDateList(contentsList);
                if (!contentsTakenDateList.isEmpty()) {
                    Collections.sort(contentsTakenDateList);
                    start = contentsTakenDateList.get(0);
                    end = contentsTakenDateList.get(contentsTakenDateList.size() - 1);
                }
            }
            startCalendar.setTimeInMillis(start);
            endCalendar.setTimeInMillis(end);
        }

        /**
         * Compares only the YEAR field, so a span from late one year to early the next is not in
         * one year even if it lasts a few days.
         */
        private static boolean isInOneYear(Calendar startCalendar, Calendar endCalendar) {
            return startCalendar.get(Calendar.YEAR) == endCalendar.get(Calendar.YEAR);
        }
    }

}
