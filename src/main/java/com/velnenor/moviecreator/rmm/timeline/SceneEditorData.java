/*
 * Holds one scene's project, intervals and metadata for the scene editor, and builds two
 * editor-sized bitmaps on demand: a base image of the scene's main interval and an overlay holding
 * its text. getMainTrackInterval picks which interval feeds both bitmaps. Each bitmap is cached in
 * a field once it has been built. Only the project, the photo and video intervals, both metas and
 * the first-scene flag go through the Parcel. An instance rebuilt from a Parcel therefore has null
 * insert-text and extension intervals, and no cached bitmaps.
 */
package com.velnenor.moviecreator.rmm.timeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.velnenor.moviecreator.rmm.meta.image.ImageMeta;
import com.velnenor.moviecreator.rmm.meta.video.VideoMeta;
import com.velnenor.moviecreator.rmm.project.BackgroundInterval;
import com.velnenor.moviecreator.rmm.project.Effect;
import com.velnenor.moviecreator.rmm.project.ExtensionInterval;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.PhotoInterval;
import com.velnenor.moviecreator.rmm.project.ProjectHelper;
import com.velnenor.moviecreator.rmm.project.ResolvableVisualEffectBundle;
import com.velnenor.moviecreator.rmm.project.TextInterval;
import com.velnenor.moviecreator.rmm.project.VideoInterval;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.moviecreator.rmm.project.WritableProject;
import com.velnenor.moviecreator.rmm.renderer.TextDrawer;
import com.velnenor.moviecreator.rmm.renderer.TextRendererInfo;
import com.velnenor.moviecreator.rmm.ui.ImageSizeResolver;
import com.velnenor.moviecreator.rmm.util.DecorationLayoutHint;
import com.velnenor.moviecreator.rmm.util.TextLayout;

import java.util.List;

class SceneEditorData implements Parcelable {
    private WritableProject mProject;
    private PhotoInterval mPhotoInterval;
    private VideoInterval mVideoInterval;
    private BackgroundInterval mInsertText;
    private ExtensionInterval mExtensionInterval;
    private ImageMeta mImageMeta;
    private VideoMeta mVideoMeta;
    private Bitmap mImage;
    private Bitmap mOverlay;
    /**
     * When true, and the project has both a title and a subtitle interval, getOverlay also draws
     * the title block onto the overlay.
     */
    private boolean mIsFirstScene;

    public SceneEditorData(WritableProject project,
                           PhotoInterval photoInterval,
                           VideoInterval videoInterval,
                           BackgroundInterval insertText,
                           ExtensionInterval extensionInterval,
                           ImageMeta imageMeta,
                           VideoMeta videoMeta,
                           boolean isFirstScene) {
        mProject = project;
        mPhotoInterval = photoInterval;
        mVideoInterval = videoInterval;
        mInsertText = insertText;
        mExtensionInterval = extensionInterval;
        mImageMeta = imageMeta;
        mVideoMeta = videoMeta;
        mIsFirstScene = isFirstScene;
        mImage = null;
        mOverlay = null;
    }

    public WritableProject getProject() {
        return mProject;
    }

    public PhotoInterval getPhotoInterval() {
        return mPhotoInterval;
    }

    public VideoInterval getVideoInterval() {
        return mVideoInterval;
    }

    public BackgroundInterval getInsertText() {
        return mInsertText;
    }

    public ExtensionInterval getExtensionInterval() {
        return mExtensionInterval;
    }

    public ImageMeta getImageMeta() {
        return mImageMeta;
    }

    public VideoMeta getVideoMeta() {
        return mVideoMeta;
    }

    /**
     * Builds the bitmap on the first call and returns the cached one after that. If the build
     * returns null (null context or no main interval), mImage stays null and the next call tries
     * again.
     */
    public Bitmap getImage(Context context) {
        if (mImage == null) {
            mImage = getImage(context, mProject);
        }
        return mImage;
    }

    /**
     * Caches the overlay the same way getImage caches the image. A null result is not cached, so
     * it is rebuilt on the next call.
     */
    public Bitmap getOverlay(Context context) {
        if (mOverlay == null) {
            mOverlay = getOverlay(context, mProject);
        }
        return mOverlay;
    }

    public static final Creator<SceneEditorData> CREATOR =
            new Creator<SceneEditorData>() {
                @Override
                public SceneEditorData createFromParcel(Parcel parcel) {
                    return new SceneEditorData(parcel);
                }

                @Override
                public SceneEditorData[] newArray(int i) {
                    return new SceneEditorData[i];
                }
            };

    /**
     * Reads the values in exactly the order writeToParcel writes them. The last byte is true for
     * any nonzero value.
     */
    private SceneEditorData(Parcel parcel) {
        mProject = parcel.readParcelable(WritableProject.class.getClassLoader());
        mPhotoInterval = parcel.readParcelable(PhotoInterval.class.getClassLoader());
        mVideoInterval = parcel.readParcelable(VideoInterval.class.getClassLoader());
        mImageMeta = parcel.readParcelable(ImageMeta.class.getClassLoader());
        mVideoMeta = parcel.readParcelable(VideoMeta.class.getClassLoader());
        mIsFirstScene = (parcel.readByte() != 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order of these writes is the contract with the Parcel constructor. Adding, removing
        // or reordering a field here needs the same change there.
        parcel.writeParcelable(mProject, i);
        parcel.writeParcelable(mPhotoInterval, i);
        parcel.writeParcelable(mVideoInterval, i);
        parcel.writeParcelable(mImageMeta, i);
        parcel.writeParcelable(mVideoMeta, i);
        parcel.writeByte((byte) (mIsFirstScene ? 1 : 0));
    }

    /**
     * Fixed priority: photo, then video, then insert text, then extension. The first non-null
     * interval wins. It returns null only when all four are null, and both bitmap builders then
     * return null.
     */
    private VisualIntervalBase getMainTrackInterval() {
        if (mPhotoInterval != null) {
            return mPhotoInterval;
        }
        if (mVideoInterval != null) {
            return mVideoInterval;
        }
        if (mInsertText != null) {
            return mInsertText;
        }
        if (mExtensionInterval != null) {
            return mExtensionInterval;
        }
        return null;
    }

    @Nullable
    private Bitmap getOverlay(@Nullable Context context, WritableProject project) {

        VisualIntervalBase interval = getMainTrackInterval();
        if (context == null || interval == null) {
            return null;
        }
        // Both dimensions come from the editor size for the project orientation, so the overlay
        // matches the base image from getImage for non-photo intervals.
        Bitmap result = Bitmap.createBitmap(
                ImageSizeResolver.getEditorSize(context).getWidth(project.orientation()),
                ImageSizeResolver.getEditorSize(context).getHeight(project.orientation()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        List<TextInterval> overlayTextIntervals = ProjectHelper.getOverlayTextInterval(interval);
        for (TextInterval textInterval : overlayTextIntervals) {
            // Null entries in the overlay text list are skipped rather than drawn.
            if (textInterval != null) {
                textInterval.drawThumbnail(context, canvas, false, false);
            }
        }

        TextInterval intervalTitle = ProjectHelper.getTitleTextInterval(project);
        TextInterval intervalSubtitle = ProjectHelper.getSubtitleTextInterval(project);

        // The title block is drawn only for the first scene, and only when both title and subtitle
        // intervals exist. If either one is missing, no title text is drawn at all.
        if (mIsFirstScene && intervalTitle != null && intervalSubtitle != null) {
            TextRendererInfo textRenderInfo = intervalTitle.getTextRenderInfo();
            TextLayout textLayout = intervalTitle.textLayout;
            DecorationLayoutHint decoLayout = intervalTitle.decoLayout;
            TextRendererInfo textRenderInfoSubTitle = intervalSubtitle.getTextRenderInfo();
            TextLayout textLayoutSubtitle = intervalSubtitle.textLayout;
            if (project.orientation() == Orientation.SQUARE
                    && result.getHeight() >= result.getWidth()) {
                TextDrawer.drawTextOnBitmap(context, result,
                        textRenderInfo, decoLayout, textLayout,
                        textRenderInfoSubTitle, textLayoutSubtitle, Orientation.SQUARE);
            } else {
                TextDrawer.drawTextOnBitmap(context, result,
                        textRenderInfo, decoLayout, textLayout,
                        textRenderInfoSubTitle, textLayoutSubtitle, project.orientation());
            }
        }
        return result;
    }

    @Nullable
    private Bitmap getImage(@Nullable Context context, WritableProject project) {
        VisualIntervalBase interval = getMainTrackInterval();
        if (context == null || interval == null) {
            return null;
        }
        // Takes width and height from the editor size. The names assume width is the shorter side,
        // but the photo branch does not rely on that, because it reorders them with max and min.
        int shortEdge = ImageSizeResolver.getEditorSize(context).getWidth(project.orientation());
        int longEdge = ImageSizeResolver.getEditorSize(context).getHeight(project.orientation());
        if (interval instanceof PhotoInterval) {
            // A photo thumbnail is requested with the larger edge first. For example, an editor
            // size of 720 by 1280 gives createThumbnail(context, 1280, 720).
            Bitmap orgBitmap = interval.createThumbnail(context,
                    Math.max(shortEdge, longEdge),
                    Math.min(shortEdge, longEdge));
            return applyEffect(orgBitmap, interval);
        } else {
            // Other interval types draw into a new bitmap that is width by height as returned, for
            // example 720 wide by 1280 high.
            Bitmap result =
                    Bitmap.createBitmap(shortEdge, longEdge, Bitmap.Config.ARGB_8888);
            interval.drawThumbnail(context, new Canvas(result),
                    true, true);
            return result;
        }
    }

    /**
     * Applies the interval's non-vignette effects to the bitmap in list order. Each result is
     * passed to the next effect. Every effectType is cast to ResolvableVisualEffectBundle, so any
     * other type throws ClassCastException.
     */
    private Bitmap applyEffect(Bitmap orgBitmap, VisualIntervalBase intervalBase) {
        for (Effect eff : intervalBase.effects()) {
            if (((ResolvableVisualEffectBundle) eff.effectType).isVignetteEffect()) {
                continue;
            }
            // Only effects active at time 0 are applied, meaning those that start at or before 0
            // and end after 0. For example, start 0 with duration 500 is applied. Start 200 is
            // skipped. Start -100 with duration 100 ends at 0, so it is also skipped.
            if (eff.startTimeMs <= 0
                    && eff.startTimeMs + eff.durationMs > 0) {
                orgBitmap = ((ResolvableVisualEffectBundle) eff.effectType).applyEffectToBitmap(orgBitmap);
            }
        }
        return orgBitmap;
    }
}
