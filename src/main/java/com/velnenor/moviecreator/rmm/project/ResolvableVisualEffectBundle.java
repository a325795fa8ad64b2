/*
 * A VisualEffectBundle that also acts as an Effect.EffectResolver, reporting the visual effect's
 * enum name as the effect name. Parcelling and the extra are delegated to the superclass, and the
 * CREATOR makes unparcelling yield this subclass rather than the base bundle.
 */
package com.velnenor.moviecreator.rmm.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnenor.moviecreator.rmm.effects.VisualEffectBundle;

public class ResolvableVisualEffectBundle extends VisualEffectBundle implements Effect.EffectResolver {
    public static final Parcelable.Creator<ResolvableVisualEffectBundle> CREATOR = new Parcelable.Creator<ResolvableVisualEffectBundle>() {
        @Override
        public ResolvableVisualEffectBundle createFromParcel(Parcel in) {
            return new ResolvableVisualEffectBundle(in);
        }

        @Override
        public ResolvableVisualEffectBundle[] newArray(int size) {
            return new ResolvableVisualEffectBundle[size];
        }
    };

    /**
     * Only the visual effect and the extra of the given bundle are passed on to the superclass
     * constructor.
     */
    public ResolvableVisualEffectBundle(VisualEffectBundle effect) {
        super(effect.getVisualEffect(), effect.getExtra());
    }

    private ResolvableVisualEffectBundle(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public String getEffectName() {
        return getVisualEffect().name();
    }

    @Override
    public String getExtra() {
        return super.getExtra();
    }
}
