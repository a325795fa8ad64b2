/*
 * Runnable base whose equals and hashCode depend only on the tag, so an instance carrying just a
 * tag can find and remove a loader with the same tag from a queue.
 */
package com.velnenor.moviecreator.rmm.ui.util;

import android.support.annotation.NonNull;

import java.util.Objects;

class LazyLoaderBase implements Runnable {

    LazyLoaderBase() {
        // do nothing.
    }

    LazyLoaderBase(@NonNull String tag) {
        mTag = tag;
    }

    // Private

    private String mTag;

    void setTag(@NonNull String tag) {
        mTag = tag;
    }

    String getTag() {
        return mTag;
    }

    @Override
    public void run() {
        // do nothing.
    }

    @Override
    public final boolean equals(Object o) {
        // Two untagged instances compare equal, since both tags are null.
        return (o instanceof LazyLoaderBase) && Objects.equals(mTag, ((LazyLoaderBase) o).getTag());
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(mTag);
    }

}
