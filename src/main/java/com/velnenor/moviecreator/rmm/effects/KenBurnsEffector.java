/*
 * Vertex effector that pans and zooms by moving the crop window from one rectangle to another over
 * the effect's duration. getShaderCodeString inserts createTexCoord and a call that replaces tex
 * in the vertex template. apply parses seven parameters from the extra values, remaps positions
 * for the source orientation, uploads them as uniforms along with the eased progress, and rebinds
 * both vertex attributes. Because overwritesVertices returns true, GLEffectorSuite runs no later
 * vertex effector once this one has run, and the rectangle bound here replaces the suite's default
 * crop.
 */
package com.velnenor.moviecreator.rmm.effects;

import android.animation.TimeInterpolator;
import android.opengl.GLES20;
import android.view.animation.DecelerateInterpolator;

import com.velnenor.moviecreator.rmm.util.ExtraValues;

/**
 * The class for performing the Ken Burns effector.
 * The Ken Burns effect pans and zooms over the image as if moved by a camera.
 *
 *
 */

public class KenBurnsEffector extends VertexShaderEffect.EffectorInterfaceForVertex {

    /**
     * DecelerateInterpolator with its default factor eases out as 1 - (1 - x)^2, so halfway
     * through the effect the window has moved 75% of the way.
     */
    private final TimeInterpolator mInterpolator = new DecelerateInterpolator();

    /**
     * Computes each corner in the shader. The window is first fitted to the destination aspect as
     * in createTextureCoords and scaled by the size; a position p in 0..1 then puts the center at
     * (1 - w) * p + w / 2, so 0 aligns one edge and 1 the opposite one. Example: w 0.5625 with p
     * 0.5 gives center x 0.5. The corner is picked by exact comparison of a_TexCoord with (0,0),
     * (1,0) and (0,1), anything else counting as (1,1), and is then rotated by u_Orientation
     * degrees about (0.5, 0.5); at 90 degrees (0, 0) maps to (1, 0).
     */
    private static final String IMPL = ""
            + "uniform float u_SrcAspect;                 \n"
            + "uniform float u_DestAspect;                \n"
            + "uniform float u_Interpolation;             \n"
            + "uniform float u_StartRectSize;             \n"
            + "uniform float u_StartRectHorizontalPos;    \n"
            + "uniform float u_StartRectVerticalPos;      \n"
            + "uniform float u_EndRectSize;               \n"
            + "uniform float u_EndRectHorizontalPos;      \n"
            + "uniform float u_EndRectVerticalPos;        \n"
            + "uniform int u_Orientation;                 \n"
            + "vec2 createTexCoord() {                    \n"
            + "    float width = 1.0;                     \n"
            + "    float height = 1.0;                    \n"
            + "    if (u_SrcAspect > u_DestAspect) {                        \n"
            + "        width = u_DestAspect / u_SrcAspect;                  \n"
            + "        height = 1.0;                                        \n"
            + "    } else {                                                 \n"
            + "        width = 1.0;                                         \n"
            + "        height = u_SrcAspect / u_DestAspect;                 \n"
            + "    }                                                        \n"
            + "    float widthStart = width * u_StartRectSize;              \n"
            + "    float heightStart = height * u_StartRectSize;            \n"
            + "    float widthEnd = width * u_EndRectSize;                  \n"
            + "    float heightEnd = height * u_EndRectSize;                \n"
            + "    float centerXStart = (1.0 - widthStart) * u_StartRectHorizontalPos"
            + " + widthStart / 2.0;\n"
            + "    float centerYStart = (1.0 - heightStart) * u_StartRectVerticalPos"
            + " + heightStart / 2.0;\n"
            + "    float centerXEnd = (1.0 - widthEnd) * u_EndRectHorizontalPos"
            + " + widthEnd / 2.0;\n"
            + "    float centerYEnd = (1.0 - heightEnd) * u_EndRectVerticalPos"
            + " + heightEnd / 2.0;\n"
            + "    width = widthStart + (widthEnd - widthStart) * u_Interpolation;               \n"
            + "    height = heightStart + (heightEnd - heightStart) * u_Interpolation;           \n"
            + "    float left = centerXStart + (centerXEnd - centerXStart)"
            + " * u_Interpolation - width / 2.0;\n"
            + "    float top = centerYStart + (centerYEnd - centerYStart)"
            + " * u_Interpolation - height / 2.0;\n"
            + "    float right = left + width;                                                   \n"
            + "    float bottom = top + height;                                                  \n"
            + "    vec2 beforeRotate;                           \n"
            + "    if (a_TexCoord == vec2(0.0, 0.0)) {          \n"
            + "        beforeRotate = vec2(left, top);          \n"
            + "    } else if (a_TexCoord == vec2(1.0, 0.0)) {   \n"
            + "        beforeRotate = vec2(right, top);         \n"
            + "    } else if (a_TexCoord == vec2(0.0, 1.0)) {   \n"
            + "        beforeRotate = vec2(left, bottom);       \n"
            + "    } else {                                     \n"
            + "        beforeRotate = vec2(right, bottom);      \n"
            + "    }                                            \n"
            + "    float fOrientation = float(u_Orientation);   \n"
            + "    float PI180 = 3.14159265358979 / 180.0;      \n"
            + "    float s = sin(fOrientation * PI180);         \n"
            + "    float c = cos(fOrientation * PI180);         \n"
            + "    float offsetX = (1.0 - c + s) * 0.5;         \n"
            + "    float offsetY = (1.0 - s - c) * 0.5;         \n"
            + "    mat3 rot = mat3(vec3(c, s, 0.0),                                  "
            + " vec3(-s, c, 0.0),                                 "
            + " vec3(offsetX, offsetY, 1.0));\n"
            + "    return (rot * vec3(beforeRotate, 1.0)).xy;   \n"
            + "}                                                \n";

    /**
     * Overwrites tex, so the incoming a_TexCoord value only selects which corner is produced.
     */
    private static final String CALL_TEMPLATE = ""
            + "tex = createTexCoord();\n";

    public KenBurnsEffector() {
        super();
    }

    /**
     * Modify shader code.
     * @param orgString Shader code.
     * @param index Not used.
     * @return Modified shader code.
     */
    @Override
    public String getShaderCodeString(String orgString, int index) {
        // index is ignored, so the uniform names are fixed; the call is inserted before the
        // function.
        String callString = ShaderCodeInserter.insertCallMethodToShaderCode(
                orgString, CALL_TEMPLATE);
        String implString = ShaderCodeInserter.insertImplMethodToShaderCode(
                callString, IMPL);
        return implString;
    }

    @Override
    public void apply(int program, int index,
                      long timeUs, long durationUs,
                      float srcAspectRatio, float dstAspectRatio,
                      int srcOrientation, int dstOrientation,
                      ExtraValues.Reader extra) {

        // With null extras no uniform is set, but both attributes are still rebound below. A value
        // that is not a number makes Float.parseFloat throw NumberFormatException, and any value
        // other than "true" (in any case) reads as zoom out.
        if (extra != null) {
            boolean zoomIn =
                    Boolean.parseBoolean(KenBurnsExtraConverter.getValue(
                            extra, KenBurnsExtraConverter.KEY_ZOOM_IN));
            float largeRectSize =
                    Float.parseFloat(KenBurnsExtraConverter.getValue(
                            extra, KenBurnsExtraConverter.KEY_LARGE_RECT_SIZE));
            float largeRectHorizontalPos =
                    Float.parseFloat(KenBurnsExtraConverter.getValue(
                            extra, KenBurnsExtraConverter.KEY_LARGE_RECT_HORIZONTAL_POS));
            float largeRectVerticalPos =
                    Float.parseFloat(KenBurnsExtraConverter.getValue(
                            extra, KenBurnsExtraConverter.KEY_LARGE_RECT_VERTICAL_POS));
            float smallRectSize =
                    Float.parseFloat(KenBurnsExtraConverter.getValue(
                            extra, KenBurnsExtraConverter.KEY_SMALL_RECT_SIZE));
            float smallRectHorizontalPos =
                    Float.parseFloat(KenBurnsExtraConverter.getValue(
                            extra, KenBurnsExtraConverter.KEY_SMALL_RECT_HORIZONTAL_POS));
            float smallRectVerticalPos =
                    Float.parseFloat(KenBurnsExtraConverter.getValue(
                            extra, KenBurnsExtraConverter.KEY_SMALL_RECT_VERTICAL_POS));

            // Together with the flips below, each orientation maps a stored position pair (h, v)
            // the same way for both rectangles, read as the uniforms' horizontal and vertical
            // values: 0 gives (h, 1 - v), 90 gives (v, 1 - h), 180 gives (1 - h, v) and 270 gives
            // (v, h).
            if (srcOrientation % 180 == 90) {
                float tmp;
                tmp = smallRectHorizontalPos;
                smallRectHorizontalPos = smallRectVerticalPos;
                smallRectVerticalPos = tmp;
            } else {
                float tmp;
                tmp = largeRectHorizontalPos;
                largeRectHorizontalPos = largeRectVerticalPos;
                largeRectVerticalPos = tmp;
            }

            // The large rectangle's positions are used crosswise from here on.
            if (srcOrientation == 0 || srcOrientation == 90) {
                largeRectHorizontalPos = 1.0f - largeRectHorizontalPos;
                smallRectVerticalPos = 1.0f - smallRectVerticalPos;
            } else if (srcOrientation == 180) {
                largeRectVerticalPos = 1.0f - largeRectVerticalPos;
                smallRectHorizontalPos = 1.0f - smallRectHorizontalPos;
            }

            // Sides are swapped for 90 or 270 degrees, the same inversion createTextureCoords
            // uses.
            GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "u_SrcAspect"),
                    srcOrientation % 180 == 0 ? srcAspectRatio : 1.0f / srcAspectRatio);
            GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "u_DestAspect"),
                    dstOrientation % 180 == 0 ? dstAspectRatio : 1.0f / dstAspectRatio);

            // Progress is elapsed time over duration, capped at 1 but not floored at 0. Example: 2
            // s into a 4 s effect gives 0.5, eased to 0.75.
            GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "u_Interpolation"),
                    mInterpolator.getInterpolation(
                            Math.min(1, (float) timeUs / durationUs)));

            // Zooming in starts at the large rectangle and ends at the small one; zooming out
            // reverses them.
            GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "u_StartRectSize"),
                    zoomIn ? largeRectSize : smallRectSize);
            GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "u_StartRectHorizontalPos"),
                    zoomIn ? largeRectVerticalPos : smallRectHorizontalPos);
            GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "u_StartRectVerticalPos"),
                    zoomIn ? largeRectHorizontalPos : smallRectVerticalPos);
            GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "u_EndRectSize"),
                    zoomIn ? smallRectSize : largeRectSize);
            GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "u_EndRectHorizontalPos"),
                    zoomIn ? smallRectHorizontalPos : largeRectVerticalPos);
            GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "u_EndRectVerticalPos"),
                    zoomIn ? smallRectVerticalPos : largeRectHorizontalPos);
            // The source orientation is uploaded unchanged; GLEffectorSuite has already normalized
            // it to 0..359.
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "u_Orientation"),
                    srcOrientation);
        }

        // Rebinds the attributes that GLEffectorSuite.apply set, dropping its crop so the shader
        // computes the window itself.
        GLES20.glVertexAttribPointer(GLES20.glGetAttribLocation(program, "a_position"),
                2, GLES20.GL_FLOAT, false, 0,
                GLUtil.createBuffer(VertexShaderEffect.RECTANGLE_VERTEX));

        // Texture coordinates stay the unit rectangle rotated for the destination; in
        // createTexCoord only the exact corner values 0 and 1 select distinct corners.
        GLES20.glVertexAttribPointer(GLES20.glGetAttribLocation(program, "a_TexCoord"),
                2,
                GLES20.GL_FLOAT,
                false,
                0,
                GLUtil.createBuffer(
                        switchTextureCoordinates(VertexShaderEffect.RECTANGLE_TEXTURE, dstOrientation)));
    }

    /**
     * Returning true makes GLEffectorSuite.apply skip the vertex effectors of every effect after
     * this one in its list.
     */
    @Override
    boolean overwritesVertices() {
        return true;
    }

}
