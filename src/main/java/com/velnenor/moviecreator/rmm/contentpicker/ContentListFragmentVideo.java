/*
 * Supplies the video page: getDataSet takes the container's video items and groups them by date
 * into recent, monthly and yearly sections through the base class, showing the empty text when
 * there are none.
 */
package com.velnenor.moviecreator.rmm.contentpicker;

import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment only displaying Video contents list in grid view.
 */
public class ContentListFragmentVideo extends ContentListFragmentBase {

    protected ContentListPagerAdapter.PageType getPageType() {
        return ContentListPagerAdapter.PageType.VIDEO_CONTENTS_LIST;
    }

    @Override
    protected List<ContentListData> getDataSet(ContentListDataContainer dataContainer) {
        Dog.d("  UI", DogFood.ins(this));
        boolean isEmpty;
        List<ContentListData> contentListDataList;
        List<ContentListDataItem> contentListDataItemList = dataContainer.getVideoItemList();
        // A null list counts as empty; in that case an empty row list is returned without calling
        // createListData.
        isEmpty = contentListDataItemList == null || contentListDataItemList.isEmpty();
        setViewVisibility(isEmpty);
        if (isEmpty) {
            contentListDataList = new ArrayList<ContentListData>();
        } else {
            contentListDataList = createListData(contentListDataItemList);
        }
        return contentListDataList;
    }
}
