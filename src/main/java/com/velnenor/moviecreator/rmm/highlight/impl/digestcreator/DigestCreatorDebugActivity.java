/*
 * Builds a scrollable debug screen entirely in code, with three sections stacked in the order of
 * the calls in onCreate. The first section has a mode spinner and a button that opens
 * ContentsPickerDebugActivity with the chosen mode. The other two sections each have a Start
 * button that launches a background task: DigestCreatorDebugTask for videos, or
 * DigestPhotoPickerDebugTask for photos. Each task reports back through a listener field of this
 * activity. Progress text goes into the shared mProgressDialog, and on completion the listener
 * writes "Looks OK" or "looks Failed" into that section's result view and dismisses the dialog.
 * Because the dialog cannot be cancelled and covers the screen, only one task is normally started
 * at a time.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.digestcreator;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.debug.ContentsPickerDebugActivity;
import com.velnenor.moviecreator.rmm.debug.DebugActivityBase;

public class DigestCreatorDebugActivity extends DebugActivityBase {

    /**
     * Holds the one dialog both tasks use. It is null when no task dialog is showing. Each Start
     * handler sets it, and each listener's onComplete clears it.
     */
    private ProgressDialog mProgressDialog;
    private TextView mDigestCreatorResult;
    private TextView mPhotoPickerResult;
    /**
     * Receives callbacks from DigestPhotoPickerDebugTask. AsyncTask runs these on the main thread,
     * so they may touch views directly.
     */
    private DigestPhotoPickerDebugTask.PhotoPickerProgressListener mPhotoPickerProgressListener =
            new DigestPhotoPickerDebugTask.PhotoPickerProgressListener() {

        @Override
        public void onProgress(String msg) {
            // The null check turns a progress message that arrives after completion into a no-op
            // instead of a crash.
            if (mProgressDialog != null) {
                mProgressDialog.setMessage(msg);
            }
        }

        @Override
        public void onComplete(boolean isSuccess) {
            if (mPhotoPickerResult != null) {
                String s = isSuccess ? "Looks OK" : "looks Failed";
                mPhotoPickerResult.setText(s);
            }
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                // Clearing the field lets the next Start create a fresh dialog, and turns any
                // later onProgress call into a no-op.
                mProgressDialog = null;
            }
        }
    };
    /**
     * Has the same shape as the photo picker listener, but reports into mDigestCreatorResult
     * instead.
     */
    private DigestCreatorDebugTask.ProgressListener mDigestCreatorListener =
            new DigestCreatorDebugTask.ProgressListener() {
                @Override
                public void onProgress(String msg) {
                    if (mProgressDialog != null) {
                        mProgressDialog.setMessage(msg);
                    }
                }

                @Override
                public void onComplete(boolean isSuccess) {
                    if (mDigestCreatorResult != null) {
                        String s = isSuccess ? "Looks OK" : "looks Failed";
                        mDigestCreatorResult.setText(s);
                    }
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                }
            };
    /**
     * The spinner lists these constants by position, and the ordinal of the selected constant is
     * sent as the intent extra. Reordering the constants therefore changes the integer that
     * ContentsPickerDebugActivity receives.
     */
    public enum ContentsPickerDebugMode { EVENT, WEEKLY, MONTHLY, YEARLY }

    /**
     * Has one row per ContentsPickerDebugMode constant, four in all. getItem returns null and
     * getItemId returns 0, so the selection is tracked only by position, in
     * mSelectedHighlightType.
     */
    private BaseAdapter mHighlightTypeAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return ContentsPickerDebugMode.values().length;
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
            // A new TextView is built on every call and convertView is ignored. The row text is
            // the constant's name, for example "WEEKLY" at position 1.
            TextView text = new TextView(DigestCreatorDebugActivity.this);
            text.setText(ContentsPickerDebugMode.values()[position].toString());
            return text;
        }
    };
    /**
     * Index into ContentsPickerDebugMode.values(). It starts at 0, which is EVENT, and is applied
     * to the spinner before the listener is attached.
     */
    private int mSelectedHighlightType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The ScrollView keeps all three sections reachable when they are taller than the screen.
        ScrollView scrollView = new ScrollView(this);

        LinearLayout rootLinearLayout = new LinearLayout(this);
        rootLinearLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(rootLinearLayout);
        // The call order sets the order of the sections from top to bottom.
        this.setClusteringDebugMenu(rootLinearLayout);
        this.setDigestCreatorDebugMenu(rootLinearLayout);
        this.setPhotoPickerDebugMenu(rootLinearLayout);
        this.setContentView(scrollView);
    }

    /**
     * Adds the description, the Start button and the result line for the video digest test.
     */
    private void setDigestCreatorDebugMenu(LinearLayout rootLinearLayout) {

        TextView textDigestCreator = new TextView(this);
        textDigestCreator.setText("Collect video meta from video contents & invoke digest creator.");
        LinearLayout.LayoutParams layoutParam =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        rootLinearLayout.addView(textDigestCreator, layoutParam);

        Button btnDigestCreator = new Button(this);
        btnDigestCreator.setText("Start");
        btnDigestCreator.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The activity itself is passed as the Context the task uses to read video
                // metadata.
                DigestCreatorDebugTask task = new DigestCreatorDebugTask(
                        DigestCreatorDebugActivity.this.mDigestCreatorListener,
                        DigestCreatorDebugActivity.this);
                // This line starts the task before the dialog exists. That is still safe for
                // progress updates, because AsyncTask posts them to the main thread, where they
                // run only after this click handler returns.
                task.execute();
                // mDigestCreatorResult is assigned further down in this method, which finishes
                // before any click can be delivered.
                mDigestCreatorResult.setText("testing...");
                mProgressDialog = new ProgressDialog(DigestCreatorDebugActivity.this);
                mProgressDialog.setMessage("Start executing digestCreator");
                // The dialog cannot be cancelled, so it stays up until the listener's onComplete
                // dismisses it.
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            }
        });
        layoutParam =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        rootLinearLayout.addView(btnDigestCreator, layoutParam);

        mDigestCreatorResult = new TextView(this);
        mDigestCreatorResult.setText("-");
        layoutParam =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        rootLinearLayout.addView(mDigestCreatorResult, layoutParam);
    }

    /**
     * Builds the photo picker section with the same layout as the digest creator section.
     */
    private void setPhotoPickerDebugMenu(LinearLayout rootLinearLayout) {
        TextView textDigestPhoto = new TextView(this);
        String text = "Collect photo meta data from local storage"
                + " & invoke digest photo picker."
                + " Non-meta contents will be skipped,"
                + "so, make sure all contents have Palz meta.";
        textDigestPhoto.setText(text);
        LinearLayout.LayoutParams layoutParam =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        rootLinearLayout.addView(textDigestPhoto, layoutParam);
        Button startBtn = new Button(this);
        startBtn.setText("Start");
        startBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                DigestPhotoPickerDebugTask task = new DigestPhotoPickerDebugTask(
                        DigestCreatorDebugActivity.this.mPhotoPickerProgressListener,
                        DigestCreatorDebugActivity.this);
                task.execute();
                mPhotoPickerResult.setText("testing...");
                mProgressDialog = new ProgressDialog(DigestCreatorDebugActivity.this);
                mProgressDialog.setMessage("Start executing digest photo picker");
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            }
        });
        layoutParam =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        rootLinearLayout.addView(startBtn, layoutParam);

        mPhotoPickerResult = new TextView(this);
        mPhotoPickerResult.setText("-");
        layoutParam =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        rootLinearLayout.addView(mPhotoPickerResult, layoutParam);
    }

    /**
     * Builds the section that picks a mode and opens ContentsPickerDebugActivity.
     */
    private void setClusteringDebugMenu(LinearLayout rootLinearLayout) {
        TextView textClusterDebug = new TextView(this);
        textClusterDebug.setText("Test clustering and pickup contents.");
        LinearLayout.LayoutParams layoutParam =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        rootLinearLayout.addView(textClusterDebug, layoutParam);
        Spinner spinner = new Spinner(this);
        spinner.setAdapter(mHighlightTypeAdapter);
        layoutParam =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        rootLinearLayout.addView(spinner, layoutParam);
        spinner.setSelection(mSelectedHighlightType);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent,
                    View view,
                    int pos,
                    long id) {
                // Only the position is stored; it is read when the open button is clicked.
                mSelectedHighlightType = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                // nothing to do.
            }
        });

        Button btnClusterDebug = new Button(this);
        btnClusterDebug.setText("Open clustering test view");
        btnClusterDebug.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The ordinal of values()[i] equals i, so mode always equals
                // mSelectedHighlightType; for example, MONTHLY gives 2.
                int mode =
                        ContentsPickerDebugMode.values()[mSelectedHighlightType].ordinal();
                Intent intent =
                        new Intent(DigestCreatorDebugActivity.this,
                                ContentsPickerDebugActivity.class);
                intent.putExtra("extra_highlight_mode",
                        mode);
                startActivity(intent);
            }
        });
        layoutParam =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        rootLinearLayout.addView(btnClusterDebug, layoutParam);
    }
}
