/*
 * Base for intervals that show text: it holds the string to draw, a render info object of the
 * subclass's chosen type, an orientation and optional text and decoration layout hints. The main
 * constructor checks two of its arguments and then keeps the values as given, while the setters
 * replace them later without checks. Subclasses supply the render info resolver that matches their
 * TRenderInfo type.
 */
package com.velnenor.moviecreator.rmm.project;

import android.content.Context;
import android.os.Parcel;

import com.velnenor.moviecreator.rmm.util.DecorationLayoutHint;
import com.velnenor.moviecreator.rmm.util.TextLayout;

/**
 * Interval for text in any embodiment.
 *
 * @param <TRenderInfo> The text render info class
 */
public abstract class AbstractTextInterval<TRenderInfo> extends VisualIntervalBase {
    protected String mText;
    protected TRenderInfo mRenderInfo;
    public Orientation orientation;
    public TextLayout textLayout;
    public DecorationLayoutHint decoLayout;

    public AbstractTextInterval(long databaseId, int durationMs, int startTimeMs, String text,
            TRenderInfo render, Orientation orientation, String hash, long size) {
        super(startTimeMs, durationMs, databaseId, hash, size);
        // The base constructor has already run when this check fires, so a negative start surfaces
        // only as an exception thrown from here.
        if (startTimeMs < 0) {
            throw new IllegalArgumentException(
                    "TextInterval can't be created with negative startTime : " + startTimeMs);
        }
        if (render == null) {
            throw new IllegalArgumentException(
                    "TextInterval can't be created with null (mRenderInfo)");
        }
        mText = text;
        mRenderInfo = render;
        this.orientation = orientation;
    }

    /**
     * Reads only the base state from the parcel; text, render info, orientation and layouts stay
     * at their defaults unless a subclass restores them.
     */
    AbstractTextInterval(Parcel src) {
        super(src);
    }

    @Override
    int deleteFromDatabase(long projectDatabaseId, Context c) {
        return doDeleteFromDatabase(projectDatabaseId, c);
    }

    public void setDecorationLayoutHint(DecorationLayoutHint layout) {
        this.decoLayout = layout;
    }

    public void setTextLayout(TextLayout layout) {
        this.textLayout = layout;
    }

    public void setText(String text) {
        mText = text;
    }

    /**
     * Get the actual text to draw.
     *
     * @return The text
     */
    public String getText() {
        return mText;
    }

    /**
     * Get the render info, this is the interface between this class and the
     * actual text drawing.
     *
     * @return The render info
     */
    public TRenderInfo getTextRenderInfo() {
        return mRenderInfo;
    }

    /**
     * Unlike the constructor, this stores the value without a null check.
     */
    public void setTextRendererInfo(TRenderInfo render) {
        mRenderInfo = render;
    }

    public abstract ProjectFactory.TextRenderInfoResolver<TRenderInfo> renderInfoResolver();
}
