/*
 * Reads a project through the base database reader and then adapts it for rendering. getProject
 * treats every overlay interval as text, derives a drawable area from the orientation and the
 * title's alignment, and lays out the texts. It then rewrites the main track so that each
 * extension interval is folded into the interval after it. The fold either merges both into one
 * longer interval (combine) or turns the extension into a video thumbnail placed before a copy of
 * the video (duplicate). Both paths move child intervals and effects between the two, drop fades
 * at the seam, and add a blur unless one was carried over.
 */
package com.velnenor.moviecreator.rmm.renderer.project;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;

import com.velnenor.moviecreator.rmm.codec.util.CodecCapabilitiesManager;
import com.velnenor.moviecreator.rmm.effects.VisualEffect;
import com.velnenor.moviecreator.rmm.effects.VisualEffectBundle;
import com.velnenor.moviecreator.rmm.highlight.EffectGenerator;
import com.velnenor.moviecreator.rmm.inputsource.VisualInputSource;
import com.velnenor.moviecreator.rmm.project.BgmInterval;
import com.velnenor.moviecreator.rmm.project.Effect;
import com.velnenor.moviecreator.rmm.project.ExtensionInterval;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.OverlayIntervalLayouter;
import com.velnenor.moviecreator.rmm.project.Project;
import com.velnenor.moviecreator.rmm.project.ProjectHelper;
import com.velnenor.moviecreator.rmm.project.ResolvableVisualEffectBundle;
import com.velnenor.moviecreator.rmm.project.TextInterval;
import com.velnenor.moviecreator.rmm.project.VideoInterval;
import com.velnenor.moviecreator.rmm.project.VisualEffectApplicableChecker;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.moviecreator.rmm.project.implbase.ProjectDbReaderBase;
import com.velnenor.moviecreator.rmm.renderer.DecorationType;
import com.velnenor.moviecreator.rmm.renderer.TextType;
import com.velnenor.moviecreator.rmm.util.IntervalUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * RMM database reader.
 */
public class RendererDbReader extends ProjectDbReaderBase<VisualIntervalBase, VisualIntervalBase, BgmInterval> {

    /**
     * Passed to the factory so main-track videos become thumbnail intervals, and checked again in
     * duplicate when deciding whether the thumbnail keeps its icon.
     */
    private boolean mUseVideoThumbnail = false;
    private RendererProjectFactory mFactory;

    /**
     * Constructor.
     *
     * @param useVideoThumbnail If true, video intervals use video thumbnails.
     */
    public RendererDbReader(boolean useVideoThumbnail) {
        super();
        mUseVideoThumbnail = useVideoThumbnail;
        mFactory = new RendererProjectFactory(mUseVideoThumbnail);
    }

    @Override
    protected RendererProjectFactory projectFactory() {
        return mFactory;
    }

    @Override
    public Project<VisualIntervalBase, VisualIntervalBase, BgmInterval> getProject(long id, Context context, boolean hasRealizedVideo) {
        // Get the content.
        Project<VisualIntervalBase, VisualIntervalBase, BgmInterval> project = super.getProject(id, context, hasRealizedVideo);
        // A null from the base reader is passed on unchanged, with no layout or merging.
        if (project == null) {
            return null;
        }

        List<VisualIntervalBase> overlayIntervals = project.overlayTrackIntervals();
        List<TextInterval> texts = new ArrayList<>();

        Paint.Align align = Paint.Align.CENTER;
        boolean fillMovieView = false;
        for (VisualIntervalBase interval : overlayIntervals) {
            // The cast assumes every overlay interval is a TextInterval; any other kind throws
            // ClassCastException here.
            TextInterval text = (TextInterval) interval;
            texts.add(text);

            TextType textType = text.getTextRenderInfo().getTextType();
            // When several texts are titles, the last one's align and fill flag win; with no title
            // the defaults CENTER and false stay.
            if (textType.getType() == TextType.Type.TITLE) {
                align = textType.getAlign();
                fillMovieView = textType.isFillMovieView();
            }
        }

        Rect drawableArea;
        Orientation orientation = project.orientation();
        // For ultra wide landscape, a centered title gets the 1080x1080 square from 720 to 1800,
        // which leaves 720 on each side of the 2520 width used by fillMovieView; other alignments
        // use the square at the left edge.
        if (orientation == Orientation.ULTRA_WIDE_LAND) {
            if (align == Paint.Align.CENTER) {
                drawableArea = new Rect(720, 0, 1800, 1080);
            } else {
                drawableArea = new Rect(0, 0, 1080, 1080);
            }

            // fillMovieView widens the area to the full width and keeps its height, overriding
            // whichever square was chosen above.
            if (fillMovieView) {
                drawableArea.left = 0;
                drawableArea.right = 2520;
            }
        } else if (orientation == Orientation.LANDSCAPE) {
            // Same scheme for landscape: 420 + 1080 + 420 = 1920, the full width used when
            // fillMovieView is set.
            if (align == Paint.Align.CENTER) {
                drawableArea = new Rect(420, 0, 1500, 1080);
            } else {
                drawableArea = new Rect(0, 0, 1080, 1080);
            }

            if (fillMovieView) {
                drawableArea.left = 0;
                drawableArea.right = 1920;
            }
        } else if (orientation == Orientation.PORTRAIT) {
            // Portrait ignores align and fill; the square sits from 420 to 1500 vertically.
            drawableArea = new Rect(0, 420, 1080, 1500);
        } else if (orientation == Orientation.ULTRA_WIDE_PORT) {
            DecorationType decorationType = ProjectHelper.getTextDecoration(project);
            // DT_14 places the square 180 lower than other decorations, 900 to 1980 instead of 720
            // to 1800.
            if (decorationType == DecorationType.DT_14) {
                drawableArea = new Rect(0, 900, 1080, 1980);
            } else {
                drawableArea = new Rect(0, 720, 1080, 1800);
            }
        } else {
            // Any other orientation uses the square at the origin.
            drawableArea = new Rect(0, 0, 1080, 1080);
        }

        // Set up title and subtitle.
        OverlayIntervalLayouter.setupTextInterval(context, project.title(), project.subTitle(), texts, drawableArea, orientation);

        List<VisualIntervalBase> mainIntervals = project.mainTrackIntervals();
        // Children are collected before the merge, and the merge carries each interval's
        // childInterval list into its result; the returned flag only decides whether setUpText
        // runs, and that runs on the merged list.
        boolean cancel = IntervalUtil.collectChildIntervals(context, mainIntervals);
        mergeExtensionIntervals(mainIntervals);
        if (cancel) {
            IntervalUtil.setUpText(context, mainIntervals, orientation);
        }
        // mergeExtensionIntervals refilled mainIntervals in place, so this list already holds the
        // merged intervals.
        project.replaceMainTrackIntervals(mainIntervals);

        // Set dynamic text
        cancel = IntervalUtil.collectChildIntervals(context, overlayIntervals);
        // The overlay track gets the same child collection and text setup but no extension
        // merging.
        if (cancel) {
            IntervalUtil.setUpText(context, overlayIntervals, orientation);
        }
        project.replaceOverlayTrackIntervals(overlayIntervals);

        return project;
    }

    /**
     * Walks the list with curr and next always one apart; each step appends one or two intervals
     * to ret and advances by the count consumed. Example: [E, V, P] calls resolve(E, V), which
     * returns 2, then resolve(P, null), which returns 1. An empty list stays empty.
     */
    private void mergeExtensionIntervals(List<VisualIntervalBase> intervals) {
        List<VisualIntervalBase> ret = new ArrayList<>();
        int count = intervals.size();
        int curr = 0;
        int next = 1;
        while (curr < count) {
            VisualIntervalBase nextInterval = null;
            if (next < count) {
                nextInterval = intervals.get(next);
            }

            int advance = resolveExtensionInterval(intervals.get(curr), nextInterval, ret);
            curr += advance;
            next += advance;
        }

        // The input list is refilled in place rather than replaced, which is how getProject
        // receives the result.
        intervals.clear();
        intervals.addAll(ret);
    }

    /**
     * Returns how many input intervals were consumed: 1 when prev is emitted as is, 2 when prev
     * and next are replaced by merged output. An extension at the end of the track or followed by
     * another extension is kept, and the following one is handled on the next step.
     */
    private int resolveExtensionInterval(VisualIntervalBase prev, VisualIntervalBase next, List<VisualIntervalBase> ret) {
        if (!(prev instanceof ExtensionInterval)) {
            ret.add(prev);
            return 1;
        }

        // Nothing to merge the extension with.
        if ((next == null) || (next instanceof ExtensionInterval)) {
            ret.add(prev);  // re-insert prev
            return 1;
        }

        if (next instanceof VideoInterval) {
            VideoInterval video = (VideoInterval) next;
            // Example with a 2000 ms extension: a video cut at 1500 ms goes to duplicate; a video
            // cut at 5000 ms is copied with its cut start moved to 3000 ms, so the combined
            // interval begins playing 2000 ms earlier in the source.
            if (video.cutStartMs() <= prev.getDurationMs()) {
                List<VisualIntervalBase> duplicated = duplicate(video, (ExtensionInterval) prev);
                ret.addAll(duplicated);
                return 2;
            }

            VideoInterval newInterval = (VideoInterval) next.deepCopy();
            newInterval.changeCutStartMs(newInterval.cutStartMs() - prev.getDurationMs());
            next = newInterval;
        }

        // Any interval that is neither a video nor an extension, and any shifted video, is merged
        // with the extension into one interval.
        List<VisualIntervalBase> combined = combine(next, (ExtensionInterval) prev);
        ret.addAll(combined);
        return 2;
    }

    /**
     * Replaces the extension by a video thumbnail interval of the video and returns it
     * together with a copy of the video without fade in effects.
     */
    private List<VisualIntervalBase> duplicate(VideoInterval video, ExtensionInterval extension) {
        // The thumbnail takes the extension's id and time span but the video's source, cut start,
        // hash and size; the focus is rebuilt with the Focus copy constructor when present.
        VideoThumbnailInterval newPrev = new VideoThumbnailInterval(
                extension.id(),
                extension.getStartTimeMs(),
                extension.getDurationMs(),
                video.contentUri,
                video.data,
                video.cutStartMs(),
                video.focus == null ? null : new VisualInputSource.Focus(video.focus),
                video.getHash(),
                video.getSize(),
                video.source,
                video.sourceExtra,
                video.isSoundEnable());

        // Keep the icon only for low spec codecs when video thumbnails are used.
        if (!CodecCapabilitiesManager.getCodecCapabilities().isLowSpecCodecForPlay() || !mUseVideoThumbnail) {
            newPrev.setIcon(false);
        }

        // Apply extension's child intervals (remove cinema fade out).
        for (VisualIntervalBase child : extension.childInterval()) {
            for (Effect effect : child.effects()) {
                ResolvableVisualEffectBundle visualEffectBundle = (ResolvableVisualEffectBundle) effect.effectType;
                if (visualEffectBundle.isCinemaFadeOutEffect()) {
                    child.removeEffect(effect);
                }
            }

            newPrev.addChildInterval(child.deepCopy());
        }

        // Apply extension childEffects.
        Set<String> effectCache = new HashSet<>();
        // Extension effects that apply to the video's interval type are rebuilt from name and
        // extra, except fade outs and Ken Burns; the kept names are recorded for the blur check.
        for (Effect<ResolvableVisualEffectBundle> effect : extension.effects()) {
            if (VisualEffectApplicableChecker.check(video.getIntervalType(), effect.effectType)) {
                if (effect.effectType.isFadeOutEffect()) {
                    continue;
                }

                if (effect.effectType.isKenBurnsEffect()) {
                    continue;
                }

                String effectName = effect.effectType.getEffectName();
                effectCache.add(effectName);
                newPrev.addEffect(new Effect(effect.startTimeMs, effect.durationMs, new ResolvableVisualEffectBundle(VisualEffectBundle.Factory.createFromName(effectName, effect.effectType.getExtra()))));
            }
        }

        // Add blur effect.
        if (!effectCache.contains(VisualEffect.BLUR.name())) {
            // Skipped when a BLUR effect was already copied from the extension, so a copied blur
            // is not doubled.
            addBlurEffect(newPrev, extension.getDurationMs());
        }

        // The returned video copy loses its fade ins and its children's cinema fade ins; the
        // thumbnail is placed before it in the result.
        VideoInterval newNext = video.deepCopy();

        // Remove cinema fade in from the children of the copy.
        for (VisualIntervalBase child : newNext.childInterval()) {
            for (Effect effect : child.effects()) {
                ResolvableVisualEffectBundle visualEffectBundle = (ResolvableVisualEffectBundle) effect.effectType;
                if (visualEffectBundle.isCinemaFadeInEffect()) {
                    child.removeEffect(effect);
                }
            }
        }

        // Remove fade in.
        for (Effect effect : newNext.effects()) {
            if (((ResolvableVisualEffectBundle) effect.effectType).isFadeInEffect()) {
                newNext.removeEffect(effect);
            }
        }

        return Arrays.asList(newPrev, newNext);
    }

    /**
     * Produces one interval starting at the extension's start and lasting both durations; for
     * example an extension at 0 for 2000 ms and a video at 2000 for 3000 ms give start 0 and
     * duration 5000. The video's children move 2000 ms later, so one at 500 ms lands at 2500 ms.
     */
    private List<VisualIntervalBase> combine(VisualIntervalBase video, ExtensionInterval extension) {
        VisualIntervalBase newVideo = video.deepCopy();

        // Combined time range.
        newVideo.changeStartTimeMs(extension.getStartTimeMs());
        newVideo.changeDurationMs(newVideo.getDurationMs() + extension.getDurationMs());

        // The video's own children are saved and cleared so the extension's children come first in
        // the child list.
        List<VisualIntervalBase> movedChildIntervals = new ArrayList<>(newVideo.childInterval());
        newVideo.clearChildInterval();

        // Incorporate childInterval of Extension.
        for (VisualIntervalBase child : extension.childInterval()) {
            // Remove cinema fade out effects.
            for (Effect effect : child.effects()) {
                ResolvableVisualEffectBundle visualEffectBundle = (ResolvableVisualEffectBundle) effect.effectType;
                if (visualEffectBundle.isCinemaFadeOutEffect()) {
                    child.removeEffect(effect);
                }
            }

            newVideo.addChildInterval(child);
        }

        // Move the movedChildIntervals
        for (VisualIntervalBase child : movedChildIntervals) {
            // Shifts the child's start by the extension duration, keeping its original offset.
            child.changeStartTimeMs(child.getStartTimeMs() + extension.getDurationMs());

            // Remove cinema fade in effects.
            for (Effect effect : child.effects()) {
                ResolvableVisualEffectBundle visualEffectBundle = (ResolvableVisualEffectBundle) effect.effectType;
                if (visualEffectBundle.isCinemaFadeInEffect()) {
                    child.removeEffect(effect);
                }
            }

            newVideo.addChildInterval(child);
        }

        // Add the extension's effects first.
        ArrayList<Effect> videoEffects = new ArrayList<>(newVideo.effects());
        // Video effects are saved and removed so the extension's effects are added before them.
        newVideo.removeAllEffect();

        Set<String> effectCache = new HashSet<>();
        // Vignette and tone are skipped here as well as fade out and Ken Burns; the video's own
        // Ken Burns, vignette and tone effects are instead lengthened by the extension duration
        // below.
        for (Effect<ResolvableVisualEffectBundle> effect : extension.effects()) {
            if (VisualEffectApplicableChecker.check(newVideo.getIntervalType(), effect.effectType)) {
                if (effect.effectType.isFadeOutEffect()) {
                    continue;
                }

                if (effect.effectType.isKenBurnsEffect()) {
                    continue;
                }

                if (effect.effectType.isVignetteEffect()) {
                    continue;
                }

                if (effect.effectType.isToneEffect()) {
                    continue;
                }

                String effectName = effect.effectType.getEffectName();
                effectCache.add(effectName);
                newVideo.addEffect(new Effect(effect.startTimeMs, effect.durationMs, new ResolvableVisualEffectBundle(VisualEffectBundle.Factory.createFromName(effectName, effect.effectType.getExtra()))));
            }
        }

        // sandwichedWithColorFade turns on at the first color fade out; prevToneEffect tracks the
        // latest tone transition, so one seen before that fade is shifted when the fade appears
        // and later ones are shifted as they come.
        boolean sandwichedWithColorFade = false;
        Effect prevToneEffect = null;

        for (Effect effect : videoEffects) {
            ResolvableVisualEffectBundle visualEffectBundle = (ResolvableVisualEffectBundle) effect.effectType;

            // Fade ins are dropped; fade outs and color fade outs move later by the extension
            // duration, e.g. a fade out at 2500 ms with a 2000 ms extension moves to 4500 ms.
            if (visualEffectBundle.isFadeInEffect()) {
                continue;
            }

            if (visualEffectBundle.isFadeOutEffect()) {
                effect.startTimeMs += extension.getDurationMs();
            }

            if (visualEffectBundle.isColorFadeOutEffect()) {
                effect.startTimeMs += extension.getDurationMs();
                sandwichedWithColorFade = true;
                if (prevToneEffect != null) {
                    prevToneEffect.startTimeMs += extension.getDurationMs();
                }
            }

            if (visualEffectBundle.isToneTransitionEffect()) {
                if (sandwichedWithColorFade) {
                    effect.startTimeMs += extension.getDurationMs();
                }
                prevToneEffect = effect;
            }

            // These three keep their start and grow by the extension duration, so a 3000 ms Ken
            // Burns becomes 5000 ms with a 2000 ms extension.
            if (visualEffectBundle.isKenBurnsEffect()
                || visualEffectBundle.isVignetteEffect()
                || visualEffectBundle.isToneEffect()) {
                effect.durationMs += extension.getDurationMs();
            }
        }

        // Each adjusted video effect is rebuilt from its name and extra with the new timing and
        // appended after the extension's effects.
        for (Effect effect : videoEffects) {
            ResolvableVisualEffectBundle visualEffectBundle = (ResolvableVisualEffectBundle) effect.effectType;
            Effect<ResolvableVisualEffectBundle> newEffect = new Effect(effect.startTimeMs, effect.durationMs,
                    new ResolvableVisualEffectBundle(VisualEffectBundle.Factory.createFromName(visualEffectBundle.getEffectName(), visualEffectBundle.getExtra())));
            newVideo.addEffect(newEffect);
        }

        if (!effectCache.contains(VisualEffect.BLUR.name())) {
            addBlurEffect(newVideo, extension.getDurationMs());
        }

        // Make as one interval.
        return Collections.singletonList(newVideo);
    }

    /**
     * Inserts a blur built by EffectGenerator from 0 and durationMs at index 0, then re-adds every
     * existing effect after it, so the blur comes first in the effect order.
     */
    private void addBlurEffect(VisualIntervalBase target, int durationMs) {
        ArrayList<Effect> newEffects = new ArrayList<>(target.effects());
        target.removeAllEffect();

        EffectGenerator generator = new EffectGenerator(0, durationMs, null, EffectGenerator.STRATEGY_BLUR);
        newEffects.add(0, generator.generate());

        for (Effect effect : newEffects) {
            target.addEffect(effect);
        }
    }
}
