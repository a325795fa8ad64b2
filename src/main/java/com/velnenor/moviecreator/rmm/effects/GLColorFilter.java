package com.velnenor.moviecreator.rmm.effects;

/**
 * OpenGL ES version of ColorFilter.
 * @hide
 */
public interface GLColorFilter {

    /**
     * Returns names of additional uniform variable used in convert code.
     * @return variables list.
     */
    String[] getAdditionalUniformVariableNames();

    /**
     * Returns code string of color conversion.
     *
     * Conversion function should be defined as follows.
     * <pre>
     * vec3 convert(vec3 rgb)
     * {
     *     // conversion code here.
     *     return new_rgb;
     * }
     * </pre>
     * @return code string for conversion.
     */
    String getConversionCode();

    /**
     * Passes value of uniform variables of additional uniform variable used in conversion code.
     * @param program OpenGL ES program ID.
     */
    void modifyUniformVariablesBeforeDraw(int program);
}
