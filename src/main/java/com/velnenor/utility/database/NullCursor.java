package com.velnenor.utility.database;

import android.database.MatrixCursor;

/**
 * An empty cursor, without columns or rows, that {@link OptCursor} wraps in place of a null one.
 */
class NullCursor extends MatrixCursor {
    NullCursor() {
        super(new String[0]);
    }
}
