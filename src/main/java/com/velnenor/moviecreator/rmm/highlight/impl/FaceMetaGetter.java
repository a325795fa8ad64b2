package com.velnenor.moviecreator.rmm.highlight.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.FaceDetector;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.util.BitmapUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * A helper class of detecting faces and picking suggested center of the attention.
 */
public class FaceMetaGetter {
    /**
     * Upper bound on faces reported per image; the detector and the result array below are both
     * sized from it.
     */
    private static final int MAX_FACE_COUNT = 20;;
    /**
     * Size requested from the thumbnail loader, so that detection runs on a reduced bitmap instead
     * of the full image.
     */
    private static final int BITMAP_SIZE_TO_FACE_DETECTION = 640;

    /**
     * Detects faces from an image and returns meta data of found faces.
     *
     * <p> The image is downsized in order to reduce calculation.
     * @param uriString uri of the image file
     * @param orientation orientation of the image file
     * @param rotation rotation of the image file
     * @param width width size of the image
     * @param height height size of the image
     * @return a set of {@code FaceParams}
     */
    @WorkerThread
    public static Set<FaceParams> getFaceMeta(Context context, @NonNull String uriString,
            Orientation orientation, int rotation, int width, int height) {
        Set<FaceParams> meta = new HashSet<>();
        // Detection is skipped when the image already fits the requested orientation; the result
        // is then an empty set, not null.
        if (!needFaceDetect(orientation, rotation, width, height)) {
            return meta;
        }

        Bitmap bitmap = BitmapUtil.getSpecificSizeThumbnailByImageUri(context, Uri.parse(uriString),
                BITMAP_SIZE_TO_FACE_DETECTION);
        if (bitmap == null) {
            Dog.e(" HLC", DogFood.msg("Can't get bitmap."));
            return meta;
        }

        // The finally block recycles the thumbnail even if detection throws. The result keeps only
        // Face objects and sizes, so nothing refers to the bitmap afterwards.
        try {
            // The detector is sized to the actual width and height of the input bitmap.
            FaceDetector detector = new FaceDetector(bitmap.getWidth(),
                    bitmap.getHeight(), MAX_FACE_COUNT);
            FaceDetector.Face[] faces = new FaceDetector.Face[MAX_FACE_COUNT];
            // findFaces fills only the first count slots; the rest stay null, so the loop must
            // stop at count.
            int count = detector.findFaces(bitmap, faces);
            Dog.d(" HLC", DogFood.msg("%d face(s) detected.", count));
            if (count < 1) {
                return meta;
            }

            // Face coordinates are in pixels of this thumbnail, so its size is stored with each
            // face for pickSuggested to scale from.
            for (int i= 0; i < count; i++) {
                meta.add(
                        new FaceParams(faces[i], bitmap.getWidth(), bitmap.getHeight()));
            }
        } finally {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return meta;
    }

    /**
     * Returns false when the image (after a 90 or 270 degree rotation swaps its sides) already
     * matches the orientation, or when the orientation is SQUARE. Equal sides still need detection
     * for landscape and portrait. Example: 4000x3000 with rotation 90 is treated as 3000x4000, so
     * LANDSCAPE needs detection and PORTRAIT does not.
     */
    private static boolean needFaceDetect(Orientation orientation, int rotation, int width,
            int height) {
        if (rotation % 180 != 0) {
            int tmp = width;
            width = height;
            height = tmp;
        }
        switch (orientation) {

        case LANDSCAPE:
        case ULTRA_WIDE_LAND:
            if (width > height) {
                return false;
            }
            break;
        case PORTRAIT:
        case ULTRA_WIDE_PORT:
            if (height > width) {
                return false;
            }
            break; case SQUARE:
            return false;
        default:
            break;
        }

        return true;
    }

    /**
     * Picks the face with the largest eye distance and returns its area mapped onto the
     * oriented bitmap.
     *
     * <p> The {@code width} and the {@code height} of {@code faceMetas} are the size of the
     * bitmap used for detection, while {@code bitmapWidth} and {@code bitmapHeight} are the
     * oriented size. The {@code rotation} is the rotation between them in degrees.<p/>
     * @param faceMetas set of detected faces
     * @param rotation rotation of original bitmap
     * @param bitmapWidth width of the oriented bitmap
     * @param bitmapHeight height of the oriented bitmap
     * @return the face area, or null if no face is given
     */
    public static Rect pickSuggested(
            Set<FaceParams> faceMetas, int rotation, float bitmapWidth, float bitmapHeight) {
        Rect faceArea = new Rect();
        // Starting from 0 means a face with zero eye distance is never picked, and null is
        // returned if no face has a positive one. On ties the first face met wins, and HashSet
        // iteration order is unspecified.
        float maxEyesDistance = 0;
        PointF midPoint = new PointF(0F, 0F);
        FaceParams maxFaceParams = null;
        for (FaceParams param : faceMetas) {
            FaceDetector.Face face = param.face;
            float eyesDistance = face.eyesDistance();
            if (eyesDistance > maxEyesDistance) {
                // The midpoint is copied only for a new best face, so it ends as the midpoint of
                // the chosen face.
                face.getMidPoint(midPoint);
                maxFaceParams = param;
                maxEyesDistance = eyesDistance;
            }
        }

        if (maxFaceParams == null) {
            return null;
        }

        // For 90 and 270 degrees the oriented sides are swapped relative to the detection bitmap.
        // Example: 640x480 detected, rotation 0, oriented 1920x1440 gives scaleX = scaleY = 3.
        float scaleX = (rotation % 180 == 0 ? bitmapWidth : bitmapHeight) / maxFaceParams.width;
        float scaleY = (rotation % 180 == 0 ? bitmapHeight : bitmapWidth) / maxFaceParams.height;

        float[] xy = new float[] {
                midPoint.x, midPoint.y
        };

        Matrix transMatrix =
                getTransformMatrix(rotation, maxFaceParams.width, maxFaceParams.height, scaleX,
                        scaleY);
        transMatrix.mapPoints(xy);
        midPoint.set(xy[0], xy[1]);

        // The area is a box one eye distance wide and tall around the mapped midpoint, in oriented
        // pixels; the casts truncate toward zero. Example: midpoint (320, 240), eye distance 40,
        // scale 3 maps to (960, 720) and gives left 900, top 660, right 1020, bottom 780.
        faceArea.left = (int)(midPoint.x - maxEyesDistance / 2 * scaleX);
        faceArea.top = (int)(midPoint.y - maxEyesDistance / 2 * scaleY);
        faceArea.right = (int)(midPoint.x + maxEyesDistance / 2 * scaleX);
        faceArea.bottom = (int)(midPoint.y + maxEyesDistance / 2 * scaleY);

        Dog.d(" HLC", DogFood.res(faceArea));

        return faceArea;
    }

    /**
     * Order matters: move the centre to the origin, rotate by the negated rotation, move back so
     * the rotated frame starts at (0, 0) (half sizes swapped for 90 and 270), then scale. Example:
     * in 640x480 with rotation 90, corner (0, 0) becomes (-320, -240), then (-240, 320), then (0,
     * 640) in the 480x640 frame, before scaling.
     */
    private static Matrix getTransformMatrix(int srcRotation, float srcWidth, float srcHeight,
                                             float scaleX, float scaleY) {
        Matrix transMatrix = new Matrix();

        transMatrix.postTranslate(-srcWidth / 2F, -srcHeight / 2F);
        transMatrix.postRotate(-srcRotation);
        transMatrix.postTranslate(srcRotation % 180 == 0 ? srcWidth / 2F : srcHeight / 2F,
                srcRotation % 180 == 0 ? srcHeight / 2F : srcWidth / 2F);
        transMatrix.postScale(scaleX, scaleY);

        return transMatrix;
    }

    /**
     * A data class of {@code Face} and corresponding bitmap size.
     */
    public static class FaceParams {

        /** detected face meta data */
        public final FaceDetector.Face face;

        /** width of scaled bitmap for detection */
        public final float width;

        /** height of scaled bitmap for detection */
        public final float height;

        /**
         * A constructor
         */
        public FaceParams(FaceDetector.Face face, float width, float height) {
            this.face = face;
            this.width = width;
            this.height = height;
        }
    }
}
