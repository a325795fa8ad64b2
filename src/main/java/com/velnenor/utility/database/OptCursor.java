/*
 * Wraps a Cursor so that each typed read can fall back to a default when the column holds SQL
 * NULL. The opt getters by index test isNull before reading. The overloads without a default pass
 * zero, an empty string or null. Every column-name overload resolves the name with
 * getColumnIndexOrThrow and then delegates to the index form, so a missing column still throws and
 * only NULL values get the default. Both constructors end in the wrapped-cursor constructor, which
 * never receives null.
 */
package com.velnenor.utility.database;

import android.content.Context;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A cursor wrapper with optional getters that return a default value
 * when the column value is null.
 */
public class OptCursor extends CursorWrapper {
    /** Wraps the given cursor, or a NullCursor if the cursor is null. */
    public OptCursor(@Nullable Cursor cursor) {
        // Substituting a NullCursor means every forwarded call has a cursor to reach, even when
        // the caller had none.
        super(cursor != null ? cursor : new NullCursor());
    }

    /** Queries the given uri; a null uri or a null query result gives a NullCursor. */
    public OptCursor(@NonNull Context context, @Nullable Uri uri) {
        // Null projection, selection, arguments and sort order request all columns of all rows in
        // the provider's default order; query itself may return null, which the delegated
        // constructor handles like a null uri.
        this(uri != null ? context.getContentResolver().query(uri, null, null, null, null) : null);
    }

    public double optDouble(int columnIndex) {
        return optDouble(columnIndex, 0.0);
    }

    public double optDouble(int columnIndex, double defaultValue) {
        // isNull is checked first so a NULL column yields defaultValue instead of the getter's own
        // result for NULL, e.g. optDouble(i, -1.0) on a NULL column gives -1.0.
        return !isNull(columnIndex) ? getDouble(columnIndex) : defaultValue;
    }

    public float optFloat(int columnIndex) {
        return optFloat(columnIndex, 0.0f);
    }

    public float optFloat(int columnIndex, float defaultValue) {
        return !isNull(columnIndex) ? getFloat(columnIndex) : defaultValue;
    }

    public int optInt(int columnIndex) {
        return optInt(columnIndex, 0);
    }

    public int optInt(int columnIndex, int defaultValue) {
        return !isNull(columnIndex) ? getInt(columnIndex) : defaultValue;
    }

    public long optLong(int columnIndex) {
        return optLong(columnIndex, 0L);
    }

    public long optLong(int columnIndex, long defaultValue) {
        return !isNull(columnIndex) ? getLong(columnIndex) : defaultValue;
    }

    public short optShort(int columnIndex) {
        return optShort(columnIndex, (short) 0);
    }

    public short optShort(int columnIndex, short defaultValue) {
        return !isNull(columnIndex) ? getShort(columnIndex) : defaultValue;
    }

    public String optString(int columnIndex) {
        // An empty string, not null, is the default here, so a NULL column never yields null from
        // this overload.
        return optString(columnIndex, "");
    }

    public String optString(int columnIndex, String defaultValue) {
        return !isNull(columnIndex) ? getString(columnIndex) : defaultValue;
    }

    public byte[] optBlob(int columnIndex) {
        // Blobs default to null, unlike the numeric and string overloads, so callers must still
        // check the result.
        return optBlob(columnIndex, null);
    }

    public byte[] optBlob(int columnIndex, byte[] defaultValue) {
        return !isNull(columnIndex) ? getBlob(columnIndex) : defaultValue;
    }

    /**
     * The following are column name variants of the getters above. They throw
     * if the column does not exist.
     */

    public double getDouble(String columnName) {
        // getColumnIndexOrThrow throws IllegalArgumentException for an unknown name, rather than
        // returning -1 as getColumnIndex does.
        return getDouble(getColumnIndexOrThrow(columnName));
    }

    public float getFloat(String columnName) {
        return getFloat(getColumnIndexOrThrow(columnName));
    }

    public int getInt(String columnName) {
        return getInt(getColumnIndexOrThrow(columnName));
    }

    public long getLong(String columnName) {
        return getLong(getColumnIndexOrThrow(columnName));
    }

    public short getShort(String columnName) {
        return getShort(getColumnIndexOrThrow(columnName));
    }

    public String getString(String columnName) {
        return getString(getColumnIndexOrThrow(columnName));
    }

    public void copyStringToBuffer(String columnName, CharArrayBuffer buffer) {
        copyStringToBuffer(getColumnIndexOrThrow(columnName), buffer);
    }

    public byte[] getBlob(String columnName) {
        return getBlob(getColumnIndexOrThrow(columnName));
    }

    public double optDouble(String columnName) {
        return optDouble(columnName, 0.0);
    }

    public double optDouble(String columnName, double defaultValue) {
        // The name is resolved before isNull runs, so a missing column throws even though a
        // default was supplied.
        return optDouble(getColumnIndexOrThrow(columnName), defaultValue);
    }

    public float optFloat(String columnName) {
        return optFloat(columnName, 0.0f);
    }

    public float optFloat(String columnName, float defaultValue) {
        return optFloat(getColumnIndexOrThrow(columnName), defaultValue);
    }

    public int optInt(String columnName) {
        return optInt(columnName, 0);
    }

    public int optInt(String columnName, int defaultValue) {
        return optInt(getColumnIndexOrThrow(columnName), defaultValue);
    }

    public long optLong(String columnName) {
        return optLong(columnName, 0L);
    }

    public long optLong(String columnName, long defaultValue) {
        return optLong(getColumnIndexOrThrow(columnName), defaultValue);
    }

    public short optShort(String columnName) {
        return optShort(columnName, (short) 0);
    }

    public short optShort(String columnName, short defaultValue) {
        return optShort(getColumnIndexOrThrow(columnName), defaultValue);
    }

    public String optString(String columnName) {
        return optString(columnName, "");
    }

    public String optString(String columnName, String defaultValue) {
        return optString(getColumnIndexOrThrow(columnName), defaultValue);
    }

    public byte[] optBlob(String columnName) {
        return optBlob(columnName, null);
    }

    public byte[] optBlob(String columnName, byte[] defaultValue) {
        return optBlob(getColumnIndexOrThrow(columnName), defaultValue);
    }

    /** Similar to moveToNext(), but does not move. Just tells you if there is a row ahead. */
    public boolean hasNext() {
        // Compares the position against the last index: with 3 rows, position 1 gives true and
        // position 2 gives false; on an empty cursor the starting position -1 is not below -1, so
        // the result is false.
        return getPosition() < getCount() - 1;
    }
}
