/*
 * Creates layout inflaters whose inflated views take the AppTheme_Dark_NoActionBar style rather
 * than the caller context's own theme.
 */
package com.velnenor.moviecreator.rmm.ui.util;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import com.velnenor.moviecreator.rmm.R;

public class LayoutInflaters {
    public static LayoutInflater getNoActionBarDarkTheme(Context context) {
        // Wrapping the context layers the style over its theme, so theme attributes in inflated
        // layouts resolve from that style.
        return LayoutInflater.from(new ContextThemeWrapper(context,
                R.style.AppTheme_Dark_NoActionBar));
    }
}
