package com.velnenor.moviecreator.rmm.effects;

import android.graphics.Bitmap;

import com.velnenor.moviecreator.rmm.util.ExtraValues;

/**
 * Interface that all effector components should implement.
 */
public interface EffectorInterface {

    /**
     * Apply the effect to the given bitmap.
     * @param bitmap input bitmap.
     * @param extra extra values.
     * @return inputBitmap with effect.
     */
    public abstract Bitmap apply(Bitmap bitmap, ExtraValues.Reader extra);

    /**
     * Do OpenGL ES side of effecting.
     * @param programId program ID.
     * @param effectNum number of effects. This number is unique within one program.
     * @param start start time.
     * @param duration duration.
     * @param projectionRatio ratio between two textures.
     * @param effectIntensity 0.0 to 1.0
     * @param width effected width.
     * @param height effected height.
     * @param extra extra values.
     */
    public abstract void apply(int programId, int effectNum, long start, long duration,
            float projectionRatio, float effectIntensity, int width, int height,
            ExtraValues.Reader extra);

    /**
     * CodeString for FragmentShaderEffect extension point. Based on the assumption that #
     * will be replaced to a unique number within one program.
     * @param initialFragmentShaderCode original codeString.
     * @param effectNum number of effects. This number is unique within one program.
     * @return Fixed code string.
     */
    public abstract String getShaderCodeString(String initialFragmentShaderCode, int effectNum);
}
