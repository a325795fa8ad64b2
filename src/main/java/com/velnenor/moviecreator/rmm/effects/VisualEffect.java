/*
 * Pairs each selectable effect with one vertex-stage and one fragment-stage effector. Callers
 * fetch both halves to build and drive shaders, and the fragment half's constant name identifies
 * the effect.
 */
package com.velnenor.moviecreator.rmm.effects;

import com.velnenor.moviecreator.rmm.effects.FragmentShaderEffect.FragmentEffector;
import com.velnenor.moviecreator.rmm.effects.VertexShaderEffect.VertexEffector;

/**
 * Enumeration of visual effects and its content type.
 */
public enum VisualEffect {
    /**
     * Of the 23 constants, all except KEN_BURNS use the pass-through SIMPLE vertex effector.
     */
    SIMPLE(VertexEffector.SIMPLE, FragmentEffector.SIMPLE),

    HAPPY(VertexEffector.SIMPLE, FragmentEffector.HAPPY),

    SCI_FI(VertexEffector.SIMPLE, FragmentEffector.SCI_FI),

    EXTREAM(VertexEffector.SIMPLE, FragmentEffector.EXTREAM),

    COMEDY(VertexEffector.SIMPLE, FragmentEffector.COMEDY),

    CELEBRATION(VertexEffector.SIMPLE, FragmentEffector.CELEBRATION),

    COTTON(VertexEffector.SIMPLE, FragmentEffector.COTTON),

    BLEACH(VertexEffector.SIMPLE, FragmentEffector.BLEACH),

    LATTE(VertexEffector.SIMPLE, FragmentEffector.LATTE),

    NOIR(VertexEffector.SIMPLE, FragmentEffector.NOIR),

    STREET(VertexEffector.SIMPLE, FragmentEffector.STREET),

    DREAMY(VertexEffector.SIMPLE, FragmentEffector.DREAMY),

    BLUISH(VertexEffector.SIMPLE, FragmentEffector.BLUISH),

    FADE_IN(VertexEffector.SIMPLE, FragmentEffector.FADE_IN),

    FADE_OUT(VertexEffector.SIMPLE, FragmentEffector.FADE_OUT),

    CINEMATIC_FADE(VertexEffector.SIMPLE, FragmentEffector.CINEMATIC_FADE),

    /**
     * The only entry that changes geometry; its fragment stage is the plain SIMPLE effector.
     */
    KEN_BURNS(VertexEffector.KENBURNS, FragmentEffector.SIMPLE),

    VIGNETTING(VertexEffector.SIMPLE, FragmentEffector.VIGNETTING),

    BLUR(VertexEffector.SIMPLE, FragmentEffector.BLUR),

    MONOCHROME(VertexEffector.SIMPLE, FragmentEffector.MONOCHROME),

    MONOCHROME_LIGHT(VertexEffector.SIMPLE, FragmentEffector.MONOCHROME_LIGHT),

    COLOR_IN(VertexEffector.SIMPLE, FragmentEffector.COLOR_IN),

    TONE_TRANSITION(VertexEffector.SIMPLE, FragmentEffector.TONE_TRANSITION);

    private final VertexEffector mVertexShaderEffect;

    private final FragmentEffector mFragmentShaderEffect;

    /**
     * The fields are final, so each constant's pairing is fixed once the enum is loaded.
     */
    VisualEffect(VertexEffector vertexShaderEffect, FragmentEffector mFragmentShaderEffect) {
        mVertexShaderEffect = vertexShaderEffect;
        this.mFragmentShaderEffect = mFragmentShaderEffect;
    }

    /**
     * Get the vertex shader effect.
     * 
     * @return the vertex shader effect for this visual effect.
     */
    public VertexEffector getVertexEffector() {
        return mVertexShaderEffect;
    }

    /**
     * Get the fragment shader effect.
     * 
     * @return the fragment shader effect for this visual effect.
     */
    public FragmentEffector getFragmentEffector() {
        return mFragmentShaderEffect;
    }

    /**
     * Get the name of the used fragment effect.
     * 
     * @return the fragment effect name.
     */
    public String getFragmentEffectorName() {
        // Returns the constant's own name, for example "TONE_TRANSITION", so renaming a
        // FragmentEffector constant changes this value.
        return mFragmentShaderEffect.name();
    }
}
