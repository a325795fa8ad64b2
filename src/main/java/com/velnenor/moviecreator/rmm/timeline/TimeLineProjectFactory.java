/*
 * Builds the project and interval objects used when the timeline restores a project:
 * TimeLineProjectReader creates one per read and passes in its optional orientation. Each
 * main-track method constructs the concrete interval for its kind, then attaches the given visual
 * effects in list order. Both text methods share createTextInterval, which picks an image-backed
 * or plain text interval. A non-null orientation given at construction replaces the stored
 * orientation for the project and for every text interval, while video, photo, background,
 * extension and BGM intervals never consult it.
 */
package com.velnenor.moviecreator.rmm.timeline;

import com.velnenor.moviecreator.rmm.inputsource.VisualInputSource;
import com.velnenor.moviecreator.rmm.project.BackgroundInterval;
import com.velnenor.moviecreator.rmm.project.BgmInterval;
import com.velnenor.moviecreator.rmm.project.Effect;
import com.velnenor.moviecreator.rmm.project.ExtensionInterval;
import com.velnenor.moviecreator.rmm.project.ImageTextInterval;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.PhotoInterval;
import com.velnenor.moviecreator.rmm.project.Project;
import com.velnenor.moviecreator.rmm.project.ResolvableAudioEffect;
import com.velnenor.moviecreator.rmm.project.ResolvableVisualEffectBundle;
import com.velnenor.moviecreator.rmm.project.TextInterval;
import com.velnenor.moviecreator.rmm.project.VideoInterval;
import com.velnenor.moviecreator.rmm.project.VideoIntervalFactory;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.moviecreator.rmm.project.WritableProject;
import com.velnenor.moviecreator.rmm.project.implbase.ProjectFactoryBase;
import com.velnenor.moviecreator.rmm.renderer.TextRendererInfo;

import java.util.List;

/**
 * The three type arguments fix main-track and overlay intervals as VisualIntervalBase and the
 * audio track as BgmInterval; every create method returns one of these.
 */
class TimeLineProjectFactory
extends ProjectFactoryBase<VisualIntervalBase, VisualIntervalBase, BgmInterval> {

    /**
     * A null value means the orientation read from storage is kept unchanged.
     */
    private final Orientation mOrientation;

    TimeLineProjectFactory(final Orientation orientation) {
        mOrientation = orientation;
    }

    @Override
    protected Project<VisualIntervalBase, VisualIntervalBase, BgmInterval>
    instantiateProject(
            long id, String title, String subTitle, String thumbnailPath,
            long creationTime, long playCount,
            Orientation orientation, String themeName, String source, String sourceExtra) {
        // For example, a project stored as PORTRAIT and read by a factory built with LANDSCAPE
        // comes back as a LANDSCAPE WritableProject.
        if (mOrientation != null) {
            // overwrite orientation
            orientation = mOrientation;
        }
        return new WritableProject(id, title, subTitle, thumbnailPath,
                creationTime, playCount, orientation, themeName, source, sourceExtra);
    }

    @Override
    public VisualIntervalBase createMainTrackVideoInterval(
            long id, int startTimeMs, int durationMs, String contentUri, String data,
            int cutStartMs, VisualInputSource.Focus focus,
            List<Effect<ResolvableVisualEffectBundle>> effects,
            String dataHash, long dataSize, String source, String sourceExtra, boolean soundEnable) {
        // Video construction is delegated to VideoIntervalFactory, which also receives soundEnable
        // and the cut start; effects are applied only after it returns.
        VideoInterval interval =
                VideoIntervalFactory.createVideoInterval(
                        id, startTimeMs, durationMs,
                        contentUri, data,
                        cutStartMs, focus, dataHash,
                        dataSize, source, sourceExtra, soundEnable);

        // Effects are added one by one in list order; an empty list yields an interval with no
        // effects, and a null list would throw NullPointerException in the for-each.
        for (Effect<ResolvableVisualEffectBundle> effect : effects) {
            interval.addEffect(effect);
        }
        return interval;
    }

    @Override
    public VisualIntervalBase createMainTrackPhotoInterval(
            long id, int startTimeMs, int durationMs, Orientation orientation,
            String contentUri, String data, VisualInputSource.Focus focus,
            List<Effect<ResolvableVisualEffectBundle>> effects,
            String dataHash, long dataSize, String source, String sourceExtra) {
        // The photo interval is built from content URI, data path, focus and hash data only, so
        // the orientation argument does not reach it.
        PhotoInterval interval = new PhotoInterval(
                id, startTimeMs, durationMs, contentUri, data, focus,
                dataHash, dataSize, source, sourceExtra);
        for (Effect<ResolvableVisualEffectBundle> effect : effects) {
            interval.addEffect(effect);
        }
        return interval;
    }

    @Override
    public VisualIntervalBase createMainTrackBackgroundInterval(
            long id, int startTimeMs, int durationMs,
            List<Effect<ResolvableVisualEffectBundle>> effects, String dataHash, long dataSize) {
        // Background intervals carry only id, timing and hash data, with effects layered on
        // afterwards.
        BackgroundInterval interval = new BackgroundInterval(
                id, startTimeMs, durationMs, dataHash, dataSize);
        for (Effect<ResolvableVisualEffectBundle> effect : effects) {
            interval.addEffect(effect);
        }
        return interval;
    }

    @Override
    public VisualIntervalBase createMainTrackExtensionInterval(
            long id, int startTimeMs, int durationMs,
            List<Effect<ResolvableVisualEffectBundle>> effects, String dataHash, long dataSize) {
        // Built the same way as background intervals, differing only in the concrete class.
        ExtensionInterval interval = new ExtensionInterval(
                id, startTimeMs, durationMs, dataHash, dataSize);
        for (Effect<ResolvableVisualEffectBundle> effect : effects) {
            interval.addEffect(effect);
        }
        return interval;
    }

    @Override
    public VisualIntervalBase createOverlayTextInterval(
            long id, int durationMs, int startTimeMs,
            String text, TextRendererInfo renderInfo,
            List<Effect<ResolvableVisualEffectBundle>> effects,
            Orientation orientation, String dataHash, long dataSize, String imageSource) {
        // Overlay text goes through the same helper as main-track text, so orientation override
        // and image-versus-plain choice behave identically on both tracks.
        VisualIntervalBase interval = createTextInterval(id, durationMs, startTimeMs,
                text, renderInfo, effects, orientation, dataHash, dataSize, imageSource);
        return interval;
    }

    @Override
    public VisualIntervalBase createMainTrackTextInterval(
            long id, int durationMs, int startTimeMs,
            String text, TextRendererInfo renderInfo,
            List<Effect<ResolvableVisualEffectBundle>> effects,
            Orientation orientation, String dataHash, long dataSize, String imageSource) {
        // The helper's TextInterval result is returned through the VisualIntervalBase main-track
        // type.
        TextInterval interval = createTextInterval(id, durationMs, startTimeMs,
                text, renderInfo, effects, orientation, dataHash, dataSize, imageSource);
        return interval;
    }

    @Override
    public BgmInterval createBgmInterval(
            long id, int durationMs, int startTimeMs, int cutStartMs, String uri,
            List<Effect<ResolvableAudioEffect>> effects, String dataHash, long dataSize) {
        // BgmInterval takes duration before start time, the reverse of the video factory's order,
        // so arguments must stay in this exact sequence; no audio effects are attached here.
        BgmInterval interval = new BgmInterval(id, durationMs, startTimeMs,
                cutStartMs, uri, dataHash, dataSize);
        return interval;
    }

    private TextInterval createTextInterval(
            long id, int durationMs, int startTimeMs,
            String text, TextRendererInfo renderInfo,
            List<Effect<ResolvableVisualEffectBundle>> effects,
            Orientation orientation, String dataHash, long dataSize, String imageSource) {
        TextInterval textInterval;
        // Same override rule as instantiateProject, so text layout later sees the forced
        // orientation.
        if (mOrientation != null) {
            // overwrite orientation
            orientation = mOrientation;
        }

        // An image source such as a file path creates an ImageTextInterval; both null and an empty
        // string fall through to a plain TextInterval.
        if (imageSource != null && !imageSource.isEmpty()) {
            textInterval = new ImageTextInterval(id, durationMs, startTimeMs,
                    text, renderInfo, orientation, dataHash, dataSize, imageSource);
        } else {
            textInterval = new TextInterval(id, durationMs, startTimeMs,
                    text, renderInfo, orientation, dataHash, dataSize);
        }
        // Effects are attached after the concrete type is chosen, so both text kinds receive them
        // the same way.
        for (Effect<ResolvableVisualEffectBundle> effect : effects) {
            textInterval.addEffect(effect);
        }
        return textInterval;
    }

}
