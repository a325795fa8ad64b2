/*
 * Supplies the selected page: getDataSet wraps the container's selected items, in their given
 * order, into one section with no separators, date grouping or see-all entries.
 */
package com.velnenor.moviecreator.rmm.contentpicker;

import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment only displaying selected contents list in grid view.
 */
public class ContentListFragmentSelected extends ContentListFragmentBase {

    protected ContentListPagerAdapter.PageType getPageType() {
        return ContentListPagerAdapter.PageType.SELECTED_CONTENTS_LIST;
    }

    @Override
    protected List<ContentListData> getDataSet(ContentListDataContainer dataContainer) {
        Dog.d("  UI", DogFood.ins(this));

        // 必要なのはContentListData のコンテントリストだけ（2個とも同じリスト）
        boolean isEmpty;
        // Starts empty, so a null or empty selection yields no sections and shows the empty text.
        List<ContentListData> contentListDataList = new ArrayList<ContentListData>();
        List<ContentListDataItem> contentListDataItemList = dataContainer.getSelectedDataItemList();
        isEmpty = contentListDataItemList == null || contentListDataItemList.isEmpty();
        setViewVisibility(isEmpty);
        if(!isEmpty) {
            // Each part gets its own ArrayList copy of the selection, so changing one part leaves
            // the other and the container's list as they were.
            contentListDataList.add(
                    new ContentListData(
                            new ArrayList<ContentListItem>(contentListDataItemList),
                            new ArrayList<ContentListItem>(contentListDataItemList)
                    )
            );
        }

        return contentListDataList;
    }
}
