/*
 * Builds the fragment shader's colour looks and timed effects, and sets their uniforms for each
 * frame. Each FragmentEffector constant wraps one EffectorInterface. getShaderCodeString splices
 * that effect's uniforms and function, plus a call guarded by a bool uniform, into the shader
 * text, with the effect number added to every name. For each frame, apply runs against the built
 * program: timed effects switch their bool with setCodeValid, return early outside their window,
 * and otherwise push uniforms derived from eased progress. Bitmap apply covers still pictures.
 */
package com.velnenor.moviecreator.rmm.effects;

import android.animation.TimeInterpolator;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.velnenor.moviecreator.rmm.util.ExtraValues;

/**
 * This class makes the shader code for the fragment shader: the looks (tone curves) and the
 * timed effects (fades, colour-in, vignetting, blur, tone transitions).
 *
 * <p>Timed effects run between 0 and the effect's duration (the time passed to apply is the time
 * since the effect started); outside that window their code is switched off with a uniform bool.
 * Every '#' in a template becomes the effect's index, so one program can hold several of them.
 */
class FragmentShaderEffect {

    /**
     * List of available fragment effects.
     */
    enum FragmentEffector {
        /**
         * Leaves everything as it is: the bitmap comes back unchanged, no uniform is set and the
         * shader text is returned as given.
         */
        SIMPLE(new EffectorInterface() {
            @Override
            public Bitmap apply(Bitmap bitmap, ExtraValues.Reader extra) {
                return bitmap;
            }

            @Override
            public void apply(int programId, int effectNum, long start, long duration,
                    float projectionRatio, float effectIntensity, int width, int height,
                    ExtraValues.Reader extra) {
                // do nothing
            }

            @Override
            public String getShaderCodeString(String initialFragmentShaderCode, int effectNum) {
                return initialFragmentShaderCode;
            }
        }),
        /**
         * The three curves go to ToneCurveEffector as 256-entry maps built by curve; in the first,
         * input 64 maps to 10 + 140 * 64 / 128 = 80.
         */
        HAPPY(new ToneCurveEffector(
                curve(0, 10, 128, 150, 255, 255),
                curve(0, 5, 128, 138, 255, 250),
                curve(0, 0, 128, 120, 255, 235))),
        SCI_FI(new ToneCurveEffector(
                curve(0, 0, 128, 105, 255, 230),
                curve(0, 10, 128, 135, 255, 255),
                curve(0, 30, 128, 160, 255, 255))),
        /**
         * Five-point curves that are the same for all three maps; input 32 gives 35 * 32 / 64 = 17
         * after integer truncation.
         */
        EXTREAM(new ToneCurveEffector(
                curve(0, 0, 64, 35, 128, 128, 192, 225, 255, 255),
                curve(0, 0, 64, 35, 128, 128, 192, 225, 255, 255),
                curve(0, 0, 64, 35, 128, 128, 192, 225, 255, 255))),
        COMEDY(new ToneCurveEffector(
                curve(0, 0, 128, 145, 255, 255),
                curve(0, 0, 128, 140, 255, 255),
                curve(0, 0, 128, 120, 255, 240))),
        CELEBRATION(new ToneCurveEffector(
                curve(0, 20, 128, 160, 255, 255),
                curve(0, 10, 128, 140, 255, 245),
                curve(0, 0, 128, 100, 255, 210))),
        COTTON(new ToneCurveEffector(
                curve(0, 60, 128, 160, 255, 245),
                curve(0, 60, 128, 160, 255, 245),
                curve(0, 70, 128, 170, 255, 250))),
        BLEACH(new ToneCurveEffector(
                curve(0, 20, 64, 50, 128, 140, 192, 220, 255, 250),
                curve(0, 20, 64, 50, 128, 140, 192, 220, 255, 250),
                curve(0, 20, 64, 50, 128, 140, 192, 220, 255, 250))),
        LATTE(new GrayScaleToneCurveEffector(
                curve(0, 30, 128, 150, 255, 255),
                curve(0, 20, 128, 130, 255, 240),
                curve(0, 10, 128, 105, 255, 215))),
        NOIR(new GrayScaleToneCurveEffector(
                curve(0, 0, 64, 20, 128, 120, 192, 230, 255, 255),
                curve(0, 0, 64, 20, 128, 120, 192, 230, 255, 255),
                curve(0, 0, 64, 20, 128, 120, 192, 230, 255, 255))),
        STREET(new ToneCurveEffector(
                curve(0, 20, 128, 125, 255, 240),
                curve(0, 25, 128, 130, 255, 240),
                curve(0, 40, 128, 135, 255, 230))),
        DREAMY(new ToneCurveEffector(
                curve(0, 50, 128, 170, 255, 255),
                curve(0, 40, 128, 155, 255, 250),
                curve(0, 60, 128, 170, 255, 255))),
        BLUISH(new ToneCurveEffector(
                curve(0, 0, 128, 110, 255, 235),
                curve(0, 5, 128, 125, 255, 245),
                curve(0, 30, 128, 155, 255, 255))),
        MONOCHROME(new GrayScaleToneCurveEffector(null, null, null)),
        MONOCHROME_LIGHT(new GrayScaleToneCurveEffector(
                curve(0, 40, 128, 165, 255, 255),
                curve(0, 40, 128, 165, 255, 255),
                curve(0, 40, 128, 165, 255, 255))),
        /**
         * Both fade constants share FadeEffector and differ only in the direction flag.
         */
        FADE_IN(new FadeEffector(true)),
        FADE_OUT(new FadeEffector(false)),
        CINEMATIC_FADE(new CinematicFadeEffector()),
        COLOR_IN(new ColorInEffector()),
        VIGNETTING(new VignettingEffector()),
        BLUR(new BlurEffector()),
        TONE_TRANSITION(new ToneTransitionEffector());

        /**
         * Enum constants are single instances, so this effector is shared by every use of its
         * constant; the shown timed effectors keep only final fields, and each use is told apart
         * by its effect number.
         */
        private final EffectorInterface mEffector;

        FragmentEffector(EffectorInterface effector) {
            mEffector = effector;
        }

        /**
         * The effectNum given here must be the one later passed to apply, because the uniform
         * names that apply looks up are built from it.
         */
        String getShaderCodeString(String basicShaderCode, int effectNum) {
            return mEffector.getShaderCodeString(basicShaderCode, effectNum);
        }

        /**
         * The arguments pass by position to the effector's apply; the timed effectors read the
         * third as the time since the effect started and the fourth as its length.
         */
        void apply(int program, int effectNum, long presentationTimeUs, long effectLengthUs,
                float srcAspectRatio, float dstAspectRatio, int srcOrientation,
                int dstOrientation, ExtraValues.Reader extra) {
            mEffector.apply(program, effectNum, presentationTimeUs, effectLengthUs,
                    srcAspectRatio, dstAspectRatio, srcOrientation, dstOrientation, extra);
        }

        /**
         * Still-picture path; timed effects return the input bitmap because a picture has no
         * timeline.
         */
        Bitmap apply(Bitmap bitmap, ExtraValues.Reader extra) {
            return mEffector.apply(bitmap, extra);
        }

        /**
         * Switches a timed effect's code on or off: it is on while 0 <= start <= duration.
         *
         * @param programId the program
         * @param start the time since the effect started
         * @param duration the length of the effect
         * @param validFlagName the name of the effect's uniform bool
         * @return true if the effect is on
         */
        static boolean setCodeValid(int programId, long start, long duration,
                String validFlagName) {
            // Both ends are inclusive: a start before 0 or past the duration switches the code
            // off, while start equal to duration is still on with progress 1.
            boolean valid = 0 <= start && start <= duration;
            // glUniform* writes to the program currently in use, so that program must be current;
            // if the name is absent from the shader, the location is -1 and OpenGL ignores the
            // write.
            GLES20.glUniform1i(GLES20.glGetUniformLocation(programId, validFlagName),
                    valid ? 1 : 0);
            // Callers return at once on false, so the effect's other uniforms keep stale values,
            // which the shader skips while the bool is off.
            return valid;
        }

        /**
         * The progress of a timed effect, eased in and out, from 0 at its start to 1 at its end.
         */
        static float progress(long start, long duration) {
            // A zero or negative length counts as finished, which avoids dividing by zero;
            // setCodeValid then lets only start 0 through, and a fade-in shows at full alpha.
            if (duration <= 0) {
                return 1.0f;
            }
            // The float cast keeps the fraction from truncating to 0: start 250000 of 1000000
            // gives 0.25 before the interpolator reshapes it.
            return INTERPOLATOR.getInterpolation(start / (float) duration);
        }

        /**
         * The tone curve of this look, or null for an effect that keeps the colours.
         */
        ToneCurveEffector getToneCurve() {
            // instanceof also matches subclasses of ToneCurveEffector; SIMPLE and the timed
            // effectors give null, which blendedMap treats as identity.
            return mEffector instanceof ToneCurveEffector ? (ToneCurveEffector) mEffector : null;
        }

        /**
         * Grey looks count as 1 and all others as 0 when ToneTransitionEffector blends
         * u_grayLevel.
         */
        boolean isGrayScale() {
            return mEffector instanceof GrayScaleToneCurveEffector;
        }
    }

    /**
     * One interpolator shared by every progress call.
     */
    private static final TimeInterpolator INTERPOLATOR = new CommonTransitionInterpolator();

    /**
     * Spliced as a GLSL vec3 literal; the weights sum to 1.0, so a grey pixel keeps its level when
     * converted.
     */
    private static final String GRAY_WEIGHTS = "vec3(0.2989, 0.5866, 0.1145)";

    /**
     * Builds a 256-entry map by joining the (in, out) points with straight lines; the points
     * must start at 0 and end at 255.
     */
    static int[] curve(int... points) {
        // Index is the input level 0..255; any entry that no segment covers stays 0, hence the
        // rule that the points start at 0 and end at 255.
        int[] map = new int[256];
        // Each step needs a full next pair, so a trailing odd value is ignored and fewer than two
        // points leave the map all zeros.
        for (int p = 0; p + 3 < points.length; p += 2) {
            int x0 = points[p];
            int y0 = points[p + 1];
            int x1 = points[p + 2];
            int y1 = points[p + 3];
            // A shared point is written by both neighbouring segments, and both give it the same
            // value y1.
            for (int x = x0; x <= x1; x++) {
                // Integer arithmetic, multiplying before dividing: with points (0,5) and
                // (128,138), x = 100 gives 5 + 13300 / 128 = 5 + 103 = 108.
                map[x] = y0 + (y1 - y0) * (x - x0) / (x1 - x0);
            }
        }
        return map;
    }

    /**
     * Every '#' in both templates becomes the index, so a template cannot carry any other '#'. The
     * implementation goes in first and the call is inserted into that result.
     */
    private static String insert(String code, int effectNum, String implTemplate,
            String callTemplate) {
        String index = String.valueOf(effectNum);
        code = ShaderCodeInserter.insertImplMethodToShaderCode(code,
                implTemplate.replace("#", index));
        return ShaderCodeInserter.insertCallMethodToShaderCode(code,
                callTemplate.replace("#", index));
    }

    /**
     * Base of the timed effects; a still picture has no time, so it passes through unchanged.
     */
    private abstract static class TimedEffector implements EffectorInterface {
        @Override
        public Bitmap apply(Bitmap bitmap, ExtraValues.Reader extra) {
            return bitmap;
        }
    }

    /**
     * Fades the layer in from transparent, or out to transparent. Colours are premultiplied, so
     * the whole colour is scaled.
     */
    private static class FadeEffector extends TimedEffector {
        /**
         * Declares only the two uniforms; the work is the multiply in the call.
         */
        private static final String IMPL = ""
                + "uniform bool isFade#;\n"
                + "uniform float u_fadeAlpha#;\n";
        /**
         * Scales all four channels, alpha included, which matches premultiplied colour; the base
         * shader must have a vec4 named color where the call lands.
         */
        private static final String CALL = ""
                + "if (isFade#) {\n"
                + "  color = color * u_fadeAlpha#;\n"
                + "}\n";
        /**
         * True makes the alpha rise from 0 to 1; false makes it fall from 1 to 0.
         */
        private final boolean mFadeIn;

        FadeEffector(boolean fadeIn) {
            mFadeIn = fadeIn;
        }

        @Override
        public void apply(int programId, int effectNum, long start, long duration,
                float projectionRatio, float effectIntensity, int width, int height,
                ExtraValues.Reader extra) {
            // The name must match the template's "isFade#" after substitution.
            if (!FragmentEffector.setCodeValid(programId, start, duration, "isFade" + effectNum)) {
                return;
            }
            float progress = FragmentEffector.progress(start, duration);
            // At eased progress p, a fade-in sets alpha p and a fade-out sets 1 - p.
            GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "u_fadeAlpha" + effectNum),
                    mFadeIn ? progress : 1.0f - progress);
        }

        @Override
        public String getShaderCodeString(String initialFragmentShaderCode, int effectNum) {
            return insert(initialFragmentShaderCode, effectNum, IMPL, CALL);
        }
    }

    /**
     * Moves the level from the extra's start to its end: -1 is black, 0 the picture, 1 white.
     */
    private static class CinematicFadeEffector extends TimedEffector {
        /**
         * A negative level mixes toward black; a positive one mixes toward vec3(c.a), which is
         * white at this pixel's premultiplied alpha. The absolute level is the mix amount, so -0.5
         * takes the rgb halfway to black.
         */
        private static final String IMPL = ""
                + "uniform bool isCinematicFade#;\n"
                + "uniform float u_cinematicLevel#;\n"
                + "vec4 cinematicFade#(vec4 c) {\n"
                + "  vec3 target = u_cinematicLevel# < 0.0 ? vec3(0.0) : vec3(c.a);\n"
                + "  return vec4(mix(c.rgb, target, abs(u_cinematicLevel#)), c.a);\n"
                + "}\n";
        private static final String CALL = ""
                + "if (isCinematicFade#) {\n"
                + "  color = cinematicFade#(color);\n"
                + "}\n";

        @Override
        public void apply(int programId, int effectNum, long start, long duration,
                float projectionRatio, float effectIntensity, int width, int height,
                ExtraValues.Reader extra) {
            if (!FragmentEffector.setCodeValid(programId, start, duration,
                    "isCinematicFade" + effectNum)) {
                return;
            }
            // The extra values are parsed as text, and a value that is not a number makes
            // Float.parseFloat throw out of apply.
            float from = Float.parseFloat(CinematicFadeExtraConverter.getValue(extra,
                    CinematicFadeExtraConverter.KEY_START));
            float to = Float.parseFloat(CinematicFadeExtraConverter.getValue(extra,
                    CinematicFadeExtraConverter.KEY_END));
            // Linear in the eased progress: from -1 to 0 at progress 0.25 gives -0.75.
            float level = from + (to - from) * FragmentEffector.progress(start, duration);
            // Clamped to -1..1 so the shader's mix amount stays within 0..1 whatever the extras
            // hold.
            GLES20.glUniform1f(GLES20.glGetUniformLocation(programId,
                    "u_cinematicLevel" + effectNum), Math.max(-1.0f, Math.min(1.0f, level)));
        }

        @Override
        public String getShaderCodeString(String initialFragmentShaderCode, int effectNum) {
            return insert(initialFragmentShaderCode, effectNum, IMPL, CALL);
        }
    }

    /**
     * Brings the colours in from grey; with the extra's reverse flag, takes them out to grey.
     */
    private static class ColorInEffector extends TimedEffector {
        /**
         * u_colorAmount 0 gives pure grey and 1 the original colours.
         */
        private static final String IMPL = ""
                + "uniform bool isColorIn#;\n"
                + "uniform float u_colorAmount#;\n"
                + "vec4 colorIn#(vec4 c) {\n"
                + "  float gray = dot(c.rgb, " + GRAY_WEIGHTS + ");\n"
                + "  return vec4(mix(vec3(gray), c.rgb, u_colorAmount#), c.a);\n"
                + "}\n";
        private static final String CALL = ""
                + "if (isColorIn#) {\n"
                + "  color = colorIn#(color);\n"
                + "}\n";

        @Override
        public void apply(int programId, int effectNum, long start, long duration,
                float projectionRatio, float effectIntensity, int width, int height,
                ExtraValues.Reader extra) {
            if (!FragmentEffector.setCodeValid(programId, start, duration,
                    "isColorIn" + effectNum)) {
                return;
            }
            // A null extra means forward; Boolean.parseBoolean is true only for "true", in any
            // case.
            boolean reverse = extra != null && Boolean.parseBoolean(
                    ColorInExtraConverter.getValue(extra, ColorInExtraConverter.REVERSE));
            float progress = FragmentEffector.progress(start, duration);
            // Forward brings colour in from grey as progress goes 0 to 1; reverse takes it out.
            GLES20.glUniform1f(GLES20.glGetUniformLocation(programId,
                    "u_colorAmount" + effectNum), reverse ? 1.0f - progress : progress);
        }

        @Override
        public String getShaderCodeString(String initialFragmentShaderCode, int effectNum) {
            return insert(initialFragmentShaderCode, effectNum, IMPL, CALL);
        }
    }

    /**
     * Darkens the edges; the extra's strength is the darkening in the corners (0 to 1).
     */
    private static class VignettingEffector extends TimedEffector {
        /**
         * Dividing by sqrt(2) maps a corner to d = 1 if v_FragCoord spans -1..1. smoothstep leaves
         * d below 0.4 untouched and applies full strength from 1, so strength 0.5 halves a corner.
         */
        private static final String IMPL = ""
                + "uniform bool isVignetting#;\n"
                + "uniform float u_vignetteStrength#;\n"
                + "vec4 vignetting#(vec4 c) {\n"
                + "  float d = length(v_FragCoord) / 1.4142136;\n"
                + "  float shade = 1.0 - u_vignetteStrength# * smoothstep(0.4, 1.0, d);\n"
                + "  return vec4(c.rgb * shade, c.a);\n"
                + "}\n";
        private static final String CALL = ""
                + "if (isVignetting#) {\n"
                + "  color = vignetting#(color);\n"
                + "}\n";

        @Override
        public void apply(int programId, int effectNum, long start, long duration,
                float projectionRatio, float effectIntensity, int width, int height,
                ExtraValues.Reader extra) {
            if (!FragmentEffector.setCodeValid(programId, start, duration,
                    "isVignetting" + effectNum)) {
                return;
            }
            // The strength is constant over the window: unlike the other timed effects, it does
            // not follow progress.
            float strength = Float.parseFloat(VignettingExtraConverter.getValue(extra,
                    VignettingExtraConverter.KEY_STRENGTH));
            GLES20.glUniform1f(GLES20.glGetUniformLocation(programId,
                    "u_vignetteStrength" + effectNum), strength);
        }

        @Override
        public String getShaderCodeString(String initialFragmentShaderCode, int effectNum) {
            return insert(initialFragmentShaderCode, effectNum, IMPL, CALL);
        }
    }

    /**
     * Moves from the look named by the extra's "from" to the one named by "to" (FragmentEffector
     * names): the tone curves are blended, and so is the amount of grey.
     */
    private static class ToneTransitionEffector implements EffectorInterface {
        /**
         * Mixes toward grey first, then looks each channel up in the 256x1 u_ToneMap at x =
         * channel value. u_ToneMap is not declared here, so the base shader must provide it.
         */
        private static final String IMPL = ""
                + "uniform bool isToneTransition#;\n"
                + "uniform float u_grayLevel#;\n"
                + "vec4 toneTransition#(vec4 c) {\n"
                + "  float gray = dot(c.rgb, " + GRAY_WEIGHTS + ");\n"
                + "  vec3 rgb = mix(c.rgb, vec3(gray), u_grayLevel#);\n"
                + "  return vec4(texture2D(u_ToneMap, vec2(rgb.r, 0.0)).r,\n"
                + "              texture2D(u_ToneMap, vec2(rgb.g, 0.0)).g,\n"
                + "              texture2D(u_ToneMap, vec2(rgb.b, 0.0)).b, c.a);\n"
                + "}\n";
        private static final String CALL = ""
                + "if (isToneTransition#) {\n"
                + "  color = toneTransition#(color);\n"
                + "}\n";

        @Override
        public void apply(int programId, int effectNum, long start, long duration,
                float projectionRatio, float effectIntensity, int width, int height,
                ExtraValues.Reader extra) {
            if (!FragmentEffector.setCodeValid(programId, start, duration,
                    "isToneTransition" + effectNum)) {
                return;
            }
            // valueOf needs the exact constant name, such as "NOIR"; any other text throws
            // IllegalArgumentException.
            FragmentEffector from = FragmentEffector.valueOf(ToneTransitionExtraConverter
                    .getValue(extra, ToneTransitionExtraConverter.FROM));
            FragmentEffector to = FragmentEffector.valueOf(ToneTransitionExtraConverter
                    .getValue(extra, ToneTransitionExtraConverter.TO));
            float progress = FragmentEffector.progress(start, duration);
            // Uploads to whatever texture is bound to GL_TEXTURE_2D on the active unit, so the
            // tone-map texture must be bound, and u_ToneMap must sample that unit, before apply.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, blendedMap(from, to, progress), 0);
            // Grey blends linearly: NOIR to HAPPY at progress 0.25 gives grey level 0.75.
            float grayFrom = from.isGrayScale() ? 1.0f : 0.0f;
            float grayTo = to.isGrayScale() ? 1.0f : 0.0f;
            GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "u_grayLevel" + effectNum),
                    grayFrom + (grayTo - grayFrom) * progress);
        }

        /**
         * A 256x1 tone map between the two looks' curves (a look with no curve counts as
         * identity).
         */
        static Bitmap blendedMap(FragmentEffector from, FragmentEffector to, float progress) {
            ToneCurveEffector fromCurve = from.getToneCurve();
            ToneCurveEffector toCurve = to.getToneCurve();
            int[] pixels = new int[256];
            for (int i = 0; i < pixels.length; i++) {
                // A look with no curve contributes the identity value i, so SIMPLE and the timed
                // effects blend as unchanged colour.
                int r = blend(fromCurve == null ? i : fromCurve.mRedMap[i],
                        toCurve == null ? i : toCurve.mRedMap[i], progress);
                int g = blend(fromCurve == null ? i : fromCurve.mGreenMap[i],
                        toCurve == null ? i : toCurve.mGreenMap[i], progress);
                int b = blend(fromCurve == null ? i : fromCurve.mBlueMap[i],
                        toCurve == null ? i : toCurve.mBlueMap[i], progress);
                // Opaque ARGB with red in bits 16-23, green in 8-15 and blue in 0-7, so the
                // shader's .r, .g and .b reads match the blended maps; shifts bind tighter than |.
                pixels[i] = 0xFF000000 | r << 16 | g << 8 | b;
            }
            // Texel i holds the output for input level i, and the shader samples it with the
            // channel value as x.
            return Bitmap.createBitmap(pixels, 256, 1, Bitmap.Config.ARGB_8888);
        }

        private static int blend(int from, int to, float progress) {
            // Math.round on a float gives an int: blending 128 and 150 at progress 0.5 gives 139.
            return Math.round(from + (to - from) * progress);
        }

        /**
         * A still picture shows the look the transition ends on.
         */
        @Override
        public Bitmap apply(Bitmap bitmap, ExtraValues.Reader extra) {
            // With no extra there is no end look to apply, so the bitmap is returned unchanged.
            if (extra == null) {
                return bitmap;
            }
            // The still picture takes the end look's bitmap effect alone, since a picture has no
            // progress.
            return FragmentEffector.valueOf(ToneTransitionExtraConverter.getValue(extra,
                    ToneTransitionExtraConverter.TO)).apply(bitmap, extra);
        }

        @Override
        public String getShaderCodeString(String initialFragmentShaderCode, int effectNum) {
            return insert(initialFragmentShaderCode, effectNum, IMPL, CALL);
        }
    }
}
