package com.velnenor.moviecreator.rmm.ui;

/**
 * A helper class to select page type and position index of broad page type.
 * <p/>
 * Note that the term "normal page" or "normal pages" represents the all of pages except
 * welcome page and older highlights page.
 */
class PageTypeSelector {

    private PageTypeSelector() {
        //to prevent class instantiation
    }

    public enum PageType {
        WelcomePage,
        NormalPage,
        OlderHighlightsPage
    }

    public static class Result {
        PageType type;
        int localIndex;

        private Result(PageType type, int localIndex) {
            this.type = type;
            this.localIndex = localIndex;
        }
    }

    /**
     * Index 0 is the welcome page. Indices 1 to 9 are normal pages with localIndex 0 to 8, for
     * example 4 gives 3. Index 10 and above is the older highlights page with localIndex 0. A
     * negative index gives null.
     */
    static Result selectPageType(int index) {
        if (index < 0) {
            //the index should be equal or greater than 0.
            return null;
        }

        PageType type;
        int localIndex = 0;

        if (index < 1) {
            type = PageType.WelcomePage;
        } else if (index < 10) {
            type = PageType.NormalPage;
            localIndex = index - 1;
        } else {
            type = PageType.OlderHighlightsPage;
        }
        return new Result(type, localIndex);
    }
}
