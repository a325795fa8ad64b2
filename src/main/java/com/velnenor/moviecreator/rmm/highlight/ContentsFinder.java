package com.velnenor.moviecreator.rmm.highlight;

import android.content.Context;
import android.net.Uri;

import com.velnenor.moviecreator.rmm.MCConstants;
import com.velnenor.moviecreator.rmm.highlight.impl.PhotoData;
import com.velnenor.moviecreator.rmm.highlight.impl.VideoData;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.HighlightThemeSelector;
import com.velnenor.moviecreator.rmm.meta.image.ImageMeta;
import com.velnenor.moviecreator.rmm.meta.image.ImageMetaGetter;
import com.velnenor.moviecreator.rmm.meta.video.VideoMeta;
import com.velnenor.moviecreator.rmm.meta.video.VideoMetaGetter;
import com.velnenor.moviecreator.rmm.project.BgmInterval;
import com.velnenor.moviecreator.rmm.project.Project;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.moviecreator.rmm.saver.CapabilityUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Content Finder.
 */
public abstract class ContentsFinder {

    /**
     * -1 means the value has not been computed yet. After the first lookup it is cached for this
     * instance.
     */
    private int mRequiredVideoDuration = -1;

    public enum Result {
        AVAILABLE,
        UNSUPPORTED_URI,
        UNSUPPORTED_FORMAT,
        UNSUPPORTED_IMAGE_RESOLUTION,
        UNSUPPORTED_VIDEO_RESOLUTION,
        UNSUPPORTED_VIDEO_SHORT_DURATION
    }

    /**
     * Finding available contents.
     *
     * @param context to get media
     * @param editProject project to specify where to insert
     * @param insertionStart index to start inserting
     * @param insertionEnd index to end inserting
     * @param maxItemCount max number of items to add
     * @return list of item candidate
     */
    public List<Uri> findAvailableContents(Context context,
            Project<VisualIntervalBase, VisualIntervalBase, BgmInterval> editProject,
            int insertionStart, int insertionEnd, int maxItemCount) {

        final List<VisualIntervalBase> mainTrack = editProject.mainTrackIntervals();

        // -1 acts as an open end. For example, with 3 main track items: (0,2), (-1,-1) and (2,-1)
        // pass; (1,1) and (0,3) throw.
        if ((insertionStart > insertionEnd && insertionEnd != -1)
                || (insertionStart == insertionEnd && insertionStart != -1)
                || insertionEnd >= mainTrack.size()) {
            throw new IllegalArgumentException("index is invalid");
        }
        return doFindAvailableContents(context, editProject, insertionStart, insertionEnd,
                maxItemCount);
    }

    /**
     * Verify if given uri is available to add to a project.
     *
     * @param context to get media
     * @param uri uri to verify
     * @return verified result
     */
    public Result verify(Context context, final Uri uri) {
        final ImageMetaGetter imageGetter = new ImageMetaGetter();
        final VideoMetaGetter videoGetter = new VideoMetaGetter();

        // check if supported uri
        final Set<String> supportedUris = new HashSet<>();
        supportedUris.addAll(imageGetter.supportedUris());
        supportedUris.addAll(videoGetter.supportedUris());

        boolean isSupported = false;
        // A URI is supported when its string starts with any base reported by the image or video
        // getter.
        for (final String base : supportedUris) {
            if (uri.toString().startsWith(base)) {
                isSupported = true;
                break;
            }
        }
        if (!isSupported) {
            return Result.UNSUPPORTED_URI;
        }

        final List<Uri> uris = new ArrayList<>();
        uris.add(uri);

        // check if format is available
        final Set<ImageMeta> imageMetas = imageGetter.getMeta(context, uris);
        // The URI is tried as an image first. It is checked as a video only when the image lookup
        // does not yield exactly one entry.
        if (imageMetas == null || imageMetas.size() != 1) {
            final Set<VideoMeta> videoMetas = videoGetter.getMeta(context, uris);
            if (videoMetas == null || videoMetas.size() != 1) {
                return Result.UNSUPPORTED_FORMAT;
            }

            // check if resolution and duration are available
            return verify(context, videoMetas.iterator().next());
        }

        // check if resolution is available
        return verify(imageMetas.iterator().next());
    }

    /**
     * Get required video duration depending on theme.
     *
     * @param context to get media
     * @return the required video duration
     */
    protected int getRequiredVideoDuration(Context context) {
        if (mRequiredVideoDuration == -1) {
            // Uses the requirement across all themes, so the check does not depend on which theme
            // is chosen.
            mRequiredVideoDuration = HighlightThemeSelector.getRequiredVideoDurationInAllTheme(context);
        }
        return mRequiredVideoDuration;
    }

    private Result verify(ImageMeta imageMeta) {
        // Zero in either dimension means the image is unusable.
        if (imageMeta.width == 0 || imageMeta.height == 0) {
            return Result.UNSUPPORTED_IMAGE_RESOLUTION;
        }
        return Result.AVAILABLE;
    }

    private Result verify(Context context, VideoMeta videoMeta) {
        int allowedVideoSize = CapabilityUtil.getAllowedVideoWidth(context);
        // The video is rejected only if it fits in neither orientation. For example, with an
        // allowed width of 1920, both 1920x1080 and 1080x1920 pass, but 3840x2160 fails.
        if ((videoMeta.height > MCConstants.ALLOWED_VIDEO_HEIGHT
                || videoMeta.width > allowedVideoSize)
                && (videoMeta.width > MCConstants.ALLOWED_VIDEO_HEIGHT
                || videoMeta.height > allowedVideoSize)) {
            return Result.UNSUPPORTED_VIDEO_RESOLUTION;
        }
        // The minimum comes from getRequiredVideoDuration and is cached after the first call.
        if (videoMeta.durationMs < getRequiredVideoDuration(context)) {
            return Result.UNSUPPORTED_VIDEO_SHORT_DURATION;
        }
        return Result.AVAILABLE;
    }

    /**
     * Finding available contents.
     *
     * @param context to get media
     * @param editProject project to specify where to insert
     * @param insertionStart index to start inserting
     * @param insertionEnd index to end inserting
     * @param maxItemCount max number of items to add
     * @return list of item candidate
     */
    protected abstract List<Uri> doFindAvailableContents(Context context,
            Project<VisualIntervalBase, VisualIntervalBase, BgmInterval> editProject,
            int insertionStart, int insertionEnd, int maxItemCount);

    /**
     * Returns required metadata fetcher.
     *
     * @return metadata fetcher
     */
    protected abstract IMetaDataFetcher<PhotoData, VideoData> getMetadataFetcher();
}
