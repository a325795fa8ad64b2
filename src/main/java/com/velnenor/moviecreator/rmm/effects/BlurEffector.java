/*
 * Blurs a texture in the fragment shader with a Gaussian kernel whose spread shrinks as the effect
 * progresses. getShaderCodeString splices the per-effect GLSL functions and their call into a host
 * fragment shader, with # replaced by effectNum. The GL apply then runs on that linked program to
 * set the matching suffixed uniforms for each frame. Blur strength comes from the shared cosine
 * interpolator applied to start/duration. When a lower-resolution texture is available, the shader
 * blends its blur with the full-resolution blur by the same scale.
 */
package com.velnenor.moviecreator.rmm.effects;

import android.animation.TimeInterpolator;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.velnenor.moviecreator.rmm.util.ExtraValues;

/**
 * Blur effect.
 */
public class BlurEffector implements EffectorInterface {
    /**
     * Serves as both the Gaussian sigma (coefA = 1/(2*3*3) = 1/18) and the tap count per side,
     * giving a 7x7 grid of 49 taps.
     */
    private final int RADIUS = 3;
    /**
     * Multiplier on tap spacing: at scale 1 each step is 5/1920 of the texture width and 5/1080 of
     * its height, so the farthest tap sits 15/1920 away horizontally.
     */
    private final int SAMPLE_SCALE;
    private final TimeInterpolator mInterpolator;

    public BlurEffector() {
        SAMPLE_SCALE = 5;
        mInterpolator = new CommonTransitionInterpolator();
    }

    @Override
    public void apply(int programId, int effectNum, long start, long duration,
            float projectionRatio, float effectIntensity, int width, int height, ExtraValues.Reader extra) {
        // Uniforms are only set when setCodeValid returns true. The name it receives must match
        // the isBlur# uniform that getShaderCodeString produced for the same effectNum.
        if (!FragmentShaderEffect.FragmentEffector.setCodeValid(programId, start, duration,
                "isBlur" + effectNum)) {
            return;
        }

        // scale runs from 1 at the start of the effect to 0 at its end, and t = 0.5 gives 0.5. At
        // 0 the step size is 0, every tap reads the centre, and the normalised sum returns the
        // source colour unchanged.
        float scale = 1.0f - mInterpolator.getInterpolation(start / (float) duration);

        float m = RADIUS;

        float coefA = 1.0f / (2.0f * m * m);
        // coefB = 1/(18π), about 0.0177, the 2-D Gaussian normalisation factor. The shader still
        // divides by its own weight sum, so coefB scales only intermediate values.
        float coefB = (float) (coefA / Math.PI);
        // Every uniform name is suffixed with effectNum so that several effects in one program
        // stay apart. These names must match the ones the templates yield after # is replaced.
        GLES20.glUniform1f(
                GLES20.glGetUniformLocation(programId, "u_scale" + effectNum), scale);
        // Step size is based on a fixed 1920x1080 resolution
        GLES20.glUniform2f(
                GLES20.glGetUniformLocation(programId, "u_invResolution" + effectNum),
                SAMPLE_SCALE / 1920.0f * scale, SAMPLE_SCALE / 1080.0f * scale);
        // Kernel size is the truncated radius, 3, which bounds both shader loops.
        GLES20.glUniform1i(
                GLES20.glGetUniformLocation(programId, "u_kernelSize" + effectNum), (int) m);
        GLES20.glUniform1f(
                GLES20.glGetUniformLocation(programId, "u_coefA" + effectNum), coefA);
        GLES20.glUniform1f(
                GLES20.glGetUniformLocation(programId, "u_coefB" + effectNum), coefB);
    }

    @Override
    public Bitmap apply(Bitmap b, ExtraValues.Reader extra) {
        return b;
    }

    @Override
    public String getShaderCodeString(String initialFragmentShaderCode, int effectNum) {
        // String.replace substitutes every #, so effectNum 2 yields isBlur2, u_scale2, blur2() and
        // blurLow2(...). The implementation functions are inserted first, and the call code is
        // then inserted into that result.
        String methodCode = IMPL_TEMPLATE.replace(
                "#", String.valueOf(effectNum));
        String fragmentShaderCode = ShaderCodeInserter.insertImplMethodToShaderCode(
                initialFragmentShaderCode, methodCode);

        String callCode = CALL_TEMPLATE.replace(
                "#", String.valueOf(effectNum));
        return ShaderCodeInserter.insertCallMethodToShaderCode(fragmentShaderCode, callCode);
    }

    /**
     * Uses v_TexCoord and u_Sampler without declaring them, so the host fragment shader must
     * declare them. The first loop samples the four axis taps at distance i. The nested loop
     * samples the four diagonal quadrants. Each weight goes into sumw once but multiplies four
     * taps, while the centre weight multiplies one tap, hence the division by sumw * 4 minus
     * three centre weights. Alpha is always returned as 1.0.
     */
    private final String IMPL_TEMPLATE =
"uniform bool isBlur#;                                                   \n" +
"uniform float u_scale#;                                                 \n" +
"uniform int u_kernelSize#;                                              \n" +
"uniform float u_coefA#;                                                 \n" +
"uniform float u_coefB#;                                                 \n" +
"uniform vec2 u_invResolution#;                                          \n" +
"vec4 blur#() {                                                          \n" +
"  vec2 uv = v_TexCoord;                                                 \n" +
"  int numSteps = u_kernelSize#;                                         \n" +
"  float coefA = u_coefA#;                                               \n" +
"  float coefB = u_coefB#;                                               \n" +
"  vec2 stepsize = u_invResolution#;                                     \n" +
"  vec4 color = texture2D(u_Sampler, uv) * coefB ;                       \n" +
"  float sumw = coefB;                                                   \n" +
"  for (int i = 1; i <= numSteps; i++) {                                 \n" +
"    float dsq = float(i * i);                                           \n" +
"    float w = exp(-dsq * coefA) * coefB;                                \n" +
"    float offsetx = stepsize.x * float(i);                              \n" +
"    float offsety = stepsize.y * float(i);                              \n" +
"    color += texture2D(u_Sampler, uv + vec2(offsetx, 0.0)) * w;         \n" +
"    color += texture2D(u_Sampler, uv + vec2(-offsetx, 0.0)) * w;        \n" +
"    color += texture2D(u_Sampler, uv + vec2(0.0, offsety)) * w;         \n" +
"    color += texture2D(u_Sampler, uv + vec2(0.0, -offsety)) * w;        \n" +
"    sumw += w;                                                          \n" +
"  }                                                                     \n" +
"  for (int iy = 1; iy <= numSteps; iy++) {                              \n" +
"    for (int ix = 1; ix <= numSteps; ix++) {                            \n" +
"      float dsq = float(ix * ix + iy * iy);                             \n" +
"      float w = exp(-dsq * coefA) * coefB;                              \n" +
"      float offsetx = stepsize.x * float(ix);                           \n" +
"      float offsety = stepsize.y * float(iy);                           \n" +
"      color += texture2D(u_Sampler, uv + vec2(offsetx, offsety)) * w;   \n" +
"      color += texture2D(u_Sampler, uv + vec2(offsetx, -offsety)) * w;  \n" +
"      color += texture2D(u_Sampler, uv + vec2(-offsetx, offsety)) * w;  \n" +
"      color += texture2D(u_Sampler, uv + vec2(-offsetx, -offsety)) * w; \n" +
"      sumw += w;                                                        \n" +
"    }                                                                   \n" +
"  }                                                                     \n" +
"  return vec4(color.rgb / (sumw * 4.0 - coefB * 3.0), 1.0);             \n" +
"}                                                                       \n" +
"vec4 blurLow#(sampler2D tex) {                                          \n" +
"  vec2 uv = v_TexCoord;                                                 \n" +
"  int numSteps = u_kernelSize#;                                         \n" +
"  float coefA = u_coefA#;                                               \n" +
"  float coefB = u_coefB#;                                               \n" +
"  vec2 stepsize = u_invResolution#;                                     \n" +
"  vec4 color = texture2D(tex, uv) * coefB ;                             \n" +
"  float sumw = coefB;                                                   \n" +
"  for (int i = 1; i <= numSteps; i++) {                                 \n" +
"    float dsq = float(i * i);                                           \n" +
"    float w = exp(-dsq * coefA) * coefB;                                \n" +
"    float offsetx = stepsize.x * float(i);                              \n" +
"    float offsety = stepsize.y * float(i);                              \n" +
"    color += texture2D(tex, uv + vec2(offsetx, 0.0)) * w;               \n" +
"    color += texture2D(tex, uv + vec2(-offsetx, 0.0)) * w;              \n" +
"    color += texture2D(tex, uv + vec2(0.0, offsety)) * w;               \n" +
"    color += texture2D(tex, uv + vec2(0.0, -offsety)) * w;              \n" +
"    sumw += w;                                                          \n" +
"  }                                                                     \n" +
"  for (int iy = 1; iy <= numSteps; iy++) {                              \n" +
"    for (int ix = 1; ix <= numSteps; ix++) {                            \n" +
"      float dsq = float(ix * ix + iy * iy);                             \n" +
"      float w = exp(-dsq * coefA) * coefB;                              \n" +
"      float offsetx = stepsize.x * float(ix);                           \n" +
"      float offsety = stepsize.y * float(iy);                           \n" +
"      color += texture2D(tex, uv + vec2(offsetx, offsety)) * w;         \n" +
"      color += texture2D(tex, uv + vec2(offsetx, -offsety)) * w;        \n" +
"      color += texture2D(tex, uv + vec2(-offsetx, offsety)) * w;        \n" +
"      color += texture2D(tex, uv + vec2(-offsetx, -offsety)) * w;       \n" +
"      sumw += w;                                                        \n" +
"    }                                                                   \n" +
"  }                                                                     \n" +
"  return vec4(color.rgb / (sumw * 4.0 - coefB * 3.0), 1.0);             \n" +
"}                                                                       \n";
    /**
     * Assigns to a color variable and reads u_isLowTextureAvailable and u_SamplerLow, which the
     * host shader must provide. With a low texture the results blend by u_scale: at 1 only the
     * low-texture blur is used, and at 0 only the full one.
     */
    private final String CALL_TEMPLATE =
"if (isBlur#) {                                             \n" +
"  if (u_isLowTextureAvailable) {                           \n" +
"    vec4 colorL = blurLow#(u_SamplerLow);                  \n" +
"    vec4 colorH = blur#();                                 \n" +
"    color = colorL * u_scale# + colorH * (1.0 - u_scale#); \n" +
"  } else {                                                 \n" +
"    color = blur#();                                       \n" +
"  }                                                        \n" +
"}                                                          \n";
}
