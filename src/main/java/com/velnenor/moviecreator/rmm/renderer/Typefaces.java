/*
 * Loads Typeface objects from font file paths and caches each one by its path in a shared static
 * table, so later requests for the same path reuse the loaded instance. Every read and write of
 * the table happens inside get, which holds the table's lock for the whole check, load and store
 * sequence. The path constants are package-visible inputs for that call.
 */
package com.velnenor.moviecreator.rmm.renderer;

import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * Fontface utility class. Loads typefaces from font files and caches them.
 */
public class Typefaces {

    static final String ROBOTO_REGULAR_PATH = "/system/fonts/Roboto-Regular.ttf";
    static final String SST_VIETNAMESE_ROMAN_PATH = "/system/fonts/.SSTVietnamese-Roman.ttf";

    private static final Hashtable<String, Typeface> sTypefaces = new Hashtable<>();

    /**
     * If createFromFile throws, SANS_SERIF is returned and nothing is stored, so a failing path is
     * tried again on every later call.
     */
    public static Typeface get(String filename) {
        // Holding the lock makes containsKey, load and put one step, so two threads cannot both
        // load the same file.
        synchronized (sTypefaces) {
            if (!sTypefaces.containsKey(filename)) {
                try {
                    Typeface t = Typeface.createFromFile(filename);
                    sTypefaces.put(filename, t);
                } catch (Exception e) {
                    return Typeface.SANS_SERIF;
                }
            }
            return sTypefaces.get(filename);
        }
    }

    static final String ROBOTO_BOLD_PATH = "/system/fonts/Roboto-Bold.ttf";
    static final String ROBOTO_MEDIUM_PATH = "/system/fonts/Roboto-Medium.ttf";
    static final String SST_VIETNAMESE_BOLD_PATH = "/system/fonts/.SSTVietnamese-Bold.ttf";
    static final String SST_CONDENSED_PATH = "/system/fonts/.SST-Condensed.ttf";
    static final String SST_CONDENSED_BD_PATH = "/system/fonts/.SST-CondensedBd.ttf";
    static final String SST_HEAVY_PATH = "/system/fonts/.SST-Heavy.ttf";
    static final String SST_HEAVY_ITALIC_PATH = "/system/fonts/.SST-HeavyItalic.ttf";
    static final String SST_LIGHT_PATH = "/system/fonts/.SST-Light.ttf";
    static final String SST_LIGHT_ITALIC_PATH = "/system/fonts/.SST-LightItalic.ttf";
    static final String SST_MEDIUM_PATH = "/system/fonts/.SST-Medium.ttf";
    static final String SST_MEDIUM_ITALIC_PATH = "/system/fonts/.SST-MediumItalic.ttf";
}
