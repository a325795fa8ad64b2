/*
 * Defines the vertex-stage effects that can be paired with fragment effects. Each VertexEffector
 * constant wraps an EffectorInterfaceForVertex and delegates to it. The wrapped effector first
 * rewrites the shader source through ShaderCodeInserter markers, and apply() then sets uniforms
 * and attributes on the linked program for each frame. The shared base class turns texture
 * coordinates for the rotation and leaves still bitmaps untouched.
 */
package com.velnenor.moviecreator.rmm.effects;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.view.animation.LinearInterpolator;

import com.velnenor.moviecreator.rmm.util.ExtraValues;

/**
 * This class makes the shader code for vertex shader.
 */
class VertexShaderEffect {

    /**
     * List of available vertex effects.
     */
    enum VertexEffector {
        /**
         * Returns the shader source unchanged and sets nothing per frame.
         */
        SIMPLE(new EffectorInterfaceForVertex() {
            @Override
            public String getShaderCodeString(String basicShaderCode, int numTextures) {
                return basicShaderCode;
            }

            @Override
            public void apply(int program, int texture, long presentationTimeUs, long effectLengthUs, float position,
                    float duration, int textureCount, int rotation, ExtraValues.Reader extra) {
                // do nothing
            }

            @Override
            boolean overwritesVertices() {
                return false;
            }
        }),
        KENBURNS(new KenBurnsEffector()),
        /**
         * Scrolls the image vertically by subtracting the uniform u_scroll from the texture y
         * coordinate in the vertex shader.
         */
        SCROLL_UP(new EffectorInterfaceForVertex() {
            @Override
            public String getShaderCodeString(String basicShaderCode, int numTextures) {
                String callTemplate = "tex.y = tex.y - u_scroll;\n";
                String implTemplate = "uniform float u_scroll;\n";
                // The statement goes to the call marker and the uniform declaration to the
                // implement marker, so the two inserts are independent of each other.
                basicShaderCode = ShaderCodeInserter.insertCallMethodToShaderCode(basicShaderCode, callTemplate);
                basicShaderCode = ShaderCodeInserter.insertImplMethodToShaderCode(basicShaderCode, implTemplate);
                return basicShaderCode;
            }

            @Override
            public void apply(int program, int texture, long presentationTimeUs, long effectLengthUs, float position,
                    float duration, int textureCount, int rotation, ExtraValues.Reader extra) {
                // Fraction of the clip already elapsed; for example position 0.25 and duration 1.0
                // give 0.25.
                float scrollStart = position / duration;
                if (0 <= presentationTimeUs && presentationTimeUs <= effectLengthUs) {
                    // LinearInterpolator returns its input, so the scroll grows linearly from 0 to
                    // 1 - scrollStart across the effect; with scrollStart 0.25, half way through
                    // the effect gives 0.75 × 0.5 = 0.375.
                    float scroll = (1 - scrollStart) * new LinearInterpolator()
                            .getInterpolation(presentationTimeUs / (float) effectLengthUs);
                    GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "u_scroll"), scroll);
                } else {
                    // Outside the effect window the image is not shifted.
                    GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "u_scroll"), 0.0f);
                }

                // The top vertices sample v = scrollStart and the bottom ones v = 0, so the quad
                // shows the band from 0 to scrollStart before the shift is applied.
                float[] textureCoordinates = new float[] { //
                0.0f, scrollStart, //
                1.0f, scrollStart, //
                0.0f, 0.0f, //
                1.0f, 0.0f //
                };
                textureCoordinates = switchTextureCoordinates(textureCoordinates, rotation);
                // Each vertex has two floats with a stride of 0, meaning the buffer is tightly
                // packed.
                GLES20.glVertexAttribPointer(GLES20.glGetAttribLocation(program, "a_TexCoord"), 2, GLES20.GL_FLOAT,
                        false, 0, GLUtil.createBuffer(textureCoordinates));
            }

            @Override
            boolean overwritesVertices() {
                return false;
            }
        });

        /**
         * The effector that every method of this constant delegates to.
         */
        private EffectorInterfaceForVertex mEffector;

        VertexEffector(EffectorInterfaceForVertex effector) {
            mEffector = effector;
        }

        String getShaderCodeString(String basicShaderCode, int numTextures) {
            return mEffector.getShaderCodeString(basicShaderCode, numTextures);
        }

        void apply(int program, int texture, long presentationTimeUs, long effectLengthUs, float position,
                float duration, int textureCount, int rotation, ExtraValues.Reader extra) {
            mEffector.apply(program, texture, presentationTimeUs, effectLengthUs, position, duration, textureCount,
                    rotation, extra);
        }

        boolean overwritesVertices() {
            return mEffector.overwritesVertices();
        }
    }

    abstract static class EffectorInterfaceForVertex implements EffectorInterface {

        /**
         * Reorders the four corners, which are listed top-left, top-right, bottom-left,
         * bottom-right as in RECTANGLE_VERTEX. For 90 the new top-left takes the old bottom-left
         * and the new top-right takes the old top-left. For 180 the order is fully reversed.
         */
        static float[] switchTextureCoordinates(float[] totalTextureRectangle, int clockwise) {
            float[] switchedCoordinates = new float[totalTextureRectangle.length];

            if (clockwise == 90) {
                switchedCoordinates[0] = totalTextureRectangle[4];
                switchedCoordinates[1] = totalTextureRectangle[5];
                switchedCoordinates[2] = totalTextureRectangle[0];
                switchedCoordinates[3] = totalTextureRectangle[1];
                switchedCoordinates[4] = totalTextureRectangle[6];
                switchedCoordinates[5] = totalTextureRectangle[7];
                switchedCoordinates[6] = totalTextureRectangle[2];
                switchedCoordinates[7] = totalTextureRectangle[3];
            } else if (clockwise == 180) {
                switchedCoordinates[0] = totalTextureRectangle[6];
                switchedCoordinates[1] = totalTextureRectangle[7];
                switchedCoordinates[2] = totalTextureRectangle[4];
                switchedCoordinates[3] = totalTextureRectangle[5];
                switchedCoordinates[4] = totalTextureRectangle[2];
                switchedCoordinates[5] = totalTextureRectangle[3];
                switchedCoordinates[6] = totalTextureRectangle[0];
                switchedCoordinates[7] = totalTextureRectangle[1];
            } else if (clockwise == 270) {
                switchedCoordinates[0] = totalTextureRectangle[2];
                switchedCoordinates[1] = totalTextureRectangle[3];
                switchedCoordinates[2] = totalTextureRectangle[6];
                switchedCoordinates[3] = totalTextureRectangle[7];
                switchedCoordinates[4] = totalTextureRectangle[0];
                switchedCoordinates[5] = totalTextureRectangle[1];
                switchedCoordinates[6] = totalTextureRectangle[4];
                switchedCoordinates[7] = totalTextureRectangle[5];
            } else {
                // Any other angle, 0 included, returns the same array object rather than a copy.
                switchedCoordinates = totalTextureRectangle;
            }

            return switchedCoordinates;
        }

        /**
         * Vertex effects leave still bitmaps as they are.
         */
        @Override
        public Bitmap apply(Bitmap bitmap, ExtraValues.Reader unused) {
            return bitmap;
        }

        /**
         * Tells the caller whether this effect supplies its own vertex positions.
         */
        abstract boolean overwritesVertices();
    }

    /*
     * Full rectangle model.
     */
    // @formatter:off
    // column 0 column 1
    // row 0: (-1, +1) (+1, +1)
    // row 1: (-1, -1) (+1, -1)

    // row 0: (0, 1) (1, 1)
    // row 1: (0, 0) (1, 0)
    // @formatter:on

    /** Vertexes for Rectangle. */
    static final float[] RECTANGLE_VERTEX = new float[] { //
    -1.0f, +1.0f, //
            +1.0f, +1.0f, //
            -1.0f, -1.0f, //
            +1.0f, -1.0f };

    /** Texture coordinates for a full rectangle model. */
    static final float[] RECTANGLE_TEXTURE = new float[] { //
    0.0f, 1.0f, //
            1.0f, 1.0f, //
            0.0f, 0.0f, //
            1.0f, 0.0f };
}
