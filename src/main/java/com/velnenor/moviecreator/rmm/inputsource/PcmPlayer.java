/*
 * Plays decoded 16-bit PCM through a streaming AudioTrack and turns the track's playback head into
 * presentation times for AVSyncInfo and the preview listener. A decoder task calls formatChanged,
 * onOutputStarted, handlePcm for each buffer, then onEos. handlePcm may mix in a background-music
 * buffer from PcmHandlerForBGM, passes the data through PcmModifier, writes it, and moves the
 * notification marker to the end of the written frames. It then applies any pause or resume
 * requests queued by other threads. The monitor guards the track, the end-of-stream flag and every
 * wait/notify hand-off.
 */
package com.velnenor.moviecreator.rmm.inputsource;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.velnenor.moviecreator.rmm.codec.PcmModifier;
import com.velnenor.moviecreator.rmm.codec.PcmSynthesis;
import com.velnenor.moviecreator.rmm.codec.PcmSynthesis.AudioBufferInfo;
import com.velnenor.moviecreator.rmm.codec.PullAudioOutputTask;
import com.velnenor.moviecreator.rmm.interval.IInterval;
import com.velnenor.moviecreator.rmm.logdog.Dog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;

/**
 * A PCM player that performs PCM handling.
 */
class PcmPlayer implements PullAudioOutputTask.PcmHandler {

    private PcmModifier mPcmModifier;

    private AudioTrack mAudioTrack;

    private IInterval mInterval;

    /**
     * Filled by pause() and resume() on caller threads and drained by handleRequests() on the
     * thread that calls handlePcm.
     */
    private BlockingQueue<Request> mRequests = new LinkedBlockingQueue<>();

    /**
     * Stays -1 until onOutputStarted() sets the first output time; the periodic callback adds its
     * interpolated offset to the head position.
     */
    private long mOriginalStartTimeUs = -1;

    private boolean mPaused;

    /**
     * Set once the last buffer is handed over; onMarkerReached clears it after releasing the
     * track, which wakes waitUntilEos().
     */
    private boolean mEosReached;

    /**
     * Frames written to the current track, counted from zero because each new track's head starts
     * at zero.
     */
    private int mFramesWritten;

    private int mSampleRate;

    private int mChannels;

    private MediaFormat mFormat;

    private PreviewPlayer.PreviewListener mPreviewListener;

    private boolean mIsPlaying;

    /**
     * Tells onEos whether the track ever reported progress; without it, waiting for the marker
     * could block forever, so onEos finishes directly.
     */
    private boolean mHasReceivedNotification;

    private PcmSynthesis mSynthesisPcm = new PcmSynthesis();

    /**
     * A rendezvous queue: each put by the BGM handler blocks until handlePcm takes the buffer, so
     * exactly one BGM buffer is mixed into each movie buffer.
     */
    private SynchronousQueue<AudioBufferInfo> mBGMBufferInfoQueue = new SynchronousQueue<>();

    private PullAudioOutputTask.PcmHandler mPcmHandlerForBGM = null;

    private AVSyncInfo mSyncInfo;

    private enum Request {
        Play,
        Pause,
        Stop
    }

    private AudioTrack.OnPlaybackPositionUpdateListener mPlaybackUpdateListener
            = new AudioTrack.OnPlaybackPositionUpdateListener() {
        @Override
        public void onPeriodicNotification(AudioTrack track) {
            mHasReceivedNotification = true;
            if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING && !mPaused) {
                // Playback head position plus the interpolated start of this output.
                long presentationTimeUs = 1000000L * track.getPlaybackHeadPosition() / mSampleRate
                        + mInterval.getPresentationTimeInterpolation(
                                mOriginalStartTimeUs - mInterval.getInBoundary().timeUs);
                mSyncInfo.updatePosition(presentationTimeUs);

                if (mPreviewListener != null) {
                    mPreviewListener.onPreviewProgress(mInterval.getOriginalTimeInterpolation(
                            presentationTimeUs) + mInterval.getInBoundary().timeUs);
                }
            }
        }

        @Override
        public void onMarkerReached(AudioTrack track) {
            Dog.d("PLYR").pet();

            synchronized (PcmPlayer.this) {
                if (mAudioTrack == null) {
                    Dog.w("PLYR").msg("The audio track has already been released.")
                            .pet();
                    return;
                }

                // The marker is placed at the last written frame, so reaching it after end of
                // stream means all audio has been heard; the player can then report the out
                // boundary and finish.
                if (mEosReached) {
                    mSyncInfo.updatePosition(Long.MAX_VALUE);

                    releaseAudioTrack();
                    if (mPreviewListener != null) {
                        mPreviewListener.onPreviewProgress(mInterval.getOutBoundary().timeUs);
                        mPreviewListener.onPreviewFinished();
                    }
                    mEosReached = false;
                }
                // Wakes waitUntilEos() and any wait in handleRequests() so they can recheck their
                // conditions.
                PcmPlayer.this.notifyAll();
            }
        }
    };

    /**
     * Creates a new instance for the BGM(type is TYPE_AUDIO_BGM).
     *
     * @return new instance for the BGM.
     */
    public PullAudioOutputTask.PcmHandler createPcmHandlerForBGM() {
        mPcmHandlerForBGM = new PcmHandlerForBGM();
        return mPcmHandlerForBGM;
    }

    /**
     * Pauses the playback.
     */
    public void pause() {
        Dog.d("PLYR").pet();

        synchronized (this) {
            // A pause after end of stream is ignored, so handleRequests() never waits on a paused
            // track that will not be resumed.
            if (mEosReached) {
                return;
            }
        }

        mRequests.add(Request.Pause);

        synchronized (this) {
            notifyAll();
        }
    }

    /**
     * Resume the playback.
     */
    public void resume() {
        Dog.d("PLYR").pet();

        mRequests.add(Request.Play);

        synchronized (this) {
            notifyAll();
        }
    }

    @Override
    public synchronized void formatChanged(MediaFormat format) {
        Dog.d("PLYR").arg("format", format).pet();

        // The old track is replaced because sample rate and channel count come from the format;
        // playback restarts only when it had already begun and is not paused.
        releaseAudioTrack();
        mAudioTrack = setupAudioTrack(format, mPlaybackUpdateListener);
        mFormat = format;
        mFramesWritten = 0;
        if (mIsPlaying && !mPaused) {
            mAudioTrack.play();
        }

        //case type is "movie's audio".
        mSynthesisPcm.formatChanged(format, "TYPE_MOVIE_AUDIO");
    }

    @Override
    public void handlePcm(byte[] pcmBlock, MediaCodec.BufferInfo bufferInfo) {
        Dog.d("PLYR").pet();

        if(mPcmHandlerForBGM != null) {
            try {
                // Blocks until the BGM handler supplies its next buffer. If the mixed result has a
                // different length, bufferInfo.size is updated so later steps use the new size.
                AudioBufferInfo audioBufferInfo = mBGMBufferInfoQueue.take();
                AudioBufferInfo movieAudioInfo = new AudioBufferInfo(pcmBlock, bufferInfo);
                byte[] synthesizedBuffer = mSynthesisPcm.synthesizePcmData(movieAudioInfo,
                        audioBufferInfo);
                if (synthesizedBuffer.length == bufferInfo.size) {
                    pcmBlock = synthesizedBuffer;
                } else {
                    pcmBlock = synthesizedBuffer;
                    bufferInfo.size = synthesizedBuffer.length;
                }
            } catch (InterruptedException e) {
                Dog.d("PLYR").msg("Got interruption.").pet();
                Thread.currentThread().interrupt();
            }
        }

        // A null result from the modifier is treated as end of stream; nothing is written and the
        // marker stays where it was.
        byte[] output = mPcmModifier.modifyPcm(pcmBlock, mFormat, bufferInfo, mInterval);
        synchronized (this) {
            if (output == null) {
                bufferInfo.flags |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                mEosReached = true;
                return;
            }

            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                mEosReached = true;
            }
        }
        // The marker is set to the frames already written before this write, then moved to the new
        // end afterwards.
        setNotificationMarkerPosition(mFramesWritten);

        int removedBytes = 0;
        int remainingBytes = output.length;
        while (!Thread.currentThread().isInterrupted()) {
            int result;
            synchronized (this) {
                if (mAudioTrack == null) {
                    return;
                }
                // The write runs under the monitor so the track cannot be released mid-call; a
                // null track means playback was stopped, so the buffer is dropped.
                result = mAudioTrack.write(output, removedBytes, remainingBytes);
            }
            if (result == AudioTrack.ERROR_INVALID_OPERATION
                    || result == AudioTrack.ERROR_BAD_VALUE) {
                Dog.a("PLYR")
                        .msg("Failed to write to the audio track (%d).", result).pet();
                return;
            }
            removedBytes += result;
            remainingBytes -= result;
            // Playback starts only once the first buffer is fully queued or a write accepts zero
            // bytes, so the track does not start empty.
            if (!mIsPlaying && (remainingBytes == 0 || result == 0)) {
                mIsPlaying = true;
                synchronized (this) {
                    if (mAudioTrack != null) {
                        mAudioTrack.play();
                    }
                }
                if (mPreviewListener != null) {
                    mPreviewListener.onPreviewStarted();
                }
            }
            if (remainingBytes == 0) {
                break;
            }
        }

        // Two bytes per 16-bit sample per channel: 4,096 stereo bytes give 4,096 / 2 / 2 = 1,024
        // frames.
        mFramesWritten += removedBytes / 2 / mChannels;
        setNotificationMarkerPosition(mFramesWritten);

        handleRequests();
    }

    @Override
    public void onEos(MediaCodec.BufferInfo bufferInfo) {
        Dog.d("PLYR").pet();

        if (mHasReceivedNotification) {
            // Notifications arrived, so the marker callback will clear mEosReached; this blocks
            // the decoder thread until the track has played out.
            waitUntilEos();
        } else {
            if (mPreviewListener != null) {
                mPreviewListener.onPreviewProgress(mInterval.getOutBoundary().timeUs);
                mPreviewListener.onPreviewFinished();
            }
        }
    }

    @Override
    public void onOutputStarted(long timeUs) {
        Dog.d("PLYR").arg("timeUs", timeUs).pet();

        mOriginalStartTimeUs = timeUs;
        mHasReceivedNotification = false;
    }

    PcmPlayer(MediaFormat format, AVSyncInfo syncInfo, IInterval interval,
               PcmModifier pcmModifier, PreviewPlayer.PreviewListener previewListener) {
        mSyncInfo = syncInfo;
        mInterval = interval;
        mAudioTrack = setupAudioTrack(format, mPlaybackUpdateListener);
        mPcmModifier = pcmModifier;
        mFormat = format;
        mPreviewListener = previewListener;
    }

    private AudioTrack setupAudioTrack(MediaFormat format,
            AudioTrack.OnPlaybackPositionUpdateListener listener) {
        int channelConfig;
        int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        switch (channels) {
        case 1:
            channelConfig = AudioFormat.CHANNEL_OUT_MONO;
            break;
        case 2:
            channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
            break;
        default:
            throw new RuntimeException();
        }

        // Twice the platform minimum buffer, for 16-bit samples with one or two channels; any
        // other channel count throws.
        int bufferSize = AudioTrack.getMinBufferSize(sampleRate,
                channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        bufferSize *= 2;

        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC,
                sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT,
                bufferSize, AudioTrack.MODE_STREAM);
        track.setPlaybackPositionUpdateListener(listener);
        // A progress callback every sampleRate / 240 frames; at 44,100 Hz that is 183 frames,
        // about 4 ms.
        track.setPositionNotificationPeriod(sampleRate / 240);

        // These are stored as a side effect; the frame count in handlePcm and the time math in the
        // periodic callback rely on them.
        mChannels = channels;
        mSampleRate = sampleRate;

        return track;
    }

    private void handleRequests() {
        while (!mRequests.isEmpty()) {
            Request request = mRequests.poll();
            if (request != null) {
                switch (request) {
                case Pause:
                    // Runs on the decoder thread after a buffer is written, so the pause takes
                    // effect between buffers.
                    mAudioTrack.pause();
                    mPaused = true;
                    if (mPreviewListener != null) {
                        mPreviewListener.onPreviewPaused();
                    }
                    break;
                case Play:
                    mAudioTrack.play();
                    mPaused = false;
                    if (mPreviewListener != null) {
                        mPreviewListener.onPreviewResumed();
                    }
                    break;
                case Stop:
                    mPaused = false;
                    releaseAudioTrack();
                    if (mPreviewListener != null) {
                        mPreviewListener.onPreviewFinished();
                    }
                    return;
                default:
                    break;
                }
            }

            synchronized (this) {
                try {
                    // While paused, this thread waits until a new request, end of stream or a
                    // notify arrives, which stops further buffers from being fed. An interrupt
                    // releases the track and ends playback.
                    if (mRequests.isEmpty() && mPaused && !mEosReached) {
                        wait();
                    }
                } catch (InterruptedException e) {
                    Dog.d("PLYR").msg("Got interruption.").pet();
                    Thread.currentThread().interrupt();
                    mPaused = false;
                    releaseAudioTrack();
                    return;
                }
            }
        }
    }

    private void waitUntilEos() {
        synchronized (this) {
            try {
                while (mEosReached) {
                    wait();
                }
            } catch (InterruptedException e) {
                Dog.d("PLYR").msg("Got interruption.").pet();
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Stops and release the player immediately.
     */
    public void stopAndReleaseImmediately() {
        Dog.d("PLYR").pet();

        mPaused = false;
        releaseAudioTrack();
        if (mPreviewListener != null) {
            mPreviewListener.onPreviewFinished();
        }

        synchronized (this) {
            notifyAll();
        }
    }

    /**
     * Releases the audio track currently set up.
     */
    private synchronized void releaseAudioTrack() {
        Dog.d("PLYR").pet();

        if (mAudioTrack == null) {
            return;
        }

        try {
            // stop() throws IllegalStateException on a track that is not in a usable state;
            // release() still runs, and the null lets every other path detect the release.
            mAudioTrack.stop();
        } catch (IllegalStateException e) {
            Dog.w("PLYR", "The audio track has already been released.", e);
        }
        mAudioTrack.release();
        mAudioTrack = null;
    }

    private synchronized void setNotificationMarkerPosition(int markerInFrames) {
        Dog.d("PLYR").arg("markerInFrames", markerInFrames).pet();

        // Callers may reach this after a stop or end-of-stream release, so a missing track is
        // logged and skipped.
        if (mAudioTrack == null) {
            Dog.w("PLYR").msg("The audio track has already been released.").pet();
            return;
        }

        mAudioTrack.setNotificationMarkerPosition(markerInFrames);
    }

    private class PcmHandlerForBGM implements PullAudioOutputTask.PcmHandler {

        @Override
        public void formatChanged(MediaFormat format) {
            //case type is BGM
            mSynthesisPcm.formatChanged(format, "TYPE_AUDIO_BGM");
        }

        @Override
        public void onOutputStarted(long timeUs) {
            Dog.d("PLYR").arg("timeUs", timeUs).pet();
        }

        @Override
        public void handlePcm(byte[] pcmBlock, MediaCodec.BufferInfo bufferInfo) {
            try {
                // Blocks until the movie handler takes this buffer, so background-music decoding
                // runs at the pace of the movie audio.
                mBGMBufferInfoQueue.put(new AudioBufferInfo(pcmBlock, bufferInfo));
            } catch (InterruptedException e) {
                Dog.d("PLYR").msg("Got interruption.").pet();
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public void onEos(MediaCodec.BufferInfo bufferInfo) {
            Dog.d("PLYR")
                    .arg("bufferInfo.presentationTimeUs", bufferInfo.presentationTimeUs).pet();
        }
    }
}
