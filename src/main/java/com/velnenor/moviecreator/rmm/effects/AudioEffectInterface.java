package com.velnenor.moviecreator.rmm.effects;

/**
 * Effect interface for audio.
 */
public interface AudioEffectInterface {
    /**
     * Applies this effect to PCM data.
     * @param pcm 16bit PCM data.
     * @param startByte start position (inclusive) in bytes.
     * @param durationByte duration in bytes.
     * @return Effected data.
     */
    public byte[] apply(byte[] pcm, long startByte, long durationByte);
}
