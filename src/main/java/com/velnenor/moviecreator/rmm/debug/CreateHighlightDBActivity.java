/*
 * Debug screen built entirely in code: a vertical column of captions and buttons inside a
 * ScrollView, where each button triggers one highlight-related action. The actions are deleting
 * projects through ProjectProvider.URI_PROJECTS, opening the digest creator and loop music debug
 * activities, and running the all-contents and live creation tasks. All views are assembled first,
 * and the ScrollView is set as the content only at the end of onCreate.
 */
package com.velnenor.moviecreator.rmm.debug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnenor.moviecreator.rmm.debug.highlight.AllContentsCreationTask;
import com.velnenor.moviecreator.rmm.debug.highlight.LiveCreationTask;
import com.velnenor.moviecreator.rmm.debug.highlight.LoopMusicActivity;
import com.velnenor.moviecreator.rmm.highlight.impl.digestcreator.DigestCreatorDebugActivity;
import com.velnenor.moviecreator.rmm.project.ProjectProvider;

/**
 * Debug activity for highlight video creator.
 *
 */
public class CreateHighlightDBActivity extends DebugActivityBase {

    private Button mButtonClearProject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class may call finish() when launching debug screens is not allowed; the views
        // below are still built in that case.
        super.onCreate(savedInstanceState);
        ScrollView scrollView = new ScrollView(this);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // A ScrollView takes a single direct child, so every caption and button goes into this
        // LinearLayout instead.
        scrollView.addView(linearLayout);
        // Clear projects views
        TextView textClearProject = new TextView(this);
        textClearProject.setText("\nPlease tap below when you'd like to clear projects.");
        linearLayout.addView(textClearProject, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        mButtonClearProject = new Button(this);
        mButtonClearProject.setText("Clear project files");
        mButtonClearProject.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // A null selection and null arguments pass no filter to the provider. The returned
                // count is the number of rows the provider reports deleted.
                int num = getContentResolver().delete(ProjectProvider.URI_PROJECTS, null, null);
                // A count of zero shows no toast, so a tap when nothing is deleted gives no
                // visible response.
                if (num > 0) {
                    Toast.makeText(CreateHighlightDBActivity.this, "Deleted " + num + " projects", Toast.LENGTH_SHORT).show();
                }
            }
        });
        linearLayout.addView(mButtonClearProject, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

        Button btnLibraryTest = new Button(this);
        btnLibraryTest.setText("Launch library test");
        btnLibraryTest.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreateHighlightDBActivity.this, DigestCreatorDebugActivity.class);
                startActivity(intent);

            }
        });
        linearLayout.addView(btnLibraryTest, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));


        // Create high light all contents views
        TextView textAllContents = new TextView(this);
        textAllContents.setText("\nPlease tap below when you'd like to create highlights"
                + "\nwith all contents under the directory '/DCIM/555ANDRO'.");
        linearLayout.addView(textAllContents, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        Button allContents = new Button(this);
        allContents.setText("All contents creation");
        allContents.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Created with the activity as its context, unlike the live creation task below,
                // which receives the application context.
                AllContentsCreationTask creationTask = new AllContentsCreationTask(CreateHighlightDBActivity.this);
                creationTask.execute();
            }
        });
        linearLayout.addView(allContents, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));


        // Loop music views
        TextView textLoopMusic = new TextView(this);
        textLoopMusic.setText("\nPlease tap below if you verify loop music highlight creation");
        linearLayout.addView(textLoopMusic, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        Button loopMusic = new Button(this);
        loopMusic.setText("Loop Music Highlight Creation");
        loopMusic.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreateHighlightDBActivity.this, LoopMusicActivity.class);
                startActivity(intent);
            }
        });
        linearLayout.addView(loopMusic, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));


        // Live creationviews
        TextView textLiveCreation = new TextView(this);
        textLiveCreation.setText("\nAfter tap below button, please take one picture.");
        linearLayout.addView(textLiveCreation, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        Button liveCreationButton = new Button(this);
        liveCreationButton.setText("Create live creation");
        liveCreationButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Created with the application context rather than the activity.
                LiveCreationTask creationTask = new LiveCreationTask(getApplicationContext());
                creationTask.execute();
                // Shown as soon as execute() returns; nothing here waits for a result from the
                // task.
                Toast.makeText(getApplicationContext(), "Done", Toast.LENGTH_SHORT).show();
            }
        });
        linearLayout.addView(liveCreationButton, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));


        // Set after all children have been added, so the whole hierarchy appears at once.
        setContentView(scrollView);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
