package com.velnenor.moviecreator.rmm.debug.projectdump;

import com.velnenor.moviecreator.rmm.effects.AudioEffect;
import com.velnenor.moviecreator.rmm.effects.VisualEffectBundle;
import com.velnenor.moviecreator.rmm.project.Effect;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.PhotoInterval;
import com.velnenor.moviecreator.rmm.project.Project;
import com.velnenor.moviecreator.rmm.project.implbase.ProjectFactoryBase;
import com.velnenor.moviecreator.rmm.renderer.TextRendererInfo;

import java.util.List;

/**
 * Maps every interval kind to a DumpInterval, so all three track types of the project are
 * DumpInterval. Ids (except for BGM), effects, hash and size are dropped.
 */
public class DumpProjectFactory
        extends ProjectFactoryBase<DumpInterval, DumpInterval, DumpInterval> {

    @Override
    protected Project<DumpInterval, DumpInterval, DumpInterval> instantiateProject(long id,
            String title, String subTitle,
            String thumbnailPath, long creationTime, long playCount, Orientation orientation,
            String themeName) {
        return new Project<DumpInterval, DumpInterval, DumpInterval>(id, title, subTitle,
                thumbnailPath, creationTime,
                playCount, orientation, themeName);
    }

    @Override
    public DumpInterval createMainTrackVideoInterval(long id, int startTime, int duration,
            String contentUri, String data, int cutStart, List<Effect<VisualEffectBundle>> effects,
            String hash, long size) {
        return new DumpInterval.Video(startTime, duration, contentUri, data, cutStart);
    }

    @Override
    public DumpInterval createMainTrackPhotoInterval(long id, int startTime, int duration,
            Orientation orientation,
            String contentUri, String data, PhotoInterval.Focus focus,
            List<Effect<VisualEffectBundle>> effects,
            String hash, long size) {
        // The orientation argument is discarded.
        return new DumpInterval.Photo(startTime, duration, contentUri, data, focus);
    }

    @Override
    public DumpInterval createMainTrackBackgroundInterval(long id, int startTime, int duration,
            List<Effect<VisualEffectBundle>> effects, String hash, long size) {
        // The argument order matches Background's constructor, which takes duration before
        // startTime.
        return new DumpInterval.Background(duration, startTime);
    }

    @Override
    public DumpInterval createOverlayTextInterval(long id, int duration, int startTime,
            String text, TextRendererInfo textRendererInfo,
            List<Effect<VisualEffectBundle>> effects, Orientation orientation,
            String hash, long size) {
        // Overlay and main-track text both become the same Text type. The orientation is dropped,
        // and Text always uses landscape.
        return new DumpInterval.Text(duration, startTime, text, textRendererInfo);
    }

    @Override
    public DumpInterval createMainTrackTextInterval(long id, int duration, int startTime,
            String text, TextRendererInfo textRendererInfo,
            List<Effect<VisualEffectBundle>> effects, Orientation orientation,
            String hash, long size) {
        return new DumpInterval.Text(duration, startTime, text, textRendererInfo);
    }

    @Override
    public DumpInterval createBgmInterval(long id, int duration, int startTime, int cutStart,
            String bgmUri, List<Effect<AudioEffect>> effects, String hash, long size) {
        // Unlike the other kinds, the BGM interval keeps its id.
        return new DumpInterval.Bgm(id, duration, startTime, cutStart, bgmUri);
    }
}
