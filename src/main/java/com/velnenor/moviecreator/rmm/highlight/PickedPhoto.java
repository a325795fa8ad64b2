/*
 * Holds a photo chosen for a highlight movie and turns it into a timeline interval for a given
 * slot. Its pixel size, rotation and four crop ratios are fixed at construction.
 * createVisualIntervalBase looks up face data for the photo and derives an optional focus
 * rectangle from it. It then builds a PhotoInterval at the slot's time range, adds the slot's
 * effects, and finally adds a Ken Burns effect sized from the same rectangle. Size and rotation
 * come straight from the stored fields, so the face query is the only media lookup after
 * construction.
 */
package com.velnenor.moviecreator.rmm.highlight;

import android.content.Context;
import android.graphics.Rect;

import com.velnenor.moviecreator.rmm.highlight.impl.FaceMetaGetter;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.KenBurnsEffectCreator;
import com.velnenor.moviecreator.rmm.inputsource.VisualInputSource;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.PhotoInterval;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;

import java.util.Set;

public class PickedPhoto extends PickedContent {
    public final int width;
    public final int height;
    public final int orientation;
    public final float croppedXRatio;
    public final float croppedYRatio;
    public final float croppedWidthRatio;
    public final float croppedHeightRatio;

    /**
     * Shorthand for the full constructor with AUTO_PICKED and a null source and sourceExtra.
     */
    public PickedPhoto(
            long takenDate, String uri, String data,
            int width, int height,
            int orientation,
            float croppedXRatio, float croppedYRatio,
            float croppedWidthRatio, float croppedHeightRatio) {
        this(PickMethod.AUTO_PICKED, takenDate, uri, data, width, height, orientation,
                croppedXRatio, croppedYRatio, croppedWidthRatio, croppedHeightRatio, null, null);
    }

    /**
     * Same as the full constructor, with the pick method fixed to AUTO_PICKED.
     */
    public PickedPhoto(
            long takenDate, String uri, String data,
            int width, int height,
            int orientation,
            float croppedXRatio, float croppedYRatio,
            float croppedWidthRatio, float croppedHeightRatio,
            String source, String sourceExtra) {
        this(PickMethod.AUTO_PICKED, takenDate, uri, data, width, height, orientation,
                croppedXRatio, croppedYRatio, croppedWidthRatio, croppedHeightRatio, source, sourceExtra);
    }

    public PickedPhoto(
            PickMethod pickMethod, long takenDate, String uri, String data,
            int width, int height,
            int orientation,
            float croppedXRatio, float croppedYRatio,
            float croppedWidthRatio, float croppedHeightRatio,
            String source, String sourceExtra) {
        super(pickMethod, takenDate, uri, data, source, sourceExtra);
        this.width = width;
        this.height = height;
        this.orientation = orientation;
        this.croppedXRatio = croppedXRatio;
        this.croppedYRatio = croppedYRatio;
        this.croppedWidthRatio = croppedWidthRatio;
        this.croppedHeightRatio = croppedHeightRatio;
    }

    @Override
    public long takenDate() {
        return takenDate;
    }

    /**
     * Returns the stored orientation and ignores the context, unlike PickedVideo, which reads
     * rotation from the file on every call.
     */
    @Override
    int getRotation(Context context) {
        return orientation;
    }

    @Override
    int getWidth(Context context) {
        return width;
    }

    @Override
    int getHeight(Context context) {
        return height;
    }

    @Override
    public VisualIntervalBase createVisualIntervalBase(Context context, ContentSlot slot, Orientation displayOrientation) {
        Set<FaceMetaGetter.FaceParams> faceParams = FaceMetaGetter.getFaceMeta(context, uri, displayOrientation, orientation, width, height);

        VisualInputSource.Focus focus = null;
        Rect suggestedRect = null;
        // Face rects are only scored when at least one face was found. A null or empty set leaves
        // suggestedRect null, so no focus is set and the Ken Burns effect receives a null rect.
        if (faceParams != null && !faceParams.isEmpty()) {
            suggestedRect = FaceMetaGetter.pickSuggested(faceParams, orientation, width, height);
        }
        if (suggestedRect != null) {
            // The Rect's edges are turned into left, top, width and height, e.g. Rect(10, 20, 110,
            // 70) becomes Focus(10, 20, 100, 50).
            focus = new VisualInputSource.Focus(suggestedRect.left, suggestedRect.top, suggestedRect.width(), suggestedRect.height());
        }

        PhotoInterval interval = new PhotoInterval(slot.startTimeMs(), slot.durationMs(), uri, data, focus, source, sourceExtra);
        // Slot effects are generated fresh for this interval and added in slot order. The Ken
        // Burns effect is added after all of them, so it is always the last effect.
        for (EffectGenerator effectGenerator : slot.effects()) {
            interval.addEffect(effectGenerator.generate());
        }

        interval.addEffect(KenBurnsEffectCreator.createKenBurnsEffect(orientation, width, height, slot.durationMs(), suggestedRect, displayOrientation));
        return interval;
    }
}
