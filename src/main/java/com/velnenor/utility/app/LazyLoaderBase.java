/*
 * Gives loaders an identity based only on a string tag, so queue removals and lookups match a
 * loader by its tag alone. Two instances with equal tags, or both with no tag, are equal, and run
 * does nothing here.
 */
package com.velnenor.utility.app;

import android.support.annotation.NonNull;

import java.util.Objects;

class LazyLoaderBase implements Runnable {

    private String mTag;

    LazyLoaderBase() {
    }

    LazyLoaderBase(@NonNull String tag) {
        mTag = tag;
    }

    void setTag(@NonNull String tag) {
        mTag = tag;
    }

    String getTag() {
        return mTag;
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof LazyLoaderBase
                && Objects.equals(mTag, ((LazyLoaderBase) o).getTag());
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(mTag);
    }

    @Override
    public void run() {
    }
}
