package com.velnenor.moviecreator.rmm.ui;

import android.content.Context;
import android.graphics.Bitmap;

import com.velnenor.moviecreator.rmm.highlight.ContentInfo;

/**
 * ThumbnailLoadTask of load thumbnail bitmap about a ContentInfo.
 */
public class ContentInfoThumbnailLoadTask extends ThumbnailLoadTask {

    private final ContentInfo mContent;
    /**
     * Selects the background-card thumbnail variant instead of the normal thumbnail.
     */
    private final boolean mForBackground;

    public ContentInfoThumbnailLoadTask(Context context, ContentInfo content, Callback callback) {
        this(context, content, callback, false);
    }

    /**
     * @see ContentInfoThumbnailLoadTask#ContentInfoThumbnailLoadTask(Context, ContentInfo,
     * Callback)
     * @param forBackground the thumbnail bitmap is used for displaying on the background card
     *                      if forBackground is true, otherwise false.
     */
    public ContentInfoThumbnailLoadTask(Context context, ContentInfo content, Callback callback,
            boolean forBackground) {
        super(context, callback);
        mContent = content;
        mForBackground = forBackground;
    }

    @Override
    public Bitmap doRun() {
        Bitmap bitmap = null;
        // A null content or null uri returns null without loading anything.
        if (mContent != null && mContent.getUri() != null) {
            if (mForBackground) {
                bitmap = HighlightListUtil.getBackgroundThumbnailImage(mContext, mContent);
            } else {
                bitmap =  HighlightListUtil.getThumbnailImage(mContext, mContent);
            }
            // A zero-width or zero-height bitmap is recycled and reported as null, so callers get
            // either null or a bitmap with real dimensions.
            if (bitmap != null
                    && (bitmap.getWidth() == 0 || bitmap.getHeight() == 0)) {
                bitmap.recycle();
                bitmap = null;
            }
        }
        return bitmap;
    }
}
