/*
 * Builds sequencer inputs from project intervals, turning millisecond interval times into
 * microsecond start, end and prepare times. The main track walks each top-level visual interval
 * and then its children depth-first. Each parent input is added before its children, and children
 * are placed relative to the accumulated start of their ancestors. One pair of static and dynamic
 * prepare times is threaded through the whole walk, across top-level intervals too. Overlays and
 * BGM map one input per interval, content audio comes from sound-enabled video intervals only, and
 * all methods are static with no state kept between calls.
 */
package com.velnenor.moviecreator.rmm.project;

import android.content.Context;
import android.net.Uri;
import android.support.v4.util.Pair;

import com.velnenor.moviecreator.rmm.effects.AudioEffect;
import com.velnenor.moviecreator.rmm.inputsource.AudioInputSource;
import com.velnenor.moviecreator.rmm.inputsource.VisualInputSource;
import com.velnenor.moviecreator.rmm.interval.IntervalBoundary;
import com.velnenor.moviecreator.rmm.interval.impl.TrimInterval;
import com.velnenor.moviecreator.rmm.sequencer.AudioSequencer.AudioSequencerInput;
import com.velnenor.moviecreator.rmm.sequencer.VideoSequencer.VideoSequencerInput;
import com.velnenor.moviecreator.rmm.util.PreferenceDataUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("PMD.UseUtilityClass")
public class ProjectSequencerInputCreator {

    /**
     * Offset added to the prepare time of each input.
     */
    private static final int LOAD_TIME_OFFSET = 0;

    /**
     * The root of each tree gets level getMaxTreeLevel() + 3, and each recursion step passes one
     * less. For example, a value of 2 gives the root 5, its children 4 and its grandchildren 3;
     * the level becomes the layer of the input source.
     */
    public static List<VideoSequencerInput> createForMainTrack(Context context, List<VisualIntervalBase> timeline, boolean isHighSpec) {
        List<VideoSequencerInput> inputList = new ArrayList<>();
        // Both prepare times start at 0. The pair returned for one top-level interval seeds the
        // next, so only the first static and the first dynamic input of the whole timeline are
        // prepared at 0 in low-spec mode.
        Pair<Long, Long> prepareTimeData = new Pair<Long, Long>((long)0, (long)0);
        for (VisualIntervalBase interval : timeline) {
            int level = interval.getMaxTreeLevel() + 3;
            prepareTimeData = doGetMainTrackInputSourceDataList(context, inputList, interval, null, level, 0,
                    prepareTimeData.first, prepareTimeData.second, isHighSpec);
        }
        return inputList;
    }

    /**
     * Every overlay gets layer 0 and is prepared at its own start. For example, a start of 1500 ms
     * and a duration of 2000 ms give 1,500,000 to 3,500,000 µs.
     */
    public static List<VideoSequencerInput> createForOverlayTrack(Context context, List<VisualIntervalBase> overlays) {
        List<VideoSequencerInput> inputList = new ArrayList<>();
        int layer = 0;
        for (VisualIntervalBase interval : overlays) {
            VisualInputSource inputSource = interval.createInputSource(context, layer);
            long startTimeUs = 1000L * interval.getStartTimeMs();
            long endTimeUs = startTimeUs + 1000L * interval.getDurationMs();
            VideoSequencerInput input = new VideoSequencerInput(inputSource, startTimeUs, endTimeUs);
            input.setTimeToPrepareUs(startTimeUs);
            inputList.add(input);
        }
        return inputList;
    }

    /**
     * @return staticPrepareTimeUs, dynamicPrepareTimeUs
     */
    private static Pair<Long, Long> doGetMainTrackInputSourceDataList(Context context,
                                                                      List<VideoSequencerInput> videoSequencerInputList,
                                                                      VisualIntervalBase current,
                                                                      VideoSequencerInput parent,
                                                                      int level,
                                                                      int timePosMs,
                                                                      long staticPrepareTimeUs,
                                                                      long dynamicPrepareTimeUs,
                                                                      boolean isHighSpec) {
        // The tree level is passed as the layer of the input source.
        VisualInputSource inputSource = current.createInputSource(context, level);
        inputSource.setStrictFrameSync(isHighSpec);
        // timePosMs is the sum of the ancestors' start times. For example, a parent at 2000 ms and
        // a child at 500 ms give a child start of 2,500,000 µs.
        long startTimeUs = 1000L * (timePosMs + current.getStartTimeMs());
        // The end comes from the input source's own duration, not from the interval's
        // getDurationMs as in the other methods.
        long endTimeUs = startTimeUs + inputSource.getDurationUs();
        VideoSequencerInput videoSequencerInput = new VideoSequencerInput(inputSource, startTimeUs, endTimeUs);
        videoSequencerInput.setParent(parent);
        // In low-spec mode an input is prepared at the start of the previous input of the same
        // kind. For example, static inputs starting at 0, 4 s and 9 s get prepare times 0, 0 and 4
        // s; Math.max keeps the value non-negative.
        if (isHighSpec) {
            // Prepared at its own start time.
            videoSequencerInput.setTimeToPrepareUs(startTimeUs);
        } else {
            // Prepared when the previous input of the same kind (dynamic or static) starts.
            if (inputSource.isDynamic()) {
                videoSequencerInput.setTimeToPrepareUs(Math.max(dynamicPrepareTimeUs, 0));
                dynamicPrepareTimeUs = videoSequencerInput.getStartTimeUs() + LOAD_TIME_OFFSET;
            } else {
                videoSequencerInput.setTimeToPrepareUs(Math.max(staticPrepareTimeUs, 0));
                staticPrepareTimeUs = videoSequencerInput.getStartTimeUs() + LOAD_TIME_OFFSET;
            }
        }
        // The parent is added before its children are visited, so the list is in pre-order.
        videoSequencerInputList.add(videoSequencerInput);

        // Children see prepare times already moved by their parent and by earlier siblings. The
        // final pair is returned so the caller continues the same chain.
        Pair<Long, Long> prepareTimeData = new Pair<Long, Long>(staticPrepareTimeUs, dynamicPrepareTimeUs);
        for (VisualIntervalBase child : current.childInterval()) {
            prepareTimeData = doGetMainTrackInputSourceDataList(context,
                    videoSequencerInputList,
                    child,
                    videoSequencerInput,
                    level - 1,
                    timePosMs + current.getStartTimeMs(),
                    prepareTimeData.first,
                    prepareTimeData.second,
                    isHighSpec);
        }
        return prepareTimeData;
    }

    /**
     * Each BGM interval becomes one input on layer 0, placed by its own start and duration.
     */
    public static List<AudioSequencerInput> createForBgmAudio(Context context, List<BgmInterval> bgms) {
        List<AudioSequencerInput> inputList = new ArrayList<>();
        for (BgmInterval interval : bgms) {
            long startTimeUs = 1000L * interval.getStartTimeMs();
            long endTimeUs = startTimeUs + 1000L * interval.getDurationMs();
            int layer = 0;
            AudioInputSource inputSource = interval.createInputSource(context, layer);
            inputList.add(new AudioSequencerInput(inputSource, startTimeUs, endTimeUs));
        }
        return inputList;
    }

    /**
     * On low-spec devices no content audio is produced, and the returned list is the shared
     * immutable empty list.
     */
    public static List<AudioSequencerInput> createForContentAudio(Context context, List<VisualIntervalBase> timeline) {
        if (PreferenceDataUtil.isLowSpec(context)) {
            return Collections.emptyList();
        }
        List<AudioSequencerInput> inputList = new ArrayList<>();
        for (VisualIntervalBase interval : timeline) {
            if (!(interval instanceof VideoInterval)) {
                continue;
            }
            VideoInterval videoInterval = (VideoInterval) interval;
            if (!videoInterval.isSoundEnable()) {
                continue;
            }
            // The timeline window is set by the interval's start time. The trim window inside the
            // media starts at cutStartMs and has the same length; for example, a cut of 3000 ms
            // and a duration of 2000 ms give 3,000,000 to 5,000,000 µs.
            long startTimeUs = 1000L * interval.getStartTimeMs();
            long endTimeUs = startTimeUs + 1000L * interval.getDurationMs();
            long start = 1000L * videoInterval.cutStartMs();
            long end = start + 1000L * videoInterval.getDurationMs();
            TrimInterval trimInterval = new TrimInterval(start, IntervalBoundary.Type.AUDIO_TIME, end, IntervalBoundary.Type.AUDIO_TIME);
            AudioInputSource inputSource = new AudioInputSource(context, Uri.parse(videoInterval.contentUri), trimInterval);
            // LOW_CONTRAST is applied from 0 to the end of the trimmed duration, so it covers the
            // whole clip.
            inputSource.addEffector(0, inputSource.getDurationUs(), AudioEffect.LOW_CONTRAST);
            inputList.add(new AudioSequencerInput(inputSource, startTimeUs, endTimeUs));
        }
        return inputList;
    }
}
