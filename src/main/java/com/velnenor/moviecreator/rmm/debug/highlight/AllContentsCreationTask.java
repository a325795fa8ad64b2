/*
 * Runs AllContentsHighlightCreator on a background thread and inserts each project it returns into
 * the database. A progress dialog that cannot be cancelled is shown in onPreExecute and dismissed
 * in onPostExecute or in onCancelled. A toast is shown only on normal completion.
 */
package com.velnenor.moviecreator.rmm.debug.highlight;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.velnenor.moviecreator.rmm.project.WritableProject;

import java.util.Set;

public class AllContentsCreationTask extends AsyncTask<Void, Void, Void> {

    /**
     * Used to build a dialog, so it must be a context that can show one, such as an Activity.
     */
    private Context mContext;

    private ProgressDialog mProgress;

    /**
     * Constructor
     *
     * @param context Context
     */
    public AllContentsCreationTask(Context context) {
        mContext = context;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        AllContentsHighlightCreator creator = new AllContentsHighlightCreator();
        Set<WritableProject> highlights = creator.create(mContext);
        for (WritableProject highlight : highlights) {
            highlight.insertToDatabase(mContext);
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        mProgress = new ProgressDialog(mContext);
        String message = "Creating...";
        mProgress.setMessage(message);
        mProgress.setCancelable(false);
        mProgress.show();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The dialog is dismissed at most once and then dropped.
        if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }
        Toast.makeText(mContext, "Completed creation", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }
    }
}
