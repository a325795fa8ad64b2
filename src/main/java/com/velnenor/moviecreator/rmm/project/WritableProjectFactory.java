/*
 * Builds the concrete project and interval objects that ProjectFactoryBase asks for while reading
 * rows back. instantiateProject yields a WritableProject, so a loaded project can be inserted,
 * updated or deleted again. Each interval creator constructs one type from its column values, then
 * adds the given effects one by one in list order. An empty list adds none, and a null list throws
 * NullPointerException in the loop. Overlay and main-track text go through the same helper, so
 * both tracks get identical text types.
 */
package com.velnenor.moviecreator.rmm.project;

import com.velnenor.moviecreator.rmm.inputsource.VisualInputSource;
import com.velnenor.moviecreator.rmm.project.implbase.ProjectFactoryBase;
import com.velnenor.moviecreator.rmm.renderer.TextRendererInfo;

import java.util.List;

/**
 * Implementation of {@link ProjectFactoryBase} to return project and project intervals for the
 * Project and ProjectInterval types supported by this package.
 */
public class WritableProjectFactory
        extends ProjectFactoryBase<VisualIntervalBase, VisualIntervalBase, BgmInterval> {
    @Override
    protected WritableProject instantiateProject(
            long id, String title, String subTitle, String thumbnailPath, long creationTime,
            long playCount, Orientation orientation, String themeName, String source,
            String sourceExtra) {
        // Every stored field, including id and play count, passes through unchanged, unlike the
        // seven-argument WritableProject constructor, which starts at id -1 with play count 0.
        return new WritableProject(id, title, subTitle, thumbnailPath,
                creationTime, playCount, orientation, themeName, source, sourceExtra);
    }

    @Override
    public VisualIntervalBase createMainTrackVideoInterval(long id, int startTimeMs,
            int durationMs, String contentUri, String data,
            int cutStartMs, VisualInputSource.Focus focus,
            List<Effect<ResolvableVisualEffectBundle>> effects,
            String dataHash, long dataSize, String source,
            String sourceExtra, boolean soundEnable) {
        // cutStartMs and soundEnable pass straight to VideoInterval; the effects are not given to
        // the constructor but added afterwards.
        VideoInterval vi = new VideoInterval(id, startTimeMs, durationMs, contentUri, data,
                cutStartMs, focus, dataHash, dataSize, source, sourceExtra, soundEnable);

        // Effects are added in the order of the given list, so their order on the interval matches
        // that list.
        for (Effect<ResolvableVisualEffectBundle> effect : effects) {
            vi.addEffect(effect);
        }
        return vi;
    }

    @Override
    public VisualIntervalBase createMainTrackPhotoInterval(long id, int startTimeMs, int durationMs,
            Orientation orientation, String contentUri, String data, VisualInputSource.Focus focus,
            List<Effect<ResolvableVisualEffectBundle>> effects, String dataHash,
            long dataSize, String source, String sourceExtra) {
        // PhotoInterval takes no cut start or sound flag; its effects follow the same
        // add-after-construct order as video.
        PhotoInterval pi = new PhotoInterval(id, startTimeMs, durationMs, contentUri, data, focus, dataHash,
                dataSize, source, sourceExtra);
        for (Effect<ResolvableVisualEffectBundle> effect : effects) {
            pi.addEffect(effect);
        }
        return pi;
    }

    @Override
    public VisualIntervalBase createMainTrackBackgroundInterval(long id, int startTimeMs, int durationMs,
            List<Effect<ResolvableVisualEffectBundle>> effects, String dataHash, long dataSize) {
        // A background interval takes no path and no input source, only its times, hash and size.
        BackgroundInterval bi = new BackgroundInterval(id, startTimeMs, durationMs, dataHash, dataSize);
        for (Effect<ResolvableVisualEffectBundle> effect : effects) {
            bi.addEffect(effect);
        }
        return bi;
    }

    @Override
    public VisualIntervalBase createMainTrackExtensionInterval(long id, int startTimeMs, int durationMs,
            List<Effect<ResolvableVisualEffectBundle>> effects, String dataHash, long dataSize) {
        // Built like the background interval, from times, hash and size only.
        ExtensionInterval ei = new ExtensionInterval(id, startTimeMs, durationMs, dataHash, dataSize);
        for (Effect<ResolvableVisualEffectBundle> effect : effects) {
            ei.addEffect(effect);
        }
        return ei;
    }

    @Override
    public VisualIntervalBase createOverlayTextInterval(long id,
            int durationMs, int startTimeMs, String text, TextRendererInfo renderInfo,
            List<Effect<ResolvableVisualEffectBundle>> effects, Orientation orientation,
            String dataHash, long dataSize, String imageSource) {
        // Note the argument order here and in createMainTrackTextInterval: durationMs comes before
        // startTimeMs, the reverse of the video and photo creators.
        return createTextInterval(id, durationMs, startTimeMs, text, renderInfo, effects,
                orientation, dataHash, dataSize, imageSource);
    }

    @Override
    public VisualIntervalBase createMainTrackTextInterval(long id, int durationMs, int startTimeMs,
            String text, TextRendererInfo renderInfo,
            List<Effect<ResolvableVisualEffectBundle>> effects, Orientation orientation,
            String dataHash, long dataSize, String imageSource) {
        // Same helper as the overlay case, so a main-track text interval with an image source also
        // becomes ImageTextInterval.
        return createTextInterval(id, durationMs, startTimeMs, text, renderInfo, effects,
                orientation, dataHash, dataSize, imageSource);
    }


    @Override
    public BgmInterval createBgmInterval(long id, int durationMs, int startTimeMs, int cutStartMs,
            String uri, List<Effect<ResolvableAudioEffect>> effects, String dataHash,
            long dataSize) {
        // The cut start passes through to BgmInterval unchanged. Audio effects are added in
        // list order.
        BgmInterval bgmi = new BgmInterval(id, durationMs, startTimeMs, cutStartMs, uri,
                dataHash, dataSize);

        for (Effect<ResolvableAudioEffect> effect : effects) {
            bgmi.addEffect(effect);
        }
        return bgmi;
    }

    private TextInterval createTextInterval(long id,
            int durationMs, int startTimeMs, String text, TextRendererInfo renderInfo,
            List<Effect<ResolvableVisualEffectBundle>> effects, Orientation orientation,
            String dataHash, long dataSize, String imageSource) {
        // Declared as the base type so either branch can be stored and both receive effects in the
        // loop below.
        TextInterval ti;
        // A non-null, non-empty imageSource selects ImageTextInterval, which keeps the path. Null or
        // "" gives a plain TextInterval, and imageSource is dropped.
        if (imageSource != null && !imageSource.isEmpty()) {
            ti = new ImageTextInterval(id, durationMs, startTimeMs, text, renderInfo,
                    orientation, dataHash, dataSize, imageSource);
        } else {
            ti = new TextInterval(id, durationMs, startTimeMs, text, renderInfo,
                    orientation, dataHash, dataSize);
        }

        // For example, a null imageSource and two effects give a plain TextInterval carrying both
        // effects in list order.
        for (Effect<ResolvableVisualEffectBundle> effect : effects) {
            ti.addEffect(effect);
        }

        // Returned as TextInterval; both public callers widen it to VisualIntervalBase.
        return ti;
    }
}
