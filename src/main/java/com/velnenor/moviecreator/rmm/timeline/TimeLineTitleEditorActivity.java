/*
 * Lets the user edit the title and subtitle of a timeline project's first scene and pick a text
 * decoration, previewing the decoration over that scene's thumbnail. onCreate loads the project by
 * the ID in the intent, takes the first main-track interval and its accent color, and shows the
 * thumbnail from the memory cache or through a lazy loader. The decoration list fragment and both
 * text fields are wired so that a new selection, or focus leaving both fields, redraws the preview
 * bitmap with createDecorationImage. apply hands the two texts and the selected decoration name
 * back as result extras with RESULT_OK.
 */
package com.velnenor.moviecreator.rmm.timeline;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.DecorationTextThemeSelector.DecorationTextTheme;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.moviecreator.rmm.project.WritableProject;
import com.velnenor.moviecreator.rmm.renderer.TextDrawer;
import com.velnenor.moviecreator.rmm.renderer.TextRendererInfo;
import com.velnenor.moviecreator.rmm.ui.ImageSizeResolver;
import com.velnenor.moviecreator.rmm.util.DecorationLayoutHint;
import com.velnenor.moviecreator.rmm.util.LayoutUtil;
import com.velnenor.moviecreator.rmm.util.MovieCreatorUtil;
import com.velnenor.moviecreator.rmm.util.SystemUiVisibilitySetter;
import com.velnenor.moviecreator.rmm.util.SystemUtil;
import com.velnenor.moviecreator.rmm.util.TextLayout;
import com.velnenor.moviecreator.rmm.util.TextLayouter;
import com.velnenor.utility.app.LazyLoader;
import com.velnenor.utility.app.LazyLoaderManager;
import com.velnenor.utility.app.MemoryCacheManager;
import com.velnenor.utility.widget.AspectRatioLayout;

/**
 * TimeLineTitleEditorActivity is the first scene text edit {@link android.app.Activity} on TimeLine UI.
 */

public class TimeLineTitleEditorActivity extends TextEditorActivity {

    /**
     * getDecorationListFragment looks the fragment up by this tag first, so a fragment restored
     * after recreation is reused instead of a second one being added.
     */
    public static final String FRAGMENT_DECORATION_LIST = "fragment_decoration";

    /**
     * The text keys serve both ways: onCreate reads them from the launching intent to prefill the
     * fields, and apply writes them into the result.
     */
    public static final String EXTRA_DECORATION_NAME = "decoration_name";
    public static final String EXTRA_PRIMARY_TEXT = "primary_text";
    public static final String EXTRA_SECONDARY_TEXT = "secondary_text";

    /**
     * Both IDs stay -1 when the intent lacks the extra; the interval ID, as a string, is also the
     * thumbnail cache key.
     */
    private long mProjectId = -1;
    private long mIntervalId = -1;
    private WritableProject mProject;
    /**
     * First interval of the main track; it supplies the accent color and the thumbnail.
     */
    private VisualIntervalBase mFirstInterval;

    private ImageView mThumbnail;
    private ImageView mDecoration;
    private EditText mTitle;
    private EditText mSubTitle;

    /**
     * Accent color shared by the decoration list fragment and every rendered preview.
     */
    private int mPickedColor;
    private ImageSizeResolver mImageSize;
    private MemoryCacheManager mCacheManager;

    /**
     * Runs when either field gains or loses focus, but acts only once neither field has focus. It
     * then hides the keyboard for the view that fired and redraws the decoration so the preview
     * matches the edited text.
     */
    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (!mTitle.hasFocus() && !mSubTitle.hasFocus()) {
                showSoftInput((EditText) view, false);

                /**
                 * Re-generating decoration image because the user may modify his/her input.
                 */
                DecorationTextTheme selection =
                        getDecorationListFragment().getCurrentSelection();
                // A null selection makes createDecorationImage return null, which clears the
                // preview.
                mDecoration.setImageBitmap(createDecorationImage(selection));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProjectId = getIntent().getLongExtra("scene_editor:project_id", -1);
        mIntervalId = getIntent().getLongExtra("scene_editor:interval_id", -1);

        setContentView(R.layout.time_line_title_editor);

        setupToolbar();
        SystemUiVisibilitySetter.setNavigationStatusLayoutToLight(this);
        SystemUtil.setStatusBarColor(getWindow(), getResources().getColor(R.color.primary),
                getResources().getColor(R.color.status_bar_scrim));

        // If the project cannot be read, the activity cancels and returns before any field below
        // is set, because everything after this needs mProject.
        mProject = (WritableProject) new TimeLineProjectReader().getProject(mProjectId, this, true);
        if (mProject == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Needs at least one main-track interval; get(0) on an empty list throws.
        mFirstInterval = mProject.mainTrackIntervals().get(0);
        mPickedColor = mFirstInterval.pickAccentColor(getApplicationContext(), mProject.orientation());

        mImageSize = ImageSizeResolver.getThumbnailSize(this);
        LazyLoaderManager loaderManager = LazyLoaderManager.Factory.newYieldingLoaderManager(1,
                MovieCreatorUtil.getLockProviderForImageLoader());
        mCacheManager = MemoryCacheManager.getInstance(this);

        // LayoutConfig reads the frame aspect ratio for the project's orientation from resources.
        LayoutConfig config = new LayoutConfig();
        config.init(this, mProject.orientation());

        FrameLayout frame = (FrameLayout) findViewById(R.id.frame);
        mThumbnail = (ImageView) findViewById(R.id.thumbnail);
        mDecoration = (ImageView) findViewById(R.id.decoration);
        mTitle = (EditText) findViewById(R.id.edit_title);
        mSubTitle = (EditText) findViewById(R.id.edit_subtitle);

        AspectRatioLayout.LayoutParams params =
                (AspectRatioLayout.LayoutParams) frame.getLayoutParams();
        // Gives the preview frame the same shape as the project's orientation.
        params.aspectRatio = config.frameAspectRatio;

        // On a cache hit the thumbnail shows at once; on a miss the view is cleared and a loader
        // is submitted under the same key, and its callback fills the cache.
        SceneThumbnailLoader.Result resultImage = (SceneThumbnailLoader.Result) mCacheManager.get(String
                .valueOf(mIntervalId));
        if (resultImage != null) {
            mThumbnail.setImageDrawable(resultImage.drawable);
        } else {
            mThumbnail.setImageDrawable(null);
            SceneThumbnailLoader loader = new SceneThumbnailLoader(this, getLoaderParams());
            loaderManager.submit(String.valueOf(mIntervalId), loader, getLoaderCallbacks());
        }

        // A new selection is rendered at once with whatever text the fields hold at that moment.
        getDecorationListFragment().setOnSelectionChangeListener(
                new DecorationListFragment.OnSelectionChangeListener() {

                    @Override
                    public void onChangeDecorationSelection(
                            DecorationTextTheme decorationTextTheme) {
                        mDecoration.setImageBitmap(createDecorationImage(decorationTextTheme));
                    }
                });

        mTitle.setOnFocusChangeListener(mOnFocusChangeListener);
        mSubTitle.setOnFocusChangeListener(mOnFocusChangeListener);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mTitle.setText(extras.getString(EXTRA_PRIMARY_TEXT));
        }
        // getInputExtras(true) creates the bundle when absent; these flags ask the input method
        // not to offer emoji, and both fields get the same flags.
        Bundle inputExtras = mTitle.getInputExtras(true);
        if (inputExtras != null) {
            inputExtras.putBoolean("allowEmoji", false);
            inputExtras.putBoolean("allowDecoEmoji", false);
        }
        inputExtras = mSubTitle.getInputExtras(true);
        if (inputExtras != null) {
            inputExtras.putBoolean("allowEmoji", false);
            inputExtras.putBoolean("allowDecoEmoji", false);
        }
        if (extras != null) {
            mSubTitle.setText(extras.getString(EXTRA_SECONDARY_TEXT));
        }

        // After recreation the fragment keeps its selection, so the preview is redrawn here; on a
        // first launch it stays empty until a selection change or focus leaves both fields.
        if (savedInstanceState != null) {
            DecorationTextTheme selection =
                    getDecorationListFragment().getCurrentSelection();
            mDecoration.setImageBitmap(createDecorationImage(selection));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs on each window focus change, after layout, so the toolbar height is measured. For
        // example, a display height of 1080 with a 63 px status bar and a 147 px toolbar gives
        // 1080 − (63 + 147) = 870 px.
        if (SystemUtil.isLandScape(this)) {
            // In the landscape mode, adjust the height of the AspectRatioLayout by subtracting
            // the height of status bar and action mode toolbar from the display height.
            AspectRatioLayout image = (AspectRatioLayout) findViewById(R.id.image);
            ViewGroup.LayoutParams imageParams = image.getLayoutParams();
            Toolbar actionModeToolbar = (Toolbar) findViewById(R.id.action_mode_toolbar);
            int statusBarHeight = LayoutUtil.getStatusBarHeight(this);
            int actionModeToolbarHeight = actionModeToolbar.getHeight();
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            int adjustedImageHeight = size.y - (statusBarHeight + actionModeToolbarHeight);
            imageParams.height = adjustedImageHeight;
            image.setLayoutParams(imageParams);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only when the activity is really finishing are both keyboards hidden, not on every
        // pause.
        if (isFinishing()) {
            // We need to close soft keyboard to return to the parent activity
            // from this title editor.
            showSoftInput(mTitle, false);
            showSoftInput(mSubTitle, false);
        }
    }

    /**
     * Collects the current texts and selection; decorationName stays null when no decoration is
     * selected, and that null is put into the result as is.
     */
    @Override
    protected void apply() {
        Dog.d("  UI").pet();

        String title = mTitle.getText().toString();
        String subtitle = mSubTitle.getText().toString();
        DecorationTextTheme decoration =
                getDecorationListFragment().getCurrentSelection();
        String decorationName = null;
        if (decoration != null) {
            decorationName = decoration.getDecorationName();
        }
        Intent result = new Intent();
        Bundle resultExtras = new Bundle();
        resultExtras.putString(EXTRA_PRIMARY_TEXT, title);
        resultExtras.putString(EXTRA_SECONDARY_TEXT, subtitle);
        resultExtras.putString(EXTRA_DECORATION_NAME, decorationName);
        result.putExtras(resultExtras);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Adds nothing beyond the superclass's saved state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Sizes the thumbnail request to the thumbnail size for the project's orientation, for the
     * first interval.
     */
    private SceneThumbnailLoader.Params getLoaderParams() {
        SceneThumbnailLoader.Params params = new SceneThumbnailLoader.Params();
        params.width = mImageSize.getWidth(mProject.orientation());
        params.height = mImageSize.getHeight(mProject.orientation());
        params.interval = mFirstInterval;
        return params;
    }

    /**
     * The cache put runs before the null check, so it also runs for a null result; the thumbnail
     * is only set when a drawable arrived.
     */
    private LazyLoaderManager.LazyLoaderCallbacks<SceneThumbnailLoader.Result> getLoaderCallbacks() {
        return new LazyLoaderManager.LazyLoaderCallbacks<SceneThumbnailLoader.Result>() {

            @Override
            public void onLoadComplete(LazyLoader loader, SceneThumbnailLoader.Result result) {
                mCacheManager.put(String.valueOf(mIntervalId), result);
                if (result == null) {
                    return;
                }
                if (result.drawable != null) {
                    mThumbnail.setImageDrawable(result.drawable);
                }
            }

        };
    }

    /**
     * When no fragment with the tag exists, one is created with the project ID and accent color
     * and added to the decoration container under that tag.
     */
    private DecorationListFragment getDecorationListFragment() {
        DecorationListFragment fragment = (DecorationListFragment) getSupportFragmentManager()
                .findFragmentByTag(FRAGMENT_DECORATION_LIST);
        if (fragment == null) {
            fragment = DecorationListFragment.create(mProjectId, mPickedColor);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.decoration_container, fragment, FRAGMENT_DECORATION_LIST)
                    .commit();
        }
        return fragment;
    }

    /**
     * Renders the theme's title and subtitle into an ARGB_8888 bitmap of thumbnail size and
     * returns null for a null theme. Layouter index 0 is the title and 1 the subtitle, following
     * the order they are passed to createTextLayouter. The base rect follows the title's
     * alignment.
     */
    private Bitmap createDecorationImage(DecorationTextTheme decoration) {
        if (decoration == null) {
            return null;
        }

        Orientation orientation = mProject.orientation();
        int width = mImageSize.getWidth(orientation);
        int height = mImageSize.getHeight(orientation);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        String title = mTitle.getText().toString();
        String subTitle = mSubTitle.getText().toString();

        Rect base = decoration.getBaseRect(orientation, decoration.getTitleTextType().getAlign());
        TextLayouter layouter =
                decoration.createTextLayouter(decoration.getTitleTextType(), title,
                        decoration.getSubTitleTextType(), subTitle, orientation);
        TextRendererInfo info =
                new TextRendererInfo(decoration.getDecorationType(),
                        decoration.getTitleTextType(), mPickedColor);
        TextRendererInfo subInfo =
                new TextRendererInfo(decoration.getDecorationType(),
                        decoration.getSubTitleTextType(), mPickedColor);
        TextLayout textLayout = layouter.getTextLayoutFor(0, false);
        TextLayout subTextLayout = layouter.getTextLayoutFor(1, false);
        DecorationLayoutHint hint =
                new DecorationLayoutHint(base, layouter.getWholeLayout(), true, orientation);
        if (orientation == Orientation.SQUARE && bitmap.getHeight() >= bitmap.getWidth()) {
            TextDrawer.drawTextOnBitmap(getApplicationContext(), bitmap, info,
                    hint, textLayout, subInfo, subTextLayout, Orientation.SQUARE);
        } else {
            TextDrawer.drawTextOnBitmap(getApplicationContext(), bitmap, info,
                    hint, textLayout, subInfo, subTextLayout, orientation);
        }
        return bitmap;
    }

    /**
     * Holds the frame aspect ratio for one orientation; init recomputes only when the orientation
     * changes.
     */
    private static class LayoutConfig {

        public float frameAspectRatio;
        public Orientation orientation;

        public void init(Context context, Orientation orientation) {
            // A new instance has a null orientation, so its first init with a real orientation
            // falls through and computes.
            if (this.orientation == orientation) {
                return;
            }

            this.orientation = orientation;
            Resources resources = context.getResources();
            TypedValue typedValue = new TypedValue();

            // Each case reads the frame ratio as a float through TypedValue; an unmatched
            // orientation leaves frameAspectRatio at 0.
            switch (orientation) {
                case PORTRAIT:
                    resources.getValue(R.integer.aspect_ratio_9_16, typedValue, true);
                    frameAspectRatio = typedValue.getFloat();
                    resources.getValue(R.integer.list_item_scene_aspect_ratio_port, typedValue, true);
                    break;
                case SQUARE:
                    resources.getValue(R.integer.aspect_ratio_1_1, typedValue, true);
                    frameAspectRatio = typedValue.getFloat();
                    resources.getValue(R.integer.list_item_scene_aspect_ratio_square, typedValue, true);
                    break;
                case LANDSCAPE:
                    resources.getValue(R.integer.aspect_ratio_16_9, typedValue, true);
                    frameAspectRatio = typedValue.getFloat();
                    resources.getValue(R.integer.list_item_scene_aspect_ratio_land, typedValue, true);
                    break;
                case ULTRA_WIDE_LAND:
                    resources.getValue(R.integer.aspect_ratio_21_9, typedValue, true);
                    frameAspectRatio = typedValue.getFloat();
                    resources.getValue(R.integer.list_item_scene_aspect_ratio_ultra_wide_land, typedValue,
                            true);
                    break;
                case ULTRA_WIDE_PORT:
                    resources.getValue(R.integer.aspect_ratio_9_21, typedValue, true);
                    frameAspectRatio = typedValue.getFloat();
                    resources.getValue(R.integer.list_item_scene_aspect_ratio_ultra_wide_port, typedValue,
                            true);
                    break;
                default:
                    break;
            }
        }

    }

}
