/*
 * Pairs an effect resolver with a start time and duration in ms, and moves it between parcels and
 * the effects table. The parcel form holds start, duration and resolver in that order. The
 * database row links to a parent interval whose id is the last path segment of the interval URI.
 */
package com.velnenor.moviecreator.rmm.project;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class Effect<E extends Effect.EffectResolver> implements Parcelable {
    public int startTimeMs;
    public int durationMs;
    public E effectType;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(startTimeMs);
        dest.writeInt(durationMs);
        dest.writeParcelable(effectType, flags);
    }

    public Effect(int startTimeMs, int durationMs, E effectType) {
        this.startTimeMs = startTimeMs;
        this.durationMs = durationMs;
        this.effectType = effectType;
    }

    /**
     * Supplies the name and extra string stored in the effect row, which factories use to rebuild
     * the effect.
     */
    public interface EffectResolver extends Parcelable {
        String getEffectName();
        String getExtra();
    }

    /**
     * Reads in writeToParcel's order, loading the resolver with the EffectResolver class loader.
     */
    private Effect(Parcel src) {
        startTimeMs = src.readInt();
        durationMs = src.readInt();
        effectType = src.readParcelable(EffectResolver.class.getClassLoader());
    }

    void insertToDatabase(ContentResolver resolver, Uri parentIntervalUri) {
        // The parent URI must end in a numeric id; otherwise parseLong throws
        // NumberFormatException.
        long parentId = Long.parseLong(parentIntervalUri.getLastPathSegment());
        ContentValues values = contentValues(parentId);
        Uri uri = ProjectProvider.getEffectUri(parentIntervalUri);
        resolver.insert(uri, values);
    }

    ContentValues contentValues(long parentId) {
        ContentValues values = new ContentValues();
        values.put(EffectsColumns.INTERVAL_ID, parentId);
        values.put(EffectsColumns.EFFECT_NAME, effectType.getEffectName());
        values.put(EffectsColumns.START, startTimeMs);
        values.put(EffectsColumns.DURATION, durationMs);
        values.put(EffectsColumns.EXTRA, effectType.getExtra());
        return values;
    }

    public static final Creator<Effect> CREATOR = new Creator<Effect>() {
        @Override
        public Effect createFromParcel(Parcel src) {
            return new Effect(src);
        }
        @Override
        public Effect[] newArray(int size) {
            return new Effect[size];
        }
    };
}
