/*
 * Supplies the shared resolvers that ProjectFactory subclasses use to turn stored ids into effect
 * and text-rendering objects. It fixes the text, visual-effect and audio-effect type parameters,
 * so subclasses only choose the main, overlay and background-music interval types. Each factory
 * instance builds its own effect resolver and text type resolver once and hands the same objects
 * back on every call.
 */
package com.velnenor.moviecreator.rmm.project.implbase;

import com.velnenor.moviecreator.rmm.effects.AudioEffect;
import com.velnenor.moviecreator.rmm.effects.VisualEffectBundle;
import com.velnenor.moviecreator.rmm.project.ProjectFactory;
import com.velnenor.moviecreator.rmm.project.ResolvableAudioEffect;
import com.velnenor.moviecreator.rmm.project.ResolvableVisualEffectBundle;
import com.velnenor.moviecreator.rmm.project.TextTypeIdResolver;
import com.velnenor.moviecreator.rmm.renderer.TextRendererInfo;

/**
 * Base class for object factories to be used in creating Project trees reflecting the
 * data stored inside the data store.
 * Subclasses parameterize the types according to their use cases.
 */
public abstract class ProjectFactoryBase<M, O, B>
        extends
        ProjectFactory<M, O, B, TextRendererInfo, ResolvableVisualEffectBundle, ResolvableVisualEffectBundle, ResolvableAudioEffect> {
    /**
     * Create the ProjectFactoryBase
     */
    public ProjectFactoryBase() {
    }

    /**
     * Created along with the factory; the inner class is non-static, so each resolver is tied to
     * the factory instance that made it.
     */
    private EffectIdResolverImpl mEffectResolver = new EffectIdResolverImpl();
    private TextTypeIdResolver mTextTypeResolver = new TextTypeIdResolver();

    @Override
    public EffectIdResolver<ResolvableVisualEffectBundle, ResolvableVisualEffectBundle, ResolvableAudioEffect>
            effectIdResolver() {
        return mEffectResolver;
    }

    @Override
    public TextRenderInfoResolver<TextRendererInfo> textRenderingInfoIdResolver() {
        return mTextTypeResolver;
    }

    private class EffectIdResolverImpl
            implements EffectIdResolver<ResolvableVisualEffectBundle, ResolvableVisualEffectBundle, ResolvableAudioEffect> {

        /**
         * Main and overlay tracks resolve identically: the id and intensity go to
         * VisualEffectBundle.Factory.createFromName, and the resulting bundle is wrapped for
         * resolution.
         */
        @Override
        public ResolvableVisualEffectBundle resolveMainTrackEffectId(String id, String intensity) {
            return new ResolvableVisualEffectBundle(VisualEffectBundle.Factory.createFromName(id, intensity));
        }

        @Override
        public ResolvableVisualEffectBundle resolveOverlayTrackEffectId(String id, String intensity) {
            return new ResolvableVisualEffectBundle(VisualEffectBundle.Factory.createFromName(id, intensity));
        }

        @Override
        public ResolvableAudioEffect resolveBgmEffectId(String id, String intensity) {
            // Only the id is used for audio; intensity is ignored here and the id is passed
            // straight to AudioEffect.valueOf.
            return new ResolvableAudioEffect(AudioEffect.valueOf(id));
        }
    }
}
