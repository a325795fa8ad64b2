package com.velnenor.moviecreator.rmm.timeline;

/**
 * Common interface of the list items.
 */
abstract class ListItem {

    private int mItemType;

    public ListItem(int itemType) {
        mItemType = itemType;
    }

    public abstract long getUniqueId();

    public abstract int getStartTime();

    public abstract int getPriority();

    public int getItemType() {
        return mItemType;
    }

    /**
     * Codes stored by the constructor and returned by getItemType(); the constructor does not
     * check the value.
     */
    public interface ItemType {
        int NORMAL = 0;
        int EMPTY = 1;
        int SELECTABLE_INSERT_PLACE = 2;
        int INSERT_CONTAINER = 3;
        int SECTION_TITLE = 4;
    }
}
