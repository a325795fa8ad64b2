package com.velnenor.moviecreator.rmm.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;

/**
 * Mixes a block of a movie's own sound with a block of background music into one block in the
 * movie's format. The music is converted to the movie's channel count and sample rate (nearest
 * frame), and both are mixed at half volume.
 */
public class PcmSynthesis {

    /** The type name of the movie's own sound in formatChanged. */
    public static final String TYPE_MOVIE_AUDIO = "TYPE_MOVIE_AUDIO";

    /** The type name of the background music in formatChanged. */
    public static final String TYPE_AUDIO_BGM = "TYPE_AUDIO_BGM";

    /**
     * A block of PCM with its buffer info.
     */
    public static class AudioBufferInfo {
        public final byte[] pcm;
        public final MediaCodec.BufferInfo bufferInfo;

        public AudioBufferInfo(byte[] pcm, MediaCodec.BufferInfo bufferInfo) {
            this.pcm = pcm;
            this.bufferInfo = bufferInfo;
        }
    }

    private int mMovieChannels = 2;
    private int mMovieSampleRate = 44100;
    private int mBgmChannels = 2;
    private int mBgmSampleRate = 44100;

    /**
     * Takes the channel count and sample rate of one of the two inputs.
     *
     * @param format the new output format of that input
     * @param type TYPE_MOVIE_AUDIO or TYPE_AUDIO_BGM
     */
    public synchronized void formatChanged(MediaFormat format, String type) {
        int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        if (TYPE_AUDIO_BGM.equals(type)) {
            mBgmChannels = channels;
            mBgmSampleRate = sampleRate;
        } else if (TYPE_MOVIE_AUDIO.equals(type)) {
            mMovieChannels = channels;
            mMovieSampleRate = sampleRate;
        }
    }

    /**
     * Mixes the two blocks. The result has the movie block's length; movie frames with no music
     * frame left keep half of their own level.
     *
     * @param movie the block of the movie's sound
     * @param bgm the block of the music
     * @return the mixed 16-bit PCM in the movie's format
     */
    public synchronized byte[] synthesizePcmData(AudioBufferInfo movie, AudioBufferInfo bgm) {
        byte[] result = new byte[movie.pcm.length];
        int movieFrames = movie.pcm.length / (2 * mMovieChannels);
        int bgmFrames = bgm.pcm.length / (2 * mBgmChannels);
        for (int frame = 0; frame < movieFrames; frame++) {
            int bgmFrame = (int) ((long) frame * mBgmSampleRate / mMovieSampleRate);
            for (int channel = 0; channel < mMovieChannels; channel++) {
                int index = (frame * mMovieChannels + channel) * 2;
                int sample = PcmUtils.convertOneSampleToInt(movie.pcm[index], movie.pcm[index + 1]);
                if (bgmFrame < bgmFrames) {
                    int bgmIndex = (bgmFrame * mBgmChannels + Math.min(channel, mBgmChannels - 1)) * 2;
                    sample += PcmUtils.convertOneSampleToInt(bgm.pcm[bgmIndex], bgm.pcm[bgmIndex + 1]);
                }
                PcmUtils.convertIntToOneSample(sample / 2, result, index);
            }
        }
        return result;
    }
}
