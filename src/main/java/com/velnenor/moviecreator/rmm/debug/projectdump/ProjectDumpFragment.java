/*
 * Shows a project's main-track intervals in a ListView. The view and an empty adapter are built at
 * once. A background task then fills the adapter from the database while a progress dialog is
 * shown, and the list refreshes when the task finishes.
 */
package com.velnenor.moviecreator.rmm.debug.projectdump;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * UI Component for showing project data. This class use UI with ListView.
 */
public class ProjectDumpFragment extends Fragment {
    public static final String KEY_PROJECT_ID = "KEY_PROJECT_ID";

    /**
     * Shared between the UI thread and AdapterInitTask, and replaced with a new, empty adapter
     * each time the view is created.
     */
    private ProjectListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        // The id comes from the arguments set by DumpProjectActivity, which holds -1 when the
        // launching intent had none.
        long projectId = this.getArguments().getLong(KEY_PROJECT_ID);
        ListView projectList = new ListView(getActivity());
        mAdapter = new ProjectListAdapter(projectId);
        projectList.setAdapter(mAdapter);

        root.addView(projectList, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        AdapterInitTask adapterInitTask = new AdapterInitTask();
        // Loading starts only after the adapter is attached, so the empty list is shown until
        // onPostExecute.
        adapterInitTask.execute();

        return root;
    }

    private class AdapterInitTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog mProgressDialog;
        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("loading...");
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread after doInBackground returns, so the list picks up the rows
            // added off the UI thread.
            mAdapter.notifyDataSetChanged();
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Runs off the UI thread; the database read and thumbnail decoding happen here.
            mAdapter.setupAdapter(getActivity());
            return null;
        }

    }
}
