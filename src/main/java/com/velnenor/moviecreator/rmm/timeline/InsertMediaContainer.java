/*
 * Holds a list of media URIs with a candidate flag and returns that same list reference from
 * get(), without copying it.
 */
package com.velnenor.moviecreator.rmm.timeline;

import android.net.Uri;

import java.util.List;

class InsertMediaContainer implements InsertContainer<List<Uri>> {

    private List<Uri> mUris;
    private boolean mIsCandidate;

    InsertMediaContainer(List<Uri> uris, boolean isCandidate) {
        mUris = uris;
        mIsCandidate = isCandidate;
    }

    @Override
    public List<Uri> get() {
        return mUris;
    }

    public boolean isCandidate() {
        return mIsCandidate;
    }
}
