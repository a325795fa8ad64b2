/*
 * Supplies the rows of the scene reorder list: it holds a mutable list of SceneListItem, binds
 * each row's thumbnail, text and video badge, and carries out drag moves. Thumbnails are read from
 * the shared memory cache under the interval id. On a miss the row is blanked and a
 * SceneThumbnailLoader is submitted to the lazy loader manager, whose callback fills the cache and
 * rebinds the row. After clear the list is null, and size, get and indexOf treat null as empty.
 */
package com.velnenor.moviecreator.rmm.timeline;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.project.BackgroundInterval;
import com.velnenor.moviecreator.rmm.project.ContentInterval;
import com.velnenor.moviecreator.rmm.project.ExtensionInterval;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.renderer.TextType;
import com.velnenor.moviecreator.rmm.ui.ImageSizeResolver;
import com.velnenor.utility.app.LazyLoader;
import com.velnenor.utility.app.LazyLoaderManager;
import com.velnenor.utility.app.MemoryCacheManager;
import com.velnenor.utility.widget.AspectRatioLayout;
import com.velnenor.utility.widget.ItemClickHelper;

import java.util.ArrayList;
import java.util.List;

class SceneOrderAdapter extends RecyclerView.Adapter<SceneOrderAdapter.ViewHolder> {

    /**
     * Only the drag handle receives the touch listener; the click and long-click listeners are
     * ignored, so a row reacts to nothing except drag starts.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements ItemClickHelper.Clickable {

        public final AspectRatioLayout frame;
        public final ImageView thumbnail;
        public final TextView title;
        public final ImageView ic_video;
        public final TextView text;
        public final ImageButton drag_handle;

        public ViewHolder(View itemView) {
            super(itemView);
            frame = (AspectRatioLayout) itemView.findViewById(R.id.frame);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            title = (TextView) itemView.findViewById(R.id.section_title);
            ic_video = (ImageView) itemView.findViewById(R.id.ic_video);
            text = (TextView) itemView.findViewById(R.id.text);
            drag_handle = (ImageButton) itemView.findViewById(R.id.drag_handle);
        }

        @Override
        public void onBindListener(View.OnTouchListener touchListener,
                                   View.OnClickListener clickListener,
                                   View.OnLongClickListener longClickListener) {
            drag_handle.setOnTouchListener(touchListener);
        }

        @Override
        public void onUnBindListener() {
            drag_handle.setOnTouchListener(null);
        }
    }

    private final Context mContext;
    private final ImageSizeResolver mImageSize;
    private final LazyLoaderManager mLazyLoaderManager;
    private final MemoryCacheManager mCacheManager;

    private List<SceneListItem> mItems;

    public SceneOrderAdapter(Context context,
                             LazyLoaderManager lazyLoaderManager, MemoryCacheManager cacheManager) {
        mContext = context;
        // The resolver's square width and height set the size of every thumbnail requested in
        // getLoaderParams.
        mImageSize = ImageSizeResolver.getQuarterSize(mContext);
        mLazyLoaderManager = lazyLoaderManager;
        mCacheManager = cacheManager;
        mItems = new ArrayList<>();
        // Interval ids serve as stable ids so RecyclerView can follow rows through moves; a null
        // entry reports -1.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        SceneListItem item = get(position);
        return (item != null ? item.getIntervalId() : -1);
    }

    @Override
    public int getItemCount() {
        return size();
    }

    @Override
    public int getItemViewType(int position) {
        SceneListItem item = get(position);
        // A null entry reports view type 0; onBindViewHolder compares the type with 4 to choose
        // between title and thumbnail.
        return (item != null ? item.getItemType() : 0);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_scene_order, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SceneListItem item = get(position);
        if (item == null) {
            return;
        }

        // title, thumbnail
        Resources res = mContext.getResources();
        TypedValue outValue = new TypedValue();
        res.getValue(R.integer.aspect_ratio_1_1, outValue, true);
        float aspectRatio = outValue.getFloat();
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        holder.frame.setAspectRatio(aspectRatio);

        // Video label
        if (item.isVideo()) {
            holder.ic_video.setVisibility(View.VISIBLE);
        } else {
            holder.ic_video.setVisibility(View.GONE);
        }
        // Rows of view type 4 show the title text where the thumbnail would be; every other type
        // shows the image.
        if (holder.getItemViewType() == 4) {
            holder.thumbnail.setVisibility(View.GONE);
            holder.title.setVisibility(View.VISIBLE);
        } else {
            holder.thumbnail.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.GONE);
        }

        // The cache key is the interval id as a string, the same key the load callback writes
        // under.
        SceneThumbnailLoader.Result result = (SceneThumbnailLoader.Result) mCacheManager.get(String.valueOf(item.getIntervalId()));
        if (result != null) {
            holder.thumbnail.setImageDrawable(result.drawable);

            // Updates text
            if (result.meta != null && result.meta.dateTaken > 0) {
                holder.text.setText(DateUtils.formatDateTime(mContext, result.meta.dateTaken,
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME));
            } else if (result.text != null) {
                holder.title.setText(result.text.getText());
                holder.title.setTypeface(result.text.getTextRenderInfo().getTextType().getFont());
                holder.text.setText(result.text.getText());
            } else {
                holder.text.setText(null);
            }
            // A cache hit ends binding here, so no load is submitted for that row.
            return;
        }

        // A recycled holder still shows the previous scene, so the image and texts are cleared
        // before the load is started.
        holder.thumbnail.setImageDrawable(null);
        holder.title.setText(null);
        holder.text.setText(null);

        // Loads are submitted under the item's unique id, while results are cached under its
        // interval id.
        mLazyLoaderManager.submit(String.valueOf(item.getUniqueId()),
                new SceneThumbnailLoader(mContext, getLoaderParams(item)), getLoaderCallbacks(item));
    }

    private SceneThumbnailLoader.Params getLoaderParams(SceneListItem item) {
        SceneThumbnailLoader.Params params = new SceneThumbnailLoader.Params();
        params.width = mImageSize.getWidth(Orientation.SQUARE);
        params.height = mImageSize.getHeight(Orientation.SQUARE);
        params.interval = item.getInterval();
        params.effect = false;
        // Each interval kind asks for a different text type; only content intervals also request
        // metadata and turn off the sublayer, and effects are off for all.
        if (params.interval instanceof BackgroundInterval) {
            params.textTypeToGet = TextType.Type.INSERT;
        } else if (params.interval instanceof ContentInterval) {
            params.textTypeToGet = TextType.Type.POSTED_BY;
            params.getMeta = true;
            params.sublayer = false;
        } else if (params.interval instanceof ExtensionInterval) {
            params.textTypeToGet = TextType.Type.SECTION;
        }
        return params;
    }

    private LazyLoaderManager.LazyLoaderCallbacks<SceneThumbnailLoader.Result> getLoaderCallbacks(final SceneListItem scene) {
        return new LazyLoaderManager.LazyLoaderCallbacks<SceneThumbnailLoader.Result>() {
            @Override
            public void onLoadComplete(LazyLoader loader,
                    SceneThumbnailLoader.Result result) {
                // A null result caches nothing, so the next bind of that row submits the load
                // again.
                if (result == null) {
                    return;
                }

                // Updates cache
                mCacheManager.put(String.valueOf(scene.getIntervalId()), result);

                // The position is looked up when the load completes because the item may have been
                // moved since it was submitted; -1 means it is gone or the list was cleared.
                int position = indexOf(scene);
                if (position == -1) {
                    return;
                }

                notifyItemChanged(position);
            }
        };
    }

    public int size() {
        return (mItems != null ? mItems.size() : 0);
    }

    private int indexOf(SceneListItem item) {
        return (mItems != null ? mItems.indexOf(item) : -1);
    }

    public SceneListItem get(int position) {
        // Returns null only when the list is null; an out-of-range position on a non-null list
        // throws from List.get.
        return (mItems != null ? mItems.get(position) : null);
    }

    public void set(List<SceneListItem> items) {
        // Stores the given list itself, so later moves rearrange the caller's list.
        mItems = items;
        notifyDataSetChanged();
    }

    public void clear() {
        // Sets the list to null rather than an empty list; the null checks in the accessors rely
        // on this.
        mItems = null;
        notifyDataSetChanged();
    }

    public void move(int source, int target) {
        if (mItems == null) {
            return;
        }

        // Remove then insert: [A, B, C, D] with move(0, 2) gives [B, C, D], then [B, C, A, D],
        // which puts A at index 2 as notifyItemMoved(0, 2) reports.
        mItems.add(target, mItems.remove(source));
        notifyItemMoved(source, target);
    }
}
