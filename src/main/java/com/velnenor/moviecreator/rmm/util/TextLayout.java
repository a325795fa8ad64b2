package com.velnenor.moviecreator.rmm.util;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.velnenor.moviecreator.rmm.project.Orientation;

import java.util.Arrays;

/**
 * Holds a set of texts together with their layout rects, text direction,
 * font size and orientation.
 */
public class TextLayout implements Parcelable {

    /**
     * Parcelable needs this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<TextLayout> CREATOR = new Creator<TextLayout>() {
        @Override
        public TextLayout createFromParcel(Parcel in) {
            return new TextLayout(in);
        }

        @Override
        public TextLayout[] newArray(int size) {
            return new TextLayout[size];
        }
    };

    private final boolean mIsRTLDirection;

    private final Rect[] mRects;

    private final String[] mTexts;

    private final float mVariableFontSize;

    private Orientation mOrientation;

    /**
     * Constructor
     * @param texts Array of Texts
     * @param rects Array of rects for the texts
     * @param isRTLDirection true if this text have RTL layout
     * @param variableFontSize font size of the text
     * @param orientation rotation of the text
     */
    public TextLayout(String[] texts, Rect[] rects, boolean isRTLDirection, float variableFontSize,
                      Orientation orientation) {

        // Null arrays are stored as null. The copies are shallow, so the Rect objects are shared
        // with the caller.
        if (texts != null) {
            mTexts = Arrays.copyOf(texts, texts.length);
        } else {
            mTexts = null;
        }

        if (rects != null) {
            mRects = Arrays.copyOf(rects, rects.length);
        } else {
            mRects = null;
        }

        mIsRTLDirection = isRTLDirection;
        mVariableFontSize = variableFontSize;
        mOrientation = orientation;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them.
     */
    protected TextLayout(Parcel in) {
        mTexts = in.createStringArray();
        mRects = in.createTypedArray(Rect.CREATOR);
        mIsRTLDirection = in.readByte() != 0;
        mVariableFontSize = in.readFloat();
        mOrientation = in.readParcelable(Orientation.class.getClassLoader());
    }

    /**
     * Get Stored Texts
     * @return Array of Texts stored in this instance
     */
    public String[] getTexts() {
        // mTexts must be non-null here. The caller gets a new array, so replacing its entries does
        // not affect this instance.
        return Arrays.copyOf(mTexts, mTexts.length);
    }

    /**
     * Get rects for Stored Texts
     * @return Array of rects stored in this instance
     */
    public Rect[] getRects() {
        // Only the array is copied. The Rect objects are still shared.
        return Arrays.copyOf(mRects, mRects.length);
    }

    /**
     * Check if texts have RTL direction
     * @return true if RTL, otherwise false
     */
    public boolean getIsRTLDirection() {
        return mIsRTLDirection;
    }

    /**
     * Get variableFontSize
     * @return font size of the text
     */
    public float getVariableFontSize() {
        return mVariableFontSize;
    }

    /**
     * Get Orientation of the text
     * @return the orientation of the text
     */
    public Orientation getOrientation() {
        return mOrientation;
    }

    /**
     * Check if there is some text in the header
     * @return true if any of the texts is set otherwise false
     */
    public boolean isTexts() {

        boolean isSet;

        isSet = false;
        // Null and empty strings count as unset. An empty array gives false.
        for (int i = 0; i < mTexts.length; i++) {
            if (mTexts[i] != null && mTexts[i].length() > 0) {
                isSet = true;
                break;
            }
        }

        return isSet;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(mTexts);
        dest.writeTypedArray(mRects, flags);
        // The boolean is stored as one byte, 1 or 0, and read back as nonzero.
        dest.writeByte((byte) (mIsRTLDirection ? 1 : 0));
        dest.writeFloat(mVariableFontSize);
        // Written last, to match the constructor, which reads it with the Orientation class
        // loader.
        dest.writeParcelable(mOrientation, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
