/*
 * Lists the three movie orientations, each with a label and an icon, as checkable rows for a
 * choice dialog, and converts between row positions and Orientation values. Three parallel arrays
 * keyed by row position hold the label resource, the icon resource and the Orientation, so row 0
 * is landscape, row 1 portrait and row 2 square. getView fills each row from the first two arrays,
 * and orientation2Position and position2Orientation use the third, so all three arrays must keep
 * the same order and length.
 */
package com.velnenor.moviecreator.rmm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.util.LayoutUtil;

/**
 * Class that handles the list in the dialog that let you change orientation.
 */
public class ChangeMovieOrientationAdapter extends BaseAdapter {
    /**
     * Label string resources in row order; getCount uses this array's length, so the icon and
     * Orientation arrays must have the same number of entries.
     */
    private final int[] mOrientationStrings = new int[] {
            R.string.movie_creator2_strings_highlight_movie_orientation_landscape_txt,
            R.string.movie_creator2_strings_highlight_movie_orientation_portrait_txt,
            R.string.movie_creator2_strings_highlight_movie_orientation_square_txt };
    /**
     * Icon drawable resources, in the same row order as the labels.
     */
    private final int[] mOrientationIcons = new int[] {
            R.drawable.movie_creator_story_edit_landscape_icn,
            R.drawable.movie_creator_story_edit_portrait_icn,
            R.drawable.movie_creator_story_edit_square_icn };
    /**
     * Orientation for each row, used to turn a clicked position into an Orientation and back.
     */
    private final Orientation[] mOrientations = new Orientation[] {
        Orientation.LANDSCAPE,
        Orientation.PORTRAIT,
        Orientation.SQUARE };
    private Context mContext;

    /**
     * Creates a ChangeMovieOrientationAdapter
     * @param context the context used.
     */
    public ChangeMovieOrientationAdapter(Context context) {
        mContext = context;
    }

    /**
     * Call back from when an orientation was clicked.
     */
    public interface Listener {

        /**
         * Called when an movie orientation item was clicked.
         *
         * @param newOrientation which orientation the user wants to change to.
         */
        void onMovieOrientationChanged(Orientation newOrientation);
    }

    @Override
    public int getCount() {
        return mOrientationStrings.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the label's string resource id, boxed as an Integer, not an Orientation; use
        // position2Orientation to get the orientation for a row.
        return mOrientationStrings[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;

        // A new row is inflated only when there is no recycled view; the holder stored in the tag
        // avoids repeating findViewById when the row is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.change_movie_orientation_item, parent, false);
            holder = new ViewHolder();
            holder.mOrientationTextView = (CheckedTextView) convertView
                    .findViewById(R.id.orientation_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // In a right-to-left layout the icon goes in the end (right) slot, otherwise in the left
        // slot, so it stays on the leading side of the text.
        if (LayoutUtil.isRtlLayout(mContext)) {
            holder.mOrientationTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    mOrientationIcons[position], 0);
        } else {
            holder.mOrientationTextView.setCompoundDrawablesWithIntrinsicBounds(
                    mOrientationIcons[position], 0, 0, 0);
        }
        holder.mOrientationTextView.setText(mOrientationStrings[position]);

        return convertView;
    }

    /**
     * Linear search over mOrientations; for example PORTRAIT gives 1. An orientation that is not
     * in the array, including null, falls back to 0, the landscape row.
     */
    public int orientation2Position(Orientation orientation) {
        int position = 0;
        int num = 0;
        for (Orientation o : mOrientations) {
            if (o == orientation) {
                position = num;
                break;
            }
            ++num;
        }
        return position;
    }

    public Orientation position2Orientation(int position) {
        // Position must be 0 to 2; any other value throws ArrayIndexOutOfBoundsException.
        return mOrientations[position];
    }

    private static class ViewHolder {
        CheckedTextView mOrientationTextView;
    }
}
