package com.velnenor.utility.util;

import com.velnenor.moviecreator.rmm.logdog.Dog;

import java.io.Closeable;
import java.io.IOException;

/**
 * Helpers for {@link Closeable}.
 */
public class Closeables {

    private Closeables() {
    }

    /**
     * Closes the closeable if it is not null. A failure to close is logged under the tag.
     */
    public static void close(String tag, Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Dog.w(tag, e);
        }
    }
}
