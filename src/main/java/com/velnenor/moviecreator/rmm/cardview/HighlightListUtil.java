/*
 * Builds one thumbnail Bitmap for a ContentInfo and returns null when the content is neither PHOTO
 * nor VIDEO or when no thumbnail source could be built. getThumbnailImage aims at the QVGA size,
 * while getBackgroundThumbnailImage aims at the project thumbnail size from PrjThumbSize. Both
 * methods take video frames at the content's cut start time.
 */
package com.velnenor.moviecreator.rmm.cardview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.velnenor.moviecreator.rmm.highlight.ContentInfo;
import com.velnenor.moviecreator.rmm.util.BitmapUtil;
import com.velnenor.moviecreator.rmm.util.PrjThumbSize;
import com.velnenor.moviecreator.rmm.util.ThumbnailUtil;
import com.velnenor.utility.graphics.Resolution;

/**
 * {@link HighlightListUtil} is a class to provide {@link Bitmap} of thumbnail.
 */
class HighlightListUtil {

    static Bitmap getThumbnailImage(Context context, ContentInfo info) {
        final Uri uri = Uri.parse(info.getUri());
        Bitmap thumbnail = null;

        if (info.getContentType() == ContentInfo.ContentType.PHOTO) {
            // Photos pass only QVGA's long side, and BitmapUtil decides the other dimension.
            thumbnail = BitmapUtil.getSpecificSizeThumbnailByImageUri(context, uri, Resolution.QVGA.lw);
        } else if (info.getContentType() == ContentInfo.ContentType.VIDEO) {

            // The start time is multiplied by 1000 to give microseconds, as the inline note says;
            // for example 2500 becomes 2,500,000. The product is a long; an int holds it only up to 2,147,483.
            int cutStartTime = info.getCutVideoStartTime();
            int frameWidth = Resolution.QVGA.lw;
            int frameHeight = Resolution.QVGA.sw;

            ThumbnailUtil.VideoThumbnailSource thumbnailSource = ThumbnailUtil.VideoThumbnailSource.build(
                    context,
                    info.getUri(),
                    cutStartTime * 1000L, // us
                    frameWidth,
                    frameHeight);

            // When build returns null, createThumbnail is skipped and the method returns null.
            if (thumbnailSource != null) {
                thumbnail = ThumbnailUtil.createThumbnail(context, thumbnailSource);
            }
        }

        return thumbnail;
    }

    static Bitmap getBackgroundThumbnailImage(Context context, ContentInfo info) {
        Bitmap thumbnail = null;
        // The long side is used as width and the short side as height, for photos and videos
        // alike.
        int frameWidth = PrjThumbSize.getInstance(context).longSide;
        int frameHeight = PrjThumbSize.getInstance(context).shortSide;

        if (info.getContentType() == ContentInfo.ContentType.PHOTO) {
            // Unlike getThumbnailImage, photos here go through PhotoThumbnailSource, so a null
            // source also leaves the result null.
            final ThumbnailUtil.PhotoThumbnailSource thumbnailSource = ThumbnailUtil.PhotoThumbnailSource.build(
                    context, info.getUri(),
                    frameWidth,
                    frameHeight);

            if (thumbnailSource != null) {
                thumbnail = ThumbnailUtil.createThumbnail(context, thumbnailSource);
            }
        } else if (info.getContentType() == ContentInfo.ContentType.VIDEO) {
            int cutStartTime = info.getCutVideoStartTime();

            ThumbnailUtil.VideoThumbnailSource thumbnailSource = ThumbnailUtil.VideoThumbnailSource.build(
                    context,
                    info.getUri(),
                    cutStartTime * 1000L, // us
                    frameWidth,
                    frameHeight);

            if (thumbnailSource != null) {
                thumbnail = ThumbnailUtil.createThumbnail(context, thumbnailSource);
            }
        }

        return thumbnail;
    }
}
