/*
 * Builds the editable project and its interval objects from stored values. Each create method
 * constructs one concrete interval type, then attaches the given effects one at a time with
 * addEffect in list order. An empty list leaves the interval with no added effects, and the list
 * must not be null because the for-each loop dereferences it. Overlay and main-track text both go
 * through one private helper, so the two produce identical TextInterval objects.
 */
package com.velnenor.moviecreator.rmm.project;

import com.velnenor.moviecreator.rmm.effects.AudioEffect;
import com.velnenor.moviecreator.rmm.effects.VisualEffectBundle;
import com.velnenor.moviecreator.rmm.project.implbase.ProjectFactoryBase;
import com.velnenor.moviecreator.rmm.renderer.TextRendererInfo;

import java.util.List;

/**
 * The type arguments fix both the main-track and overlay intervals as VisualIntervalBase and
 * background music as BgmInterval, matching EditableProjectDbReader.
 */
public class EditableProjectFactory extends ProjectFactoryBase<VisualIntervalBase, VisualIntervalBase, BgmInterval> {

    @Override
    protected EditableProject instantiateProject(long id, String title, String subTitle, String thumbnailPath,
                                                 long creationTime, long playCount, Orientation orientation,
                                                 String themeName) {
        // All arguments are forwarded in the same order, so the returned project is always an
        // EditableProject.
        return new EditableProject(id, title, subTitle, thumbnailPath, creationTime, playCount, orientation, themeName);
    }

    @Override
    public VisualIntervalBase createMainTrackVideoInterval(long id, int startTime, int duration, String contentUri,
                                                           String data, int cutStart,
                                                           List<Effect<VisualEffectBundle>> effects) {
        // Start time comes before duration here and in the photo and background builders, while
        // the text and BGM builders take duration first; each caller must match the signature it
        // uses.
        VideoInterval vi = new VideoInterval(id, startTime, duration, contentUri, data, cutStart);
        for (Effect<VisualEffectBundle> effect : effects) {
            vi.addEffect(effect);
        }
        return vi;
    }

    @Override
    public VisualIntervalBase createMainTrackPhotoInterval(long id, int startTime, int duration, Orientation orientation,
                                                           String contentUri, String data,
                                                           PhotoInterval.CroppedData croppedData,
                                                           List<Effect<VisualEffectBundle>> effects) {
        // The orientation and cropped data are kept, so a cropped photo reloads with its crop.
        PhotoInterval pi = new PhotoInterval(id, startTime, duration, orientation, contentUri, data, croppedData);
        for (Effect<VisualEffectBundle> effect : effects) {
            pi.addEffect(effect);
        }
        return pi;
    }

    @Override
    public VisualIntervalBase createMainTrackBackgroundInterval(long id, int startTime, int duration,
                                                                List<Effect<VisualEffectBundle>> effects) {
        // A background interval takes only its timing; any look it has comes from the effects
        // added below.
        BackgroundInterval bi = new BackgroundInterval(id, startTime, duration);
        for (Effect<VisualEffectBundle> effect : effects) {
            bi.addEffect(effect);
        }
        return bi;
    }

    @Override
    public VisualIntervalBase createOverlayTextInterval(long id, int duration, int startTime, String text,
                                                        TextRendererInfo textRendererInfo, List<Effect<VisualEffectBundle>> effects,
                                                        Orientation orientation) {
        // Delegates unchanged to createTextInterval; nothing in the result records that it belongs
        // to the overlay track.
        return createTextInterval(id, duration, startTime, text, textRendererInfo, effects, orientation);
    }

    @Override
    public VisualIntervalBase createMainTrackTextInterval(long id, int duration, int startTime, String text,
                                                          TextRendererInfo textRendererInfo, List<Effect<VisualEffectBundle>> effects,
                                                          Orientation orientation) {
        return createTextInterval(id, duration, startTime, text, textRendererInfo, effects, orientation);
    }

    @Override
    public BgmInterval createBgmInterval(long id, int duration, int startTime, int cutStart, String bgmUri,
                                         List<Effect<AudioEffect>> effects) {
        // The BgmInterval constructor also receives duration before startTime, and cutStart is
        // passed as given.
        BgmInterval bi = new BgmInterval(id, duration, startTime, cutStart, bgmUri);
        for (Effect<AudioEffect> effect: effects) {
            bi.addEffect(effect);
        }
        return bi;
    }

    /**
     * Returns the concrete TextInterval type, which both public text builders widen to
     * VisualIntervalBase.
     */
    private TextInterval createTextInterval(long id, int duration, int startTime, String text,
                                                          TextRendererInfo textRendererInfo, List<Effect<VisualEffectBundle>> effects,
                                                          Orientation orientation) {
        TextInterval ti = new TextInterval(id, duration, startTime, text, textRendererInfo, orientation);
        for (Effect<VisualEffectBundle> effect : effects) {
            ti.addEffect(effect);
        }
        return ti;
    }
}
