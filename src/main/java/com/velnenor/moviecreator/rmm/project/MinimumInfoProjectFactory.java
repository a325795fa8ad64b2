/*
 * Builds the concrete objects the database reader needs for a minimum project: a
 * MinimumInfoProject and one interval class per main-track kind (video, photo, background,
 * extension, text). Each main-track creator constructs the interval from the stored column values
 * and then adds every effect from the given list in list order, so the list must be non-null; a
 * null list throws NullPointerException in the for-each. BGM and overlay-text creators return
 * null, matching the Void type parameters, so rows of those kinds yield no object.
 */
package com.velnenor.moviecreator.rmm.project;

import com.velnenor.moviecreator.rmm.inputsource.VisualInputSource;
import com.velnenor.moviecreator.rmm.project.implbase.ProjectFactoryBase;
import com.velnenor.moviecreator.rmm.renderer.TextRendererInfo;

import java.util.List;

public class MinimumInfoProjectFactory extends ProjectFactoryBase<VisualIntervalBase, Void, Void> {

    /**
     * Passes every project column through unchanged; nothing is derived here.
     */
    @Override
    protected MinimumInfoProject instantiateProject(
            long id, String title, String subTitle, String thumbnailPath,
            long creationTime, long playCount, Orientation orientation, String themeName, String source, String sourceExtra) {
        return new MinimumInfoProject(
                id, title, subTitle, thumbnailPath,
                creationTime, playCount, orientation, themeName, source, sourceExtra);
    }

    @Override
    public VisualIntervalBase createMainTrackVideoInterval(
            long id, int startTimeMs, int durationMs,
            String contentUri, String data, int cutStartMs, VisualInputSource.Focus focus,
            List<Effect<ResolvableVisualEffectBundle>> effects, String dataHash, long dataSize, String source,
            String sourceExtra, boolean soundEnable) {
        // Only video intervals keep cutStartMs and soundEnable; the other kinds have no such
        // columns.
        VideoInterval interval = new VideoInterval(
                id, startTimeMs, durationMs, contentUri, data, cutStartMs, focus,
                dataHash, dataSize, source, sourceExtra, soundEnable);
        // Effects are added after construction, in list order, so their order in the list is their
        // order on the interval.
        for (Effect<ResolvableVisualEffectBundle> effect : effects) {
            interval.addEffect(effect);
        }
        return interval;
    }

    @Override
    public VisualIntervalBase createMainTrackPhotoInterval(long id, int startTimeMs, int durationMs,
                                                           Orientation orientation,
                                                           String contentUri, String data, VisualInputSource.Focus focus,
                                                           List<Effect<ResolvableVisualEffectBundle>> effects,
                                                           String dataHash, long dataSize, String source, String sourceExtra) {
        // The photo interval is built from content URI, data, focus, hash and size, as in the
        // video case but without cut or sound.
        PhotoInterval interval = new PhotoInterval(
                id, startTimeMs, durationMs, contentUri, data, focus,
                dataHash, dataSize, source, sourceExtra);
        for (Effect<ResolvableVisualEffectBundle> effect : effects) {
            interval.addEffect(effect);
        }
        return interval;
    }

    @Override
    public VisualIntervalBase createMainTrackBackgroundInterval(long id, int startTimeMs, int durationMs,
                                                                List<Effect<ResolvableVisualEffectBundle>> effects,
                                                                String dataHash, long dataSize) {
        // Background intervals carry only timing plus hash and size, with no content URI or focus.
        BackgroundInterval interval = new BackgroundInterval(id, startTimeMs, durationMs, dataHash,
                dataSize);
        for (Effect<ResolvableVisualEffectBundle> effect : effects) {
            interval.addEffect(effect);
        }
        return interval;
    }

    @Override
    public VisualIntervalBase createMainTrackExtensionInterval(long id, int startTimeMs, int durationMs,
                                                               List<Effect<ResolvableVisualEffectBundle>> effects,
                                                               String dataHash, long dataSize) {
        // Same shape as the background case: timing, hash and size only.
        ExtensionInterval interval = new ExtensionInterval(id, startTimeMs, durationMs, dataHash,
                dataSize);
        for (Effect<ResolvableVisualEffectBundle> effect : effects) {
            interval.addEffect(effect);
        }
        return interval;
    }

    /**
     * A null or empty imageSource gives a plain TextInterval. Any other value gives an
     * ImageTextInterval that also carries the image URI.
     */
    @Override
    public VisualIntervalBase createMainTrackTextInterval(long id, int durationMs, int startTimeMs,
                                                          String text, TextRendererInfo renderInfo,
                                                          List<Effect<ResolvableVisualEffectBundle>> effects, Orientation orientation,
                                                          String dataHash, long dataSize, String imageSource) {
        TextInterval interval;
        if (imageSource == null || imageSource.isEmpty()) {
            // Note that durationMs comes before startTimeMs here, in both text constructors and in
            // this method's signature, unlike the other creators.
            interval = new TextInterval(id, durationMs, startTimeMs, text, renderInfo, orientation, dataHash,
                    dataSize);
        } else {
            interval = new ImageTextInterval(id, durationMs, startTimeMs, text, renderInfo, orientation, dataHash,
                    dataSize, imageSource);
        }
        // Effects are added after the subclass is chosen, so plain and image text intervals get
        // the same effects.
        for (Effect<ResolvableVisualEffectBundle> effect : effects) {
            interval.addEffect(effect);
        }
        return interval;
    }

    @Override
    public Void createBgmInterval(long id, int durationMs, int startTimeMs, int cutStartMs,
                                                String uri,
                                                List<Effect<ResolvableAudioEffect>> effects,
                                                String dataHash, long dataSize) {
        // BGM is typed Void for the minimum project, so no interval is built.
        return null;
    }

    @Override
    public Void createOverlayTextInterval(long id, int durationMs, int startTimeMs,
                                             String text, TextRendererInfo renderInfo,
                                             List<Effect<ResolvableVisualEffectBundle>> effects, Orientation orientation,
                                             String dataHash, long dataSize, String imageSource) {
        // Overlay text is typed Void as well, so this always returns null.
        return null;
    }
}
