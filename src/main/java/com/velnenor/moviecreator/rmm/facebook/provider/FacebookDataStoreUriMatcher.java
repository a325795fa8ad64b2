package com.velnenor.moviecreator.rmm.facebook.provider;

import android.content.UriMatcher;
import android.net.Uri;

/**
 * A UriMatcher for the facebook data store, extended with supplementary
 * methods for quick uri type checking.
 */

public class FacebookDataStoreUriMatcher extends UriMatcher {

    private static final String AUTHORITY = FacebookDataStoreContract.AUTHORITY;

    /**
     * The provider and contract compare against these codes.
     */
    public static final int MATCH_PHOTO_DIR = 102;

    public static final int MATCH_PHOTO_ITEM = 103;

    public static final int MATCH_EVENT_DIR = 104;

    public static final int MATCH_EVENT_ITEM = 105;

    public FacebookDataStoreUriMatcher() {
        // Any URI outside the patterns below matches NO_MATCH.
        super(NO_MATCH);
        addURI(AUTHORITY, FacebookDataStoreContract.PhotoSummaries.PATH, MATCH_PHOTO_DIR);
        // "#" matches only a numeric segment, so an item id is always digits.
        addURI(AUTHORITY, FacebookDataStoreContract.PhotoSummaries.PATH + "/#", MATCH_PHOTO_ITEM);
        addURI(AUTHORITY, FacebookDataStoreContract.EventSummaries.PATH, MATCH_EVENT_DIR);
        addURI(AUTHORITY, FacebookDataStoreContract.EventSummaries.PATH + "/#", MATCH_EVENT_ITEM);
    }

    /**
     * Returns true if the specified uri is a photo summary uri.
     */
    public boolean isPhotoSummaryUri(Uri uri) {
        int match = match(uri);
        return match == MATCH_PHOTO_DIR || match == MATCH_PHOTO_ITEM;
    }
}
