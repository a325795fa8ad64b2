/*
 * Enumerates PCM audio effects, each constant wrapping an anonymous AudioEffectInterface strategy
 * that the enum's own apply delegates to. The two fade effects turn startByte/durationByte into
 * progress and scale the whole buffer by one interpolated gain, so a gradual fade comes from
 * passing successive chunks with an advancing start. LOW_CONTRAST maps each 16-bit sample through
 * a fixed curve. Constants travel through a Parcel as their ordinal.
 */
package com.velnenor.moviecreator.rmm.effects;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.velnenor.moviecreator.rmm.codec.PcmUtils;

/**
 * Provides audio effects for PCM data. Some effects need a start and duration value, which should
 * be specified in byte value. If you do not use such effects, set both values to zero.
 */
public enum AudioEffect implements AudioEffectInterface, Parcelable {
    /**
     * No effect.
     */
    SIMPLE(new AudioEffectInterface() {
        @Override
        public byte[] apply(byte[] pcm, long startByte, long durationByte) {
            return pcm;
        }
    }),

    /**
     * Gradual fade out within specified area.
     */
    FADE_OUT(new AudioEffectInterface() {
        @Override
        public byte[] apply(byte[] pcm, long startByte, long durationByte) {
            DecelerateInterpolator interpolator = new DecelerateInterpolator();
            // Progress t = startByte/durationByte goes through the decelerate curve 1-(1-t)^2
            // before being inverted, so t = 0.5 gives a gain of 1 - 0.75 = 0.25.
            float ratio = 1.0f - interpolator.getInterpolation(startByte / (float) durationByte);
            return PcmUtils.changeAmplitude(pcm, ratio);
        }
    }),

    /**
     * Gradual fade in within specified area.
     */
    FADE_IN(new AudioEffectInterface() {
        @Override
        public byte[] apply(byte[] pcm, long startByte, long durationByte) {
            AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
            // Gain follows the ease-in-out cosine curve, so t = 0 gives 0 and t = 0.5 gives 0.5.
            float ratio = interpolator.getInterpolation(startByte / (float) durationByte);
            return PcmUtils.changeAmplitude(pcm, ratio);
        }
    }),

    /**
     * Lower the contrast of sound.
     */
    LOW_CONTRAST(new AudioEffectInterface() {
        // Knee points of a piecewise-linear curve through (0,0), (1000,3000), (9000,19000) and
        // (32767,32767), which raises quiet samples and compresses loud ones.
        final private Point mLow = new Point(1000, 3000);
        final private Point mHigh = new Point(9000, 19000);

        @Override
        public byte[] apply(byte[] pcm, long startByte, long durationByte) {
            byte[] result = new byte[pcm.length];
            int i = 0;
            // Each step reads pcm[i] and pcm[i + 1], so pcm is expected to hold a whole number of
            // two-byte samples.
            while (i < pcm.length) {
                // 2 bytes as one value
                int input = PcmUtils.convertOneSampleToInt(pcm[i], pcm[i + 1]);
                int inputAbs = Math.abs(input);
                int pos = input < 0 ? -1 : 1;
                int out;
                if (inputAbs < mLow.x) {
                    out = mLow.y * inputAbs / mLow.x;
                } else if (inputAbs < mHigh.x) {
                    out = mLow.y + (inputAbs - mLow.x) * (mHigh.y - mLow.y) / (mHigh.x - mLow.x);
                } else {
                    // Example: 20000 maps to 19000 + 11000*13767/23767 = 25371, and magnitude
                    // 32768 maps to 32767; the largest product stays within int range.
                    out = mHigh.y + (inputAbs - mHigh.x)
                            * (Short.MAX_VALUE - mHigh.y) / (Short.MAX_VALUE - mHigh.x);
                }
                PcmUtils.convertIntToOneSample(out * pos, result, i);
                i += 2;
            }
            return result;
        }
    });

    private final AudioEffectInterface mStrategy;

    private AudioEffect(AudioEffectInterface s) {
        mStrategy = s;
    }

    @Override
    public byte[] apply(byte[] pcm, long startByte, long durationByte) {
        return mStrategy.apply(pcm, startByte, durationByte);
    }

    // Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only the ordinal is written, and createFromParcel indexes values() with it, so
        // reordering the constants changes how existing parcels decode.
        out.writeInt(this.ordinal());
    }

    public static final Creator<AudioEffect> CREATOR = new Creator<AudioEffect>() {

        @Override
        public AudioEffect createFromParcel(Parcel source) {
            int tmp = source.readInt();
            return AudioEffect.values()[tmp];
        }

        @Override
        public AudioEffect[] newArray(int size) {
            return new AudioEffect[size];
        }
    };
}
