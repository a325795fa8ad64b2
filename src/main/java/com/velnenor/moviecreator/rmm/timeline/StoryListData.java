package com.velnenor.moviecreator.rmm.timeline;

import java.util.List;

/**
 * List of the story for list view.
 */
class StoryListData {

    private List<StoryListItem> mStories;

    public StoryListData(List<StoryListItem> items) {
        // The list is kept by reference, so the caller's later changes show through getStories.
        mStories = items;
    }

    public List<StoryListItem> getStories() {
        return mStories;
    }

}
