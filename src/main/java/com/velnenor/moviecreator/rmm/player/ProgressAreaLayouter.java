package com.velnenor.moviecreator.rmm.player;

import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.util.LayoutUtil;

/**
 * Utility class for laying out the progress area in the highlight player.
 */
class ProgressAreaLayouter {

    /**
     * Calculates proper layout params for the progress area.
     * @param rootLayout Layout holding the view to be layed out.
     * @param context Context.
     * @param windowManager Manager for the window.
     */
    public static void layout(RelativeLayout rootLayout, Context context,
            WindowManager windowManager) {
        rootLayout.setLayoutParams(layout(context));
    }

    /**
     * Full width, with a fixed height from resources, anchored to the parent's bottom.
     */
    private static RelativeLayout.LayoutParams layout(Context context) {
        Resources res = context.getResources();
        int bottomContentsHeight =
                res.getDimensionPixelSize(R.dimen.highlight_player_bottom_contents_height);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        bottomContentsHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // System window padding is applied to these params after the rules are set.
        LayoutUtil.applySystemWindowPadding(context, params);
        return params;
    }
}
