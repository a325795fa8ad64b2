/*
 * Fills the rows of the live-creation picker list, each showing a text and an icon taken from a
 * PickerItemHolder. The caller builds the holder list and passes it to the constructor. getView
 * inflates each row with a themed inflater and binds that row's holder to the row's text and image
 * views.
 */
package com.velnenor.moviecreator.rmm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.ui.util.LayoutInflaters;
import com.velnenor.moviecreator.util.LogUtil;

import java.util.List;

/**
 * Class that handles the picker in live creation.
 */
public class LiveCreationPickerAdapter extends ArrayAdapter<LiveCreationPickerAdapter.PickerItemHolder> {

    private static final String TAG = LiveCreationPickerAdapter.class.getSimpleName();

    /**
     * Obtained from LayoutInflaters.getNoActionBarDarkTheme, so rows are inflated with that theme
     * and not with the plain context theme.
     */
    private LayoutInflater mInflater = null;

    /**
     * One picker row: its display text and the drawable resource id for its icon.
     */
    static class PickerItemHolder {
        public String mText;
        public int mIconResourceId;

        public PickerItemHolder(String text, int iconResourceId) {
            mText = text;
            mIconResourceId = iconResourceId;
        }
    }

    public LiveCreationPickerAdapter(Context context,
            int resource_id, List<PickerItemHolder> picker_items) {
        // The resource id is stored by ArrayAdapter, but getView below inflates
        // live_creation_picker_item_layout itself, whatever id is passed here.
        super(context, resource_id, picker_items);
        LogUtil.logD(TAG, "LiveCreationPickerAdapter");
        mInflater = LayoutInflaters.getNoActionBarDarkTheme(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        // Recycled rows are reused; there is no view holder, so both child views are looked up on
        // every call.
        if (view == null) {
            view = mInflater.inflate(R.layout.live_creation_picker_item_layout, parent, false);
        }

        PickerItemHolder holder = this.getItem(position);
        TextView itemText = (TextView) view.findViewById(R.id.select_item_text);
        itemText.setText(holder.mText);

        ImageView itemImage = (ImageView) view.findViewById(R.id.select_item_icon);
        itemImage.setImageResource(holder.mIconResourceId);

        return view;
    }

}
