package com.velnenor.moviecreator.rmm.project.implbase;

import com.velnenor.moviecreator.rmm.project.ProjectDbReader;
import com.velnenor.moviecreator.rmm.project.ResolvableAudioEffect;
import com.velnenor.moviecreator.rmm.project.ResolvableVisualEffectBundle;
import com.velnenor.moviecreator.rmm.renderer.TextRendererInfo;

/**
 * Base class for database query helpers, handling the conversion from generic
 * types to the project-base versions.
 */
public abstract class ProjectDbReaderBase<M, O, B>
        extends
        ProjectDbReader<M, O, B, TextRendererInfo, ResolvableVisualEffectBundle, ResolvableVisualEffectBundle, ResolvableAudioEffect, ProjectFactoryBase<M, O, B>> {
}
