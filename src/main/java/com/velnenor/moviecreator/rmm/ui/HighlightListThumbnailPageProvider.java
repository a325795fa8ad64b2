/*
 * Builds the view for one highlight-list page from the HighlightListItem in the arguments: a
 * background cropped to the display's aspect ratio, a decoration image, a title image, an optional
 * badge, and parallax wiring over them. getView picks one of two builders. getPageView re-creates
 * the item for the current orientation and has TextDrawer render the decoration and title into
 * bitmaps sized for that orientation. getViewLegacy builds drawables from the item's landing info
 * and sizes the views from the display's short and long sides. Both share loadBackground, which
 * caches the cropped thumbnail in mThumbnailBitmap until destroyView recycles it. The parallax
 * update methods do nothing until getView has set mPageView, and again after destroyView clears
 * it.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.inputsource.VisualInputSource;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.meta.image.ImageMeta;
import com.velnenor.moviecreator.rmm.meta.image.ImageMetaGetterUtils;
import com.velnenor.moviecreator.rmm.meta.video.VideoMeta;
import com.velnenor.moviecreator.rmm.meta.video.VideoMetaGetterUtils;
import com.velnenor.moviecreator.rmm.project.ContentInterval;
import com.velnenor.moviecreator.rmm.project.MinimumInfoProjectDbReader;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.PhotoInterval;
import com.velnenor.moviecreator.rmm.project.VideoInterval;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.moviecreator.rmm.renderer.DecorationType;
import com.velnenor.moviecreator.rmm.renderer.TextDrawer;
import com.velnenor.moviecreator.rmm.renderer.TextRendererInfo;
import com.velnenor.moviecreator.rmm.renderer.TextType;
import com.velnenor.moviecreator.rmm.util.BitmapUtil;
import com.velnenor.moviecreator.rmm.util.CropUtil;
import com.velnenor.moviecreator.rmm.util.DecorationLayoutHint;
import com.velnenor.moviecreator.rmm.util.SystemUtil;
import com.velnenor.moviecreator.rmm.util.TextLayout;
import com.velnenor.utility.view.Dimensions;
import com.velnenor.utility.widget.MatrixImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides the page of a highlight list item. For decoration layout, it calls {@link
 * TextDrawer#drawDecorationOnBitmap(Context, Bitmap, TextRendererInfo, DecorationLayoutHint,
 * TextLayout, TextRendererInfo, TextLayout, Orientation)} directly.
 */
class HighlightListThumbnailPageProvider extends PageProvider {

    /**
     * Arguments key under which getView expects the parcelable HighlightListItem; if no item is
     * found there, getView throws IllegalStateException.
     */
    static final String KEY_HIGHLIGHT_ITEMS = "highlight_items";
    /**
     * Cached cropped background, reused by loadBackground until it is recycled or destroyView
     * releases it.
     */
    private Bitmap mThumbnailBitmap;
    /**
     * Copied from the item in getView before any builder runs; getPageView depends on it to
     * re-create the item for the current orientation.
     */
    private long mProjectID;

    /**
     * Damping factor for vertical scrolling only; a vertical offset of -960 px moves the layers by
     * -240 px.
     */
    private static final float PARALLAX_OFFSET_RATE = 0.25f;

    /**
     * Created in getView over the page's thumbnail, decoration and title bundle views; it stays
     * null until the first getView, so the animation methods and destroyView check it first.
     */
    private LandingPageParallaxOperator mParallaxOperator;

    /**
     * Root of the current page; the parallax updates read its size and return early while it is
     * null.
     */
    private View mPageView;

    /**
     * Builds the bitmap only when nothing is cached or the cached one was recycled, so repeated
     * page builds reuse one decode; it can still return null when the thumbnail could not be
     * decoded.
     */
    private Bitmap loadBackground(Context context, HighlightListItem item) {
        if (mThumbnailBitmap == null || mThumbnailBitmap.isRecycled()) {
            mThumbnailBitmap = createCroppedBitmap(context, item);
        }
        return mThumbnailBitmap;
    }

    /**
     * Decodes the item's thumbnail file and crops it to the display's aspect ratio, preferring the
     * focus stored on the project's first content interval; returns null when decoding fails.
     */
    private Bitmap createCroppedBitmap(Context context, HighlightListItem item) {
        Bitmap thumbnailBitmap
                = BitmapUtil.createBitmapFromFile(item.getThumbnailPath());
        Bitmap croppedBitmap = null;

        if (thumbnailBitmap != null) {
            // The rect's right and bottom are used as the display's width and height in the ratio
            // and default-focus computations below.
            Rect realSize = SystemUtil.getDisplayRealSize(context);

            // For example a 1080x1920 display gives 0.5625; a 1920x1080 thumbnail gives about
            // 1.778, so it takes the cropping branch.
            float displayRatio = (float) realSize.right / (float) realSize.bottom;
            float bitmapRatio = (float) thumbnailBitmap.getWidth()
                    / (float) thumbnailBitmap.getHeight();

            // Ratios closer than 0.001 count as equal and go to the center-crop branch; otherwise
            // a focus-based crop is attempted.
            if (Math.abs(bitmapRatio - displayRatio) > 0.001f) {
                VisualIntervalBase intervalBase
                        = getFirstInterval(context, item);

                VisualInputSource.Focus focus = null;

                // A photo interval's focus is converted using the image's width, height and stored
                // orientation from ImageMeta; without a focus or meta it falls through to the
                // default crop.
                if (intervalBase instanceof PhotoInterval) {
                    PhotoInterval photoInterval = (PhotoInterval)intervalBase;
                    focus = photoInterval.focus;
                    if (focus != null) {
                        ImageMeta imageMeta = ImageMetaGetterUtils.getImageMeta(
                                context, Uri.parse(photoInterval.contentUri));
                        if (imageMeta != null) {
                            // Returning here skips the default crop below; the focused crop is the
                            // result.
                            croppedBitmap = createFocusedCropBitmap(context, thumbnailBitmap,
                                    imageMeta, focus);
                            // finish if we created the thumbnail
                            return croppedBitmap;
                        }
                    }
                } else if (intervalBase instanceof VideoInterval) {
                    // A video interval is handled the same way, but VideoMeta supplies only width
                    // and height and orientation is passed as 0.
                    VideoInterval videoInterval = (VideoInterval)intervalBase;
                    focus = videoInterval.focus;
                    if (focus != null) {
                        VideoMeta videoMeta = VideoMetaGetterUtils.getVideoMeta(
                                context, Uri.parse(videoInterval.contentUri));
                        if (videoMeta != null) {
                            croppedBitmap = createFocusedVideoCropBitmap(context, thumbnailBitmap,
                                    videoMeta, focus);
                            // finish if we created the thumbnail
                            return croppedBitmap;
                        }
                    }
                }

                // no focus or image, crop default
                croppedBitmap =
                        BitmapUtil.createFocusCropBitmap(context, thumbnailBitmap,
                                CropUtil.getDefaultFocus(thumbnailBitmap.getWidth(),
                                        thumbnailBitmap.getHeight(), 0,
                                        realSize.right, realSize.bottom));
            } else {
                // aspect ratio already matches the display, center crop
                croppedBitmap = BitmapUtil.createCenterCropBitmap(thumbnailBitmap, displayRatio);
                // createCenterCropBitmap may hand back the same instance; recycling it then would
                // destroy the result, so the source is recycled only when a new bitmap was made.
                if (thumbnailBitmap != croppedBitmap) {
                    thumbnailBitmap.recycle();
                }
            }
        }

        // Null only when the thumbnail file could not be decoded.
        return croppedBitmap;
    }

    /**
     * The focus rect and the source image's width, height and orientation go to
     * CropUtil.getNonOrientationBasedRect together with the thumbnail's pixel size, and the rect
     * it returns is what gets cropped.
     */
    private Bitmap createFocusedCropBitmap(Context context, Bitmap bitmap, ImageMeta meta,
                                           VisualInputSource.Focus focus) {
        return BitmapUtil.createFocusCropBitmap(context, bitmap,
                CropUtil.getNonOrientationBasedRect(meta.width, meta.height,
                        meta.orientation, focus.toRect(), bitmap.getWidth(), bitmap.getHeight()));
    }

    /**
     * Same as the photo crop, except that orientation is always passed as 0.
     */
    private Bitmap createFocusedVideoCropBitmap(Context context, Bitmap bitmap, VideoMeta meta,
                                                VisualInputSource.Focus focus) {
        return BitmapUtil.createFocusCropBitmap(context, bitmap,
                CropUtil.getNonOrientationBasedRect(
                        meta.width, meta.height, 0,
                        focus.toRect(), bitmap.getWidth(), bitmap.getHeight()));
    }

    /**
     * Gets the first {@link ContentInterval} among the first content intervals of the
     * project of the given item.
     *
     * @return the interval, or null if there is none
     */
    private VisualIntervalBase getFirstInterval(Context context, HighlightListItem item) {

        // A new reader per call, so each uncached background build queries the project data again.
        MinimumInfoProjectDbReader minimumInfoProjectDbReader = new MinimumInfoProjectDbReader();

        VisualIntervalBase intervalBase = null;

        List<VisualIntervalBase> intervalList
                = minimumInfoProjectDbReader
                .getFirstContentIntervalOfProject(item.getProjectId(), context);
        // With no intervals the caller gets null and falls back to the default crop.
        if (intervalList == null || intervalList.size() == 0) {
            return null;
        }

        // get valid interval ( Photo Interval and Video Interval)
        for (VisualIntervalBase visualInterval : intervalList) {
            // The first ContentInterval in list order wins; if none match, null is returned.
            if (visualInterval instanceof ContentInterval) {
                intervalBase = visualInterval;
                break;
            }
        }
        return intervalBase;
    }

    @Override
    public View getView(Context context, ViewGroup container) {
        // The item is read from the arguments on each call, so the page is rebuilt from whatever
        // the arguments hold at that time.
        HighlightListItem item = getArguments().
                getParcelable(HighlightListThumbnailPageProvider.KEY_HIGHLIGHT_ITEMS);
        if (item == null) {  // item must not be null
            throw new IllegalStateException(
                    "HighlightListThumbnailPageProvider#getView(), item null !!");
        }
        // Must be set before getPageView, which reads it instead of taking the item.
        mProjectID = item.getProjectId();
        String title = item.getTitle();

        // Debug log of the project ID and title.
        Dog.d("  UI").arg("projectId", mProjectID).arg("title", title).pet();

        // The decoration type stays null when either the title landing info or its renderer info
        // is missing, and a null type leads to the legacy builder.
        HighlightListItem.LandingInfo titleLandingInfo = item.getTitleLandingInfo();
        DecorationType decorationType = null;
        if (titleLandingInfo != null) {
            TextRendererInfo textRendererInfo
                    = titleLandingInfo.getTextRendererInfo();

            if (textRendererInfo != null) {
                decorationType = textRendererInfo.getDecorationType();
            }
        }

        // With Java precedence, && binds tighter than ||, so getPageView is used for DT_14 on a
        // wide display that is not in landscape, and always for DT_17 or DT_18; every other case,
        // null included, uses getViewLegacy.
        if (decorationType != null && decorationType == DecorationType.DT_14
                && SystemUtil.isWideDisplay(context)
                && (!SystemUtil.isLandScape(context)) || decorationType == DecorationType.DT_17
                || decorationType == DecorationType.DT_18) {
            // getPageView does not take the item; it re-creates one from mProjectID for the
            // current orientation.
            mPageView = getPageView(context, container);
        } else {
            mPageView = getViewLegacy(context, container, item);
        }
        // Both builders inflate the same layout, so the three child IDs looked up here exist
        // whichever path was taken.
        mParallaxOperator = new LandingPageParallaxOperator(mPageView,
                mPageView.findViewById(R.id.highlight_list_thumbnail),
                mPageView.findViewById(R.id.highlight_list_decoration),
                mPageView.findViewById(R.id.highlight_list_title_bundle), null);

        // Resumed right away so the returned page already follows parallax updates.
        mParallaxOperator.resume();
        return mPageView;
    }

    /**
     * Uses the item from the arguments as it is, without re-creating it per orientation, and lays
     * views out from the display's short and long sides.
     */
    private View getViewLegacy(Context context, ViewGroup container, HighlightListItem item) {
        HighlightListItem.LandingInfo titleLandingInfo;
        HighlightListItem.LandingInfo subTitleLandingInfo;
        String title = item.getTitle();
        String subTitle = item.getSubTitle();

        // A null bitmap here leaves the thumbnail view without an image.
        Bitmap thumbnailBitmap = loadBackground(context, item);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without attaching; adding the view to the container is left to the caller.
        View rootView = inflater.inflate(R.layout.highlight_list_thumbnail_page, container, false);

        // thumbnail ( background image )
        ImageView thumbnailImageView = (ImageView)rootView
                .findViewById(R.id.highlight_list_thumbnail);
        thumbnailImageView.setImageBitmap(thumbnailBitmap);

        // decoration
        titleLandingInfo = item.getTitleLandingInfo();

        // Turns true once the subtitle or the title adds text; the decoration is only applied when
        // it is true.
        boolean hasTitle = false;

        MatrixImageView decorationImageView = (MatrixImageView)rootView
                .findViewById(R.id.highlight_list_decoration);
        // The decoration drawable is scaled to fit within the view's bounds, which are resized
        // further below.
        decorationImageView.setScaleType(MatrixImageView.ScaleType.FIT_CENTER);

        // title / subtitle
        List<TextType.MultipleTextDrawable.TextInfo> textInfoList = new ArrayList<>();
        // The subtitle goes into textInfoList before the title, so the combined drawable receives
        // them in that order.
        subTitleLandingInfo = item.getSubTitleLandingInfo();
        if (subTitleLandingInfo != null) {
            TextRendererInfo textRendererInfo
                    = subTitleLandingInfo.getTextRendererInfo();
            TextLayout textLayout = subTitleLandingInfo.getTextLayout();

            if (textRendererInfo != null && textLayout != null
                    && textLayout.isTexts()) {
                // Added only when renderer info and layout exist and the layout reports texts.
                TextType.MultipleTextDrawable.TextInfo text = new TextType.MultipleTextDrawable.TextInfo(
                        textRendererInfo.getTextType(),
                        textLayout,
                        textRendererInfo.getPickedColor());
                textInfoList.add(text);
                hasTitle = true;
            }
        }

        // Defaults used when no decoration is applied: centered, no extra height, short-side
        // width.
        Paint.Align align = Paint.Align.CENTER;
        DecorationType decorationType = null;
        int height = 0;
        boolean isFullWidth = false;


        if (titleLandingInfo != null) {
            TextRendererInfo textRendererInfo
                    = titleLandingInfo.getTextRendererInfo();
            DecorationLayoutHint decorationLayoutHint
                    = titleLandingInfo.getDecorationLayoutHint();
            TextLayout textLayout = titleLandingInfo.getTextLayout();

            if (textRendererInfo != null && textLayout != null
                    && textLayout.isTexts()) {
                TextType.MultipleTextDrawable.TextInfo text = new TextType.MultipleTextDrawable.TextInfo(
                        textRendererInfo.getTextType(),
                        textLayout,
                        textRendererInfo.getPickedColor());
                textInfoList.add(text);
                hasTitle = true;
            }

            // hasTitle can already be true from the subtitle alone, so a decoration can appear
            // even when the title text itself was skipped, as long as a layout hint exists.
            if (hasTitle && textRendererInfo != null
                    && decorationLayoutHint != null) {
                // The title's alignment later sets the gravity of both the decoration and the
                // title bundle.
                align = textRendererInfo.getTextType().getAlign();

                decorationImageView.setImageDrawable(
                        textRendererInfo.getDecorationType().getDrawable(
                                context, decorationLayoutHint,
                                textRendererInfo.getPickedColor()));

                decorationType = textRendererInfo.getDecorationType();
                // The offset height enlarges the decoration view and shifts it down by half of
                // itself via topMargin.
                height = decorationType.getOffsetHeight();
                isFullWidth = decorationType.isDrawFullWidth();
            }
        }


        // combine title and subtitle into one drawable
        TextType.MultipleTextDrawable titleTextDrawable = new TextType.MultipleTextDrawable(
                context,
                textInfoList);

        // set drawable to title image view

        MatrixImageView titleImageView
                = (MatrixImageView)rootView.findViewById(R.id.highlight_list_title);
        // FIT_CENTER keeps the whole combined title drawable visible inside the view.
        titleImageView.setScaleType(MatrixImageView.ScaleType.FIT_CENTER);
        titleImageView.setImageDrawable(titleTextDrawable);

        // Accessibility (content description) for bundle layout
        final View titleBundleView = rootView.findViewById(R.id.highlight_list_title_bundle);
        // Title and subtitle joined by a newline so accessibility services read the bundle as one
        // description.
        titleBundleView.setContentDescription(title + "\n" + subTitle);

        // Adjust decoration size
        Rect realSize = SystemUtil.getDisplayRealSize(context);
        // Short side and long side of the display; a 1080x1920 screen gives 1080 and 1920 in
        // either orientation.
        int widthSize = Math.min(realSize.right, realSize.bottom);
        int heightSize = Math.max(realSize.right, realSize.bottom);

        ViewGroup.LayoutParams rawLayoutParams = decorationImageView.getLayoutParams();
        // A full-width decoration spans the long side, otherwise the short side; with offset 100
        // on 1080x1920 the view is 1920 or 1080 wide and 1180 high, with a topMargin of 50.
        rawLayoutParams.width = isFullWidth ? heightSize : widthSize;
        rawLayoutParams.height = widthSize + height;
        // The cast relies on the parent in the inflated layout being a FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)rawLayoutParams;
        layoutParams.topMargin = height / 2;
        // LEFT alignment pins the view to the left edge, centered vertically; every other
        // alignment, RIGHT included, centers it.
        layoutParams.gravity = align == Paint.Align.LEFT ? Gravity.LEFT | Gravity.CENTER_VERTICAL
                : Gravity.CENTER;
        decorationImageView.setLayoutParams(layoutParams);

        // Adjust decoration/title bundle size
        ViewGroup.LayoutParams rawTitleBundleParams = titleBundleView.getLayoutParams();
        // The title bundle is a square of the display's short side, 1080x1080 in the example
        // above.
        rawTitleBundleParams.width = widthSize;
        rawTitleBundleParams.height = widthSize;
        FrameLayout.LayoutParams titleBundleLayoutParams
                = (FrameLayout.LayoutParams) rawTitleBundleParams;
        titleBundleLayoutParams.gravity = align == Paint.Align.LEFT ? Gravity.LEFT | Gravity.CENTER_VERTICAL
                : Gravity.CENTER;
        titleBundleView.setLayoutParams(titleBundleLayoutParams);

        ImageView badgeImageView = (ImageView)rootView.findViewById(R.id.badge);
        // The badge gets the logo only for items whose source is "facebook_event"; otherwise it
        // keeps whatever the layout defines.
        if ("facebook_event".equals(item.getSource())) {
            badgeImageView.setImageResource(R.drawable.facebook_logo);
        }

        return rootView;
    }

    /**
     * Renders decoration and title through TextDrawer for the orientation derived from the current
     * configuration, using an item re-created from mProjectID.
     */
    private View getPageView(Context context, ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.highlight_list_thumbnail_page, container, false);

        final MatrixImageView decorationView = (MatrixImageView)rootView
                .findViewById(R.id.highlight_list_decoration);
        final MatrixImageView titleView = (MatrixImageView)rootView
                .findViewById(R.id.highlight_list_title);

        Configuration configuration = context.getResources().getConfiguration();
        Orientation orientation;
        // Portrait or landscape become their ultra-wide variants on wide displays; any other
        // configuration value maps to SQUARE.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = SystemUtil.isWideDisplay(context) ?
                    Orientation.ULTRA_WIDE_PORT : Orientation.PORTRAIT;
        } else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = SystemUtil.isWideDisplay(context) ?
                    Orientation.ULTRA_WIDE_LAND : Orientation.LANDSCAPE;
        } else {
            orientation = Orientation.SQUARE;
        }

        HighlightListItem item = HighlightListItem.createHighlightListItem(context, mProjectID, orientation);

        // When no item can be created, the bare inflated layout is returned with no images set.
        if (item == null) {
            return rootView;
        }

        // thumbnail ( background image )
        ImageView thumbnailImageView =
                (ImageView)rootView.findViewById(R.id.highlight_list_thumbnail);
        // Shares the cached background with the legacy path, so only a missing or recycled cache
        // triggers a new decode.
        thumbnailImageView.setImageBitmap(loadBackground(context, item));

        // parameter
        TextRendererInfo titleTextRendererInfo = null;
        TextRendererInfo subtitleTextRendererInfo = null;
        TextLayout titleTextLayout = null;
        TextLayout subtitleTextLayout = null;
        DecorationLayoutHint decorationLayoutHint = null;

        // Each value stays null when its landing info is missing, and the nulls are passed on to
        // TextDrawer as they are.
        HighlightListItem.LandingInfo titleLandingInfo = item.getTitleLandingInfo();
        if (titleLandingInfo != null) {
            titleTextRendererInfo = titleLandingInfo.getTextRendererInfo();
            decorationLayoutHint = titleLandingInfo.getDecorationLayoutHint();
            titleTextLayout = titleLandingInfo.getTextLayout();
        }

        HighlightListItem.LandingInfo subtitleLandingInfo = item.getSubTitleLandingInfo();
        if (subtitleLandingInfo != null) {
            subtitleTextRendererInfo = subtitleLandingInfo.getTextRendererInfo();
            subtitleTextLayout = subtitleLandingInfo.getTextLayout();
        }

        // Layout and scale types are adjusted per decoration type before any image is set; other
        // types keep the layout's defaults.
        if (titleTextRendererInfo != null) {
            // set padding and offset for title and decoration
            if (titleTextRendererInfo.getDecorationType() == DecorationType.DT_17) {
                setupForGridDecoration(context, decorationView, titleView);
            } else if (titleTextRendererInfo.getDecorationType() == DecorationType.DT_18) {
                setupForBandDecoration(context, orientation, decorationView, titleView);
            } else if (titleTextRendererInfo.getDecorationType() == DecorationType.DT_14
                    && orientation == Orientation.ULTRA_WIDE_PORT) {
                setupForCircleDecoration(context, orientation, decorationView, titleView);
            }
        }

        // decoration
        ImageSizeResolver imageSizeResolver = ImageSizeResolver.getFullSize(context);

        if (titleTextRendererInfo != null) {
            // DT_18 in landscape or ultra-wide landscape uses fixed drawable resources instead of
            // drawing the decoration.
            if (titleTextRendererInfo.getDecorationType() == DecorationType.DT_18 &&
                    (orientation == Orientation.LANDSCAPE || orientation == Orientation
                            .ULTRA_WIDE_LAND)) {
                if (orientation == Orientation.LANDSCAPE) {
                    decorationView.setImageResource(R.drawable.yearly_2_object1_land_alt);
                } else {
                    decorationView.setImageResource(R.drawable.yearly_2_object1_land_wide_alt);
                }
            } else {
                // Other decorated cases draw the decoration into a fresh ARGB_8888 bitmap, so
                // untouched pixels keep their alpha.
                Bitmap decorationBitmap
                        = Bitmap.createBitmap(imageSizeResolver.getWidth(orientation),
                        imageSizeResolver.getHeight(orientation),
                        Bitmap.Config.ARGB_8888);
                TextDrawer.drawDecorationOnBitmap(context, decorationBitmap,
                        titleTextRendererInfo, decorationLayoutHint, titleTextLayout,
                        subtitleTextRendererInfo, subtitleTextLayout, orientation);

                decorationView.setImageBitmap(decorationBitmap);
            }
        }

        // title
        Bitmap titleBitmap
                = Bitmap.createBitmap(imageSizeResolver.getWidth(orientation),
                imageSizeResolver.getHeight(orientation),
                Bitmap.Config.ARGB_8888);
        // The title is drawn in every case, including when the title renderer info is null and the
        // decoration step was skipped.
        TextDrawer.drawTitleOnBitmap(titleBitmap, titleTextRendererInfo,
                decorationLayoutHint, titleTextLayout,
                subtitleTextRendererInfo, subtitleTextLayout, orientation);

        titleView.setImageBitmap(titleBitmap);

        // Accessibility (content description) for bundle layout
        final View titleBundleView = rootView.findViewById(R.id.highlight_list_title_bundle);
        // Uses the re-created item's strings, joined by a newline, as the bundle's accessibility
        // description.
        titleBundleView.setContentDescription(item.getTitle() + "\n" + item.getSubTitle());

        ImageView badgeImageView = (ImageView)rootView.findViewById(R.id.badge);
        // Same badge rule as the legacy path: only "facebook_event" items get the logo.
        if ("facebook_event".equals(item.getSource())) {
            badgeImageView.setImageResource(R.drawable.facebook_logo);
        }

        return rootView;
    }

    /**
     * Both views are bottom-aligned and lifted by the header-height dimension, then center-cropped
     * so the drawn bitmaps fill them.
     */
    private void setupForGridDecoration(Context context, MatrixImageView decorationView,
                                        MatrixImageView titleView) {
        final int decorationOffset
                = context.getResources().getDimensionPixelSize(
                R.dimen.sliding_vertical_layout_header_height);
        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams)decorationView.getLayoutParams();
        layoutParams.bottomMargin = decorationOffset;
        layoutParams.gravity = Gravity.BOTTOM;
        decorationView.setLayoutParams(layoutParams);
        layoutParams = (FrameLayout.LayoutParams)titleView.getLayoutParams();
        layoutParams.bottomMargin = decorationOffset;
        layoutParams.gravity = Gravity.BOTTOM;
        titleView.setLayoutParams(layoutParams);
        decorationView.setScaleType(MatrixImageView.ScaleType.CENTER_CROP);
        titleView.setScaleType(MatrixImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Dimensions must be initialized before dp() is used; portrait variants get a 20dp top padding
     * on the title, landscape variants 38dp, both top-cropped, and SQUARE is center-cropped with
     * no padding.
     */
    private void setupForBandDecoration(Context context, Orientation orientation,
                                        MatrixImageView decorationView, MatrixImageView titleView) {
        Dimensions.initialize(context);
        if (orientation == Orientation.PORTRAIT || orientation == Orientation.ULTRA_WIDE_PORT) {
            titleView.setPadding(0, Dimensions.dp(20), 0, 0);
            titleView.setScaleType(MatrixImageView.ScaleType.TOP_CROP);
            decorationView.setScaleType(MatrixImageView.ScaleType.TOP_CROP);
        } else if (orientation == Orientation.LANDSCAPE || orientation == Orientation.ULTRA_WIDE_LAND) {
            titleView.setPadding(0, Dimensions.dp(38), 0, 0);
            titleView.setScaleType(MatrixImageView.ScaleType.TOP_CROP);
            decorationView.setScaleType(MatrixImageView.ScaleType.TOP_CROP);
        } else {
            titleView.setScaleType(MatrixImageView.ScaleType.CENTER_CROP);
            decorationView.setScaleType(MatrixImageView.ScaleType.CENTER_CROP);
        }
    }

    /**
     * Only ULTRA_WIDE_PORT changes anything: both views switch to center crop; other orientations
     * keep the layout defaults.
     */
    private void setupForCircleDecoration(Context context, Orientation orientation,
                                           MatrixImageView decorationView, MatrixImageView titleView) {
        Dimensions.initialize(context);
        if (orientation == Orientation.ULTRA_WIDE_PORT) {
            titleView.setScaleType(MatrixImageView.ScaleType.CENTER_CROP);
            decorationView.setScaleType(MatrixImageView.ScaleType.CENTER_CROP);
        }
    }

    /**
     * Releases the thumbnail bitmap and the page view and pauses the parallax operator.
     */
    @Override
    public void destroyView() {
        // Recycled and cleared so the next loadBackground decodes a fresh bitmap instead of using
        // a recycled one.
        if (mThumbnailBitmap != null && !mThumbnailBitmap.isRecycled()) {
            mThumbnailBitmap.recycle();
            mThumbnailBitmap = null;
        }
        // Clearing the page turns later parallax updates into no-ops until getView runs again.
        mPageView = null;
        if (mParallaxOperator != null) {
            mParallaxOperator.pause();
        }
    }

    @Override
    public PopupMenu createPopupMenu(Context context, View anchor) {
        // A new menu is built for each call from the highlight list menu resource; showing it is
        // up to the caller.
        PopupMenu popupMenu = new PopupMenu(context, anchor);
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.highlight_list_menu, popupMenu.getMenu());
        return popupMenu;
    }

    @Override
    public void updateParallax(float offsetRate) {
        if (mPageView == null) {
            return;
        }
        // offsetRate is a fraction of the page width; 0.5 on a 1080 px page gives 540 px.
        int pageWidth = mPageView.getWidth();
        mParallaxOperator.updateParallaxWithPixels(pageWidth * offsetRate);
    }

    @Override
    public void updateParallaxVertical(float offsetRate) {
        if (mPageView == null) {
            return;
        }
        int pageHeight = mPageView.getHeight();
        // The sign is inverted and scaled by page height, so 0.5 on a 1920 px page gives -960 px
        // before damping.
        final float offsetPixels = offsetRate * pageHeight * -1.f;

        // Scrolling vertically, damp the offset to achieve a slower transition.
        mParallaxOperator.updateParallaxWithPixelsVertical(offsetPixels * PARALLAX_OFFSET_RATE);
    }

    @Override
    public void startAnimation() {
        // Checked because this may be called before getView has created the operator.
        if (mParallaxOperator != null) {
            mParallaxOperator.startAnimation();
        }
    }

    @Override
    public void cancelAnimation() {
        // Same guard as startAnimation: nothing happens before the first getView.
        if (mParallaxOperator != null) {
            mParallaxOperator.cancelAnimation();
        }
    }
}
