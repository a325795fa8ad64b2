/*
 * A RecyclerView adapter that shows one header row of option buttons at position 0, followed by
 * one thumbnail row for each InsertListItem. Binding a data row shows a drawable from the memory
 * cache, keyed by the item's URI string. On a cache miss it clears the image and submits a lazy
 * thumbnail load. When the load completes, the result is cached and each row with that key is
 * refreshed. sync replaces the candidate list only when it differs, and clear empties it; both
 * call notifyDataSetChanged.
 */
package com.velnenor.moviecreator.rmm.timeline;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.highlight.ContentInfo;
import com.velnenor.moviecreator.rmm.highlight.ContentInfo.ContentType;
import com.velnenor.moviecreator.rmm.timeline.InsertListThumbnailLoader.Params;
import com.velnenor.moviecreator.rmm.timeline.InsertListThumbnailLoader.Result;
import com.velnenor.utility.app.LazyLoader;
import com.velnenor.utility.app.LazyLoaderManager;
import com.velnenor.utility.app.LazyLoaderManager.LazyLoaderCallbacks;
import com.velnenor.utility.app.MemoryCacheManager;
import com.velnenor.utility.view.Dimensions;
import com.velnenor.utility.widget.ItemClickHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The adapter of the insert list.
 */
class InsertListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType; ITEM also serves as the first adapter position that
     * maps to a candidate.
     */
    private static final int HEADER = 0;
    private static final int ITEM = 1;
    private final Context mContext;
    private final MemoryCacheManager mMemoryCacheManager;
    private final LazyLoaderManager mLazyLoaderManager;
    private final LayoutInflater mInflater;
    /**
     * Items shown after the header; adapter position p maps to index p - 1.
     */
    private final List<InsertListItem> mCandidates = new ArrayList<>();

    /**
     * Constructor.
     * @param context the context.
     * @param inflater to create view.
     * @param lazyLoaderManager to get thumbnail.
     * @param memoryCacheManager to cache thumbnail.
     */
    public InsertListAdapter(Context context,
            LayoutInflater inflater,
            LazyLoaderManager lazyLoaderManager,
            MemoryCacheManager memoryCacheManager) {
        mContext = context;
        mInflater = inflater;
        mLazyLoaderManager = lazyLoaderManager;
        mMemoryCacheManager = memoryCacheManager;
        // Runs here so the later Dimensions.dp calls in getLoaderParams come after it.
        Dimensions.initialize(mContext);
        // Ids come from getItemId, which returns the position, so an id follows the slot rather
        // than the item's content.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        // The extra one is the header, so an empty list still gives a count of 1.
        return mCandidates.size() + 1;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so only position 0 inflates the option buttons
        // layout.
        if (viewType == HEADER) {
            return new OptionsViewHolder(mInflater.inflate(
                    R.layout.list_item_insert_option_button, parent, false));
        } else {
            return new DataViewHolder(mInflater.inflate(R.layout.list_item_insert, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == HEADER) {
            // The header has no data to bind; its click listeners arrive through onBindListener.
            return;
        } else {
            onBindDataViewHolder((DataViewHolder) holder, position);
        }
    }

    /**
     * Clear this adapter.
     */
    public void clear() {
        mCandidates.clear();
        notifyDataSetChanged();
    }

    /**
     * Sync data with list to show
     * @param list list
     */
    public void sync(List<InsertListItem> list) {
        // A null list throws NullPointerException here, before the current candidates are touched.
        Objects.requireNonNull(list);
        // note: if the list contains equal item with same position changed,
        // this sync would break the consistency. Plz carefully use it.
        if (!mCandidates.equals(list)) {
            mCandidates.clear();
            mCandidates.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Retrieve item by adapter position.
     * @param position position
     * @return item
     */
    public InsertListItem getItemByAdapterPosition(int position) {
        // Position 0 is the header and gives null; position 3 reads mCandidates.get(2), and a
        // position past the list makes ArrayList.get throw.
        if (position < ITEM) {
            return null;
        }
        return mCandidates.get(position - 1);
    }

    private void onBindDataViewHolder(DataViewHolder holder, int position) {
        InsertListItem item = getItemByAdapterPosition(position);
        if (item == null) {
            return;
        }

        // The cast assumes the cached value is a Result, which is what the load callback stores
        // under this key.
        Result result = (Result) mMemoryCacheManager.get(getKey(item));
        if (result != null) {
            holder.thumbnail.setImageDrawable(result.drawable);
        } else {
            // Clearing on a miss keeps a recycled holder from showing the previous row's thumbnail
            // while the load runs.
            holder.thumbnail.setImageDrawable(null);
        }

        if (item.getType() == ContentInfo.ContentType.VIDEO) {
            holder.video.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the video icon but keeps its layout space.
            holder.video.setVisibility(View.INVISIBLE);
        }

        if (result == null) {
            // The load is submitted under the same URI key that the cache and the callback use.
            mLazyLoaderManager.submit(
                    getKey(item),
                    new InsertListThumbnailLoader(mContext, getLoaderParams(item.getType(),
                            item.getUri())),
                    getLoaderCallbacks(item));
        }
    }

    private Params getLoaderParams(ContentType type, Uri filePath) {
        Params params = new Params();
        params.inContentType = type;
        params.inUri = filePath;
        // Thumbnails are requested as an 80 dp square.
        params.inWidth = Dimensions.dp(80);
        params.inHeight = Dimensions.dp(80);
        return params;
    }

    private LazyLoaderCallbacks<Result> getLoaderCallbacks(final InsertListItem item) {
        // The key is computed once, so the callback can find matching rows even if positions have
        // shifted since the load was submitted.
        final String key = getKey(item);

        return new LazyLoaderCallbacks<Result>() {
            @Override
            public void onLoadComplete(LazyLoader loader, Result result) {
                if (result == null) {
                    // A null result is not cached and no row is refreshed, so the next bind of
                    // that item submits the load again.
                    return;
                }
                mMemoryCacheManager.put(key, result);
                // Rows are looked up by key on completion, offset by one for the header.
                for (int i = 0; i < mCandidates.size(); i++) {
                    if (key.equals(getKey(mCandidates.get(i)))) {
                        // Every match is refreshed. If indices 0 and 2 share the key, positions 1
                        // and 3 are notified.
                        notifyItemChanged(i + 1);
                    }
                }
            }
        };
    }

    private String getKey(InsertListItem item) {
        // Items with the same URI share one cached thumbnail and one refresh key.
        return item.getUri().toString();
    }

    @Override
    public long getItemId(int position) {
        // Matches setHasStableIds(true) in the constructor; row 5 always has id 5.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every other position is a data row.
        return position == 0 ? HEADER : ITEM;
    }

    /**
     * ViewHolder which keeps the views in data card.
     */
    static class DataViewHolder extends RecyclerView.ViewHolder implements ItemClickHelper.Clickable {
        private final ImageView thumbnail;
        private final ImageView video;
        private final FrameLayout itemView;

        /**
         * Constructor.
         * @param view the view with DataViewHolder.
         */
        public DataViewHolder(View view) {
            super(view);
            // The cast requires the root of list_item_insert to be a FrameLayout.
            itemView = (FrameLayout) view;
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            video = (ImageView) view.findViewById(R.id.ic_video);
        }

        @Override
        public void onBindListener(View.OnTouchListener onTouchListener,
                View.OnClickListener onClickListener,
                View.OnLongClickListener onLongClickListener) {
            // Only the click listener is attached; the touch and long-click listeners are ignored.
            itemView.setOnClickListener(onClickListener);
        }

        @Override
        public void onUnBindListener() {
            // Clears the listener set in onBindListener.
            itemView.setOnClickListener(null);
        }
    }

    /**
     * ViewHolder which keeps the option buttons in the header.
     */
    static class OptionsViewHolder extends RecyclerView.ViewHolder implements
            ItemClickHelper.Clickable {
        private final FrameLayout pick;
        private final FrameLayout note;

        /**
         * Constructor.
         * @param view the view with OptionsViewHolder.
         */
        public OptionsViewHolder(View view) {
            super(view);
            pick = (FrameLayout) view.findViewById(R.id.pick);
            note = (FrameLayout) view.findViewById(R.id.note);
            initialize();
        }

        private void initialize() {
            // The header holder is never recycled, so its option buttons stay with this holder.
            setIsRecyclable(false);
        }

        @Override
        public void onBindListener(View.OnTouchListener onTouchListener,
                View.OnClickListener onClickListener,
                View.OnLongClickListener onLongClickListener) {
            // Both buttons share one click listener, so the handler has to tell them apart by the
            // view it receives.
            pick.setOnClickListener(onClickListener);
            note.setOnClickListener(onClickListener);
        }

        @Override
        public void onUnBindListener() {
            pick.setOnClickListener(null);
            note.setOnClickListener(null);
        }
    }
}
