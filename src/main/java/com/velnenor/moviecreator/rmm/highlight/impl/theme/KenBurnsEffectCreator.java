/*
 * Builds a randomized Ken Burns pan-and-zoom effect for one still image in a video of a given
 * orientation. The public method turns an optional pixel area into fractions of the image size. It
 * maps the orientation to a target aspect ratio and a focus location, then wraps the result in an
 * Effect that spans the timeline duration. The core method picks a zoom rate and a direction. It
 * places one frame with getEndRect or from the focus location, derives the other frame near it
 * with getStartRect, and stores both positions as ratios of the free space. Every ratio is clamped
 * to [0, 1] before it reaches the bundle factory.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.theme;

import android.graphics.Rect;
import android.graphics.RectF;

import com.velnenor.moviecreator.rmm.effects.VisualEffectBundle;
import com.velnenor.moviecreator.rmm.project.Effect;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.ResolvableVisualEffectBundle;

import java.util.Random;

/**
 * Creates Ken Burns effects.
 */
public class KenBurnsEffectCreator {

    /**
     * Creates Ken Burns effect
     *
     * @param rotation the rotation of displayed image
     * @param imageWidth the original width of image
     * @param imageHeight the original height of image
     * @param croppedArea the zoom area of image represented by ratio
     * @param targetAspectRatio the aspect ratio of destination video
     * @param focusLocation specifies the location to focus
     * @return the Ken Burns effect
     */
    private static VisualEffectBundle createKenBurnsEffect(int rotation, int imageWidth, int imageHeight, RectF croppedArea, float targetAspectRatio, float focusLocation) {

        Random random = new Random();

        // Roughly one call in three is inward. The flag also decides whether the cropped area
        // places the zoomed frame or the full-scale frame.
        boolean inward = (random.nextFloat() < 0.33f);
        float zoomRate;

        // Width over height of the stored image before rotation. The helpers invert it for
        // rotations of 90 and 270.
        float imageAspectRatio = (float) imageWidth / (float) imageHeight;

        // Scale of the zoomed frame relative to the full-scale frame, uniform in [0.9, 0.95). For
        // example, nextFloat 0.5 gives 0.5 * 0.05 + 0.9 = 0.925.
        zoomRate = random.nextFloat()*0.050000012f + 0.9f;

        // position of the rect at the full scale
        float fullXRatio;
        float fullYRatio;
        // position of the rect at the zoom rate
        float zoomedXRatio;
        float zoomedYRatio;

        if (croppedArea != null) {
            float croppedAreaLeftRatio;
            float croppedAreaTopRatio;

            float leftCropRatio = croppedArea.left;

            // A position is stored as left / (1 - width), the share of the free horizontal space
            // that lies left of the rect. For example, left 0.2 with width 0.5 gives 0.2 / 0.5 =
            // 0.4. A rect of full width leaves no free space, so 0 is used to avoid dividing by
            // zero. The same rule applies to every ratio below.
            if (croppedArea.width()==1f) {
                croppedAreaLeftRatio = 0;
            } else {
                croppedAreaLeftRatio = leftCropRatio / (1 - croppedArea.width());
            }

            float topCropRatio = croppedArea.top;

            if (croppedArea.height()==1f) {
                croppedAreaTopRatio = 0;
            } else {
                croppedAreaTopRatio = topCropRatio / (1 - croppedArea.height());
            }

            // Inward: the cropped-area ratios place a frame scaled by zoomRate, and the full-scale
            // frame is then derived near it.
            if (inward) {
                RectF endRect;
                // Ken Burns inward Pattern
                endRect = getEndRect(imageAspectRatio, targetAspectRatio, zoomRate,
                        croppedAreaLeftRatio, croppedAreaTopRatio, rotation);

                if (endRect.width() == 1f) {
                    zoomedXRatio = 0;
                } else {
                    zoomedXRatio = endRect.left / (1 - endRect.width());
                }

                if (endRect.height() == 1f) {
                    zoomedYRatio = 0;
                } else {
                    zoomedYRatio = endRect.top / (1 - endRect.height());
                }

                RectF startRect;

                // With zoomStart 1 and zoomEnd zoomRate, the full-size frame is placed relative to
                // the zoomed frame just computed.
                startRect = getStartRect(imageAspectRatio, targetAspectRatio, 1,
                        zoomRate, zoomedXRatio, zoomedYRatio, rotation);

                if (startRect.width() == 1f) {
                    fullXRatio = 0;
                } else {
                    fullXRatio = startRect.left / (1 - startRect.width());
                }

                if (startRect.height() == 1f) {
                    fullYRatio = 0;
                } else {
                    fullYRatio = startRect.top / (1 - startRect.height());
                }

            } else {
                // Outward: the cropped-area ratios place the full-scale frame instead. The zoomed
                // frame is derived from it, with the zoom arguments swapped.
                RectF endRect;
                // Ken Burns outward pattern
                endRect = getEndRect(imageAspectRatio, targetAspectRatio, 1,
                        croppedAreaLeftRatio, croppedAreaTopRatio, rotation);

                if (endRect.width() == 1f) {
                    fullXRatio = 0;
                } else {
                    fullXRatio = endRect.left / (1 - endRect.width());
                }

                if (endRect.height() == 1f) {
                    fullYRatio = 0;
                } else {
                    fullYRatio = endRect.top / (1 - endRect.height());
                }

                RectF startRect;

                startRect = getStartRect(imageAspectRatio, targetAspectRatio, zoomRate,
                        1, fullXRatio, fullYRatio, rotation);

                if (startRect.width() == 1f) {
                    zoomedXRatio = 0;
                } else {
                    zoomedXRatio = startRect.left / (1 - startRect.width());
                }

                if (startRect.height() == 1f) {
                    zoomedYRatio = 0;
                } else {
                    zoomedYRatio = startRect.top / (1 - startRect.height());
                }

            }

        } else {
            RectF startRect;

            // With no cropped area, positions come from the focus location and from random values.
            // The defaults 0.2 and 0.5 survive only in the square-target branches that leave one
            // axis unset.
            float adjustmentBeginXRatio = random.nextFloat();
            float adjustmentBeginYRatio = random.nextFloat();
            fullXRatio = 0.2f;
            fullYRatio = 0.5f;
            float imageAspectTemp = imageAspectRatio;
            // Quarter turns invert the ratio so comparisons use the image as displayed. For
            // example, 4000x3000 at 90 degrees becomes 0.75.
            if (rotation == 90 || rotation == 270) {
                imageAspectTemp = 1/imageAspectTemp;
            }
            if (targetAspectRatio != 1f) {
                // The image is wider than the target, so the frame spans the full height and crops
                // the width. At rotation 0 or 180 the focus location sets the horizontal ratio and
                // the other axis is random. At 90 it sets the vertical ratio, because the stored
                // axes are swapped, and any other rotation uses 1 - focusLocation.
                if (imageAspectTemp > targetAspectRatio) {
                    //          不足
                    // ----------------------
                    // |mountain,tree,people|
                    // |     |    |    |    |
                    // |--------------------|
                    if (rotation == 0 || rotation == 180) {
                        fullXRatio = focusLocation;
                        fullYRatio = adjustmentBeginYRatio;
                    } else if (rotation == 90){
                        fullXRatio = adjustmentBeginXRatio;
                        fullYRatio = focusLocation;
                    } else {
                        fullXRatio = adjustmentBeginXRatio;
                        fullYRatio = 1-focusLocation;
                    }
                } else {
                    //          余る
                    //   +--+ +--+ +--+ +--+----------+
                    //   |  | |  | |  | |  |          |
                    //   |  | |  | |  | |  |          |
                    //   |  | |  | |  | |  |          |
                    //   +--+ +--+ +--+ +--+----------+
                    if (rotation == 0 || rotation == 180) {
                        // The image is narrower than the target, so the frame spans the width and
                        // crops the height. The focus location therefore sets the vertical ratio
                        // at 0 or 180 and the horizontal ratio otherwise. It is mirrored as 1 -
                        // focusLocation for rotations other than 90.
                        fullXRatio = adjustmentBeginXRatio;
                        fullYRatio = focusLocation;
                    } else if (rotation == 90){
                        fullXRatio = focusLocation;
                        fullYRatio = adjustmentBeginYRatio;
                    } else {
                        fullXRatio = 1 - focusLocation;
                        fullYRatio = adjustmentBeginYRatio;
                    }
                }

            } else {
                // Square target: focusLocation is not read. A wider image is centred horizontally
                // at 0 or 180. A narrower one gets vertical 0.2 at 0 or 180, or horizontal 0.8 at
                // rotations other than 90. An exact match takes random ratios on both axes.
                if (imageAspectTemp > targetAspectRatio) {
                    //          不足
                    // ----------------------
                    // |mountain,tree,people|
                    // |     |    |    |    |
                    // |--------------------|
                    if (rotation == 0 || rotation ==180) {
                        fullXRatio = 0.5f;
                        fullYRatio = adjustmentBeginYRatio;
                    } else {
                        fullXRatio = adjustmentBeginXRatio;
                    }
                } else if (imageAspectTemp < targetAspectRatio) {
                    if (rotation == 0 || rotation == 180) {
                        fullXRatio = adjustmentBeginXRatio;
                        fullYRatio = 0.2f;
                    } else {
                        if (rotation != 90) {
                            fullXRatio = 0.8f;
                        }
                        fullYRatio = adjustmentBeginYRatio;
                    }
                } else {
                    fullXRatio = adjustmentBeginXRatio;
                    fullYRatio = adjustmentBeginYRatio;
                }
            }

            // The full-scale frame sits at the chosen ratios, and the zoomed frame is derived near
            // it with the same argument order as the outward case.
            startRect = getStartRect(imageAspectRatio, targetAspectRatio, zoomRate, 1,
                    fullXRatio, fullYRatio, rotation);

            if (startRect.width() == 1f) {
                zoomedXRatio = 0;
            } else {
                zoomedXRatio = startRect.left / (1 - startRect.width());
            }

            if (startRect.height() == 1f) {
                zoomedYRatio = 0;
            } else {
                zoomedYRatio = startRect.top / (1 - startRect.height());
            }
        }

        // 1 is passed as the full-frame scale, and each ratio is clamped to [0, 1] first.
        return VisualEffectBundle.Factory.createKenBurnsEffect(
                inward,
                1,
                correctNormalization(fullXRatio),
                correctNormalization(fullYRatio),
                zoomRate,
                correctNormalization(zoomedXRatio),
                correctNormalization(zoomedYRatio));
    }

    /**
     * Creates Ken Burns effect
     *
     * @param rotation the rotation of displayed image
     * @param imageWidth the original width of image
     * @param imageHeight the original height of image
     * @param croppedArea the zoom area of image represented by ratio
     * @param orientation the direction of destination video
     * @return the Ken Burns effect
     */
    private static VisualEffectBundle createKenBurnsEffect(int rotation, int imageWidth, int imageHeight, RectF croppedArea, Orientation orientation) {
        // Maps each orientation to a width/height target ratio and a focus location. For example,
        // PORTRAIT gives 1080 / 1920 = 0.5625 with focus 0.5. SQUARE passes 0.2, which the core
        // method never reads when the target ratio is 1. An orientation not listed throws
        // IllegalArgumentException.
        switch (orientation) {
        case LANDSCAPE: return createKenBurnsEffect(rotation, imageWidth, imageHeight, croppedArea, 1920f / 1080f, 0.3f);
        case SQUARE: return createKenBurnsEffect(rotation, imageWidth, imageHeight, croppedArea, 1, 0.2f);
        case PORTRAIT: return createKenBurnsEffect(rotation, imageWidth, imageHeight, croppedArea, 1080f / 1920f, 0.5f);
        case ULTRA_WIDE_LAND: return createKenBurnsEffect(rotation, imageWidth, imageHeight, croppedArea, 2.3333333f, 0.3f);
        case ULTRA_WIDE_PORT: return createKenBurnsEffect(rotation, imageWidth, imageHeight, croppedArea, 0.42857143f, 0.5f);
        default: throw new IllegalArgumentException("illegal orientation");
        }
    }

    /**
     * Creates Ken Burns effect
     *
     * @param rotation the rotation of displayed image
     * @param imageWidth the original width of image
     * @param imageHeight the original height of image
     * @param timelineDuration duration of output effect in timeline
     * @param blinkArea the area of image in pixels to zoom into, or null
     * @param orientation the direction of destination video
     * @return Ken Burns effect
     */
    public static Effect<ResolvableVisualEffectBundle> createKenBurnsEffect(
            final int rotation,
            final int imageWidth,
            final int imageHeight,
            final int timelineDuration,
            final Rect blinkArea,
            final Orientation orientation) {
        // The effect starts at 0 and lasts timelineDuration. A null blinkArea becomes a null
        // cropped area, which selects the focus-driven placement.
        return new Effect<ResolvableVisualEffectBundle>(
                0,
                timelineDuration,
                new ResolvableVisualEffectBundle(createKenBurnsEffect(rotation, imageWidth, imageHeight, toRatio(blinkArea, imageWidth, imageHeight), orientation)));
    }

    /**
     * Euclidean distance between (x1, y1) and (x2, y2).
     */
    private static float getDistance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt(Math.abs(x2-x1)*Math.abs(x2-x1) + Math.abs(y2-y1)*Math.abs(y2-y1));
    }

    /**
     * Returns a rect scaled by zoomStartRatio. Its centre is pulled from the centre of a
     * zoomEndRatio rect, placed at the given end ratios, toward a random centre.
     */
    private static RectF getStartRect(float imageAspectRatio, float targetAspectRatio, float zoomStartRatio, float zoomEndRatio, float endXRatio, float endYRatio, int rotation) {
        Random random = new Random();

        float startXRatio;
        float startYRatio;

        startXRatio = random.nextFloat();
        startYRatio = random.nextFloat();

        float beginUnadjustedAspectRatio;

        float rectWidthRatio;
        float rectHeightRatio;

        beginUnadjustedAspectRatio = imageAspectRatio;
        if (rotation == 90 || rotation == 270) {
            beginUnadjustedAspectRatio = 1/beginUnadjustedAspectRatio;
        }
        // Frame size as fractions of the image: the axis along which the displayed image is
        // relatively longer is cropped. For example, a 4:3 image at rotation 0 against a 16:9
        // target has 1.333 < 1.778, so height is 1.333 / 1.778 = 0.75 and width is 1. At other
        // rotations the stored axes swap.
        if (beginUnadjustedAspectRatio > targetAspectRatio) {
            if (rotation == 0 || rotation == 180) {
                rectWidthRatio = targetAspectRatio / beginUnadjustedAspectRatio;
                rectHeightRatio = 1f;
            } else {
                rectWidthRatio = 1f;
                rectHeightRatio = targetAspectRatio / beginUnadjustedAspectRatio;
            }
        } else {
            if (rotation == 0 || rotation == 180) {
                rectHeightRatio = beginUnadjustedAspectRatio / targetAspectRatio;
                rectWidthRatio = 1f;
            } else {
                rectHeightRatio = 1f;
                rectWidthRatio = beginUnadjustedAspectRatio / targetAspectRatio;
            }
        }


        float beginRectRight;
        float beginRectBottom;

        float endRectWidth;
        float endRectHeight;
        float endRectRight;
        float endRectBottom;

        float startRectLeft;
        float startRectTop;

        float CenterCoordinate;

        float rectLeftBase;
        float rectRightBase;
        float rectTopBase;
        float rectBottomBase;

        float rectWidth;
        float rectHeight;

        float centerStep;

        rectWidth = zoomStartRatio*rectWidthRatio;
        rectHeight = zoomStartRatio*rectHeightRatio;

        endRectWidth = zoomEndRatio*rectWidthRatio;
        endRectHeight = zoomEndRatio*rectHeightRatio;

        // beginRectRight and beginRectBottom hold the centre of a start-size rect at a random
        // position. The formula ratio * (1 - w) + w / 2 keeps that rect inside [0, 1].
        beginRectRight = startXRatio * (1-(rectWidth)) + (rectWidth/2);
        beginRectBottom = startYRatio * (1-(rectHeight)) + (rectHeight/2);

        // These hold the centre of the end-size rect at the given position ratios, by the same
        // formula.
        endRectRight = endXRatio * (1-(endRectWidth)) + (endRectWidth/2);
        endRectBottom = endYRatio * (1-(endRectHeight)) + (endRectHeight/2);

        // Diagonal of a frame with width targetAspectRatio and height 1. For example, a square
        // target gives sqrt(2) = 1.414.
        CenterCoordinate = getDistance (0f , 0f, targetAspectRatio, 1f);

        // Span between the lowest and highest possible centres, with x scaled by the target
        // aspect. centerStep is a tenth of the diagonal divided by this span, capped at 1. For
        // example, a square target with start size 0.9 and end size 1 gives a span of 0.0707, so
        // the step is min(0.1414 / 0.0707, 1) = 1 and the centre moves fully to the random one. A
        // zero span gives infinity, which the min also caps at 1.
        float endRatio = getDistance((rectWidth/2) * targetAspectRatio, rectHeight/2, (1 - endRectWidth/2) * targetAspectRatio, 1 - endRectHeight/2);
        centerStep = Math.min((CenterCoordinate*0.1f) / endRatio, 1.0f);

        // move the center from the end position towards the random position by centerStep
        endRectRight = endRectRight - (endRectRight - beginRectRight)*centerStep;
        endRectBottom = endRectBottom - (endRectBottom - beginRectBottom)*centerStep;

        // The start-size rect is rebuilt around the moved centre and is not clamped here.
        startRectLeft = endRectRight - rectWidth/2;
        startRectTop = endRectBottom - rectHeight/2;

        rectLeftBase = startRectLeft;
        rectRightBase = startRectLeft + rectWidth;
        rectTopBase = startRectTop;
        rectBottomBase = startRectTop + rectHeight;

        return new RectF(
                rectLeftBase,
                rectTopBase,
                rectRightBase,
                rectBottomBase);
    }

    /**
     * Sizes the frame as getStartRect does, scales it by zoomRate, and sets its left edge at
     * endXRatio of the free space. For example, width 0.9 at ratio 0.4 gives left 0.04 and right
     * 0.94; the top is set the same way.
     */
    private static RectF getEndRect(float imageAspectRatio, float targetAspectRatio, float zoomRate, float endXRatio, float endYRatio, int rotation) {
        float endRectWidth;
        float endRectHeight;
        float endLeft;
        float endRight;
        float endTop;
        float endBottom;
        float endUnadjustedAspectRatio;

        float rectWidthRatio;
        float rectHeightRatio;

        endUnadjustedAspectRatio = imageAspectRatio;
        if (rotation == 90 || rotation == 270) {
            endUnadjustedAspectRatio = 1/endUnadjustedAspectRatio;
        }
        if (endUnadjustedAspectRatio > targetAspectRatio) {
            if (rotation == 0 || rotation == 180) {
                rectWidthRatio = targetAspectRatio / endUnadjustedAspectRatio;
                rectHeightRatio = 1f;
            } else {
                rectWidthRatio = 1f;
                rectHeightRatio = targetAspectRatio / endUnadjustedAspectRatio;
            }
        } else {
            if (rotation == 0 || rotation == 180) {
                rectHeightRatio = endUnadjustedAspectRatio / targetAspectRatio;
                rectWidthRatio = 1f;
            } else {
                rectHeightRatio = 1f;
                rectWidthRatio = endUnadjustedAspectRatio / targetAspectRatio;
            }
        }

        endRectWidth = zoomRate*rectWidthRatio;
        endRectHeight = zoomRate*rectHeightRatio;

        endLeft = endXRatio * (1-endRectWidth);
        endTop = endYRatio * (1-endRectHeight);

        endRight = endLeft + endRectWidth;
        endBottom = endTop + endRectHeight;

        return new RectF(endLeft, endTop, endRight, endBottom);
    }

    private static RectF toRatio(
            Rect blinkArea,
            int imageWidth,
            int imageHeight){
        // A null area stays null. Otherwise each edge is divided by the matching image dimension;
        // for example, left 500 in a 2000-wide image gives 0.25.
        if (blinkArea == null) {
            return null;
        }

        float imageWidthFloat = imageWidth;
        float imageHeightFloat = imageHeight;
        float ratioLeft = (float) blinkArea.left / imageWidthFloat;
        float ratioTop = (float) blinkArea.top / imageHeightFloat;
        float ratioRight = (float) blinkArea.right / imageWidthFloat;
        float ratioBottom = (float) blinkArea.bottom / imageHeightFloat;

        return new RectF(
                ratioLeft,
                ratioTop,
                ratioRight,
                ratioBottom);
    }

    // Clamps the value into [0, 1].
    private static float correctNormalization(float value){
        if (value < 0){
            return 0;
        }
        return (value > 1) ? 1 : value;
    }

}
