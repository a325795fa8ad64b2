/*
 * Shows every item of the content container on one picker page. The page type is read from the
 * fragment arguments in onCreate, and getDataSet builds the rows from the container's full item
 * list.
 */
package com.velnenor.moviecreator.rmm.contentpicker;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class ContentListFragmentAll extends ContentListFragmentBase {

    ContentListPagerAdapter.PageType mPageType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getPageType returns this field, so it only holds a value after onCreate has run.
        mPageType = ContentListPagerAdapter.PageType.getType(getArguments().getInt("content_list:page_type"));
    }

    @Override
    protected ContentListPagerAdapter.PageType getPageType() {
        return mPageType;
    }

    @Override
    protected List<ContentListData> getDataSet(ContentListDataContainer dataContainer) {
        List<ContentListDataItem> datas = dataContainer.getAllItemList();
        // A null list and an empty list are treated alike. Both report empty to setViewVisibility
        // and yield a new empty list rather than null.
        boolean isEmptyData = (datas == null || datas.isEmpty());
        setViewVisibility(isEmptyData);
        return isEmptyData ? new ArrayList<ContentListData>()
                : createListData(datas);
    }

}
