/*
 * Fills each list row with a movie item's title and subtitle, falling back to date-based texts
 * built from the item's creation time when both are blank. getView reuses a recycled row when one
 * is passed, and otherwise inflates a new one.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.highlight.impl.autotitle.AutoTitleUtil;
import com.velnenor.moviecreator.util.LogUtil;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for populating movie name and date to list entries in movie name list
 */
public class HighlightListListAdapter extends ArrayAdapter<HighlightListItem> {
    private static final String TAG = "HighlightListAdapter";

    private LayoutInflater mInflater = null;

    /**
     * Constructor
     *
     * @param context
     *            the context.
     * @param resourceId
     *            the layout resource ID
     * @param movieListItems
     *            a list of HighlightListItem.
     */
    public HighlightListListAdapter(Context context, int resourceId, List<HighlightListItem> movieListItems) {
        super(context, resourceId, movieListItems);
        LogUtil.logD(TAG, "HighlightListAdapter");
        // Fetched once here and reused for every row that getView has to inflate.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old text until both setText calls below overwrite it.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.highlight_list_item, parent, false);
        }
        HighlightListItem item = getItem(position);

        String title = item.getTitle();
        String subTitle = item.getSubTitle();

        // The fallback applies only when both strings are null or empty; if only one is set, both
        // are shown as they are.
        if ((title == null || "".equals(title)) && (subTitle == null || "".equals(subTitle))) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(item.getCreationTime());
            Locale locale = AutoTitleUtil.getLocale(Locale.getDefault());

            // The Calendar is the single format argument, so the resource strings' date
            // conversions render the creation time in the locale that AutoTitleUtil picks.
            title = String.format(locale, getContext().getResources()
                    .getString(R.string.movie_creator2_strings_auto_title_event2_txt), cal);
            subTitle = String.format(locale, getContext().getResources()
                    .getString(R.string.movie_creator2_strings_auto_title_yearly2_sub_txt), cal);
        }

        TextView titleView = (TextView) convertView.findViewById(R.id.highlight_list_item_title);
        titleView.setText(title);
        TextView subTitleView = (TextView) convertView.findViewById(R.id.highlight_list_item_subtitle);
        subTitleView.setText(subTitle);
        return convertView;
    }
}
