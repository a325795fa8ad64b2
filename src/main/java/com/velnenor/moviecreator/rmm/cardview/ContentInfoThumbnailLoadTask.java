/*
 * Loads a thumbnail bitmap for one ContentInfo through HighlightListUtil, picking the background
 * or the regular image by a constructor flag. doRun returns either a bitmap with non-zero size or
 * null.
 */
package com.velnenor.moviecreator.rmm.cardview;

import android.content.Context;
import android.graphics.Bitmap;

import com.velnenor.moviecreator.rmm.highlight.ContentInfo;

/**
 * Load thumbnail image for {@link ContentInfo} object.
 */
class ContentInfoThumbnailLoadTask extends ThumbnailLoadTask {
    private final ContentInfo mContent;
    private final boolean mForBackground;

    public ContentInfoThumbnailLoadTask(Context context, ContentInfo content,
        ThumbnailLoadTask.Callback callback) {
        // Defaults to the regular, non-background thumbnail.
        this(context, content, callback, false);
    }

    public ContentInfoThumbnailLoadTask(Context context, ContentInfo content,
            ThumbnailLoadTask.Callback callback, boolean isForBackground) {
        super(context, callback);
        mContent = content;
        mForBackground = isForBackground;
    }

    @Override
    public Bitmap doRun() {
        Bitmap thumbnail = null;
        // A null content or a content with a null URI skips loading, so doRun returns null.
        if (mContent != null && mContent.getUri() != null) {
            if (mForBackground) {
                thumbnail = HighlightListUtil.getBackgroundThumbnailImage(mContext, mContent);
            } else {
                thumbnail = HighlightListUtil.getThumbnailImage(mContext, mContent);
            }
            if (thumbnail != null) {
                // A bitmap with zero width or height is recycled to free its memory and dropped,
                // so callers only need a null check.
                if (thumbnail.getWidth() == 0 || thumbnail.getHeight() == 0) {
                    thumbnail.recycle();
                    thumbnail = null;
                }
            }
        }
        return thumbnail;
    }
}
