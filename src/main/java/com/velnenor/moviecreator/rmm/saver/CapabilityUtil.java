package com.velnenor.moviecreator.rmm.saver;

import android.content.Context;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.codec.util.CodecCapabilities;
import com.velnenor.moviecreator.rmm.codec.util.CodecCapabilitiesManager;
import com.velnenor.moviecreator.rmm.util.PreferenceDataUtil;

/**
 * Static helpers that turn codec capabilities or stored preferences into export options and the
 * allowed video width.
 */
public class CapabilityUtil {
    private static final int FULL_HD_WIDTH = 1920;
    private static final int FULL_HD_HEIGHT = 1080;
    private static final int HD_WIDTH = 1280;
    private static final int HD_HEIGHT = 720;
    private static final int WVGA_WIDTH = 640;
    private static final int WVGA_HEIGHT = 360;

    /**
     * Column positions inside each EXPORT_CONFIG_SPEC row. Every row must keep this order: width,
     * height, resolution array, entry array.
     */
    private static final int WIDTH_INDEX = 0;
    private static final int HEIGHT_INDEX = 1;
    private static final int EXPORT_RESOLUTION_INDEX = 2;
    private static final int EXPORT_ENTRY_INDEX = 3;

    private static final int ULTRA_WIDE_FULL_VIDEO_WIDTH = 2560;
    private static final int FULL_VIDEO_WIDTH = 1920;

    // Export configurations, checked in order from the highest spec.
    private static final int[][] EXPORT_CONFIG_SPEC = {
            {
                    FULL_HD_WIDTH,
                    FULL_HD_HEIGHT,
                    R.array.settings_export_confirm_resolutions,
                    R.array.settings_export_entryValues
            },
            {
                    HD_WIDTH,
                    HD_HEIGHT,
                    R.array.settings_export_confirm_resolutions_mid_spec,
                    R.array.settings_export_entryValues_mid_spec
            },
            {
                    WVGA_WIDTH,
                    WVGA_HEIGHT,
                    R.array.settings_export_confirm_resolutions_low_spec,
                    R.array.settings_export_entryValues_low_spec
            }
    };

    /**
     * Gets the export resolutions and entries supported by the device codec.
     * @param context Context.
     * @return DigestVideoSaveServiceStatus
     */
    public static DigestVideoSaveServiceStatus getExportCapability(Context context) {
        DigestVideoSaveServiceStatus status = new DigestVideoSaveServiceStatus();
        final CodecCapabilities codecCapabilities
                = CodecCapabilitiesManager.getCodecCapabilities();
        // The first row the codec supports wins and the loop stops, so rows must stay ordered from
        // highest to lowest spec. If no row is supported, the status is returned without
        // resolutions or entries being set.
        for (int[] conf : EXPORT_CONFIG_SPEC) {
            if (codecCapabilities.
                    hasExportCapability(conf[WIDTH_INDEX], conf[HEIGHT_INDEX])) {
                status.setExportResolutions(context.getResources().getStringArray(
                        conf[EXPORT_RESOLUTION_INDEX]));
                status.setExportEntries(context.getResources().getStringArray(
                        conf[EXPORT_ENTRY_INDEX]));
                break;
            }
        }
        return status;
    }

    /**
     * An alternative of {@link #getAllowedVideoWidth(Context)} that checks the codec
     * capabilities instead of the preferences.
     * @return The allowed maximum full resolution video width.
     */
    public static int getAllowedVideoWidth() {
        // 2560 when the codec reports ultra-wide support, otherwise 1920.
        return CodecCapabilitiesManager.getCodecCapabilities().isUltraWideAvailable()
                ? ULTRA_WIDE_FULL_VIDEO_WIDTH : FULL_VIDEO_WIDTH;
    }

    /**
     * Gets the maximum resolution video width, which is usable for the device.
     * @param context A current context.
     * @return The allowed maximum full resolution video width.
     */
    public static int getAllowedVideoWidth(Context context) {
        // Same 2560 / 1920 choice, but taken from the stored preference. It can differ from the
        // codec-based overload.
        return (PreferenceDataUtil.isUltraWideAvailable(context)
                ? ULTRA_WIDE_FULL_VIDEO_WIDTH : FULL_VIDEO_WIDTH);
    }
}
