/*
 * Composes an ordered list of timed effects into one GL program and drives it frame by frame.
 * getVertexShaderCode and getFragmentShaderCode start from the templates below and pass the code
 * through each effect's effector in list order, giving each effector its list index. apply later
 * hands that same index to each effector, so shader code should be built after the last addEffect,
 * since every add re-sorts the list. The source and destination setters and updateTime fill the
 * shared state that apply reads: aspect ratios, orientations, an optional focus and the current
 * frame time. apply binds a full-screen quad with cropped texture coordinates, then lets each
 * effect set its uniforms.
 */
package com.velnenor.moviecreator.rmm.effects;

import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.support.annotation.NonNull;

import com.velnenor.moviecreator.rmm.inputsource.VisualInputSource;
import com.velnenor.moviecreator.rmm.util.ExtraValues;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The class for effecting to the texture to which the clip images are drawn.
 *
 * <p> The vertex shader and the fragment shader for the effectors are created by this class.
 *
 */
public class GLEffectorSuite {

    /**
     * Source width / height, 16/9 until setSrcConfiguration is called; together with the
     * destination ratio it decides how much of the source is cropped.
     */
    private float mSrcAspectRatio;

    private float mDstAspectRatio;

    /**
     * Optional region of interest; when set, createFocusPoint turns it into the crop center in
     * place of the default center.
     */
    private VisualInputSource.Focus mFocus;

    /**
     * Source bitmap size in pixels, used only to normalize the focus center into 0..1 texture
     * space.
     */
    private int mSrcWidth;

    private int mSrcHeight;

    /**
     * Degrees, kept in 0..359 by setSrcConfiguration; 90 or 270 makes the crop use the inverted
     * aspect ratio.
     */
    private int mSrcOrientation;

    /**
     * Degrees, kept in 0..359; used both for the crop and to rotate the texture coordinates bound
     * in apply.
     */
    private int mDstOrientation;

    /**
     * Effects with fade-in or fade-out bundles are sorted after all others; the position in this
     * list is the index given to every effector.
     */
    private List<VisualEffectContainer> mEffectList;

    /**
     * Frame time set by updateTime; each effect receives it relative to its own start.
     */
    private long mTimeUs;

    /**
     * Vertex template whose two marker comments are where effectors insert functions and calls.
     * tex starts as a_TexCoord, may be replaced by inserted calls, and is then multiplied by
     * u_Transform; v_FragCoord passes the quad position on to the fragment stage.
     */
    private static final String V_SHADER = ""
            + "attribute vec4 a_position;            \n"
            + "attribute vec2 a_TexCoord;            \n"
            + "uniform mat4 u_Transform;             \n"
            + "varying vec2 v_TexCoord;              \n"
            + "varying vec2 v_FragCoord;             \n"
            + "                                      \n"
            + "/* implement method */                \n"
            + "                                      \n"
            + "void main() {                         \n"
            + "    gl_Position = a_position;         \n"
            + "    vec2 tex = a_TexCoord;            \n"
            + "                                      \n"
            + "/* call method */                     \n"
            + "                                      \n"
            + "    v_TexCoord = (u_Transform * vec4(tex, 0.0, 1.0)).xy; \n"
            + "    v_FragCoord = a_position.xy;      \n"
            + "}                                     \n"
            + "                                      \n";

    /**
     * Fragment template: color is sampled from an external OES texture and rewritten by any calls
     * inserted at the call marker before it is output. u_ToneMap, u_SamplerLow and
     * u_isLowTextureAvailable are not read by the template itself; only inserted code can use
     * them.
     */
    private static final String F_SHADER = ""
            + "#extension GL_OES_EGL_image_external : require       \n"
            + "precision mediump float;                             \n"
            + "                                                     \n"
            + "uniform samplerExternalOES u_Sampler;                \n"
            + "uniform sampler2D u_ToneMap;                         \n"
            + "uniform sampler2D u_SamplerLow;                      \n"
            + "uniform bool u_isLowTextureAvailable;                \n"
            + "varying vec2 v_TexCoord;                             \n"
            + "varying vec2 v_FragCoord;                            \n"
            + "                                                     \n"
            + "/* implement method */                               \n"
            + "                                                     \n"
            + "void main() {                                        \n"
            + "    vec4 color = texture2D(u_Sampler, v_TexCoord);   \n"
            + "                                                     \n"
            + "/* call method */                                    \n"
            + "                                                     \n"
            + "    gl_FragColor = color;                            \n"
            + "}                                                    \n"
            + "                                                     \n";

    /**
     * Pairs an effect bundle with its time window; the fields are final, so changing the timing
     * means adding a new entry.
     */
    private static class VisualEffectContainer {

        public final long startTimeUs;
        public final long durationUs;
        public final VisualEffectBundle effectType;

        private VisualEffectContainer(long startTimeUs,
                                      long durationUs,
                                      @NonNull VisualEffectBundle effectType) {
            this.startTimeUs = startTimeUs;
            this.durationUs = durationUs;
            this.effectType = effectType;
        }
    }

    /**
     * Creates an effector.
     */
    public GLEffectorSuite() {
        // Both ratios start at 16/9, so createTextureCoords crops nothing until a configuration
        // with different ratios is set.
        mEffectList = new ArrayList<>();
        mSrcAspectRatio = 16f / 9f;
        mDstAspectRatio = 16f / 9f;
    }

    /**
     * Builds the fragment shader code with all added effects inserted.
     */
    public String getFragmentShaderCode() {

        String code = F_SHADER;

        int size = mEffectList.size();
        // Each effector receives the code produced by the previous one, so with an empty list the
        // template is returned unchanged.
        for (int index = 0; index < size; ++index) {
            VisualEffectContainer container = mEffectList.get(index);
            code = container.effectType.getVisualEffect().
                    getFragmentEffector().
                    getShaderCodeString(code, index);
        }

        return code;
    }

    /**
     * Builds the vertex shader code with all added effects inserted.
     */
    public String getVertexShaderCode() {

        String code = V_SHADER;

        int size = mEffectList.size();
        // Same folding as the fragment code, using each bundle's vertex effector with the same
        // index.
        for (int index = 0; index < size; ++index) {
            VisualEffectContainer container = mEffectList.get(index);
            code = container.effectType.getVisualEffect().
                    getVertexEffector().
                    getShaderCodeString(code, index);
        }

        return code;
    }

    /**
     * Applies the effectors.
     * @param program The program for effectors.
     */
    public void apply(int program) {
        // Set attributes for default.
        PointF focus = null;
        // Without a focus, createTextureCoords centers the crop horizontally and biases it
        // vertically.
        if (mFocus != null) {
            focus = createFocusPoint(mFocus, mSrcOrientation);
        }
        // These position and texture-coordinate bindings are defaults; KenBurnsEffector, for one,
        // rebinds both attributes in its own apply.
        GLES20.glVertexAttribPointer(GLES20.glGetAttribLocation(program, "a_position"),
                                     2, GLES20.GL_FLOAT, false, 0,
                                     GLUtil.createBuffer(VertexShaderEffect.RECTANGLE_VERTEX));
        float[] srcCoords = createTextureCoords(mSrcAspectRatio, mDstAspectRatio,
                                                mSrcOrientation, mDstOrientation, focus);

        // The crop is rotated to match the destination orientation before upload; mDstOrientation
        // is already in 0..359.
        GLES20.glVertexAttribPointer(GLES20.glGetAttribLocation(program, "a_TexCoord"),
                                     2, GLES20.GL_FLOAT, false, 0,
                                     GLUtil.createBuffer(
                                             VertexShaderEffect.EffectorInterfaceForVertex.
                                                     switchTextureCoordinates(
                                                             srcCoords,
                                                             mDstOrientation % 360)));

        // Apply the effects.
        boolean hasVertexEffect = false;
        int size = mEffectList.size();
        for (int index = 0; index < size; ++index) {
            VisualEffectContainer container = mEffectList.get(index);
            // Elapsed time within the effect; it is negative before startTimeUs and is not clamped
            // here.
            long effectStartTimeUs = mTimeUs - container.startTimeUs;
            long effectDurationTimeUs = container.durationUs;
            // Vertex effectors run in list order only until the first one that overwrites
            // vertices, while fragment effectors run for every effect. For example, with [A, B, C]
            // where only B overwrites vertices, A's and B's vertex effectors run, C's is skipped,
            // and all three fragment effectors run.
            if (!hasVertexEffect) {
                VertexShaderEffect.VertexEffector vertexEffector =
                        container.effectType.getVisualEffect().
                                getVertexEffector();
                vertexEffector.apply(program, index,
                                     effectStartTimeUs, effectDurationTimeUs,
                                     mSrcAspectRatio, mDstAspectRatio,
                                     mSrcOrientation, mDstOrientation,
                                     ExtraValues.Reader.fromString(container.effectType.getExtra()));
                if (vertexEffector.overwritesVertices()) {
                    hasVertexEffect = true;
                }
            }
            container.effectType.getVisualEffect().
                    getFragmentEffector().
                    apply(program, index,
                          effectStartTimeUs, effectDurationTimeUs,
                          mSrcAspectRatio, mDstAspectRatio,
                          mSrcOrientation, mDstOrientation,
                          ExtraValues.Reader.fromString(container.effectType.getExtra()));
        }



    }

    /**
     * Updates the time in microseconds based on the presentation time of the frame.
     * @param timeUs The time in microseconds.
     */
    public void updateTime(long timeUs) {
        mTimeUs = timeUs;
    }

    /**
     * Sets the source configuration.
     * @param srcAspectRatio The source aspect ratio (w / h).
     * @param srcOrientation The source orientation.
     * @param focus The focus information.
     * @param width The source bitmap width.
     * @param height The source bitmap height.
     */
    public void setSrcConfiguration(float srcAspectRatio,
                                    int srcOrientation, VisualInputSource.Focus focus,
                                    int width, int height) {
        mSrcAspectRatio = srcAspectRatio;
        // Adding 360 before the second modulo maps negative angles into range: -90 becomes 270 and
        // 450 becomes 90.
        mSrcOrientation = ((srcOrientation % 360) + 360) % 360;
        mFocus = focus;
        mSrcWidth = width;
        mSrcHeight = height;
    }

    /*
     * Sets the destination configuration.
     * @param width The destination image width.
     * @param height The destination image height.
     * @param orientation The destination image orientation.
     */
    public void setDestConfiguration(int width, int height, int orientation) {
        // A height of zero gives an infinite or NaN ratio rather than an exception.
        mDstAspectRatio = (float) width / (float) height;
        mDstOrientation = ((orientation % 360) + 360) % 360;
    }

    /**
     * Adds an effect.
     * The effectors are sorted to apply the fade effects last.
     * @param startTimeUs The start time in microseconds.
     * @param durationUs The duration in microseconds.
     * @param effectType The effect type.
     */
    public void addEffect(long startTimeUs, long durationUs,
                             VisualEffectBundle effectType) {
        mEffectList.add(new VisualEffectContainer(startTimeUs, durationUs, effectType));
        // The list is re-sorted on every add. A fade bundle on the left compares as greater, so
        // fades move after non-fade effects; Collections.sort is stable, so non-fade effects keep
        // the order they were added in.
        Collections.sort(mEffectList, new Comparator<VisualEffectContainer>() {
            @Override
            public int compare(VisualEffectContainer lhs, VisualEffectContainer rhs) {
                if (lhs.effectType.isFadeOutEffect() || lhs.effectType.isFadeInEffect()) {
                    return 1;
                } else if (rhs.effectType.isFadeOutEffect() || rhs.effectType.isFadeInEffect()) {
                    return -1;
                }
                return 0;
            }
        });
    }

    /**
     * Maps the focus rectangle's center to 0..1 coordinates with y flipped as 1 - y; for 90 or 270
     * degrees x is divided by the height and y by the width. Example: center (960, 270) in a
     * 1920x1080 source at 0 degrees gives (0.5, 0.75).
     */
    private PointF createFocusPoint(@NonNull VisualInputSource.Focus focus, int orientation) {
        Rect rect = focus.toRect();
        float fcx = rect.exactCenterX();
        float fcy = rect.exactCenterY();
        if (orientation % 180 == 0) {
            return new PointF(fcx / (float) mSrcWidth,
                              1.0f - fcy / (float) mSrcHeight);
        } else {
            return new PointF(fcx / (float) mSrcHeight,
                              1.0f - fcy / (float) mSrcWidth);
        }
    }



    /**
     * Returns the part of the source texture that fills the destination without stretching: s and
     * t are the kept fractions of width and height, and each ratio is inverted when its
     * orientation is 90 or 270. Example: a 16/9 source into a square destination gives s = 0.5625
     * and t = 1, so x runs from 0.21875 to 0.78125.
     */
    private float[] createTextureCoords(float srcAspectRatio, float dstAspectRatio,
                                        int srcOrientation, int dstOrientation,
                                        PointF focus) {
        if (srcOrientation % 180 == 90) {
            srcAspectRatio = 1.0f / srcAspectRatio;
        }
        if (dstOrientation % 180 == 90) {
            dstAspectRatio = 1.0f / dstAspectRatio;
        }

        float s = 1.0f;
        float t = 1.0f;

        if (srcAspectRatio > dstAspectRatio) {
            s = dstAspectRatio / srcAspectRatio;
        } else {
            t = srcAspectRatio / dstAspectRatio;
        }

        float baseXPos = 0.5f * s;
        // Without a focus, the vertical placement leaves 30% of the cut height above the window
        // (20% for a square destination). Example: a square source into 16/9 gives t = 0.5625 and
        // baseYPos = 1 - 0.4375 * 0.3 - 0.28125 = 0.5875, so y spans 0.30625 to 0.86875.
        float baseYPos = 1.0f - (1.0f - t) * (dstAspectRatio == 1 ? 0.2f : 0.3f) - t * 0.5f;
        if (focus != null) {
            baseXPos = focus.x;
            baseYPos = focus.y;
        } else {
            // 0.5 * s + (1 - s) * 0.5 is always 0.5, so without a focus the crop is centered
            // horizontally.
            baseXPos = baseXPos + (1.0f - s) * 0.5f;
        }

        float startX = baseXPos - s * 0.5f;
        float startY = baseYPos + t * 0.5f;
        float endX = baseXPos + s * 0.5f;
        float endY = baseYPos - t * 0.5f;

        // A window pushed past an edge, for example by a focus near the border, is slid back
        // inside 0..1 without changing its s by t size.
        if (endX > 1.0f) {
            startX = 1.0f - s;
            endX = 1.0f;
        }
        if (startX < 0.0f) {
            startX = 0.0f;
            endX = s;
        }
        if (startY > 1.0f) {
            startY = 1.0f;
            endY = 1.0f - t;
        }
        if (endY < 0.0f) {
            startY = t;
            endY = 0.0f;
        }

        // Corner order is (startX, startY), (endX, startY), (startX, endY), (endX, endY), where
        // startY is the larger y value.
        return new float[] {
                startX, startY, endX, startY,
                startX, endY, endX, endY
        };
    }
}
