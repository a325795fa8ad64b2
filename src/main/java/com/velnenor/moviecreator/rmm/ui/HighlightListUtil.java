/*
 * Builds thumbnail bitmaps for a ContentInfo item, picking a loader by its content type. Photos
 * and videos go through different loaders, and for videos the frame is requested at the item's cut
 * start time. Both methods return null when the type is neither PHOTO nor VIDEO or when no
 * thumbnail source could be built, so callers must handle a null bitmap.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.velnenor.moviecreator.rmm.highlight.ContentInfo;
import com.velnenor.moviecreator.rmm.util.BitmapUtil;
import com.velnenor.moviecreator.rmm.util.PrjThumbSize;
import com.velnenor.moviecreator.rmm.util.ThumbnailUtil;

public class HighlightListUtil {

    /**
     * Small list thumbnail: photos pass a fixed 320 to BitmapUtil, and videos ask for a 320 by 240
     * frame.
     */
    public static Bitmap getThumbnailImage(final Context context, final ContentInfo content) {

        Bitmap bmp = null;
        final Uri uri = Uri.parse(content.getUri());
        if (ContentInfo.ContentType.PHOTO == content.getContentType()) {
            bmp = BitmapUtil.getSpecificSizeThumbnailByImageUri(context,
                    uri, 320);
        } else if (ContentInfo.ContentType.VIDEO == content.getContentType()) {
            final int cutStartMs = content.getCutVideoStartTime();
            // The cut start is multiplied by 1000 in long arithmetic, so 2500 becomes 2500000
            // without any risk of int overflow.
            final ThumbnailUtil.VideoThumbnailSource source =
                ThumbnailUtil.VideoThumbnailSource.build(
                    context,
                    content.getUri(),
                    cutStartMs * 1000L,
                    320,
                    240);
            if (source != null) {
                bmp = ThumbnailUtil.createThumbnail(context, source);
            }
        }
        return bmp;
    }

    /**
     * Same type dispatch as getThumbnailImage, but the size comes from the long and short sides of
     * PrjThumbSize instead of fixed numbers. Photos here also go through a ThumbnailUtil source
     * rather than BitmapUtil.
     */
    public static Bitmap getBackgroundThumbnailImage(final Context context,
            final ContentInfo content) {

        Bitmap bmp = null;
        final int longSide = PrjThumbSize.getInstance(context).longSide;
        final int shortSide = PrjThumbSize.getInstance(context).shortSide;

        if (ContentInfo.ContentType.PHOTO == content.getContentType()) {
            final ThumbnailUtil.PhotoThumbnailSource source =
                    ThumbnailUtil.PhotoThumbnailSource.build(
                            context,
                            content.getUri(),
                            longSide,
                            shortSide);
            if (source != null) {
                bmp = ThumbnailUtil.createThumbnail(context, source);
            }

        } else if (ContentInfo.ContentType.VIDEO == content.getContentType()) {
            final int cutStartMs = content.getCutVideoStartTime();
            final ThumbnailUtil.VideoThumbnailSource source =
                    ThumbnailUtil.VideoThumbnailSource.build(
                            context,
                            content.getUri(),
                            cutStartMs * 1000L,
                            longSide,
                            shortSide);
            if (source != null) {
                bmp = ThumbnailUtil.createThumbnail(context, source);
            }
        }
        return bmp;
    }
}
