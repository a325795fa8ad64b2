/*
 * Holds a prebuilt row view for each listed main-track interval and hands them out as they are. No
 * rows appear until setupAdapter has run and notifyDataSetChanged has been called.
 */
package com.velnenor.moviecreator.rmm.debug.projectdump;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velnenor.moviecreator.rmm.project.Project;

import java.util.ArrayList;
import java.util.List;

public class ProjectListAdapter extends BaseAdapter {
    private final long mProjectId;
    /**
     * Filled by setupAdapter; each entry is a complete row view.
     */
    private List<View> mListItems = new ArrayList<View>();

    ProjectListAdapter(long projectId) {
        mProjectId = projectId;
    }

    void setupAdapter(Context context) {
        DumpProjectReader reader = new DumpProjectReader();
        Project<DumpInterval, DumpInterval, DumpInterval> project = reader.getProject(mProjectId,
                context, true);
        if (null != project) {
            List<DumpInterval> intervals = project.mainTrackIntervals();
            // Running start in milliseconds: with Photo 3000, Background 1000 and Video 5000, the
            // rows start at 0 and 4000.
            int currentTime = 0;
            for (DumpInterval interval : intervals) {
                // Intervals without a row view (background, text) take their time but no row.
                View view = interval.createDumpView(currentTime, context);
                if (view != null) {
                    mListItems.add(view);
                }
                currentTime += interval.getDuration();
            }
        }
    }

    @Override
    public int getCount() {
        return mListItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Returns the stored view and ignores convertView, so rows are never recycled.
        return mListItems.get(position);
    }
}
