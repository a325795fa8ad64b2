/*
 * Computes square image rectangles placed to the left of blocks of text. The constructor folds the
 * given text rectangles into blocks through TextDetail, merging equal-height rectangles that touch
 * vertically. getImageLayout and getPostedByImageLayout then place a 74- or 114-unit square 33
 * units left of a block, centred on it vertically, and return null when the requested block
 * doesn't exist. The right-to-left flag is only passed through to ImageLayout.
 */
package com.velnenor.moviecreator.rmm.util;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * This calculates the position of an image placed beside the given text areas.
 */

public class ImageLayouter {

    private static final int IMAGE_PADDING = 33;

    private static final int IMAGE_SIZE = 114;

    private static final int REPLY_IMAGE_SIZE = 74;

    private final TextDetail mTextDetail;

    private final String mImagePath;
    private final boolean mIsRtlLayout;

    public ImageLayouter(Rect[] detail, String imagePath, boolean isRTLLayout) {
        mImagePath = imagePath;
        mIsRtlLayout = isRTLLayout;
        mTextDetail = new TextDetail(detail);
    }

    public ImageLayout getImageLayout(int index) {
        Rect rect = mTextDetail.getFirstRect(index);
        if (rect == null) {
            return null;
        }
        // image bottom, so that the image is centered on the text vertically.
        int bottom = rect.bottom - rect.height() / 2 + REPLY_IMAGE_SIZE / 2;
        // For a block from top 100 to bottom 140 at left 300, bottom = 140 - 20 + 37 = 157, giving
        // Rect(193, 83, 267, 157), a 74-unit square centred on y 120 and ending 33 units left of
        // the text.
        int left = rect.left - REPLY_IMAGE_SIZE - IMAGE_PADDING;

        int right = rect.left - IMAGE_PADDING;
        return new ImageLayout(mImagePath, new Rect(left, bottom - REPLY_IMAGE_SIZE, right, bottom), mIsRtlLayout);
    }

    public ImageLayout getPostedByImageLayout(boolean hasReply, boolean hasPostedByMessage) {
        Rect rect = mTextDetail.getFirstRect(0);
        if (rect == null) {
            return null;
        }
        int top = rect.top;
        int bottom = rect.bottom;
        // With a reply but no posted-by message, the image is centred on the span from the first
        // block's top to the last block's bottom; otherwise it is centred on the first block
        // alone.
        if (hasReply && !hasPostedByMessage) {
            Rect lastRect = mTextDetail.getFirstRect(mTextDetail.mRectList.size() - 1);
            bottom = lastRect != null ? lastRect.bottom : bottom;
        }

        // For top 100 and bottom 300 this gives bottom 200 + 57 = 257 and top 143.
        bottom = (top + bottom) / 2 + IMAGE_SIZE / 2;
        int left = rect.left - IMAGE_SIZE - IMAGE_PADDING;
        int right = left + IMAGE_SIZE;
        return new ImageLayout(mImagePath, new Rect(left, bottom - IMAGE_SIZE, right, bottom), mIsRtlLayout);
    }

    private static class TextDetail {

        private List<Rect> mRectList = new ArrayList<>();

        public TextDetail(Rect[] detail) {
            // Null or empty input leaves no blocks, so both layout methods return null.
            if ((detail == null) || (detail.length < 1)) {
                return;
            }
            else if (detail.length == 1) {
                mRectList.add(detail[0]);
                return;
            }

            Rect last = detail[0];
            int lastHeight = last.height();

            for (int i = 1; i < detail.length; i++) {
                Rect current = detail[i];
                // lastHeight stays the height of the first rectangle in a run, so a rectangle with
                // non-positive height or a different line height starts a new block instead of
                // merging.
                if ((current.height() <= 0) || (current.height() != lastHeight)) {
                    mRectList.add(last);
                    last = current;
                    lastHeight = current.height();
                    continue;
                }

                // A rectangle whose top is at most one unit below the block merges: with block
                // bottom 120, a top of 121 merges and a top of 122 starts a new block.
                if ((last.bottom + 1) >= current.top) {
                    last = expandRect(last, current);
                } else {
                    mRectList.add(last);
                    last = current;
                    lastHeight = current.height();
                }
            }
            mRectList.add(last);
        }

        private Rect expandRect(Rect base, Rect target) {
            int left = Math.min(base.left, target.left);
            int top = Math.min(base.top, target.top);
            int right = Math.max(base.right, target.right);
            // Bottom grows by the added rectangle's height rather than taking its bottom, so the
            // block's height is the sum of the merged heights.
            int bottom = base.bottom + target.height();
            return new Rect(left, top, right, bottom);
        }

        public Rect getFirstRect(int index) {
            if (mRectList.size() > index) {
                return mRectList.get(index);
            }
            return null;
        }
    }
}
