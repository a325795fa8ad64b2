/*
 * Wraps an AudioEffect so it can serve as an Effect.EffectResolver, reporting the enum constant's
 * name as the effect name and no extra. Parcelling is delegated entirely to the AudioEffect, so
 * the parcel holds only that effect's data, and CREATOR reads it back through AudioEffect.CREATOR.
 */
package com.velnenor.moviecreator.rmm.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnenor.moviecreator.rmm.effects.AudioEffect;

public class ResolvableAudioEffect implements Effect.EffectResolver {

    public static final Parcelable.Creator<ResolvableAudioEffect> CREATOR = new Parcelable.Creator<ResolvableAudioEffect>() {
        @Override
        public ResolvableAudioEffect createFromParcel(Parcel in) {
            return new ResolvableAudioEffect(in);
        }

        @Override
        public ResolvableAudioEffect[] newArray(int size) {
            return new ResolvableAudioEffect[size];
        }
    };
    private AudioEffect mEffect;

    public ResolvableAudioEffect(AudioEffect effect) {
        mEffect = effect;
    }

    /**
     * This must read exactly what writeToParcel writes, which is the AudioEffect alone.
     */
    private ResolvableAudioEffect(Parcel in) {
        mEffect = AudioEffect.CREATOR.createFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        mEffect.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getEffectName() {
        return mEffect.name();
    }

    @Override
    public String getExtra() {
        // Audio effects carry no extra, so this always returns null.
        return null;
    }

    AudioEffect getAudioEffect() {
        return mEffect;
    }
}
