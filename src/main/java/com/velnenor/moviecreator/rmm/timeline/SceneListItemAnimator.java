/*
 * Extends the default RecyclerView item animation for the scene list. Removal of the empty-data
 * placeholder is held back. The arrow on insert buttons stays hidden while items are added, then
 * slides into view.
 */
package com.velnenor.moviecreator.rmm.timeline;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.util.SystemUtil;
import com.velnenor.utility.view.Animators;

/**
 * Item animator for the scene list.
 */
class SceneListItemAnimator extends DefaultItemAnimator {

    private static final int DELAY_TIME = 50;

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        if (holder instanceof SceneListAdapter.DataEmptyViewHolder) {
            // Waits one add duration plus 100 ms, e.g. 220 ms with the default 120 ms add
            // duration. The delay is set on the view's animator before the default removal uses
            // it.
            final long delay = getAddDuration() + DELAY_TIME * 2;
            ViewCompat.animate(((SceneListAdapter.DataEmptyViewHolder) holder).itemView)
                    .setStartDelay(delay);
        } else if (holder instanceof SceneListAdapter.InsertViewHolder) {
            ((SceneListAdapter.InsertViewHolder) holder).arrow.setVisibility(View.GONE);
        }
        return super.animateRemove(holder);
    }

    @Override
    public void onAddStarting(RecyclerView.ViewHolder item) {
        // Hidden at add start so it can slide in once the add has finished.
        if (item instanceof SceneListAdapter.InsertViewHolder) {
            ((SceneListAdapter.InsertViewHolder) item).arrow.setVisibility(View.GONE);
        }
        super.onAddStarting(item);
    }

    @Override
    public void onAddFinished(RecyclerView.ViewHolder item) {
        if (item instanceof SceneListAdapter.InsertViewHolder) {
            View arrow = ((SceneListAdapter.InsertViewHolder) item).arrow;
            ViewPropertyAnimator animator =
                    Animators.createSlideInAnimator(arrow, 1).setStartDelay(DELAY_TIME);
            Context context = arrow.getContext();
            // On tablets the arrow also ends offset vertically by the side margin dimension.
            if (SystemUtil.isTablet(context)) {
                animator.translationY(context.getResources().getDimensionPixelSize(
                        R.dimen.scene_list_vertical_side_margin));
            }
        }
        super.onAddFinished(item);
    }

}
