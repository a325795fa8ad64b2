package com.velnenor.moviecreator.rmm.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;

import com.velnenor.moviecreator.lib.R;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.meta.image.ImageMeta;
import com.velnenor.moviecreator.rmm.meta.image.ImageMetaGetterUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * This provides a manner that performs some operations in relation to {@link Bitmap}.
 */
public class BitmapUtil {

    /**
     * This is the default sample size for loading a bitmap efficiently reduced.
     */
    private static final int DEFAULT_SAMPLE_SIZE = 4;

    /** This is for notification icon, so it needs to be scaled by the below coefficient */
    private static final float NOTIFICATION_ICON_SCALE_FACTOR = 3.0f;

    /**
     * This returns a bitmap created from the path.
     * Since the created bitmap instance will be a mutable bitmap, it can be edited later.
     * @param path a pathname of an image file that will be a source of the bitmap returned this method
     * @return a mutable bitmap, or null if the path is null or empty
     */
    public static Bitmap createMutableBitmap(String path) {
        Bitmap bitmap = null;
        if (path != null && !path.isEmpty()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inMutable makes the decoded bitmap editable, for example as a Canvas target.
            // decodeFile still returns null if the file cannot be decoded.
            options.inMutable = true;
            bitmap = BitmapFactory.decodeFile(path, options);
        }
        return bitmap;
    }

    /**
     * This returns a center crop of the specified target ratio, maximum size from the specified bitmap.
     * @param bitmap the source image, if null is set, then null will be returned
     * @param ratio the target ratio
     * @return the cropped bitmap
     */
    public static Bitmap createCenterCropBitmap(Bitmap bitmap, float ratio) {
        Bitmap result = null;
        if (bitmap != null) {
            Rect cutRect = ThumbnailUtil.getCutRect(bitmap, ratio);
            result = Bitmap.createBitmap(bitmap,
                    cutRect.left,
                    cutRect.top,
                    cutRect.width(),
                    cutRect.height());
        }
        return result;
    }

    /**
     * This is a decoding function of {@link BitmapFactory} with less memory.
     * @param path the file path to decode
     * @return an instance decoded
     */
    public static Bitmap createBitmapFromFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel instead of four and drops alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * This crop a bitmap with a focus position, and a rectangle.
     * @param context a context to get the display size
     * @param source a source bitmap to be cropped
     * @param rect a rectangle to describe position and size
     * @return a cropped bitmap based on the source
     */
    public static Bitmap createFocusCropBitmap(@NonNull Context context,
            @NonNull Bitmap source, @NonNull Rect rect) {
        Rect real = SystemUtil.getDisplayRealSize(context);
        // The crop below uses rect as it stands after inflateFocus, with the source size and the
        // real display size.
        CropUtil.inflateFocus(source.getWidth(), source.getHeight(), 0, real.right, real.bottom, rect);
        Bitmap bitmap = Bitmap.createBitmap(source, rect.left, rect.top, rect.width(), rect.height());
        // Recycled only when a new bitmap came back, because createBitmap can return the source
        // itself. Otherwise the returned bitmap would already be recycled.
        if (source != bitmap) {
            source.recycle();
        }
        return bitmap;
    }

    /**
     * This resizes a bitmap.
     * @param src the source
     * @param dstWidth the result bitmap width
     * @param dstHeight the result bitmap height
     * @return the result bitmap
     */
    public static Bitmap resize(Bitmap src, int dstWidth, int dstHeight) {
        Bitmap bitmap = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, true);
        // createScaledBitmap does not create a new Bitmap instance if the source was not resized actually.
        if (bitmap != src) {
            src.recycle();
        }
        return bitmap;
    }

    /**
     * This extracts a bitmap from a drawable.
     * @param drawable the source drawable
     * @return a bitmap extracted from the drawable
     */
    public static Bitmap drawable2Bitmap(Drawable drawable) {
        Bitmap bitmap = null;
        // This is the drawable's own bitmap, not a new one. Drawables of any other type give null.
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof NinePatchDrawable) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                            : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            // The drawable paints into its bounds, so they must match the new bitmap before
            // drawing.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * This transforms a drawable from a bitmap.
     * @param r the resources to refer to some resources
     * @param bitmap the source bitmap
     * @return a drawable transformed from the bitmap
     */
    public static Drawable bitmap2Drawable(Resources r, Bitmap bitmap) {
        return new BitmapDrawable(r, bitmap);
    }

    /**
     * This returns a thumbnail that the size is set to specific size or less by specific Uri.
     *
     * @param context context to read image from filepath
     * @param uri indicates the image
     * @param specificSize specific size of the longer side
     * @return specific size and specific rotate thumbnail, error is null.
     */
    public static Bitmap getSpecificSizeThumbnailByImageUri(Context context, Uri uri, int specificSize) {
        Bitmap thumbnail = getBaseBitmap(context, uri, specificSize, Bitmap.Config.RGB_565);

        if (null != thumbnail) {
            //create rotate matrix
            Matrix matrix = new Matrix();
            ImageMeta meta = ImageMetaGetterUtils.getImageMeta(context, uri);
            // Orientation is in degrees; without metadata the image is not rotated.
            int rotate = meta != null ? meta.orientation : 0;
            matrix.postRotate(rotate);

            //create scale matrix
            float scale = specificSize / (float) Math.max(thumbnail.getWidth(), thumbnail.getHeight());
            matrix.postScale(scale, scale);

            //scale thumbnail
            thumbnail = BitmapUtil.createBitmap(thumbnail, matrix);
        }

        return thumbnail;
    }

    /**
     * The original is recycled whenever a new bitmap is produced, so callers must use only the
     * returned one afterwards.
     */
    private static Bitmap createBitmap(final Bitmap bmpOriginal, Matrix matrix) {
        Bitmap bitmap = Bitmap.createBitmap(bmpOriginal, 0, 0, bmpOriginal.getWidth(), bmpOriginal.getHeight(), matrix, true);
        if (bmpOriginal != bitmap) {
            bmpOriginal.recycle();
        }
        return bitmap;
    }

    /**
     * This returns the real image pixel size.
     * @param resolver a ContentResolver to be used for accessing to the actual image
     * @param uri a uri to the image whose size is measured
     * @return a Rect object whose size is the actual image pixel size
     */
    public static Rect getImageRect(ContentResolver resolver, Uri uri) {
        Rect rect = null;
        InputStream in = null;
        try {
            in = resolver.openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds the decoder fills only outWidth and outHeight and returns no
            // pixels. If the stream cannot be decoded, outWidth and outHeight stay at -1.
            options.inJustDecodeBounds = true;
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap != null) {
                bitmap.recycle();
            }
            rect = new Rect(0, 0, options.outWidth, options.outHeight);
        } catch (FileNotFoundException e) {
            Dog.e("UTIL", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Dog.e("UTIL", e);
                }
            }
        }
        return rect;
    }

    /**
     * This creates a circular shaped bitmap from a given bitmap.
     * <p>
     *     The given bitmap will be resized to the diameter size while keeping the original
     *     aspect ratio.
     *     The center portion of the resized bitmap will be cropped to provide the source bitmap
     *     for the circular shaped bitmap.
     * </p>
     * @param bitmap the source bitmap to be cropped
     * @param diameter the diameter size in pixels
     * @return a circular bitmap generated from a square bitmap whose center part is cropped from
     *     the source bitmap.
     */
    public static Bitmap createCircleBitmap(Bitmap bitmap, int diameter) {
        Bitmap resizedBitmap = resizeBitmapSizeBasedByCircleDiameter(bitmap, diameter);
        int width = resizedBitmap.getWidth();
        int height = resizedBitmap.getHeight();
        Bitmap squareCroppedBitmap;
        // After resizing, the shorter side equals diameter, so only the longer axis is cropped
        // around its center. Example: 300x200 with diameter 100 resizes to 150x100 and crops from
        // x = 25.
        if (width > height) {
            squareCroppedBitmap = Bitmap.createBitmap(resizedBitmap, width / 2 - diameter / 2,
                    0, diameter, diameter);
        } else {
            squareCroppedBitmap = Bitmap.createBitmap(resizedBitmap, 0, height / 2 - diameter / 2,
                    diameter, diameter);
        }
        if (squareCroppedBitmap != resizedBitmap && resizedBitmap != bitmap) {
            resizedBitmap.recycle();
        }

        Bitmap circleBitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        // Pixels outside the oval stay transparent in the ARGB_8888 target, and CLAMP only matters
        // at the edges of the square.
        BitmapShader shader = new BitmapShader(squareCroppedBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);

        Canvas canvas = new Canvas(circleBitmap);
        RectF rect = new RectF(0.0f, 0.0f, diameter, diameter);
        canvas.drawOval(rect, paint);

        return circleBitmap;
    }

    /**
     * This creates a rectangle-shaped bitmap from a given bitmap.
     * <p>
     *     The given bitmap will be resized to the specified width and height while keeping the original
     *     aspect ratio.
     *     The resized bitmap will be cropped horizontally centered and vertically at a quarter of the
     *     overflow, to be entirely inscribed to the rectangle.
     * </p>
     * @param bitmap the source bitmap to be cropped
     * @param width the width size in pixels
     * @param height the height size in pixels
     * @return a rectangle-shaped bitmap cropped from the source bitmap.
     */
    public static Bitmap createCroppedRectBitmap(Bitmap bitmap, int width, int height) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        float widthRatio = (float) width / bitmapWidth;
        float heightRatio = (float) height / bitmapHeight;
        // The larger ratio makes both sides cover the target. Example: 1000x500 into 300x300 uses
        // 0.6, giving 600x300.
        float resizeRatio = widthRatio > heightRatio ? widthRatio : heightRatio;

        Bitmap resizedBitmap;
        // At a ratio of exactly 1, both sides are already at least the target, so the source is
        // cropped directly.
        if (resizeRatio != 1.0f) {
            int resizedWidth = (int) (bitmapWidth * resizeRatio);
            int resizedHeight = (int) (bitmapHeight * resizeRatio);

            // Float truncation can leave a side one pixel short; clamping keeps the crop inside
            // the bitmap.
            if (resizedWidth < width) {
                resizedWidth = width;
            }
            if (resizedHeight < height) {
                resizedHeight = height;
            }
            resizedBitmap = Bitmap.createScaledBitmap(bitmap, resizedWidth, resizedHeight, true);
        } else {
            resizedBitmap = bitmap;
        }

        // Both overflows are zero or positive here. In the 600x300 example, cropWidth is 300 and
        // cropHeight is 0.
        int cropWidth = resizedBitmap.getWidth() - width;
        int cropHeight = resizedBitmap.getHeight() - height;

        int startXPos = 0;
        if (cropWidth >= 2) {
            startXPos = cropWidth / 2;
        }
        int startYPos = 0;
        // The vertical start is a quarter of the overflow, so three quarters of the excess is cut
        // from the bottom. Example: an overflow of 100 starts at y = 25.
        if (cropHeight >= 4) {
            startYPos = cropHeight / 4;
        }

        return Bitmap.createBitmap(resizedBitmap, startXPos, startYPos, width, height);
    }

    /**
     * This resizes the given bitmap to the same size of the diameter or bigger size keeping
     * the aspect ratio.
     * @param bitmap the source bitmap to be resized
     * @param diameter the size of the diameter
     * @return a resized bitmap
     */
    private static Bitmap resizeBitmapSizeBasedByCircleDiameter(Bitmap bitmap, int diameter) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int resizeWidth;
        int resizeHeight;
        if (width > height) {
            resizeHeight = diameter;
            // The ratio is at least 1 here, so the truncated width never falls below diameter.
            // Square sources take the other branch and get diameter on both sides.
            resizeWidth = (int) (((float) width / height) * diameter);
        } else {
            resizeHeight = (int) (((float) height / width) * diameter);
            resizeWidth = diameter;
        }
        return Bitmap.createScaledBitmap(bitmap, resizeWidth, resizeHeight, true);
    }

    /**
     * Decodes a bitmap from the uri with a sample size calculated by its longer side.
     * @param context Context
     * @param uri Image Uri
     * @param maxSize Maximum size of the longer side.
     * @param config The bitmap config to create. If null, the decoder will try to pick the best config based on the source data.
     * @return the decoded bitmap, or null on error
     */
    public static Bitmap getBaseBitmap(Context context, Uri uri, int maxSize, Bitmap.Config config) {
        ImageMeta meta = ImageMetaGetterUtils.getImageMeta(context, uri);

        int sampleSize;
        // Without usable dimensions, the default sample size of 4 is used.
        if (meta == null || meta.width <= 0 || meta.height <= 0) {
            sampleSize = DEFAULT_SAMPLE_SIZE;
        } else {
            sampleSize = calcSampleSize(meta.width, meta.height, maxSize);
        }

        Bitmap baseBitmap = null;
        try {
            baseBitmap = BitmapUtil.getBaseBitmap(context, uri, BitmapUtil.buildOptions(sampleSize, config));
        } catch (IOException e) {
            Dog.e("UTIL", e);
        }
        return baseBitmap;
    }

    /**
     * Get Bitmap from  uri.
     * @param context Context
     * @param uri Image Uri
     * @param options BitmapOptions
     * @return Bitmap
     */
    public static Bitmap getBaseBitmap(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        Bitmap baseBitmap = null;

        ParcelFileDescriptor pfd = null;
        try {
            // A uri that cannot be opened throws FileNotFoundException to the caller. The
            // descriptor is closed only after decoding has finished.
            pfd = context.getContentResolver().openFileDescriptor(uri, "r");
            if (pfd != null) {
                baseBitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);
            }
        } finally {
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (IOException e) {
                    Dog.e("UTIL", e);
                }
            }
        }
        return baseBitmap;
    }

    /**
     * Make BitmapFactory.Options.
     * @param sampleSize sample size
     * @param config preferred bitmap config
     * @return BitmapFactory.Options
     */
    public static BitmapFactory.Options buildOptions(int sampleSize, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        // A null config lets the decoder pick one from the source data.
        options.inPreferredConfig = config;
        return options;
    }

    /**
     * Calculate sample size of BitmapFactory.Options
     * @param width source width
     * @param height source height
     * @param maxSize maximum size of the longer side
     * @return sample size of BitmapFactory.Options
     */
    public static int calcSampleSize(int width, int height, int maxSize) {
        int sampleSize = 1;
        int max = Math.max(width, height);
        int p = 2;
        // Doubles the sample size while the longer side is at least twice the target. The decoded
        // longer side (max / sampleSize) therefore stays at or above maxSize until the cap
        // applies. Example: 4000x3000 with maxSize 1000 gives 2, then 4, and stops because 4000 <
        // 8000.
        while (max >= p * maxSize) {
            sampleSize = sampleSize * 2;
            p = p * 2;
        }

        // Capped at DEFAULT_SAMPLE_SIZE, so sources larger than eight times maxSize decode bigger
        // than maxSize, and the caller's matrix scales them down.
        return sampleSize <= DEFAULT_SAMPLE_SIZE ? sampleSize : DEFAULT_SAMPLE_SIZE;
    }

    /**
     * Creates a bitmap that will be used for a notification icon from the project file.
     * For specific graphic requirement, the original size bitmap will be scaled.
     *
     * @param context The context to be used to get the panel height.
     * @param projectThumbnail The project file bitmap to make the bitmap to be used for the notification icon.
     * @return a scaled bitmap used for the notification icon.
     */
    public static Bitmap createScaledNotificationBitmap(Context context, Bitmap projectThumbnail) {
        float aspectRatio = (float) projectThumbnail.getWidth() / projectThumbnail.getHeight();
        float expectedHeight = context.getResources()
                .getDimensionPixelSize(R.dimen.notification_panel_height) / NOTIFICATION_ICON_SCALE_FACTOR;
        float expectedWidth = aspectRatio * expectedHeight;
        return Bitmap.createScaledBitmap(projectThumbnail, (int)expectedWidth, (int)expectedHeight, true);
    }
}
