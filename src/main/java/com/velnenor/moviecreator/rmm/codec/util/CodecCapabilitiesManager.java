/*
 * Holds one lazily created CodecCapabilities for the whole process, so every caller shares its
 * synchronized checks.
 */
package com.velnenor.moviecreator.rmm.codec.util;

public class CodecCapabilitiesManager {
    private static CodecCapabilities sCodecCapabilities;

    public synchronized static CodecCapabilities getCodecCapabilities() {
        if (sCodecCapabilities == null) {
            sCodecCapabilities = new CodecCapabilities();
        }
        return sCodecCapabilities;
    }
}
