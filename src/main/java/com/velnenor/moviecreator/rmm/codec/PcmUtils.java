package com.velnenor.moviecreator.rmm.codec;

/**
 * Helpers for 16-bit little-endian PCM data.
 */
public class PcmUtils {

    private PcmUtils() {
    }

    /**
     * Reads one 16-bit sample stored low byte first. For example, 0x34 and 0x12 give 0x1234 and
     * 0x00 and 0x80 give -32768.
     *
     * @param low the first (low) byte of the sample
     * @param high the second (high) byte of the sample
     * @return the signed sample value
     */
    public static int convertOneSampleToInt(byte low, byte high) {
        return (high << 8) | (low & 0xFF);
    }

    /**
     * Writes one sample as two bytes, low byte first, at offset and offset + 1. Values outside
     * the 16-bit range are clipped to -32768 and 32767.
     *
     * @param sample the sample value
     * @param dest the array to write to
     * @param offset the index of the low byte
     */
    public static void convertIntToOneSample(int sample, byte[] dest, int offset) {
        int clipped = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample));
        dest[offset] = (byte) (clipped & 0xFF);
        dest[offset + 1] = (byte) ((clipped >> 8) & 0xFF);
    }

    /**
     * Scales every sample by ratio into a new array; the input is left as it is. A ratio of 0
     * gives silence and 1 a copy.
     *
     * @param pcm 16-bit PCM data of an even length
     * @param ratio the gain
     * @return the scaled PCM data
     */
    public static byte[] changeAmplitude(byte[] pcm, float ratio) {
        byte[] result = new byte[pcm.length];
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            int sample = convertOneSampleToInt(pcm[i], pcm[i + 1]);
            convertIntToOneSample(Math.round(sample * ratio), result, i);
        }
        return result;
    }
}
