package com.velnenor.moviecreator.rmm.debug;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.LinearLayout;

import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;

import java.util.List;

public class DebugPlayerActivity extends DebugFragmentActivityBase {

    /**
     * Static state read by DebugPlayerFragment; set it before starting this activity. It does not
     * survive the process, and a null list leaves the player with no intervals.
     */
    private static List<VisualIntervalBase> sIntervals;
    private static int sTotalDuration;
    public static final int ID_LAYOUT = 10202020;

    public static void setIntervals(List<VisualIntervalBase> intervals) {
        sIntervals = intervals;
    }

    public static void setTotalDuration(int totalDuration) {
        sTotalDuration = totalDuration;
    }

    public static List<VisualIntervalBase> getIntervals() {
        return sIntervals;
    }

    public static int getTotalDuration() {
        return sTotalDuration;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // create main layout for fragment transaction
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // This id is the container that transactToPlayer adds the fragment into. Without it, the
        // add has no view to attach to.
        layout.setId(ID_LAYOUT);
        setContentView(layout,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));

        // transaction for add fragment
        if (savedInstanceState == null) {
            transactToPlayer();
        }
    }

    private void transactToPlayer() {
        DebugPlayerFragment playerFragment = new DebugPlayerFragment();

        FragmentManager fragmentMgr = getSupportFragmentManager();
        FragmentTransaction ft = fragmentMgr.beginTransaction();
        ft.add(ID_LAYOUT, playerFragment);
        ft.commit();
    }

}
