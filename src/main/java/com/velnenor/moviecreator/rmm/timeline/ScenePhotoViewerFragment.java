/*
 * Shows one scene's photo with its overlay and lets the user drag the photo to pick the crop
 * focus, which is returned through getResult. onCreate reads the scene data from the arguments.
 * onCreateView builds the image view and a CropHelper that turns drags into the image matrix's
 * translation. onActivityCreated sets up the dialog manager that onResume needs when it redraws
 * the views and shows the one-time crop-tip and Facebook dialogs. getTransformMatrix converts that
 * translation, where zero stands for the image centre in bitmap pixels, to the original image's
 * pixel coordinates, and its inverse converts back.
 */
package com.velnenor.moviecreator.rmm.timeline;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.meta.image.ImageMeta;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.PhotoInterval;
import com.velnenor.moviecreator.rmm.util.CropUtil;
import com.velnenor.moviecreator.rmm.util.PreferenceDataUtil;
import com.velnenor.utility.app.dialog.AlertDialogFragment;
import com.velnenor.utility.app.dialog.DialogFragments;
import com.velnenor.utility.app.dialog.DialogManager;
import com.velnenor.utility.app.dialog.OnDialogResultListener;
import com.velnenor.utility.view.Dimensions;
import com.velnenor.utility.widget.MatrixImageView;

public class ScenePhotoViewerFragment extends SceneViewerFragment
        implements OnDialogResultListener {

    private static final String ARG_DATA_SET =
            "scene_photo_viewer:data_set";

    /**
     * Request tags that onDialogResult uses to tell the two dialogs apart.
     */
    private static final String REQUEST_CONFIRM_PHOTO_CROP_TIPS =
            "CONFIRM_PHOTO_CROP_TIPS";

    private static final String REQUEST_CONFIRM_FB_MOVIE_RESTRICTION =
            "CONFIRM_FB_MOVIE_RESTRICTION";

    private MatrixImageView mImageView;

    private ImageView mOverlayView;

    /**
     * Scene being shown. onDataSetChanged replaces it, and while it is null the views are not
     * refreshed.
     */
    private SceneEditorData mDataSet;

    private CropHelper mCropHelper;

    private DialogManager mDialogManager;

    /**
     * Keeps the data set in the fragment arguments, so onCreate can read it again when the
     * fragment is recreated.
     */
    public static ScenePhotoViewerFragment create(SceneEditorData dataSet) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_DATA_SET, dataSet);
        ScenePhotoViewerFragment fragment = new ScenePhotoViewerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Dog.d("  UI").pet();
        setHasOptionsMenu(false);

        mDataSet = getArguments().getParcelable(ARG_DATA_SET);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dog.d("  UI").pet();
        Dimensions.initialize(getActivity());

        View root = inflater.inflate(R.layout.fragment_scene_viewer, container, false);

        mImageView = (MatrixImageView) root.findViewById(R.id.image);
        // The helper restores its edited flag from the saved state. It stays disabled until
        // onDataSetChanged sees a photo interval.
        mCropHelper = new CropHelper(mImageView, savedInstanceState);
        mCropHelper.setEnabled(false);
        if (mDataSet != null) {
            mCropHelper.setProjectSource(mDataSet.getProject().source());
        }
        mOverlayView = (ImageView) root.findViewById(R.id.overlay);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dog.d("  UI").pet();

        // Must be set before onResume, because showDialogs uses it there.
        mDialogManager = DialogManager.from(getChildFragmentManager());
        mDialogManager.setOnDialogResultListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        Dog.d("  UI").pet();
        // Re-applies the current data set on every resume, which posts a reload of both drawables.
        onDataSetChanged(mDataSet);
        showDialogs();
    }

    @Override
    public void onPause() {
        Dog.d("  UI").pet();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the edited flag, so getFocus still reports a drag after the fragment is recreated.
        mCropHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onDialogResult(String tag, int which, Intent extra) {
        Dog.d("  UI", DogFood.arg("requestTag", tag).arg("resultCode", which));
        switch (tag) {
            case REQUEST_CONFIRM_PHOTO_CROP_TIPS:
                // A result of -1 records the tips as shown, so shouldShowCropTips stops offering
                // them. Values other than -1 and 0 change nothing.
                if (which == -1) {
                    PreferenceDataUtil.setShownPhotoCropTips(getActivity().getApplicationContext(), true);
                } else if (which == 0) {
                    // NOTE: If the dialog is dismissed, we close this screen.
                    if (getActivity() instanceof SceneViewerFragmentListener) {
                        ((SceneViewerFragmentListener) getActivity()).onEditingViewerDenied(false);
                    }
                }
                break;
            case REQUEST_CONFIRM_FB_MOVIE_RESTRICTION:
                // Any result counts as seen, so the restriction notice is shown at most until one
                // result arrives.
                PreferenceDataUtil.setFacebookMovieEditRestrictionShown(getActivity(), true);
                break;
            default:
                break;
        }
    }

    /**
     * Returns null unless the scene is a photo and the user has dragged it. The negated
     * translation is the visible point measured from the bitmap centre, and it is mapped into
     * original-image pixels. The Rect has zero width and height, so it carries only a point.
     * Example: orientation 0, meta 4000x3000, bitmap 1000x750, translation (-10, 5) gives (10,
     * -5), then (40, -20), then (2040, 1480).
     */
    public Rect getFocus() {
        if (mDataSet != null && mDataSet.getPhotoInterval() != null) {
            if (mCropHelper != null && mCropHelper.isEdited()) {
                PointF crop = new PointF();
                mImageView.matrix.getTranslation(crop);
                crop.negate();

                float[] cropPoint = {crop.x, crop.y};
                Matrix transformMatrix = getTransformMatrix(mDataSet);
                if (transformMatrix != null) {
                    transformMatrix.mapPoints(cropPoint);
                }
                crop.set(cropPoint[0], cropPoint[1]);

                return new Rect((int) crop.x, (int) crop.y, (int) crop.x, (int) crop.y);
            }
        }

        return null;
    }

    /**
     * Maps bitmap-centre coordinates to original-image pixels. It rotates by the negated
     * orientation, scales each axis by meta size over bitmap size, then shifts by half the meta
     * size. It returns null when the scene is not a photo or its bitmap cannot be loaded.
     */
    public Matrix getTransformMatrix(SceneEditorData data) {
        if (data != null && data.getPhotoInterval() != null) {
            Bitmap bitmap = data.getImage(getActivity());
            if (bitmap == null) {
                return null;
            }

            ImageMeta meta = data.getImageMeta();
            float bmWidth = bitmap.getWidth();
            float bmHeight = bitmap.getHeight();
            float rotation = meta.orientation;
            float width = meta.width;
            float height = meta.height;
            // Non-zero for 90 and 270 degrees, where the meta width and height are paired with the
            // bitmap axes in swapped order.
            final float isRotated90 = rotation % 180.0f;
            float scaleX = (isRotated90 == 0.0f ? width : height) / bmWidth;
            float scaleY = (isRotated90 == 0.0f ? height : width) / bmHeight;
            Matrix transformMatrix = new Matrix();
            transformMatrix.preRotate(-rotation);
            transformMatrix.postScale(scaleX, scaleY);
            transformMatrix.postTranslate(width / 2, height / 2);
            return transformMatrix;
        }
        return null;
    }

    @Override
    public void onDataSetChanged(final SceneEditorData data) {
        mDataSet = data;
        if (mDataSet == null) {
            return;
        }
        mCropHelper.setEnabled(data.getPhotoInterval() != null);

        final Orientation orientation = mDataSet.getProject().orientation();

        // Image
        mImageView.post(new Runnable() {
            @Override
            public void run() {
                setDrawable(mImageView, data.getImage(getActivity()), orientation);
                setInitialTranslation(data);
                if (getActivity() instanceof SceneViewerFragmentListener) {
                    ((SceneViewerFragmentListener) getActivity()).onContentImageDrawCompleted();
                }
            }
        });

        // Overlay
        mOverlayView.post(new Runnable() {
            @Override
            public void run() {
                setDrawable(mOverlayView, data.getOverlay(getActivity()), orientation);
            }
        });
    }

    /**
     * Inverse of getFocus: places the image so that the stored or default focus centre becomes the
     * visible point.
     */
    private void setInitialTranslation(SceneEditorData data) {
        PointF crop = new PointF();
        mImageView.matrix.getTranslation(crop);
        // Any existing offset, such as one from an earlier drag, is left as it is on a later
        // refresh.
        if (crop.x != 0 || crop.y != 0) {
            // No need to crop anything.
            return;
        }

        PhotoInterval interval = data.getPhotoInterval();
        if (interval == null) {
            return;
        }

        Rect focus;
        if (interval.focus != null) {
            // Restore the crop.
            focus = interval.focus.toRect();
        } else {
            // Default Setup
            ImageMeta meta = data.getImageMeta();
            Rect bounds = mImageView.getBounds();
            focus = CropUtil.getDefaultFocus(meta.width, meta.height, meta.orientation,
                    bounds.width(), bounds.height());
        }

        // If no bitmap is available, the identity matrix is used and the focus centre is applied
        // unchanged. Example: focus centre (2040, 1480) with the earlier numbers gives (10, -5)
        // through the inverse, so the image is translated to (-10, 5).
        float[] cropPoint = {focus.centerX(), focus.centerY()};
        Matrix transformMatrix = new Matrix();
        Matrix origTransformMatrix = getTransformMatrix(data);
        if (origTransformMatrix != null) {
            origTransformMatrix.invert(transformMatrix);
        }
        transformMatrix.mapPoints(cropPoint);
        crop.set(cropPoint[0], cropPoint[1]);
        crop.negate();
        mImageView.matrix.translateTo(crop.x, crop.y);
        mImageView.matrix.adjustByTranslation();
    }

    @Override
    public Intent getResult(Intent result) {
        Rect focus = getFocus();
        if (focus != null) {
            result.putExtra(
                    "scene_editor:focus_rect",
                    focus
            );
        }
        return result;
    }

    @Override
    public boolean needLock() {
        // The && binds first, so this is true while paused, or while the crop tips are still
        // pending for this scene.
        return !isResumed()
                || !PreferenceDataUtil.isShownPhotoCropTips(getActivity().getApplicationContext())
                && shouldShowCropTips();
    }

    private boolean shouldShowCropTips() {
        if (mDataSet == null || mDataSet.getPhotoInterval() == null) {
            return false;
        }

        // The tips are offered only when the image's displayed aspect differs from the view's by
        // more than 0.001. Example: a 4000x3000 image at orientation 0 has ratio 1.333, and at 90
        // degrees its ratio is 0.75.
        float viewRatio = getViewRatioByOrientation(mDataSet.getProject().orientation());
        ImageMeta meta = mDataSet.getImageMeta();
        float origRatio;
        if (meta.orientation % 180 == 0) {
            origRatio = (float) meta.width / meta.height;
        } else {
            origRatio = (float) meta.height / meta.width;
        }
        return Math.abs(origRatio - viewRatio) > 0.001f
                && !PreferenceDataUtil.isShownPhotoCropTips(getActivity().getApplicationContext());
    }

    /**
     * Only photo intervals whose source is the string "facebook_photo" qualify, and only until the
     * notice is recorded as shown.
     */
    private boolean shouldShowFBContentsDialog() {
        if (mDataSet == null || mDataSet.getPhotoInterval() == null) {
            return false;
        }

        return !PreferenceDataUtil.isFacebookMovieEditRestrictionShown(getActivity())
                && "facebook_photo".equals(mDataSet.getPhotoInterval().source);
    }

    /**
     * Both dialogs can be queued on the same resume. Each one returns on every resume until
     * onDialogResult records its result.
     */
    private void showDialogs() {
        if (shouldShowCropTips()) {
            mDialogManager.showDialogForResult(TimelineDialogFactory.cropTips(getActivity()),
                    REQUEST_CONFIRM_PHOTO_CROP_TIPS);
        }

        if (shouldShowFBContentsDialog()) {
            AlertDialogFragment fbEditAlert = DialogFragments.alert(getActivity())
                    .setMessage(R.string.movie_creator2_strings_dialog_body_fb_movie_restriction_txt)
                    .build();
            mDialogManager.showDialogForResult(fbEditAlert, REQUEST_CONFIRM_FB_MOVIE_RESTRICTION);
        }
    }

    /**
     * Turns a single-pointer drag on the image into matrix translation. Once a drag happens it
     * sets the edited flag, which the instance state carries across recreation.
     */
    private static class CropHelper implements View.OnTouchListener {

        private static final String IS_EDITED = "crop_helper:is_edited";

        private boolean mIsEnabled;

        private MatrixImageView mImageView;

        /**
         * -1 in these fields, and in the pointer id, means no drag is in progress.
         */
        private float mLastX = -1;

        private float mLastY = -1;

        private int mValidPointerId =  -1;

        private boolean mIsEdited;

        private String mProjectSource;

        /**
         * Registers itself as the view's touch listener, so it receives touches from construction
         * onward.
         */
        private CropHelper(MatrixImageView imageView, Bundle savedInstanceState) {
            mImageView = imageView;
            mImageView.setOnTouchListener(this);

            if (savedInstanceState != null) {
                mIsEdited = savedInstanceState.getBoolean(IS_EDITED);
            }
        }

        public void setEnabled(boolean enabled) {
            mIsEnabled = enabled;
        }

        public boolean isEdited() {
            return mIsEdited;
        }

        public void onSaveInstanceState(Bundle outState) {
            outState.putBoolean(IS_EDITED, mIsEdited);
        }

        public void setProjectSource(String projectSource) {
            mProjectSource = projectSource;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Returning false while disabled leaves the event to the view's own handling.
            if (!mIsEnabled) {
                return false;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Only a press inside the image bounds starts a drag. Otherwise the pointer id
                    // stays -1 and the later moves are ignored.
                    if (mImageView.getBounds().contains((int) event.getX(), (int) event.getY())) {
                        mLastX = event.getX();
                        mLastY = event.getY();
                        mValidPointerId = event.getPointerId(event.getActionIndex());

                        // Cropping to padding is off during the drag so the preview can show the
                        // image beyond the padding, and it is restored on release.
                        mImageView.setCropToPadding(false);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerId(event.getActionIndex()) == mValidPointerId) {
                        float newLastX = event.getX();
                        float newLastY = event.getY();
                        // The deltas are truncated to whole pixels, and the last position advances
                        // by the same whole amount, so fractions carry over. Example: a 2.7 px
                        // move translates by 2 and leaves 0.7 for the next event.
                        int dx = (int) (newLastX - mLastX);
                        int dy = (int) (newLastY - mLastY);
                        mImageView.matrix.translateBy(dx, dy);
                        // Just adjust for preview
                        mImageView.matrix.adjustByTranslation();

                        mLastX += dx;
                        mLastY += dy;
                        mIsEdited = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_UP:
                    if (event.getPointerId(event.getActionIndex()) == mValidPointerId) {
                        mImageView.setCropToPadding(true);
                        mImageView.matrix.adjustByTranslation();

                        mLastX = -1;
                        mLastY = -1;
                        mValidPointerId = -1;
                    }
                    break;
                default:
                    break;
            }
            // While enabled it consumes every event, including ones it ignores, so the rest of the
            // gesture keeps coming here.
            return true;
        }

    }
}
