package com.velnenor.moviecreator.rmm.player;

import android.content.Context;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.velnenor.moviecreator.rmm.util.LayoutUtil;

/**
 * Utility class for laying out the view story area in the highlight player.
 */
class ViewStoryAreaLayouter {

    /**
     * Calculates proper layout params for the view story area.
     * @param rootLayout Layout holding the view to be layed out.
     * @param context Context.
     * @param windowManager Manager for the window.
     */
    public static void layout(RelativeLayout rootLayout, Context context,
            WindowManager windowManager) {
        rootLayout.setLayoutParams(layout(context));
    }

    /**
     * Unlike the progress area, this fills the parent in both directions.
     */
    private static RelativeLayout.LayoutParams layout(Context context) {
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        // Only system window padding offsets it from the parent's edges.
        LayoutUtil.applySystemWindowPadding(context, params);
        return params;
    }
}
