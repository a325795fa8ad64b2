package com.velnenor.moviecreator.rmm.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.saver.CapabilityUtil;

/**
 * Util class to handle the settings.
 */
public class SettingsUtil {

    /**
     * Package-private because SettingsFragment uses the same key for its export ListPreference.
     */
    static final String PREF_KEY_SETTINGS_EXPORT = "pref_key_settings_export";

    /**
     * The music download setting, as the debug screen AutoDownloadActivity reads it.
     */
    private static final String PREF_KEY_SETTINGS_MUSIC_DL = "pref_key_settings_music_dl";

    /**
     * @return saved resolution settings name in DeviceCapability
     */
    public static String getSettingsExport(Context context) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Used only when the device capability reports no export entries (null).
        final String defValue = context.getResources().getString(R.string.movie_creator2_export_always_txt);
        // Check targetExportEntries exist or not
        final String targetExportEntries[] = CapabilityUtil.getExportCapability(context).getExportEntries();

        // A stored value always wins. Otherwise the default is the first capability entry, else
        // the localized fallback string.
        return sharedPreferences.getString(SettingsUtil.PREF_KEY_SETTINGS_EXPORT,
                targetExportEntries != null ? targetExportEntries[0] : defValue);
    }

    /**
     * @return true when music is to be downloaded over Wi-Fi only (the setting's default)
     */
    public static boolean isDownloadMusicViaWifi(Context context) {
        return getSettingsMusicDl(context).equals(
                context.getString(R.string.movie_creator2_music_dl_wifi_txt));
    }

    /**
     * @return true when music is to be downloaded over any network
     */
    public static boolean isDownloadMusicAny(Context context) {
        return getSettingsMusicDl(context).equals(
                context.getString(R.string.movie_creator2_strings_settings_music_dl_any_txt));
    }

    private static String getSettingsMusicDl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                PREF_KEY_SETTINGS_MUSIC_DL,
                context.getString(R.string.movie_creator2_music_dl_wifi_txt));
    }

    public static void saveSettingsExport(Context context, String toSave) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_KEY_SETTINGS_EXPORT, toSave);
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }
}
