/*
 * Turns color to gray before the inherited tone curve, both in GL and on bitmaps.
 * getShaderCodeString inserts the gray conversion function and its call, then passes the code and
 * index to the superclass, so the tone curve code is inserted afterwards. apply converts a
 * bitmap's pixels on the CPU and hands the result to the superclass.
 */
package com.velnenor.moviecreator.rmm.effects;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.velnenor.moviecreator.rmm.util.ExtraValues;

/**
 * GLSL scripts generator class for the gray scale effect implementation.
 *
 *
 */
public class GrayScaleToneCurveEffector extends ToneCurveEffector {

    /**
     * Weighted sum of red, green and blue; alpha is forced to 1.0 here, while the bitmap path
     * keeps each pixel's alpha.
     */
    private static final String IMPL_TEMPLATE = ""
            + "vec4 convertGrayScale(vec4 color) {                         \n"
            + "  float rgb = dot(color.rgb, vec3(0.2989, 0.5866, 0.1145)); \n"
            + "  return vec4(rgb, rgb, rgb, 1.0);                          \n"
            + "}\n";

    private static final String CALL_TEMPLATE = ""
            + "color = convertGrayScale(color);\n";

    GrayScaleToneCurveEffector(int[] rData, int[] gData, int[] bData) {
        super(rData, gData, bData);
    }

    @Override
    public String getShaderCodeString(String orgString, int index) {
        String implString = ShaderCodeInserter.insertImplMethodToShaderCode(
                orgString, IMPL_TEMPLATE);
        String callString = ShaderCodeInserter.insertCallMethodToShaderCode(
                implString, CALL_TEMPLATE);
        return super.getShaderCodeString(callString, index);
    }

    @Override
    public Bitmap apply(Bitmap bitmap, ExtraValues.Reader extra) {
        return super.apply(convertGrayScale(bitmap), extra);
    }

    private Bitmap convertGrayScale (Bitmap bitmap) {
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int size = width * height;
            int[] img = new int[size];
            bitmap.getPixels(img, 0, width, 0, 0, width, height);
            int alpha;
            int red;
            int green;
            int blue;
            int rgb;

            for (int j = 0; j < height; ++j) {
                for (int i = 0; i < width; ++i) {
                    int index = j * width + i;
                    alpha = Color.alpha(img[index]);
                    red = Color.red(img[index]);
                    green = Color.green(img[index]);
                    blue = Color.blue(img[index]);
                    // The integer cast truncates: pure red (255, 0, 0) gives 76.
                    rgb = (int) (red * 0.299 + green * 0.587 + blue * 0.114);
                    img[index] = Color.argb(alpha, rgb, rgb, rgb);
                }
            }
            Bitmap result = Bitmap.createBitmap(img, width, height, bitmap.getConfig());
            // The input bitmap is recycled, so callers must use only the returned one.
            bitmap.recycle();
            return result;
        }
        // A null bitmap is passed unchanged to the superclass.
        return bitmap;
    }

}
