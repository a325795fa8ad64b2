/*
 * Turns a DigestVideoSaverInput into a configured DigestVideoSaver. create applies the optional
 * output size, frame rate and bitrate, the project's orientation and the audio format of the first
 * BGM clip. It then installs callbacks that build sequencer inputs from the project. Those
 * callbacks hold the context and project and read the project's interval lists only when the saver
 * invokes them, so the lists as they stand at that moment are what gets encoded.
 */
package com.velnenor.moviecreator.rmm.saver;

import android.content.Context;
import android.media.MediaFormat;

import com.velnenor.moviecreator.rmm.codec.digest.AudioSequencerClient;
import com.velnenor.moviecreator.rmm.codec.digest.VideoSequencerClient;
import com.velnenor.moviecreator.rmm.codec.util.MediaFormatGetter;
import com.velnenor.moviecreator.rmm.project.BgmInterval;
import com.velnenor.moviecreator.rmm.project.Project;
import com.velnenor.moviecreator.rmm.project.ProjectSequencerInputCreator;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.moviecreator.rmm.sequencer.AudioSequencer;
import com.velnenor.moviecreator.rmm.sequencer.VideoSequencer;

import java.util.List;

class DigestVideoSaverCreator {

    public static DigestVideoSaver create(final Context context, final DigestVideoSaverInput input) {

        DigestVideoSaver saver = new DigestVideoSaver(context, input.outputPath);

        // The four encoding values are applied only as a group. A zero in any of them, for example
        // fps 0 with a valid size, skips both setters and leaves size, bitrate and frame rate as
        // the saver already has them.
        if (input.videoLongSide != 0
                && input.videoShortSide != 0
                && input.fps != 0
                && input.bitrate != 0) {
            saver.setVideoSize(input.videoLongSide, input.videoShortSide, input.bitrate);
            saver.setVideoFps(input.fps);
        }

        final Project project = input.project;

        saver.setMovieOrientation(project.orientation());

        // A null result means the project has no BGM intervals, and then no BGM format is passed
        // to the saver.
        MediaFormat bgmMediaFormat = getMediaFormat(context, project);
        if (bgmMediaFormat != null) {
            saver.setBgmMediaFormat(bgmMediaFormat);
        }

        // The main track intervals feed both the video main track here and the content audio
        // below, so the same intervals drive the picture and its sound.
        saver.setVideoSequencerInputCreator(
                new VideoSequencerClient.IVideoSequencerInputCreator() {

                    @Override
                    public List<VideoSequencer.VideoSequencerInput> createForMainTrack() {
                        return ProjectSequencerInputCreator.createForMainTrack(context,
                                project.mainTrackIntervals(), true);
                    }

                    @Override
                    public List<VideoSequencer.VideoSequencerInput> createForOverlayTrack() {
                        return ProjectSequencerInputCreator.createForOverlayTrack(context,
                                project.overlayTrackIntervals());
                    }
                });
        saver.setAudioSequencerInputCreator(
                new AudioSequencerClient.IAudioSequencerInputCreator() {

                    @Override
                    public List<AudioSequencer.AudioSequencerInput> createForBgm() {
                        return ProjectSequencerInputCreator.createForBgmAudio(context,
                                project.bgmIntervals());
                    }

                    @Override
                    public List<AudioSequencer.AudioSequencerInput> createForContents() {
                        return ProjectSequencerInputCreator.createForContentAudio(context,
                                project.mainTrackIntervals());
                    }
                });

        return saver;
    }

    private static MediaFormat getMediaFormat(final Context context,
            Project<VisualIntervalBase, VisualIntervalBase, BgmInterval> project) {

        // Only the first BGM interval's URI is probed, so the format set on the saver comes from
        // that one clip whatever the others contain.
        if (project.bgmIntervals().size() > 0) {
            return MediaFormatGetter
                    .getAudioMediaFormat(context, project.bgmIntervals().get(0).getUri());
        }

        return null;
    }


    static class DigestVideoSaverInput {

        final boolean isShare;

        final String outputPath;

        /**
         * Long and short sides are given independently of orientation; the project's orientation
         * reaches the saver separately through setMovieOrientation.
         */
        final int videoLongSide;

        final int videoShortSide;

        final int fps;

        final int bitrate;

        public final Project<VisualIntervalBase, VisualIntervalBase, BgmInterval> project;

        DigestVideoSaverInput(
                Project<VisualIntervalBase, VisualIntervalBase, BgmInterval> project,
                String outputPath,
                int videoLongSide,
                int videoShortSide,
                int fps,
                int bitrate,
                boolean isShare) {
            this.project = project;
            this.outputPath = outputPath;
            this.videoLongSide = videoLongSide;
            this.videoShortSide = videoShortSide;
            this.fps = fps;
            this.bitrate = bitrate;
            this.isShare = isShare;
        }
    }
}
