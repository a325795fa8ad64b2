/*
 * Shows one video scene in an editor so the user can drag the video to pick a crop position,
 * choose the trim start on a seek bar and toggle the scene's sound. onCreate reads the scene data
 * from the arguments, and onCreateView builds the views, a mediator that owns the player and a
 * touch helper that moves the video. Each onResume re-attaches the texture view and calls
 * onDataSetChanged, which posts the mediator's show; show sets up the player and seek bar and
 * plays a short preview that pauses and rewinds to the trim start. onPause saves the player's
 * translation and releases it, and onStop detaches the texture view. getResult packs the trim
 * start, the focus rect and the sound flag into the caller's intent.
 */
package com.velnenor.moviecreator.rmm.timeline;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.meta.video.VideoMeta;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.VideoInterval;
import com.velnenor.moviecreator.rmm.util.MediaMetadataRetrieverUtil;
import com.velnenor.moviecreator.rmm.util.MediaTrackInfoUtil;
import com.velnenor.moviecreator.rmm.util.PreferenceDataUtil;
import com.velnenor.utility.app.dialog.DialogManager;
import com.velnenor.utility.app.dialog.OnDialogResultListener;
import com.velnenor.utility.view.Dimensions;
import com.velnenor.utility.widget.MatrixImageView;

/**
 * Show video content in edit mode.
 */
public class SceneVideoViewerFragment extends SceneViewerFragment implements OnDialogResultListener {

    /**
     * One tag both opens the crop tips dialog and routes its result in onDialogResult.
     */
    private static final String REQUEST_CONFIRM_VIDEO_CROP_TIPS = "CONFIRM_VIDEO_CROP_TIPS";
    /**
     * Argument key written by create and read back in onCreate.
     */
    private static final String ARG_DATA_SET = "scene_video_viewer:data_set";

    private MatrixImageView mImageView;
    private LinearLayout mVideoLayout;
    private TextureView mVideoView;
    private SeekBar mTrimmingRangeSeekBar;
    private SceneVideoPlayerMediator mSceneVideoPlayerMediator;
    private View mSeekBarView;
    private TextView mProgressTextView;
    private TextView mDurationTextView;
    private SwitchCompat mSoundSwitch;
    private FrameLayout mSoundSwitchOverlay;
    private ImageView mOverlayView;
    /**
     * Current scene data, replaced by onDataSetChanged; most readers check it for null.
     */
    private SceneEditorData mDataSet;
    private VideoCropHelper mVideoCropHelper;
    private DialogManager mDialogManager;
    private Toast mToast;
    /**
     * Read once in onCreate; when set, the sound switch is hidden and the player volume is always
     * off.
     */
    private boolean mIsLowSpec;

    /**
     * Stores the data set as a parcelable argument, so a recreated fragment gets it back in
     * onCreate.
     */
    public static SceneVideoViewerFragment create(SceneEditorData dataSet) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_DATA_SET, dataSet);
        SceneVideoViewerFragment fragment = new SceneVideoViewerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Dog.d("  UI").pet();
        setHasOptionsMenu(false);
        Bundle args = getArguments();
        mDataSet = args.getParcelable(ARG_DATA_SET);
        mIsLowSpec = PreferenceDataUtil.isLowSpec(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dog.d("  UI").pet();
        Dimensions.initialize(getActivity());
        View view = inflater.inflate(R.layout.fragment_scene_viewer, container, false);
        mImageView = (MatrixImageView) view.findViewById(R.id.image);
        mVideoLayout = (LinearLayout) view.findViewById(R.id.video_layout);
        mVideoView = (TextureView) view.findViewById(R.id.video);
        mSeekBarView = view.findViewById(R.id.seek_bar_layout);
        mTrimmingRangeSeekBar = (SeekBar) view.findViewById(R.id.trimming_range_seekbar);
        mProgressTextView = (TextView) view.findViewById(R.id.progress);
        mDurationTextView = (TextView) view.findViewById(R.id.duration);
        mSoundSwitch = (SwitchCompat) view.findViewById(R.id.switch_sound);
        mSoundSwitchOverlay = (FrameLayout) view.findViewById(R.id.switch_sound_overlay);
        // Built with the saved state so the trim start, crop translation and view size survive
        // recreation.
        mSceneVideoPlayerMediator = new SceneVideoPlayerMediator(getActivity(), savedInstanceState);
        mOverlayView = (ImageView) view.findViewById(R.id.overlay);
        // The helper registers itself as the texture view's touch listener; it stays disabled
        // until onDataSetChanged sees a video interval.
        mVideoCropHelper = new VideoCropHelper(mVideoView, savedInstanceState);
        mVideoCropHelper.setEnabled(false);
        if (mDataSet != null) {
            mVideoCropHelper.setProjectSource(mDataSet.getProject().source());
        }
        // Stays Integer.MIN_VALUE unless the last branch enables sound, and is passed as is to
        // setVolumeControlStream.
        int audioStreamType = Integer.MIN_VALUE;
        // Checks run in order: low-spec device, no data, unsupported audio track, empty theme
        // name; each failure disables or hides the switch, and only a scene passing all four gets
        // a live switch.
        if (mIsLowSpec) {
            mSoundSwitch.setVisibility(View.GONE);
        } else if (mDataSet == null) {
            mSoundSwitch.setVisibility(View.GONE);
        } else if (!MediaTrackInfoUtil.hasSupportedAudioTrack(getActivity(),
                Uri.parse(mDataSet.getVideoInterval().contentUri))) {
            setSoundSwitchEnable(false, R.string.mc_video_sound_unavailable_audio_file_format);
        } else if (TextUtils.isEmpty(mDataSet.getProject().themeName())) {
            setSoundSwitchEnable(false, R.string.mc_video_sound_unavailable_cumstom);
        } else {
            // The message id is required but never read when enable is true.
            setSoundSwitchEnable(true, android.R.string.ok);
            audioStreamType = AudioManager.STREAM_MUSIC;
        }
        getActivity().setVolumeControlStream(audioStreamType);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dog.d("  UI").pet();
        // The dialog manager lives on the child fragment manager, and this fragment receives its
        // results; it exists before onResume, which shows the tips.
        mDialogManager = DialogManager.from(getChildFragmentManager());
        mDialogManager.setOnDialogResultListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Dog.d("  UI").pet();
        // onStop removes every child of the layout, so the texture view must be added back before
        // playback.
        if (mVideoLayout.indexOfChild(mVideoView) == -1) {
            mVideoLayout.addView(mVideoView);
        }
        // Reapplying the data on every resume rebuilds playback, because onPause released the
        // player and cleared its prepared flag.
        onDataSetChanged(mDataSet);
        showCropTips();
    }

    @Override
    public void onPause() {
        Dog.d("  UI").pet();
        if (mSceneVideoPlayerMediator != null) {
            // cancel stores the current translation and view size before releasing the player, so
            // show can reapply them later.
            mSceneVideoPlayerMediator.cancel();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        Dog.d("  UI").pet();
        // Detaches the texture view; onResume adds it back.
        mVideoLayout.removeAllViews();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Dog.d("  UI").pet();
        // Both objects write their own keys; their constructors read the same keys back.
        mVideoCropHelper.onSaveInstanceState(outState);
        mSceneVideoPlayerMediator.onSaveInstanceState(outState);
    }

    @Override
    public void onDialogResult(String requestTag, int resultCode, Intent arguments) {
        Dog.d("  UI",
                DogFood.arg("requestTag", requestTag).arg("resultCode", resultCode));
        switch (requestTag) {
            case REQUEST_CONFIRM_VIDEO_CROP_TIPS:
                // Any result other than the positive button tells the activity the editing viewer
                // was denied; the positive button records that the tips were seen, so they are not
                // shown again.
                if (resultCode != DialogInterface.BUTTON_POSITIVE) {
                    SceneViewerFragmentListener listener =
                            getActivity() instanceof SceneViewerFragmentListener ?
                                    (SceneViewerFragmentListener) getActivity() : null;
                    if (listener != null) {
                        listener.onEditingViewerDenied(false);
                    }
                } else {
                    PreferenceDataUtil.setShownVideoCropTips(
                            getActivity().getApplicationContext(), true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the viewport center in source video pixels as the far corner of a rect anchored at
     * the origin, but only after the user has dragged the video and while a player exists;
     * otherwise it returns null.
     */
    public Rect getFocus() {
        if (mDataSet == null || mDataSet.getVideoInterval() == null) {
            return null;
        }
        if (mVideoCropHelper != null && mVideoCropHelper.isEdited()) {
            if (mSceneVideoPlayerMediator.mPlayer == null) {
                return null;
            }

            // Get image distance that is need to display in the viewport center.
            PointF translationPoint = new PointF();
            mSceneVideoPlayerMediator.mPlayer.getTranslation(translationPoint);
            // Negating turns the player's offset into the position of the viewport relative to the
            // video.
            translationPoint.negate();

            // Calculate focus rect.
            int focusWidth = mDataSet.getVideoMeta().width;
            int focusHeight = mDataSet.getVideoMeta().height;
            try {
                // Integer.parseInt throws NumberFormatException for a null or non-numeric
                // rotation, which ends in the null return below.
                int orientation = Integer.parseInt(MediaMetadataRetrieverUtil.extractMetadata(
                        getActivity(), Uri.parse(mDataSet.getVideoMeta().uri),
                        MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                PointF scale = new PointF();
                mSceneVideoPlayerMediator.mPlayer.getScale(scale);
                float orgWidth, orgHeight;
                // A 90 or 270 degree rotation swaps width and height so they match the frame as
                // displayed.
                if ((orientation % 180) == 0) {
                    orgWidth = focusWidth;
                    orgHeight = focusHeight;
                } else {
                    orgWidth = focusHeight;
                    orgHeight = focusWidth;
                }
                // Source pixels per view pixel at the current scale; for example a 1920 wide
                // source in a 960 wide view at scale 2 gives 1920 / 1920 = 1.
                float ratioX = orgWidth / (mVideoView.getWidth() * scale.x);
                float ratioY = orgHeight / (mVideoView.getHeight() * scale.y);
                // Right edge is twice the viewport center: with ratioX 1, a 960 wide view and a
                // translation of 100 after negation, the center is 480 + 100 = 580, so leftX is
                // 1160.
                int leftX = (int) ((ratioX * mVideoView.getWidth() / 2
                        + ratioX * translationPoint.x) * 2);
                int topY = (int) ((ratioY * mVideoView.getHeight() / 2
                        + ratioY * translationPoint.y) * 2);
                // Because the rect starts at 0,0 and its right and bottom are doubled, its center
                // is the viewport center in source pixels.
                return new Rect(0, 0, leftX, topY);
            } catch (NumberFormatException e) {
                Dog.e("  UI", e);
                return null;
            }
        }
        return null;
    }

    /**
     * Reads the mediator's data, which is set only once show accepts a scene, and returns -1 when
     * there is none; getResult then omits the trimming extra.
     */
    private int getCutStart() {
        if (mSceneVideoPlayerMediator != null) {
            SceneEditorData sceneEditorData = mSceneVideoPlayerMediator.getSceneEditorData();
            if (sceneEditorData != null) {

                VideoInterval videoInterval = sceneEditorData.getVideoInterval();
                if (videoInterval != null) {
                    return videoInterval.cutStartMs();
                }
            }
        }
        return -1;
    }

    /**
     * Stored sound flag of the current interval, false when there is no data or interval.
     */
    private boolean isSoundEnable() {
        if (mDataSet != null) {
            VideoInterval videoInterval = mDataSet.getVideoInterval();
            if (videoInterval != null) {
                return videoInterval.isSoundEnable();
            }
        }
        return false;
    }

    /**
     * A null data set is stored and ignored, leaving the crop helper and player as they were;
     * otherwise both views get posted work that runs later on the UI thread.
     */
    @Override
    public void onDataSetChanged(final SceneEditorData data) {
        Dog.d("  UI").pet();
        mDataSet = data;
        if (mDataSet == null) {
            return;
        }
        // Dragging is allowed only for scenes that have a video interval.
        mVideoCropHelper.setEnabled(data.getVideoInterval() != null);
        // Captured here for the overlay runnable, which runs after this method returns.
        final Orientation orientation = mDataSet.getProject().orientation();

        if (mSceneVideoPlayerMediator != null) {
            mVideoView.post(new Runnable() {
                @Override
                public void run() {
                    // show returns early while the image view still has zero size or the fragment
                    // is not added.
                    mSceneVideoPlayerMediator.show(data);
                }
            });
        }

        mOverlayView.post(new Runnable() {
            @Override
            public void run() {
                setDrawable(mOverlayView, data.getOverlay(getActivity()), orientation);
            }
        });
    }

    @Override
    public Intent getResult(Intent result) {
        // Only a non-negative trim start is written.
        int cutStart = getCutStart();
        if (cutStart >= 0) {
            result.putExtra("scene_editor:trimming_range", cutStart);
        }
        // Null unless the user dragged the video, in which case no focus extra is added.
        Rect focusRect = getFocus();
        if (focusRect != null) {
            result.putExtra("scene_editor:video_focus_rect", focusRect);
        }
        // The sound flag is always written, taken from the switch rather than the stored interval.
        result.putExtra("extra_is_sound_enable", mSoundSwitch.isChecked());
        return result;
    }

    @Override
    public boolean needLock() {
        // True while not resumed, or while the tips are still needed and have not yet been seen.
        return !isResumed() || !(PreferenceDataUtil.isShownVideoCropTips(
                getActivity().getApplicationContext()) || !isNeedCropTips());
    }

    /**
     * Shows the crop tips dialog only when the manager exists, the dialog is not already open, the
     * tips were never confirmed and the video's shape differs from the viewport; returns whether
     * it was shown.
     */
    private boolean showCropTips() {
        if (mDialogManager != null && !mDialogManager.isShowing(REQUEST_CONFIRM_VIDEO_CROP_TIPS)
                && !PreferenceDataUtil.isShownVideoCropTips(
                        getActivity().getApplicationContext())
                && isNeedCropTips()) {
            mDialogManager.showDialogForResult(TimelineDialogFactory.cropTips(getActivity()),
                    REQUEST_CONFIRM_VIDEO_CROP_TIPS);
            return true;
        }
        return false;
    }

    /**
     * Compares the video's displayed aspect ratio with the viewport ratio for the project
     * orientation; tips are needed when they differ by more than 0.001.
     */
    private boolean isNeedCropTips() {
        if (mDataSet == null || mDataSet.getVideoInterval() == null) {
            return false;
        }
        float cropRatio = getViewRatioByOrientation(mDataSet.getProject().orientation());
        VideoMeta videoMeta = mDataSet.getVideoMeta();
        if (videoMeta == null) {
            return false;
        }
        String rotationStr = MediaMetadataRetrieverUtil.extractMetadata(
                getActivity().getApplicationContext(), Uri.parse(videoMeta.uri),
                MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        int rotation;
        try {
            rotation = Integer.parseInt(rotationStr);
        } catch (NumberFormatException e) {
            // A missing or non-numeric rotation means no tips are shown.
            return false;
        }
        // For example 1920x1080 at rotation 0 gives 1.777, while at rotation 90 it gives 1080 /
        // 1920 = 0.5625.
        float videoRatio =
                (rotation % 180 == 0) ? (float) videoMeta.width / videoMeta.height
                        : (float) videoMeta.height / videoMeta.width;
        return Math.abs(videoRatio - cropRatio) > 0.001f;
    }

    /**
     * When enabled, the switch shows the stored sound flag and clicking it changes the player
     * volume, and the overlay's listener is cleared; when disabled, taps on the overlay show the
     * given message, and an id of 0 leaves the overlay listener unchanged.
     */
    private void setSoundSwitchEnable(boolean enable, @StringRes final int disableMessageRes) {
        mSoundSwitch.setEnabled(enable);
        mSoundSwitch.setClickable(enable);
        mSoundSwitch.setChecked(enable && isSoundEnable());
        if (enable) {
            mSoundSwitch.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The volume follows the switch, except on low-spec devices, where it
                            // stays off.
                            mSceneVideoPlayerMediator.mPlayer.setSoundVolume(
                                    !mIsLowSpec && mSoundSwitch.isChecked());
                        }
                    });
            mSoundSwitchOverlay.setOnClickListener(null);
        } else if (disableMessageRes != 0) {
            mSoundSwitchOverlay.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancelling the previous toast makes repeated taps replace it instead of
                        // queueing more.
                        if (mToast != null) {
                            mToast.cancel();
                        }
                        mToast = Toast.makeText(view.getContext(),
                                disableMessageRes, Toast.LENGTH_SHORT);
                        mToast.show();
                    }
                });
        }
        // White for enabled, grey for disabled; the color is multiplied into the icon.
        int colorRes = enable ? R.color.white : R.color.grey_700;
        int color = ContextCompat.getColor(getActivity(), colorRes);
        // Below API 24 the existing compound drawables are tinted; mutate keeps the color filter
        // off other users of the same drawable state.
        if (android.os.Build.VERSION.SDK_INT < 24) {
            for (Drawable drawable : mSoundSwitch.getCompoundDrawablesRelative()) {
                if (drawable != null) {
                    drawable.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                }
            }
        }
        // On API 23 the left drawable is additionally replaced by a fresh 24dp sound icon with the
        // same tint.
        if (android.os.Build.VERSION.SDK_INT == 23) {
            Dimensions.initialize(getActivity());
            Drawable drawable = ContextCompat.getDrawable(getActivity(),R.drawable.asl_sound);
            drawable.setBounds(0, 0, Dimensions.dp(24f), Dimensions.dp(24f));
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            mSoundSwitch.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * Owns the player and the trim start shared with the seek bar. Each show plays a short
     * preview: onPrepared starts playback at the trim start, a delayed runnable pauses it, and
     * onPaused seeks back, so the visible frame is the scene's first frame. Completion also seeks
     * back.
     */
    private class SceneVideoPlayerMediator implements SceneVideoViewerSeekBar.Listener {

        /**
         * Preview length in milliseconds before the automatic pause.
         */
        private static final int PAUSE_DELAY_TIME = 70;
        private static final String TRIM_START_TIME = "trimming_range:start_time";
        private static final String CROP_TRANS_X = "video_crop:TRANS_X";
        private static final String CROP_TRANS_Y = "video_crop:TRANS_Y";
        private static final String VIEW_SIZE_WIDTH = "video_crop:VIEW_SIZE_WIDTH";
        private static final String VIEW_SIZE_HEIGHT = "video_crop:VIEW_SIZE_HEIGHT";
        /**
         * -1 means no trim start yet; show then takes the interval's cut start.
         */
        private int mStartTime = -1;
        /**
         * Scene slot length; after a seek bar drag the video plays this long before the automatic
         * pause.
         */
        private int mSlotDuration;
        private Context mContext;
        private SceneEditorData mDataSet;
        /**
         * Created in onCreateView, so posted runnables run on the UI thread.
         */
        private Handler mHandler = new Handler();
        /**
         * Once set, later show calls only update the trim start; releaseMediaPlayer clears it.
         */
        private boolean isPrepared = false;
        private SceneEditVideoPlayer mPlayer;
        /**
         * Kept across player release and instance state, and reapplied to the player in show.
         */
        private PointF mTranslationPoint = new PointF();
        private Point mViewSize = new Point();
        public SceneEditVideoPlayer.StatusCallBack mPlayerStatusCallBack = new SceneEditVideoPlayer.StatusCallBack() {
            @Override
            public void onPrepared() {
                isPrepared = true;
                startVideo(mStartTime, PAUSE_DELAY_TIME);
            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onPaused() {
                // Every pause rewinds to the trim start, including the automatic one after each
                // preview.
                seekVideo(mStartTime);
            }

            @Override
            public void onStopped() {}

            @Override
            public void onCompletion() {
                seekVideo(mStartTime);
            }

            @Override
            public void onDrawFirstFrame() {
                // Tells the activity that the first frame is visible.
                if (getActivity() instanceof SceneViewerFragmentListener) {
                    SceneViewerFragmentListener listener = (SceneViewerFragmentListener)
                            getActivity();
                    listener.onContentImageDrawCompleted();
                }
            }
        };
        private Runnable mPauseAutoPlayRunnable = new Runnable() {
            @Override
            public void run() {
                mSceneVideoPlayerMediator.pauseVideo();
            }
        };

        /**
         * Restores the values saved by onSaveInstanceState, falling back to -1 and zeros.
         */
        SceneVideoPlayerMediator(Context context, Bundle savedInstanceState) {
            mContext = context;
            if (savedInstanceState != null) {
                mStartTime = savedInstanceState.getInt(TRIM_START_TIME, -1);
                mTranslationPoint.x = savedInstanceState.getFloat(CROP_TRANS_X, 0);
                mTranslationPoint.y = savedInstanceState.getFloat(CROP_TRANS_Y, 0);
                mViewSize.x = savedInstanceState.getInt(VIEW_SIZE_WIDTH, 0);
                mViewSize.y = savedInstanceState.getInt(VIEW_SIZE_HEIGHT, 0);
            }
        }

        /**
         * The second argument is the delay in milliseconds before the automatic pause, scheduled
         * only when start reports success.
         */
        public void startVideo(int startTime, int fixThreadCount) {
            if (mPlayer != null) {
                mPlayer.seek(startTime);
                mPlayer.setSoundVolume(!mIsLowSpec && mSoundSwitch.isChecked());
                if (mPlayer.start()) {
                    mHandler.postDelayed(mPauseAutoPlayRunnable, fixThreadCount);
                }
            }
        }

        public void seekVideo(int startTime) {
            if (mPlayer != null) {
                mPlayer.seek(startTime);
            }
        }

        public void pauseVideo() {
            if (mPlayer != null) {
                mPlayer.pause();
            }
        }

        public void releaseMediaPlayer() {
            if (mPlayer != null) {
                mPlayer.releaseMediaPlayer();
                // Clearing the flag makes the next show run its full setup again.
                isPrepared = false;
            }
        }

        public void onSaveInstanceState(Bundle outState) {
            // Nothing is saved until show has accepted a scene with an interval.
            if (mDataSet == null || mDataSet.getVideoInterval() == null) {
                return;
            }
            outState.putInt(TRIM_START_TIME, mStartTime);
            if (mTranslationPoint != null) {
                outState.putFloat(CROP_TRANS_X, mTranslationPoint.x);
                outState.putFloat(CROP_TRANS_Y, mTranslationPoint.y);
            }
            if (mViewSize != null) {
                outState.putInt(VIEW_SIZE_WIDTH, mViewSize.x);
                outState.putInt(VIEW_SIZE_HEIGHT, mViewSize.y);
            }
        }

        void cancel() {
            if (mPlayer != null) {
                // The translation and view size are read first, because the player is released two
                // steps later.
                mPlayer.getTranslation(mTranslationPoint);
                mPlayer.getViewSize(mViewSize);
            }

            pauseVideo();
            releaseMediaPlayer();
            // Drops any pending automatic pause so it cannot run against the released player.
            mHandler.removeCallbacks(mPauseAutoPlayRunnable);

        }

        public SceneEditorData getSceneEditorData() {
            return mDataSet;
        }

        public void show(SceneEditorData data) {
            // Requires a laid-out image view and an added fragment, since the padding is computed
            // from that view's size.
            if (data == null || mImageView.getWidth() <= 0 || mImageView.getHeight() <= 0
                    || !isAdded()) {
                Dog.d("  UI").msg("No data.").pet();
                return;
            }
            VideoMeta videoMeta = data.getVideoMeta();
            VideoInterval videoInterval = data.getVideoInterval();
            if (videoMeta == null || videoInterval == null) {
                Dog.d("  UI").msg("No data.").pet();
                return;
            }
            mDataSet = data;
            // A restored trim start wins over the interval's, and is written back into the
            // interval so both agree.
            if (mStartTime == -1) {
                mStartTime = videoInterval.cutStartMs();
            }
            videoInterval.changeCutStartMs(mStartTime);
            Dog.d("  UI")
                    .arg("startTime", mStartTime)
                    .pet();
            // After the first preparation, repeat calls stop here and keep the running player.
            if (isPrepared) {
                return;
            }
            mVideoView.setVisibility(View.VISIBLE);
            // Padding from calcPaddingRect, using the image view size and project orientation,
            // sets the region where the video is drawn.
            Rect clipRect = calcPaddingRect(
                    mImageView.getWidth(),
                    mImageView.getHeight(),
                    mDataSet.getProject().orientation());
            mVideoLayout.setPadding(
                    clipRect.left, clipRect.top, clipRect.right, clipRect.bottom);
            // The player is created once and reused after release.
            if (mPlayer == null) {
                mPlayer = new SceneEditVideoPlayer(mVideoView, mContext, videoInterval.contentUri, mPlayerStatusCallBack);
            }
            mVideoCropHelper.setPlayer(mPlayer);
            // The interval focus, the saved translation and view size, and the edited flag are
            // applied before playback starts.
            mPlayer.setFocus(videoInterval.focus);
            mPlayer.setTranslationPoint(mTranslationPoint);
            mPlayer.setViewSize(mViewSize);
            mPlayer.isEdited(mVideoCropHelper.isEdited());
            mSlotDuration = videoInterval.getDurationMs();
            int videoDuration = videoMeta.durationMs;
            String projectSource = mDataSet.getProject().source();
            // A new seek bar object is built on each full show, with this mediator receiving its
            // callbacks.
            new SceneVideoViewerSeekBar(mStartTime,
                    mSlotDuration, videoDuration, this, getActivity(), mSeekBarView,
                    mProgressTextView, mDurationTextView, mTrimmingRangeSeekBar,
                    projectSource).show();
            startVideo(mStartTime, PAUSE_DELAY_TIME);
        }

        @Override
        public void onProgressChanged(int cutStart) {
            mStartTime = cutStart;
            seekVideo(cutStart);
            mDataSet.getVideoInterval().changeCutStartMs(mStartTime);
        }

        @Override
        public void onStartTrackingTouch() {
            Dog.d("  UI").pet();
            // While dragging, the video stays paused and any pending automatic pause is dropped.
            pauseVideo();
            mHandler.removeCallbacks(mPauseAutoPlayRunnable);
        }

        @Override
        public void onStopTrackingTouch() {
            Dog.d("  UI").pet();
            // After the drag the whole slot plays once from the new start, then pauses and
            // rewinds.
            startVideo(mStartTime, mSlotDuration);
        }
    }

    /**
     * Receives touch events on the video view and translates the video player by the drag offset.
     */
    private static class VideoCropHelper implements View.OnTouchListener {
        private static final String IS_EDITED = "video_crop_helper:is_edited";
        /**
         * -1 marks that no drag is active.
         */
        private float mLastX = -1;
        private float mLastY = -1;
        /**
         * Only the pointer that started the drag moves the video.
         */
        private int mValidPointerId = -1;
        private SceneEditVideoPlayer mPlayer;
        private boolean mIsEdited;
        private boolean mIsEnabled;
        private String mProjectSource;

        private VideoCropHelper(TextureView videoView, Bundle savedInstanceState) {
            videoView.setOnTouchListener(this);
            if (savedInstanceState != null) {
                mIsEdited = savedInstanceState.getBoolean(IS_EDITED);
            }
        }

        public void setPlayer(SceneEditVideoPlayer player) {
            this.mPlayer = player;
        }

        public void setEnabled(boolean enabled) {
            this.mIsEnabled = enabled;
        }

        public boolean isEdited() {
            return mIsEdited;
        }

        public void setProjectSource(String projectSource) {
            this.mProjectSource = projectSource;
        }

        public void onSaveInstanceState(Bundle outState) {
            outState.putBoolean(IS_EDITED, mIsEdited);
        }

        /**
         * Disabled helpers return false so the event is not consumed. Move offsets are truncated
         * to whole pixels, and the last position advances by the truncated amount, so fractions
         * carry over: last 10.0 and x 13.7 give 3, then x 14.2 gives 1.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!mIsEnabled) {
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastX = event.getX();
                    mLastY = event.getY();
                    mValidPointerId = event.getPointerId(event.getActionIndex());
                    return true;

                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerId(event.getActionIndex()) == mValidPointerId) {
                        int offsetX = (int) (event.getX() - mLastX);
                        int offsetY = (int) (event.getY() - mLastY);
                        mLastX += offsetX;
                        mLastY += offsetY;
                        if (mPlayer != null) {
                            mPlayer.translateBy(offsetX, offsetY);
                        }
                        // Marks the crop as changed; show and getFocus read this flag.
                        mIsEdited = true;
                    }
                    return true;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    // Drag state resets only when the tracked pointer lifts.
                    if (event.getPointerId(event.getActionIndex()) == mValidPointerId) {
                        mLastX = -1;
                        mLastY = -1;
                        mValidPointerId = -1;
                    }
                    return true;
                // All other actions are consumed as well.
                default:
                    return true;
            }
        }
    }
}
