/*
 * Builds ProjectSummary objects from stored project rows, keeping only the overlay text intervals
 * and dropping every main-track and background-music interval by returning null for it.
 * instantiateProject always yields a ProjectSummary, which lets ProjectSummaryReader cast each
 * project it reads back to that type. Overlay text becomes an ImageTextInterval when an image
 * source is present and a plain TextInterval otherwise; in both cases the effects list passed in
 * is not used.
 */
package com.velnenor.moviecreator.rmm.project.summary;

import com.velnenor.moviecreator.rmm.inputsource.VisualInputSource;
import com.velnenor.moviecreator.rmm.project.Effect;
import com.velnenor.moviecreator.rmm.project.ImageTextInterval;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.Project;
import com.velnenor.moviecreator.rmm.project.ResolvableAudioEffect;
import com.velnenor.moviecreator.rmm.project.ResolvableVisualEffectBundle;
import com.velnenor.moviecreator.rmm.project.TextInterval;
import com.velnenor.moviecreator.rmm.project.implbase.ProjectFactoryBase;
import com.velnenor.moviecreator.rmm.renderer.TextRendererInfo;

import java.util.List;

class ProjectSummaryFactory extends ProjectFactoryBase<Void, TextInterval, Void> {

    /**
     * Every header value is forwarded unchanged to the ProjectSummary constructor, which hands
     * them on to Project.
     */
    @Override
    protected Project<Void, TextInterval, Void> instantiateProject(long id,
            String title, String subTitle, String thumbnailPath,
            long creationTime, long playCount,
            Orientation orientation, String themeName,
            String source, String sourceExtra) {
        return new ProjectSummary(id, title, subTitle, thumbnailPath, creationTime,
                playCount, orientation, themeName, source, sourceExtra);
    }

    @Override
    public TextInterval createOverlayTextInterval(long id, int durationMs,
            int startTimeMs, String text, TextRendererInfo renderInfo,
            List<Effect<ResolvableVisualEffectBundle>> effects, Orientation orientation,
            String dataHash, long dataSize, String imageSource) {

        // Null and an empty string both count as no image, so an imageSource of "" gives a
        // TextInterval while "x.png" gives an ImageTextInterval carrying that source.
        if (imageSource != null && !imageSource.isEmpty()) {
            return new ImageTextInterval(id, durationMs, startTimeMs, text,
                    renderInfo, orientation, dataHash, dataSize, imageSource);
        }
        return new TextInterval(id, durationMs, startTimeMs, text, renderInfo,
                orientation, dataHash, dataSize);
    }

    /**
     * Returning null matches the Void type parameter; the data read for a background-music
     * interval is discarded.
     */
    @Override
    public Void createBgmInterval(long id, int durationMs, int startTimeMs,
            int cutStartMs, String uri,
            List<Effect<ResolvableAudioEffect>> effects, String dataHash, long dataSize) {
        return null;
    }

    /**
     * The main-track creators likewise return null for background, extension, photo, text and
     * video intervals, so a summary never holds main-track content.
     */
    @Override
    public Void createMainTrackBackgroundInterval(long id, int startTimeMs, int durationMs,
            List<Effect<ResolvableVisualEffectBundle>> effects,
            String dataHash,
            long dataSize) {
        return null;
    }

    @Override
    public Void createMainTrackExtensionInterval(long id, int startTimeMs, int durationMs,
            List<Effect<ResolvableVisualEffectBundle>> effects,
            String dataHash,
            long dataSize) {
        return null;
    }

    @Override
    public Void createMainTrackPhotoInterval(long id, int startTimeMs,
            int durationMs, Orientation orientation,
            String contentUri, String data, VisualInputSource.Focus focus,
            List<Effect<ResolvableVisualEffectBundle>> effects, String dataHash,
            long dataSize, String source, String sourceExtra) {
        return null;
    }

    /**
     * Unlike createOverlayTextInterval, a main-track text interval is dropped even when it has
     * text or an image source.
     */
    @Override
    public Void createMainTrackTextInterval(long id, int durationMs,
            int startTimeMs, String text, TextRendererInfo renderInfo,
            List<Effect<ResolvableVisualEffectBundle>> effects, Orientation orientation,
            String dataHash, long dataSize, String imageSource) {
        return null;
    }

    @Override
    public Void createMainTrackVideoInterval(long id, int startTimeMs,
            int durationMs, String contentUri, String data, int cutStartMs,
            VisualInputSource.Focus focus,
            List<Effect<ResolvableVisualEffectBundle>> effects, String dataHash,
            long dataSize, String source, String sourceExtra,
            boolean soundEnable) {
        return null;
    }
}
