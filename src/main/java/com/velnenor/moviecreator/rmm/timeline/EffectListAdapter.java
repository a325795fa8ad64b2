/*
 * Adapter for a list of effects; each row shows the effect's label in upper case, an accent when
 * checked, and a thumbnail of the effect applied to a sample interval. Thumbnails come from a
 * shared memory cache. On a cache miss with a sample set, a lazy loader is submitted; its callback
 * stores the result and rebinds that row, which then finds it in the cache. setSample changes
 * every cache key and rebinds all rows, so thumbnails are built again for the new sample. Checked
 * state sits in the ItemChoiceHelper, which callers save and restore through this adapter.
 */
package com.velnenor.moviecreator.rmm.timeline;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.utility.app.LazyLoader;
import com.velnenor.utility.app.LazyLoaderManager;
import com.velnenor.utility.app.MemoryCacheManager;
import com.velnenor.utility.widget.ItemChoiceHelper;
import com.velnenor.utility.widget.ItemClickHelper;

import java.util.List;

class EffectListAdapter extends RecyclerView.Adapter<EffectListAdapter.ViewHolder> {
    private final Context mContext;

    private final LayoutInflater mInflater;

    private final MemoryCacheManager mMemoryCacheManager;

    private final LazyLoaderManager mLazyLoaderManager;

    private final ItemChoiceHelper mItemChoiceHelper;

    private List<EffectListData> mEffects;

    /**
     * Thumbnail width in pixels, while the height is the thumbnail dimension itself. Example: a 90
     * px dimension gives (int)(90 × 1.7777778) = 160 px.
     */
    private int mThumbnailSize;

    /**
     * Interval the effect thumbnails are rendered from; while it is null no loads are submitted
     * and rows show no thumbnail.
     */
    private VisualIntervalBase mSample;

    static class ViewHolder extends RecyclerView.ViewHolder implements ItemClickHelper.Clickable {

        private final FrameLayout frame;

        private final ImageView thumbnail;

        private final TextView text;

        private final FrameLayout accent;

        public ViewHolder(View itemView) {
            super(itemView);
            frame = (FrameLayout)itemView.findViewById(R.id.frame);
            thumbnail = (ImageView)itemView.findViewById(R.id.thumbnail);
            text = (TextView)itemView.findViewById(R.id.text);
            accent = (FrameLayout)itemView.findViewById(R.id.accent);
        }

        /**
         * Only the frame gets a click listener; the touch and long-click listeners are ignored.
         */
        @Override
        public void onBindListener(View.OnTouchListener touch, View.OnClickListener click,
                View.OnLongClickListener longClick) {
            frame.setOnClickListener(click);
        }

        @Override
        public void onUnBindListener() {
            frame.setOnClickListener(null);
        }
    }

    public EffectListAdapter(Context context, List<EffectListData> effects,
            LazyLoaderManager lazyLoaderManager, MemoryCacheManager memoryCacheManager) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);

        mLazyLoaderManager = lazyLoaderManager;
        mMemoryCacheManager = memoryCacheManager;
        mItemChoiceHelper = new ItemChoiceHelper(this);
        // single choice
        mItemChoiceHelper.setChoiceMode(1);

        mEffects = effects;

        // 16:9 width for the thumbnail size
        mThumbnailSize = (int)(mContext.getResources()
                .getDimensionPixelSize(R.dimen.list_item_thumbnail_size) * 1.7777778f);
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return mEffects.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.list_item_effect, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        EffectListData effectListData = get(position);
        String text = mContext.getResources().getString(effectListData.getLabel());
        holder.text.setText(text.toUpperCase());

        boolean isChecked = mItemChoiceHelper.isItemChecked(position);
        // INVISIBLE rather than GONE keeps the accent's space, so a row keeps its size when it is
        // checked.
        if (isChecked) {
            holder.accent.setVisibility(View.VISIBLE);
        } else {
            holder.accent.setVisibility(View.INVISIBLE);
        }

        EffectListThumbnailLoader.Result result = (EffectListThumbnailLoader.Result)
                mMemoryCacheManager.get(getKey(effectListData));

        // The drawable is cleared on a miss because a recycled holder would otherwise keep the
        // thumbnail of the row it showed last.
        if (result != null) {
            holder.thumbnail.setImageDrawable(result.drawable);
        } else {
            holder.thumbnail.setImageDrawable(null);
        }

        if (result == null && mSample != null) {
            mLazyLoaderManager.submit(getKey(effectListData),
                    new EffectListThumbnailLoader(mContext, getLoaderParams(mSample, effectListData)),
                    getLoaderCallbacks(effectListData));
        }
    }

    public EffectListData get(int position) {
        return mEffects.get(position);
    }

    public ItemChoiceHelper getItemChoiceHelper() {
        return mItemChoiceHelper;
    }

    public void setSample(VisualIntervalBase sample) {
        mSample = sample;
        notifyDataSetChanged();
    }

    public void onSaveInstanceState(Bundle outState) {
        mItemChoiceHelper.onSaveInstanceState(outState);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        mItemChoiceHelper.onRestoreInstanceState(savedInstanceState);
    }

    private EffectListThumbnailLoader.Params getLoaderParams(VisualIntervalBase inVisualInterval,
            EffectListData effectListData) {
        EffectListThumbnailLoader.Params params = new EffectListThumbnailLoader.Params();
        params.inVisualInterval = inVisualInterval;
        params.inEffectType = effectListData.getType();
        params.inWidth = mThumbnailSize;
        params.inHeight = mContext.getResources()
                .getDimensionPixelSize(R.dimen.list_item_thumbnail_size);
        return params;
    }

    /**
     * Key and position are fixed when the load is submitted, and indexOf finds the first equal
     * entry. A null result leaves the cache untouched, so the next bind with a sample submits the
     * load again.
     */
    private LazyLoaderManager.LazyLoaderCallbacks<EffectListThumbnailLoader.Result> getLoaderCallbacks(
            final EffectListData data) {
        final String key = getKey(data);
        final int position = mEffects.indexOf(data);

        return new LazyLoaderManager.LazyLoaderCallbacks<EffectListThumbnailLoader.Result>() {

            @Override
            public void onLoadComplete(LazyLoader loader,
                    EffectListThumbnailLoader.Result result) {
                if (result == null) {
                    return;
                }

                mMemoryCacheManager.put(key, result);

                notifyItemChanged(position);
            }
        };
    }

    /**
     * Example: sample id 42 and effect name sepia give "42 sepia"; with no sample the prefix is
     * -1. Different samples therefore never share cached thumbnails.
     */
    private String getKey(EffectListData data) {
        return (mSample != null ? mSample.id() : -1L) + " " + data.getName();
    }

    /**
     * Stable ids are the positions themselves, so an item's id follows its index in mEffects.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
