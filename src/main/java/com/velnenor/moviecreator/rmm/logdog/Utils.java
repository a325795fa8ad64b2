/*
 * Shared helpers: the package name used to filter stack frames, a fixed US locale, null-tolerant
 * equality and number-aware string conversion.
 */
package com.velnenor.moviecreator.rmm.logdog;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Common utils of log dog.
 */
/* package */ final class Utils {
    /* package */ static final String PKG = Dog.class.getPackage().getName();
    /* package */ static final Locale LOCALE = Locale.US;

    private static final NumberFormat NF = NumberFormat.getNumberInstance(LOCALE);

    static boolean equals(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    static String toString(Object obj) {
        if (obj instanceof Number) {
            // NumberFormat is not thread-safe, so the shared instance is locked while it formats;
            // 1234.5 becomes "1,234.5".
            synchronized (NF) {
                return NF.format(obj);
            }
        }
        return String.valueOf(obj);
    }

    static String toString(Object obj, String def) {
        return obj != null ? toString(obj) : def;
    }
}
