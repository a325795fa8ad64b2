/*
 * Headless step that edits a project's music or theme: it shows only a centred spinner and hands
 * the choice to AudioPickerActivity. onCreate loads the project by the id in the intent. It sends
 * the picker the theme, the first BGM interval's URI and cut start, and the summed BGM duration.
 * onActivityResult reloads the project, and makeDbUpdateTask compares the picked theme or music
 * with the stored one. It returns a database write only when something changed. That write runs on
 * a background thread padded to at least one second, and the activity finishes afterwards; every
 * other path finishes at once.
 */
package com.velnenor.moviecreator.rmm.timeline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.velnenor.moviecreator.rmm.audiopicker.AudioPickerActivity;
import com.velnenor.moviecreator.rmm.project.BgmInterval;
import com.velnenor.moviecreator.rmm.project.ProjectEditor;
import com.velnenor.moviecreator.rmm.project.WritableProject;
import com.velnenor.moviecreator.rmm.project.WritableProjectDbReader;

import java.util.List;

/**
 * Activity for editing projects. It launches AudioPickerActivity for editing
 * the BGM or theme and updates the project with the result.
 */
public class ProjectUpdateActivity extends Activity {
    public static final String KEY_PROJECT_ID = "project_id";

    private static final int REQUEST_CODE_AUDIO_PICK = 1;

    /** This is minimum time for displaying progress bar. */
    private static final int MINIMUM_REQUIRED_PROCESS_TIME = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ProgressBar progressBar = new ProgressBar(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        addContentView(progressBar, layoutParams);

        // -1 marks a missing extra. With no id there is nothing to edit, so the activity ends
        // before showing the picker.
        long projectId = getIntent().getLongExtra(KEY_PROJECT_ID, -1);

        if (projectId == -1) {
            finish();
            return;
        }

        WritableProjectDbReader editor = new WritableProjectDbReader();
        WritableProject project = (WritableProject) editor.getProject(projectId, this, true);
        if (project == null) {
            finish();
            return;
        }

        List<BgmInterval> bgms = project.bgmIntervals();
        if (bgms.size() != 0) {
            Intent pickAudioIntent = new Intent(this, AudioPickerActivity.class);
            pickAudioIntent.putExtra(
                    "theme_name", project.themeName());
            pickAudioIntent.putExtra(
                    "picked_music", bgms.get(0).getUri());
            // The picker gets the first interval's cut start but the total length of all
            // intervals. For example, intervals of 30000 and 15000 ms send 45000.
            pickAudioIntent.putExtra(
                    "start_position", bgms.get(0).getCutStartMs());
            int durationTotal = 0;
            for (BgmInterval bgmInterval : bgms) {
                durationTotal += bgmInterval.getDurationMs();
            }
            pickAudioIntent.putExtra(
                    "audio_duration", durationTotal);
            startActivityForResult(pickAudioIntent, REQUEST_CODE_AUDIO_PICK);
        } else {
            // A project without BGM intervals has nothing for the picker to edit.
            finish();
            return;
        }
    }

    /**
     * Back presses are ignored, so this activity ends only through its own finish calls.
     */
    @Override
    public void onBackPressed() {
        //nop
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {

        switch (requestCode) {
        case REQUEST_CODE_AUDIO_PICK:
            final Context context = getApplicationContext();
            // A cancelled pick or a missing result intent leaves the project unchanged.
            if (resultCode != RESULT_OK || intent == null) {
                finish();
                break;
            }

            WritableProjectDbReader editor = new WritableProjectDbReader();

            // The project is read again rather than kept from onCreate. It is read with the id
            // from the starting intent.
            final WritableProject project =
                    (WritableProject) editor.getProject(getIntent().getLongExtra(KEY_PROJECT_ID, -1), context, true);

            final Runnable task = makeDbUpdateTask(project, intent);
            // A null task means the project could not be read or nothing changed, so no spinner
            // delay is added.
            if (task == null) {
                finish();
                break;
            }

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    // The write runs off the UI thread. For example, a write taking 300 ms is
                    // followed by a 700 ms sleep, so the spinner stays about one second.
                    long timeBefore = System.currentTimeMillis();
                    task.run();
                    long elapseRequiredTime = System.currentTimeMillis() - timeBefore;
                    if (elapseRequiredTime < MINIMUM_REQUIRED_PROCESS_TIME) {
                        try {
                            // need to let progress bar be displayed at least 1
                            // second.
                            Thread.sleep(MINIMUM_REQUIRED_PROCESS_TIME - elapseRequiredTime);
                        } catch (InterruptedException e) {
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // Runs on the UI thread after the write and any padding.
                    finish();
                }
            }.execute();

            break;
        default:
            finish();
            break;
        }
    }

    /**
     * Returns a Runnable that writes the change, or null when the project is null or the result
     * matches what is stored. An empty or absent "theme_name" selects the music path; otherwise
     * the theme path is taken.
     */
    private Runnable makeDbUpdateTask(final WritableProject project,
            final Intent intent) {

        if (project == null) {
            return null;
        }

        Runnable task = null;

        String currentTheme = project.themeName();

        final String newTheme = intent.getStringExtra("theme_name");

        if (newTheme == null || newTheme.equals("")) {
            final String newBgm = intent.getStringExtra("picked_music");
            final int newStartPos = intent.getIntExtra("start_position", 0);
            boolean needToUpdate;
            // A non-empty current theme means the project is moving from a theme to plain music,
            // which is always written.
            if (currentTheme != null && !currentTheme.equals("")) {
                // There is no need to compare bgm and startPosition
                // when current theme is not null. So we always
                // need to update DB.
                needToUpdate = true;
            } else {
                // get(0) needs the project to still have at least one BGM interval, as onCreate
                // required before opening the picker.
                String currentBgm = project.bgmIntervals().get(0).getUri();
                long currentStartPos = project.bgmIntervals().get(0).getCutStartMs();

                // The same URI at start 0 versus 5000 is an update. The same URI at the same start
                // produces no task.
                if (currentBgm.equals(newBgm)) {
                    if (currentStartPos != newStartPos) {
                        needToUpdate = true;
                    } else {
                        needToUpdate = false;
                    }
                } else {
                    needToUpdate = true;
                }
            }

            if (needToUpdate) {
                task = new Runnable() {
                    @Override
                    public void run() {
                        List<BgmInterval> bgm = project.bgmIntervals();
                        // The interval list is checked again when the task runs, so an empty list
                        // leads to no write.
                        if (bgm.size() != 0) { // To prevent invalid flow
                            new ProjectEditor(project).updateBgmInterval(
                                    getApplicationContext(), newBgm, newStartPos);
                        }
                    }
                };
            }
        } else {
            boolean needToUpdate;
            // A write happens only when the theme name differs, or when no theme was set before.
            if (currentTheme != null && !currentTheme.equals("")) {
                if (!currentTheme.equals(newTheme)) {
                    needToUpdate = true;
                } else {
                    needToUpdate = false;
                }
            } else {
                // There is no need to compare themeName
                // when currentTheme is null . So we always
                // need to update DB.
                needToUpdate = true;
            }

            if (needToUpdate) {
                task = new Runnable() {
                    @Override
                    public void run() {
                        new ProjectEditor(project).changeTheme(
                                getApplicationContext(), newTheme);
                    }
                };
            }
        }

        return task;
    }
}
