package com.velnenor.moviecreator.rmm.renderer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class that contains parameters that needed to render text.
 */
public class TextRendererInfo implements Parcelable {

    private final DecorationType mDecorationType;
    private final TextType mTextType;
    /**
     * Not final, unlike the two types, because setPickedColor can change it after construction.
     */
    private int mPickedColor;

    /**
     * Constructor.
     *
     * @param decorationType Decoration type.
     * @param textType Text type.
     * @param pickedColor Picked color.
     */
    public TextRendererInfo(DecorationType decorationType, TextType textType, int pickedColor) {
        mDecorationType = decorationType;
        mTextType = textType;
        mPickedColor = pickedColor;
    }

    /**
     * Constructor. Default picked color.
     *
     * @param decorationType Decoration type.
     * @param textType Text type.
     */
    public TextRendererInfo(DecorationType decorationType, TextType textType) {
        // mPickedColor is left at the int default of 0 here.
        mDecorationType = decorationType;
        mTextType = textType;
    }

    /**
     * Reads in the order writeToParcel writes: decoration type, text type, then color. Both sides
     * must change together or fields are read into the wrong slots.
     */
    protected TextRendererInfo(Parcel in) {
        mDecorationType = (DecorationType)in.readSerializable();
        mTextType = (TextType)in.readSerializable();
        mPickedColor = in.readInt();
    }

    public static final Creator<TextRendererInfo> CREATOR = new Creator<TextRendererInfo>() {
        @Override
        public TextRendererInfo createFromParcel(Parcel in) {
            return new TextRendererInfo(in);
        }

        @Override
        public TextRendererInfo[] newArray(int size) {
            return new TextRendererInfo[size];
        }
    };

    /**
     * Gets decoration type.
     *
     * @return Decoration type.
     */
    public DecorationType getDecorationType() {
        return mDecorationType;
    }

    /**
     * Gets the text type.
     *
     * @return Text type.
     */
    public TextType getTextType() {
        return mTextType;
    }

    /**
     * Gets picked color.
     *
     * @return Picked color.
     */
    public int getPickedColor() {
        return mPickedColor;
    }

    /**
     * Sets the picked color.
     *
     * @param pickedColor Picked color.
     */
    public void setPickedColor(int pickedColor) {
        mPickedColor = pickedColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor.
        dest.writeSerializable(mDecorationType);
        dest.writeSerializable(mTextType);
        dest.writeInt(mPickedColor);
    }
}
