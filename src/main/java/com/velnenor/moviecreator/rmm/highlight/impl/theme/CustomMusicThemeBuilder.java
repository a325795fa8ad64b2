/*
 * Builds highlight themes from a project's tracks. Main-track visual intervals become content
 * slots, and text intervals on the overlay track become text slots styled by a decoration text
 * theme. BGM intervals become BGM slots, and all three lists are wrapped in a single pattern. The
 * insert and remove paths deep-copy the project's intervals, edit the copies (duplicating or
 * dropping a main-track interval, moving effects, restacking start times) and resize the last BGM
 * interval to match. Then all paths pass their lists to the shared private createTheme. The public
 * createTheme overloads pass the project's own lists rather than copies.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.theme;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.velnenor.moviecreator.rmm.codec.util.CodecUtil;
import com.velnenor.moviecreator.rmm.highlight.BgmSlot;
import com.velnenor.moviecreator.rmm.highlight.ContentSlot;
import com.velnenor.moviecreator.rmm.highlight.IHighlightTheme;
import com.velnenor.moviecreator.rmm.highlight.TextRendererInfoGenerator;
import com.velnenor.moviecreator.rmm.highlight.TextSlot;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.DecorationTextThemeSelector.DecorationTextTheme;
import com.velnenor.moviecreator.rmm.project.BgmInterval;
import com.velnenor.moviecreator.rmm.project.Effect;
import com.velnenor.moviecreator.rmm.project.Project;
import com.velnenor.moviecreator.rmm.project.ProjectHelper;
import com.velnenor.moviecreator.rmm.project.ResolvableVisualEffectBundle;
import com.velnenor.moviecreator.rmm.project.TextInterval;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.moviecreator.rmm.renderer.DecorationType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * CustomMusicThemeBuilder
 */
public class CustomMusicThemeBuilder {

    /**
     * Duplicates a main-track interval into position index: index 0 copies the first interval, any
     * other index copies the one at index-1. The main track and BGM list must be non-empty, and
     * index must lie in 0..size for the get and add calls to succeed.
     */
    public static IHighlightTheme createInsertableTheme(
            Context context,
            Project<VisualIntervalBase, VisualIntervalBase, BgmInterval> projectIn,
            int index) {

        // Deep copies let the intervals be edited and re-timed without changing the caller's
        // project.
        List<VisualIntervalBase> mainTrack = new ArrayList<>();
        for (VisualIntervalBase v : projectIn.mainTrackIntervals()) {
            mainTrack.add(v.deepCopy());
        }

        VisualIntervalBase template = null;
        if (index == 0) {
            template = mainTrack.get(0);
        } else {
            template = mainTrack.get(index - 1);
        }

        // The duplicate becomes the last item when appending (index == size) or when the track has
        // one item; e.g. size 3, index 3 takes item 2 as template and appends its copy at 3.
        // Fade-outs are stripped from the template before it is copied, so neither it nor the
        // duplicate keeps one.
        if ((index == 0 && mainTrack.size() == 1)
                || index == mainTrack.size()) {
            // remove fade-out effect to combine two intervals.
            for (Effect e : template.effects()) {
                if (((ResolvableVisualEffectBundle) e.effectType).isFadeOutEffect()) {
                    template.removeEffect(e);
                }
            }
        }

        // The copy goes in at index, shifting later intervals one place right.
        mainTrack.add(index, template.deepCopy());
        // Start times are restacked back-to-back from 0, e.g. durations 3000, 2000, 3000 give
        // starts 0, 3000, 5000.
        int startTimeMs = 0;
        // need to recreate start time of each ContentSlot to check duration.
        for (VisualIntervalBase c : mainTrack) {
            c.changeStartTimeMs(startTimeMs);
            startTimeMs += c.getDurationMs();
        }

        List<VisualIntervalBase> overlayTracks = new ArrayList<>();
        for (VisualIntervalBase v : projectIn.overlayTrackIntervals()) {
            overlayTracks.add(v.deepCopy());
        }

        List<BgmInterval> bgmInterval = new ArrayList<>();
        for (BgmInterval v : projectIn.bgmIntervals()) {
            bgmInterval.add(v.deepCopy());
        }

        // The last BGM interval is lengthened by the template's duration so the music covers the
        // added interval.
        BgmInterval lastBgm = bgmInterval.get(bgmInterval.size() - 1);

        // add it to the last music.
        lastBgm.changeDurationMs(lastBgm.getDurationMs() + template.getDurationMs());

        // Only BGM outside the app's assets is measured against its real audio length.
        if (!lastBgm.getUri().startsWith("file:///android_asset/")) {
            Uri uri = Uri.parse(lastBgm.getUri());
            int bgmDuration = getBgmDurationMs(context, uri);
            // cutEndTime is where playback would stop in the source audio. Example: cut start
            // 10000 plus duration 25000 gives 35000; with 30000 of audio, exceedTime is 5000.
            // Since 10000 ≥ 5000, the cut start moves back to 5000 before codec adjustment. With
            // cut start 3000 it would reset to 0 instead.
            int cutEndTime = lastBgm.getCutStartMs() + lastBgm.getDurationMs();

            int exceedTime = cutEndTime - bgmDuration;

            if (exceedTime > 0) {
                int newCutStartTimeMs = 0;
                if (lastBgm.getCutStartMs() >= exceedTime) {
                    int cutStartTimeMs = lastBgm.getCutStartMs() - exceedTime;

                    // adjust the audio start time for the codec.
                    newCutStartTimeMs = CodecUtil.getAdjustedAudioStartTimeMs(
                            context, cutStartTimeMs, uri);
                }
                // If the duration lookup yields 0, exceedTime exceeds the cut start, so the cut
                // start becomes 0.
                lastBgm.setCutStartMs(newCutStartTimeMs);
            }
        }

        // The text theme follows the decoration currently used by the input project.
        DecorationTextTheme theme = DecorationTextThemeSelector.getTextTheme(
                ProjectHelper.getTextDecoration(projectIn));

        return createTheme(mainTrack, overlayTracks, theme, bgmInterval);
    }

    /**
     * Removes an item from the list, moving effects of a boundary item to its neighbour.
     * @param list list of items.
     * @param index index to remove.
     * @return end time of the last item after removal.
     */
    private static int removeIntervalFrom(List<VisualIntervalBase> list, int index) {
        // The list must hold at least two items, since the last remaining item is read after
        // removal.
        int end = 0;
        int listSize = list.size();
        // copy effect from a boundary item to the other item which combined removed one just
        // before removing.
        if ((index == 0 || index == listSize - 1) && listSize > 1) {
            // When removing the first or last item, the adjacent item absorbs it: it takes the
            // removed item's duration and merges in effects.
            int combinedIntervalIndex = 0;
            if (index == 0) {
                combinedIntervalIndex = index + 1;
            } else {
                combinedIntervalIndex = index - 1;
            }

            VisualIntervalBase removedInterval = list.get(index);
            VisualIntervalBase combinedInterval = list.get(combinedIntervalIndex);

            combinedInterval.changeDurationMs(removedInterval.getDurationMs());

            // keep KenBurns and fade-out effects of combined ContentSlot.
            List<Effect> combinedEffects = new ArrayList<>();
            // The effects come from a deep copy, so editing these Effect objects and the list
            // leaves the interval untouched until effects are reapplied.
            combinedEffects.addAll(combinedInterval.deepCopy().effects());

            Iterator<Effect> combinedIterator = combinedEffects.iterator();
            while (combinedIterator.hasNext()) {
                Effect e = combinedIterator.next();
                // KenBurns is stretched to the new duration and fade-out is re-anchored to the
                // end, e.g. duration 4000 with a 500 fade starts at 3500. Every other effect of
                // the neighbour is dropped.
                if (((ResolvableVisualEffectBundle) e.effectType).isKenBurnsEffect()) {
                    // only modify duration
                    e.durationMs = removedInterval.getDurationMs();
                } else if (((ResolvableVisualEffectBundle) e.effectType).isFadeOutEffect()) {
                    // only modify start time
                    e.startTimeMs = removedInterval.getDurationMs() - e.durationMs;
                } else {
                    // remove
                    combinedIterator.remove();
                }
            }

            // extract not-KenBurns effect from removed ContentSlot.
            List<Effect> removedEffects = new ArrayList<>();
            // All of the removed item's effects except KenBurns move over with their original
            // timings.
            removedEffects.addAll(removedInterval.deepCopy().effects());

            Iterator<Effect> removedIterator = removedEffects.iterator();
            while (removedIterator.hasNext()) {
                Effect e = removedIterator.next();
                if (((ResolvableVisualEffectBundle) e.effectType).isKenBurnsEffect()) {
                    // remove
                    removedIterator.remove();
                }
            }

            combinedEffects.addAll(removedEffects);

            // reapply updated effects
            combinedInterval.removeAllEffect();
            // The neighbour's effects are rebuilt with its kept ones first, then those taken from
            // the removed item.
            for (Effect e : combinedEffects) {
                combinedInterval.addVisualEffect(
                        (ResolvableVisualEffectBundle) e.effectType, e.startTimeMs, e.durationMs);
            }
        }

        list.remove(index);

        // last ContentSlot
        VisualIntervalBase last = list.get(list.size() - 1);
        // After every removal the new last item loses its fade-out effects.
        for (Effect e : last.effects()) {
            if (((ResolvableVisualEffectBundle) e.effectType).isFadeOutEffect()) {
                // remove fade-out effects for last interval.
                last.removeEffect(e);
            }
        }

        // need to recreate start time of each ContentSlot to check duration.
        int startTimeMs = 0;
        // Start times are restacked from 0 so gaps left by the removal close up.
        for (VisualIntervalBase c : list) {
            c.changeStartTimeMs(startTimeMs);
            startTimeMs += c.getDurationMs();
        }

        // calculate end time of the last one after removal.
        for (VisualIntervalBase v : list) {
            // The sum of durations is the new total length, equal to the final startTimeMs above.
            end += v.getDurationMs();
        }

        return end;
    }

    /**
     * Create theme excluding specific items.
     * @param project project to generate IHighlightTheme
     * @param index index of an item to exclude
     * @return IHighlightTheme
     */
    public static IHighlightTheme createRemovableContentTheme(
            Project<VisualIntervalBase, VisualIntervalBase, BgmInterval> project,
            int index) {

        // A mutable list is used because the overload sorts it in place.
        List<Integer> list = new ArrayList<>();
        list.add(index);
        return createRemovableContentTheme(project, list);
    }

    /**
     * Create theme excluding specific items.
     * @param project project to generate IHighlightTheme
     * @param indices index list of items to exclude
     * @return IHighlightTheme
     */
    public static IHighlightTheme createRemovableContentTheme(
            Project<VisualIntervalBase, VisualIntervalBase, BgmInterval> project,
            List<Integer> indices) {

        List<VisualIntervalBase> mainTrack = new ArrayList<>();
        for (VisualIntervalBase v : project.mainTrackIntervals()) {
            mainTrack.add(v.deepCopy());
        }

        // Sorting and then removing from the highest index down keeps lower indices valid.
        // Removing [1, 3] from five items drops item 3 first, so item 1 is still the intended one.
        // The caller's list is reordered.
        Collections.sort(indices); // indices must be sorted ascending order

        int endTime = 0;

        // Only the last call's result matters; it is the total length after all removals.
        for (int i = indices.size() - 1; i >= 0; i--) {
            endTime = removeIntervalFrom(mainTrack, indices.get(i));
        }

        List<VisualIntervalBase> overlayTracks = new ArrayList<>();
        for (VisualIntervalBase v : project.overlayTrackIntervals()) {
            overlayTracks.add(v.deepCopy());
        }

        List<BgmInterval> bgmInterval = new ArrayList<>();
        for (BgmInterval v : project.bgmIntervals()) {
            bgmInterval.add(v.deepCopy());
        }

        // The last BGM interval's duration is set to the whole remaining main-track length.
        bgmInterval.get(bgmInterval.size() - 1).changeDurationMs(endTime);

        // get text theme of the original project.
        DecorationTextTheme theme = DecorationTextThemeSelector.getTextTheme(
                ProjectHelper.getTextDecoration(project));

        return createTheme(mainTrack, overlayTracks, theme, bgmInterval);
    }

    /**
     * Reads DURATION from the first row the content resolver returns for the URI. It returns 0
     * when the query gives a null cursor or no rows, and the cursor is always closed.
     */
    private static int getBgmDurationMs(Context context, Uri uri) {
        int durationMs = 0;

        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    // get BGM duration in milliseconds
                    durationMs = cursor.getInt(cursor.getColumnIndex(
                            MediaStore.Audio.Media.DURATION));
                }
            } finally {
                cursor.close();
            }
        }

        return durationMs;
    }

    /**
     * Create custom theme from a project.
     * @param project project to generate IHighlightTheme
     * @return IHighlightTheme
     */
    public static IHighlightTheme createTheme(
            Project<VisualIntervalBase, VisualIntervalBase, BgmInterval> project) {

        // The text theme follows the project's current decoration.
        DecorationTextTheme theme = DecorationTextThemeSelector.getTextTheme(
                ProjectHelper.getTextDecoration(project));

        return createTheme(project.mainTrackIntervals(), project.overlayTrackIntervals(),
                theme, project.bgmIntervals());
    }

    /**
     * Create custom theme from a project.
     * @param project project to generate IHighlightTheme
     * @param type DecorationType
     * @return IHighlightTheme
     */
    public static IHighlightTheme createTheme(
            Project<VisualIntervalBase, VisualIntervalBase, BgmInterval> project,
            DecorationType type) {

        // The caller's decoration type overrides the project's.
        DecorationTextTheme theme = DecorationTextThemeSelector.getTextTheme(type);

        return createTheme(project.mainTrackIntervals(), project.overlayTrackIntervals(),
                theme, project.bgmIntervals());
    }

    /**
     * Each main interval becomes one content slot in track order. Only TextInterval overlays
     * become text slots, and other overlay intervals are skipped.
     */
    private static IHighlightTheme createTheme(
            List<VisualIntervalBase> mainTrack,
            List<VisualIntervalBase> overlayTrack,
            DecorationTextTheme theme,
            List<BgmInterval> bgmInterval) {

        List<ContentSlot> contentSlots = new ArrayList<>();

        for (VisualIntervalBase v : mainTrack) {
            contentSlots.add(ContentSlot.fromInterval(v));
        }

        List<TextSlot> textSlots = new ArrayList<>();

        for (VisualIntervalBase v : overlayTrack) {
            if (v instanceof TextInterval) {

                TextInterval ti = (TextInterval) v;

                TextSlot ts;

                // Only TITLE text draws the theme's decoration; the other kinds use NONE. INSERT
                // and SECTION take their styles from the title type, and unlisted kinds are built
                // without a generator.
                switch (ti.getTextRenderInfo().getTextType().getType()) {
                    case TITLE: {
                        TextRendererInfoGenerator generator = new TextRendererInfoGenerator(
                                theme.decoration, theme.title);

                        ts = TextSlot.fromInterval(ti, generator);
                        break;
                    }
                    case SUB_TITLE: {
                        TextRendererInfoGenerator generator = new TextRendererInfoGenerator(
                                DecorationType.NONE, theme.subTitle);

                        ts = TextSlot.fromInterval(ti, generator);
                        break;
                    }
                    case CREDIT: {
                        TextRendererInfoGenerator generator = new TextRendererInfoGenerator(
                                DecorationType.NONE, theme.credit);

                        ts = TextSlot.fromInterval(ti, generator);
                        break;
                    }
                    case INSERT: {
                        TextRendererInfoGenerator generator = new TextRendererInfoGenerator(
                                DecorationType.NONE, theme.title.getInsertTextType());

                        ts = TextSlot.fromInterval(ti, generator);
                        break;
                    }
                    case SECTION: {
                        TextRendererInfoGenerator generator = new TextRendererInfoGenerator(
                                DecorationType.NONE, theme.title.getSectionTextType());

                        ts = TextSlot.fromInterval(ti, generator);
                        break;
                    }
                    default: {
                        ts = TextSlot.fromInterval(ti);
                    }
                    break;
                }

                textSlots.add(ts);
            }

        }

        List<BgmSlot> bgmSlots = new ArrayList<>();

        for (BgmInterval v : bgmInterval) {
            bgmSlots.add(BgmSlot.fromInterval(v));
        }

        List<HighlightThemePattern> patterns = new ArrayList<>();

        // Every slot goes into a single pattern.
        patterns.add(new HighlightThemePattern(bgmSlots, contentSlots, textSlots));

        return new HighlightThemeImpl("", patterns);
    }

}
