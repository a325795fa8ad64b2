/*
 * Loads a project off the main thread and wraps it in an auto-playing highlight player fragment.
 * loadInBackground reads the project from the renderer database, configured with the codecs'
 * low-spec playback flag. It hands the fragment the project's orientation, source and title, plus
 * a creator that turns the project's intervals into video and audio sequencer inputs. The loader
 * keeps no result, so every start runs a fresh load and every stop cancels the one in flight.
 */
package com.velnenor.moviecreator.rmm.player;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.velnenor.moviecreator.rmm.codec.util.CodecCapabilitiesManager;
import com.velnenor.moviecreator.rmm.project.BgmInterval;
import com.velnenor.moviecreator.rmm.project.Project;
import com.velnenor.moviecreator.rmm.project.ProjectSequencerInputCreator;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.moviecreator.rmm.renderer.project.RendererDbReader;
import com.velnenor.moviecreator.rmm.sequencer.AudioSequencer;
import com.velnenor.moviecreator.rmm.sequencer.VideoSequencer;

import java.util.List;

public class PlayerFragmentSetupTaskLoader extends AsyncTaskLoader<HighlightPlayerFragment> {

    private final long projectId;

    public PlayerFragmentSetupTaskLoader(Context context, long projectId) {
        super(context);
        this.projectId = projectId;
    }

    @Override
    public HighlightPlayerFragment loadInBackground() {
        // The codecs' low-spec playback flag configures the database reader.
        boolean lowSpecCodecForPlay = CodecCapabilitiesManager.getCodecCapabilities()
                .isLowSpecCodecForPlay();
        Project<VisualIntervalBase,VisualIntervalBase,BgmInterval> project =
                new RendererDbReader(lowSpecCodecForPlay).getProject(projectId, getContext(), true);
        // A project that cannot be read yields a null result rather than a fragment.
        if (project == null) {
            return null;
        }
        HighlightPlayerFragment fragment = HighlightPlayerFragment.createInstance(
                getSequencerInputCreator(getContext(), project),
                project.orientation(),
                project.source(),
                project.title());
        fragment.setAutoPlay(true);
        return fragment;
    }

    @Override
    protected void onStartLoading() {
        // No result is cached, so each start forces a new background load.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        // A reset also cancels any load still running.
        onStopLoading();
    }

    /**
     * Also makes the inputs of the earlier player (rmm.PlayerFragment) and the debug player.
     */
    public static PlayerEngine.ISequencerInputCreator getSequencerInputCreator(
            final Context context,
            final Project<VisualIntervalBase,VisualIntervalBase,BgmInterval> project) {
        // Inputs are rebuilt from the captured project on every call.
        return new PlayerEngine.ISequencerInputCreator() {
            @Override
            public List<VideoSequencer.VideoSequencerInput> createMainTrackVideoSequencerInputs() {
                return ProjectSequencerInputCreator.createForMainTrack(context,
                        project.mainTrackIntervals(), false);
            }

            @Override
            public List<VideoSequencer.VideoSequencerInput>
                    createOverlayTrackVideoSequencerInputs() {
                return ProjectSequencerInputCreator.createForOverlayTrack(context,
                        project.overlayTrackIntervals());
            }

            @Override
            public List<AudioSequencer.AudioSequencerInput> createBgmAudioSequencerInputs() {
                return ProjectSequencerInputCreator.createForBgmAudio(context,
                        project.bgmIntervals());
            }

            @Override
            public List<AudioSequencer.AudioSequencerInput> createContentAudioSequencerInput() {
                // Content audio is built from the main track's intervals, the same intervals that
                // feed the main video track.
                return ProjectSequencerInputCreator.createForContentAudio(context,
                        project.mainTrackIntervals());
            }
        };
    }
}
