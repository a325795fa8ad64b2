package com.velnenor.moviecreator.rmm.audiopicker;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Helper class for playing audio, optionally stopping after a given duration.
 */
public class PlayerHandler {
    private MediaPlayer mMediaPlayer;
    private OnCompletionListener mClientCompletionListener;
    private OnCompletionListener mCompletionListener;
    private final int mStartPosition;
    private final int mDuration;
    private Timer mTimer;

    /**
     * PlayerHandler constructor
     * 
     * @param mediaPlayer
     *            {@link MediaPlayer} MediaPlayer instance.
     * @param startPosition
     *            start position
     * @param duration
     *            duration
     */
    public PlayerHandler(MediaPlayer mediaPlayer, int startPosition, int duration) {
        mMediaPlayer = null;
        mClientCompletionListener = null;
        mTimer = null;
        mMediaPlayer = mediaPlayer;
        // Negative start positions are clamped to 0. The duration is kept as given, and only a
        // value above 0 arms the stop timer.
        mStartPosition = startPosition < 0 ? 0 : startPosition;
        mDuration = duration;
        // All completions go through this wrapper. It calls the client listener at most once and
        // then clears it, so a timer stop followed by a natural end notifies only once.
        mCompletionListener = new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                synchronized (PlayerHandler.this) {
                    if (mClientCompletionListener != null) {
                        mClientCompletionListener.onCompletion(mediaPlayer);
                        mClientCompletionListener = null;
                    }
                }
            }
        };
    }

    /**
     * PlayerHandler constructor
     * 
     * @param mediaPlayer
     *            {@link MediaPlayer} MediaPlayer instance.
     */
    public PlayerHandler(MediaPlayer mediaPlayer) {
        // A duration of -1 never arms the timer, so playback runs until the media ends.
        this(mediaPlayer, 0, -1);
    }

    /**
     * Sets the data source
     * 
     * @param fd
     *            {@link FileDescriptor} the FileDescriptor for the file you
     *            want to play
     * @param offset
     *            {@link long}the offset into the file where the data to be
     *            played starts, in bytes
     * @param length
     *            {@link long} the length in bytes of the data to be played
     */
    public synchronized void setDataSource(FileDescriptor fd, long offset, long length)
            throws IOException {
        if (mMediaPlayer != null) {
            mMediaPlayer.setDataSource(fd, offset, length);
        }
    }

    /**
     * Sets the data source as a content Uri.
     * 
     * @param context
     *            {@link Context}the Context to use when resolving the Uri
     * @param uri
     *            {@link Uri} the Content URI of the data you want to play
     */
    public synchronized void setDataSource(Context context, Uri uri) throws IOException {
        if (mMediaPlayer != null) {
            mMediaPlayer.setDataSource(context, uri);
        }
    }

    /**
     * Call an asynchronous method for MediaPlayer
     */
    public synchronized void prepareAsync() {
        if (mMediaPlayer != null) {
            mMediaPlayer.prepareAsync();
        }
    }

    /**
     * Registers a callback to be invoked when the end of a media source has
     * been reached during playback.
     * 
     * @param completionListener
     *            {@link OnCompletionListener}the callback that will be run
     */
    public synchronized void setOnCompletionListener(OnCompletionListener completionListener) {
        if (mMediaPlayer != null) {
            // The player always gets the wrapper, never the client listener. The client listener
            // is stored only while a player exists.
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mClientCompletionListener = completionListener;
        }
    }

    /**
     * Registers a callback to be invoked when the media source is ready for
     * playback.
     * 
     * @param preparedListener
     *            {@link OnPreparedListener} the callback that will be run
     */
    public synchronized void setOnPreparedListener(OnPreparedListener preparedListener) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnPreparedListener(preparedListener);
        }
    }

    /**
     * Starts or resumes playback
     */
    public synchronized void start() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }

        // The timer polls every 10 ms, after a first 10 ms delay, on a daemon thread. It locks the
        // handler because the player may be released concurrently. Example: start 5000 and
        // duration 10000 stop playback once the position exceeds 15000 ms. This class never seeks
        // to the start position itself.
        if (mDuration > 0) {
            if (mTimer != null) {
                mTimer.cancel();
            }
            mTimer = new Timer(true);
            mTimer.schedule(new TimerTask() {
                public void run() {
                    synchronized (PlayerHandler.this) {
                        if (mMediaPlayer != null
                                && mMediaPlayer.getCurrentPosition() > mStartPosition + mDuration) {
                            mMediaPlayer.stop();
                            mCompletionListener.onCompletion(mMediaPlayer);
                        }
                    }
                }
            }, 10, 10);
        }
    }

    /**
     * Checks whether the MediaPlayer is playing.
     * 
     * @return return true if currently playing, false otherwise
     */
    public synchronized boolean isPlaying() {
        return (mMediaPlayer != null) ? mMediaPlayer.isPlaying() : false;
    }

    /**
     * Seeks to specified time position.
     * 
     * @param msec
     *            {@link int} the offset in milliseconds from the start to seek
     *            to
     */
    public synchronized void seekTo(int msec) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(msec);
        }
    }

    /**
     * Gets the current playback position.
     * 
     * @return the current position in milliseconds
     */
    public synchronized int getCurrentPosition() {
        // After release this returns Integer.MAX_VALUE rather than 0, so any position comparison
        // sees the end as passed.
        return (mMediaPlayer != null) ? mMediaPlayer.getCurrentPosition() : Integer.MAX_VALUE;
    }

    /**
     * Function that stops playback as well as releases the media resource
     * associated with this MediaPlayer object.
     */
    public synchronized void stopAndRelease() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        if (mTimer != null) {
            // The timer is cancelled after the player is nulled. Both happen under the same lock,
            // so a pending tick sees null and does nothing.
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Releases resources associated with this MediaPlayer object.
     */
    public synchronized void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
