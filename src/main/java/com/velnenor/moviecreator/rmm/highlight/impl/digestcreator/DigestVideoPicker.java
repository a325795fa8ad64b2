/*
 * Turns a set of videos into picked clip ranges using the digest creator. pickup asks
 * DigestCreatorInvoker for one parsed storyboard per batch, then walks each storyboard's timeline
 * cuts. Each cut is resolved to its video resource, and from there, by matching path strings, back
 * to the VideoData it came from, to fill in duration, date, data and source fields. The parser is
 * built once per picker and shared by its pickup calls, while a new invoker is made per call
 * around the caller's DigestCreator.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.digestcreator;

import android.content.Context;

import com.draratro.digestmeta.DigestResources;
import com.draratro.digestmeta.DigestTimeline;
import com.draratro.digestmeta.ResourceBase;
import com.draratro.digestmeta.ResourceVideo;
import com.draratro.digestmeta.TimelineCut;
import com.draratro.digestmeta.TimelineObjBase;
import com.draratro.livecomic.DigestCreator;
import com.draratro.livecomic.DigestScoreXmlParser;
import com.draratro.livecomic.StoryboardXmlParser;
import com.velnenor.moviecreator.rmm.highlight.IHighlightPicker;
import com.velnenor.moviecreator.rmm.highlight.PickedVideo;
import com.velnenor.moviecreator.rmm.highlight.impl.VideoData;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogDump;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class DigestVideoPicker {

    private static final String TAG = " HLC";

    private static final int SHORTEST_CUT = 1_000; // 1sec. If the cut duration is less than this, picker does not pick up.

    private DigestCreatorResultParser mResultParser;

    DigestVideoPicker() {
        mResultParser = new DigestCreatorResultParser(
                new DigestScoreXmlParser(),
                new StoryboardXmlParser()
        );
    }

    /**
     * @param source    A set of target videos
     * @param highlightType the type of created clips
     * @param minVideoCount score adjusted cut durations are used if there are fewer videos than this
     * @return A set of picked videos
     */
    Set<PickedVideo> pickup(
            DigestCreator digestCreator,
            Set<VideoData> source,
            IHighlightPicker.HighlightType highlightType,
            int minVideoCount,
            int cutLength,
            Context context) {
        Set<PickedVideo> results = new HashSet<>();

        // Score-adjusted durations are requested only for small sets: with minVideoCount 5, three
        // videos give true and five give false.
        boolean isDigest = false;
        if (source.size() < minVideoCount) {
            isDigest = true;
        }

        DigestCreatorInvoker invoker = new DigestCreatorInvoker(digestCreator, mResultParser);
        // cutLength becomes the total-duration parameter, raised to at least 1000 by the basic
        // config. An empty result set means no batch produced a parsed digest.
        Set<DigestInfo> digestInfos = invoker.invoke(
                source,
                highlightType,
                isDigest,
                cutLength,
                context
        );

        if (digestInfos.size() > 0) {
            for (DigestInfo digestInfo : digestInfos) {
                List<ResourceVideo> resourceVideos = dumpDigestResources(digestInfo.storyBoard
                        .getDigestResources());
                List<TimelineCut> timelineRef =
                        dumpDigestTimelines(digestInfo.storyBoard.getDigestTimeline());

                for (TimelineCut timeline : timelineRef) {
                    // ref_id is parsed as an int and used as an index into the filtered video-only
                    // list, not the full resource list. A non-numeric id throws
                    // NumberFormatException, and an out-of-range one throws
                    // IndexOutOfBoundsException.
                    String sourcePath =
                            resourceVideos.get(Integer.parseInt(timeline.getRef_id())).getSrc();

                    int timelineSelStart = timeline.getSel_start();
                    int timelineSelEnd = timeline.getSel_end();

                    // Lookups match VideoData.uri against the resource's src path. With no match
                    // the duration is -1, so the shift below is skipped.
                    int duration = getDurationFromList(source, sourcePath);
                    // Moves the selection 500 later when it still ends within the video: a
                    // 2000–5000 selection in a 6000 video becomes 2500–5500, while in a 5300 video
                    // it stays put.
                    if (timelineSelEnd + 500 <= duration) {
                        timelineSelStart += 500;
                        timelineSelEnd += 500;
                    }
                    long takenDate = getTakenDateFromList(source, sourcePath);
                    String sourceUri = getDataFromList(source, sourcePath);
                    String boundSourceId = getSourceFromList(source, sourcePath);
                    String boundSourceExtra = getSourceExtraFromList(source, sourcePath);

                    // The shift leaves the length unchanged, so this filter sees the storyboard's
                    // original span; a 2000–2800 cut (800) is dropped.
                    if (timelineSelEnd - timelineSelStart >= SHORTEST_CUT) {
                        results.add(
                                new PickedVideo(
                                        takenDate,
                                        duration,
                                        sourcePath,
                                        sourceUri,
                                        timelineSelStart,
                                        timelineSelEnd,
                                        boundSourceId,
                                        boundSourceExtra
                                )
                        );
                    }
                }

            }
        }
        Dog.d(TAG).arg("targets", new DogDump(source, false)).res(new DogDump(results, false)).pet();
        return results;
    }

    /**
     * Each lookup scans the whole set linearly for every cut, and when several entries share a
     * uri, the first in set iteration order wins. A miss returns -1 here and for the taken date,
     * an empty string for data, and null for the source id and extra.
     */
    private int getDurationFromList(
            Set<VideoData> dataSet,
            String uri
    ) {
        int duration = -1;

        for (VideoData d : dataSet) {
            if (d.uri.equals(uri)) {
                duration = d.durationMs;
                break;
            }
        }

        return duration;
    }

    private String getDataFromList(
            Set<VideoData> dataSet,
            String uri
    ) {
        String retData = "";

        for (VideoData d : dataSet) {
            if (d.uri.equals(uri)) {
                retData = d.data;
                break;
            }
        }

        return retData;
    }

    private long getTakenDateFromList(
            Set<VideoData> dataSet,
            String uri
    ) {
        long takenDate = -1;

        for (VideoData d : dataSet) {
            if (d.uri.equals(uri)) {
                takenDate = d.takenDate;
                break;
            }
        }

        return takenDate;
    }

    private String getSourceFromList(
            Set<VideoData> dataSet,
            String uri
    ) {
        String sourceId = null;

        for (VideoData d : dataSet) {
            if (d.uri.equals(uri)) {
                sourceId = d.source;
                break;
            }
        }

        return sourceId;
    }

    private String getSourceExtraFromList(
            Set<VideoData> dataSet,
            String uri
    ) {
        String sourceExtra = null;

        for (VideoData d : dataSet) {
            if (d.uri.equals(uri)) {
                sourceExtra = d.sourceExtra;
                break;
            }
        }

        return sourceExtra;
    }

    /**
     * Keeps only ResourceVideo entries in their original order, so indices here shift past any
     * other resource types that precede them.
     */
    private List<ResourceVideo> dumpDigestResources(DigestResources resources) {
        List<ResourceVideo> list = new ArrayList<>();

        for (int i = 0; i < resources.getListResources().size(); i++) {
            ResourceBase resourceRef =
                    resources.getListResources().get(i);
            if (resourceRef instanceof ResourceVideo) {
                list.add((ResourceVideo) resourceRef);
            }
        }

        return list;
    }

    /**
     * Keeps only TimelineCut entries, in timeline order; other timeline objects are ignored.
     */
    private List<TimelineCut> dumpDigestTimelines(DigestTimeline timeline) {

        List<TimelineCut> list = new ArrayList<>();

        for (int i = 0; i < timeline.getListTimelineObj().size(); i++) {
            TimelineObjBase objBase = timeline.getListTimelineObj().get(i);
            if (objBase instanceof TimelineCut) {
                list.add((TimelineCut) objBase);
            }
        }

        return list;
    }

}
