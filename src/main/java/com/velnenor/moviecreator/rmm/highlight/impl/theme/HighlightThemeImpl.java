/*
 * Builds a highlight movie project by fitting photos, videos and text cards into the timed slots
 * of a theme pattern. The patterns are kept sorted by how much content they hold, and each entry
 * point picks the smallest pattern that fits its item count. Every entry point (fresh compound,
 * recompound, insert, swap) first turns its input into a list of interval creators, then hands
 * them to doCompound. doCompound runs each creator against a content slot, stretches and fades the
 * tail interval, lays out text overlays and cuts background music to the movie length. Creators
 * for existing intervals deep-copy them and strip transition effects so the new slot's effects and
 * timing can be applied cleanly.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.theme;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;

import com.velnenor.moviecreator.rmm.codec.util.CodecCapabilitiesManager;
import com.velnenor.moviecreator.rmm.effects.VisualEffect;
import com.velnenor.moviecreator.rmm.effects.VisualEffectBundle;
import com.velnenor.moviecreator.rmm.highlight.BgmSlot;
import com.velnenor.moviecreator.rmm.highlight.ContentSlot;
import com.velnenor.moviecreator.rmm.highlight.EffectGenerator;
import com.velnenor.moviecreator.rmm.highlight.IHighlightTheme;
import com.velnenor.moviecreator.rmm.highlight.IVisualIntervalBaseCreator;
import com.velnenor.moviecreator.rmm.highlight.PickedVideo;
import com.velnenor.moviecreator.rmm.highlight.PickedVideoGetter;
import com.velnenor.moviecreator.rmm.highlight.TextRendererInfoGenerator;
import com.velnenor.moviecreator.rmm.highlight.TextSlot;
import com.velnenor.moviecreator.rmm.highlight.impl.FaceMetaGetter;
import com.velnenor.moviecreator.rmm.highlight.impl.autotitle.AutoTitleUtil;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.template.ThemeDbAccessor;
import com.velnenor.moviecreator.rmm.inputsource.VisualInputSource;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.meta.image.ImageMeta;
import com.velnenor.moviecreator.rmm.meta.image.ImageMetaGetter;
import com.velnenor.moviecreator.rmm.meta.video.VideoMeta;
import com.velnenor.moviecreator.rmm.meta.video.VideoMetaGetterUtils;
import com.velnenor.moviecreator.rmm.project.BackgroundInterval;
import com.velnenor.moviecreator.rmm.project.BgmInterval;
import com.velnenor.moviecreator.rmm.project.Effect;
import com.velnenor.moviecreator.rmm.project.ExtensionInterval;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.OverlayIntervalLayouter;
import com.velnenor.moviecreator.rmm.project.PhotoInterval;
import com.velnenor.moviecreator.rmm.project.Project;
import com.velnenor.moviecreator.rmm.project.ProjectHelper;
import com.velnenor.moviecreator.rmm.project.ResolvableVisualEffectBundle;
import com.velnenor.moviecreator.rmm.project.TextInterval;
import com.velnenor.moviecreator.rmm.project.VideoInterval;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.moviecreator.rmm.project.WritableProject;
import com.velnenor.moviecreator.rmm.renderer.DecorationType;
import com.velnenor.moviecreator.rmm.renderer.TextRendererInfo;
import com.velnenor.moviecreator.rmm.renderer.TextType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Holds one theme's name and its size-ordered patterns, and is the only place where this theme's
 * slot layout is turned into a WritableProject.
 */
class HighlightThemeImpl implements IHighlightTheme {

    /**
     * Any last main-track interval shorter than this many milliseconds is stretched to this length
     * in doCompound, so the closing fade has room.
     */
    private static final int TAIL_INTERVAL_DURATION_THRESHOLD = 3000;
    /**
     * Upper bound, in ms, on where the colour fade starts inside the tail interval in
     * appendColorOutEffect.
     */
    private static final int COLOR_FADE_INTERVAL = 1000;
    /**
     * Length of the fade-in and fade-out on inserted text and section cards.
     */
    private static final int SHORT_FADE_DURATION = 200; // ms
    /**
     * Upper bound on the length of the cinematic fade on the tail interval; shorter intervals fade
     * over their whole length.
     */
    private static final int LONG_FADE_DURATION = 2000; // ms
    /**
     * Passed unchanged as the extra argument to the cinematic fade strategy by both tail-fade
     * paths.
     */
    private static final String CINEMATIC_FADE_OUT_EXTRA = "?start=0.0&end=-1.0";

    /**
     * Theme name; returned by name(), stored on each project as its theme, and used as the key for
     * the sub-theme lookup in doCompound.
     */
    private final String mName;
    /**
     * Sorted ascending by contentMaxSlotSize; getRelevantPattern and the min/max helpers depend on
     * this order, and an empty list would make those helpers throw.
     */
    private final List<HighlightThemePattern> mPatterns;

    HighlightThemeImpl(String name, List<HighlightThemePattern> patterns) {
        mName = name;
        // Sorts a copy so the caller's list is left in its original order; Collections.sort is
        // stable, so patterns with equal sizes keep the order they were given in.
        ArrayList<HighlightThemePattern> patternsCopy = new ArrayList<>(patterns);
        Collections.sort(patternsCopy, new Comparator<HighlightThemePattern>() {
            @Override
            public int compare(HighlightThemePattern lhs, HighlightThemePattern rhs) {
                if (lhs.contentMaxSlotSize() < rhs.contentMaxSlotSize()) {
                    return -1;
                } else if (lhs.contentMaxSlotSize() > rhs.contentMaxSlotSize()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        // Another copy, wrapped as unmodifiable, so the stored list cannot change after
        // construction.
        mPatterns = Collections.unmodifiableList(new ArrayList<>(patternsCopy));
    }

    @Override
    public int contentMaxSlotSize() {
        // Takes the last pattern because the list is sorted by this same value.
        return getMaximumSlotPattern().contentMaxSlotSize();
    }

    @Override
    public int contentMinSlotSize() {
        // Uses the minimum slot size of the pattern with the smallest maximum, which is the first
        // pattern in sorted order.
        return getMinimumSlotPattern().contentMinSlotSize();
    }

    @Override
    public int longestSlotDuration() {
        // Scans every pattern for its longest slot; returns 0 if there are no patterns.
        int maxTime = 0;
        for (HighlightThemePattern pattern : mPatterns) {
            if (maxTime < pattern.longestSlotDurationMs()) {
                maxTime = pattern.longestSlotDurationMs();
            }
        }
        return maxTime;
    }

    @Override
    public String name() {
        return mName;
    }

    @Override
    public WritableProject compound(Context context,
                                    List<? extends IVisualIntervalBaseCreator> intervalBaseCreators,
                                    String movieTitle, String movieCredit,
                                    Orientation orientation, String source, String sourceExtra) {
        // Passing true for resetAccentColor makes doCompound pick the accent from the first
        // interval, so the -1 accent value is never read.
        HighlightThemePattern pattern = getRelevantPattern(intervalBaseCreators.size());
        return doCompound(context, pattern, intervalBaseCreators, movieTitle, movieCredit,
                orientation, true, -1, source, sourceExtra);
    }

    @Override
    public WritableProject recompound(Context context,
                                      Project<VisualIntervalBase, VisualIntervalBase, BgmInterval> project,
                                      int accentColor) {
        // The item count does not change, so the pattern is chosen for the same size; an accent of
        // 0 means "pick a new one from the first interval".
        HighlightThemePattern pattern = getRelevantPattern(project.mainTrackIntervals().size());
        TextType textType = pattern.getTitleTextType();
        // Wraps each existing main-track interval in a creator that re-fits it to whatever slot it
        // lands in.
        List<IVisualIntervalBaseCreator> creators = getIntervalCreator(project.mainTrackIntervals(), textType);

        return doCompound(context, pattern, creators,
                          project.title(),
                          ProjectHelper.getCredit(project),
                          project.orientation(),
                          accentColor == 0, accentColor,
                          project.source(), project.sourceExtra());
    }

    @Override
    public WritableProject insertPhotoContent(Context context,
                                              Project<VisualIntervalBase, VisualIntervalBase, BgmInterval> project,
                                              Uri updatePhoto, int position) {
        // The pattern is sized for one more item than the project holds, because the new photo is
        // added below.
        HighlightThemePattern pattern = getRelevantPattern(project.mainTrackIntervals().size() + 1);
        TextType textType = pattern.getTitleTextType();
        List<IVisualIntervalBaseCreator> creators = getIntervalCreator(project.mainTrackIntervals(), textType);
        // The photo is only read when doCompound runs this creator, so a bad URI shows up there as
        // a skipped slot, not here.
        IVisualIntervalBaseCreator creator = getPhotoIntervalCreator(updatePhoto.toString());
        // List.add throws if position is past the end; a value equal to the size appends.
        creators.add(position, creator);

        // The accent is recomputed only when the new item becomes the first interval, since the
        // accent comes from that interval.
        return doCompound(context, pattern, creators,
                          project.title(),
                          ProjectHelper.getCredit(project),
                          project.orientation(),
                          position == 0,
                          ProjectHelper.getAccentColor(project),
                          project.source(), project.sourceExtra());
    }

    @Override
    public WritableProject insertVideoContent(Context context,
                                              Project<VisualIntervalBase, VisualIntervalBase, BgmInterval> project,
                                              Uri updateVideo, int position) {
        // Same flow as photo insertion, but the new creator picks a video segment that fits the
        // slot length.
        HighlightThemePattern pattern = getRelevantPattern(project.mainTrackIntervals().size() + 1);
        TextType textType = pattern.getTitleTextType();
        List<IVisualIntervalBaseCreator> creators = getIntervalCreator(project.mainTrackIntervals(), textType);
        IVisualIntervalBaseCreator creator = getVideoIntervalCreator(updateVideo.toString());
        creators.add(position, creator);

        return doCompound(context, pattern, creators,
                          project.title(),
                          ProjectHelper.getCredit(project),
                          project.orientation(),
                          position == 0,
                          ProjectHelper.getAccentColor(project),
                          project.source(), project.sourceExtra());
    }

    @Override
    public WritableProject insertTextContent(Context context,
                                             Project<VisualIntervalBase, VisualIntervalBase, BgmInterval> project,
                                             String insertText, int position) {
        HighlightThemePattern pattern = getRelevantPattern(project.mainTrackIntervals().size() + 1);
        TextType textType = pattern.getTitleTextType();
        List<IVisualIntervalBaseCreator> creators = getIntervalCreator(project.mainTrackIntervals(), textType);
        // The inserted card uses the insert-text style tied to the pattern's title style, so it
        // matches the theme.
        IVisualIntervalBaseCreator creator = getInsertTextIntervalCreator(insertText, textType.getInsertTextType());
        creators.add(position, creator);

        return doCompound(context, pattern, creators,
                          project.title(),
                          ProjectHelper.getCredit(project),
                          project.orientation(),
                          position == 0,
                          ProjectHelper.getAccentColor(project),
                          project.source(), project.sourceExtra());
    }

    @Override
    public WritableProject insertSectionContent(Context context,
                                                WritableProject project,
                                                String sectionText, int position) {
        HighlightThemePattern pattern = getRelevantPattern(project.mainTrackIntervals().size() + 1);
        TextType textType = pattern.getTitleTextType();
        List<IVisualIntervalBaseCreator> creators = getIntervalCreator(project.mainTrackIntervals(), textType);
        // Section cards use the section text style tied to the pattern's title style and are built
        // on an ExtensionInterval, not a BackgroundInterval.
        IVisualIntervalBaseCreator creator = getSectionExtensionIntervalCreator(sectionText, textType.getSectionTextType());
        creators.add(position, creator);

        return doCompound(context, pattern, creators,
                project.title(),
                ProjectHelper.getCredit(project),
                project.orientation(),
                position == 0,
                ProjectHelper.getAccentColor(project),
                project.source(), project.sourceExtra());
    }

    @Override
    public WritableProject swapPhotoContent(Context context,
            Project<VisualIntervalBase, VisualIntervalBase, BgmInterval> project, Uri photoUri, int index) {
        // A swap keeps the item count, so the pattern size is unchanged; the old creator at index
        // is removed and the new one is put in its place.
        HighlightThemePattern pattern = getRelevantPattern(project.mainTrackIntervals().size());
        TextType textType = pattern.getTitleTextType();
        List<IVisualIntervalBaseCreator> creators = getIntervalCreator(project.mainTrackIntervals(), textType);
        // Throws if index is out of range; nothing is compounded in that case.
        creators.remove(index);
        IVisualIntervalBaseCreator creator = getPhotoIntervalCreator(photoUri.toString());
        creators.add(index, creator);

        return doCompound(context, pattern, creators,
                project.title(),
                ProjectHelper.getCredit(project),
                project.orientation(),
                index == 0,
                ProjectHelper.getAccentColor(project),
                project.source(), project.sourceExtra());
    }

    @Override
    public WritableProject swapVideoContent(Context context,
            Project<VisualIntervalBase, VisualIntervalBase, BgmInterval> project, Uri videoUri, int index) {
        // Same flow as swapPhotoContent, with a video creator in place of the photo one.
        HighlightThemePattern pattern = getRelevantPattern(project.mainTrackIntervals().size());
        TextType textType = pattern.getTitleTextType();
        List<IVisualIntervalBaseCreator> creators = getIntervalCreator(project.mainTrackIntervals(), textType);
        creators.remove(index);
        IVisualIntervalBaseCreator creator = getVideoIntervalCreator(videoUri.toString());
        creators.add(index, creator);

        return doCompound(context, pattern, creators,
                project.title(),
                ProjectHelper.getCredit(project),
                project.orientation(),
                index == 0,
                ProjectHelper.getAccentColor(project),
                project.source(), project.sourceExtra());
    }

    /**
     * Shared builder used by every entry point. It returns null when there are no creators or when
     * every creator fails. Otherwise it returns a new project with main-track intervals, text
     * overlays and BGM intervals all derived from the chosen pattern.
     */
    private WritableProject doCompound(Context context,
                                       HighlightThemePattern pattern,
                                       List<? extends IVisualIntervalBaseCreator> intervalCreators,
                                       String movieTitle,
                                       String credit,
                                       Orientation orientation,
                                       boolean resetAccentColor,
                                       int accentColor,
                                       String source,
                                       String sourceExtra) {
        // With an empty input no slots are filled, so the method returns null and every public
        // entry point passes that null to its caller.
        if (intervalCreators.size() == 0) {
            Dog.w(" HLC", DogFood.msg("No photos and videos."));
            return null;
        }

        // Splits the single movie title string into the main title and the subtitle used by the
        // TITLE and SUB_TITLE text slots.
        AutoTitleUtil.Titles titles = AutoTitleUtil.getTitles(movieTitle);
        String mainTitle = titles.title;
        String subTitle = titles.subTitle;

        List<VisualIntervalBase> mainTrackInterval = new ArrayList<>();
        // Asks the pattern for a slot layout sized to the creator count, then fills
        // mainTrackInterval in slot order.
        putContentsIntoSlot(context, intervalCreators,
                pattern.combineContentSlot(intervalCreators.size()),
                mainTrackInterval, orientation);

        // Reached when every creator returned null, for example because no media metadata could be
        // read.
        if (mainTrackInterval.size() == 0) {
            Dog.e(" HLC", DogFood.msg("Failed to put contents to content interval slots"));
            return null;
        }

        // Creation time is taken now, so recompounding or inserting stamps the project with the
        // time of that edit.
        WritableProject project = new WritableProject(mainTitle, subTitle,
                Calendar.getInstance().getTimeInMillis(), orientation, mName, source, sourceExtra);

        int firstAccentColor;
        VisualIntervalBase firstVideo = mainTrackInterval.get(0);
        // The accent colour is taken from the first placed interval, not from the first creator,
        // since a failed creator leaves no interval.
        if (resetAccentColor) {
            firstAccentColor = firstVideo.pickAccentColor(context, orientation);
        } else {
            firstAccentColor = accentColor;
        }

        // Sub-theme candidates are read from the theme database by this theme's name. The YEARLY
        // flavour swaps in colour-in and colour-out effects for the plain tail fade.
        List<String> listOfCandidateSubTheme = ThemeDbAccessor.readFromClusterCandidateById(context, name());
        if (listOfCandidateSubTheme.contains(HighlightThemeSelector.Flavor.YEARLY.name())) {
            // With a single interval, firstVideo and tailVideo are the same object, so it gets
            // both the colour-in and the colour-out treatment.
            appendColorInEffect(firstVideo);
        }

        // Extend a short tail interval up to the threshold duration.
        VisualIntervalBase tailVideo = mainTrackInterval.get(mainTrackInterval.size() - 1);
        // Example: a 1800 ms tail becomes 3000 ms, and changeDuration moves or stretches its
        // end-anchored effects by the 1200 ms difference.
        if (tailVideo.getDurationMs() < TAIL_INTERVAL_DURATION_THRESHOLD) {
            changeDuration(tailVideo, TAIL_INTERVAL_DURATION_THRESHOLD);
        }

        // Runs after the stretch above, so the fade windows are measured against the final tail
        // length.
        if (listOfCandidateSubTheme.contains(HighlightThemeSelector.Flavor.YEARLY.name())) {
            appendColorOutEffect(tailVideo);
        } else {
            appendFadeOutEffect(tailVideo);
        }

        // Movie length is taken as the end of the tail interval, which assumes the tail is also
        // the interval that ends last.
        int videoDurationMs = tailVideo.getStartTimeMs() + tailVideo.getDurationMs();
        // Each text slot becomes one overlay. TITLE and SUB_TITLE get the split title, and CREDIT
        // is pinned to the end of the movie. Other types keep null text.
        for (TextSlot slot : pattern.mTextSlot) {

            TextRendererInfo rendererInfo = slot.rendererInfoGenerator.generate();
            int adjustedStartTimeMs = slot.startTimeMs;
            String temp = null;

            switch (rendererInfo.getTextType().getType()) {
                case TITLE:
                    temp = mainTitle;
                    break;
                case SUB_TITLE:
                    temp = subTitle;
                    break;
                case CREDIT:
                    // Example: movie 20000 ms, first interval 4000 ms, credit slot 3000 ms; 16000
                    // >= 3000, so the credit starts at 17000. If the movie minus the first
                    // interval is shorter than the credit slot, the credit text is left empty.
                    if (videoDurationMs - mainTrackInterval.get(0).getDurationMs() >= slot.durationMs) {
                        adjustedStartTimeMs = videoDurationMs - slot.durationMs;
                        temp = credit;
                    } else {
                        temp = "";
                    }
                    break;
                default:
                    break;
            }
            TextInterval ti = new TextInterval(slot.durationMs, adjustedStartTimeMs, temp, rendererInfo, orientation);
            // Every overlay gets the same accent colour, so the text matches the colour picked
            // from the first interval.
            ti.getTextRenderInfo().setPickedColor(firstAccentColor);
            for (EffectGenerator generator : slot.effectList) {
                ti.addEffect(generator.generate());
            }

            project.addOverlayTrackInterval(ti);
        }

        // Running total of BGM already placed, used to cut the last needed slot to the movie
        // length.
        int totalDurationMs = 0;
        for (BgmSlot slot : pattern.mBgmSlot) {
            // Example: movie 25000 ms and 10000 ms slots; two full slots bring the total to 20000,
            // and the third is cut to 5000 and ends the loop. If the slots run out before the
            // movie ends, the music stops early.
            if (totalDurationMs + slot.durationMs >= videoDurationMs) {
                project.addBgmInterval(new BgmInterval(videoDurationMs - totalDurationMs,
                        slot.startTimeMs, slot.cutStartMs, slot.bgmUri));
                break;
            }
            BgmInterval bgm = new BgmInterval(slot.durationMs, slot.startTimeMs, slot.cutStartMs,
                    slot.bgmUri);
            project.addBgmInterval(bgm);
            totalDurationMs += bgm.getDurationMs();
        }

        // Main-track intervals are added last, after the overlays and BGM were timed against them.
        for (VisualIntervalBase base : mainTrackInterval) {
            project.addMainTrackInterval(base);
        }
        return project;
    }

    /**
     * Pairs creator i with slot i and stops when either list runs out, so extra creators are
     * dropped. contentId advances even when a creator fails, so a failed item leaves its slot
     * empty and does not shift later items.
     */
    private void putContentsIntoSlot(Context context,
                                     List<? extends IVisualIntervalBaseCreator> creators,
                                     List<ContentSlot> contentSlots,
                                     List<VisualIntervalBase> mainTrackInterval,
                                     Orientation orientation) {

        int numOfContent = creators.size();
        int contentId = 0;

        // Checked once per fill; the overlap handling below applies only to players with a
        // low-spec codec.
        boolean isLowSpec = CodecCapabilitiesManager.getCodecCapabilities().isLowSpecCodecForPlay();

        for (ContentSlot slot : contentSlots) {
            if (contentId >= numOfContent) {
                break;
            }

            VisualIntervalBase base = creators.get(contentId).createVisualIntervalBase(context, slot, orientation);
            if (base != null) {
                VisualIntervalBase retrimmedBase = base;
                // When two video-like intervals overlap in time, the current one is rebuilt so it
                // starts where the previous one ends. This avoids two video streams being decoded
                // at once.
                if (isLowSpec && mainTrackInterval.size() > 0) {
                    VisualIntervalBase prevBase = mainTrackInterval.get(mainTrackInterval.size() - 1);
                    if (isVideoVideoCombo(prevBase, retrimmedBase)
                            && base.getStartTimeMs() < (prevBase.getStartTimeMs() + prevBase.getDurationMs())) {
                        // Calls the creator a second time for a fresh interval. If that fails, the
                        // overlapping original is kept.
                        retrimmedBase = createIntervalForLowSpec(context, creators.get(contentId), slot, orientation, prevBase, retrimmedBase);
                        if (retrimmedBase == null) {
                            retrimmedBase = base;
                        }
                    }
                }
                mainTrackInterval.add(retrimmedBase);
            } else {
                Dog.e(" HLC", DogFood.msg("Failed to create #%d ContentInterval.", contentId));
            }
            contentId++;
        }
    }

    /**
     * True for video then video, video then extension, and extension then video; && binds tighter
     * than ||, so these are the only three pairings.
     */
    private boolean isVideoVideoCombo(VisualIntervalBase prev, VisualIntervalBase current) {
        return (prev instanceof VideoInterval) && (current instanceof VideoInterval || current instanceof ExtensionInterval)
                || (prev instanceof ExtensionInterval) && (current instanceof VideoInterval);
    }

    /**
     * Builds a fresh interval that starts at the end of prevBase and is shortened by the overlap.
     * It then copies effects from original, re-anchoring those tied to the start, the end or the
     * full length of the original.
     */
    private VisualIntervalBase createIntervalForLowSpec(Context context,
                                                        IVisualIntervalBaseCreator creator,
                                                        ContentSlot slot,
                                                        Orientation orientation,
                                                        VisualIntervalBase prevBase,
                                                        VisualIntervalBase original) {
        VisualIntervalBase base = creator.createVisualIntervalBase(context, slot, orientation);

        // Overlap trim
        if (base != null) {
            // Example: prev starts at 5000 and runs 4000, so it ends at 9000; base starts at 8000
            // and runs 4000. The overrun is 1000, so base moves to 9000 and runs 3000.
            int overrunStartTimeMs = (prevBase.getStartTimeMs() + prevBase.getDurationMs()) - base.getStartTimeMs();
            base.changeStartTimeMs(prevBase.getStartTimeMs() + prevBase.getDurationMs());
            base.changeDurationMs(base.getDurationMs() - overrunStartTimeMs);
            // Child durations shrink by the same overrun; their start times are left relative to
            // the parent.
            for (int i = 0; i < base.childInterval().size(); ++i) {
                VisualIntervalBase childInterval = base.childInterval().get(i);
                childInterval.changeDurationMs(childInterval.getDurationMs() - overrunStartTimeMs);
            }

            // Copy effects
            base.removeAllEffect();
            for (Effect orgEffect : original.effects()) {
                // A plain fade-in is dropped, since the trimmed interval now follows on directly
                // from the previous video.
                if (((ResolvableVisualEffectBundle) orgEffect.effectType).isNormalFadeInEffect()) {
                    continue;
                }
                int startTimeMs = orgEffect.startTimeMs;
                int durationMs = orgEffect.durationMs;
                // Full-length effects are stretched to the new length. End-anchored effects are
                // moved to the new end: original 4000 with a fade at 3000 for 1000 becomes start
                // 2000 on a 3000 base. Effects that would run past the new end are pulled back.
                if (startTimeMs == 0 && original.getDurationMs() == durationMs) {
                    durationMs = base.getDurationMs();
                } else if (original.getDurationMs() == startTimeMs + durationMs) {
                    startTimeMs = base.getDurationMs() - durationMs;
                } else if (base.getDurationMs() < (startTimeMs + durationMs)) {
                    startTimeMs = base.getDurationMs() - durationMs;
                }
                base.addVisualEffect((ResolvableVisualEffectBundle) orgEffect.effectType, startTimeMs, durationMs);
            }
        }
        return base;
    }

    /**
     * Gives the first interval a colour-in effect and a tone transition from light monochrome into
     * its own tone. The simple effect is used when there is no tone effect. A blur is placed ahead
     * of them.
     */
    private void appendColorInEffect(VisualIntervalBase base) {
        Effect toneEffect = ProjectHelper.getToneEffect(base);
        VisualEffectBundle postToneEffect = toneEffect != null ? (VisualEffectBundle) toneEffect.effectType
                : VisualEffectBundle.Factory.createSimpleEffect();

        List<Effect<ResolvableVisualEffectBundle>> effectList = base.effects();

        // The interval is cleared, and every entry of effectList is then added back in list order
        // below.
        base.removeAllEffect();

        int intervalDuration = base.getDurationMs();
        // Both new effects span the whole interval so the colour-in lasts its full length.
        effectList.add(new Effect(0, intervalDuration, new ResolvableVisualEffectBundle(VisualEffectBundle.Factory.createColorInEffect(false))));
        effectList.add(new Effect(0, intervalDuration, new ResolvableVisualEffectBundle(VisualEffectBundle.Factory.createToneTransitionEffect(
                VisualEffect.MONOCHROME_LIGHT.getFragmentEffectorName(),
                postToneEffect.getVisualEffect().getFragmentEffectorName()))));

        EffectGenerator eg = new EffectGenerator(0, intervalDuration, null, EffectGenerator.STRATEGY_BLUR);
        // Inserted at index 0 so the blur is added to the interval before every other effect.
        effectList.add(0, eg.generate());

        for (Effect effect : effectList) {
            base.addEffect(effect);
        }
    }

    /**
     * Gives the tail interval a colour-out into light monochrome, followed by a cinematic fade.
     * Existing fade-outs on the interval and its children are removed first, so only this fade
     * closes the movie.
     */
    private void appendColorOutEffect(VisualIntervalBase base) {
        Effect toneEffect = ProjectHelper.getToneEffect(base);
        VisualEffectBundle preToneEffect = toneEffect != null ? (VisualEffectBundle) toneEffect.effectType
                : VisualEffectBundle.Factory.createSimpleEffect();

        List<Effect<ResolvableVisualEffectBundle>> effectList = base.effects();

        base.removeAllEffect();

        for (VisualIntervalBase interval : base.childInterval()) {
            for (Effect intervalEffect : interval.effects()) {
                if (((ResolvableVisualEffectBundle) intervalEffect.effectType).isFadeOutEffect()) {
                    interval.removeEffect(intervalEffect);
                }
            }
        }

        Iterator<Effect<ResolvableVisualEffectBundle>> it = effectList.iterator();
        while (it.hasNext()) {
            Effect<ResolvableVisualEffectBundle> effect = it.next();
            if (effect.effectType.isFadeOutEffect()) {
                it.remove();
            }
        }

        // Insert color transition effect at the tail of the interval.
        int totalDuration = Math.min(base.getDurationMs(), LONG_FADE_DURATION);
        int startTime = base.getDurationMs() - totalDuration;

        int colorFadeStartTime = Math.min(startTime, COLOR_FADE_INTERVAL);
        // When the whole interval fits in the fade window (startTime 0), the colour fade spans the
        // whole window. Example: 1500 ms gives a colour fade at 0 for 1500, overlapping the
        // cinematic fade.
        int colorFadeDuration = startTime > 0 ? startTime : totalDuration;
        colorFadeDuration -= colorFadeStartTime;

        effectList.add(new Effect(colorFadeStartTime,
                colorFadeDuration,
                new ResolvableVisualEffectBundle(VisualEffectBundle.Factory.createColorInEffect(true))));
        effectList.add(new Effect(colorFadeStartTime,
                colorFadeDuration,
                new ResolvableVisualEffectBundle(VisualEffectBundle.Factory.createToneTransitionEffect(
                        preToneEffect.getVisualEffect().getFragmentEffectorName(),
                        VisualEffect.MONOCHROME_LIGHT.getFragmentEffectorName()))));

        for (Effect effect : effectList) {
            base.addEffect(effect);
        }

        // Goes through the strategy-based addEffect, so the cinematic fade is also copied into
        // each child interval.
        addEffect(base, EffectGenerator.STRATEGY_CINEMATIC_FADE, startTime, totalDuration, CINEMATIC_FADE_OUT_EXTRA);
    }

    /**
     * Replaces any fade-out on the tail with a cinematic fade over its last min(duration, 2000)
     * ms. Example: 3000 ms gives a fade from 1000 for 2000.
     */
    private void appendFadeOutEffect(VisualIntervalBase base) {
        Iterator<Effect<ResolvableVisualEffectBundle>> it = base.effects().iterator();
        while (it.hasNext()) {
            Effect<ResolvableVisualEffectBundle> effect = it.next();
            if (effect.effectType.isFadeOutEffect()) {
                base.removeEffect(effect);
            }
        }

        int totalDuration = Math.min(base.getDurationMs(), LONG_FADE_DURATION);
        int videoDuration = base.getDurationMs();
        int fadeDuration = totalDuration;
        int startTime = videoDuration - fadeDuration;
        addEffect(base, EffectGenerator.STRATEGY_CINEMATIC_FADE, startTime, totalDuration, CINEMATIC_FADE_OUT_EXTRA);
    }

    /**
     * Removes the first effect that matches name, start and duration, then repeats in each child
     * with the start moved into the child's timeline. This undoes the way addEffect copies effects
     * down to children.
     */
    private void removeEffect(VisualIntervalBase interval, String effectNam, int startTime, int duration) {
        for (Effect animation : interval.effects()) {
            if (effectNam.equals(((ResolvableVisualEffectBundle) animation.effectType).getEffectName()) &&
                    animation.startTimeMs == startTime && animation.durationMs == duration) {
                interval.removeEffect(animation);
                break;
            }
        }
        for (VisualIntervalBase child : interval.childInterval()) {
            removeEffect(child, effectNam, startTime - child.getStartTimeMs(), duration);
        }
    }

    /**
     * Builds the effect bundle from the strategy and its extra string, then adds it with the
     * bundle-based overload.
     */
    private void addEffect(VisualIntervalBase interval, EffectGenerator.EffectBundleStrategy strategy, int timeMs,
                           int durationMs, String extra) {

        VisualEffectBundle effectBundle = strategy.createEffectBundle(extra);
        addEffect(interval, effectBundle, timeMs, durationMs);
    }

    /**
     * Adds the effect to this interval. Fade-in, blur, tone-transition and colour-fade effects
     * stay on this interval only. Every other kind is copied into each child with its time
     * shifted, for example time 3000 on a child starting at 500 becomes 2500.
     */
    private void addEffect(VisualIntervalBase interval, VisualEffectBundle effectBundle, int time, int duration) {
        interval.addVisualEffect(new ResolvableVisualEffectBundle(effectBundle), time, duration);
        if (effectBundle.isFadeInEffect() || effectBundle.isBlurEffect()
                || effectBundle.isToneTransitionEffect()
                || effectBundle.isColorFadeEffect()) {
            return;
        }
        for (VisualIntervalBase child : interval.childInterval()) {
            addEffect(child, effectBundle, time - child.getStartTimeMs(), duration);
        }
    }

    @Override
    public int expectedVideoSlotsNum() {
        // Half the largest pattern's slot count, rounded down by integer division; 15 slots gives
        // 7.
        return contentMaxSlotSize() / 2;
    }

    /**
     * Returns the smallest pattern that can hold the given count, or the largest pattern if none
     * can. Example: with maxima 5, 10 and 20, a count of 7 picks the 10 pattern and 25 picks the
     * 20 pattern.
     */
    HighlightThemePattern getRelevantPattern(int numOfPhotoVideos) {
        for (HighlightThemePattern pattern : mPatterns) {
            if (numOfPhotoVideos <= pattern.contentMaxSlotSize()) {
                return pattern;
            }
        }
        return getMaximumSlotPattern();
    }

    private HighlightThemePattern getMaximumSlotPattern() {
        return mPatterns.get(mPatterns.size() - 1);
    }

    private HighlightThemePattern getMinimumSlotPattern() {
        return mPatterns.get(0);
    }

    /**
     * Makes one creator per existing interval. Each creator deep-copies its interval and restyles
     * section and insert text for the new pattern. It then strips transition effects, moves the
     * copy to the slot start, keeps only Ken Burns motion, applies the slot's effects and resizes
     * the copy to the slot.
     */
    private List<IVisualIntervalBaseCreator> getIntervalCreator(List<VisualIntervalBase> videoIntervals, final TextType textType) {
        List<IVisualIntervalBaseCreator> retList = new ArrayList<IVisualIntervalBaseCreator>();
        for (final VisualIntervalBase videoInterval : videoIntervals) {
            IVisualIntervalBaseCreator creator = new IVisualIntervalBaseCreator() {
                @Override
                public VisualIntervalBase createVisualIntervalBase(Context context, ContentSlot slot, Orientation orientation) {
                    VisualIntervalBase newInterval = videoInterval.deepCopy();
                    // A null textType leaves child text styling as it was in the copied interval.
                    if (textType != null) {
                        for (VisualIntervalBase interval : newInterval.childInterval()) {
                            if (interval instanceof TextInterval) {
                                TextRendererInfo newInfo = null;
                                TextInterval textInterval = (TextInterval) interval;
                                TextRendererInfo textRenderInfo = textInterval.getTextRenderInfo();

                                switch (textInterval.getTextRenderInfo().getTextType().getType()) {
                                    case SECTION: {
                                        TextRendererInfoGenerator newRenderInfoGenerator = new TextRendererInfoGenerator(
                                                DecorationType.NONE,
                                                textType.getSectionTextType());
                                        newInfo = newRenderInfoGenerator.generate();
                                        // The new style keeps the colour already picked for the
                                        // text, so restyling does not reset the accent.
                                        newInfo.setPickedColor(textRenderInfo.getPickedColor());
                                    }
                                    break;
                                    case INSERT: {
                                        TextRendererInfoGenerator newRenderInfoGenerator = new TextRendererInfoGenerator(
                                                DecorationType.NONE,
                                                textType.getInsertTextType());
                                        newInfo = newRenderInfoGenerator.generate();
                                        newInfo.setPickedColor(textRenderInfo.getPickedColor());
                                    }
                                    break;
                                    default:
                                        break;
                                }
                                if (newInfo != null) {
                                    textInterval.setTextRendererInfo(newInfo);
                                }
                            }
                        }
                    }

                    // Transition-type effects are removed through removeEffect so the copies
                    // pushed into children go too. The new slot's own transitions are added later.
                    for (Effect video_anim : newInterval.effects()) {
                        ResolvableVisualEffectBundle animType = (ResolvableVisualEffectBundle) video_anim.effectType;
                        if (animType.isFadeOutEffect()
                                || animType.isFadeInEffect()
                                || animType.isBlurEffect()
                                || animType.isToneTransitionEffect()
                                || animType.isColorFadeEffect()) {
                            removeEffect(newInterval, animType.getEffectName(), video_anim.startTimeMs, video_anim.durationMs);
                        }
                    }
                    // Only the start moves here; the duration changes at the end, after the
                    // effects are in place.
                    newInterval.changeStartTimeMs(slot.startTimeMs());

                    // Ken Burns effects survive the reset and are stretched to the slot length;
                    // all other remaining effects are dropped.
                    List<Effect> kenBurnsEffects = new ArrayList<>();
                    for (Effect effect : newInterval.effects()) {
                        if (((ResolvableVisualEffectBundle) effect.effectType).isKenBurnsEffect()) {
                            effect.durationMs = slot.durationMs();
                            kenBurnsEffects.add(effect);
                        }
                    }
                    newInterval.removeAllEffect();
                    for (Effect effect : kenBurnsEffects) {
                        newInterval.addEffect(effect);
                    }

                    for (EffectGenerator eg : slot.effects()) {
                        // Slot effects go through addEffect so suitable kinds also reach child
                        // intervals such as text on a card.
                        addEffect(newInterval, eg.getEffectBundleStrategy(), eg.getStartTimeMs(), eg.getDurationMs(), eg.getExtra());
                    }

                    if (newInterval instanceof VideoInterval) {
                        // Runs before the resize so the cut window is checked against the slot
                        // length the interval is about to take.
                        adjustCutStart(context, (VideoInterval) newInterval, slot.durationMs());
                    }

                    // Stretches or shrinks the copy and any effect ending at its old end to the
                    // slot length, recursing into children.
                    changeDuration(newInterval, slot.durationMs());
                    return newInterval;
                }
            };
            retList.add(creator);
        }
        return retList;
    }

    /**
     * Creates a photo interval from one URI when run. It returns null unless exactly one image
     * metadata entry is found. A face-based focus rectangle, when one is found, steers both the
     * interval focus and the Ken Burns motion.
     */
    private IVisualIntervalBaseCreator getPhotoIntervalCreator(final String uri) {
        return new IVisualIntervalBaseCreator() {
            @Override
            public VisualIntervalBase createVisualIntervalBase(Context context, ContentSlot slot, Orientation orientation) {
                ImageMetaGetter getter = new ImageMetaGetter();
                List<Uri> uris = new ArrayList<Uri>();
                uris.add(Uri.parse(uri));

                Set<ImageMeta> set = getter.getMeta(context, uris);
                if (set.size() != 1) {
                    return null;
                }
                ImageMeta meta = set.iterator().next();

                Set<FaceMetaGetter.FaceParams> faceMeta = FaceMetaGetter.getFaceMeta(context, uri, orientation,
                        meta.orientation, meta.width, meta.height);
                // No faces, or no face data, leaves the suggestion null, so the photo gets no
                // focus rectangle.
                Rect suggested = (faceMeta == null || faceMeta.isEmpty()) ?
                        null : FaceMetaGetter.pickSuggested(faceMeta, meta.orientation, meta.width, meta.height);

                VisualInputSource.Focus f = (suggested != null) ?
                        new VisualInputSource.Focus(suggested.left, suggested.top,
                                suggested.width(), suggested.height()) : null;
                PhotoInterval photoInterval = new PhotoInterval(slot.startTimeMs(),
                        slot.durationMs(), uri, meta.path, f, "local", null);

                for (EffectGenerator eg : slot.effects()) {
                    photoInterval.addEffect(eg.generate());
                }

                // Ken Burns is added after the slot effects and spans the whole slot, using the
                // image size, its rotation and the movie orientation.
                photoInterval.addEffect(KenBurnsEffectCreator.createKenBurnsEffect(
                        meta.orientation, meta.width, meta.height,
                        slot.durationMs(), suggested, orientation));
                return photoInterval;
            }
        };
    }

    /**
     * Picks a segment of the video that fits the slot length. If no segment can be picked it
     * returns null, and the slot is left empty by putContentsIntoSlot.
     */
    private IVisualIntervalBaseCreator getVideoIntervalCreator(final String uri) {
        return new IVisualIntervalBaseCreator() {
            @Override
            public VisualIntervalBase createVisualIntervalBase(Context context, ContentSlot slot, Orientation orientation) {
                PickedVideo pickedVideo = PickedVideoGetter.getPickedVideo(context, Uri.parse(uri), slot.durationMs());
                if (pickedVideo == null) {
                    return null;
                }
                return pickedVideo.createVisualIntervalBase(context, slot, orientation);
            }
        };
    }

    /**
     * Builds a text card as a BackgroundInterval spanning the slot. A text child at relative time
     * 0 has the same length as the card.
     */
    private IVisualIntervalBaseCreator getInsertTextIntervalCreator(final String text, final TextType textType) {
        return new IVisualIntervalBaseCreator() {
            @Override
            public VisualIntervalBase createVisualIntervalBase(Context context, ContentSlot slot, Orientation orientation) {
                // BackgroundInterval for animations
                BackgroundInterval backgroundInterval = new BackgroundInterval(slot.startTimeMs(), slot.durationMs());

                // Text Interval (child of BackgroundInterval)
                TextRendererInfoGenerator newRenderInfoGenerator = new TextRendererInfoGenerator(
                        DecorationType.NONE, textType);
                TextInterval interval = new TextInterval(backgroundInterval.getDurationMs(), 0, text, newRenderInfoGenerator.generate(), orientation);
                OverlayIntervalLayouter.setupInsertText(interval, orientation);

                List<EffectGenerator> effectList = new ArrayList<EffectGenerator>();
                // Fade the text in and out
                effectList.add(new EffectGenerator(0, SHORT_FADE_DURATION, null, EffectGenerator.STRATEGY_FADE_IN));
                // Example: a 3000 ms slot gets a fade-in from 0 to 200 and a fade-out from 2800 to
                // 3000 on the text.
                effectList.add(new EffectGenerator(backgroundInterval.getDurationMs() - SHORT_FADE_DURATION,
                        SHORT_FADE_DURATION, null, EffectGenerator.STRATEGY_FADE_OUT));

                for (EffectGenerator eg : effectList) {
                    interval.addEffect(eg.generate());
                }

                // Compose interval hierarchy.
                backgroundInterval.addChildInterval(interval);

                // Slot effects are added to the background after the text child is attached, so
                // addEffect can copy the suitable kinds down to the text.
                for (EffectGenerator eg : slot.effects()) {
                    addEffect(backgroundInterval, eg.getEffectBundleStrategy(), eg.getStartTimeMs(), eg.getDurationMs(), eg.getExtra());
                }

                return backgroundInterval;
            }
        };
    }

    /**
     * Same as the insert-text creator but built on an ExtensionInterval, which isVideoVideoCombo
     * treats as video when it sits next to a video.
     */
    private IVisualIntervalBaseCreator getSectionExtensionIntervalCreator(final String text, final TextType textType) {
        return new IVisualIntervalBaseCreator() {
            @Override
            public VisualIntervalBase createVisualIntervalBase(Context context, ContentSlot slot, Orientation orientation) {
                // ExtensionInterval for animations
                ExtensionInterval extensionInterval = new ExtensionInterval(slot.startTimeMs(), slot.durationMs());

                // Text Interval (child of ExtensionInterval)
                TextRendererInfoGenerator newRenderInfoGenerator = new TextRendererInfoGenerator(DecorationType.NONE, textType);
                TextInterval interval = new TextInterval(extensionInterval.getDurationMs(), 0, text, newRenderInfoGenerator.generate(), orientation);
                OverlayIntervalLayouter.setupInsertText(interval, orientation);

                List<EffectGenerator> effectList = new ArrayList<EffectGenerator>();
                // Fade the text in and out
                effectList.add(new EffectGenerator(0, SHORT_FADE_DURATION, null, EffectGenerator.STRATEGY_FADE_IN));
                effectList.add(new EffectGenerator(extensionInterval.getDurationMs() - SHORT_FADE_DURATION,
                        SHORT_FADE_DURATION, null, EffectGenerator.STRATEGY_FADE_OUT));

                for (EffectGenerator eg : effectList) {
                    interval.addEffect(eg.generate());
                }

                // Compose interval hierarchy.
                extensionInterval.addChildInterval(interval);

                for (EffectGenerator eg : slot.effects()) {
                    addEffect(extensionInterval, eg.getEffectBundleStrategy(), eg.getStartTimeMs(), eg.getDurationMs(), eg.getExtra());
                }

                return extensionInterval;
            }
        };
    }

    /**
     * Sets the interval, and then each child, to toMs. Effects ending exactly at the old end
     * follow the new end: fade-outs move by the change, and the others grow or shrink by it.
     * Example: 2000 to 3000 moves a fade-out at 1500 to 2500 and stretches a 0–2000 effect to
     * 0–3000.
     */
    private void changeDuration(VisualIntervalBase interval, int toMs) {
        int delta = toMs - interval.getDurationMs();
        for (Effect effect : interval.effects()) {
            // Only effects ending exactly at the old end are changed; effects ending earlier keep
            // their timing.
            if (effect.startTimeMs + effect.durationMs == interval.getDurationMs()) {
                int newStartTime = effect.startTimeMs;
                int newDuration = effect.durationMs;
                if (((ResolvableVisualEffectBundle) effect.effectType).isFadeOutEffect()) {
                    newStartTime += delta;
                } else {
                    newDuration += delta;
                }
                // The re-timed copy is added before the old effect is removed, so the effect kind
                // keeps its place in the interval.
                interval.addVisualEffect((ResolvableVisualEffectBundle) effect.effectType, newStartTime, newDuration);
                interval.removeEffect(effect);
            }
        }
        interval.changeDurationMs(toMs);

        for (VisualIntervalBase child : interval.childInterval()) {
            // Children get the same absolute duration as the parent, not one reduced by their own
            // start offset.
            changeDuration(child, toMs);
        }
    }

    /**
     * Pulls the cut start earlier when the cut window would run past the end of the source.
     * Example: source 10000, cut start 8000, slot 4000 gives a cut end of 12000, so the cut start
     * becomes 6000. Without metadata the cut start is unchanged.
     */
    private void adjustCutStart(Context context, VideoInterval interval, int toMs) {
        VideoMeta videoMeta = VideoMetaGetterUtils.getVideoMeta(context, Uri.parse(interval.contentUri));
        if (videoMeta != null) {
            int cutEnd = interval.cutStartMs() + toMs;
            if (videoMeta.durationMs < cutEnd) {
                interval.changeCutStartMs(interval.cutStartMs() - (cutEnd - videoMeta.durationMs));
            }
        }
    }
}
