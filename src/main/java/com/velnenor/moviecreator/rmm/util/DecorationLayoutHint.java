/*
 * Carries the layout of a decoration (a base rectangle, an array of text rectangles, a has-text
 * flag and an orientation) and moves it across a Parcel. The Parcel constructor and writeToParcel
 * must keep the same field order, and CREATOR rebuilds instances through that constructor.
 */
package com.velnenor.moviecreator.rmm.util;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.velnenor.moviecreator.rmm.project.Orientation;

import java.util.Arrays;

public class DecorationLayoutHint implements Parcelable {

    private final Rect mBaseRect;

    private final Rect[] mTextRects;

    private final boolean mHasText;

    private final Orientation mOrientation;

    public DecorationLayoutHint(Rect baseRect, Rect[] textRects, boolean hasText, Orientation orientation) {
        mBaseRect = baseRect;
        // Only the array is copied, not the Rect objects in it, so later changes to the caller's
        // array don't reach this hint but changes to a shared Rect do; a null array throws
        // NullPointerException.
        mTextRects = Arrays.copyOf(textRects, textRects.length);
        mHasText = hasText;
        mOrientation = orientation;
    }

    protected DecorationLayoutHint(Parcel in) {
        // Reads in exactly the order writeToParcel writes: base rect, typed Rect array, one flag
        // byte, then orientation; changing one side alone misreads the parcel.
        mBaseRect = in.readParcelable(Rect.class.getClassLoader());
        mTextRects = in.createTypedArray(Rect.CREATOR);
        mHasText = in.readByte() != 0x00;
        mOrientation = in.readParcelable(Orientation.class.getClassLoader());
    }

    public Rect getBaseRect() {
        return mBaseRect;
    }

    public Rect[] getTextRects() {
        // Each call returns a new array, so callers can replace entries without touching the
        // stored one.
        return Arrays.copyOf(mTextRects, mTextRects.length);
    }

    public boolean hasText() {
        return mHasText;
    }

    public Orientation getOrientation() {
        return mOrientation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mBaseRect, flags);
        dest.writeTypedArray(mTextRects, flags);
        // The flag is sent as one byte, 1 for true and 0 for false; any nonzero byte reads back as
        // true.
        dest.writeByte((byte) (mHasText ? 0x01 : 0x00));
        dest.writeParcelable(mOrientation, flags);
    }

    public static final Parcelable.Creator<DecorationLayoutHint> CREATOR = new Parcelable.Creator<DecorationLayoutHint>() {
        @Override
        public DecorationLayoutHint createFromParcel(Parcel in) {
            return new DecorationLayoutHint(in);
        }

        @Override
        public DecorationLayoutHint[] newArray(int size) {
            return new DecorationLayoutHint[size];
        }
    };
}
