/*
 * Base class for editing-page fragments that display one scene. Subclasses supply the result
 * intent and react to data changes, and they may override the leave-hint and lock hooks. Helpers
 * fit content of a given Orientation into an ImageView by adding symmetric padding, and give each
 * orientation's width/height ratio. Every switch throws IllegalArgumentException for an
 * orientation it does not list.
 */
package com.velnenor.moviecreator.rmm.timeline;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.velnenor.moviecreator.rmm.project.Orientation;

/**
 * A base class of the fragment of scene viewer in editing view page.
 */
public abstract class SceneViewerFragment extends Fragment {

    public interface SceneViewerFragmentListener {

        void onContentImageDrawCompleted();

        void onEditingViewerDenied(boolean isAuthorized);

    }

    public abstract Intent getResult(Intent data);

    public abstract void onDataSetChanged(SceneEditorData data);

    public void onUserLeaveHint() {
        // Default do nothing.
    }

    public boolean needLock() {
        // No lock is needed by default.
        return false;
    }

    // Calculate the padding that fits the content of the given orientation into the view.
    protected Rect calcPaddingRect(int width, int height, Orientation orientation) {
        int paddingLeft = 0;
        int paddingTop = 0;
        // In a wide view the content fits the height and the left and right padding centres it.
        // Example: 1920x1080 with PORTRAIT gives 1080*9/16 = 607 and a padding of (1920 - 607) / 2
        // = 656.
        if (width >= height) {
            switch (orientation) {
                case LANDSCAPE:
                    paddingLeft = (width - height * 16 / 9) / 2;
                    break;

                case PORTRAIT:
                    paddingLeft = (width - height * 9 / 16) / 2;
                    break;

                case SQUARE:
                    paddingLeft = (width - height) / 2;
                    break;

                case ULTRA_WIDE_LAND:
                    paddingLeft = (width - height * 21 / 9) / 2;
                    // A 21:9 box can be wider than the view. Example: 1920x1080 needs 2520 px, so
                    // the padding would be negative. The width is fitted instead: 1920*9/21 = 822,
                    // so the top padding is 129.
                    if (paddingLeft < 0) {
                        paddingTop = (height - width * 9 / 21) / 2;
                        paddingLeft = 0;
                    }
                    break;

                case ULTRA_WIDE_PORT:
                    paddingLeft = (width - height * 9 / 21) / 2;
                    break;

                default:
                    throw new IllegalArgumentException("illegal orientation");
            }
        } else {
            // In a tall view the content fits the width and the top and bottom padding centres it.
            // Example: 1080x1920 with LANDSCAPE gives 607 and a top padding of 656.
            switch (orientation) {
                case LANDSCAPE:
                    paddingTop = (height - width * 9 / 16) / 2;
                    break;

                case PORTRAIT:
                    // Portrait shapes here sit in a square width-by-width box that is narrowed
                    // horizontally. Example: 1080x1920 gives a top of 420 and a left of (1080 -
                    // 607) / 2 = 236.
                    paddingTop = (height - width) / 2;
                    paddingLeft = (width - width * 9 / 16) / 2;
                    break;

                case SQUARE:
                    paddingTop = (height - width) / 2;
                    break;

                case ULTRA_WIDE_LAND:
                    paddingTop = (height - width * 9 / 21) / 2;
                    break;

                case ULTRA_WIDE_PORT:
                    paddingTop = (height - width) / 2;
                    paddingLeft = (width - width * 9 / 21) / 2;
                    break;

                default:
                    throw new IllegalArgumentException("illegal orientation");
            }
        }
        // Padding is mirrored, with right equal to left and bottom equal to top. Multiplying
        // before dividing limits integer truncation.
        return new Rect(paddingLeft, paddingTop, paddingLeft, paddingTop);
    }

    protected void setDrawable(ImageView imageView, Bitmap bitmap, Orientation displayOrientation) {
        // Does nothing when the fragment is not attached. Before layout, width and height are 0
        // and every padding comes out 0.
        if (isAdded()) {
            int width = imageView.getWidth();
            int height = imageView.getHeight();

            Rect rect = calcPaddingRect(width, height, displayOrientation);
            imageView.setPadding(rect.left, rect.top, rect.right, rect.bottom);
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Ratio is width over height for the given orientation.
     */
    protected float getViewRatioByOrientation(Orientation displayOrientation) {
        // Calculate the view ratio.
        float viewRatio;
        switch (displayOrientation) {
            case PORTRAIT:
                viewRatio = 9 / 16f;
                break;
            case LANDSCAPE:
                viewRatio = 16 / 9f;
                break;
            case SQUARE:
                viewRatio = 1.f;
                break;
            case ULTRA_WIDE_PORT:
                viewRatio = 9 / 21f;
                break;
            case ULTRA_WIDE_LAND:
                viewRatio = 21 / 9f;
                break;
            default:
                throw new IllegalArgumentException("illegal orientation");
        }
        return viewRatio;
    }
}
