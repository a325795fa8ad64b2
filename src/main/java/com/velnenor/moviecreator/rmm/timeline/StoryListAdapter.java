/*
 * RecyclerView adapter for the story list, keyed by project id and kept newest-first by the sort
 * callback. setStoryListData builds an id-to-item map and syncs the adapter to it. Binding fills
 * the titles, falling back to ones generated from the creation time, and sets a source badge. It
 * takes the thumbnail from the memory cache or queues a lazy load whose callback caches the result
 * and refreshes the row. A scroll listener shifts each visible thumbnail's matrix by a fraction of
 * the scroll, and each bind resets that shift.
 */
package com.velnenor.moviecreator.rmm.timeline;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.highlight.impl.autotitle.AutoTitleUtil;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.ui.ImageSizeResolver;
import com.velnenor.utility.app.LazyLoader;
import com.velnenor.utility.app.LazyLoaderManager;
import com.velnenor.utility.app.MemoryCacheManager;
import com.velnenor.utility.widget.AspectRatioLayout;
import com.velnenor.utility.widget.ItemClickHelper;
import com.velnenor.utility.widget.MatrixImageView;
import com.velnenor.utility.widget.SortedMapAdapter;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Adapter implementation for a list of story.
 */
class StoryListAdapter extends SortedMapAdapter<Long, StoryListItem, StoryListAdapter.ViewHolder> {

    /**
     * Fraction of the scroll delta applied to thumbnails. Example: dy 50 moves the matrix by 5.
     */
    private static final float THRESHOLD = 0.1f;

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final ImageSizeResolver mImageSize;
    private final LazyLoaderManager mLazyLoaderManager;
    private final MemoryCacheManager mCacheManager;

    private final RecyclerView.OnScrollListener mOnScrollListener =
            new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Only attached child views are shifted; recycled ones get reset on their next
                    // bind.
                    int count = recyclerView.getChildCount();
                    for (int i = 0; i < count; i++) {
                        ViewHolder holder = (ViewHolder) recyclerView
                                .getChildViewHolder(recyclerView.getChildAt(i));
                        holder.thumbnail.matrix.translateBy(dx * THRESHOLD, dy * THRESHOLD);
                    }
                }
            };

    public StoryListAdapter(Context context, LazyLoaderManager loaderManager,
            MemoryCacheManager cacheManager) {
        super(StoryListItem.class);

        mContext = context;
        mInflater = LayoutInflater.from(context);
        mImageSize = ImageSizeResolver.getHalfSize(mContext);
        mLazyLoaderManager = loaderManager;
        mCacheManager = cacheManager;
        setCallback(new Callback());
        // Ids come from the project id, so a row keeps its identity through reordering; getItemId
        // gives NO_ID when get returns null.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        StoryListItem item = get(position);
        if (item != null) {
            return item.getProjectId();
        }
        return RecyclerView.NO_ID;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ViewHolder.inflate(mInflater, parent);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        StoryListItem item = get(position);

        String title = item.getTitle();
        String subTitle = item.getSubtitle();

        // Generated titles are used only when both strings are empty; a single empty one just
        // hides its view.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(subTitle)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(item.getCreationTime());
            Locale locale = AutoTitleUtil.getLocale(Locale.getDefault());
            title = AutoTitleUtil.format(mContext, locale,
                    R.string.movie_creator2_strings_auto_title_event2_txt, calendar);
            subTitle = String.format(locale, mContext.getResources().getString(
                    R.string.movie_creator2_strings_auto_title_yearly2_sub_txt), calendar);
        }
        if (!TextUtils.isEmpty(title)) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(title);
        } else {
            holder.title.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(subTitle)) {
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText(subTitle);
        } else {
            holder.subtitle.setVisibility(View.GONE);
        }

        // The badge is shown for this one source value, and for all others it is cleared and
        // hidden.
        if ("facebook_event".equals(item.getSource())) {
            holder.badge.setImageResource(R.drawable.facebook_logo);
            holder.badge.setVisibility(View.VISIBLE);
        } else {
            holder.badge.setImageDrawable(null);
            holder.badge.setVisibility(View.GONE);
        }

        // The cache is keyed by content tag, so a changed tag misses and triggers a new load,
        // which is submitted under the project id string.
        SceneThumbnailLoader.Result result =
                (SceneThumbnailLoader.Result) mCacheManager.get(item.getContentTag());
        if (result != null) {
            holder.thumbnail.setImageDrawable(result.drawable);
            // The dimmer is shown only over a loaded image.
            holder.dimmer.setVisibility(View.VISIBLE);
        } else {
            holder.thumbnail.setImageDrawable(null);
            holder.dimmer.setVisibility(View.INVISIBLE);
            mLazyLoaderManager.submit(
                    String.valueOf(item.getProjectId()),
                    new StoryThumbnailLoader(mContext, getLoaderParams(item)),
                    getLoaderCallbacks(item));
        }

        // Clears any scroll shift a recycled holder still carries.
        holder.thumbnail.matrix.resetAll();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Paired with the removal in onDetachedFromRecyclerView, so the listener is attached only
        // while the adapter serves a view.
        recyclerView.addOnScrollListener(mOnScrollListener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        recyclerView.removeOnScrollListener(mOnScrollListener);
        super.onDetachedFromRecyclerView(recyclerView);
    }

    public void setStoryListData(StoryListData data) {
        Objects.requireNonNull(data);

        // A duplicate project id overwrites the earlier entry, so the later item in the list wins.
        Map<Long, StoryListItem> projectIdToItem = new HashMap<>();
        for (StoryListItem item : data.getStories()) {
            projectIdToItem.put(item.getProjectId(), item);
        }
        syncTo(projectIdToItem);
    }

    private StoryThumbnailLoader.Params getLoaderParams(StoryListItem item) {
        StoryThumbnailLoader.Params params = new StoryThumbnailLoader.Params();
        params.projectId = item.getProjectId();
        // Thumbnails are requested square, at the half-size resolution.
        params.width = mImageSize.getWidth(Orientation.SQUARE);
        params.height = mImageSize.getHeight(Orientation.SQUARE);
        return params;
    }

    private LazyLoaderManager.LazyLoaderCallbacks<SceneThumbnailLoader.Result> getLoaderCallbacks(
            final StoryListItem story) {
        return new LazyLoaderManager.LazyLoaderCallbacks<SceneThumbnailLoader.Result>() {
            @Override
            public void onLoadComplete(LazyLoader loader, SceneThumbnailLoader.Result result) {
                // The result is cached before the null check. Only a non-null result refreshes the
                // row, and only when indexOf still finds the story.
                mCacheManager.put(story.getContentTag(), result);

                if (result == null) {
                    return;
                }

                int position = indexOf(story);
                if (position != -1) {
                    notifyItemChanged(position);
                }
            }
        };
    }

    /**
     * Sort order is by creation time, descending. Example: left 100 and right 200 return 1, so the
     * newer item comes first. A null item counts as time 0.
     */
    private static class Callback implements SortedMapAdapter.Callback<StoryListItem> {

        @Override
        public int compare(StoryListItem left, StoryListItem right) {
            if (getCreationTime(right) > getCreationTime(left)) {
                return 1;
            }
            if (getCreationTime(right) < getCreationTime(left)) {
                return -1;
            }
            return 0;
        }

        private static long getCreationTime(StoryListItem item) {
            return item == null ? 0 : item.getCreationTime();
        }

        @Override
        public boolean areContentsTheSame(StoryListItem left, StoryListItem right) {
            // Rows count as unchanged when their content tags match; a null item maps to "".
            return Objects.equals(getContentTag(left), getContentTag(right));
        }

        private static String getContentTag(StoryListItem item) {
            return item != null ? item.getContentTag() : "";
        }

        @Override
        public boolean areItemsTheSame(StoryListItem left, StoryListItem right) {
            // Items are the same when their project ids match; a null item maps to -1.
            return getProjectId(left) == getProjectId(right);
        }

        private static long getProjectId(StoryListItem item) {
            return item != null ? item.getProjectId() : -1;
        }

        /**
         * Insert, remove, move and change events are only logged here.
         */
        @Override
        public void onInsert(int position, int count) {
            Dog.d("  UI",
                    DogFood.arg("position", position)
                            .arg("count", count));
        }

        @Override
        public void onRemove(int position, int count) {
            Dog.d("  UI",
                    DogFood.arg("position", position)
                            .arg("count", count));
        }

        @Override
        public void onMove(int fromPosition, int toPosition) {
            Dog.d("  UI",
                    DogFood.arg("fromPosition", fromPosition)
                            .arg("toPosition", toPosition));
        }

        @Override
        public void onChange(int position, int count) {
            Dog.d("  UI",
                    DogFood.arg("position", position)
                            .arg("count", count));
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder
            implements ItemClickHelper.Clickable {
        /**
         * Casts the root view, so the list_item_story root must be an AspectRatioLayout or
         * construction throws ClassCastException.
         */
        public final AspectRatioLayout itemView = (AspectRatioLayout) super.itemView;
        public final MatrixImageView thumbnail;
        public final View dimmer;
        public final ImageButton play;
        public final TextView title;
        public final TextView subtitle;
        public final ImageView badge;

        public static ViewHolder inflate(LayoutInflater inflater, ViewGroup parent) {
            return new ViewHolder(inflater.inflate(
                    R.layout.list_item_story, parent, false));
        }

        private ViewHolder(View view) {
            super(view);
            thumbnail = (MatrixImageView) view.findViewById(R.id.thumbnail);
            dimmer = view.findViewById(R.id.dimmer);
            play = (ImageButton) view.findViewById(R.id.play);
            title = (TextView) view.findViewById(R.id.title);
            subtitle = (TextView) view.findViewById(R.id.subtitle);
            badge = (ImageView) view.findViewById(R.id.badge);
        }

        @Override
        public void onBindListener(View.OnTouchListener touchListener,
                View.OnClickListener clickListener,
                View.OnLongClickListener longClickListener) {
            // Only the click listener is wired, and it is shared by the row and the play button;
            // the touch and long-click listeners are ignored.
            itemView.setOnClickListener(clickListener);
            play.setOnClickListener(clickListener);
        }

        @Override
        public void onUnBindListener() {
            // Clears both click listeners wired in onBindListener.
            itemView.setOnClickListener(null);
            play.setOnClickListener(null);
        }
    }

}
