/*
 * Draws one visual input source's current frame as a four-vertex triangle strip, using a GL
 * program built from that source's effector suite shader code. init builds the program and three
 * textures, and binds each sampler uniform to its texture unit. The three textures are an external
 * main texture that the source's SurfaceTexture is attached to, a tone-curve 2D texture and a
 * low-resolution 2D texture. draw rebinds those units, uploads an eighth-size copy of the source
 * bitmap when one exists, and lets the effector suite set its own uniforms before drawing. finish
 * deletes the textures and program, and every call must run on the thread whose GL context is
 * current.
 */
package com.velnenor.moviecreator.rmm.renderer;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.velnenor.moviecreator.rmm.inputsource.VisualInputSource;
import com.velnenor.moviecreator.rmm.logdog.Dog;

import javax.microedition.khronos.opengles.GL10;

/** A Renderer class that manages surface of ONE InputSource. */
class Renderer {

    /**
     * Divisor for the low texture size: a 1920x1080 bitmap scales to 240x135. A side under 8
     * pixels divides to 0, which createScaledBitmap rejects with the IllegalArgumentException that
     * draw catches.
     */
    private static final int LOW_TEXTURE_SAMPLING_RATE = 8;
    /**
     * Main texture on unit 0, tone curve on unit 1, low texture on unit 2; convertToSamplerId
     * turns each unit into the integer index a sampler uniform expects.
     */
    private static final int TONE_CURVE_TEXTURE = GLES20.GL_TEXTURE1;
    private static final int LOW_TEXTURE = GLES20.GL_TEXTURE2;
    private static final int MAIN_TEXTURE = GLES20.GL_TEXTURE0;

    private VisualInputSource mInputSource;
    private int mProgram;
    /**
     * Filled by createTextures: [0] is the external main texture, [1] the tone curve and [2] the
     * low texture.
     */
    private int[] mTexture;

    public Renderer(VisualInputSource inputSource) {
        mInputSource = inputSource;
    }

    /**
     * The program must exist before the textures, because createTextures sets sampler uniforms on
     * mProgram, and glUniform writes to the program that createProgram left current.
     */
    public void init() {
        mProgram = createProgram();
        mTexture = createTextures();
    }

    /**
     * RendererManager only uses this to decide whether any frame needs a redraw; when one does,
     * every renderer draws.
     */
    public boolean needToDraw() {
        return mInputSource.isUpdatedFrame();
    }

    public void draw() {
        // Premultiplied-alpha blending: source color is added as-is and the destination is scaled
        // by one minus source alpha, so each renderer composites over those drawn before it.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // Prepare
        GLES20.glUseProgram(mProgram);

        // Main bitmap texture
        GLES20.glActiveTexture(MAIN_TEXTURE);
        // Rebound on every draw because all renderers share the same texture units and each
        // overwrites the bindings.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTexture[0]);
        // Settings for TextureBuffer
        mInputSource.updateFrameTexture();
        // Settings for TransformMatrix
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram,
                "u_Transform"), 1, false, mInputSource.getTransformMatrix(),
                0);

        // Second(low) texture.
        Bitmap bitmap = mInputSource.getBitmap();
        // u_isLowTextureAvailable is set to 1 only when a scaled bitmap was uploaded to unit 2 for
        // this draw, and to 0 otherwise.
        if (bitmap != null) {
            try {
                // A new scaled bitmap is created on each draw, and texImage2D re-specifies the
                // texture at that size.
                Bitmap lowBitmap = Bitmap.createScaledBitmap(bitmap,
                        bitmap.getWidth() / LOW_TEXTURE_SAMPLING_RATE,
                        bitmap.getHeight() / LOW_TEXTURE_SAMPLING_RATE,
                        true /* filter */);
                GLES20.glActiveTexture(LOW_TEXTURE);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture[2]);
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0 /* level */, lowBitmap, 0 /* border */);
                // Enable lowTexture
                GLES20.glUniform1f(GLES20.glGetUniformLocation(mProgram,
                        "u_isLowTextureAvailable"), 1.0f);
            } catch (IllegalArgumentException e) {
                Dog.e("RNDR", "Got unexpected draw exception.", e);
                GLES20.glUniform1f(GLES20.glGetUniformLocation(mProgram,
                        "u_isLowTextureAvailable"), 0.0f);
            }
        } else {
            GLES20.glUniform1f(GLES20.glGetUniformLocation(mProgram,
                    "u_isLowTextureAvailable"), 0.0f);
        }

        // Tone map texture
        GLES20.glActiveTexture(TONE_CURVE_TEXTURE);
        // Unit 1 stays active while the effector suite's apply runs; this class never uploads data
        // to the tone-curve texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture[1]);
        // Set additional parameters to effectors.
        mInputSource.getEffectorSuite().apply(mProgram);
        // Draw rectangle.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Called from RendererManager's delete message, so the GL objects are removed on the thread
     * that created them.
     */
    public void finish() {
        GLES20.glDeleteTextures(mTexture.length, mTexture, 0);
        GLES20.glDeleteProgram(mProgram);
    }

    /**
     * Compiles both shaders, links them, makes the program current and enables its two vertex
     * attributes. A link failure is logged and the program id is still returned.
     */
    private int createProgram() {
        String vertexShaderCode = mInputSource.getEffectorSuite().getVertexShaderCode();
        String fragmentShaderCode = mInputSource.getEffectorSuite().getFragmentShaderCode();
        Dog.v("RNDR").msg("Dumping vertex shader source.").msg(vertexShaderCode).pet();
        Dog.v("RNDR").msg("Dumping fragment shader source.").msg(fragmentShaderCode).pet();

        int vertexShader = createShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        int fragmentShader = createShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        // Leaving the program current lets the glUniform1i calls in createTextures reach it.
        GLES20.glUseProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] <= 0) {
            Dog.e("RNDR")
                    .msg("Got GL link error.")
                    .msg(GLES20.glGetProgramInfoLog(program))
                    .pet();
        }
        // Deleting attached shaders only flags them; GL frees them when the program is deleted.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);

        // Vertex attribute enable state is global in GL ES 2.0 rather than stored per program.
        GLES20.glEnableVertexAttribArray(GLES20.glGetAttribLocation(program,
                "a_position"));
        GLES20.glEnableVertexAttribArray(GLES20.glGetAttribLocation(program,
                "a_TexCoord"));

        return program;
    }

    /**
     * Returns 0 instead of the shader id when compilation fails, after logging the shader info
     * log.
     */
    private int createShader(int type, String shaderCode) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] != GLES20.GL_TRUE) {
            Dog.e("RNDR")
                    .msg("Got GL shader error.")
                    .msg(GLES20.glGetShaderInfoLog(shader))
                    .pet();
            shader = 0;
        }
        return shader;
    }

    /**
     * Generates three texture names, sets linear or nearest filtering with edge clamping for each,
     * and assigns each sampler uniform its unit index.
     */
    private int[] createTextures() {
        int[] textures = new int[3];
        GLES20.glGenTextures(textures.length, textures, 0 /* textureOffset */);

        // Main texture
        GLES20.glActiveTexture(MAIN_TEXTURE);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Moves the SurfaceTexture's consumer onto textures[0] in the context current on this
        // thread, so updateFrameTexture in draw fills this renderer's main texture.
        SurfaceTexture st = mInputSource.getSurfaceTexture();
        if (st != null) {
            st.detachFromGLContext();
            st.attachToGLContext(textures[0]);
        } else {
            Dog.d("RNDR").msg("SurfaceTexture already released.").pet();
        }
        // The sampler uniform takes the unit index (0), not the GL_TEXTURE0 enum value.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "u_Sampler"),
                convertToSamplerId(MAIN_TEXTURE));

        // Second texture for curves
        GLES20.glActiveTexture(TONE_CURVE_TEXTURE);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "u_ToneMap"),
                convertToSamplerId(TONE_CURVE_TEXTURE));

        // third texture for low pixel sampling
        GLES20.glActiveTexture(LOW_TEXTURE);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[2]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "u_SamplerLow"),
                convertToSamplerId(LOW_TEXTURE));

        return textures;
    }

    /**
     * Maps a texture unit enum to the index a sampler uniform takes, for example GL_TEXTURE2 to 2;
     * any value outside units 0 to 7 falls back to 0.
     */
    private static int convertToSamplerId(int glTexId) {
        switch (glTexId) {
            case GLES20.GL_TEXTURE0:
                return 0;
            case GLES20.GL_TEXTURE1:
                return 1;
            case GLES20.GL_TEXTURE2:
                return 2;
            case GLES20.GL_TEXTURE3:
                return 3;
            case GLES20.GL_TEXTURE4:
                return 4;
            case GLES20.GL_TEXTURE5:
                return 5;
            case GLES20.GL_TEXTURE6:
                return 6;
            case GLES20.GL_TEXTURE7:
                return 7;
            default:
                return 0;
        }
    }
}
