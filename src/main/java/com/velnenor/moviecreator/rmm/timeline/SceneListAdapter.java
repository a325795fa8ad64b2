/*
 * Feeds a RecyclerView with the scenes of a timeline plus extra placeholder rows, held in a sorted
 * map keyed by item id and ordered by start time, then priority. setSceneListData turns the scene
 * list into a map keyed by interval id, and every syncTo adds the insert and empty rows registered
 * through putAdditionalItemInfo before handing the map to the sorted base adapter. Each row's view
 * type picks one of five view holders; cards and insert rows are sized for a horizontal strip in
 * landscape or on tablets and for a vertical list otherwise. Thumbnails and section titles come
 * from a memory cache keyed by content tag; on a miss a lazy loader is submitted, and its callback
 * fills the cache and rebinds the row. One LayoutConfig is shared by all binds and recomputes
 * aspect ratios only when the orientation changes.
 */
package com.velnenor.moviecreator.rmm.timeline;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.project.ExtensionInterval;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.renderer.TextType;
import com.velnenor.moviecreator.rmm.ui.ImageSizeResolver;
import com.velnenor.moviecreator.rmm.util.SystemUtil;
import com.velnenor.utility.app.LazyLoader;
import com.velnenor.utility.app.LazyLoaderManager;
import com.velnenor.utility.app.MemoryCacheManager;
import com.velnenor.utility.widget.AspectRatioLayout;
import com.velnenor.utility.widget.ItemClickHelper;
import com.velnenor.utility.widget.SortedMapAdapter;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Rows follow the base adapter's sorted order, and get(position) and indexOf translate between
 * adapter positions and items in that order.
 */
class SceneListAdapter extends SortedMapAdapter<Long, ListItem, RecyclerView.ViewHolder> {
    private final Context mContext;

    private final LayoutInflater mInflater;

    /**
     * Shared by every bind and holds the ratios of the last orientation seen, so each bind must
     * call init before reading it.
     */
    private final LayoutConfig mLayoutConfig;

    /**
     * Gives the width and height requested from the thumbnail loader for each orientation.
     */
    private final ImageSizeResolver mImageSize;

    private final LazyLoaderManager mLazyLoaderManager;

    private final MemoryCacheManager mCacheManager;

    /**
     * Set by setSceneListData and read for the title, subtitle and accent choice when a title
     * scene is loaded, so it must be set before such a row is bound.
     */
    private SceneListData mData;

    /**
     * Extra rows added on each sync, keyed by the id from ItemIdGenerator; they persist across
     * syncs until clearAdditionalItemInfo.
     */
    private Map<Long, AdditionalItemInfo> mAdditionals = new HashMap<>();

    public SceneListAdapter(Context context, LazyLoaderManager lazyLoaderManager,
            MemoryCacheManager cacheManager) {
        super(ListItem.class);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mLayoutConfig = new LayoutConfig();
        mImageSize = ImageSizeResolver.getThumbnailSize(context);
        mLazyLoaderManager = lazyLoaderManager;
        mCacheManager = cacheManager;
        // The callback defines the order (start time, then priority) and how rows are diffed when
        // syncTo replaces the content.
        setCallback(new Callback());
        // Ids come from each item's unique id, which lets RecyclerView keep views matched to items
        // across syncs.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        ListItem item = get(position);
        // A position without an item reports -1.
        return item != null ? item.getUniqueId() : -1L;
    }

    @Override
    public int getItemViewType(int position) {
        ListItem item = get(position);
        // A position without an item reports type 0, which onCreateViewHolder handles through its
        // default branch as a scene card.
        return item != null ? item.getItemType() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // Type 1 is an empty scene card, 2 a selectable insert place, 3 an insert container and 4
        // a section title; any other value, 0 included, becomes a regular scene card. Empty and
        // regular cards inflate the same layout.
        switch (viewType) {
            case 1:
                viewHolder = new DataEmptyViewHolder(
                        mInflater.inflate(R.layout.list_item_scene, parent, false));
                break;

            case 3:
                viewHolder = new InsertViewHolder(
                        mInflater.inflate(R.layout.list_item_insert_container, parent, false));
                break;

            case 2:
                viewHolder = new SelectableInsertPlaceViewHolder(
                        mInflater.inflate(R.layout.list_item_selectable_insert_place, parent,
                                false));
                break;

            case 4:
                viewHolder = new SectionTitleViewHolder(
                        mInflater.inflate(R.layout.list_item_scene_section_title, parent, false));
                break;

            default:
                viewHolder = new DataViewHolder(
                        mInflater.inflate(R.layout.list_item_scene, parent, false));
                break;
        }

        // Set the size of the card
        View view = viewHolder.itemView;
        // Only AspectRatioLayout roots are sized here: in landscape or on tablets the card fills
        // the height and wraps its width, in portrait it fills the width and wraps its height.
        if (view instanceof AspectRatioLayout) {
            ViewGroup.LayoutParams cardLayoutParams = view.getLayoutParams();
            if (SystemUtil.isLandScape(mContext) || SystemUtil.isTablet(mContext)) { // landscape
                cardLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                cardLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else { // portrait
                cardLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                cardLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's view type selects the bind method, and the cast holds only because
        // onCreateViewHolder created the matching holder class for that same type.
        switch (holder.getItemViewType()) {
            case 1:
                onBindEmptyDataViewHolder((DataEmptyViewHolder) holder, position);
                break;

            case 3:
                onBindInsertContainerViewHolder((InsertViewHolder) holder);
                break;

            case 2:
                onBindSelectableInsertPlaceViewHolder((SelectableInsertPlaceViewHolder) holder);
                break;

            case 4:
                onBindSectionTitleViewHolder((SectionTitleViewHolder) holder, position);
                break;

            default:
                onBindDataViewHolder((DataViewHolder) holder, position);
                break;
        }
    }

    /**
     * Replaces the whole list: each scene is keyed by its interval id, then syncTo adds the
     * registered extra rows and diffs against the current content. A null argument throws
     * NullPointerException before anything changes.
     */
    public void setSceneListData(SceneListData data) {
        mData = Objects.requireNonNull(data);
        Map<Long, ListItem> map = new HashMap<>();
        for (SceneListItem item : data.getScenes()) {
            // Scenes that share an interval id collapse to the last one in the list.
            map.put(item.getIntervalId(), item);
        }
        syncTo(map);
    }

    /**
     * Before maps to priority -1 and after to 1, so at the same start time the before row sorts
     * ahead of the after row.
     */
    public long putAdditionalItemInfo(int type, long intervalId, boolean before) {
        int priority = before ? -1 : 1;
        return putAdditionalItemInfo(type, intervalId, priority);
    }

    /**
     * Only records the row; it appears at the next syncTo, such as the next setSceneListData. The
     * returned id is the key the row will have in the adapter, and an equal id replaces the
     * earlier entry.
     */
    public long putAdditionalItemInfo(int type, long intervalId, int priority) {
        ItemIdGenerator itemIdGenerator = new ItemIdGenerator();
        long id = itemIdGenerator.generateId(intervalId, type, priority);
        mAdditionals.put(id, new AdditionalItemInfo(type, intervalId, priority));
        return id;
    }

    /**
     * Rows already shown stay until the next syncTo.
     */
    public void clearAdditionalItemInfo() {
        mAdditionals.clear();
    }

    @Override
    public void syncTo(@NonNull Map<? extends Long, ? extends ListItem> newData) {
        // Copied so that adding extra rows leaves the caller's map unchanged.
        Map<Long, ListItem> copy = new HashMap<>(newData);
        putAdditionalItemsIfNeeded(copy);
        super.syncTo(copy);
    }

    private void putAdditionalItemsIfNeeded(Map<Long, ListItem> map) {
        Objects.requireNonNull(map);
        // With nothing registered the map goes to the base adapter as given.
        if (mAdditionals.isEmpty()) {
            return;
        }

        // Rows are gathered in a separate map and merged after the loops, because adding to map
        // while iterating its key set would throw ConcurrentModificationException.
        Map<Long, ListItem> additionals = new HashMap<>();
        for (AdditionalItemInfo info : mAdditionals.values()) {
            // Looks for the key equal to the registered interval id; without one the row is
            // skipped, so an extra row appears only while its base item is in the map.
            for (Long intervalId : map.keySet()) {
                // The Long key is unboxed, so values are compared rather than references.
                if (intervalId == info.intervalId) {
                    ListItem listItem = map.get(intervalId);
                    putAdditionalItem(additionals, listItem, info);
                    break;
                }
            }
        }
        if (!additionals.isEmpty()) {
            map.putAll(additionals);
        }
    }

    private void putAdditionalItem(Map<Long, ListItem> map, ListItem base,
            AdditionalItemInfo info) {
        ListItem additional;

        // Insert rows (2 and 3) and empty rows (1) take the base item's start time and the
        // registered priority, so they sort at its start time and are ordered against it by
        // priority; any other type adds nothing.
        switch (info.itemType) {
            case 2:
            case 3:
                additional = new SceneListInsertItem(info.itemType, info.intervalId,
                        base.getStartTime(), info.priority);
                map.put(additional.getUniqueId(), additional);
                break;

            case 1:
                // The empty card copies the base scene's orientation so it gets the same aspect
                // ratio; this cast requires the base to be a SceneListItem.
                additional = new SceneListEmptyItem(info.intervalId, base.getStartTime(),
                        info.priority,
                        ((SceneListItem) base).getOrientation());
                map.put(additional.getUniqueId(), additional);
                break;
        }
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    private void onBindSelectableInsertPlaceViewHolder(SelectableInsertPlaceViewHolder holder) {
        Resources r = mContext.getResources();
        // On a horizontal strip the button takes insert_button_size as its width and fills the
        // height; in a vertical list the two are swapped.
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        if (SystemUtil.isLandScape(mContext) || SystemUtil.isTablet(mContext)) {
            lp.width = r.getDimensionPixelSize(R.dimen.insert_button_size);
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = r.getDimensionPixelSize(R.dimen.insert_button_size);
        }
        holder.itemView.setLayoutParams(lp);
    }

    private void onBindInsertContainerViewHolder(InsertViewHolder holder) {
        Resources r = mContext.getResources();
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        if (SystemUtil.isLandScape(mContext) || SystemUtil.isTablet(mContext)) {
            lp.width = r.getDimensionPixelSize(R.dimen.insert_button_size);
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            // In portrait the container is a 16:9 band across the display: with a right edge of
            // 1080 px the height is 1080 * 9 / 16 = 607.5, and adding 0.5 before truncation rounds
            // it to 608.
            int right = SystemUtil.getDisplayRealSize(mContext).right;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = (int) (right * 9.0f / 16f + 0.5);
        }
        holder.itemView.setLayoutParams(lp);

        // On tablets the arrow is moved down by the vertical side margin.
        if (SystemUtil.isTablet(mContext)) {
            int sideMargin = r.getDimensionPixelSize(R.dimen.scene_list_vertical_side_margin);
            holder.arrow.setTranslationY(sideMargin);
        }
    }

    private void onBindEmptyDataViewHolder(DataEmptyViewHolder holder, int pos) {
        // Rows of type 1 are expected to be SceneListEmptyItem; init runs first because the shared
        // config may still hold another orientation's ratios.
        SceneListEmptyItem scene = (SceneListEmptyItem) get(pos);
        mLayoutConfig.init(mContext, scene.getOrientation());
        ((AspectRatioLayout.LayoutParams) holder.frame.getLayoutParams()).aspectRatio =
                mLayoutConfig.frameAspectRatio;
        holder.itemView.setAspectRatio(mLayoutConfig.itemViewAspectRatio);
    }

    private void onBindDataViewHolder(DataViewHolder holder, int pos) {
        SceneListItem item = (SceneListItem) get(pos);

        // Refreshes the shared config before its ratios are read; init returns early when the
        // orientation matches the previous bind.
        mLayoutConfig.init(mContext, item.getOrientation());
        ((AspectRatioLayout.LayoutParams) holder.frame.getLayoutParams()).aspectRatio =
                mLayoutConfig.frameAspectRatio;
        holder.itemView.setAspectRatio(mLayoutConfig.itemViewAspectRatio);
        if (item.isVideo()) {
            holder.videoIcon.setVisibility(View.VISIBLE);
        } else {
            holder.videoIcon.setVisibility(View.GONE);
        }

        // The cache is keyed by content tag, so scenes with the same tag share one loaded result.
        SceneThumbnailLoader.Result result =
                (SceneThumbnailLoader.Result) mCacheManager.get(item.getContentTag());

        if (result != null) {
            holder.thumbnail.setImageDrawable(result.drawable);
        } else {
            // Clearing first keeps a recycled holder from showing the previous row's thumbnail
            // while the load runs.
            holder.thumbnail.setImageDrawable(null);
            // The load is submitted under the interval id, while the callback stores its result
            // under the content tag.
            String key = String.valueOf(item.getIntervalId());
            mLazyLoaderManager.submit(key, new SceneThumbnailLoader(mContext, getLoaderParams(item)),
                    getLoaderCallbacks(item));
        }
    }

    private void onBindSectionTitleViewHolder(SectionTitleViewHolder holder, int pos) {
        SceneListItem item = (SceneListItem) get(pos);
        mLayoutConfig.init(mContext, item.getOrientation());
        // Centered by default; only portrait phone layouts with a scene orientation other than
        // PORTRAIT or ULTRA_WIDE_PORT switch to start alignment.
        holder.title.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // On a horizontal strip the title card takes the same aspect ratios as a scene card; in a
        // vertical list they are not set here.
        if (SystemUtil.isLandScape(mContext) || SystemUtil.isTablet(mContext)) {
            ((AspectRatioLayout.LayoutParams) holder.frame.getLayoutParams()).aspectRatio =
                    mLayoutConfig.frameAspectRatio;
            holder.itemView.setAspectRatio(mLayoutConfig.itemViewAspectRatio);
        } else {
            if (item.getOrientation() != Orientation.PORTRAIT
                    && item.getOrientation() != Orientation.ULTRA_WIDE_PORT) {
                holder.title.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            }
        }

        String key = item.getContentTag();
        SceneThumbnailLoader.Result result =
                (SceneThumbnailLoader.Result) mCacheManager.get(key);
        // A cached result supplies both the title text and its font; on a miss the title is
        // blanked and loaded the same way as a thumbnail.
        if (result != null) {
            holder.title.setText(result.text.getText());
            holder.title.setTypeface(result.text.getTextRenderInfo().getTextType().getFont());
        } else {
            holder.title.setText(null);
            mLazyLoaderManager.submit(String.valueOf(item.getIntervalId()),
                    new SceneThumbnailLoader(mContext, getLoaderParams(item)),
                    getLoaderCallbacks(item));
        }
    }

    /**
     * Every scene gets a size for its orientation and its interval; title scenes also get high
     * quality and the project's title, subtitle and orientation, with pickAccentColor following
     * whether the effect is overridden. Extension intervals additionally request section text.
     */
    private SceneThumbnailLoader.Params getLoaderParams(SceneListItem scene) {
        SceneThumbnailLoader.Params params = new SceneThumbnailLoader.Params();
        params.width = mImageSize.getWidth(scene.getOrientation());
        params.height = mImageSize.getHeight(scene.getOrientation());
        params.interval = scene.getInterval();
        if (scene.isTitle()) {
            params.hq = true;
            params.title = mData.getTitle();
            params.subtitle = mData.getSubtitle();
            params.orientation = scene.getOrientation();
            params.pickAccentColor = mData.isEffectOverridden();
        }
        if (params.interval instanceof ExtensionInterval) {
            params.textTypeToGet = TextType.Type.SECTION;
        }
        return params;
    }

    private LazyLoaderManager.LazyLoaderCallbacks<SceneThumbnailLoader.Result> getLoaderCallbacks(
            final SceneListItem scene) {
        // The callback holds the scene rather than a position, since the row may move or disappear
        // while loading.
        return new LazyLoaderManager.LazyLoaderCallbacks<SceneThumbnailLoader.Result>() {
            @Override
            public void onLoadComplete(LazyLoader loader, SceneThumbnailLoader.Result result) {
                String key = scene.getContentTag();
                // The cache put comes before the null check, so it also runs for a null result.
                mCacheManager.put(key, result);

                if (result == null) {
                    return;
                }

                // The position is looked up again now; if the scene was removed meanwhile, nothing
                // is notified. notifyItemChanged rebinds the row, which then finds the result in
                // the cache.
                int index = indexOf(scene);
                if (index != -1) {
                    notifyItemChanged(index);
                }
            }
        };
    }

    /**
     * Holds the frame and item view aspect ratios for one orientation, read with
     * TypedValue.getFloat from integer resources.
     */
    private static class LayoutConfig {
        public Orientation orientation;
        public float frameAspectRatio;
        public float itemViewAspectRatio;

        /**
         * Initializes this config.
         * @param context Current context.
         * @param ori Creation orientation of the media.
         */
        public void init(Context context, Orientation ori) {
            // Skipping a repeated orientation avoids resource lookups on each bind; orientation
            // starts as null, so the first call with an orientation loads its values.
            if (this.orientation == ori) {
                return;
            }
            this.orientation = ori;

            Resources r = context.getResources();
            TypedValue temp = new TypedValue();
            switch (ori) {
                case LANDSCAPE:
                    r.getValue(R.integer.aspect_ratio_16_9, temp, true);
                    frameAspectRatio = temp.getFloat();
                    r.getValue(R.integer.list_item_scene_aspect_ratio_land, temp, true);
                    itemViewAspectRatio = temp.getFloat();
                    break;
                case PORTRAIT:
                    r.getValue(R.integer.aspect_ratio_9_16, temp, true);
                    frameAspectRatio = temp.getFloat();
                    r.getValue(R.integer.list_item_scene_aspect_ratio_port, temp, true);
                    itemViewAspectRatio = temp.getFloat();
                    break;
                case SQUARE:
                    r.getValue(R.integer.aspect_ratio_1_1, temp, true);
                    frameAspectRatio = temp.getFloat();
                    r.getValue(R.integer.list_item_scene_aspect_ratio_square, temp, true);
                    itemViewAspectRatio = temp.getFloat();
                    break;
                case ULTRA_WIDE_LAND:
                    r.getValue(R.integer.aspect_ratio_21_9, temp, true);
                    frameAspectRatio = temp.getFloat();
                    r.getValue(R.integer.list_item_scene_aspect_ratio_ultra_wide_land, temp, true);
                    itemViewAspectRatio = temp.getFloat();
                    break;
                case ULTRA_WIDE_PORT:
                    r.getValue(R.integer.aspect_ratio_9_21, temp, true);
                    frameAspectRatio = temp.getFloat();
                    r.getValue(R.integer.list_item_scene_aspect_ratio_ultra_wide_port, temp, true);
                    itemViewAspectRatio = temp.getFloat();
                    break;
            }
        }
    }

    /**
     * Orders and diffs rows for the base adapter; a null item counts as start time 0, priority 0,
     * type 0 and id -1.
     */
    private static class Callback implements SortedMapAdapter.Callback<ListItem> {
        @Override
        public int compare(ListItem a, ListItem b) {
            // For start times 1000 and 2000 the result is -1000, so the first sorts ahead; with
            // equal start times, priority -1 sorts ahead of priority 1.
            int result = getStartTime(a) - getStartTime(b);
            if (result == 0) {
                result = getPriority(a) - getPriority(b);
            }
            return result;
        }

        private static int getStartTime(ListItem item) {
            return item != null ? item.getStartTime() : 0;
        }

        private static int getPriority(ListItem item) {
            return item != null ? item.getPriority() : 0;
        }

        @Override
        public boolean areItemsTheSame(ListItem a, ListItem b) {
            // Two rows are the same item only when both their type and their unique id match.
            return getItemType(a) == getItemType(b)
                    && getUniqueId(a) == getUniqueId(b);
        }

        private static int getItemType(ListItem item) {
            return item != null ? item.getItemType() : 0;
        }

        private static long getUniqueId(ListItem item) {
            return item != null ? item.getUniqueId() : -1;
        }

        @Override
        public boolean areContentsTheSame(ListItem a, ListItem b) {
            // For types other than 0 and 4, a matching type alone counts as unchanged content, so
            // a sync does not redraw such rows.
            int typeA = getItemType(a);
            int typeB = getItemType(b);

            if (typeA != typeB) {
                return false;
            }

            // Only scene and section title items are compared by their content tags
            return typeA != 0 && typeA != 4 ? true
                    : Objects.equals(getContentTag((SceneListItem) a), getContentTag((SceneListItem) b));
        }

        private static String getContentTag(SceneListItem item) {
            return item != null ? item.getContentTag() : null;
        }

        /**
         * These change callbacks only write positions and counts to the log.
         */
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
     * The itemView field hides RecyclerView.ViewHolder.itemView with the same view cast to
     * AspectRatioLayout; field initializers run after super(itemView), so the cast sees the
     * inflated root and throws ClassCastException if that root is another type.
     */
    static class DataViewHolder extends RecyclerView.ViewHolder implements ItemClickHelper.Clickable {
        public final AspectRatioLayout itemView = (AspectRatioLayout) super.itemView;
        public final FrameLayout frame;
        public final ImageView thumbnail;
        public final ImageView videoIcon;

        public DataViewHolder(View itemView) {
            super(itemView);
            this.frame = (FrameLayout) itemView.findViewById(R.id.frame);
            this.thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            this.videoIcon = (ImageView) itemView.findViewById(R.id.ic_video);
        }

        /**
         * Click and long click go to the frame rather than the root view; the touch listener is
         * ignored.
         */
        @Override
        public void onBindListener(View.OnTouchListener touchListener, View.OnClickListener clickListener,
                View.OnLongClickListener longClickListener) {
            frame.setOnClickListener(clickListener);
            frame.setOnLongClickListener(longClickListener);
        }

        @Override
        public void onUnBindListener() {
            frame.setOnClickListener(null);
            frame.setOnLongClickListener(null);
        }
    }

    /**
     * Implements no click interface, so empty cards get no listeners here.
     */
    static class DataEmptyViewHolder extends RecyclerView.ViewHolder {
        public final AspectRatioLayout itemView = (AspectRatioLayout) super.itemView;
        public final FrameLayout frame;

        public DataEmptyViewHolder(View itemView) {
            super(itemView);
            this.frame = (FrameLayout) itemView.findViewById(R.id.frame);
        }
    }

    /**
     * Shares the frame and click wiring of a scene card and adds the section title text.
     */
    static class SectionTitleViewHolder extends RecyclerView.ViewHolder implements ItemClickHelper.Clickable {
        public final AspectRatioLayout itemView = (AspectRatioLayout) super.itemView;
        public final FrameLayout frame;
        public final TextView title;

        public SectionTitleViewHolder(View itemView) {
            super(itemView);
            this.frame = (FrameLayout) itemView.findViewById(R.id.frame);
            this.title = (TextView) itemView.findViewById(R.id.section_title);
        }

        @Override
        public void onBindListener(View.OnTouchListener touchListener, View.OnClickListener clickListener,
                View.OnLongClickListener longClickListener) {
            frame.setOnClickListener(clickListener);
            frame.setOnLongClickListener(longClickListener);
        }

        @Override
        public void onUnBindListener() {
            frame.setOnClickListener(null);
            frame.setOnLongClickListener(null);
        }
    }

    /**
     * Keeps the arrow so it can be moved on tablets at bind time.
     */
    static class InsertViewHolder extends RecyclerView.ViewHolder {
        public final FrameLayout itemView = (FrameLayout) super.itemView;
        public final ImageView arrow;

        public InsertViewHolder(View itemView) {
            super(itemView);
            this.arrow = (ImageView) itemView.findViewById(R.id.arrow);
        }
    }

    /**
     * Only the insert button receives clicks; long clicks and touches are ignored.
     */
    private static class SelectableInsertPlaceViewHolder extends RecyclerView.ViewHolder
            implements ItemClickHelper.Clickable {
        public final FrameLayout itemView = (FrameLayout) super.itemView;
        public final ImageView insertButton;

        public SelectableInsertPlaceViewHolder(View itemView) {
            super(itemView);
            insertButton = (ImageView) itemView.findViewById(R.id.insert_button);
        }

        @Override
        public void onBindListener(View.OnTouchListener touchListener, View.OnClickListener clickListener,
                View.OnLongClickListener longClickListener) {
            insertButton.setOnClickListener(clickListener);
        }

        @Override
        public void onUnBindListener() {
            insertButton.setOnClickListener(null);
        }
    }

    /**
     * One registered extra row: its view type, the interval id of the item it attaches to, and the
     * priority that orders it at that item's start time.
     */
    private static class AdditionalItemInfo {
        public int itemType;
        public int priority;
        public long intervalId;

        public AdditionalItemInfo(int itemType, long intervalId, int priority) {
            this.itemType = itemType;
            this.intervalId = intervalId;
            this.priority = priority;
        }
    }
}
