/*
 * Shared base for visual timeline intervals, adding effect handling, thumbnail output and accent
 * color picking to ProjectIntervalBase. Subclasses supply the frame through doDrawThumbnail and
 * createThumbnail and their type through getIntervalType. This class layers effects active at time
 * 0, and child intervals, on top of that frame. addVisualEffect filters new effects through
 * VisualEffectApplicableChecker by interval type, while addEffect adds them without any check.
 */
package com.velnenor.moviecreator.rmm.project;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Parcel;

import com.velnenor.moviecreator.rmm.inputsource.VisualInputSource;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.renderer.TextType;
import com.velnenor.moviecreator.rmm.util.ColorPickerUtil;
import com.velnenor.moviecreator.rmm.util.FileUtil;
import com.velnenor.moviecreator.rmm.util.PrjThumbSize;

import java.io.IOException;
import java.util.Iterator;
import java.util.UUID;

/**
 * <p>The base class of visual interval that has some visual effects.<p>
 *
 */
public abstract class VisualIntervalBase
        extends ProjectIntervalBase<VisualIntervalBase, ResolvableVisualEffectBundle> implements InputSourceCreator<VisualInputSource> {

    VisualIntervalBase(int startTimeMs, int durationMs, long id, String hash, long size) {
        super(startTimeMs, durationMs, id, hash, size);
    }

    protected VisualIntervalBase(Parcel parcel) {
        super(parcel);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public Effect<ResolvableVisualEffectBundle> addEffect(
            int startTimeMs, int durationMs, ResolvableVisualEffectBundle effectType) {
        Effect<ResolvableVisualEffectBundle> effect = new Effect<ResolvableVisualEffectBundle>(
                startTimeMs,
                durationMs,
                effectType
        );
        addEffect(effect);
        return effect;
    }

    /**
     * Draws this interval and then every descendant recursively onto the same canvas, so children
     * paint over their parent in list order.
     */
    public void drawThumbnail(Context context, Canvas canvas, boolean withEffect, boolean withChild) {
        doDrawThumbnail(context, canvas, withEffect);
        if (true == withChild) {
            for (VisualIntervalBase interval : childInterval()) {
                interval.drawThumbnail(context, canvas, withEffect, true);
            }
        }
    }

    protected abstract void doDrawThumbnail(Context context, Canvas canvas, boolean withEffect);

    public abstract Bitmap createThumbnail(Context context, int widthPixel, int heightPixel);

    @Override
    public abstract VisualIntervalBase deepCopy();

    public abstract int getIntervalType();

    /**
     * Returns null when the checker rejects the effect for this interval type. The checker throws
     * IllegalArgumentException if the type is outside 0 to 4.
     */
    public final Effect<ResolvableVisualEffectBundle> addVisualEffect(
            ResolvableVisualEffectBundle effect, int startTimeMs, int durationMs) {
        if (VisualEffectApplicableChecker.check(getIntervalType(), effect)) {
            return addEffect(startTimeMs, durationMs, effect);
        }
        return null;
    }

    /**
     * Applies, in list order, every effect whose half-open range [start, start+duration) contains
     * the given time; each applied effect receives the previous result. For example, an effect at
     * 0 with duration 1000 applies at 0 and at 999 but not at 1000.
     */
    public Bitmap applyEffect(Bitmap videoData, int eventStartTimeMs) {
        Bitmap bitmap = videoData;
        for (Effect<ResolvableVisualEffectBundle> effect : effects()) {
            if (effect.startTimeMs <= eventStartTimeMs &&
                    eventStartTimeMs < effect.startTimeMs + effect.durationMs) {
                bitmap = effect.effectType.applyEffectToBitmap(bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Creates the thumbnail in the original project thumbnail size.
     * @return Note that the bitmap might return null.
     */
    private Bitmap createOriginalThumbnail(Context context) {
        // Requests the thumbnail in landscape shape, with the long side as the width and the short
        // side as the height.
        return createThumbnail(context, PrjThumbSize.getInstance(context).longSide, PrjThumbSize.getInstance(context).shortSide);
    }

    /**
     * Create thumbnail with inserted text image and save it as a file.
     * @param context The context instance.
     * @return The path of the thumbnail file, or null if no thumbnail could be created.
     */
    public String createThumbnail(Context context) {
        Bitmap originalThumbnail = null;
        Bitmap resultThumbnail = null;
        Bitmap filteredThumbnail = null;
        String thumb = null;
        try {
            // A null frame from the subclass makes the whole method return null, with no file
            // written.
            originalThumbnail = createOriginalThumbnail(context);
            if (originalThumbnail == null) {
                return null;
            }
            // apply the effects to the thumbnail
            filteredThumbnail = originalThumbnail;
            filteredThumbnail = applyEffect(filteredThumbnail, 0);
            if (filteredThumbnail == null) {
                return null;
            }
            // A null config falls back to RGB_565 so that copy gets a concrete config. The copy is
            // mutable because text is drawn onto it.
            Bitmap.Config tempBmpConfig = filteredThumbnail.getConfig();
            if (tempBmpConfig == null) {
                tempBmpConfig = Bitmap.Config.RGB_565;
            }
            // draw the inserted text images into the thumbnail
            resultThumbnail = filteredThumbnail.copy(tempBmpConfig, true);
            Canvas canvas = new Canvas(resultThumbnail);
            // Only child TextIntervals whose text type is INSERT are drawn, each with its effects;
            // other children are skipped.
            Iterator<VisualIntervalBase> child = childInterval().iterator();
            // only text intervals of insert type are drawn
            while (child.hasNext()) {
                VisualIntervalBase effect = child.next();
                if (effect instanceof TextInterval) {
                    TextType rendererType = ((TextInterval) effect).mRenderInfo.getTextType();
                    if (rendererType.getType() == TextType.Type.INSERT) {
                        effect.doDrawThumbnail(context, canvas, true);
                    }
                }
            }
            // Each call writes a new uniquely named file under prj_thumb in the app's files
            // directory. An IOException during writing is logged and leads to a null result.
            thumb = context.getFilesDir() + "/prj_thumb/" + UUID.randomUUID();
            FileUtil.createJpegFile(resultThumbnail, thumb);
        } catch (IOException e) {
            Dog.e(" PRJ", e);
            thumb = null;
        } finally {
            // The finally block also runs on the early returns, so these bitmaps are recycled on
            // every exit path.
            if (resultThumbnail != null) {
                resultThumbnail.recycle();
            }
            if (filteredThumbnail != null) {
                filteredThumbnail.recycle();
            }
        }
        return thumb;
    }

    public int pickAccentColor(Context context, Orientation orientation) {
        // Defaults to 640x360 for landscape. Other orientations switch to matching sizes, e.g.
        // PORTRAIT gives 360x640 and SQUARE gives 360x360.
        int width = 640;
        int height = 360;
        if (orientation == Orientation.ULTRA_WIDE_LAND) {
            width = 840;
            height = 360;
        } else if (orientation == Orientation.ULTRA_WIDE_PORT) {
            width = 360;
            height = 840;
        } else if (orientation == Orientation.PORTRAIT) {
            width = 360;
            height = 640;
        } else if (orientation == Orientation.SQUARE) {
            width = 360;
            height = 360;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Only the first tone effect decides: a grayscale tone draws the frame without effects,
        // and any other tone draws it with effects. With no tone effect nothing is drawn, and the
        // color is picked from the untouched bitmap.
        Iterator<Effect<ResolvableVisualEffectBundle>> child = effects().iterator();
        // draw the thumbnail according to the first tone effect.
        while (child.hasNext()) {
            Effect<ResolvableVisualEffectBundle> visualEffect = child.next();
            if (visualEffect.effectType.isToneEffect()) {
                if (visualEffect.effectType.isGrayScaleEffect()) {
                    doDrawThumbnail(context, canvas, false);
                } else {
                    doDrawThumbnail(context, canvas, true);
                }
                break;
            }
        }
        return ColorPickerUtil.colorPick(bitmap);
    }
}
