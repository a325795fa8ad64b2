/*
 * Wraps a Cursor so that columns can be read by name, and so that a column holding SQL NULL
 * returns a default instead of a converted value. A null cursor, or a URI whose query returns
 * null, is replaced by a NullCursor, so callers need no null check. Name-based overloads resolve
 * the index with getColumnIndexOrThrow and then delegate to the index-based overloads, where an
 * isNull check picks between the stored value and the default.
 */
package com.velnenor.moviecreator.rmm.ui.util;

import android.content.Context;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class OptCursor extends CursorWrapper {
    public OptCursor(@Nullable Cursor cursor) {
        super(cursor != null ? cursor : new NullCursor());
    }

    /**
     * A null uri skips the query and falls through to the null-cursor case of the other
     * constructor. The query passes no projection, selection or sort order, so it asks the
     * provider for all columns in its default order, and a null result is handled the same way.
     */
    public OptCursor(@NonNull Context context, @Nullable Uri uri) {
        this(uri != null ? context.getContentResolver().query(uri, null, null, null, null) : null);
    }

    public double optDouble(int columnIndex) {
        return optDouble(columnIndex, 0.0);
    }

    public double optDouble(int columnIndex, double defaultValue) {
        // isNull is checked first, so a NULL column returns the default rather than whatever
        // getDouble would convert it to. The other index-based opt methods follow the same
        // pattern.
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
        // The numeric overloads default to zero, but the string default is the empty string, so a
        // NULL text column never yields null here.
        return optString(columnIndex, "");
    }

    public String optString(int columnIndex, String defaultValue) {
        return !isNull(columnIndex) ? getString(columnIndex) : defaultValue;
    }

    public byte[] optBlob(int columnIndex) {
        // The blob default is null, so callers of this overload must still handle a null array.
        return optBlob(columnIndex, null);
    }

    public byte[] optBlob(int columnIndex, byte[] defaultValue) {
        return !isNull(columnIndex) ? getBlob(columnIndex) : defaultValue;
    }

    public double getDouble(String columnName) {
        // The name-based getters throw IllegalArgumentException from getColumnIndexOrThrow when
        // the column does not exist, before any value is read.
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
        // Only a NULL value falls back to defaultValue; a column name missing from the result
        // still throws, so the default does not cover a column that isn't there.
        int columnIndex = getColumnIndexOrThrow(columnName);
        return optDouble(columnIndex, defaultValue);
    }

    public float optFloat(String columnName) {
        return optFloat(columnName, 0.0f);
    }

    public float optFloat(String columnName, float defaultValue) {
        int columnIndex = getColumnIndexOrThrow(columnName);
        return optFloat(columnIndex, defaultValue);
    }

    public int optInt(String columnName) {
        return optInt(columnName, 0);
    }

    public int optInt(String columnName, int defaultValue) {
        int columnIndex = getColumnIndexOrThrow(columnName);
        return optInt(columnIndex, defaultValue);
    }

    public long optLong(String columnName) {
        return optLong(columnName, 0L);
    }

    public long optLong(String columnName, long defaultValue) {
        int columnIndex = getColumnIndexOrThrow(columnName);
        return optLong(columnIndex, defaultValue);
    }

    public short optShort(String columnName) {
        return optShort(columnName, (short) 0);
    }

    public short optShort(String columnName, short defaultValue) {
        int columnIndex = getColumnIndexOrThrow(columnName);
        return optShort(columnIndex, defaultValue);
    }

    public String optString(String columnName) {
        return optString(columnName, "");
    }

    public String optString(String columnName, String defaultValue) {
        int columnIndex = getColumnIndexOrThrow(columnName);
        return optString(columnIndex, defaultValue);
    }

    public byte[] optBlob(String columnName) {
        return optBlob(columnName, null);
    }

    public byte[] optBlob(String columnName, byte[] defaultValue) {
        int columnIndex = getColumnIndexOrThrow(columnName);
        return optBlob(columnIndex, defaultValue);
    }

    public boolean hasNext() {
        // True while another row follows the current one. With 3 rows, position 1 gives 1 < 2,
        // true, and position 2 gives false. On an empty cursor before the first move, -1 < -1 is
        // false.
        return getPosition() < getCount() - 1;
    }
}
