/*
 * Runs a debug pass that clusters photos and videos with a chosen highlight creator, picks digest
 * contents from each cluster and lists the cluster names. onCreate reads the mode argument, builds
 * the matching creator and starts a ContentsPickerDebugTask behind a progress dialog. The task's
 * listener updates the dialog while it runs; on completion it hands the results to the host
 * listener and fills the list. The task can finish before or after onCreateView, so the adapter is
 * kept in a field and attached by whichever of the two runs last. Item clicks pass only the row
 * position on to the host listener.
 */
package com.velnenor.moviecreator.rmm.highlight;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.velnenor.moviecreator.rmm.highlight.impl.HighlightCluster;
import com.velnenor.moviecreator.rmm.highlight.impl.PhotoData;
import com.velnenor.moviecreator.rmm.highlight.impl.VideoData;
import com.velnenor.moviecreator.rmm.highlight.impl.digestcreator.DigestCreatorDebugActivity;
import com.velnenor.moviecreator.rmm.highlight.impl.eventcluster.EventHighlightCreator;
import com.velnenor.moviecreator.rmm.highlight.impl.periodicalhighlight.MonthlyHighlightCreator;
import com.velnenor.moviecreator.rmm.highlight.impl.periodicalhighlight.WeeklyHighlightCreator;
import com.velnenor.moviecreator.rmm.highlight.impl.periodicalhighlight.YearlyHighlightCreator;

import java.util.List;

/**
 * Class for "ContentsCluster" debugging view.
 */
public class ContentsClusterListFragment extends Fragment {
    /** Argument key for the clustering mode */
    public static final String KEY_CLUSTERING_MODE = "key_clustering_mode";

    /**
     * Listener interface for this fragment.
     */
    public interface IClusterFragmentListener {
        /**
         * Called when picup process is completed.
         * @param test The result of picup test.
         */
        void onPickedUp(List<ContentsPickerTestResult> test);

        /**
         * Called when "cluster" item is clicked.
         * @param pos Position of the clicked item.
         */
        void onItemClicked(int pos);
    }

    /**
     * Fixed id given to the list in onCreateView so that setContentsInfo can find it again through
     * getView().findViewById.
     */
    private static final int LIST_ID = 12345;

    /**
     * AsyncTask delivers these callbacks on the main thread, so they can touch the dialog and the
     * views directly.
     */
    private ContentsPickerDebugTask.IContentsPickerDebugTaskListener mTaskListener =
                    new ContentsPickerDebugTask.IContentsPickerDebugTaskListener() {
        @Override
        public void onComplete(List<ContentsPickerTestResult> test) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            // A null result means clustering itself failed: the dialog is still dismissed, but the
            // host is not told and the list keeps its old contents. An empty result still reaches
            // the host and leaves the list empty.
            if (test != null) {
                mListener.onPickedUp(test);
                setContentsInfo(test);
            }
        }

        @Override
        public void onProgress(int allNumber, int progressNum) {
            if (mProgressDialog != null) {
                // Progress counts finished clusters out of the total. For three clusters the task
                // reports 0/3 first, then 1/3, 2/3 and 3/3.
                mProgressDialog.setMessage("Selecting digest from cluster..." +
                                           "(" + progressNum + "/" + allNumber + ")");
            }
        }

    };

    /** For contents cluster list */
    private ArrayAdapter<String> mAdapter;

    private ProgressDialog mProgressDialog;

    private IClusterFragmentListener mListener;

    /**
     * Set listener for this fragment.
     * @param listener listener for this fragment
     */
    public void setClusterFragmentListener(IClusterFragmentListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The mode is stored as an enum ordinal. A missing argument reads as 0 and so selects the
        // first constant, and an ordinal outside the enum's range throws.
        int modeInt = getArguments().getInt(KEY_CLUSTERING_MODE);
        DigestCreatorDebugActivity.ContentsPickerDebugMode clusteringMode =
                DigestCreatorDebugActivity.ContentsPickerDebugMode.values()[modeInt];

        HighlightCreator<PhotoData, VideoData, HighlightCluster> highlightCreator;
        // Only EVENT needs a context and a trigger intent. Every mode other than EVENT, WEEKLY and
        // MONTHLY falls through to the yearly creator.
        switch (clusteringMode) {
            case EVENT:
                Intent eventIntent =
                        TriggerIntent.EventTriggerIntent.createHighlightIntent(getActivity());
                highlightCreator = new EventHighlightCreator(getActivity(), eventIntent);
                break;
            case WEEKLY:
                highlightCreator = new WeeklyHighlightCreator();
                break;
            case MONTHLY:
                highlightCreator = new MonthlyHighlightCreator();
                break;
            default:
                highlightCreator = new YearlyHighlightCreator();
                break;
        }

        int maxContentsNum = 20;
        // The task starts here, before any view exists, which is why its results may arrive while
        // getView() is still null.
        startPickerDebugTask(highlightCreator, IHighlightPicker.HighlightType.BASIC, maxContentsNum);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        LinearLayout layout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT);
        layout.setLayoutParams(layoutParams);

        ListView listView = new ListView(getActivity());
        listView.setId(LIST_ID);
        listView.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mListener.onItemClicked(position);
            }
        });
        // The task may already have finished when the view is built, for example when the view is
        // recreated. Its adapter is attached here so that the list is not left empty.
        if (mAdapter != null) {
            listView.setAdapter(mAdapter);
        }
        layout.addView(listView);
        return layout;
    }


    /**
     * Builds a fresh adapter from the cluster names, in the order the task returned them. It does
     * nothing once the fragment is detached, and only keeps the adapter while there is no view.
     */
    private void setContentsInfo(List<ContentsPickerTestResult> info) {
        if (getActivity() == null) {
            return;
        }
        mAdapter = new ArrayAdapter<String>(getActivity(),
                                            android.R.layout.simple_list_item_1);
        mAdapter.clear();
        for (ContentsPickerTestResult res : info) {
            mAdapter.add(res.name);
        }

        // This lookup finds the list created in onCreateView.
        View view = getView();
        if (view == null) {
            return;
        }
        ListView lv = (ListView) view.findViewById(LIST_ID);
        lv.setAdapter(mAdapter);
    }

    private void startPickerDebugTask(HighlightCreator<PhotoData, VideoData, HighlightCluster> creator,
                                      IHighlightPicker.HighlightType highlightType,
                                      int maxContentsNum) {

        ContentsPickerDebugTask task = new ContentsPickerDebugTask(getActivity(),
                IHighlightPicker.HighlightType.BASIC, 20, mTaskListener);
        // execute posts onComplete to the main thread, which is the thread running this method.
        // The dialog below is therefore always created and shown before onComplete can dismiss it.
        task.execute(creator);

        // The dialog cannot be cancelled, so it stays until onComplete dismisses it.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage("Collecting cluster");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

    }

}
