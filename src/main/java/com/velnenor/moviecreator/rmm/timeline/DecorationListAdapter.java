/*
 * Shows each decoration text theme as a square thumbnail, rendered on every bind by drawing the
 * theme's text onto a fresh bitmap in the picked color. Selection is tracked by an
 * ItemChoiceHelper in single-choice mode. A checked row shows its accent frame, filled with the
 * accent color while the parent list has focus and with gray otherwise. Choice state is saved and
 * restored through the helper, and each row exposes only a click listener on its frame. Item ids
 * are simply the positions.
 */
package com.velnenor.moviecreator.rmm.timeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.DecorationTextThemeSelector;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.renderer.TextDrawer;
import com.velnenor.moviecreator.rmm.renderer.TextRendererInfo;
import com.velnenor.moviecreator.rmm.util.DecorationLayoutHint;
import com.velnenor.moviecreator.rmm.util.TextLayout;
import com.velnenor.utility.widget.ItemChoiceHelper;
import com.velnenor.utility.widget.ItemClickHelper;

import java.util.List;

/**
 * An adapter listing decoration text themes as thumbnails.
 */
class DecorationListAdapter
        extends RecyclerView.Adapter<DecorationListAdapter.ViewHolder> {

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final ItemChoiceHelper mItemChoiceHelper;
    /**
     * Backing list that get, getItemCount and getItemId all index into. It is assigned only in the
     * constructor.
     */
    private List<DecorationTextThemeSelector.DecorationTextTheme> mDecoration;
    private int mColorAccent;
    /**
     * Text color used for every thumbnail. The WHITE default is always replaced by the constructor
     * argument.
     */
    private int mPickedColor = Color.WHITE;
    /**
     * Starts true, so checked rows use the accent color until setParentFocus(false) is called.
     */
    private boolean mHasFocus = true;
    /**
     * The gray used for the selection frame when the parent list has lost focus. Like
     * mColorAccent, it is resolved once in the constructor.
     */
    private int mColorGray;

    /**
     * Create DecorationListAdapter.
     *
     * @param context
     *            Application context this adapter is running on
     * @param decoration
     *            List of decoration themes
     * @param color
     *            Picked text color
     */
    public DecorationListAdapter(Context context,
                                 List<DecorationTextThemeSelector.DecorationTextTheme> decoration,
                                 int color) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // The helper is built over this adapter so it can track checked positions and dispatch
        // clicks through ViewHolder.onBindListener.
        mItemChoiceHelper = new ItemChoiceHelper(this);
        // single choice
        mItemChoiceHelper.setChoiceMode(1);
        mDecoration = decoration;
        mPickedColor = color;

        mColorAccent = ContextCompat.getColor(mContext, R.color.accent);
        mColorGray = ContextCompat.getColor(mContext,
                R.color.com_facebook_button_background_color_focused_disabled);
        // Stable ids depend on getItemId, which here returns the position itself.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return mDecoration.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.list_item_decoration, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DecorationTextThemeSelector.DecorationTextTheme dt = get(position);

        // Only checked rows show the accent frame. INVISIBLE rather than GONE keeps the frame's
        // layout space, so row size does not change on selection.
        if (mItemChoiceHelper.isItemChecked(position)) {
            holder.accent.setVisibility(View.VISIBLE);
        } else {
            holder.accent.setVisibility(View.INVISIBLE);
        }

        if (mHasFocus) {
            holder.accent.setBackgroundColor(mColorAccent);
        } else {
            holder.accent.setBackgroundColor(mColorGray);
        }

        // A new size-by-size ARGB_8888 bitmap is allocated on each bind, so thumbnails are
        // re-rendered on scroll rather than reused. For example, a 96 px size costs 96*96*4 =
        // 36864 bytes per bind.
        int size = mContext.getResources().getDimensionPixelOffset(R.dimen.list_item_thumbnail_size);
        Bitmap output = Bitmap
                .createBitmap(size, size, Bitmap.Config.ARGB_8888);

        DecorationLayoutHint decorationHint = dt.getDecorationLayout();
        TextRendererInfo textInfo = new TextRendererInfo(
                dt.getDecorationType(),
                dt.getTitleTextType(),
                mPickedColor);
        TextLayout textLayout = dt.getTextLayout();
        // Orientation.SQUARE matches the square bitmap created above. The theme's decoration type,
        // title text type and mPickedColor go in through textInfo.
        TextDrawer.drawTextOnBitmap(mContext, output, textInfo, decorationHint, textLayout,
                null, null, Orientation.SQUARE);

        holder.decoration.setImageBitmap(output);
    }

    /**
     * Provide the {@link DecorationTextThemeSelector.DecorationTextTheme} at the specified position.
     *
     * @param position Position to query
     * @return {@link DecorationTextThemeSelector.DecorationTextTheme} at the given position
     */
    public DecorationTextThemeSelector.DecorationTextTheme get(int position) {
        return mDecoration.get(position);
    }

    /**
     * Provide the {@link ItemChoiceHelper}.
     *
     * @return The {@link ItemChoiceHelper} for this adapter
     */
    public ItemChoiceHelper getItemChoiceHelper() {
        return mItemChoiceHelper;
    }

    /**
     * Save the state.
     *
     * @param outState State to save
     */
    public void onSaveInstanceState(Bundle outState) {
        mItemChoiceHelper.onSaveInstanceState(outState);
    }

    /**
     * Restore the state.
     *
     * @param savedInstanceState {@link Bundle} to be restored
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        mItemChoiceHelper.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Set the list having focus.
     *
     * @param hasFocus
     *            True if the list has focus. False otherwise.
     */
    public void setParentFocus(boolean hasFocus) {
        // Only stores the flag, which is read in onBindViewHolder. Rows already on screen keep
        // their old frame color until they are bound again.
        mHasFocus = hasFocus;
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so the theme at position 3 has id 3.
        return position;
    }


    static class ViewHolder extends RecyclerView.ViewHolder implements ItemClickHelper.Clickable {

        private final FrameLayout frame;
        private final ImageView decoration;
        private final FrameLayout accent;

        public ViewHolder(View v) {
            super(v);
            // frame receives clicks, decoration shows the rendered thumbnail, and accent is the
            // selection highlight toggled in onBindViewHolder.
            frame = (FrameLayout) v.findViewById(R.id.frame);
            decoration = (ImageView) v.findViewById(R.id.decoration);
            accent = (FrameLayout) v.findViewById(R.id.accent);
        }

        @Override
        public void onBindListener(View.OnTouchListener touchListener,
                                   View.OnClickListener clickListener,
                                   View.OnLongClickListener longClickListener) {
            // Only the click listener is attached; the touch and long-click listeners passed by
            // the helper are ignored.
            frame.setOnClickListener(clickListener);
        }

        @Override
        public void onUnBindListener() {
            // Clears the listener set in onBindListener, so the frame no longer calls into the
            // helper.
            frame.setOnClickListener(null);
        }
    }
}
