/*
 * Supplies the creation hooks the base project factory calls while building a project, and returns
 * a Project whose three track kinds all hold DumpInterval objects. Each hook passes its id,
 * timing, source, hash and size fields through to the matching DumpInterval subclass. Video and
 * photo keep their content URI so that their rows can load thumbnails, while orientation and image
 * source arguments are not passed on.
 */
package com.velnenor.moviecreator.rmm.debug.projectdump;

import com.velnenor.moviecreator.rmm.inputsource.VisualInputSource;
import com.velnenor.moviecreator.rmm.project.Effect;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.Project;
import com.velnenor.moviecreator.rmm.project.ResolvableAudioEffect;
import com.velnenor.moviecreator.rmm.project.ResolvableVisualEffectBundle;
import com.velnenor.moviecreator.rmm.project.implbase.ProjectFactoryBase;
import com.velnenor.moviecreator.rmm.renderer.TextRendererInfo;

import java.util.List;

/**
 * Maps every interval kind to a DumpInterval, so all three track types of the project are
 * DumpInterval; extension intervals are shown as background ones. Effects are dropped.
 */
public class DumpProjectFactory
        extends ProjectFactoryBase<DumpInterval, DumpInterval, DumpInterval> {

    /**
     * Wraps the project metadata in a Project typed on DumpInterval for the main, overlay and BGM
     * tracks.
     */
    @Override
    protected Project<DumpInterval, DumpInterval, DumpInterval> instantiateProject(long id,
            String title, String subTitle,
            String thumbnailPath, long creationTime, long playCount, Orientation orientation,
            String themeName, String source, String sourceExtra) {
        return new Project<DumpInterval, DumpInterval, DumpInterval>(id, title, subTitle,
                thumbnailPath, creationTime,
                playCount, orientation, themeName, source, sourceExtra);
    }

    @Override
    public DumpInterval createMainTrackVideoInterval(long id, int startTimeMs, int durationMs,
            String contentUri, String data, int cutStartMs, VisualInputSource.Focus focus,
            List<Effect<ResolvableVisualEffectBundle>> effects, String dataHash, long dataSize,
            String source, String sourceExtra, boolean soundEnable) {
        // The cut start and sound flag are kept; the cut start is where the row's thumbnail frame
        // is taken and is shown in its message.
        return new DumpInterval.Video(id, startTimeMs, durationMs, contentUri, data, cutStartMs, focus,
                dataHash, dataSize, source, sourceExtra, soundEnable);
    }

    @Override
    public DumpInterval createMainTrackPhotoInterval(long id, int startTimeMs, int durationMs,
            Orientation orientation,
            String contentUri, String data, VisualInputSource.Focus focus,
            List<Effect<ResolvableVisualEffectBundle>> effects,
            String dataHash, long dataSize, String source, String sourceExtra) {
        // The orientation argument is not passed on; Photo keeps the content URI from which it
        // derives its thumbnail id.
        return new DumpInterval.Photo(id, startTimeMs, durationMs, contentUri, data, focus,
                dataHash, dataSize, source, sourceExtra);
    }

    @Override
    public DumpInterval createMainTrackBackgroundInterval(long id, int startTimeMs, int durationMs,
            List<Effect<ResolvableVisualEffectBundle>> effects, String dataHash, long dataSize) {
        return new DumpInterval.Background(id, startTimeMs, durationMs, dataHash, dataSize);
    }

    @Override
    public DumpInterval createMainTrackExtensionInterval(long id, int startTimeMs, int durationMs,
            List<Effect<ResolvableVisualEffectBundle>> effects, String dataHash, long dataSize) {
        // Like a background interval, it gives no row in the dump list but still counts toward the
        // running start time.
        return new DumpInterval.Background(id, startTimeMs, durationMs, dataHash, dataSize);
    }

    @Override
    public DumpInterval createOverlayTextInterval(long id, int durationMs, int startTimeMs,
            String text, TextRendererInfo renderInfo,
            List<Effect<ResolvableVisualEffectBundle>> effects, Orientation orientation,
            String dataHash, long dataSize, String imageSource) {
        // Overlay and main-track text both become Text, and the Text constructor sets the
        // orientation itself.
        return new DumpInterval.Text(id, durationMs, startTimeMs, text, renderInfo, dataHash, dataSize);
    }

    @Override
    public DumpInterval createMainTrackTextInterval(long id, int durationMs, int startTimeMs,
            String text, TextRendererInfo renderInfo,
            List<Effect<ResolvableVisualEffectBundle>> effects, Orientation orientation,
            String dataHash, long dataSize, String imageSource) {
        return new DumpInterval.Text(id, durationMs, startTimeMs, text, renderInfo, dataHash, dataSize);
    }

    @Override
    public DumpInterval createBgmInterval(long id, int durationMs, int startTimeMs, int cutStartMs,
            String uri, List<Effect<ResolvableAudioEffect>> effects, String dataHash, long dataSize) {
        // The BGM URI and cut start are kept, but the adapter lists only main-track intervals, so
        // these never appear as rows.
        return new DumpInterval.Bgm(id, durationMs, startTimeMs, cutStartMs, uri, dataHash, dataSize);
    }
}
