/*
 * Backs a picker grid of media thumbnails grouped under date separators, where each group shows
 * either its default subset or all its items, with a see-all or see-less row. setListData indexes
 * every item by tag, and createContentsMap builds the visible tag-to-item map from each group's
 * default or full list, chosen by mSeeAllContentsList; SortedMapAdapter.syncTo then turns that map
 * into rows. Binding a data row reads its checked state from the tag set given to
 * setCheckedItemTagList and disables unchecked rows once the pick limit is reached. Thumbnails
 * come from the shared memory cache or are loaded through LazyLoaderManager, which caches the
 * result and refreshes the row after finding it again by tag.
 */
package com.velnenor.moviecreator.rmm.contentpicker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.ui.HttpThumbnailLoader;
import com.velnenor.utility.app.LazyLoader;
import com.velnenor.utility.app.LazyLoaderManager;
import com.velnenor.utility.app.MemoryCacheManager;
import com.velnenor.utility.view.Dimensions;
import com.velnenor.utility.widget.CheckableFrameLayout;
import com.velnenor.utility.widget.ItemClickHelper;
import com.velnenor.utility.widget.SortedMapAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Rows are ContentListItem values keyed by their tag; the row order comes from SortedMapAdapter
 * using the comparator in Callback.
 */
class ContentListAdapter
        extends SortedMapAdapter<String, ContentListItem, RecyclerView.ViewHolder> {
    /** Separator view type. */
    public static final int VIEW_TYPE_SEPARATOR = 0;
    /** Content view type. */
    public static final int VIEW_TYPE_DATA = 1;
    /** Separator see all view type. */
    public static final int VIEW_TYPE_SEPARATOR_SEE_ALL = 2;
    /**
     * The last list given to setListData; it is compared by identity to skip rebuilding, and is
     * used to rebuild the visible rows when a group is expanded or collapsed.
     */
    private List<ContentListData> mData;
    private final MemoryCacheManager mCache;
    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Runs thumbnail loads keyed by item tag, so a load can be cancelled by tag when its view is
     * recycled.
     */
    private LazyLoaderManager mLoaderManager;
    private static final String KEY_SEE_ALL_CONTENTS_TAG_LIST = "see_all_contents_tag";
    public static final String DATE_FORMAT_LONG = "yyyy MMMM";
    public static final String DATE_FORMAT_SHORT = "yyyy";
    /**
     * Whether the checked count equalled the pick limit at the last setCheckedItemTagList call;
     * used only to detect crossing the limit.
     */
    private boolean mIsLimit;
    /**
     * Maximum number of checked items; 0 means no limit, as the enabled rule in the data binding
     * shows.
     */
    private final int mPickLimitCount;
    /**
     * Header tags of the groups currently showing all their items; saved and restored with the
     * instance state.
     */
    private List<String> mSeeAllContentsList = new ArrayList<>();
    /**
     * Every item of every group by tag, including items hidden in collapsed groups, so getItem can
     * find any of them.
     */
    private Map<String, ContentListItem> mAllContentsMap = new HashMap<>();
    /**
     * Tags of the checked items, replaced as a whole by setCheckedItemTagList.
     */
    private Set<String> mCheckedItemTagList = new HashSet<>();

    public ContentListAdapter(Context context, MemoryCacheManager cache,
                              LazyLoaderManager loaderManager, int pickLimitCount) {
        super(ContentListItem.class);

        mInflater = LayoutInflater.from(context);
        mContext = context;
        mCache = cache;
        mLoaderManager = loaderManager;

        mPickLimitCount = pickLimitCount;

        // The callback makes the adapter treat two items with equal tags as the same row with the
        // same content.
        setCallback(new Callback());
    }

    @Override
    public int getItemViewType(int position) {
        // Each row's item subclass picks its layout; any other subclass throws
        // IllegalArgumentException.
        final ContentListItem item = get(position);
        if (item instanceof ContentListSeparatorItem) {
            return VIEW_TYPE_SEPARATOR;
        } else if (item instanceof ContentListDataItem) {
            return VIEW_TYPE_DATA;
        } else if (item instanceof ContentListSeeAllItem) {
            return VIEW_TYPE_SEPARATOR_SEE_ALL;
        }
        throw new IllegalArgumentException();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // Separators take the whole row and data items one cell; with a span count of 4, a
            // separator fills a row and four thumbnails sit side by side beneath it.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int itemType  = getItemViewType(position);

                    switch (itemType) {
                        case VIEW_TYPE_SEPARATOR:
                            return gridLayoutManager.getSpanCount();
                        case VIEW_TYPE_SEPARATOR_SEE_ALL:
                            return gridLayoutManager.getSpanCount();
                        case VIEW_TYPE_DATA:
                            return 1;
                        default:
                            throw new IllegalArgumentException();
                    }
                }
            });
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // Puts back the default lookup so the grid stops calling into this adapter once it is
            // detached.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.DefaultSpanSizeLookup());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_SEPARATOR:
                return SeparatorViewHolder.inflate(mInflater, parent);
            case VIEW_TYPE_DATA:
                return DataViewHolder.inflate(mInflater, parent);
            case VIEW_TYPE_SEPARATOR_SEE_ALL:
                return SeparatorSeeAllViewHolder.inflate(mInflater, parent);
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's own view type to the matching private overload, which casts
        // the holder.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_SEPARATOR:
                onBindViewHolder((SeparatorViewHolder) holder, position);
                break;
            case VIEW_TYPE_DATA:
                onBindViewHolder((DataViewHolder) holder, position);
                break;
            case VIEW_TYPE_SEPARATOR_SEE_ALL:
                onBindViewHolder((SeparatorSeeAllViewHolder) holder, position);
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    private void onBindViewHolder(SeparatorViewHolder holder, int position) {
        ContentListSeparatorItem item = (ContentListSeparatorItem) get(position);

        // Span 3 is the recent section, 2 a month and 1 a year.
        if (item.getSpan() == 3) {
            holder.label.setText(R.string.movie_creator2_strings_recent_txt);
        } else if (item.getSpan() == 2) {
            // getBestDateTimePattern reorders the year and month skeleton for the current locale
            // before formatting the item's date.
            CharSequence formattedDate = DateFormat.format(
                    DateFormat.getBestDateTimePattern(Locale.getDefault(), DATE_FORMAT_LONG),
                    item.getDateTime());
            holder.label.setText(formattedDate);
        } else if (item.getSpan() == 1) {
            CharSequence formattedDate = DateFormat.format(
                    DateFormat.getBestDateTimePattern(Locale.getDefault(), DATE_FORMAT_SHORT),
                    item.getDateTime());
            holder.label.setText(formattedDate);
        } else {
            holder.label.setText("");
        }
    }

    private void onBindViewHolder(SeparatorSeeAllViewHolder holder, int position) {
        // The row's flag picks the label: see-all when the flag is true, see-less otherwise.
        boolean seeAllItems =
                ((ContentListSeeAllItem) get(position)).seeAllItems();
        if (seeAllItems) {
            holder.seeAllLabel.setText(R.string.movie_creator2_strings_see_all_txt);
        } else {
            holder.seeAllLabel.setText(R.string.movie_creator2_strings_see_less_txt);
        }
    }

    /**
     * Rebinds every row only when the checked count reaches or leaves the limit, because only then
     * can unchecked rows change between enabled and disabled; with a limit of 3, going from 2 to 3
     * checked or from 3 to 2 rebinds, while going from 1 to 2 does not.
     */
    public void setCheckedItemTagList(Set<String> tagList) {
        boolean isLimit = mPickLimitCount == tagList.size();
        mCheckedItemTagList = tagList;
        if (isLimit != mIsLimit) {
            notifyDataSetChanged();
        }
        mIsLimit = isLimit;
    }

    private void onBindViewHolder(final DataViewHolder holder, final int position) {
        final ContentListDataItem item = (ContentListDataItem) get(position);

        // Checked state is read from the tag set on each bind, so rows stay correct after
        // setCheckedItemTagList replaces it.
        holder.itemView.setChecked(mCheckedItemTagList.contains(item.getTag()));

        boolean isEnabled;
        // A row stays enabled when there is no limit, when it is already checked (so it can be
        // unchecked), or when the limit is not reached; with a limit of 3 and 3 checked, every
        // unchecked row is disabled and drawn at half opacity.
        if (0 == mPickLimitCount
                || holder.itemView.isChecked()
                || mPickLimitCount != mCheckedItemTagList.size()) {
            isEnabled = true;
        } else {
            isEnabled = false;
        }

        holder.itemView.setEnabled(isEnabled);
        holder.itemView.setAlpha(isEnabled ? 1F : 0.5F);

        // for information icon
        if (Objects.equals(item.getContentType(), MediaStore.Video.Media.CONTENT_TYPE)) {
            holder.ic_source.setVisibility(View.VISIBLE);
            holder.ic_source.setImageResource(R.drawable.mc_picker_video_icn);
            holder.ic_comments.setVisibility(View.INVISIBLE);
        } else if (item instanceof FacebookContentListDataItem) {
            holder.ic_source.setVisibility(View.VISIBLE);
            holder.ic_source.setImageResource(R.drawable.mc_picker_fb_icn);
            int comments =
                    ((FacebookContentListDataItem) item).getComments();
            holder.ic_comments.setText(String.valueOf(comments));
            holder.ic_comments.setVisibility(comments > 0 ? View.VISIBLE : View.INVISIBLE);

        } else {
            holder.ic_source.setVisibility(View.INVISIBLE);
            holder.ic_comments.setVisibility(View.INVISIBLE);
        }

        // The cache can hold a result from either loader type; anything else, or nothing, leads to
        // a new load below.
        Object result = mCache.get(item.getTag());
        Drawable drawable = null;

        if (result instanceof MediaStoreThumbnailLoader.Result) {
            drawable = (((MediaStoreThumbnailLoader.Result) result).drawable);
        } else if (result instanceof HttpThumbnailLoader.Result) {
            drawable = (((HttpThumbnailLoader.Result) result).drawable);
        }

        if (drawable != null) {
            holder.thumbnail.setImageDrawable(drawable);
            return;
        }

        // Clears the image first so a recycled holder does not show the previous item's thumbnail
        // while the load runs.
        holder.thumbnail.setImageDrawable(null);
        if (item instanceof FacebookContentListDataItem) {
            HttpThumbnailLoader loader = new HttpThumbnailLoader(
                    mContext, getLoaderParams((FacebookContentListDataItem) item));
            // Items loaded from a URL go through the HTTP loader with their URL; all other items
            // use the media store loader.
            mLoaderManager.submit(item.getTag(), loader,
                    new LazyLoaderManager.LazyLoaderCallbacks<HttpThumbnailLoader.Result>() {
                        @Override
                        public void onLoadComplete(
                                LazyLoader lazyLoader, HttpThumbnailLoader.Result result) {
                            mCache.put(item.getTag(), result);
                            // The position is looked up again by tag because rows may have moved
                            // since binding; if the item is gone, no row is refreshed. The
                            // refreshed bind then finds the thumbnail in the cache.
                            int current = findPositionByTag(item.getTag());
                            if (current != RecyclerView.NO_POSITION) {
                                notifyItemChanged(current);
                            }
                        }
                    });
        } else {
            MediaStoreThumbnailLoader loader = new MediaStoreThumbnailLoader(
                    mContext, getLoaderParams(item));
            mLoaderManager.submit(item.getTag(), loader,
                    new LazyLoaderManager.LazyLoaderCallbacks<MediaStoreThumbnailLoader.Result>() {
                @Override
                public void onLoadComplete(
                        LazyLoader lazyLoader, MediaStoreThumbnailLoader.Result result) {
                    mCache.put(item.getTag(), result);
                    int current = findPositionByTag(item.getTag());
                    if (current != RecyclerView.NO_POSITION) {
                        notifyItemChanged(current);
                    }
                }
            });
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Cancels the pending load for the item this holder showed; a holder with no adapter
        // position cancels nothing.
        int position = holder.getAdapterPosition();

        if (position != RecyclerView.NO_POSITION) {
            ContentListItem item = get(position);
            mLoaderManager.cancel(item.getTag(), true);
        }

        super.onViewRecycled(holder);
    }

    /**
     * Linear scan over all rows, comparing tags, so the cost grows with the item count.
     */
    private int findPositionByTag(String tag) {
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            if (Objects.equals(get(i).getTag(), tag)) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Builds a square request of 64 scaled by Dimensions.wp on each side, with the item's
     * orientation passed as the rotation.
     */
    private MediaStoreThumbnailLoader.Params getLoaderParams(ContentListDataItem item) {
        MediaStoreThumbnailLoader.Params params = new MediaStoreThumbnailLoader.Params();

        params.contentType = item.getContentType();
        params.uri = item.getUri();
        params.rotation = item.getOrientation();

        int size = Dimensions.wp(64F);

        params.width = size;
        params.height = size;
        // Videos and images both use the mini thumbnail kind.
        if (Objects.equals(item.getContentType(), MediaStore.Video.Media.CONTENT_TYPE)) {
            params.kind = MediaStore.Images.Thumbnails.MINI_KIND;
        } else {
            params.kind = MediaStore.Images.Thumbnails.MINI_KIND;
        }

        return params;
    }

    /**
     * Requests a square thumbnail of the same scaled size from the item's URL.
     */
    private HttpThumbnailLoader.Params getLoaderParams(FacebookContentListDataItem item) {
        HttpThumbnailLoader.Params params = new HttpThumbnailLoader.Params();

        params.uri = item.getUrl();

        int size = Dimensions.wp(64F);

        params.width = size;
        params.height = size;

        return params;
    }

    /**
     * Searches the full index, so items in collapsed groups are found too; an unknown tag gives
     * null.
     */
    public ContentListDataItem getItem(String tag) {
        return (ContentListDataItem) mAllContentsMap.get(tag);
    }

    /**
     * Only the expanded group headers are saved; the rows themselves are rebuilt from setListData
     * data.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putStringArray(KEY_SEE_ALL_CONTENTS_TAG_LIST,
                mSeeAllContentsList.toArray(new String[mSeeAllContentsList.size()]));
    }

    /**
     * Replaces the expanded set; the rows change only the next time createContentsMap runs.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        mSeeAllContentsList.clear();
        String[] list =
                savedInstanceState.getStringArray(KEY_SEE_ALL_CONTENTS_TAG_LIST);
        if (list != null) {
            mSeeAllContentsList.addAll(Arrays.asList(list));
        }
    }

    /**
     * A null list clears the rows, and passing the same list instance again skips the rebuild, so
     * changes made to that list in place are not picked up here.
     */
    public void setListData(List<ContentListData> data) {
        if (data == null) {
            clear();
        } else if (data != mData) {
            // Builds the visible rows first, then rebuilds the full tag index from every group's
            // complete list.
            createContentsMap(data);
            mAllContentsMap.clear();
            for (ContentListData contentListData : data) {
                List<ContentListItem> allContents = contentListData.getAllContents();
                int size = allContents.size();
                for (int i = 0; i < size; i++) {
                    ContentListItem listItem = allContents.get(i);
                    mAllContentsMap.put(listItem.getTag(), listItem);
                }
            }
        }
        mData = data;
    }

    /**
     * Uses the header tag of the item at the given row as the group key; List.remove drops only
     * one occurrence, and the rows are rebuilt from mData afterwards.
     */
    public void updateContentsList(int position, boolean isAll) {
        if (isAll) {
            mSeeAllContentsList.add(get(position).getTagHeader());
        } else {
            mSeeAllContentsList.remove(get(position).getTagHeader());
        }
        createContentsMap(mData);
    }

    /**
     * Adds up each group's visible item count in mData order and returns the position at which the
     * group containing holderPosition starts; with visible sizes 5 and 7, holderPosition 8 passes
     * 5, reaches 12 and returns 5. A position past all groups gives 0.
     */
    public int getCloseItemPosition(int holderPosition) {
        int position = 0;
        for (ContentListData contentListData : mData) {
            List<ContentListItem> contents = contentListData.getDefaultContents();
            // A group counts as expanded when the header tag of its first default item is in
            // mSeeAllContentsList.
            if (mSeeAllContentsList.contains(contents.get(0).getTagHeader())) {
                contents = contentListData.getAllContents();
            }
            position += contents.size();
            if (position > holderPosition) {
                return position - contents.size();
            }
        }
        return 0;
    }

    public int getPickLimitCount() {
        return mPickLimitCount;
    }

    /**
     * A group with no default items adds nothing, even when its full list has items; items with
     * duplicate tags keep only the last one.
     */
    private void createContentsMap(List<ContentListData> data) {
        Map<String, ContentListItem> contentListItemList = new HashMap<>();
        for (ContentListData contentListData : data) {
            List<ContentListItem> contents = contentListData.getDefaultContents();
            if (!contents.isEmpty()) {
                if (mSeeAllContentsList.contains(contents.get(0).getTagHeader())) {
                    contents = contentListData.getAllContents();
                }

                for (ContentListItem contentListItem: contents) {
                    contentListItemList.put(contentListItem.getTag(), contentListItem);
                }
            }
        }
        // Hands the whole visible map to SortedMapAdapter, which turns it into row changes.
        syncTo(contentListItemList);
    }

    /**
     * Sorting comes from ContentListItemComparator; the change callbacks only log positions and
     * counts.
     */
    private static class Callback extends ContentListItemComparator
            implements SortedMapAdapter.Callback<ContentListItem> {
        @Override
        public boolean areContentsTheSame(ContentListItem oldItem, ContentListItem newItem) {
            return Objects.equals(getTag(oldItem), getTag(newItem));
        }

        @Override
        public boolean areItemsTheSame(ContentListItem oldItem, ContentListItem newItem) {
            return Objects.equals(getTag(oldItem), getTag(newItem));
        }

        @Override
        public void onInsert(int position, int itemCount) {
            Dog.d("  UI", DogFood.arg("position", position)
                    .arg("count", itemCount));
        }

        @Override
        public void onRemove(int position, int itemCount) {
            Dog.d("  UI", DogFood.arg("position", position)
                    .arg("count", itemCount));
        }

        @Override
        public void onMove(int fromPosition, int toPosition) {
            Dog.d("  UI", DogFood.arg("fromPosition", fromPosition)
                    .arg("toPosition", toPosition));
        }

        @Override
        public void onChange(int position, int itemCount) {
            Dog.d("  UI", DogFood.arg("position", position)
                    .arg("count", itemCount));
        }
    }

    /**
     * A content view holder.
     */
    static class DataViewHolder extends RecyclerView.ViewHolder
            implements ItemClickHelper.Clickable {
        /** The root checkable frame layout. */
        private final CheckableFrameLayout itemView;
        private final FrameLayout frame;
        /** The thumbnail image view. */
        private final ImageView thumbnail;
        /** The content source icon image view. */
        private final ImageView ic_source;
        /**
         * Shows the comment count for URL-loaded items.
         */
        private final TextView ic_comments;

        /**
         * Inflates a new instance of {@link DataViewHolder} from the specified parent.
         *
         * @param inflater The parent's layout inflater.
         * @param parent The parent to inflate from.
         * @return A new instance of the holder.
         */
        public static DataViewHolder inflate(LayoutInflater inflater, ViewGroup parent) {
            return new DataViewHolder(inflater
                    .inflate(R.layout.list_item_content, parent, false));
        }

        public DataViewHolder(View itemView) {
            super(itemView);

            this.itemView = (CheckableFrameLayout) itemView;
            this.frame = (FrameLayout) itemView.findViewById(R.id.frame);


            this.thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            this.ic_source = (ImageView) itemView.findViewById(R.id.ic_source);
            this.ic_comments = (TextView) itemView.findViewById(R.id.ic_comments);
        }

        /**
         * Only the click listener is attached, to the whole cell; the touch and long-click
         * listeners are ignored.
         */
        @Override
        public void onBindListener(View.OnTouchListener touchListener,
                                   View.OnClickListener clickListener,
                                   View.OnLongClickListener longClickListener) {
            itemView.setOnClickListener(clickListener);
        }

        @Override
        public void onUnBindListener() {
            itemView.setOnClickListener(null);
        }
    }

    /**
     * The see-all separator view holder.
     */
    static class SeparatorSeeAllViewHolder extends RecyclerView.ViewHolder
            implements ItemClickHelper.Clickable  {
        /** The see-all label text view. */
        private final TextView seeAllLabel;

        /**
         * Inflates a new instance of {@link SeparatorSeeAllViewHolder} from the specified parent.
         *
         * @param inflater The parent's layout inflater.
         * @param parent The parent to inflate from.
         * @return A new instance of the holder.
         */
        public static SeparatorSeeAllViewHolder inflate(LayoutInflater inflater, ViewGroup parent) {
            return new SeparatorSeeAllViewHolder(
                    inflater.inflate(R.layout.list_item_content_separator_see_all,
                            parent, false));
        }

        /**
         * Creates a new instance of {@link SeparatorSeeAllViewHolder}.
         *
         * @param itemView The root view of the holder.
         */
        public SeparatorSeeAllViewHolder(View itemView) {
            super(itemView);

            seeAllLabel = (TextView) itemView.findViewById(R.id.see_all_label);
        }

        @Override
        public void onBindListener(View.OnTouchListener touchListener,
                                   View.OnClickListener clickListener,
                                   View.OnLongClickListener longClickListener) {
            // Only the label reacts to clicks, not the rest of the separator row.
            seeAllLabel.setOnClickListener(clickListener);
        }

        @Override
        public void onUnBindListener() {
            seeAllLabel.setOnClickListener(null);
        }
    }

    /**
     * The separator view holder.
     */
    static class SeparatorViewHolder extends RecyclerView.ViewHolder {
        /** The separator label text view. */
        private final TextView label;

        /**
         * Inflates a new instance of {@link SeparatorViewHolder} from the specified parent.
         *
         * @param inflater The parent's layout inflater.
         * @param parent The parent to inflate from.
         * @return A new instance of the holder.
         */
        public static SeparatorViewHolder inflate(LayoutInflater inflater, ViewGroup parent) {
            return new SeparatorViewHolder(
                    inflater.inflate(R.layout.list_item_content_separator, parent, false));
        }

        /**
         * Creates a new instance of {@link SeparatorViewHolder}.
         *
         * @param itemView The root view of the holder.
         */
        public SeparatorViewHolder(View itemView) {
            super(itemView);

            this.label = (TextView) itemView.findViewById(R.id.label);
        }
    }
}
