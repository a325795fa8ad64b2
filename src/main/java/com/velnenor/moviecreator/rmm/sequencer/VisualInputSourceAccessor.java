/*
 * Moves timed visual input sources through STOPPED, PREPARED and ACTIVE as playback time advances,
 * and tells the renderer which ones to draw. Entries from the main and overlay tracks share one
 * list. Each time update first retires entries whose end has passed, then starts sources whose
 * prepare window has been reached, then activates those whose start has come and gives every live
 * source its local time. Dynamic sources are capped by a counter that rises when one is started
 * and falls when a source reports its release. Every public method except the constructor is
 * synchronized on the accessor, and the release listener locks the same object, so the list and
 * the counter change under one lock.
 */
package com.velnenor.moviecreator.rmm.sequencer;

import android.content.Context;

import com.velnenor.moviecreator.rmm.inputsource.VisualInputSource;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogDump;
import com.velnenor.moviecreator.rmm.renderer.RendererManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Assist class bridging between Sequencer and InputSource.
 * The accessor is held by a sequencer.
 */
class VisualInputSourceAccessor {
    /**
     * Cap on dynamic sources that are started and not yet released; further dynamic entries are
     * skipped until a release lowers the count.
     */
    private static final int MAX_NUM_OF_VIDEO_INPUT_SOURCE = 2;
    private RendererManager mRenderer;
    private List<VideoSequencer.VideoSequencerInput> mInputSourceDataList;
    /**
     * Raised in prepareInputSourcesIfNeeded and lowered by mReleaseListener, both under the
     * accessor lock; the listener never takes it below zero.
     */
    private AtomicInteger mNumOfVideoInputSource = new AtomicInteger();
    private boolean mSave;
    private VisualInputSource.OnFrameReadyListener mFrameReadyListener;
    private int mWidth;
    private int mHeight;
    private int mOrientationHint;

    /**
     * Constructor.
     * @param renderer {@link com.velnenor.moviecreator.rmm.renderer.RendererManager}
     * @param frameReadyListener Frame ready listener.
     * @param save Passed to input sources when they are stopped.
     * @param width Width in pixel
     * @param height Height in pixel
     * @param orientationHint Orientation hint, in degree +x notation.
     */
    public VisualInputSourceAccessor(RendererManager renderer, VisualInputSource.OnFrameReadyListener frameReadyListener, boolean save, int width, int height, int orientationHint) {
        mInputSourceDataList = new ArrayList<>();
        mRenderer = renderer;
        mFrameReadyListener = frameReadyListener;
        mSave = save;
        mWidth = width;
        mHeight = height;
        mOrientationHint = orientationHint;
    }

    /**
     * Appends rather than replaces, so calling twice holds both lists; the return covers only this
     * call's inputs, e.g. ends of 3,000,000 and 5,000,000 give 5,000,000, which VideoSequencer
     * keeps as its total time.
     */
    public synchronized long setMainTrackVideoSequencerInputs(Context context, List<VideoSequencer.VideoSequencerInput> sequencerInputs) {
        mInputSourceDataList.addAll(sequencerInputs);
        Dog.v("PLYR").arg("sequencerInputs", sequencerInputs.size())
                .msg("Holding %d Input Source(s).", mInputSourceDataList.size())
                .msg("Dump sequencer inputs.").msg(new DogDump(mInputSourceDataList, true))
                .pet();

        return getHighlightTotalTimeUs(sequencerInputs);
    }

    /**
     * Largest end time in the list, whatever the order; an empty list gives 0.
     */
    private long getHighlightTotalTimeUs(List<VideoSequencer.VideoSequencerInput> sequencerInputs) {
        long totalTimeUs = 0;
        for (VideoSequencer.VideoSequencerInput input : sequencerInputs) {
            if (totalTimeUs < input.getEndTimeUs()) {
                totalTimeUs = input.getEndTimeUs();
            }
        }
        return totalTimeUs;
    }

    /**
     * Overlay entries join the same list after the main ones and are scheduled the same way, but
     * they add nothing to the returned total time.
     */
    public synchronized void setOverlayTrackVideoSequencerInputs(Context context, List<VideoSequencer.VideoSequencerInput> sequencerInputs) {
        mInputSourceDataList.addAll(sequencerInputs);
        Dog.v("PLYR").arg("sequencerInputs", sequencerInputs.size())
                .msg("Holding %d Input Source(s).", mInputSourceDataList.size())
                .msg("Dump sequencer inputs.").msg(new DogDump(mInputSourceDataList, true))
                .pet();
    }

    /**
     * Stops each held source, including STOPPED entries never started, then empties the list; the
     * dynamic count is not reset here and only falls through release callbacks.
     */
    public synchronized void stop() {
        for(VideoSequencer.VideoSequencerInput data : mInputSourceDataList) {
            VisualInputSource source = data.getSource();
            source.stop(mSave);
        }

        mInputSourceDataList.clear();
    }

    /**
     * Same cycle as updateTime, but sources started during this call get first-frame sync turned
     * on.
     */
    public synchronized void prepare(long timeUs) {
        updateTime(timeUs, true);
    }

    public synchronized void updateTime(long timeUs) {
        updateTime(timeUs, false);
    }

    /**
     * Preparing before doUpdateTime lets an entry whose prepare time and start time have both
     * passed be started and activated in the same call.
     */
    private void updateTime(long timeUs, boolean firstFrameSync) {
        cleanupInputSources(timeUs);
        prepareInputSourcesIfNeeded(timeUs, firstFrameSync);
        doUpdateTime(timeUs);
    }

    /**
     * True only when this source's entry is ACTIVE and every ACTIVE source reports up to date, so
     * VideoSequencer draws only once all visible layers have caught up.
     */
    public synchronized boolean isReadyToRender(VisualInputSource source) {
        return isActive(source) && isReadyToRender();
    }

    /**
     * End time of the last entry in list order, not the largest end; 0 when the list is empty.
     */
    public synchronized long getDuration() {
        if(mInputSourceDataList.size() > 0) {
            return mInputSourceDataList.get(mInputSourceDataList.size() - 1).getEndTimeUs();
        } else {
            return 0;
        }
    }

    /**
     * Only PREPARED and ACTIVE entries are listed.
     */
    public synchronized String dump() {
        StringBuffer buf = new StringBuffer();

        buf.append("\ndump not stopped InputSourceData start...\n");
        for (VideoSequencer.VideoSequencerInput data : mInputSourceDataList) {
            if (data.getState() != SequencerInput.State.STOPPED) {
                buf.append("\n");
                buf.append(data.toString());
                buf.append("\n");
            }
        }
        buf.append("\ndump not stopped InputSourceData end...\n");

        return buf.toString();
    }

    public synchronized List<Integer> getActiveSourceHashCodeList(long timeUs) {
        List<Integer> list = new ArrayList<>();

        for (VideoSequencer.VideoSequencerInput data : mInputSourceDataList) {
            // The start and the end are both inclusive, so at timeUs equal to start the input
            // is listed, as it is activated then.
            if (timeUs >= data.getStartTimeUs() && timeUs <= data.getEndTimeUs()) {
                list.add(data.getSource().hashCode());
            }
        }

        return list;
    }

    /**
     * Checks whether current target source is rendered.
     * @return Return to true if rendered.
     */
    public synchronized boolean isUpToDate(VisualInputSource inputSource) {
        // Matches by reference, not equals; true if any ACTIVE entry holding this source reports
        // up to date.
        boolean isUpToDate = false;

        for(VideoSequencer.VideoSequencerInput data : mInputSourceDataList) {
            if(data.getSource() == inputSource && data.getState() == SequencerInput.State.ACTIVE) {
                if(data.getSource().isUpToDate()) {
                    isUpToDate = true;
                }
            }
        }

        return isUpToDate;
    }

    // The last matching entry decides whether the source is active.
    private boolean isActive(VisualInputSource source) {
        boolean active = false;

        for(VideoSequencer.VideoSequencerInput data : mInputSourceDataList) {
            if(data.getSource() == source) {
                if (data.getState() == SequencerInput.State.ACTIVE) {
                    active = true;
                } else {
                    active = false;
                }
            }
        }

        return active;
    }

    private boolean isReadyToRender() {
        // Starts true, so with no ACTIVE entries the result is true.
        boolean ready = true;

        for(VideoSequencer.VideoSequencerInput data : mInputSourceDataList) {
            if(data.getState() == SequencerInput.State.ACTIVE) {
                if (!data.getSource().isUpToDate()) {
                    ready = false;
                }
            }
        }

        return ready;
    }

    private void cleanupInputSources(long timeUs) {
        // Expired entries are removed after the loop, since removing from an ArrayList inside a
        // for-each loop throws ConcurrentModificationException.
        List<VideoSequencer.VideoSequencerInput> finishedInputSources = new ArrayList<>();

        for(VideoSequencer.VideoSequencerInput data : mInputSourceDataList) {
            // Strict comparison keeps an entry active at a time equal to its end; only ACTIVE
            // entries expire here, so a PREPARED entry past its end stays in the list and keeps
            // receiving time updates.
            if(data.getState() == SequencerInput.State.ACTIVE &&
                    timeUs > data.getEndTimeUs()) {
                data.setState(SequencerInput.State.STOPPED);
                mRenderer.deactivateInputSource(data.getSource());
                data.getSource().stop(mSave);
                finishedInputSources.add(data);
            }
        }
        mInputSourceDataList.removeAll(finishedInputSources);
    }

    private void prepareInputSourcesIfNeeded(long timeUs, boolean firstFrameSync) {
        for(VideoSequencer.VideoSequencerInput data : mInputSourceDataList) {
            // Window runs from the prepare time to the end, both inclusive; e.g. prepare
            // 1,000,000, start 1,500,000, end 4,000,000: an update at 1,200,000 starts the source
            // and marks it PREPARED.
            if(data.getState() == SequencerInput.State.STOPPED && timeUs >= data.getTimeToPrepareUs() && timeUs <= data.getEndTimeUs()) {

                // An over-cap dynamic entry stays STOPPED, so a later update retries it once a
                // release has lowered the count.
                if(data.getSource().isDynamic() && mNumOfVideoInputSource.get() >= MAX_NUM_OF_VIDEO_INPUT_SOURCE) {
                    continue;
                } else if(data.getSource().isDynamic()) {
                    mNumOfVideoInputSource.set(mNumOfVideoInputSource.get() + 1);
                }

                VisualInputSource source = data.getSource();
                source.setOnFrameReadyListener(mFrameReadyListener);
                source.setReleaseListener(mReleaseListener);
                // Position inside the entry: seeking to 3,500,000 with start 2,000,000 gives
                // 1,500,000, while preparing ahead of the start gives 0.
                long startTimeUs = Math.max(timeUs - data.getStartTimeUs(), 0);
                source.setStartTime(startTimeUs);
                source.setFirstFrameSync(firstFrameSync);
                source.start(mWidth, mHeight, mOrientationHint);
                data.setState(SequencerInput.State.PREPARED);
                Dog.d("PLYR").arg("timeUs", timeUs).arg("prepare", firstFrameSync).msg("%s Prepared.", source).pet();
            }
        }
    }

    private void doUpdateTime(long timeUs) {
        for(VideoSequencer.VideoSequencerInput data : mInputSourceDataList) {
            if(data.getState() == SequencerInput.State.STOPPED) {
                continue;
            }

            if (data.getState() == SequencerInput.State.PREPARED &&
                    timeUs >= data.getStartTimeUs() && timeUs <= data.getEndTimeUs()) {
                VideoSequencer.VideoSequencerInput parent = data.getParent();
                // The parent's extension is built with no parent of its own, so only one level of
                // transition input is passed.
                RendererManager.VisualInputSourceExtension parentExtension = null;
                if(parent != null) {
                    // If the input source has a parent, then it should have Transition Shader.
                    parentExtension = new RendererManager.VisualInputSourceExtension(
                            parent.getSource(),
                            parent.getStartTimeUs(),
                            null);
                }
                RendererManager.VisualInputSourceExtension extension = new RendererManager.VisualInputSourceExtension(
                        data.getSource(),
                        data.getStartTimeUs(),
                        parentExtension);

                mRenderer.activateInputSource(extension);
                data.setState(SequencerInput.State.ACTIVE);
            }

            // Every PREPARED or ACTIVE entry gets its local time, clamped to 0 before its start,
            // so a prepared source waits at its first frame.
            long startTimeUs = Math.max(timeUs - data.getStartTimeUs(), 0);
            data.getSource().updateTime(startTimeUs);
        }
    }

    /**
     * Listener to catch event when input source is released.
     * When a dynamic input source is released, the count of dynamic input sources is decremented.
     */
    private VisualInputSource.onReleaseListener mReleaseListener = new VisualInputSource.onReleaseListener() {
        @Override
        public void onRelease(final boolean dynamic) {
            // Takes the accessor lock so the count cannot change partway through a prepare pass.
            synchronized (VisualInputSourceAccessor.this) {
                if(dynamic) {
                    // Keeps the count from going below zero; an unmatched release only logs a
                    // warning.
                    if (mNumOfVideoInputSource.get() > 0) {
                        mNumOfVideoInputSource.set(mNumOfVideoInputSource.get() - 1);
                    } else {
                        Dog.w("PLYR").msg("Has no Video Input Source(s) unexpectedly.").pet();
                    }
                }
            }
        }
    };
}
