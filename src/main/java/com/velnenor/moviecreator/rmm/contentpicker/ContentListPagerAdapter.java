package com.velnenor.moviecreator.rmm.contentpicker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.util.MovieCreatorUtil;
import com.velnenor.utility.app.LazyLoaderManager;
import com.velnenor.utility.app.MemoryCacheManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This is adapter class for picker content view pager. The page data is
 * prepared by {@link ContentListDataContainer}.
 */

public class ContentListPagerAdapter extends FragmentPagerAdapter {

    /**
     * Page type contains the left most value in order to display from left.
     */
    public enum PageType {
        /**
         * Constant order fixes tab order and each page's ordinal item id, so reordering changes
         * the ids of existing pages.
         */
        ON_DEVICE_CONTENTS_LIST(R.string.mc_tab_on_device),
        VIDEO_CONTENTS_LIST(R.string.movie_creator2_strings_picker_tab_video_txt),
        SELECTED_CONTENTS_LIST(R.string.movie_creator2_strings_picker_tab_selected_txt);

        private int mStringResId;

        PageType(int resId) {
            mStringResId = resId;
        }

        public int value() {
            return this.ordinal();
        }

        /**
         * Get String resource id.
         * @return String resource id
         */
        public int getResId() {
            return mStringResId;
        }

        /**
         * Get enumerator from value of ordinal.
         * @param value ordinal value
         * @return PageType
         */
        public static PageType getType(final int value) {
            // Any value outside the ordinals falls back to the on-device tab instead of failing.
            for (PageType pageType : PageType.values()) {
                if (pageType.value() == value) {
                    return pageType;
                }
            }
            //return default tab, in case invalid index specified.
            return ON_DEVICE_CONTENTS_LIST;
        }
    }

    /**
     * Update listener for ContentListPagerAdapter.
     */
    public interface UpdateListener{
        void onDataSetChanged();

        /**
         * callback to notify to finish activity.
         * @param item selected item in normal mode.
         */
        void onFinish(ContentListDataItem item);

    }

    private MemoryCacheManager mCacheManager;
    private final int mChoiceMode;
    private LazyLoaderManager mLazyLoaderManager;

    private Context mContext;
    private List<ContentListFragmentBase> mFragmentList = new ArrayList<>();
    private final LoaderManager mLoaderManager;
    private UpdateListener mUpdateListener;
    private List<PageType> mPageTypeList = new ArrayList<>();

    private ContentListDataContainer mDataContainer = null;


    /**
     * Create container listener to get container notification.
     */
    public ContentListDataContainer.ContainerListener mContainerListener =
            new ContentListDataContainer.ContainerListener() {
        // Pushes the container's current data to every page that was created. Pages skipped at
        // construction are not in the list.
        @Override
        public void onDataSetChanged() {
            for (ContentListPagerAdapter.PageType type : getPageTypeList()) {
                setItemList(type);
            }
        }
    };

    private final ContentListFragmentBase.Listener mFragmentListener =
            new ContentListFragmentBase.Listener() {
                @Override
                public void onCheckedStateChanged(final ContentListDataItem itemSelected,
                                                  final int position) {
                    // choice mode 2 is multi choice
                    if (mChoiceMode == 2) {
                        syncChoiceItem(itemSelected, position);
                        mUpdateListener.onDataSetChanged();
                    } else {
                        mUpdateListener.onFinish(itemSelected);
                    }
                }

                @Override
                public void onRefresh(final Context context) {
                    reloadContent();
                }
            };

    /**
     * Receive the SD card intent.
     */
    private final BroadcastReceiver mSdcardBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            reloadContent();
        }
    };

    /**
     *  Class constructor.
     * @param context context
     * @param fragmentManager provides access to the fragment
     * @param mimeTypes mime types to be used in the ContentResolver#query.
     * @param choiceMode choice mode
     */
    public ContentListPagerAdapter(final Context context,
            final FragmentManager fragmentManager, final String[] mimeTypes,
            final int choiceMode, final List<PageType> pageTypeList,
            final LoaderManager loaderManager,
            final UpdateListener updateListener, final int requestCategory) {
        super(fragmentManager);
        mContext = context;
        mLoaderManager = loaderManager;
         mUpdateListener = updateListener;
        mChoiceMode = choiceMode;
        // Pages are created in the order given. Skipped types leave no gap, so positions can
        // differ from ordinals.
        for (int idx = 0; idx < pageTypeList.size(); idx++) {
            createPageByTypeValue(pageTypeList.get(idx), mimeTypes,requestCategory);
        }
    }

    private void createPageByTypeValue(PageType type, final String[] mimeTypes,
                                       final int requestCategory) {
        //If mode is not multi choice mode, skip creating selected content list
        if (type == PageType.SELECTED_CONTENTS_LIST
                && mChoiceMode != 2) {
            return;
        }

        if (type == PageType.VIDEO_CONTENTS_LIST
                && !Arrays.asList(mimeTypes).contains("video/mp4")) {
            // if video file is not supported, skip creating video contents list
            return;
        }

        // The fragment and its type are appended together so both lists stay index-aligned.
        // getItem and getItemId depend on this.
        ContentListFragmentBase fragment =
                ContentListFragmentBase.create(mChoiceMode, mimeTypes,
                        type, requestCategory);
        mFragmentList.add(fragment);
        mPageTypeList.add(type);
    }

    /**
     * Set adapter on fragment.
     */
    public void setAdapter() {
        // Fragments not yet added are skipped. onResume pushes data again through the container
        // listener.
        for (ContentListFragmentBase fragment : mFragmentList) {
            if (fragment.isAdded()) {
                fragment.setAdapter();
            }
        }
    }

    /**
     * Returns the fragment to display for a particular page.
     * @return The fragment to display for a particular page.
     */
    @Override
    public ContentListFragmentBase getItem(final int position) {
        return mFragmentList.get(position);
    }

    /**
     * Return a unique identifier for the item at the given position.
     * @param position int position
     * @return a unique identifier for the item at the given position
     */
    @Override
    public long getItemId(final int position) {
        // Returns the ordinal rather than the position, so a page keeps its id when earlier types
        // were skipped. FragmentPagerAdapter builds its fragment tag from this id.
        return mPageTypeList.get(position).value();
    }

    /**
     * Returns the index for given {@link PageType}.
     *
     * @param type {@link PageType}.
     * @return the index for given {@link PageType}.
     */
    public int getPosition(final PageType type) {
        // A type that has no page maps to position 0, the first tab.
        for (int i = 0; i < mPageTypeList.size(); i++) {
            if (mPageTypeList.get(i) == type) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Tell the number of pages to display in the tabs.
     * @return The number of pages to display in the tabs
     */
    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    /**
     * To create adapter components.
     * @param activity parent activity
     * @param mimeTypes mime types to be used in the ContentResolver#query.
     */
    public void onCreate(final AppCompatActivity activity, final String[] mimeTypes) {
        // Must run before onResume, which uses the loader manager and data container created here.
        mLazyLoaderManager = LazyLoaderManager.Factory.newYieldingLoaderManager(
                Integer.MAX_VALUE, MovieCreatorUtil.getLockProviderForImageLoader());
        mCacheManager = MemoryCacheManager.getInstance(activity);
        // The application context keeps the container from holding the activity.
        createDataContainer(activity.getApplicationContext(), mimeTypes);
    }

    private void createDataContainer(final Context context, final String[] mimeTypes) {
        mDataContainer = new ContentListDataContainer(mLoaderManager, context, mimeTypes,
                mContainerListener, mLazyLoaderManager, mCacheManager);
    }

    /**
     * Set notification for updated contents and set fragment listener.
     *
     * @param activity parent activity
     */
    public void onResume(final Activity activity) {
        // Listeners are attached before data is pushed, so fragments can report checks during the
        // refresh.
        setListenerForFragment(false);
        // A null list means nothing has been loaded yet, so a full reload is needed. Otherwise the
        // loaded data is pushed to the pages again.
        if (mDataContainer.getOnDeviceItemList() == null) {
            reloadContent();
        } else {
            mContainerListener.onDataSetChanged();
        }
        mLazyLoaderManager.resume();
        // Registration here is paired with unregistering in onPause. Unregistering a receiver that
        // was never registered throws IllegalArgumentException.
        registerForSdcardIntents(true, activity);
    }

    public void onPause(final Activity activity) {
        mLazyLoaderManager.pause();
        registerForSdcardIntents(false, activity);
    }

    /**
     * Clear stored data.
     *
     * @param start boolean
     */
    public void onDestroy(final boolean start) {
        // Fragments are detached from the listener before shutdown so no callback reaches this
        // adapter afterwards.
        setListenerForFragment(true);
        mLazyLoaderManager.shutdown();

        // When start is true, the memory cache is kept for reuse.
        if (!start) {
            mCacheManager.clear();
        }
    }

    private void registerForSdcardIntents(final boolean registerFlag, final Activity activity) {
        if (registerFlag) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_EJECT);
            filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
            filter.addAction(Intent.ACTION_MEDIA_REMOVED);
            filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            // Media intents carry a file URI. Without this scheme the filter would match none of
            // them.
            filter.addDataScheme("file");
            activity.registerReceiver(mSdcardBroadcastReceiver, filter);
        } else {
            activity.unregisterReceiver(mSdcardBroadcastReceiver);
        }
   }

    /**
     * Replace internal list by given fragment list with original order.
     * @param newFragmentList fragment list to be replaced.
     */
    private void replace(final List<ContentListFragmentBase> newFragmentList) {
        // Restored fragments keep page type order. Types with no restored fragment keep their old
        // instance at their own position, so the count still equals the page type count.
        List<ContentListFragmentBase> newList = new ArrayList<ContentListFragmentBase>();
        List<PageType> inList = new ArrayList<PageType>();
        for (ContentListFragmentBase newFragment : newFragmentList) {
            PageType pageType = newFragment.getPageType();
            inList.add(pageType);
            newList.add(newFragment);
        }

        for (PageType type : mPageTypeList) {
            //skip existing item.
            if (inList.contains(type)) {
                continue;
            }
            /** add the removed fragments as NOT ADDED
             * because those fragments are required to hold the position.
             */
            newList.add(getPosition(type), mFragmentList.get(getPosition(type)));
        }

        mFragmentList.clear();
        mFragmentList.addAll(newList);
    }

    /**
     * Set listener for fragment.
     * @param noHandle true: not call the notification.
     */
    public void setListenerForFragment(boolean noHandle) {
        for (int i = 0; i < getCount(); i++) {
            ContentListFragmentBase fragment = getItem(i);
            if (fragment != null) {
                if (noHandle) {
                    fragment.setListener(null);
                } else {
                    fragment.setListener(mFragmentListener);
                }
            }
        }
    }

    /**
     * Set item list to content list fragment.
     *
     * @param pageType PageType related to each content list fragment.
     */
    public void setItemList(final PageType pageType) {
        // An absent page type resolves to the fragment at position 0.
        ContentListFragmentBase fragment = getItem(getPosition(pageType));
        if (fragment.isAdded()) {
            fragment.setItemList(mDataContainer);
            fragment.updateSelectedItemList();
        }
    }

    /**
     * Clears the choices set on the {@link ContentsPicker} widget.
     */
    public void clearChoices() {
        mDataContainer.clearSelectedItemList();
        for (int i = 0; i < getCount(); i++) {
            ContentListFragmentBase fragment = getItem(i);
            if (fragment != null) {
                fragment.updateSelectedItemList();
            }
        }
    }

    /**
     * Returns pageType list.
     * @return PageType list
     */
    public List<PageType> getPageTypeList() {
        return mPageTypeList;
    }

    public int getCheckedItemCount() {
        return mDataContainer.getCheckedItemCount();
    }

    public List<ContentListDataItem> getCheckItemList() {
        return mDataContainer.getSelectedDataItemList();
    }

    /**
     * Update checked information to each ContentsList fragment.
     *
     * @param item the clicked {@link ContentListDataItem}.
     * @param position position in grid view.
     */
    public void syncChoiceItem(final ContentListDataItem item, final int position) {
        // The container is updated first, so fragments receive the new tag list before redrawing
        // the item.
        mDataContainer.syncCheckItem(item.getTag(), position);
        for (ContentListFragmentBase fragment : mFragmentList) {
            if (fragment.isAdded()) {
                fragment.setItemTagList(mDataContainer.getSelectedItemTagList());
                fragment.notifyItemChanged(item);
            }
        }
    }

    /**
     * Reload contents when refresh action is received.
     */
    public void reloadContent() {
        mDataContainer.reloadContentList();
    }

    /**
     * Stored data into bundle.
     *
     * @param outState Bundle
     * @param fm FragmentManager
     */
    public void onSaveInstanceState(final Bundle outState, final FragmentManager fm) {
        for (ContentListFragmentBase fragment : mFragmentList) {
            // Only fragments known to the manager can be stored. Each one is keyed by its page
            // type name, which onRestoreInstanceState uses to look it up.
            if (fragment.isDetached() || fragment.isAdded()) {
                fm.putFragment(outState, fragment.getPageType().name(), fragment);
            }
        }
        mDataContainer.onSaveInstanceState(outState);
    }

    /**
     * Restore data from bundle.
     *
     * @param savedInstanceState Bundle
     * @param fm FragmentManager
     */
    public void onRestoreInstanceState(@NonNull final Bundle savedInstanceState,
            final FragmentManager fm) {
        List<ContentListFragmentBase> newFragmentList = new ArrayList<ContentListFragmentBase>();
        // Types whose fragment was not saved are left out. replace keeps their current instances.
        for (int i = 0; i < mPageTypeList.size(); i++) {
            ContentListFragmentBase fragment =
                    (ContentListFragmentBase) fm.getFragment(savedInstanceState,
                            mPageTypeList.get(i).name());
            if (fragment != null) {
                newFragmentList.add(fragment);
            }
        }

        replace(newFragmentList);
        // Fragments are restored before the container state.
        mDataContainer.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Destroy all item.
     *
     * @param viewPager {@link ViewPager}.
     * @param position target position.
     */
    public void destroyAllItem(final ViewPager viewPager, final int position) {
        // instantiateItem returns the fragment the manager already holds for this position, or
        // creates one. Only that fragment is removed.
        ContentListFragmentBase frg = (ContentListFragmentBase) instantiateItem(viewPager, position);
        if (frg != null) {
            FragmentTransaction fragTransac =
                    frg.getFragmentManager().beginTransaction();
            fragTransac.remove(frg);
            fragTransac.commit();
        }
    }

    @Override
    public int getItemPosition(final Object object) {
        // Every page reports as changed, so notifyDataSetChanged makes the ViewPager re-query all
        // items.
        return POSITION_NONE;
    }
}
