package com.velnenor.moviecreator.rmm.timeline;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.Surface;
import android.view.TextureView;

import com.velnenor.moviecreator.rmm.inputsource.VisualInputSource;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.util.CropUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Video preview player used while editing a scene.
 */
class SceneEditVideoPlayer implements TextureView.SurfaceTextureListener {
    private final StatusCallBack mStatusCallBack;
    private TextureView mTextureView;
    private Context mContext;
    private final String mFilePath;
    private float mVideoWidth;
    private float mVideoHeight;
    private VisualInputSource.Focus mFocus;
    private PointF mTranslationPoint;
    private MediaPlayer mMediaPlayer = null;
    /**
     * Set when initPlayer runs before the surface exists, so that onSurfaceTextureAvailable builds
     * the player once the surface arrives.
     */
    private boolean mWaitForOnSurfaceTextureAvailable = false;
    private Surface mSurface = null;
    private int mViewWidth;
    private int mViewHeight;
    private final Matrix mAdjust = new Matrix();
    /**
     * Snapshot of mAdjust that getTranslation and getScale read. It is refreshed only where
     * getValues is called, in updateTextureViewSize and translateBy.
     */
    private final float[] mTempValues = new float[9];
    /**
     * Zero means setViewSize was not called, and edit and preview are treated as the same size.
     */
    private int mPreViewWidth, mPreViewHeight;
    private boolean mIsEdited;
    private float mOrientationScaleX = 1f;
    private float mOrientationScaleY = 1f;
    /**
     * Never reset, so onDrawFirstFrame fires at most once for this object, even after the player
     * is rebuilt.
     */
    private boolean mDrewFirstFrame = false;

    /**
     * Constructor
     *
     * @param textureView the texture view which is used to draw media stream data onto
     * @param context the context of activity
     * @param filePath the path of the input video file
     * @param callBack the callback interface which is used to notify the caller of player status
     */
    public SceneEditVideoPlayer(TextureView textureView, Context context, String filePath,
            @NonNull StatusCallBack callBack) {
        Dog.d("  UI").pet();
        mStatusCallBack = callBack;
        mContext = context;
        mTextureView = textureView;
        mFilePath = filePath;
        mTextureView.setSurfaceTextureListener(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Dog.d("  UI").pet();
        mSurface = new Surface(surface);
        if (mWaitForOnSurfaceTextureAvailable) {
            initPlayer();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Dog.d("  UI").pet();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Dog.d("  UI").pet();
        // Release the player before dropping the surface so that no player is left holding a dead
        // surface.
        releaseMediaPlayer();
        if (mSurface != null) {
            mSurface.release();
        }
        mSurface = null;
        // Returning true tells TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (mDrewFirstFrame == false) {
            mStatusCallBack.onDrawFirstFrame();
            mDrewFirstFrame = true;
        }
    }

    /**
     * start showing the recorded video in the texture view
     *
     * @return true if video can be played immediately otherwise false.
     */
    public boolean start() {
        Dog.d("  UI").pet();
        boolean result;
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
            mStatusCallBack.onStarted();
            result = true;
        } else {
            // Without a player there is nothing to start yet, so false tells the caller that
            // playback did not begin.
            initPlayer();
            result = false;
        }
        return result;
    }

    /**
     * Set sound volume to sound track.
     * @param isSoundOn whether is on
     */
    public void setSoundVolume(boolean isSoundOn) {
        Dog.d("  UI").arg("enable", isSoundOn).pet();
        if (mMediaPlayer != null) {
            float volume = isSoundOn ? 1 : 0;
            mMediaPlayer.setVolume(volume, volume);
        }
    }

    /**
     * Seek the media player to anywhere
     *
     * @param seekTime target position in millisecond
     */
    public void seek(int seekTime) {
        Dog.d("  UI").arg("seekTime", seekTime).pet();
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(seekTime);
        }
    }

    /**
     * pause playing if it's playing.
     */
    public void pause() {
        Dog.d("  UI").pet();
        // Guarded by isPlaying so onPaused is reported only for a real transition.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mStatusCallBack.onPaused();
        }
    }

    /**
     * stop playing
     */
    public void stop() {
        Dog.d("  UI").pet();
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mStatusCallBack.onStopped();
        }
    }

    /**
     * Frees resources associated with the media player. This method must be
     * called when it is no longer used. It is safe to call this method multiple
     * times.
     */
    public void releaseMediaPlayer() {
        Dog.d("  UI").pet();
        if (mMediaPlayer != null) {
            // Stop first so the callback sees onStopped. Clearing the completion listener keeps
            // reset from re-preparing the player during teardown.
            stop();
            mMediaPlayer.setOnCompletionListener(null);
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Initialize the media player which is used for preview.
     */
    public void initPlayer() {
        Dog.d("  UI").pet();
        if (mSurface != null) {
            prepareMediaPlayer(mSurface);
            if (mMediaPlayer != null) {
                // Replaces the listener set in prepareMediaPlayer. The first completion rebuilds
                // the player at its start instead of reporting onCompletion, and the rebuilt
                // player reports through mOnCompletionListener.
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Dog.d("  UI").pet();
                        prepareMediaPlayer(mSurface);
                    }
                });
            }
            mWaitForOnSurfaceTextureAvailable = false;
        } else {
            mWaitForOnSurfaceTextureAvailable = true;
        }
    }

    /**
     * Release the old player and init a new player.
     *
     * @param surface which is used to draw media stream
     */
    private void prepareMediaPlayer(Surface surface) {
        Dog.d("  UI").pet();
        // Only one player may hold the surface, so any previous one is released first.
        releaseMediaPlayer();
        mMediaPlayer = new MediaPlayer();
        // Starts muted; setSoundVolume turns sound on.
        mMediaPlayer.setVolume(0, 0);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
        mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
        mMediaPlayer.setSurface(surface);
        mMediaPlayer.setScreenOnWhilePlaying(false);
        // The transform depends on the decoded video size, so it is recomputed every time that
        // size is reported.
        mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                Dog.d("  UI").arg("width", width).arg("height", height).pet();
                mVideoWidth = width;
                mVideoHeight = height;
                updateTextureViewSize();
            }
        });

        try {
            mMediaPlayer.setDataSource(mContext, Uri.parse(mFilePath));
            // The scaling mode takes effect only when set after setDataSource.
            mMediaPlayer.setVideoScalingMode(
                    MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            // Synchronous prepare, which blocks the calling thread until the file is ready.
            mMediaPlayer.prepare();
        } catch (Exception e) {
            Dog.e("  UI", e);
            // On any failure mMediaPlayer ends up null, so the next start() tries initPlayer
            // again.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Notifies the callback when the player has been prepared.
     */
    private MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(final MediaPlayer mp) {
            Dog.d("  UI").pet();
            mStatusCallBack.onPrepared();
            mWaitForOnSurfaceTextureAvailable = false;
        }
    };

    /**
     * Notifies the callback when playback has completed.
     */
    private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Dog.d("  UI").pet();
            mStatusCallBack.onCompletion();
        }
    };

    /**
     * Set the focus, which will be used in computing the transform matrix.
     *
     * @param focus the focus to set
     */
    public void setFocus(VisualInputSource.Focus focus) {
        // Read only in updateTextureViewSize, so it takes effect on the next video size change.
        mFocus = focus;
    }

    /**
     * Set the translation point, which will be used in computing the transform matrix.
     *
     * @param point the translation to set
     */
    public void setTranslationPoint(PointF point) {
        mTranslationPoint = point;
    }

    /**
     * Sets the view size which is used to count video crop area
     */
    public void setViewSize(Point point) {
        mPreViewWidth = point.x;
        mPreViewHeight = point.y;
    }

    public void isEdited(boolean isEdited) {
        mIsEdited = isEdited;
    }

    /**
     * Computes the scale and translation of the video inside the TextureView
     * and applies it as the view's transform.
     */
    private void updateTextureViewSize() {
        Dog.d("  UI").pet();
        // Size is unknown until the player reports it; returning early also avoids dividing by
        // zero below.
        if (mVideoHeight == 0 || mVideoWidth == 0) {
            return;
        }

        mViewWidth = mTextureView.getWidth();
        mViewHeight = mTextureView.getHeight();
        Rect cropArea = CropUtil.getDefaultCrop(
                (int) mVideoWidth, (int) mVideoHeight, 0, mViewWidth, mViewHeight);
        float cropWidth = cropArea.width();
        float cropHeight = cropArea.height();

        float scaleX = 1;
        float scaleY = 1;
        // Ratios are compared at two decimals so near-equal aspects count as equal, e.g. 1920x1080
        // gives 1.7777778, which rounds to 1.78, the same as 1280x720.
        if (round(mVideoWidth / mVideoHeight) == round(mViewWidth / (float) mViewHeight)) {
            //do nothing
        } else {
            //make sure both scaleX and scaleY are greater or equal to 1
            //that is, we should ensure the texture view won't be shrunk.
            if (mVideoWidth > cropWidth && mVideoHeight > cropHeight) {
                // For example, video 1920x1080 with crop 960x960 gives scaleX 2 and scaleY 1.125.
                scaleX = mVideoWidth / cropWidth;
                scaleY = mVideoHeight / cropHeight;
            } else if (mVideoWidth < cropWidth && mVideoHeight < cropHeight) {
                scaleX = cropHeight / mVideoHeight;
                scaleY = cropWidth / mVideoWidth;
            } else if (cropWidth > mVideoWidth) {
                scaleX = 1;
                // Stretch Y by how much wider the crop is relative to its height, e.g. video
                // 1000x1000 with crop 1200x800 gives 1.2 / 0.8 = 1.5.
                scaleY = cropWidth / mVideoWidth / (cropHeight / mVideoHeight);
            } else if (cropHeight > mVideoHeight) {
                scaleY = 1;
                scaleX = cropHeight / mVideoHeight / (cropWidth / mVideoWidth);
            } else {
                scaleX = mVideoWidth / cropWidth;
                scaleY = mVideoHeight / cropHeight;
            }
        }

        if (mPreViewWidth == 0 || mPreViewHeight == 0) {
            // Edit and Preview use same size when cropping.
            mOrientationScaleX = mVideoWidth  / (mViewWidth * scaleX);
            mOrientationScaleY = mVideoHeight / (mViewHeight * scaleY);
        } else {
            // Edit and Preview use different sizes when cropping.
            // Need to normalize focus coordinates against bigger size.
           mOrientationScaleX = (float) mViewWidth  / mPreViewWidth;
           mOrientationScaleY = (float) mViewHeight / mPreViewHeight;
        }

        float translationX = 0;
        float translationY = 0;
        if (mMediaPlayer == null || mFocus == null) {
            if (mIsEdited) {
                translationX = mTranslationPoint.x * mOrientationScaleX;
                translationY = mTranslationPoint.y * mOrientationScaleY;
                mAdjust.setScale(scaleX, scaleY);
                mAdjust.postTranslate(translationX, translationY);
                mAdjust.getValues(mTempValues);
            } else {
                // Unedited content scales about the horizontal centre, 20% down a square view or
                // 30% down otherwise, e.g. a 1080x1920 view pivots at (540, 576).
                float yPercent = mViewWidth == mViewHeight ? 0.2f : 0.3f;
                int pivotX = mViewWidth / 2;
                int pivotY = (int) (mViewHeight * yPercent);
                mAdjust.setScale(scaleX, scaleY, pivotX, pivotY);
            }
        } else {
            if (mIsEdited) {
                translationX = mTranslationPoint.x * mOrientationScaleX;
                translationY = mTranslationPoint.y * mOrientationScaleY;
            } else {
                // Shift the content so the focus centre lands at the view centre. The result is in
                // view units, hence the division by the orientation scale.
                if (mPreViewWidth == 0 || mPreViewHeight == 0) {
                    // Edit and Preview use same size when cropping.
                    translationX = (mFocus.toRect().centerX() - mViewWidth * mOrientationScaleX / 2)
                            / mOrientationScaleX * -1;
                    translationY = (mFocus.toRect().centerY() - mViewHeight * mOrientationScaleY / 2)
                            / mOrientationScaleY * -1;
                } else {
                    // Edit and Preview use different sizes when cropping.
                    // Need to normalize focus coordinates against bigger size.
                    translationX = this.mTranslationPoint.x * mOrientationScaleX;
                    translationY = this.mTranslationPoint.y * mOrientationScaleY;
                }

                // Clamp the translation to [view - view*scale, 0] so the scaled content always
                // covers the view, e.g. width 1000 at scale 1.5 allows -500 to 0. Positive values
                // and unscaled axes fall back to 0.
                if (translationX <= 0 && scaleX != 1) {
                    if (translationX < mViewWidth - mViewWidth * scaleX) {
                        translationX = mViewWidth - mViewWidth * scaleX;
                    }
                } else {
                    translationX = 0;
                }
                if (translationY <= 0 && scaleY != 1) {
                    if (translationY < mViewHeight - mViewHeight * scaleY) {
                        translationY = mViewHeight - mViewHeight * scaleY;
                    }
                } else {
                    translationY = 0;
                }
            }
            Dog.d("  UI").msg("x=%f, y=%f", translationX, translationY).pet();

            mAdjust.setScale(scaleX, scaleY);
            mAdjust.postTranslate(translationX, translationY);
            mAdjust.getValues(mTempValues);
        }
        mTextureView.setTransform(mAdjust);
    }

    private float round(float value) {
        // Going through String.valueOf rounds the printed float rather than its binary expansion.
        return new BigDecimal(String.valueOf(value)).setScale(2, RoundingMode.HALF_UP).floatValue();
    }

    /**
     * Translate the current view media data by (distanceX, distanceY),
     * while not to move the view area outside the content border.
     *
     * @param distanceX x-coordinate of translation
     * @param distanceY y-coordinate of translation
     */
    public void translateBy(float distanceX, float distanceY) {
        mAdjust.getValues(mTempValues);

        float scaledWidth = mTextureView.getWidth() * mTempValues[0];
        float scaledHeight = mTextureView.getHeight() * mTempValues[4];
        // Translations are kept at or below 0, so the absolute value is how far the content is
        // shifted left or up.
        float currentVideoPosX = Math.abs(mTempValues[2]);
        float currentVideoPosY = Math.abs(mTempValues[5]);

        if (distanceX > 0 && currentVideoPosX < distanceX) {
            // Moving right or down is capped at the current offset so the content's left or top
            // edge never enters the view, e.g. offset -30 with distance 50 moves only 30.
            distanceX = currentVideoPosX;
        } else if (distanceX < 0
                && Math.abs(distanceX) + currentVideoPosX > scaledWidth
                        - mTextureView.getWidth()) {
            // Moving left or up is capped so the content's far edge stops at the view edge, with
            // the overflow being scaledWidth - viewWidth.
            distanceX = currentVideoPosX - (scaledWidth - mTextureView.getWidth());
        }

        if (distanceY > 0 && currentVideoPosY < distanceY) {
            distanceY = currentVideoPosY;
        } else if (distanceY < 0
                && Math.abs(distanceY) + currentVideoPosY > scaledHeight
                        - mTextureView.getHeight()) {
            distanceY = currentVideoPosY - (scaledHeight - mTextureView.getHeight());
        }

        mAdjust.postTranslate(distanceX, distanceY);
        mTextureView.setTransform(mAdjust);
        // Redraw so that the new transform shows immediately.
        mTextureView.invalidate();
    }

    /**
     * Returns the last snapshot of the transform, not a live value. A null argument allocates a
     * new PointF.
     */
    public PointF getTranslation(PointF result) {
        if (result == null) {
            result = new PointF();
        }
        result.set(mTempValues[Matrix.MTRANS_X], mTempValues[Matrix.MTRANS_Y]);
        return result;
    }

    public PointF getScale(PointF result) {
        if (result == null) {
            result = new PointF();
        }
        result.set(mTempValues[Matrix.MSCALE_X], mTempValues[Matrix.MSCALE_Y]);
        return result;
    }

    public Point getViewSize(Point result) {
        if (result == null) {
            result = new Point();
        }
        result.set(mViewWidth, mViewHeight);
        return result;
    }

    /**
     * Provide interface for caller, which will notify the status of the player
     */
    public interface StatusCallBack {
        void onPrepared();
        void onCompletion();
        void onStarted();
        void onPaused();
        void onStopped();
        void onDrawFirstFrame();
    }
}
