/*
 * Renders a map's entries or a collection's elements as a size-prefixed, comma-separated brace
 * list, for example "[3]{a,b,c}" for three elements. The collection is only iterated when toString
 * runs, not at construction.
 */
package com.velnenor.moviecreator.rmm.logdog;

import android.support.annotation.Nullable;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Simple collection or map dumper.
 */
public class DogDump {
    private final Collection<?> mCollection;
    private final boolean mIsFullDump;

    public DogDump(@Nullable Map<?, ?> map, boolean isFullDump) {
        mCollection = map != null ? map.entrySet() : null;
        mIsFullDump = isFullDump;
    }

    public DogDump(@Nullable Collection<?> col, boolean isFullDump) {
        mCollection = col;
        mIsFullDump = isFullDump;
    }

    @Override
    public String toString() {
        if (mCollection == null) {
            return "null";
        }

        final Iterator<?> it = mCollection.iterator();
        final StringBuilder sb = new StringBuilder();
        int line = 0;

        sb.append("[").append(mCollection.size()).append("]").append("{");
        while (it.hasNext()) {
            sb.append(it.next());
            // Breaking before the comma keeps a trailing separator off the last element.
            if (!it.hasNext()) {
                break;
            }
            sb.append(",");
            // After more than 100 characters since the last line start, a short dump ends with
            // "..." and stops, while a full dump starts a new line and resets the mark.
            if (sb.length() - line > 100) {
                if (!mIsFullDump) {
                    sb.append("...");
                    break;
                }
                sb.append("\n");
                line = sb.length();
            }
        }
        sb.append("}");
        return sb.toString();
    }
}
