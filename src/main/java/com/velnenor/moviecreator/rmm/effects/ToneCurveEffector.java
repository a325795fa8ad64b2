/*
 * Recolours frames through a per-channel tone curve, either on the GPU or on a still bitmap. The
 * constructor copies three 256-entry lookup tables, using the identity for any that are absent,
 * and packs them into a 256×1 bitmap. Texel x of that bitmap holds the output red, green and blue
 * for input level x. getShaderCodeString splices a toneCurve() function and its call into shader
 * code that samples this bitmap as u_ToneMap, and apply(program, ...) uploads it; apply(Bitmap,
 * ...) uses the same tables directly on CPU pixels.
 */
package com.velnenor.moviecreator.rmm.effects;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.velnenor.moviecreator.rmm.util.ExtraValues;

import java.nio.IntBuffer;
import java.nio.ShortBuffer;

/**
 * This class have the continuous equations or value for tone curve. This class will make a bitmap or shader code
 * and effect to texture.
 */
class ToneCurveEffector implements EffectorInterface {

    final int[] mRedMap;

    final int[] mGreenMap;

    final int[] mBlueMap;

    /**
     * Each channel value in 0.0–1.0 picks a horizontal position in the 256×1 u_ToneMap texture,
     * and only the matching channel of that texel is read, so the three curves stay independent
     * while alpha passes through.
     */
    private static final String IMPL_TEMPLATE = "vec4 toneCurve(const vec4 color) {                               \n"
            + "  float convertedR = texture2D(u_ToneMap, vec2(color.r, 0.0)).r; \n"
            + "  float convertedG = texture2D(u_ToneMap, vec2(color.g, 0.0)).g; \n"
            + "  float convertedB = texture2D(u_ToneMap, vec2(color.b, 0.0)).b; \n"
            + "  return vec4(convertedR, convertedG, convertedB, color.a);      \n"
            + "}                                                                \n";

    private static final String CALL_TEMPLATE = "color = toneCurve(color);\n";

    private final Bitmap mBitmap;

    /**
     * Create a new texture map for the tone curve and saving that information to the bitmap.
     */
    ToneCurveEffector(int[] redMap, int[] greenMap, int[] blueMap) {
        // Its length of 256 also sizes the three tables, so any map that is passed in must have at
        // least 256 entries.
        int[] intArrayA = new int[256];

        mRedMap = new int[intArrayA.length];
        mGreenMap = new int[intArrayA.length];
        mBlueMap = new int[intArrayA.length];

        for (int i = 0, size = intArrayA.length; i < size; i++) {
            mRedMap[i] = redMap != null ? redMap[i] : i;
            mGreenMap[i] = greenMap != null ? greenMap[i] : i;
            mBlueMap[i] = blueMap != null ? blueMap[i] : i;

            // Packs one opaque pixel; for example red 255, green 128 and blue 0 give 0xFFFF8000.
            intArrayA[i] = 0xFF000000 | //
                    mRedMap[i] << 16 | mGreenMap[i] << 8 | mBlueMap[i];
        }
        mBitmap = Bitmap.createBitmap(intArrayA, 256, 1, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void apply(int program, int texture, long presentationTimeUs, long effectLengthUs, float position,
            float duration, int textureCount, int rotation, ExtraValues.Reader unused) {
        // Uploads to whatever texture is bound to GL_TEXTURE_2D at level 0, since the texture
        // argument is not used, so the caller must bind the lookup texture first.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmap, 0);
    }

    @Override
    public String getShaderCodeString(String basicShaderCode, int numTextures) {
        // The function body goes in before its call, and each insert is skipped when its text is
        // already present, so repeated calls add nothing twice.
        return ShaderCodeInserter.insertCallMethodToShaderCode(
                ShaderCodeInserter.insertImplMethodToShaderCode(basicShaderCode, IMPL_TEMPLATE), CALL_TEMPLATE);
    }

    @Override
    public Bitmap apply(Bitmap bitmap, ExtraValues.Reader unused) {
        if (bitmap == null) {
            return bitmap;
        }
        Bitmap.Config originalBitmapConfig = bitmap.getConfig();
        if (originalBitmapConfig == null) {
            return bitmap;
        }

        final int targetWidth = bitmap.getWidth();
        final int targetHeight = bitmap.getHeight();
        final int bitmapSize = targetWidth * targetHeight;
        switch (originalBitmapConfig) {
        case RGB_565: {
            IntBuffer resultBuffer = IntBuffer.allocate(bitmapSize);
            ShortBuffer origBuffer = ShortBuffer.allocate(bitmapSize);
            bitmap.copyPixelsToBuffer(origBuffer);
            origBuffer.position(0);
            for (int i = 0; i < bitmapSize; i++) {
                short c = origBuffer.get();
                // The masks widen the 5-6-5 fields to 8-bit indices; for c = 0xFFFF the indices
                // are red 248, green 252 and blue 248.
                int r = mRedMap[(c & 0xF800) >> 8] << 16;
                int g = mGreenMap[(c & 0x07E0) >> 3] << 8;
                int b = mBlueMap[(c & 0x001F) << 3];
                int intPixel = 0xFF000000 | r | g | b;
                resultBuffer.put(intPixel);
            }
            resultBuffer.position(0);
            Bitmap result = Bitmap.createBitmap(resultBuffer.array(), targetWidth, targetHeight,
                    Bitmap.Config.RGB_565);
            // The converted pixels are in a new bitmap, so the input is recycled and callers must
            // use the returned object.
            bitmap.recycle();
            bitmap = result;
            break;
        }
        case ARGB_8888: {
            IntBuffer resultBuffer = IntBuffer.allocate(bitmapSize);
            IntBuffer origBuffer = IntBuffer.allocate(bitmapSize);
            bitmap.copyPixelsToBuffer(origBuffer);
            origBuffer.position(0);
            for (int i = 0; i < bitmapSize; i++) {
                int c = origBuffer.get();
                // Alpha is kept, and the lowest byte is looked up in the red table and bits 16–23
                // in the blue table.
                int intPixel = c & 0xFF000000 | //
                        mBlueMap[(c & 0x00FF0000) >> 16] << 16 | //
                        mGreenMap[(c & 0x0000FF00) >> 8] << 8 | //
                        mRedMap[(c & 0x000000FF)];
                resultBuffer.put(intPixel);
            }
            resultBuffer.position(0);
            // Written back in place, so this case returns the input object; configs other than
            // these two return it unchanged.
            bitmap.copyPixelsFromBuffer(resultBuffer);
            break;
        }
        default:
            break;
        }
        return bitmap;
    }
}
