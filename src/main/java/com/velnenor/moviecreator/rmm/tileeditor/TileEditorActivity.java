/*
 * Runs the screen that edits one tile of a project's main track: the tile can be removed, swapped
 * for another photo or video, given a new note text, retitled when it is the first tile, or used
 * as the anchor for inserting a new tile. The project id and tile index come in through the
 * launching intent, and each onResume re-reads the project, rebuilds the preview area and renders
 * a thumbnail on a single background thread, posting the result back through the main-thread
 * handler. Swaps, title edits and note edits go through child activities whose results are routed
 * by request code in onActivityResult. Every successful edit, and every time the project or the
 * tile's file is missing, ends in activityFinish, which returns RESULT_OK plus one flag per kind
 * of edit. The action menu listener is cleared on each click and set again when control returns,
 * so only one action starts at a time.
 */
package com.velnenor.moviecreator.rmm.tileeditor;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.internal.view.SupportMenuInflater;
import android.support.v7.widget.ActionMenuView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.effects.VisualEffectBundle;
import com.velnenor.moviecreator.rmm.gatracking.TrackedActivity;
import com.velnenor.moviecreator.rmm.gatracking.TrackingUtil;
import com.velnenor.moviecreator.rmm.highlight.ContentSlot;
import com.velnenor.moviecreator.rmm.highlight.PickedPhoto;
import com.velnenor.moviecreator.rmm.highlight.PickedPhotoGetter;
import com.velnenor.moviecreator.rmm.highlight.PickedVideo;
import com.velnenor.moviecreator.rmm.highlight.PickedVideoGetter;
import com.velnenor.moviecreator.rmm.meta.video.VideoMetaGetterUtils;
import com.velnenor.moviecreator.rmm.project.ContentInterval;
import com.velnenor.moviecreator.rmm.project.EditableProject;
import com.velnenor.moviecreator.rmm.project.Effect;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.PhotoInterval;
import com.velnenor.moviecreator.rmm.project.TextInterval;
import com.velnenor.moviecreator.rmm.project.VideoInterval;
import com.velnenor.moviecreator.rmm.project.VideoIntervalFactory;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.moviecreator.rmm.renderer.TextRendererInfo;
import com.velnenor.moviecreator.rmm.renderer.TextType;
import com.velnenor.moviecreator.rmm.timeline.TimeLineNoteEditorActivity;
import com.velnenor.moviecreator.rmm.timeline.TimeLineProjectReader;
import com.velnenor.moviecreator.rmm.timeline.TimeLineTileInsertFragment;
import com.velnenor.moviecreator.rmm.timeline.TimeLineTitleEditorActivity;
import com.velnenor.moviecreator.rmm.ui.DialogHelper;
import com.velnenor.moviecreator.rmm.ui.HighlightListItem;
import com.velnenor.moviecreator.rmm.ui.LiveCreationErrorDialogFragment;
import com.velnenor.moviecreator.rmm.ui.ThumbnailLoadTask;
import com.velnenor.moviecreator.rmm.util.ActionPickUtil;
import com.velnenor.moviecreator.rmm.util.ColorPickerUtil;
import com.velnenor.moviecreator.rmm.util.ContentsCheckUtil;
import com.velnenor.moviecreator.rmm.util.DatabaseUtil;
import com.velnenor.moviecreator.rmm.util.DecorationLayoutHint;
import com.velnenor.moviecreator.rmm.util.ExceptionHandler;
import com.velnenor.moviecreator.rmm.util.LayoutUtil;
import com.velnenor.moviecreator.rmm.util.SystemUtil;
import com.velnenor.moviecreator.rmm.util.TextLayout;
import com.velnenor.moviecreator.rmm.util.ThumbnailUtil;
import com.velnenor.moviecreator.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Activity for editing tiles in the time line.
 * That includes removing tiles, changing to another photo or video or editing title or note.
 */
public class TileEditorActivity extends TrackedActivity
        implements TimeLineTileInsertFragment.TileInsertFragmentListener {

    private static final String TAG = TileEditorActivity.class.getSimpleName();

    /**
     * Request codes for the three child activities; onActivityResult uses them to tell the results
     * apart, so they must stay distinct.
     */
    private static final int EDIT_TITLE_REQUESTCODE = 111;
    private static final int VISUAL_CONTENT_PICK_REQUESTCODE = 222;
    private static final int EDIT_NOTE_REQUESTCODE = 333;

    /**
     * One worker thread, so thumbnail tasks from repeated onResume calls run one after another and
     * never render at the same time.
     */
    private static final int THREAD_COUNT = 1;

    /**
     * Upper bound on the thumbnail's short side; initBaseImageSize uses it to cap half the
     * display's short side.
     */
    private static final int THUMBNAIL_SHORT_SIDE = 540;//Unit:pixel
    private static final int THUMBNAIL_SHOWN_DURATION = 300;//Unit:millisecond

    private static final String TILE_INSERT_FRAGMENT =
            TimeLineTileInsertFragment.class.getSimpleName();
    /**
     * Position of the edited tile in the main track, read from the intent in onCreate; 0 is the
     * title tile, which alone offers title editing and gets the title drawn over its thumbnail.
     */
    private int mSelectedIndex = -1;
    /**
     * -1 means no project was given; init then finishes the activity at once. The value is also
     * saved and restored with the instance state.
     */
    private long mProjectId = -1;
    private Context mContext;
    private TimeLineProjectReader mTimeLineProjectReader = null;
    private ActionMenuView mActionMenuView = null;
    private ImageView mEditCanvas = null;
    /**
     * Created with the activity on the main thread, so every Runnable posted here, from worker
     * callbacks or from onActivityResult, touches views on that thread.
     */
    private final Handler mHandler = new Handler();
    private TileEditorInfo mTileEditorInfo;
    private FrameLayout mProgressView = null;
    private ExecutorService mExecutorService;
    private int mShortSide;
    private int mLongSide;
    private Orientation mOrientation;
    private com.velnenor.moviecreator.rmm.project.EditableProject mProject;
    private DialogHelper mDialogHelper;
    /**
     * Outcome flags copied into the result intent by activityFinish; once set they stay true for
     * the rest of this activity's life.
     */
    private boolean mIsSwapped = false;
    private boolean mIsTitleEdited = false;
    private boolean mIsRemoved = false;
    private boolean mIsNoteEdited = false;
    private boolean mIsInserted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.logD(TAG, "onCreate() is called.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tile_editor_layout);
        mContext = getApplicationContext();
        // The action menu is inflated only once, and its click listener is set right away so the
        // menu works before any child activity returns.
        if (mActionMenuView == null) {
            mActionMenuView = (ActionMenuView) findViewById(R.id.tile_edit_action_menu);
            final MenuInflater inflater = new SupportMenuInflater(this);
            inflater.inflate(R.menu.tile_editor_menu, mActionMenuView.getMenu());
            setActionMenuClickListener(true);
        }
        Menu menu = mActionMenuView.getMenu();
        Intent intent = getIntent();
        // The index must be read before visibleTitleEditMenu runs, because that call shows the
        // title item only when the index is 0.
        mSelectedIndex = intent.getIntExtra("select_photo_index", -1);
        mProjectId = intent.getLongExtra("select_photo_by_project", -1);
        if (menu != null) {
            visibleTitleEditMenu(menu);
        }
        mProgressView = (FrameLayout) findViewById(R.id.progress_fragment);
        // Making the progress overlay clickable lets it take touches, so the views below can't be
        // used while an insertion is in progress.
        mProgressView.setClickable(true);
        mDialogHelper = new DialogHelper(getApplicationContext(), getFragmentManager(), TAG);
        TrackingUtil.sendView("/MC/SceneEditor");
    }

    @Override
    protected void onResume() {
        LogUtil.logD(TAG, "onResume() is called.");
        super.onResume();
        // The project is re-read on every resume, so the tiles and thumbnail reflect changes made
        // while a child activity was in front.
        init();
        // init() already finishes the activity when the project could not be read
        if (mProject == null) {
            return;
        }
        VisualIntervalBase selectedObj =
                (VisualIntervalBase) mTileEditorInfo.getTiles().get(mSelectedIndex);
        // A photo or video tile whose file can no longer be found ends the editor at once; the
        // result then carries only the flags set so far.
        if (!checkFileExists(selectedObj)) {
            activityFinish(mSelectedIndex);
        }
    }

    @Override
    public void onDestroy() {
        LogUtil.logD(TAG, "onDestroy() is called.");
        // Stops the thumbnail worker and drops pending posts so no callback reaches views after
        // destruction; the canvas is set to null so a late thumbnail gets recycled in
        // setTileEditorTarget.
        shutDownExecutorService();
        mHandler.removeCallbacksAndMessages(null);
        mEditCanvas = null;
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtil.logD(TAG, "onSaveInstanceState() is called.");
        super.onSaveInstanceState(outState);
        if (mProgressView != null) {
            // The progress overlay's visibility is saved so that an insertion still running when
            // the activity is recreated keeps its overlay.
            outState.putInt("insert_progress_visibility", mProgressView.getVisibility());
        }
        outState.putLong("seve_projcet_id", mProjectId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        LogUtil.logD(TAG, "onRestoreInstanceState() is called.");
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            mProjectId = savedInstanceState.getLong("seve_projcet_id", -1);
            int visibility = savedInstanceState.getInt("insert_progress_visibility",
                    View.GONE);
            if (visibility == View.VISIBLE) {
                // Only VISIBLE is restored; any other saved value leaves the overlay as the layout
                // defines it.
                setProgressBarVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Handling is posted to the handler, so it runs in a later main-thread message and not
        // inside the result callback.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                // The menu listener was cleared when the child activity was launched; it is set
                // again here whether the child returned a result or was cancelled.
                setActionMenuClickListener(true);
                switch (requestCode) {
                    case EDIT_TITLE_REQUESTCODE:
                        if (resultCode == Activity.RESULT_OK && data != null) {
                            String primaryText = data.getStringExtra("primaryText");
                            String subText = data.getStringExtra("secondaryText");
                            // If both texts match what was read from the project in init, nothing
                            // is written and only a "no change" event is sent; the activity stays
                            // open.
                            if (primaryText.equals(mTileEditorInfo.getPrimaryText())
                                    && subText.equals(mTileEditorInfo.getSecondaryText())) {
                                TrackingUtil.sendEvent("Change Title", "apply(no change)", null, 0);
                            } else {
                                updateProjectChangeTitle(primaryText, subText);
                                updateTextIntervalChangeTitle(primaryText, subText);
                                mIsTitleEdited = true;
                            }
                        } else {
                            TrackingUtil.sendEvent("Change Title", "cancel", null, 0);
                        }
                        break;
                    case VISUAL_CONTENT_PICK_REQUESTCODE:
                        // True only when the picked content passed every check and the project was
                        // updated; any rejection leaves the editor open.
                        mIsSwapped = handleVisualContentPicked(resultCode, data);
                        break;
                    case EDIT_NOTE_REQUESTCODE:
                        if (resultCode == Activity.RESULT_OK && data != null) {
                            String notes = data.getStringExtra("notes_Text");
                            // Note text goes to an existing INSERT child when the tile has one;
                            // otherwise it is handled as overlay text, and only the overlay path
                            // sends tracking events.
                            if (isTargetTypeExist(TextType.Type.INSERT)) {
                                mIsNoteEdited = dispatchInsertTextEdited(notes);
                            } else {
                                mIsNoteEdited = dispatchOverlayTextEdited(notes);
                                TrackingUtil.sendEvent("Scene Editor", "Overlay Text", "Done", 0);
                            }
                        } else {
                            if (!isTargetTypeExist(TextType.Type.INSERT)) {
                                TrackingUtil.sendEvent("Scene Editor", "Overlay Text", "Cancel", 0);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Any successful change closes the editor at once and reports it back; cancelled
                // or unchanged edits keep it open.
                if (mIsTitleEdited || mIsSwapped || mIsNoteEdited) {
                    activityFinish(mSelectedIndex);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While the insert fragment is shown, back closes it instead of the activity, but it is
        // ignored while the progress overlay is visible so an insertion can't be cut off.
        TimeLineTileInsertFragment fragment = getTileInsertFragment();
        if (fragment != null) {
            if (!isProgressBarVisible()) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.remove(fragment);
                ft.commit();
                setActionMenuClickListener(true);
                TrackingUtil.sendEvent("Insert", "Close", null, 0);
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Always returns RESULT_OK; the caller tells the outcomes apart by the boolean extras, and all
     * of them are false when nothing was edited, for example when the project could not be read.
     */
    private void activityFinish(int selectIndex) {
        Intent intent = new Intent();
        intent.putExtra("tile_edited_index", selectIndex);
        intent.putExtra("tile_edit_is_swapped", mIsSwapped);
        intent.putExtra("tile_edit_is_title_edited", mIsTitleEdited);
        intent.putExtra("tile_edit_is_deleted", mIsRemoved);
        intent.putExtra("tile_edit_is_note_edited", mIsNoteEdited);
        intent.putExtra("new_tile_is_inserted", mIsInserted);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void init() {
        mTimeLineProjectReader = new TimeLineProjectReader(false);
        // Cleared first so a failed read leaves mProject null, which onResume checks right after
        // this call.
        mProject = null;
        if (mProjectId != -1) {
            mProject = (EditableProject) mTimeLineProjectReader
                    .getProject(mProjectId, mContext, true);
        }
        if (mProject == null) {
            LogUtil.logW(TAG, "Project is null.");
            activityFinish(mSelectedIndex);
        } else {
            initDrawableLayout();
            Orientation orientation = mProject.orientation();
            // The preview layout is inflated again only when the project's orientation changed or
            // no canvas exists yet, which avoids rebuilding it on every resume.
            if (mOrientation != orientation || mEditCanvas == null) {
                mOrientation = orientation;
                FrameLayout view = (FrameLayout) findViewById(R.id.tile_editor_thumbnail_container);
                mEditCanvas = initEditCanvas(view);
            }
            // Holds the project's title, subtitle and main-track tiles as read on this resume; the
            // title comparison and the thumbnail both read from it.
            mTileEditorInfo = new TileEditorInfo(mProjectId, mProject.title(),
                    mProject.subTitle(), mProject.mainTrackIntervals());
            // The base size must be set before the task is submitted, because createThumbnail
            // sizes its bitmap from mShortSide and mLongSide.
            initBaseImageSize(mContext);
            ThumbnailLoadTask.Callback callback = new CreateThumbnailCallbackImpl();
            ThumbnailLoadTask task = new CreateThumbnailTask(mContext, callback);
            ExecutorService executor = getExecutorService();
            // The task is wrapped by ExceptionHandler before it reaches the executor, and its
            // callbacks post back to mHandler.
            executor.execute(ExceptionHandler.createRunnable(task));
        }
    }

    private void initDrawableLayout() {
        LinearLayout linearEditorView = (LinearLayout) findViewById(R.id.editor_view);
        boolean needPadding = SystemUtil
                .isAccessibilityFeedBackSpokenEnabled(mContext);
        // With spoken accessibility feedback on, the editor view is pushed down by the status bar
        // height; otherwise the padding is reset to zero, so repeated calls don't add up.
        if (needPadding) {
            int statusBarHeight = LayoutUtil.getStatusBarHeight(mContext);
            linearEditorView.setPadding(0, statusBarHeight, 0, 0);
        } else {
            linearEditorView.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Picks the landscape, square or portrait thumbnail layout, with portrait for any other
     * orientation. Removing the container's children first keeps only one tile view in it.
     */
    private ImageView initEditCanvas(FrameLayout parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View tileView;
        if (mOrientation == Orientation.LANDSCAPE) {
            tileView = inflater.inflate(R.layout.tile_editor_thumbnail_landscape, null);
        } else if (mOrientation == Orientation.SQUARE) {
            tileView = inflater.inflate(R.layout.tile_editor_thumbnail_square, null);
        } else {
            tileView = inflater.inflate(R.layout.tile_editor_thumbnail_portrait, null);
        }
        parent.removeAllViews();
        parent.addView(tileView);
        ImageView imageTileView = (ImageView) tileView
                .findViewById(R.id.edit_select_image);
        return imageTileView;
    }

    /**
     * Runs on the worker thread through CreateThumbnailTask: it makes an empty bitmap sized for
     * the project's orientation, draws the selected tile into it and, for the title tile, draws
     * the title text on top.
     */
    private Bitmap createThumbnail() {
        VisualIntervalBase selectedObj =
                (VisualIntervalBase) mTileEditorInfo.getTiles().get(mSelectedIndex);

        Bitmap bitmap = setOrientationImageView();

        if (bitmap != null) {
            Canvas canvas = new Canvas(bitmap);
            ThumbnailUtil.drawThumbnail(mContext, canvas, selectedObj, true);
        }
        boolean isTitleInterval = (mSelectedIndex == 0);
        if (isTitleInterval) {
            createTitleBitmap(bitmap);
        }
        return bitmap;
    }

    /**
     * Called on the main thread. When the canvas is gone the bitmap is recycled here, since no
     * view will hold it.
     */
    private void setTileEditorTarget(Bitmap bitmap, final boolean withAnimation) {
        if (mEditCanvas == null) {
            LogUtil.logD(TAG, "Canvas is null.");
            if (bitmap != null) {
                bitmap.recycle();
            }
            return;
        }
        // The fade-in runs only when the canvas showed no bitmap before, so a thumbnail reloaded
        // on a later resume replaces the old one without fading.
        boolean hasOldBitmap = false;
        BitmapDrawable oldBitmap = (BitmapDrawable) mEditCanvas.getDrawable();
        if (oldBitmap != null) {
            hasOldBitmap = (oldBitmap.getBitmap() != null);
        }
        mEditCanvas.setImageBitmap(bitmap);
        if (withAnimation && !hasOldBitmap && bitmap != null) {
            startThumbnailShownAnimation(mEditCanvas);
        }
    }

    private void startThumbnailShownAnimation(ImageView view) {
        // Fades the view's alpha from 0 to 1 over THUMBNAIL_SHOWN_DURATION milliseconds, slowing
        // down toward the end.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view,
                                                               "alpha",
                                                               new float[] { 0.0F, 1.0F });
        objectAnimator.setDuration(THUMBNAIL_SHOWN_DURATION);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.start();
    }

    /**
     * Derives the bitmap size from the base sizes: with short 540 and long 960, portrait gives 540
     * wide by 960 high, landscape 960 by 540, and square 960 by 960. With no orientation both
     * sizes stay 0.
     */
    private Bitmap setOrientationImageView() {
        int height = 0;
        int width = 0;

        if (mOrientation != null) {
            switch (mOrientation) {
                case PORTRAIT:
                    height = mLongSide;
                    width = mShortSide;
                    break;
                case LANDSCAPE:
                    height = mShortSide;
                    width = mLongSide;
                    break;
                case SQUARE:
                    height = mLongSide;
                    width = mLongSide;
                    break;
            }
        }
        // RGB_565 has no alpha channel and uses two bytes per pixel.
        return Bitmap.createBitmap(width, height, Config.RGB_565);
    }

    /**
     * Uses half the display's real short side, capped at THUMBNAIL_SHORT_SIDE, with a 16:9 long
     * side. A 1080x1920 display gives min(540, 540) = 540 and 540 * 16 / 9 = 960; a 720x1280
     * display gives 360 and 640.
     */
    private void initBaseImageSize(Context context) {
        Rect deviceSize = SystemUtil.getDisplayRealSize(context);
        int deviceShortSide = Math.min(deviceSize.right, deviceSize.bottom);
        mShortSide = Math.min((int) (deviceShortSide / 2), THUMBNAIL_SHORT_SIDE);
        mLongSide = mShortSide * 16 / 9;
    }

    /**
     * Checks the picked item in a fixed order and shows a swap error dialog for most rejections: a
     * media store URI, then either a JPEG with positive size or an MP4 no larger than full HD and
     * at least as long as the tile. Returns true only after the project was updated.
     */
    private boolean handleVisualContentPicked(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            Uri newUri = ContentsCheckUtil.getMediaUri(mContext, data.getData());
            LogUtil.logD(TAG, "handleVisualContentPicked(), newUri=" + newUri);
            if (newUri == null) {
                return false;
            }
            if (0 <= mSelectedIndex) {
                List<VisualIntervalBase> trackIntervals = mProject.mainTrackIntervals();
                // A negative or out-of-range index, or a track the project returns as null, ends
                // here with false and no dialog.
                if (trackIntervals != null && trackIntervals.size() > mSelectedIndex) {
                    VisualIntervalBase oldInterval = trackIntervals.get(mSelectedIndex);
                    PickedPhoto pickedPhoto = null;
                    PickedVideo pickedVideo = null;

                    if (!ContentsCheckUtil.isMediaStore(newUri)) {
                        LogUtil.logW(TAG, "handleVisualContentPicked(), not local file.");
                        swapError(SwapErrorType.NOT_EXTERNAL_CONTENTS);
                        return false;
                    }

                    VisualIntervalBase newInterval;
                    if (ContentsCheckUtil.isImageJpegFile(mContext, newUri)) {
                        pickedPhoto = PickedPhotoGetter.getPickedPhoto(mContext, newUri);
                        if (pickedPhoto == null) {
                            return false;
                        }
                        if (pickedPhoto.width <= 0 || pickedPhoto.height <= 0) {
                            LogUtil.logW(TAG, "handleVisualContentPicked(), invalid photo.");
                            swapError(SwapErrorType.BROKEN_PHOTO_CONTENTS);
                            return false;
                        }
                        // The replacement keeps the old tile's start time and duration, so the
                        // timing of the rest of the track is unchanged.
                        newInterval = new PhotoInterval(oldInterval.getStartTime(),
                                oldInterval.getDuration(), newUri.toString(), pickedPhoto.data);
                    } else if (ContentsCheckUtil.isVideoMp4File(mContext, newUri)) {
                        if (!ContentsCheckUtil.isLessThanFullHdVideo(mContext, newUri)) {
                            LogUtil.logW(TAG, "handleVisualContentPicked(), large video.");
                            swapError(SwapErrorType.LARGE_VIDEO);
                            return false;
                        }
                        VideoMetaGetterUtils videoMetaGetter = new VideoMetaGetterUtils();
                        int duration = videoMetaGetter.getVideoDuration(mContext, newUri);
                        // Durations are compared as the same kind of value: a tile lasting 3000
                        // with a video of 2500 is rejected as SHORT_VIDEO, while a video of
                        // exactly 3000 passes.
                        if (oldInterval.getDuration() > duration) {
                            LogUtil.logW(TAG, "handleVisualContentPicked(), Too short, SlotDuration="
                                    + oldInterval.getDuration() + ", duration=" + duration);
                            swapError(SwapErrorType.SHORT_VIDEO);
                            return false;
                        }
                        // A null result from the getter is reported as MUTE_VIDEO.
                        pickedVideo = PickedVideoGetter.getPickedVideo(mContext, newUri,
                                oldInterval.getDuration());
                        if (pickedVideo == null) {
                            swapError(SwapErrorType.MUTE_VIDEO);
                            return false;
                        }
                        // The slot copies the old tile's start time and duration; the factory
                        // builds a video interval from the picked video for that slot.
                        ContentSlot slot = new ContentSlot(oldInterval.getStartTime(),
                                oldInterval.getDuration(), new ArrayList<>(), 0);
                        newInterval = VideoIntervalFactory.createVideoIntervalForSlot(
                                pickedVideo, slot);
                    } else {
                        LogUtil.logW(TAG, "handleVisualContentPicked(), unsupported mime_type.");
                        swapError(SwapErrorType.UNSUPPORTED_MIME_TYPE);
                        return false;
                    }

                    // Only the title tile's new content decides the text color of the project's
                    // text intervals. Its effects are copied onto the new interval first so the
                    // color is picked from how the tile will look.
                    if (mSelectedIndex == 0) {
                        for (Effect<VisualEffectBundle> e : oldInterval.effects()) {
                            newInterval.addEffect(e);
                        }
                        Bitmap baseBmp =
                                ThumbnailUtil.getBaseBitmapForTimeLine(mContext, newInterval,
                                        mOrientation, mLongSide, mShortSide);
                        if (baseBmp == null) {
                            LogUtil.logW(TAG, "handleVisualContentPicked(), bitmap create failed.");
                            swapError(SwapErrorType.BITMAP_CREATE_FAILED);
                            return false;
                        }
                        Bitmap thumbBmp =
                                ThumbnailUtil.resizeToThumbnailSize(baseBmp, mLongSide, mShortSide);
                        int pickedColor = colorPickInGrayScale(newInterval);
                        // WHITE is the value colorPickInGrayScale returns when it found no
                        // grayscale effect or made no thumbnail, so in that case the color is
                        // picked from the resized thumbnail instead. A gray-scale pick that is
                        // white also ends here.
                        if (pickedColor == Color.WHITE) {
                            pickedColor = ColorPickerUtil.colorPick(thumbBmp);
                        }
                        if (thumbBmp != null) {
                            thumbBmp.recycle();
                        }
                        // The interval built above is used only for this color pick; the project
                        // itself is updated below from pickedPhoto or pickedVideo.
                        mProject.updatePickedColorForTextIntervals(mContext, pickedColor);
                    }
                    String trackingLabel = null;
                    // Exactly one of pickedPhoto and pickedVideo is set at this point; the
                    // tracking label records the old and new kinds of content.
                    if (pickedPhoto != null) {
                        mProject.updateInterval(mContext, oldInterval, pickedPhoto);
                        if (oldInterval instanceof VideoInterval) {
                            trackingLabel = "from video to photo";
                        } else {
                            trackingLabel = "from photo to photo";
                        }
                    } else if (pickedVideo != null) {
                        mProject.updateInterval(mContext, oldInterval, pickedVideo);
                        if (oldInterval instanceof VideoInterval) {
                            trackingLabel = "from video to video";
                        } else {
                            trackingLabel = "from photo to video";
                        }
                    }
                    if (trackingLabel != null) {
                        TrackingUtil.sendEvent("Scene Editor", "Slot", trackingLabel, 0);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the color picked from the tile's original thumbnail when the first effect that is
     * both a tone effect and a grayscale effect is found; with no such effect, or no thumbnail,
     * the result stays WHITE. The thumbnail is recycled right after the pick.
     */
    private int colorPickInGrayScale(VisualIntervalBase targetInterval) {
        List<Effect<VisualEffectBundle>> effects = targetInterval.effects();
        int pickedColor = Color.WHITE;
        Bitmap thumbnail;
        for (Effect<VisualEffectBundle> effect : effects) {
            if (effect.effectType.isToneEffect() && effect.effectType.isGrayScaleEffect()) {
                thumbnail = ThumbnailUtil.createOriginalThumbnail(mContext, targetInterval);
                if (thumbnail != null) {
                    pickedColor = ColorPickerUtil.colorPick(thumbnail);
                    thumbnail.recycle();
                }
                break;
            }
        }
        return pickedColor;
    }

    /**
     * Loads the project's title and subtitle layout data and draws both onto the given bitmap. A
     * missing landing info leaves its values null, and the subtitle never passes a decoration
     * hint.
     */
    private void createTitleBitmap(Bitmap bitmap) {
        HighlightListItem item = HighlightListItem.createHighlightListItem(mContext,
                mProjectId, false);
        HighlightListItem.LandingInfo titleInfo = item.getTitleLandingInfo();
        TextRendererInfo primaryTitleTextInfo = null;
        DecorationLayoutHint primaryDecorationLayoutHint = null;
        TextLayout primaryTextLayout = null;
        if (titleInfo != null) {
            primaryTitleTextInfo = titleInfo.getTextRendererInfo();
            primaryDecorationLayoutHint = titleInfo.getDecorationLayoutHint();
            primaryTextLayout = titleInfo.getTextLayout();
        }
        HighlightListItem.LandingInfo subTitleInfo = item.getSubTitleLandingInfo();
        TextRendererInfo secondaryTitleTextInfo = null;
        TextLayout secondaryTextLayout = null;
        if (subTitleInfo != null) {
            secondaryTitleTextInfo = subTitleInfo.getTextRendererInfo();
            secondaryTextLayout = subTitleInfo.getTextLayout();
        }
        // Square bitmaps from setOrientationImageView are as high as they are wide, so square
        // projects take the square drawing path.
        if (mOrientation == Orientation.SQUARE && bitmap.getHeight() >= bitmap.getWidth()) {
            ThumbnailUtil.drawTitleToCanvasForSquare(mContext, bitmap,
                    primaryTitleTextInfo, primaryDecorationLayoutHint, primaryTextLayout,
                    secondaryTitleTextInfo, secondaryTextLayout);
        } else {
            ThumbnailUtil.drawTitleToCanvas(mContext, bitmap,
                    primaryTitleTextInfo, primaryDecorationLayoutHint, primaryTextLayout,
                    secondaryTitleTextInfo, secondaryTextLayout);
        }
    }

    /**
     * Created lazily, so the first init after construction, or after a shutdown, gets a fresh
     * single-thread pool.
     */
    private ExecutorService getExecutorService() {
        if (mExecutorService == null) {
            mExecutorService = Executors.newFixedThreadPool(THREAD_COUNT);
        }
        return mExecutorService;
    }

    private void shutDownExecutorService() {
        if (mExecutorService != null && !mExecutorService.isShutdown()) {
            // shutdownNow interrupts a running thumbnail task and drops queued ones; clearing the
            // field lets getExecutorService build a new pool if one is needed later.
            mExecutorService.shutdownNow();
            mExecutorService = null;
        }
    }

    /**
     * Returns the text of the tile's first text child whose type is OVERLAY or INSERT, or null
     * when there is none; this text seeds the note editor.
     */
    private String getExistingNoteText() {
        List<VisualIntervalBase> intervals = mProject.mainTrackIntervals();
        VisualIntervalBase interval = intervals.get(mSelectedIndex);
        String text = null;
        for (VisualIntervalBase child : interval.childInterval()) {
            if (!(child instanceof TextInterval)) {
                continue;
            }
            TextInterval textChild = (TextInterval) child;
            TextType textType = textChild.renderInfo.getTextType();
            if (textType.getType() == TextType.Type.OVERLAY
                    || textType.getType() == TextType.Type.INSERT) {
                text = textChild.getText();
                break;
            }
        }
        return text;
    }

    /**
     * Only direct children of the selected tile are searched; onActivityResult uses the answer to
     * choose between insert and overlay handling of the note.
     */
    private boolean isTargetTypeExist(TextType.Type targetType) {
        List<VisualIntervalBase> intervals = mProject.mainTrackIntervals();
        VisualIntervalBase interval = intervals.get(mSelectedIndex);

        for (VisualIntervalBase child : interval.childInterval()) {
            if (!(child instanceof TextInterval)) {
                continue;
            }
            TextInterval textChild = (TextInterval) child;
            TextType textType = textChild.renderInfo.getTextType();
            if (textType.getType() == targetType) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null note from the editor is treated as an empty string, so the update below always gets a
     * non-null value to compare.
     */
    private boolean dispatchInsertTextEdited(String newNotes) {
        String text = "";
        if (newNotes != null) {
            text = newNotes;
        }
        return updateInsertTextIfNeeded(text);
    }

    private boolean dispatchOverlayTextEdited(String newNotes) {
        // Overlay notes map a null result to an empty string, the same as insert notes.
        String text = "";
        if (newNotes != null) {
            text = newNotes;
        }
        return updateOverlayTextIfNeeded(text);
    }

    /**
     * Writes the new title and subtitle into the project record; updateTextIntervalChangeTitle
     * changes the drawn text intervals to match.
     */
    private void updateProjectChangeTitle(String primary, String secondary) {
        mProject.updateProject(mContext, primary, secondary);
    }

    /**
     * Every TITLE interval on the overlay track gets the primary text and every SUB_TITLE interval
     * the secondary text; other text types are left as they are.
     */
    private void updateTextIntervalChangeTitle(String primary, String secondary) {
        List<TextInterval> textIntervals = mProject.overlayTrackIntervals();
        for (TextInterval textInterval : textIntervals) {
            TextType.Type type = textInterval.renderInfo.getTextType().getType();
            if (type == TextType.Type.TITLE) {
                mProject.updateTextInterval(mContext, textInterval, primary);
            } else if (type == TextType.Type.SUB_TITLE) {
                mProject.updateTextInterval(mContext, textInterval, secondary);
            }
        }
    }

    private boolean updateInsertTextIfNeeded(String newText) {
        return updateChildTextIfNeeded(TextType.Type.INSERT, newText);
    }

    private boolean updateOverlayTextIfNeeded(String newText) {
        return updateChildTextIfNeeded(TextType.Type.OVERLAY, newText);
    }

    /**
     * Only the first child of the given type is looked at. Equal text returns false and writes
     * nothing; different text updates that child. When the tile has no child of that type, a new
     * child text interval is inserted and true is returned, even when the new text is empty.
     */
    private boolean updateChildTextIfNeeded(TextType.Type textType, String newText) {
        LogUtil.logD(TAG, "updateChildTextIfNeeded() is called. Type = " + textType
                + " Text = " + newText);

        List<VisualIntervalBase> intervals = mProject.mainTrackIntervals();
        VisualIntervalBase interval = intervals.get(mSelectedIndex);

        for (VisualIntervalBase child : interval.childInterval()) {
            if (!(child instanceof TextInterval)) {
                continue;
            }
            TextInterval textChild = (TextInterval) child;
            TextType type = textChild.renderInfo.getTextType();
            if (type.getType() != textType) {
                continue;
            }
            if (newText.equals(textChild.getText())) {
                LogUtil.logD(TAG, "Needs not to update child text.");
                return false;
            }
            mProject.updateTextInterval(mContext, textChild, newText);
            return true;
        }
        mProject.insertChildTextInterval(mContext, interval, newText);
        return true;
    }

    /**
     * Title editing is offered only for the first tile, the one that carries the project title.
     */
    private void visibleTitleEditMenu(Menu menu) {
        MenuItem titleEdit = menu.findItem(R.id.tile_editor_title_edit);
        if (mSelectedIndex == 0) {
            titleEdit.setVisible(true);
        } else {
            titleEdit.setVisible(false);
        }
    }

    /**
     * Maps each rejection to an error dialog message and a tracking label. MUTE_VIDEO and
     * BITMAP_CREATE_FAILED show the same message, and BITMAP_CREATE_FAILED is tracked with the
     * label used for broken photos.
     */
    private void swapError(SwapErrorType type) {
        int messageResId = 0;
        String trackingLabel = null;
        switch (type) {
            case NOT_EXTERNAL_CONTENTS:
                messageResId = R.string.movie_creator2_strings_dialog_text_error_online_contents_txt;
                trackingLabel = "not external contents";
                break;
            case BROKEN_PHOTO_CONTENTS:
                messageResId = R.string.movie_creator2_strings_dialog_text_error_invalid_wrong_size_txt;
                trackingLabel = "broken photo contents";
                break;
            case LARGE_VIDEO:
                messageResId = R.string.movie_creator2_strings_dialog_text_error_resolution_over_fullhd_txt;
                trackingLabel = "large video";
                break;
            case SHORT_VIDEO:
                messageResId = R.string.movie_creator2_strings_dialog_text_error13_txt;
                trackingLabel = "short video";
                break;
            case MUTE_VIDEO:
                messageResId = R.string.movie_creator2_strings_dialog_text_error1_txt;
                trackingLabel = "mute video";
                break;
            case UNSUPPORTED_MIME_TYPE:
                messageResId = R.string.movie_creator2_strings_dialog_text_error_not_supported_file_txt;
                trackingLabel = "unsupported mime_type";
                break;
            case BITMAP_CREATE_FAILED:
                messageResId = R.string.movie_creator2_strings_dialog_text_error1_txt;
                trackingLabel = "broken photo contents";
                break;
            default:
                return;
        }
        LiveCreationErrorDialogFragment.show(getFragmentManager(), messageResId);
        TrackingUtil.sendEvent("Scene Editor", "Slot", trackingLabel, 0);
    }

    /**
     * Computes the insert fragment's arguments from the selected index. With index 2 of 5 tiles,
     * left gives target 2, from 1 and to 2, and right gives target 3, from 2 and to 3. On the last
     * tile, right sets to to -1; on the first tile, left gives from -1.
     */
    private void dispatchInsertButtonClicked(boolean isLeft) {
        int target = isLeft ? mSelectedIndex : mSelectedIndex + 1;
        int from = isLeft ? mSelectedIndex - 1 : mSelectedIndex;
        int to = isLeft ? mSelectedIndex : mSelectedIndex + 1;

        int count = mProject.mainTrackIntervals().size();
        if (count - 1 == mSelectedIndex) {
            to = isLeft ? mSelectedIndex : -1;
        }

        LogUtil.logD(TAG, "Count = " + count + " Selected = " + mSelectedIndex);
        LogUtil.logD(TAG, "Target = " + target + " From = " + from + " To = " + to);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        TimeLineTileInsertFragment fragment = getTileInsertFragment();
        // A new fragment is added only when none is shown, so repeated calls don't stack insert
        // fragments.
        if (fragment == null) {
            fragment = TimeLineTileInsertFragment.getInstance(mProjectId, target, from, to);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.replace(R.id.insert_layout_container, fragment, TILE_INSERT_FRAGMENT);
            ft.commit();
        }
    }

    /**
     * Looked up by tag, the same tag used when the fragment is added, so it is found again after
     * the activity is recreated.
     */
    private TimeLineTileInsertFragment getTileInsertFragment() {
        return (TimeLineTileInsertFragment) getFragmentManager()
                .findFragmentByTag(TILE_INSERT_FRAGMENT);
    }

    private boolean isTablet() {
        return SystemUtil.isTablet(mContext);
    }

    private boolean isLandScape() {
        return SystemUtil.isLandScape(mContext);
    }

    /**
     * Called by the insert fragment when it starts working; the overlay takes touches and makes
     * back presses do nothing until it is hidden again.
     */
    @Override
    public void onProgressStart() {
        setProgressBarVisibility(View.VISIBLE);
    }

    @Override
    public void onInsertContentsFinished(int selectIndex, boolean isSuccessFull) {
        setProgressBarVisibility(View.GONE);
        if (isSuccessFull) {
            mIsInserted = true;
            setActionMenuClickListener(true);
            activityFinish(selectIndex);
        }
    }

    private void setProgressBarVisibility(int visibility) {
        if (mProgressView != null) {
            mProgressView.setVisibility(visibility);
        }
    }

    private boolean isProgressBarVisible() {
        return (mProgressView != null && mProgressView.getVisibility() == View.VISIBLE);
    }

    /**
     * Passing false removes the listener so further menu taps do nothing until it is set again.
     */
    private void setActionMenuClickListener(boolean isSet) {
        if (isSet) {
            mActionMenuView.setOnMenuItemClickListener(mActionMenuClickListener);
        } else {
            mActionMenuView.setOnMenuItemClickListener(null);
        }
    }

    private ActionMenuView.OnMenuItemClickListener mActionMenuClickListener =
            new ActionMenuView.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // The listener removes itself first, so a second tap can't launch another
                    // child activity before this one returns.
                    setActionMenuClickListener(false);
                    Intent intent;
                    switch (menuItem.getItemId()) {
                        case R.id.tile_editor_title_edit:
                            intent = new Intent(mContext, TimeLineTitleEditorActivity.class);
                            intent.putExtra("primaryText", mTileEditorInfo
                                    .getPrimaryText());
                            intent.putExtra("secondaryText", mTileEditorInfo
                                    .getSecondaryText());
                            startActivityForResult(intent, EDIT_TITLE_REQUESTCODE);
                            break;
                        case R.id.tile_editor_swap:
                            // The picker allows one item only; when no picker app can be launched,
                            // a failure dialog is shown instead.
                            if (ActionPickUtil.canLaunchPhotoAndVideoPicker(getApplicationContext())) {
                                intent = ActionPickUtil.getPhotosAndVideosPickerIntent();
                                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                                startActivityForResult(intent, VISUAL_CONTENT_PICK_REQUESTCODE);
                            } else {
                                mDialogHelper.showOperationFailedDialog();
                            }
                            break;
                        case R.id.tile_editor_remove:
                            // Removing needs no further input: the flag is set and the editor
                            // finishes, leaving the removal itself to whoever receives the result.
                            mIsRemoved = true;
                            activityFinish(mSelectedIndex);
                            break;
                        case R.id.tile_editor_note:
                            intent = new Intent(mContext, TimeLineNoteEditorActivity.class);
                            intent.putExtra("notes_Text", getExistingNoteText());
                            startActivityForResult(intent, EDIT_NOTE_REQUESTCODE);
                            break;
                    }
                    // Returning false reports the click as not consumed.
                    return false;
                }
            };

    /**
     * Receives the thumbnail task's results and posts them to mHandler so the canvas is changed on
     * the main thread; a failure clears the image without animation.
     */
    private class CreateThumbnailCallbackImpl implements ThumbnailLoadTask.Callback {

        @Override
        public void onLoadThumbnail(final Bitmap bitmap) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    LogUtil.logD(TAG, "onLoadThumbnail() is called.");
                    setTileEditorTarget(bitmap, true);
                }
            });
        }

        @Override
        public void onLoadThumbnailFailed() {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    LogUtil.logD(TAG, "onLoadThumbnailFailed() is called.");
                    setTileEditorTarget(null, false);
                }
            });
        }
    }

    /**
     * Plugs createThumbnail into ThumbnailLoadTask, whose callback gets the bitmap it returns.
     */
    private class CreateThumbnailTask extends ThumbnailLoadTask {

        public CreateThumbnailTask(Context context, Callback callback) {
            super(context, callback);
        }

        @Override
        public Bitmap doRun() {
            return createThumbnail();
        }
    }

    /**
     * Only content-backed tiles are checked; any other tile counts as existing. A null or empty
     * URI counts as missing without a lookup; otherwise DatabaseUtil checks the URI through the
     * content resolver.
     */
    private boolean checkFileExists(VisualIntervalBase interval) {
        boolean exists = true;
        if (interval instanceof ContentInterval) {
            String uriString = ((ContentInterval) interval).contentUri;
            if (uriString == null || uriString.equals("")
                    || !DatabaseUtil.checkFileExists(mContext.getContentResolver(),
                            Uri.parse(uriString))) {
                exists = false;
            }
        }
        return exists;
    }

    /**
     * Reasons a swap can be rejected; swapError maps each to its dialog message and tracking
     * label.
     */
    private enum SwapErrorType {
        NOT_EXTERNAL_CONTENTS,
        BROKEN_PHOTO_CONTENTS,
        LARGE_VIDEO,
        SHORT_VIDEO,
        MUTE_VIDEO,
        UNSUPPORTED_MIME_TYPE,
        BITMAP_CREATE_FAILED,
    }
}
