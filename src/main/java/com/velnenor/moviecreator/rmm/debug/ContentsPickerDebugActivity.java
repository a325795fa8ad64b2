/*
 * Debug screen that first shows a ContentsClusterListFragment, configured with a clustering mode
 * taken from the launching Intent. Tapping a cluster replaces that list with a
 * ContentsReviewFragment for the chosen cluster. The cluster fragment reports its results through
 * onPickedUp, which must run before onItemClicked can look up a cluster by index.
 */
package com.velnenor.moviecreator.rmm.debug;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.LinearLayout;

import com.velnenor.moviecreator.rmm.highlight.ContentsClusterListFragment;
import com.velnenor.moviecreator.rmm.highlight.ContentsPickerTestResult;
import com.velnenor.moviecreator.rmm.highlight.ContentsReviewFragment;

import java.util.List;

/*
 * ContentsPickerDebugActivity class
 * This is a debug activity to test highlight clustering logic.
 */
public class ContentsPickerDebugActivity extends DebugFragmentActivityBase
            implements ContentsClusterListFragment.IClusterFragmentListener {

    /**
     * View id given to the root layout built in code; both fragment transactions use it as their
     * container.
     */
    public static final int ID_LAYOUT = 10101010;

    private List<ContentsPickerTestResult> mPickedResults;

    /**
     * onCreate.
     * @param savedInstanceState savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class may call finish() when launching debug screens is not allowed; the rest
        // of onCreate still runs in that case.
        super.onCreate(savedInstanceState);

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setId(ID_LAYOUT);
        setContentView(mainLayout,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // A missing extra yields -1, which is passed on unchanged as key_clustering_mode.
        int highlightMode = getIntent().getIntExtra("extra_highlight_mode", -1);
        Bundle bundle = new Bundle();
        bundle.putInt("key_clustering_mode", highlightMode);

        transactToClusterList(bundle);

    }

    @Override
    public void onPickedUp(List<ContentsPickerTestResult> rs) {
        mPickedResults = rs;
    }

    @Override
    public void onItemClicked(int idx) {
        // idx indexes the list last stored by onPickedUp and must lie within that list's bounds.
        ContentsPickerTestResult selectedCluster = mPickedResults.get(idx);

        ContentsReviewFragment f = new ContentsReviewFragment();
        // The review fragment receives the source and output photo and video of the chosen result.
        f.setData(selectedCluster.source.photo, selectedCluster.out.photo,
                selectedCluster.source.video, selectedCluster.out.video);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(ID_LAYOUT, f);

        // Adding the transaction to the back stack lets Back return to the cluster list.
        transaction.addToBackStack(null);
        transaction.commit();

    }


    private void transactToClusterList(Bundle bundle) {
        ContentsClusterListFragment f = new ContentsClusterListFragment();
        f.setArguments(bundle);
        f.setClusterFragmentListener(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(ID_LAYOUT, f);
        transaction.commit();
    }
}
