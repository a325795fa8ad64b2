package com.velnenor.moviecreator.rmm.contentpicker;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.velnenor.utility.app.LazyLoaderManager;
import com.velnenor.utility.app.MemoryCacheManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A class to manage items for the content-selecting list.
 */
public class ContentListDataContainer implements LoaderManager.LoaderCallbacks {

    private static final String KEY_CHECKED_CONTENT_ITEMS =
            "content_list_data_container:checked_content_items";

    private static final int LOADER_ID = 101;

    private final LoaderManager mLoaderManager;

    private final Context mContext;

    /**
     * This can hold tags with no matching loaded item, for example after a restore or a reload.
     * Readers filter it against the on-device data.
     */
    private Set<String> mSelectedContentTagList = new HashSet<>();

    private ContainerListener mContainerListener;

    private ContentListDataLoader.Data mData = new ContentListDataLoader.Data();

    public ContentListDataContainer(LoaderManager loaderManager,
                                    Context context,
                                    String[] externalPaths,
                                    ContainerListener listener,
                                    LazyLoaderManager lazyLoaderManager,
                                    MemoryCacheManager memoryCacheManager) {
        mLoaderManager = loaderManager;
        mContext = context;
        setContainerListener(listener);
        // The listener is set before initLoader because a loader that already holds data can
        // deliver it right away. That delivery calls mContainerListener.
        mLoaderManager.initLoader(LOADER_ID, ContentListDataLoader.args(externalPaths), this);

    }

    /**
     * Called when the "onSaveInstanceState" of the container activity is called.
     * @param outState The Bundle into which data should be placed.
     */
    public void onSaveInstanceState(Bundle outState) {
        // The raw tag set is saved, including tags that no longer match a loaded item, so a
        // restore brings back exactly what was stored.
        outState.putStringArray(KEY_CHECKED_CONTENT_ITEMS, mSelectedContentTagList.toArray(
                new String[mSelectedContentTagList.size()]));
    }

    /**
     * Called when the "onRestoreInstanceState" of the container activity is called.
     * @param savedInstanceState The Bundle which have been saved in onSaveInstanceState.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Clearing first makes the restored set replace the current one instead of merging with
        // it. If the bundle has no array, the selection ends up empty.
        mSelectedContentTagList.clear();
        String[] contentItemList = savedInstanceState.getStringArray(KEY_CHECKED_CONTENT_ITEMS);
        if (contentItemList != null) {
            mSelectedContentTagList.addAll(Arrays.asList(contentItemList));
        }
        mContainerListener.onDataSetChanged();
    }

    /**
     * Sets ContainerListener.
     * @param containerListener The container listener.
     */
    public void setContainerListener(ContainerListener containerListener) {
        mContainerListener = containerListener;
    }

    /**
     * Gets the list of the selected items' tags.
     * @return The list of the selected items' tags.
     */
    public Set<String> getSelectedItemTagList() {
        // Only tags of currently loaded on-device items are returned. Stale tags stay stored but
        // are left out here, and video data is never checked.
        Set<String> ret = new HashSet<>();
        for (ContentListDataItem item : mData.getOnDeviceData()) {
            if (mSelectedContentTagList.contains(item.getTag())) {
                ret.add(item.getTag());
            }
        }
        return ret;
    }

    /**
     * Gets the list of the all items on the device.
     * @return The list of the all items on the device.
     */
    public List<ContentListDataItem> getOnDeviceItemList() {
        // An empty list is reported as null, so callers must check for null rather than for
        // emptiness.
        if (mData.getOnDeviceData().isEmpty()) {
            return null;
        }

        return mData.getOnDeviceData();
    }

    /**
     * Gets the list of the video items.
     * @return The list of the video items.
     */
    public List<ContentListDataItem> getVideoItemList() {
        if (mData.getVideoData().isEmpty()) {
            return null;
        }

        return mData.getVideoData();
    }

    /**
     * Returns whether network error occurs.
     * @return Whether network error occurs.
     */
    public boolean hasNetworkError() {
        return mData.hasNetworkError();
    }

    /**
     * Returns whether Facebook login error occurs.
     * @return Whether Facebook login error occurs.
     */
    public boolean hasFbLoginError() {
        return mData.hasFbLoginError();
    }

    /**
     * Returns whether Facebook permission error occurs.
     * @return Whether Facebook permission error occurs.
     */
    public boolean hasFbPermissionError() {
        return mData.hasFbPermissionError();
    }

    /**
     * Gets the number of the checked items.
     * @return The number of the checked items.
     */
    public int getCheckedItemCount() {
        // The count covers only selected tags that match loaded on-device items, not the size of
        // the stored set.
        List<ContentListDataItem> selectedList = getSelectedDataItemList();
        if (selectedList == null || selectedList.isEmpty()) {
            return 0;
        }

        return selectedList.size();
    }

    /**
     * Gets the list of the selected data items.
     * @return The list of the selected data items.
     */
    public List<ContentListDataItem> getSelectedDataItemList() {
        List<ContentListDataItem> selectedList = new ArrayList<>();
        for (ContentListDataItem item : mData.getOnDeviceData()) {
            if (mSelectedContentTagList.contains(item.getTag())) {
                selectedList.add(item);
            }
        }

        return selectedList;
    }

    /**
     * Updates the list of the selected items.
     * @param selectedItemTag It will be added to list if it is not already in the list. Otherwise
     *                        it will be removed from the list.
     * @param maxSelectedNumber The max number of the selected items.
     */
    public void syncCheckItem(String selectedItemTag, int maxSelectedNumber) {
        // This toggles the tag. A new tag is added only while the stored set is below the limit,
        // and stale tags count toward it. For example, with max 3 and 3 stored tags, a new tag is
        // silently ignored. No listener is notified here.
        if (mSelectedContentTagList.contains(selectedItemTag)) {
            mSelectedContentTagList.remove(selectedItemTag);
        } else if (mSelectedContentTagList.size() < maxSelectedNumber) {
            mSelectedContentTagList.add(selectedItemTag);
        }
    }

    /**
     * Clears selected item list.
     */
    public void clearSelectedItemList() {
        mSelectedContentTagList.clear();
        mContainerListener.onDataSetChanged();
    }

    /**
     * Removes the given tags from the selected item list.
     * @param removedTags The tags to be removed from the selected item list.
     */
    public void removeItems(Set<String> removedTags) {
        mSelectedContentTagList.removeAll(removedTags);

        mContainerListener.onDataSetChanged();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Only LOADER_ID is handled; any other id gets no loader.
        if (id != LOADER_ID) {
            return null;
        } else {
            return new ContentListDataLoader(mContext, args);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        if (loader.getId() == LOADER_ID) {
            onDataSetChanged((ContentListDataLoader.Data) data);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoaderReset(Loader loader) {
        if (loader.getId() == LOADER_ID) {
            // On reset, the data the loader still holds is reused rather than dropped.
            onDataSetChanged(((ContentListDataLoader)loader).getData());
        }
    }

    /**
     * Reloads data.
     */
    public void reloadContentList() {
        Loader loader = mLoaderManager.getLoader(LOADER_ID);

        // Before initLoader has created the loader there is nothing to reload, so the call does
        // nothing.
        if (loader != null) {
            loader.forceLoad();
        }
    }

    private void onDataSetChanged(ContentListDataLoader.Data data) {
        // A null result is replaced by an empty Data, so mData is never null for the getters.
        if (data != null) {
            mData = data;
        } else {
            mData = new ContentListDataLoader.Data();
        }

        mContainerListener.onDataSetChanged();
    }

    /**
     * A listener for data set changing.
     */
    public interface ContainerListener {

        /**
         * Called when the data set is changed.
         */
        void onDataSetChanged();

    }
}
