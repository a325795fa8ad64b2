package com.velnenor.home.resourceprovider;

import android.net.Uri;

/**
 * Stand-in for the contract of the home screen app's badge provider
 * (com.velnenor.home.resourceprovider), which is another app and served by no registry. Only the
 * members the app calls. No provider answers to this address here, so an insert fails.
 */
public final class BadgeProviderContract {

    private static final String AUTHORITY = "com.velnenor.home.resourceprovider";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/badge");

    private BadgeProviderContract() {
    }
}
