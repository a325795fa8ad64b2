/*
 * Hosts a ProjectDumpFragment in a vertical layout built in code, handing it the project id read
 * from the launching intent.
 */
package com.velnenor.moviecreator.rmm.debug.projectdump;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velnenor.moviecreator.rmm.debug.DebugActivityBase;

public class DumpProjectActivity extends DebugActivityBase {
    /**
     * Fixed view id of the root layout, which serves as the container the fragment is added to.
     */
    public static final int ID_LAYOUT = 10101010;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setId(ID_LAYOUT);
        this.setContentView(layout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        long projectID = this.getIntent().getLongExtra(
                "com.velnenor.moviecreator.rmm.intent.extra.PROJECT_ID", -1);
        Bundle bundle = new Bundle();
        bundle.putLong(ProjectDumpFragment.KEY_PROJECT_ID, projectID);
        ProjectDumpFragment fragment = new ProjectDumpFragment();
        fragment.setArguments(bundle);
        // After a recreation the fragment manager restores the fragment it already holds, so a
        // fragment is added only on first creation; on later ones the instance built above goes
        // unused.
        if (savedInstanceState == null) {
            FragmentTransaction ft = this.getFragmentManager().beginTransaction();
            ft.add(ID_LAYOUT, fragment).commit();
        }
    }

}
