/*
 * Resolves one theme attribute of the given context to a color or a drawable. The TypedArray is
 * recycled in a finally block, so it is released even when reading throws.
 */
package com.velnenor.moviecreator.rmm.ui.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

public class Styles {
    public static int getColor(Context context, int attributeId) {
        TypedArray ta = context.obtainStyledAttributes(new TypedValue().data, new int[] { attributeId });
        try {
            // An attribute that does not resolve to a color yields black.
            return ta.getColor(0, Color.BLACK);
        } finally {
            ta.recycle();
        }
    }

    public static Drawable getDrawable(Context context, int attributeId) {
        TypedArray ta = context.obtainStyledAttributes(new TypedValue().data, new int[] { attributeId });
        try {
            // Returns null when the attribute has no drawable value.
            return ta.getDrawable(0);
        } finally {
            ta.recycle();
        }
    }
}
