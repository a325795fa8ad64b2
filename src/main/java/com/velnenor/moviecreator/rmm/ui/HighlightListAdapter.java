/*
 * Supplies ViewPager pages for a highlight list. Page 0 is the welcome card, followed by one page
 * per newly highlight item and, when older items exist, one final page that lists them.
 * PageTypeSelector maps a position to a page type and local index, and getItem builds and caches
 * one PageProvider per position. instantiateItem and destroyItem add and release pages through
 * that cache, and lookups by position or project id rely on the same position layout.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.moviecreator.rmm.logdog.Dog;

import java.util.ArrayList;
import java.util.List;

class HighlightListAdapter extends PagerAdapter {

    /**
     * These hold the first 9 items from the last setHighlightItems call and the rest; the split
     * decides getCount and every position.
     */
    private List<HighlightListItem> mNewlyHighlightItems = new ArrayList<>();
    private List<HighlightListItem> mOlderHighlightItems = new ArrayList<>();
    /**
     * Providers keyed by pager position, filled by getItem and cleared entry by entry in
     * destroyItem.
     */
    private SparseArray<PageProvider> mPageProviderCache = new SparseArray<>();
    private Context mContext;

    /**
     * Constructor.
     *
     * @param context Used to initialize CardView and ListView.
     */
    public HighlightListAdapter(Context context) {
        mContext = context;
    }

    public void setHighlightItems(List<HighlightListItem> highlightItems) {
        // The input is copied, so the adapter never holds the caller's list. Example: 12 items
        // give 9 newly and 3 older, so getCount becomes 1 + 9 + 1 = 11; 0 items leave only the
        // welcome page.
        List<HighlightListItem> items = new ArrayList<>(highlightItems);
        mNewlyHighlightItems.clear();
        if (!items.isEmpty()) {
            mNewlyHighlightItems.addAll(items.subList(0, Math.min(items.size(), 9)));
        }
        mOlderHighlightItems.clear();
        final int n = items.size();
        if (9 < n) {
            mOlderHighlightItems.addAll(items.subList(9, n));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Only the older-list page keeps its place across notifyDataSetChanged, and only while
        // older items exist; every other page returns POSITION_NONE, so the pager destroys and
        // recreates it.
        if (object instanceof HighlightListListPageProvider) { // OlderHighlightsListPage
            if (!mOlderHighlightItems.isEmpty()) {
                return POSITION_UNCHANGED;
            } else {
                return POSITION_NONE;
            }
        }

        return POSITION_NONE;
    }

    public PageProvider getItem(int position) {
        // A cached provider is returned as is, with the arguments it was given when it was
        // created.
        PageProvider pageProvider = mPageProviderCache.get(position);
        if (pageProvider != null) {
            return pageProvider;
        } else {
            Bundle args = new Bundle();
            PageTypeSelector.Result result = PageTypeSelector.selectPageType(position);
            if (result == null) {
                throw new NullPointerException("result is null");
            }
            switch (result.type) {
                case WelcomePage:
                    pageProvider = new HighlightListCardViewPageProvider(mContext);
                    break;
                case NormalPage: {
                    // localIndex indexes mNewlyHighlightItems; the item is passed to the thumbnail
                    // provider under the highlight_items key.
                    HighlightListItem item = mNewlyHighlightItems.get(result.localIndex);
                    pageProvider = new HighlightListThumbnailPageProvider();
                    args.putParcelable("highlight_items", item);
                    pageProvider.setArguments(args);
                    break;
                }
                case OlderHighlightsPage:
                    pageProvider = new HighlightListListPageProvider();
                    break;
                default:
                    // The type can't reach this line.
                    throw new IllegalArgumentException("illegal PageType");
            }
            mPageProviderCache.put(position, pageProvider);
            return pageProvider;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Keys differ by page type: card and older-list pages use the provider as the pager key
        // and compare against its view, while thumbnail pages use the view itself, matching what
        // instantiateItem returns.
        if (object instanceof HighlightListCardViewPageProvider) {
            return view == ((HighlightListCardViewPageProvider) object).getView();
        }
        if (object instanceof HighlightListListPageProvider) {
            return view == ((HighlightListListPageProvider) object).getView();
        }
        // If we're here, object is the thumbnail view itself.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Dog.d("  UI").arg("position", position).pet();
        PageProvider pageProvider = getItem(position);
        // Only thumbnail views are added to the container here; for other providers getView is
        // called and the provider itself becomes the key.
        if (pageProvider instanceof HighlightListThumbnailPageProvider) {
            final View view = pageProvider.getView(mContext, container);
            container.addView(view);
            return view;
        } else {
            pageProvider.getView(mContext, container);
            return pageProvider;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Dog.d("  UI").arg("position", position).pet();

        // Throws before any cleanup if the selector has no result for the position.
        PageTypeSelector.Result result = PageTypeSelector.selectPageType(position);
        if (result == null) {
            throw new NullPointerException("result is null");
        }
        // Dropping the cache entry means a later getItem for this position builds a new provider.
        // If nothing was cached, pageProvider is null and no view is removed.
        PageProvider pageProvider = mPageProviderCache.get(position);
        if (pageProvider != null) {
            mPageProviderCache.delete(position);
            pageProvider.destroyView();
        }
        if (pageProvider instanceof HighlightListThumbnailPageProvider) {
            // object is thumbnail view
            container.removeView((View) object);
        }
    }

    @Override
    public int getCount() {
        // Example: 3 items give 1 + 3 = 4 pages with no older page, and 10 items give 1 + 9 + 1 =
        // 11.
        int count = 1; // CardView item
        count += mNewlyHighlightItems.size(); // HighlightList items (newly highlights)
        if (mOlderHighlightItems.size() > 0) { // HighlightList item (older highlights)
            count++;
        }
        return count;
    }

    public boolean hasNewlyHighlightItems() {
        return mNewlyHighlightItems.size() != 0;
    }

    HighlightListItem getHighlightListItem(int position) {
        PageTypeSelector.Result result = PageTypeSelector.selectPageType(position);
        if (result == null) {
            throw new NullPointerException("result is null");
        }
        HighlightListItem highlightItem = null;
        switch (result.type) {
            case WelcomePage:
                break;
            case NormalPage:
                highlightItem = mNewlyHighlightItems.get(result.localIndex);
                break;
            case OlderHighlightsPage:
                // The older page stands for all older items, so it reports the first one; the
                // welcome page returns null.
                highlightItem = mOlderHighlightItems.get(0);
                break;
            default:
                throw new IllegalArgumentException("illegal position");
        }
        return highlightItem;
    }

    public PageTypeSelector.PageType getPageType(int position) {
        PageTypeSelector.Result result = PageTypeSelector.selectPageType(position);
        return result != null ? result.type : null;
    }

    /**
     * Returns the pager position of the item with this project id, searching newly items before
     * older ones, or -1 for a negative or unknown id.
     */
    public int getIndexByProjectId(long projectId) {
        if (projectId < 0) {
            Dog.d("  UI").arg("projectId", projectId).msg("Invalid project id.").pet();
            return -1;
        }

        for (HighlightListItem item : mNewlyHighlightItems) {
            if (item.getProjectId() == projectId) {
                return getPosition(item);
            }
        }

        for (HighlightListItem item : mOlderHighlightItems) {
            if (item.getProjectId() == projectId) {
                return getPosition(item);
            }
        }

        Dog.w("  UI").arg("projectId", projectId).msg("Invalid project id.").pet();
        return -1;
    }

    private int getPosition(HighlightListItem item) {
        if (item == null) {
            throw new IllegalArgumentException("item is null");
        }
        // The newly item at list index i is at position i + 1. position is not advanced in the
        // older loop, so every older match returns 1 + the newly count, which is the single older
        // page; for example 9 newly items give 10.
        int position = 1; // HighlightList items (newly highlights) start from 1
        for (HighlightListItem newlyHighlightItem : mNewlyHighlightItems) {
            if (item.getProjectId() == newlyHighlightItem.getProjectId()) {
                return position;
            }
            position++;
        }
        for (HighlightListItem olderHighlightItem : mOlderHighlightItems) {
            if (item.getProjectId() == olderHighlightItem.getProjectId()) {
                return position;
            }
        }
        return -1;
    }

    /**
     * Same test as hasNewlyHighlightItems.
     */
    public boolean isNormalPageExist() {
        return !mNewlyHighlightItems.isEmpty();
    }

    /**
     * Returns null for a position with no provider built by getItem, or one already released by
     * destroyItem.
     */
    PageProvider getCachedPageProvider(int position) {
        return mPageProviderCache.get(position);
    }
}
