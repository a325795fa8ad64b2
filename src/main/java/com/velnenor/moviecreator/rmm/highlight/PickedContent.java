package com.velnenor.moviecreator.rmm.highlight;

import android.content.Context;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Objects;

/**
 * Highlight interval contents, it stores the selected content information.
 */
public abstract class PickedContent implements IVisualIntervalBaseCreator {

    public final PickMethod pickMethod;
    public final String uri;
    /**
     * Sorting uses takenDate(), not this field, so a subclass decides which date counts.
     */
    protected final long takenDate;
    public final String data;
    public final String source;
    public final String sourceExtra;

    /**
     * Construct {@code Content}.
     *
     * @param pickMethod    pick method
     * @param takenDate     taken time
     * @param uri           uri
     */
    PickedContent(PickMethod pickMethod,
                    long takenDate,
                    String uri,
                    String data,
                    String source,
                    String sourceExtra) {
        this.pickMethod = pickMethod;
        this.takenDate = takenDate;
        this.uri = uri;
        this.data = data;
        this.source = source;
        this.sourceExtra = sourceExtra;
    }

    /**
     * Get taken date of content.
     *
     * @return the taken date.
     */
    public abstract long takenDate();

    /**
     * Get width of content.
     *
     * @return the width of content.
     */
    abstract int getWidth(final Context context);

    /**
     * Get height of content.
     *
     * @return the height of content.
     */
    abstract int getHeight(final Context context);

    /**
     * Get rotation of content.
     *
     * @return the rotation of content.
     */
    abstract int getRotation(final Context context);

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + Objects.hashCode(this) + "{" + "uri=" + uri + '}';
    }

    /**
     * Orders ascending by takenDate(); explicit comparisons avoid long-subtraction overflow, and
     * Serializable lets a serializable sorted collection hold it.
     */
    public static class TakenDateComparator implements Comparator<PickedContent>, Serializable {

        @Override
        public int compare(PickedContent lhs, PickedContent rhs) {
            // Equal dates return 0, so items with the same date keep their relative order in a
            // stable sort.
            return (lhs.takenDate() > rhs.takenDate()) ? 1
                    : (lhs.takenDate() == rhs.takenDate()) ? 0 : -1;
        }
    }
}
