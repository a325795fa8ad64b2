/*
 * Plays decoded 16-bit PCM through a streaming AudioTrack and reports playback progress via
 * position callbacks. As the PCM handler of a pull audio output task, it builds a new track
 * whenever the output format changes and writes each decoded buffer into it in chunks. At end of
 * stream it pads the track with silence. After each write it sets the notification marker to the
 * frames written so far, so the update listener fires near where the content ends; periodic
 * position updates go to the same listener on a private handler thread. start() must come before
 * the first format change, because the track's callback handler is built on that thread's looper.
 */
package com.velnenor.moviecreator.rmm.player;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;

import com.velnenor.moviecreator.rmm.codec.PullAudioOutputTask;
import com.velnenor.moviecreator.rmm.codec.util.CodecUtil;
import com.velnenor.moviecreator.rmm.logdog.Dog;

class PcmPlayerCore implements PullAudioOutputTask.PcmHandler {

    public interface OnErrorListener {
        /**
         * The only error type reported. It covers a format with no matching codec, a track that
         * fails to initialise, and any exception during setup.
         */
        int UNSUPPORTED_FORMAT = 1;

        void onError(int errorType);
    }

    private final AudioTrack.OnPlaybackPositionUpdateListener mUpdateListener;
    private final OnErrorListener mErrorListener;

    private final HandlerThread mHandlerThread;

    /**
     * Volatile because format changes and release replace or null it while the write loops keep
     * checking it. Release and marker updates also synchronise on this object.
     */
    private volatile AudioTrack mAudioTrack;
    /**
     * Running count of frames, not bytes, written to the current track; it feeds the notification
     * marker.
     */
    private int mFramesWritten;
    private int mChannels;
    /**
     * Track buffer size from setup, reused as the length of the silent padding written at end of
     * stream.
     */
    private int mBufferSizeInBytes;

    public PcmPlayerCore(AudioTrack.OnPlaybackPositionUpdateListener updateListener,
            OnErrorListener errorListener) {
        mUpdateListener = updateListener;
        mErrorListener = errorListener;
        mHandlerThread = new HandlerThread(getClass().getSimpleName());
    }

    @Override
    public void onOutputStarted(long timeUsec) {
    }

    /**
     * At the point when this is first called, setup the audio track.
     */
    @Override
    public void formatChanged(MediaFormat outputFormat) {
        // Any previous track is released first, so each format change starts from a fresh track.
        releaseAudioTrack();
        if (isSupported(outputFormat)) {
            try {
                mAudioTrack = setupAudioTrack(outputFormat, mUpdateListener);
                // A constructed track can still be uninitialized. It is released, so later writes
                // return early.
                if (mAudioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
                    mErrorListener.onError(OnErrorListener.UNSUPPORTED_FORMAT);
                    releaseAudioTrack();
                }
            } catch (Throwable e) {
                // Setup throws for channel counts other than 1 or 2, and that case lands here as
                // an unsupported format.
                mErrorListener.onError(OnErrorListener.UNSUPPORTED_FORMAT);
            }
        } else {
            mErrorListener.onError(OnErrorListener.UNSUPPORTED_FORMAT);
        }
    }

    @Override
    public void handlePcm(byte[] buffer, MediaCodec.BufferInfo info) {
        int length = buffer.length;
        int offset = 0;
        if (mAudioTrack == null) {
            return;
        }
        // Max frames in buffer. The /2 assume that we use 16-bit samples
        setNotificationMarkerPosition(mFramesWritten + length / 2 / mChannels);

        // Writes the data to the AudioTrack.
        try {
            while (true) {
                // An interrupted thread stops writing, but the bytes already written are still
                // counted below.
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }
                if (mAudioTrack == null) {
                    return;
                }
                // Each write is capped at 8192 bytes, and offset and length advance by the count
                // returned. Example: a 20000-byte buffer goes out as 8192, 8192 and 3616 when each
                // write completes fully.
                int written = mAudioTrack.write(buffer, offset, Math.min(length, 8192));
                if (written == AudioTrack.ERROR_BAD_VALUE
                        || written == AudioTrack.ERROR_INVALID_OPERATION) {
                    Dog.a("PLYR")
                            .msg("Failed to write to the audio track (%d).", written)
                            .pet();
                    break;
                }
                offset += written;
                length -= written;
                if (length == 0) {
                    break;
                }
            }
        } catch (Throwable e) {
            Dog.a("PLYR", "Unexpected fatal error.", e);
        }
        // Converts bytes to frames: 4096 bytes of 16-bit stereo is 4096 / 2 / 2 = 1024 frames.
        mFramesWritten += offset
                / 2 // Max frames written. The /2 assume that we use 16-bit samples
                / mChannels;
        setNotificationMarkerPosition(mFramesWritten);
    }

    @Override
    public void onEos(MediaCodec.BufferInfo bufferInfo) {
        // We'll fill the remains of the buffer with 0s and expect more writes.
        // The reason being that UPDATE_MARKER_POSIION have to be called really close to where the
        // content ends.
        byte[] buffer = new byte[mBufferSizeInBytes];
        int length = buffer.length;
        int offset = 0;
        // The marker lands one buffer of frames past what was written, or at frame 1 when nothing
        // was written, so the listener still receives a marker event.
        setNotificationMarkerPosition(mFramesWritten == 0
                ? 1
                : (mFramesWritten + buffer.length / 2 / mChannels));

        // Writes the data to the AudioTrack.
        while (true) {
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            if (mAudioTrack == null) {
                return;
            }
            int written = mAudioTrack.write(buffer, offset, length);
            if (written == AudioTrack.ERROR_BAD_VALUE
                    || written == AudioTrack.ERROR_INVALID_OPERATION) {
                Dog.a("PLYR")
                        .msg("Failed to write to the audio track (%d).", written)
                        .pet();
                return;
            }
            offset += written;
            length -= written;
            if (length == 0) {
                break;
            }
        }
    }

    /**
     * Starts the handler thread that delivers position callbacks. A track set up before this has
     * no looper for its callbacks.
     */
    public void start() {
        mHandlerThread.start();
    }

    public void pause() {
        if (mAudioTrack != null) {
            mAudioTrack.pause();
        }
    }

    public void play() {
        if (mAudioTrack != null) {
            mAudioTrack.play();
        }
    }

    /**
     * Releases the track and lets the callback thread finish its queued messages before quitting.
     * A HandlerThread starts only once, so this core cannot be started again.
     */
    public void stopAndReleaseImmediately() {
        releaseAudioTrack();
        mHandlerThread.quitSafely();
    }

    private AudioTrack setupAudioTrack(MediaFormat format,
            AudioTrack.OnPlaybackPositionUpdateListener listener) {
        final int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        final int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        final int channelConfig;

        if (channelCount == 1) {
            channelConfig = AudioFormat.CHANNEL_OUT_MONO;
        } else if (channelCount == 2) {
            channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
        } else {
            throw new RuntimeException();
        }

        // Expect 16-bit PCM samples.
        final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        // Four times the platform minimum buffer for this sample rate and channel layout.
        int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat) * 2 * 2;

        AudioTrack track = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                sampleRate,
                channelConfig,
                audioFormat,
                bufferSize,
                AudioTrack.MODE_STREAM);
        track.setPlaybackPositionUpdateListener(listener, new Handler(mHandlerThread.getLooper()));
        // The period is in frames: at 44100 Hz it is 44100 / 4 / 60 = 183 frames, about every 4
        // ms.
        track.setPositionNotificationPeriod(sampleRate / 4 / 60);

        // The channel count is stored only once the track is built; handlePcm divides by it to
        // count frames.
        mChannels = channelCount;
        mBufferSizeInBytes = bufferSize;
        return track;
    }

    /**
     * Synchronised with marker updates, so a marker is not set on a track while it is being
     * released. If stop() throws IllegalStateException, the listener is still cleared and the
     * track released.
     */
    private synchronized void releaseAudioTrack() {
        if (mAudioTrack == null) {
            return;
        }
        try {
            mAudioTrack.stop();
        } catch (IllegalStateException ignored) {
            //Already released
        }
        mAudioTrack.setPlaybackPositionUpdateListener(null);
        mAudioTrack.release();
        mAudioTrack = null;
    }

    private synchronized void setNotificationMarkerPosition(int position) {
        if (mAudioTrack == null) {
            return;
        }
        mAudioTrack.setNotificationMarkerPosition(position);
    }

    @TargetApi(21)
    private boolean isSupported(MediaFormat format) {
        // Only the first codec that lists the MIME type decides the result: it must report audio
        // capabilities and accept the sample rate. Later codecs for the same type are not
        // consulted.
        String mime = format.getString(MediaFormat.KEY_MIME);
        int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        for (MediaCodecInfo codecInfo : CodecUtil.getMediaCodecInfos()) {
            for (String type : codecInfo.getSupportedTypes()) {
                if (type.equals(mime)) {
                    MediaCodecInfo.CodecCapabilities caps = codecInfo.getCapabilitiesForType(type);
                    MediaCodecInfo.AudioCapabilities audioCaps = caps.getAudioCapabilities();
                    if (audioCaps == null) {
                        return false;
                    }
                    if (!audioCaps.isSampleRateSupported(sampleRate)) {
                        return false;
                    }
                    return true;
                }
            }
        }
        return false;
    }
}
