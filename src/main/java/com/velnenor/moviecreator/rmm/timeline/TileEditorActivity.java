/*
 * Lets the user edit one scene of a stored movie project, chosen by the project id and main-track
 * index in the launching intent. Each resume reloads the project and draws a preview bitmap on a
 * one-thread executor. The result is posted back through mHandler into the image view. Menu items
 * open a title editor, a media picker or a note editor, or mark the scene as removed.
 * onActivityResult applies the returned change to the project and then finishes with a result
 * intent carrying the index and four change flags. The menu listener is detached while a
 * sub-activity is open and is reattached when its result is handled.
 */
package com.velnenor.moviecreator.rmm.timeline;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.internal.view.SupportMenuInflater;
import android.support.v7.widget.ActionMenuView;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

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
import com.velnenor.moviecreator.rmm.ui.DialogHelper;
import com.velnenor.moviecreator.rmm.ui.HighlightListItem;
import com.velnenor.moviecreator.rmm.ui.ThumbnailLoadTask;
import com.velnenor.utility.widget.AspectRatioLayout;
import com.velnenor.moviecreator.rmm.util.ActionPickUtil;
import com.velnenor.moviecreator.rmm.util.ColorPickerUtil;
import com.velnenor.moviecreator.rmm.util.ContentsCheckUtil;
import com.velnenor.moviecreator.rmm.util.DatabaseUtil;
import com.velnenor.moviecreator.rmm.util.DecorationLayoutHint;
import com.velnenor.moviecreator.rmm.util.ExceptionHandler;
import com.velnenor.moviecreator.rmm.util.SystemUtil;
import com.velnenor.moviecreator.rmm.util.TextLayout;
import com.velnenor.moviecreator.rmm.util.ThumbnailUtil;
import com.velnenor.moviecreator.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TileEditorActivity extends TrackedActivity {
    private static final String TAG = TileEditorActivity.class.getSimpleName();

    /**
     * Intent key for the project id; when it is absent the -1 default makes init finish the editor
     * at once.
     */
    public static final String EXTRA_PROJECT_ID = "tile_edit:project_id";

    /**
     * Intent key for the scene's index into the main track; it is read on launch and sent back
     * unchanged in the result.
     */
    public static final String EXTRA_INTERVAL_INDEX = "tile_edit:interval_index";

    /**
     * This key and the three below it carry the boolean change flags that finishEditorActivity
     * puts into the result intent.
     */
    public static final String EXTRA_IS_SWAPPED = "tile_edit:is_swapped";

    public static final String EXTRA_IS_TITLE_EDITED = "tile_edit:is_title_edited";

    public static final String EXTRA_IS_DELETED = "tile_edit:is_deleted";

    public static final String EXTRA_IS_NOTE_EDITED = "tile_edit:is_note_edited";

    private Context mContext;

    /**
     * Index into mainTrackIntervals; index 0 is the title scene, which alone shows the title menu
     * item and gets title text drawn on its preview.
     */
    private int mSelectedIndex = -1;

    /**
     * -1 means no project id was supplied.
     */
    private long mProjectId = -1;

    /**
     * Replaced on every init call; it stays null when the reader cannot load the project.
     */
    private EditableProject mProject;

    private DialogHelper mDialogHelper;

    private ActionMenuView mActionMenuView = null;

    private ImageView mEditCanvas = null;

    private ExecutorService mExecutorService;

    /**
     * The orientation used for the last preview; a change forces the image view to be looked up
     * again.
     */
    private Orientation mOrientation;

    /**
     * Preview dimensions in pixels, computed by initBaseImageSize before each preview is drawn.
     */
    private int mShortSide;

    private int mLongSide;

    /**
     * Created while the activity is being constructed on the main thread, so the runnables posted
     * to it run on the UI thread.
     */
    private final Handler mHandler = new Handler();

    /**
     * Request codes that onActivityResult uses to tell the three sub-activities apart.
     */
    private static final int REQUEST_EDIT_TITLE = 111;

    private static final int REQUEST_PICK_CONTENT = 222;

    private static final int REQUEST_EDIT_NOTE = 333;

    /**
     * A single worker thread, so queued preview tasks run one after another.
     */
    private static final int THREAD_COUNT = 1;

    /**
     * Fade-in length in milliseconds, as passed to ObjectAnimator.setDuration.
     */
    private static final int THUMBNAIL_SHOWN_DURATION = 300;

    /**
     * Upper bound in pixels for the preview's short side.
     */
    private static final int THUMBNAIL_SHORT_SIDE = 540;

    /**
     * Change flags returned to the caller; after a result is handled, a true swap, title or note
     * flag finishes the editor.
     */
    private boolean mIsSwapped = false;

    private boolean mIsTitleEdited = false;

    private boolean mIsRemoved = false;

    private boolean mIsNoteEdited = false;

    @Override
    protected void onCreate(Bundle onSavedInstanceState) {
        LogUtil.logD(TAG, "onCreate() is called.");
        super.onCreate(onSavedInstanceState);
        // The application context, not the activity, is kept for project reads, dialogs and
        // thumbnail work.
        mContext = getApplicationContext();

        final Intent intent = getIntent();
        // Both ids default to -1 when the launching intent lacks them.
        mProjectId = intent.getLongExtra(EXTRA_PROJECT_ID, -1);
        mSelectedIndex = intent.getIntExtra(EXTRA_INTERVAL_INDEX, -1);
        mDialogHelper = new DialogHelper(getApplicationContext(), getFragmentManager(), TAG);

        setContentView(R.layout.tile_editor_layout);

        mActionMenuView = (ActionMenuView) findViewById(R.id.tile_edit_action_menu);
        // The menu is inflated into the layout's ActionMenuView, not into an action bar.
        new SupportMenuInflater(this).inflate(R.menu.tile_editor_menu, mActionMenuView.getMenu());
        setActionMenuClickListener(true);

        MenuItem titleEdit = mActionMenuView.getMenu().findItem(R.id.tile_editor_title_edit);

        if (titleEdit != null) {
            // Title editing applies only to the title scene at index 0.
            titleEdit.setVisible(mSelectedIndex == 0);
        }

        // In landscape the preview frame is stretched to fill its parent and its aspect ratio is
        // set to 0.
        if (SystemUtil.isLandScape(this)) {
            AspectRatioLayout frame = (AspectRatioLayout) findViewById(R.id.frame);
            FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) frame.getLayoutParams();
            layoutParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParam.height = ViewGroup.LayoutParams.MATCH_PARENT;
            frame.setAspectRatio(0);
        }
        TrackingUtil.sendView("/MC/SceneEditor");
    }

    @Override
    protected void onResume() {
        LogUtil.logD(TAG, "onResume() is called.");
        super.onResume();
        // The project is reloaded on every resume, so the preview and checks below always use the
        // stored state. If loading fails, init has already called finishEditorActivity.
        init();
        if(mProject == null){
            // With no project, any preview result still queued on the handler is dropped.
            mHandler.removeCallbacksAndMessages(null);
        }else {
            // If the scene's media file no longer exists, the editor ends with its current flags.
            VisualIntervalBase interval = mProject.mainTrackIntervals().get(mSelectedIndex);
                if(!checkFileExists(interval)){
                    finishEditorActivity(mSelectedIndex);
                }
        }
    }

    @Override
    public void onDestroy() {
        LogUtil.logD(TAG, "onDestroy() is called.");

        // shutdownNow interrupts a running preview task. Removing handler callbacks stops queued
        // results from reaching the view after destroy.
        shutDownExecutorService();
        mHandler.removeCallbacksAndMessages(null);

        // With the view cleared, a late setTileEditorTarget call recycles its bitmap instead of
        // displaying it.
        mEditCanvas = null;

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        LogUtil.logD(TAG, "onSaveInstanceState() is called.");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        LogUtil.logD(TAG, "onRestoreInstanceState() is called.");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Handling is posted to a later main-thread message instead of running inside the
        // callback. The mProject it uses is whichever one init last loaded.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reattaches the listener that was detached when the sub-activity was launched.
                setActionMenuClickListener(true);
                switch (requestCode) {
                    case REQUEST_EDIT_TITLE:
                        if (resultCode == RESULT_OK && data != null) {
                            String newPrimaryText = data.getStringExtra("primaryText");
                            String newSecondaryText = data.getStringExtra("secondaryText");
                            // Objects.equals treats two nulls as equal. An unchanged title only
                            // logs an event, and the break leaves the switch so the flag check
                            // below still runs.
                            if (Objects.equals(newPrimaryText, mProject.title())
                                    && Objects.equals(newSecondaryText, mProject.subTitle())) {
                                // no change
                                TrackingUtil.sendEvent("Change Title", "apply(no change)", null, 0);
                                break;
                            }
                            // The title is stored both on the project and in its TITLE and
                            // SUB_TITLE overlay text intervals.
                            updateProjectChangeTitle(newPrimaryText, newSecondaryText);
                            updateTextIntervalChangeTitle(newPrimaryText, newSecondaryText);
                            mIsTitleEdited = true;
                        } else {
                            TrackingUtil.sendEvent("Change Title", "cancel", null, 0);
                        }
                        break;
                    case REQUEST_PICK_CONTENT:
                        // Each pick result overwrites the flag, so a cancelled or rejected pick
                        // sets it to false.
                        mIsSwapped = handleVisualContentPicked(resultCode, data);
                        break;
                    case REQUEST_EDIT_NOTE:
                        if (resultCode == RESULT_OK && data != null) {
                            // The key matches the one used to pass the existing note to the note
                            // editor.
                            String newNoteText = data.getStringExtra("notes_Text");
                            mIsNoteEdited = updateOverlayTextIfNeeded(newNoteText);
                            TrackingUtil.sendEvent("Scene Editor", "Overlay Text", "Done", 0);
                        } else {
                            TrackingUtil.sendEvent("Scene Editor", "Overlay Text", "Cancel", 0);
                        }
                        break;
                }
                // Any applied edit ends the editor; a cancelled or unchanged request leaves it
                // open.
                if (mIsTitleEdited || mIsSwapped || mIsNoteEdited) {
                    finishEditorActivity(mSelectedIndex);
                }
            }
        });
    }

    /**
     * The result code is always RESULT_OK, even on load failure; the caller tells outcomes apart
     * by the four flags, all of which are false when nothing changed.
     */
    private void finishEditorActivity(int selectedIndex) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_INTERVAL_INDEX, selectedIndex);
        intent.putExtra(EXTRA_IS_SWAPPED, mIsSwapped);
        intent.putExtra(EXTRA_IS_TITLE_EDITED, mIsTitleEdited);
        intent.putExtra(EXTRA_IS_DELETED, mIsRemoved);
        intent.putExtra(EXTRA_IS_NOTE_EDITED, mIsNoteEdited);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void init() {
        TimeLineProjectReader reader = new TimeLineProjectReader(false);
        mProject = null;
        if (mProjectId != -1) {
            // The reader's result is cast to EditableProject because later edits call its update
            // methods.
            mProject = (EditableProject) reader.getProject(mProjectId, mContext, true);
        }

        if (mProject == null) {
            //error
            LogUtil.logW(TAG, "Project is null.");
            finishEditorActivity(mSelectedIndex);
        } else {
            Orientation orientation = mProject.orientation();

            // The image view is looked up only on the first load or when the project's orientation
            // has changed since the previous load.
            if (mOrientation != orientation || mEditCanvas == null) {
                mOrientation = orientation;
                mEditCanvas = (ImageView) findViewById(R.id.thumbnail);
            }
            // Sizes are recomputed before each task is queued, so the preview matches the current
            // display.
            initBaseImageSize(mContext);
            ThumbnailLoadTask.Callback callback = new CreateThumbnailCallbackImpl();
            CreateThumbnailTask task = new CreateThumbnailTask(mContext, callback);
            ExecutorService executor = getExecutorService();
            // The task runs on the single executor thread, wrapped by
            // ExceptionHandler.createRunnable, and reports to the callback, which posts the result
            // to the main thread.
            executor.execute(ExceptionHandler.createRunnable(task));
        }
    }

    /**
     * Runs on the executor thread. It draws the selected scene into a blank bitmap sized for the
     * orientation and adds the title text for scene 0.
     */
    private Bitmap createThumbnail() {
        VisualIntervalBase interval = mProject.mainTrackIntervals().get(mSelectedIndex);
        // The blank ARGB_8888 bitmap's size depends on mOrientation and the side lengths.
        Bitmap newBitmap = setOrientationImageView();

        if (newBitmap != null) {
            Canvas canvas = new Canvas(newBitmap);
            ThumbnailUtil.drawThumbnail(mContext, canvas, interval, true);
        }
        if (mSelectedIndex == 0) {
            createTitleBitmap(newBitmap);
        }
        return newBitmap;
    }

    /**
     * Runs on the main thread through the callback's posted runnables; a null bitmap clears the
     * view.
     */
    private void setTileEditorTarget(Bitmap newBitmap, boolean isUseAnimation) {

        // With no view, the bitmap is recycled because nothing will display it.
        if (mEditCanvas == null) {
            LogUtil.logD(TAG, "Canvas is null.");
            if (newBitmap != null) {
                newBitmap.recycle();
            }
        } else {
            // isSet records whether a bitmap was already showing. The fade-in then plays only on
            // the first display, and later reloads replace the image without animating.
            boolean isSet = false;
            BitmapDrawable drawable = (BitmapDrawable) mEditCanvas.getDrawable();
            if (drawable != null && drawable.getBitmap() != null) {
                isSet = true;
            }
            mEditCanvas.setImageBitmap(newBitmap);

            if (isUseAnimation && !isSet && newBitmap != null) {
                startThumbnailShownAnimation(mEditCanvas);
            }
        }
    }

    private void startThumbnailShownAnimation(ImageView view) {
        // Fades the view's alpha from 0 to 1, slowing toward the end.
        ObjectAnimator animation = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        animation.setDuration(THUMBNAIL_SHOWN_DURATION);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
    }

    /**
     * Maps orientation to bitmap size. With sides 540 and 960, portrait gives 540x960, landscape
     * 960x540, and square 960x960. With a null or other orientation, both sizes stay 0.
     */
    private Bitmap setOrientationImageView() {
        int width = 0;
        int height = 0;
        if (mOrientation != null) {
            switch (mOrientation) {
                case PORTRAIT:
                    width = mShortSide;
                    height = mLongSide;
                    break;
                case LANDSCAPE:
                    width = mLongSide;
                    height = mShortSide;
                    break;
                case SQUARE:
                    width = mLongSide;
                    height = mLongSide;
                    break;
                default:
                    // nop
                    break;
            }
        }
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    private void initBaseImageSize(Context context) {
        // Worked example: a 1080x1920 display gives min 1080, half 540, and min(540, 540) = 540,
        // so the long side is 540*16/9 = 960. A 720x1280 display gives 360 and 640; the integer
        // division truncates.
        Rect rect = SystemUtil.getDisplayRealSize(context);
        int tempSS = Math.min(rect.right, rect.bottom);
        mShortSide = Math.min(tempSS / 2, THUMBNAIL_SHORT_SIDE);
        mLongSide = (mShortSide * 16) / 9;
    }

    /**
     * Replaces the selected scene with the picked photo or video. It returns true only when the
     * project was updated; each rejection returns false, most of them after swapError shows a
     * dialog.
     */
    private boolean handleVisualContentPicked(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            Uri newUri = ContentsCheckUtil.getMediaUri(mContext, data.getData());

            LogUtil.logD(TAG, "handleVisualContentPicked(), newUri=" + newUri);

            // A URI that cannot be resolved to a media URI is dropped without a dialog.
            if (newUri == null) {
                return false;
            }
            if (mSelectedIndex >= 0) {
                List<VisualIntervalBase> intervalList = mProject.mainTrackIntervals();
                // Guards against an index past the end of the reloaded project's main track.
                if (intervalList == null || intervalList.size() <= mSelectedIndex) {
                    return false;
                }

                VisualIntervalBase oldInterval = intervalList.get(mSelectedIndex);
                VisualIntervalBase newInterval = null;
                PickedPhoto newPhoto = null;
                PickedVideo newVideo = null;

                // Only MediaStore URIs are accepted; JPEG is checked before MP4, and anything else
                // is an unsupported type.
                if (!ContentsCheckUtil.isMediaStore(newUri)) {
                    LogUtil.logW(TAG, "handleVisualContentPicked(), not local file.");
                    swapError(SwapErrorType.NOT_EXTERNAL_CONTENTS);
                    return false;
                } else if (ContentsCheckUtil.isImageJpegFile(mContext, newUri)) {
                    newPhoto = PickedPhotoGetter.getPickedPhoto(mContext, newUri);
                    if (newPhoto == null) {
                        return false;
                    }
                    // A photo without positive width and height is reported as broken.
                    if (newPhoto.width <= 0 || newPhoto.height <= 0) {
                        LogUtil.logW(TAG, "handleVisualContentPicked(), invalid photo.");
                        swapError(SwapErrorType.BROKEN_PHOTO_CONTENTS);
                        return false;
                    }
                    // The new photo interval keeps the old slot's start time and duration.
                    newInterval = new PhotoInterval(oldInterval.getStartTime(),
                            oldInterval.getDuration(), newUri.toString(), newPhoto.data);
                } else if (ContentsCheckUtil.isVideoMp4File(mContext, newUri)) {
                    // Videos that isLessThanFullHdVideo rejects are reported as too large.
                    if (!ContentsCheckUtil.isLessThanFullHdVideo(mContext, newUri)) {
                        LogUtil.logW(TAG, "handleVisualContentPicked(), large video.");
                        swapError(SwapErrorType.LARGE_VIDEO);
                        return false;
                    }
                    VideoMetaGetterUtils meta = new VideoMetaGetterUtils();
                    int durationInPicture = meta.getVideoDuration(mContext, newUri);

                    // The video must last at least as long as the slot. For example, a slot of
                    // 3000 against a video of 2500, in the same units, is rejected as short.
                    if (oldInterval.getDuration() > durationInPicture) {
                        LogUtil.logW(TAG, "handleVisualContentPicked(), Too short, SlotDuration="
                                + oldInterval.getDuration() + ", duration=" + durationInPicture);
                        swapError(SwapErrorType.SHORT_VIDEO);
                        return false;
                    }
                    // A null picked video is reported to the user as MUTE_VIDEO.
                    newVideo = PickedVideoGetter.getPickedVideo(mContext, newUri,
                            oldInterval.getDuration());
                    if (newVideo == null) {
                        swapError(SwapErrorType.MUTE_VIDEO);
                        return false;
                    }
                    // The video interval is fitted into a slot with the old start time and
                    // duration, an empty list and 0.
                    newInterval = VideoIntervalFactory.createVideoIntervalForSlot(newVideo,
                            new ContentSlot(oldInterval.getStartTime(), oldInterval.getDuration(),
                                    new ArrayList<>(), 0));
                } else {
                    LogUtil.logW(TAG, "handleVisualContentPicked(), unsupported mime_type.");
                    swapError(SwapErrorType.UNSUPPORTED_MIME_TYPE);
                    return false;
                }

                // For the title scene, the old effects are copied onto the new interval and a text
                // color is chosen. A gray-scale tone effect's sampled color wins; if the result is
                // still white, the color is sampled from the new content's resized thumbnail.
                if (mSelectedIndex == 0) {// title interval
                    for (final Effect<VisualEffectBundle> effect
                            : oldInterval.effects()) {
                        newInterval.addEffect(effect);
                    }
                    Bitmap srcBitmap = ThumbnailUtil.getBaseBitmapForTimeLine(mContext,
                            newInterval, mOrientation, mLongSide, mShortSide);

                    if (srcBitmap == null) {
                        LogUtil.logW(TAG, "handleVisualContentPicked(), bitmap create failed.");
                        swapError(SwapErrorType.BITMAP_CREATE_FAILED);
                        return false;
                    }
                    Bitmap bitmap = ThumbnailUtil.resizeToThumbnailSize(srcBitmap, mLongSide,
                            mShortSide);
                    int drawColor = colorPickInGrayScale(newInterval);

                    if (drawColor == Color.WHITE) { // default draw color
                        drawColor = ColorPickerUtil.colorPick(bitmap);
                    }

                    // Only the resized bitmap is recycled here, once its color has been sampled.
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    mProject.updatePickedColorForTextIntervals(mContext, drawColor);
                }

                // newInterval is used only for color picking; the project itself is updated from
                // the picked photo or video. The event label records the old and new content
                // kinds.
                String gaEventLabel;
                if (newPhoto != null) {
                    mProject.updateInterval(mContext, oldInterval, newPhoto);
                    if (oldInterval instanceof VideoInterval) {
                        gaEventLabel = "from video to photo";
                    } else {
                        gaEventLabel = "from photo to photo";
                    }
                } else {
                    mProject.updateInterval(mContext, oldInterval, newVideo);
                    if (oldInterval instanceof VideoInterval) {
                        gaEventLabel = "from video to video";
                    } else {
                        gaEventLabel = "from photo to video";
                    }
                }
                TrackingUtil.sendEvent("Scene Editor", "Slot", gaEventLabel, 0);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns Color.WHITE unless the interval has an effect that is both a tone and a gray-scale
     * effect. In that case the first such effect stops the loop, and the color is sampled from the
     * interval's original thumbnail, which is then recycled.
     */
    private int colorPickInGrayScale(VisualIntervalBase originInterval) {
        int color = Color.WHITE;
        List<Effect<VisualEffectBundle>> effects = originInterval.effects();
        for (Effect<VisualEffectBundle> effect : effects) {
            if (effect.effectType.isToneEffect()
                    && effect.effectType.isGrayScaleEffect()) {
                Bitmap bitmap = ThumbnailUtil.createOriginalThumbnail(
                        mContext, originInterval);
                if (bitmap != null) {
                    color = ColorPickerUtil.colorPick(bitmap);
                    bitmap.recycle();
                }
                break;
            }
        }
        return color;
    }

    /**
     * Draws the project's title and subtitle onto the preview using the landing info from a
     * HighlightListItem built for this project. Missing title or subtitle info is passed on as
     * nulls.
     */
    private void createTitleBitmap(Bitmap newBitmap) {
        HighlightListItem item = HighlightListItem.createHighlightListItem(mContext,
                mProjectId, false);
        HighlightListItem.LandingInfo titleLanding = item.getTitleLandingInfo();

        TextRendererInfo titleTextRenderer = null;
        DecorationLayoutHint titleDecoLayout = null;
        TextLayout titleLayout = null;
        if (titleLanding != null) {
            titleTextRenderer = titleLanding.getTextRendererInfo();
            titleDecoLayout = titleLanding.getDecorationLayoutHint();
            titleLayout = titleLanding.getTextLayout();
        }
        HighlightListItem.LandingInfo subTitleLanding = item.getSubTitleLandingInfo();

        TextRendererInfo subTitleTextRenderer = null;
        TextLayout subTitleLayout = null;
        if (subTitleLanding != null) {
            subTitleTextRenderer = subTitleLanding.getTextRendererInfo();
            subTitleLayout = subTitleLanding.getTextLayout();
        }
        // For SQUARE, setOrientationImageView makes width equal height, so a square bitmap uses
        // the square-specific drawing routine.
        if (mOrientation == Orientation.SQUARE
                && newBitmap.getHeight() >= newBitmap.getWidth()) {
            ThumbnailUtil.drawTitleToCanvasForSquare(mContext, newBitmap, titleTextRenderer,
                    titleDecoLayout, titleLayout, subTitleTextRenderer, subTitleLayout);
        } else {
            ThumbnailUtil.drawTitleToCanvas(mContext, newBitmap, titleTextRenderer, titleDecoLayout,
                    titleLayout,
                    subTitleTextRenderer, subTitleLayout);
        }
    }

    /**
     * Created lazily and created again after shutDownExecutorService clears the field.
     */
    private ExecutorService getExecutorService() {
        if (mExecutorService == null) {
            mExecutorService = Executors.newFixedThreadPool(THREAD_COUNT);
        }
        return mExecutorService;
    }

    private void shutDownExecutorService() {
        if (mExecutorService != null && !mExecutorService.isShutdown()) {
            // shutdownNow interrupts a running task and drops queued ones; the field is then
            // cleared so a later call builds a new pool.
            mExecutorService.shutdownNow();
            mExecutorService = null;
        }
    }

    /**
     * Returns the text of the scene's first child text interval of type OVERLAY or INSERT, or null
     * when there is none. It seeds the note editor.
     */
    private String getExistingNoteText() {
        String text = null;
        List<VisualIntervalBase> intervalList = mProject.mainTrackIntervals();
        VisualIntervalBase visualInterval = intervalList.get(mSelectedIndex);
        List<VisualIntervalBase> childInterval = visualInterval.childInterval();
        for (VisualIntervalBase interval : childInterval) {
            if (interval instanceof TextInterval) {
                TextInterval text_interval = (TextInterval) interval;

                TextType text_type = text_interval.renderInfo.getTextType();
                if (text_type.getType() == TextType.Type.OVERLAY
                        || text_type.getType() == TextType.Type.INSERT) {
                    text = text_interval.getText();
                    break;
                }
            }
        }
        return text;
    }

    private void updateProjectChangeTitle(String newPrimaryText, String newSecondaryText) {
        mProject.updateProject(mContext, newPrimaryText, newSecondaryText);
    }

    /**
     * Every TITLE interval on the overlay track gets the new primary text, and every SUB_TITLE
     * interval gets the secondary text; other intervals are left alone.
     */
    private void updateTextIntervalChangeTitle(String newPrimaryText, String newSecondaryText) {
        List<VisualIntervalBase> intervalList = mProject.overlayTrackIntervals();
        TextInterval text_interval;
        for (VisualIntervalBase interval : intervalList) {
            if (interval instanceof TextInterval) {
                text_interval = (TextInterval) interval;
                TextType text_type = text_interval.renderInfo.getTextType();
                if (text_type.getType() == TextType.Type.TITLE) {
                    mProject.updateTextInterval(mContext, text_interval, newPrimaryText);
                } else if (text_type.getType() == TextType.Type.SUB_TITLE) {
                    mProject.updateTextInterval(mContext, text_interval, newSecondaryText);
                }
            }
        }
    }

    private boolean updateOverlayTextIfNeeded(String newOverlayText) {
        return updateChildTextIfNeeded(TextType.Type.OVERLAY, newOverlayText);
    }

    /**
     * Only the first child text interval of the target type is considered. Equal text returns
     * false; different text is updated and returns true. With no matching child, a new child text
     * interval is inserted and true is returned. For example, "Hello" replaced by "Hello" gives
     * false.
     */
    private boolean updateChildTextIfNeeded(TextType.Type targetType, String newChildText) {
        LogUtil.logD(TAG, "updateChildTextIfNeeded() is called. " +
                "Type = " + targetType + " Text = " + newChildText);
        boolean isUpdated = true;
        VisualIntervalBase interval;
        List<VisualIntervalBase> intervalList = mProject.mainTrackIntervals();
        interval = intervalList.get(mSelectedIndex);
        List<VisualIntervalBase> childInterval = interval.childInterval();
        for (VisualIntervalBase child : childInterval) {
            if (child instanceof TextInterval) {
                TextInterval textInterval = (TextInterval) child;
                TextType textType = textInterval.renderInfo.getTextType();
                if (textType.getType() == targetType) {
                    String childText = textInterval.getText();
                    if (newChildText.equals(childText)) {
                        LogUtil.logD(TAG, "Needs not to update child text.");
                        isUpdated = false;
                    } else {
                        mProject.updateTextInterval(mContext, textInterval, newChildText);
                    }
                    return isUpdated;
                }
            }
        }
        mProject.insertChildTextInterval(mContext, interval, newChildText);
        return true;
    }

    /**
     * Rejection reasons for a content swap; swapError maps each one to a dialog message and an
     * analytics label.
     */
    private enum SwapErrorType {
        NOT_EXTERNAL_CONTENTS,
        BROKEN_PHOTO_CONTENTS,
        LARGE_VIDEO,
        SHORT_VIDEO,
        MUTE_VIDEO,
        UNSUPPORTED_MIME_TYPE,
        BITMAP_CREATE_FAILED
    }

    /**
     * Shows the failure dialog and logs the label. BITMAP_CREATE_FAILED reuses MUTE_VIDEO's
     * message and the broken-photo label.
     */
    private void swapError(SwapErrorType type) {
        int messageResId = 0;
        String gaEventLabel;

        switch (type) {
            case NOT_EXTERNAL_CONTENTS:
                messageResId = R.string.movie_creator2_strings_dialog_text_error_online_contents_txt;
                gaEventLabel = "not external contents";
                break;
            case BROKEN_PHOTO_CONTENTS:
                messageResId = R.string.movie_creator2_strings_dialog_text_error_invalid_wrong_size_txt;
                gaEventLabel = "broken photo contents";
                break;
            case LARGE_VIDEO:
                messageResId = R.string.movie_creator2_strings_dialog_text_error_resolution_over_fullhd_txt;
                gaEventLabel = "large video";
                break;
            case SHORT_VIDEO:
                messageResId = R.string.movie_creator2_strings_dialog_text_error13_txt;
                gaEventLabel = "short video";
                break;
            case MUTE_VIDEO:
                messageResId = R.string.movie_creator2_strings_dialog_text_error1_txt;
                gaEventLabel = "mute video";
                break;
            case UNSUPPORTED_MIME_TYPE:
                messageResId = R.string.movie_creator2_strings_dialog_text_error_not_supported_file_txt;
                gaEventLabel = "unsupported mime_type";
                break;
            case BITMAP_CREATE_FAILED:
                messageResId = R.string.movie_creator2_strings_dialog_text_error1_txt;
                gaEventLabel = "broken photo contents";
                break;
            // Returning here keeps gaEventLabel definitely assigned on every path that reaches the
            // dialog.
            default:
                return;
        }
        mDialogHelper.showSwappingContentFailureDialog(messageResId);
        TrackingUtil.sendEvent("Scene Editor", "Slot", gaEventLabel, 0);
    }

    /**
     * The listener detaches itself first, so taps cannot start a second request while one is open.
     * onActivityResult reattaches it, or this code does at once when no picker can be launched.
     * After Remove the activity finishes with the listener still detached.
     */
    private ActionMenuView.OnMenuItemClickListener mActionMenuClickListener
            = new ActionMenuView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            setActionMenuClickListener(false);
            switch (item.getItemId()) {
                case R.id.tile_editor_title_edit:
                    Intent titleEditorIntent = new Intent(mContext,
                            TimeLineTitleEditorActivity.class);
                    // These keys match the extras that the REQUEST_EDIT_TITLE branch reads back.
                    titleEditorIntent.putExtra("primaryText",
                            mProject.title());
                    titleEditorIntent.putExtra("secondaryText",
                            mProject.subTitle());
                    startActivityForResult(titleEditorIntent, REQUEST_EDIT_TITLE);
                    break;
                case R.id.tile_editor_swap:
                    if (ActionPickUtil.canLaunchPhotoAndVideoPicker(mContext)) {
                        Intent contentIntent = ActionPickUtil.getPhotosAndVideosPickerIntent();
                        // The picker is limited to a single item because only one slot is being
                        // replaced.
                        contentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                        startActivityForResult(contentIntent, REQUEST_PICK_CONTENT);
                    } else {
                        mDialogHelper.showActivationPickerFailureDialog();
                        setActionMenuClickListener(true);
                    }
                    break;
                case R.id.tile_editor_remove:
                    mIsRemoved = true;
                    finishEditorActivity(mSelectedIndex);
                    break;
                case R.id.tile_editor_note:
                    Intent noteEditorIntent = new Intent(mContext, TimeLineNoteEditorActivity.class);
                    noteEditorIntent.putExtra("notes_Text",
                            getExistingNoteText());
                    startActivityForResult(noteEditorIntent, REQUEST_EDIT_NOTE);
                    break;
            }
            return false;
        }
    };

    /**
     * Passing false removes the listener, which blocks all menu taps until it is set again.
     */
    private void setActionMenuClickListener(boolean valid) {
        if (valid) {
            mActionMenuView.setOnMenuItemClickListener(mActionMenuClickListener);
        } else {
            mActionMenuView.setOnMenuItemClickListener(null);
        }
    }

    /**
     * Intervals that are not ContentInterval count as present. Content intervals need a non-empty
     * URI that DatabaseUtil confirms through the content resolver.
     */
    private boolean checkFileExists(VisualIntervalBase interval) {
        boolean isFileExists = false;
        if(interval instanceof ContentInterval) {
            ContentInterval contentInterval = (ContentInterval)interval;
            String contentUri = contentInterval.contentUri;
            if(contentUri != null && !contentUri.equals("") &&
                    DatabaseUtil.checkFileExists(mContext.getContentResolver(), Uri.parse(contentUri))) {
                isFileExists = true;
            }
        } else {
            isFileExists = true;
        }
        return isFileExists;
    }

    /**
     * Both callbacks post to mHandler, so the view is touched only on the main thread. A failure
     * clears the view without animation.
     */
    private class CreateThumbnailCallbackImpl
            implements ThumbnailLoadTask.Callback {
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
     * The executor runs doRun, which produces the scene preview through createThumbnail.
     */
    private class CreateThumbnailTask extends ThumbnailLoadTask {

        public CreateThumbnailTask(Context context,
                                   Callback callback) {
            super(context, callback);
        }

        @Override
        public Bitmap doRun() {
            return createThumbnail();
        }
    }
}
