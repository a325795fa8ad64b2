/*
 * Builds the interval and project objects for the renderer's database reader, each from the stored
 * fields plus a list of effects appended in list order. Main-track videos become
 * VideoThumbnailInterval when the constructor flag is set and VideoInterval otherwise. Extension
 * intervals are created plainly here and later folded into their neighbours by RendererDbReader.
 * Main-track text is built exactly like overlay text, which picks ImageTextInterval or
 * TextInterval from imageSource.
 */
package com.velnenor.moviecreator.rmm.renderer.project;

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
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.moviecreator.rmm.project.implbase.ProjectFactoryBase;
import com.velnenor.moviecreator.rmm.renderer.TextRendererInfo;

import java.util.List;

/**
 * Renderer project factory.
 */
public class RendererProjectFactory extends ProjectFactoryBase<VisualIntervalBase, VisualIntervalBase, BgmInterval> {

    /**
     * Fixed at construction; RendererDbReader passes the same flag it keeps for its own icon
     * check.
     */
    private final boolean mUseVideoThumbnail;

    /**
     * Constructor.
     *
     * @param useVideoThumbnail True to use video thumbnail intervals.
     */
    RendererProjectFactory(boolean useVideoThumbnail) {
        super();
        mUseVideoThumbnail = useVideoThumbnail;
    }
    @Override
    public VisualIntervalBase createMainTrackVideoInterval(long id, int startTimeMs, int durationMs, String contentUri, String data, int cutStartMs, VisualInputSource.Focus focus, List<Effect<ResolvableVisualEffectBundle>> effects, String dataHash, long dataSize, String source, String sourceExtra, boolean soundEnable) {

        VideoInterval result = null;
        // Both branches take the same arguments, so the flag only changes the runtime class; the
        // result is typed VideoInterval, which both classes are assignable to, so addEffect works
        // either way.
        if (mUseVideoThumbnail) {
            result = new VideoThumbnailInterval(id, startTimeMs, durationMs, contentUri, data, cutStartMs, focus, dataHash, dataSize, source, sourceExtra, soundEnable);
        } else {
            result = new VideoInterval(id, startTimeMs, durationMs, contentUri, data, cutStartMs, focus, dataHash, dataSize, source, sourceExtra, soundEnable);
        }

        // Effects are appended in the order given; an empty list adds none.
        for (Effect effect : effects) {
            result.addEffect(effect);
        }

        return result;
    }

    @Override
    public VisualIntervalBase createMainTrackPhotoInterval(long id, int startTimeMs, int durationMs, Orientation orientation, String contentUri, String data, VisualInputSource.Focus focus, List<Effect<ResolvableVisualEffectBundle>> effects, String dataHash, long dataSize, String source, String sourceExtra) {
        PhotoInterval result = null;
        // Built from the source fields; effects follow in list order like every other interval
        // here.
        result = new PhotoInterval(id, startTimeMs, durationMs, contentUri, data, focus, dataHash, dataSize, source, sourceExtra);

        for (Effect effect : effects) {
            result.addEffect(effect);
        }

        return result;
    }

    @Override
    public VisualIntervalBase createMainTrackBackgroundInterval(long id, int startTimeMs, int durationMs, List<Effect<ResolvableVisualEffectBundle>> effects, String dataHash, long dataSize) {
        BackgroundInterval result = null;
        // Background intervals carry only timing, hash and size, with no content uri.
        result = new BackgroundInterval(id, startTimeMs, durationMs, dataHash, dataSize);

        for (Effect effect : effects) {
            result.addEffect(effect);
        }

        return result;
    }

    @Override
    public VisualIntervalBase createMainTrackExtensionInterval(long id, int startTimeMs, int durationMs, List<Effect<ResolvableVisualEffectBundle>> effects, String dataHash, long dataSize) {
        ExtensionInterval result = null;
        // Extensions get only timing, hash, size and effects; RendererDbReader later merges each
        // one with the interval after it, moving its effects and children into the result.
        result = new ExtensionInterval(id, startTimeMs, durationMs, dataHash, dataSize);

        for (Effect effect : effects) {
            result.addEffect(effect);
        }

        return result;
    }

    /**
     * durationMs comes before startTimeMs in this signature, and both are forwarded in that same
     * order, so main-track text is built exactly as overlay text.
     */
    @Override
    public VisualIntervalBase createMainTrackTextInterval(
            long id,
            int durationMs, int startTimeMs, String text,
            TextRendererInfo renderInfo, List<Effect<ResolvableVisualEffectBundle>> effects,
            Orientation orientation, String dataHash, long dataSize, String imageSource) {
        return this.createOverlayTextInterval(
                id,
                durationMs,
                startTimeMs,
                text,
                renderInfo,
                effects,
                orientation,
                dataHash,
                dataSize,
                imageSource);
    }

    @Override
    protected Project<VisualIntervalBase, VisualIntervalBase, BgmInterval> instantiateProject(long id, String title, String subTitle, String thumbnailPath, long creationTime, long playCount, Orientation orientation, String themeName, String source, String sourceExtra) {
        // Builds a plain Project from the stored columns; this call takes no intervals.
        return new Project<>(id, title, subTitle, thumbnailPath, creationTime, playCount, orientation, themeName, source, sourceExtra);
    }

    /**
     * Also serves main-track text through createMainTrackTextInterval, so both tracks share this
     * ImageTextInterval or TextInterval choice.
     */
    @Override
    public VisualIntervalBase createOverlayTextInterval(long id, int durationMs, int startTimeMs, String text, TextRendererInfo renderInfo, List<Effect<ResolvableVisualEffectBundle>> effects, Orientation orientation, String dataHash, long dataSize, String imageSource) {

        // When image path is not empty, Creating ImageText Interval
        TextInterval result;
        // A null or empty imageSource gives a plain TextInterval; any other value gives an
        // ImageTextInterval carrying that path.
        if (imageSource == null || imageSource.isEmpty()) {
            result = new TextInterval(id, durationMs, startTimeMs, text, renderInfo, orientation, dataHash, dataSize);
        } else {
            result = new ImageTextInterval(id, durationMs, startTimeMs, text, renderInfo, orientation, dataHash, dataSize, imageSource);
        }

        // Effects are added after the subclass is chosen, so image and plain text intervals
        // receive them the same way.
        for (Effect effect : effects) {
            result.addEffect(effect);
        }

        return result;
    }

    @Override
    public BgmInterval createBgmInterval(long id, int durationMs, int startTimeMs, int cutStartMs, String uri, List<Effect<ResolvableAudioEffect>> effects, String dataHash, long dataSize) {

        // The cut start, uri, hash and size are passed through unchanged.
        BgmInterval interval = new BgmInterval(id, durationMs, startTimeMs, cutStartMs, uri, dataHash, dataSize);

        // Audio effects are appended in list order, as with the visual intervals.
        for (Effect effect : effects) {
            interval.addEffect(effect);
        }

        return interval;
    }
}
