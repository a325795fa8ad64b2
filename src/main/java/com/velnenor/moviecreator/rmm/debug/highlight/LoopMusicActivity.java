/*
 * Debug screen that builds highlight projects from installed themes and checks whether every theme
 * can fill 1 to 40 content slots. One button creates a single project for the chosen theme and
 * count. A second creates and stores a project for each count from 1 to 40 for the chosen theme. A
 * third only checks every theme at each count and lists the failures. All three paths build
 * projects through createProject, which fills every slot with the same device image and runs the
 * theme's compound step. Slow work happens in AsyncTasks behind a progress dialog that cannot be
 * cancelled.
 */
package com.velnenor.moviecreator.rmm.debug.highlight;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velnenor.moviecreator.rmm.highlight.IHighlightTheme;
import com.velnenor.moviecreator.rmm.highlight.IVisualIntervalBaseCreator;
import com.velnenor.moviecreator.rmm.highlight.PickedPhotoGetter;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.HighlightThemeSelector;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.template.ThemeDbAccessor;
import com.velnenor.moviecreator.rmm.meta.image.ImageMeta;
import com.velnenor.moviecreator.rmm.meta.image.LocalImageMetaGetter;
import com.velnenor.moviecreator.rmm.project.BgmInterval;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.ProjectHelper;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.moviecreator.rmm.project.WritableProject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * This class is prepared for a debug.
 */
public class LoopMusicActivity extends Activity {
    /**
     * The whole UI is built in code: a vertical LinearLayout inside a ScrollView, with label,
     * spinner and button views added in display order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scrollView = new ScrollView(this);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(linearLayout);
        setContentView(scrollView);

        TextView textTheme = new TextView(this);
        textTheme.setText("\nPlease select THEME.");
        linearLayout.addView(textTheme, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        ArrayAdapter<String> themes = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        themes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Read once, when the activity is created. The create buttons go through the spinner, and
        // the verify button iterates this list directly, so themes added later are not seen until
        // the activity is rebuilt.
        final List<String> themeList = ThemeDbAccessor.getThemeNameList(this);
        for (String theme : themeList) {
            themes.add(theme);
        }

        final Spinner themesSpinner = new Spinner(this);
        themesSpinner.setAdapter(themes);
        linearLayout.addView(themesSpinner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView textContentNum = new TextView(this);
        textContentNum.setText("\nPlease select CONTENTS NUM.");
        linearLayout.addView(textContentNum, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        ArrayAdapter<Integer> contentsNum = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        contentsNum.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The range 1 to 40 matches the loop bounds used by the two batch buttons. The values are
        // boxed Integers and are unboxed by the cast in the click handler.
        for (int i = 1; i <= 40; i++) {
            contentsNum.add(i);
        }

        final Spinner contentsNumSpinner = new Spinner(this);
        contentsNumSpinner.setAdapter(contentsNum);
        linearLayout.addView(contentsNumSpinner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView textCreate = new TextView(this);
        textCreate.setText("\nPlease tap button after THEME and CONTENTS NUM are selected. " +
                "This creates a highlight with selected theme and selected contents num.");
        linearLayout.addView(textCreate, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button create = new Button(this);
        create.setText("CREATE a Highlight");
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getSelectedItem returns null when the adapter is empty, for example when no
                // themes are installed, and the click then does nothing.
                Object obj = themesSpinner.getSelectedItem();
                if (obj == null) {
                    return;
                }
                final String theme = (String) obj;

                obj = contentsNumSpinner.getSelectedItem();
                if (obj == null) {
                    return;
                }
                final int contentsNum = (Integer) obj;

                // onPreExecute shows the dialog on the UI thread before doInBackground starts. The
                // dialog cannot be dismissed by the user, so it stays until onPostExecute.
                new AsyncTask<Void, Void, WritableProject>() {
                    private ProgressDialog mProgress = null;

                    @Override
                    protected void onPreExecute() {
                        mProgress = new ProgressDialog(LoopMusicActivity.this);
                        mProgress.setMessage("Creating...");
                        mProgress.setCancelable(false);
                        mProgress.setCanceledOnTouchOutside(false);
                        mProgress.show();
                    }

                    @Override
                    protected WritableProject doInBackground(Void... voids) {
                        String patternName = createPatternName(theme, contentsNum);
                        WritableProject project = createProject(patternName, theme, contentsNum);
                        if (project != null) {
                            // The duration is formatted as mm:ss by projectDuration and is put
                            // into the subtitle of a copy of the project. Title, creation time,
                            // orientation, theme, source and source extra are carried over
                            // unchanged.
                            String duration = projectDuration(project);
                            WritableProject newProject = new WritableProject(
                                    project.title(), "duration:" + duration,
                                    project.creationTime, project.orientation(), project.themeName(),
                                    project.source(), project.sourceExtra());

                            // Intervals are copied in the same order as the source lists, main
                            // track first, then overlay, then BGM.
                            for (VisualIntervalBase mainTrack : project.mainTrackIntervals()) {
                                newProject.addMainTrackInterval(mainTrack);
                            }

                            for (VisualIntervalBase overlayTrack : project.overlayTrackIntervals()) {
                                newProject.addOverlayTrackInterval(overlayTrack);
                            }

                            for (BgmInterval bi : project.bgmIntervals()) {
                                newProject.addBgmInterval(bi);
                            }
                            return newProject;
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(WritableProject project) {
                        super.onPostExecute(project);
                        mProgress.dismiss();

                        // Success means the theme produced a project with exactly one main-track
                        // interval per requested content. Only then is the copy written to the
                        // database, here from onPostExecute.
                        if (project != null && project.mainTrackIntervals().size() == contentsNum) {
                            Toast.makeText(LoopMusicActivity.this, "create is success", Toast.LENGTH_SHORT).show();
                            project.insertToDatabase(LoopMusicActivity.this);
                        } else {
                            Toast.makeText(LoopMusicActivity.this, "create is failed!!!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }.execute();
            }
        });
        linearLayout.addView(create, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView textCreateForTheme = new TextView(this);
        textCreateForTheme.setText("\nPlease tap button after THEME is selected. This creates highlights of all pattern with selected theme.");
        linearLayout.addView(textCreateForTheme, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button createForTheme = new Button(this);
        createForTheme.setText("CREATE Highlights of selected theme");
        createForTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object obj = themesSpinner.getSelectedItem();
                if (obj == null) {
                    return;
                }
                final String theme = (String) obj;

                // Progress is reported as the content count just stored, against a maximum of 40.
                // A count whose project comes back null publishes nothing, so the bar jumps past
                // it.
                new AsyncTask<Void, Integer, WritableProject>() {
                    private ProgressDialog mProgress = null;

                    @Override
                    protected void onPreExecute() {
                        mProgress = new ProgressDialog(LoopMusicActivity.this);
                        mProgress.setMessage("Creating...");
                        mProgress.setCancelable(false);
                        mProgress.setCanceledOnTouchOutside(false);
                        mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        mProgress.setMax(40);
                        mProgress.show();
                    }

                    @Override
                    protected WritableProject doInBackground(Void... voids) {
                        for (int i = 1; i <= 40; i++) {
                            String patternName = createPatternName(theme, i);
                            WritableProject project = createProject(patternName, theme, i);
                            // Unlike the single-create path, this stores each non-null project
                            // without comparing its main-track count with i.
                            if (project != null) {
                                String duration = projectDuration(project);
                                WritableProject newProject = new WritableProject(
                                        project.title(), "duration:" + duration,
                                        project.creationTime, project.orientation(), project.themeName(),
                                        project.source(), project.sourceExtra());

                                for (VisualIntervalBase mainTrack : project.mainTrackIntervals()) {
                                    newProject.addMainTrackInterval(mainTrack);
                                }

                                for (VisualIntervalBase overlayTrack : project.overlayTrackIntervals()) {
                                    newProject.addOverlayTrackInterval(overlayTrack);
                                }

                                for (BgmInterval bi : project.bgmIntervals()) {
                                    newProject.addBgmInterval(bi);
                                }

                                // Here the insert runs inside doInBackground, once per count,
                                // before the progress for that count is published.
                                newProject.insertToDatabase(LoopMusicActivity.this);
                                publishProgress(i);
                            }
                        }
                        // Each project is stored inside the loop, so nothing is returned and
                        // onPostExecute only closes the dialog.
                        return null;
                    }

                    @Override
                    protected void onPostExecute(WritableProject project) {
                        super.onPostExecute(project);
                        mProgress.dismiss();
                    }

                    @Override
                    protected void onProgressUpdate(Integer... values) {
                        super.onProgressUpdate(values);
                        mProgress.setProgress(values[0]);
                    }
                }.execute();
            }
        });
        linearLayout.addView(createForTheme, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView textVerify = new TextView(this);
        textVerify.setText("\n\n\nVerified whether highlight can be created or not with each patterns of already installed themes. The result, success or failure will be shown after verification.");
        linearLayout.addView(textVerify, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button verify = new Button(this);
        verify.setText("VERIFY Patterns");
        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Progress values are pattern names, which onProgressUpdate shows in the dialog
                // message. The result is the list of names that failed.
                new AsyncTask<Void, String, List<String>>() {
                    private ProgressDialog mProgress = null;

                    @Override
                    protected void onPreExecute() {
                        mProgress = new ProgressDialog(LoopMusicActivity.this);
                        mProgress.setMessage("Verifying...");
                        mProgress.setCancelable(false);
                        mProgress.setCanceledOnTouchOutside(false);
                        mProgress.show();
                    }

                    @Override
                    protected List<String> doInBackground(Void... voids) {
                        List<String> failurePatterns = new ArrayList<>();
                        for (String theme : themeList) {
                            // Covers every theme read at startup times 40 counts. For example, 3
                            // themes give 120 createProject calls, each on the same background
                            // thread. Nothing is written to the database on this path.
                            for (int contentsNum = 1; contentsNum <= 40; contentsNum++) {
                                String patternName = createPatternName(theme, contentsNum);
                                // The name is published before the attempt, so the dialog shows
                                // the pattern currently being built.
                                publishProgress(patternName);
                                WritableProject project = createProject(patternName, theme, contentsNum);
                                // Failure uses the same test as the single-create button: no
                                // project, or a main-track count different from the requested
                                // count.
                                if (project == null || project.mainTrackIntervals().size() != contentsNum) {
                                    failurePatterns.add(patternName);
                                }
                            }
                        }
                        return failurePatterns;
                    }

                    @Override
                    protected void onPostExecute(List<String> patterns) {
                        super.onPostExecute(patterns);
                        mProgress.dismiss();

                        AlertDialog.Builder builder = new AlertDialog.Builder(LoopMusicActivity.this);
                        StringBuilder strBuilder = new StringBuilder();
                        // Lists each failed pattern on its own line. The message is "Success" only
                        // when every theme built correctly at all 40 counts.
                        if (patterns.size() > 0) {
                            strBuilder.append("Failure patterns\n\n");
                            for (String pattern : patterns) {
                                strBuilder.append(pattern + "\n");
                            }
                        } else {
                            strBuilder.append("Success");
                        }
                        builder.setMessage(strBuilder.toString());
                        builder.create().show();
                    }

                    @Override
                    protected void onProgressUpdate(String... values) {
                        super.onProgressUpdate(values);
                        mProgress.setMessage("Verifying... " + values[0]);
                    }
                }.execute();
            }
        });
        linearLayout.addView(verify, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Returns null when HighlightThemeSelector cannot create the named theme. Otherwise the theme
     * composes a landscape project titled with the pattern name from num identical interval
     * creators.
     */
    private WritableProject createProject(String title, String theme, int num) {
        WritableProject project = null;
        IHighlightTheme highlightTheme = HighlightThemeSelector.createTheme(this, theme, "", null);
        if (highlightTheme != null) {
            // The list can be empty when the device has no image. The theme then composes with no
            // creators, which the callers treat as a failure unless num matches the resulting
            // main-track count.
            List<IVisualIntervalBaseCreator> creator = getIntervalCreator(num);
            project = highlightTheme.compound(this, creator, title, "Xperia™ × Movie Creator", Orientation.LANDSCAPE,
                    null, null);
        }
        return project;
    }

    /**
     * Builds num creators from a single image URI, so every slot of the project shows the same
     * photo. With no image found it returns an empty list, not null.
     */
    private List<IVisualIntervalBaseCreator> getIntervalCreator(int num) {
        List<IVisualIntervalBaseCreator> creators = new ArrayList<>();
        Uri uri = getImageUri();
        if (uri != null) {
            for (int i = 0; i < num; i++) {
                creators.add(PickedPhotoGetter.getPickedPhoto(this, uri));
            }
        }
        return creators;
    }

    /**
     * Uses the first element of the Set returned by getMeta. Which image that is depends on the
     * Set's iteration order. Returns null when the query yields no images.
     */
    private Uri getImageUri() {
        LocalImageMetaGetter imageGetter = new LocalImageMetaGetter();
        Set<ImageMeta> images = imageGetter.getMeta(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null);
        return (images.size() > 0) ? Uri.parse(images.iterator().next().uri) : null;
    }

    /**
     * The name serves as both the project title and the label in failure reports. For example, a
     * theme named "Pop" with 5 gives "Pop with 5 contents".
     */
    private String createPatternName(String theme, int num) {
        return theme + " with " + num + " contents";
    }

    /**
     * Takes the total length computed by ProjectHelper.getDurationMs and formats it as minutes and
     * seconds.
     */
    private String projectDuration(WritableProject project) {
        return getFormattedTimeString(ProjectHelper.getDurationMs(project));
    }

    /**
     * The cast applies to timems before the division, so the millisecond value is narrowed to int
     * first. Whole seconds are kept and any remainder is dropped. Minutes wrap at 60, so hours are
     * not shown. For example, 83500 ms gives 83 s, which prints as "01:23". 3725000 ms gives 3725
     * s, which prints as "02:05".
     */
    private String getFormattedTimeString(long timems) {
        int totalSec = (int)timems / 1000;
        int sec = totalSec % 60;
        int minute = (totalSec / 60) % 60;
        return String.format("%1$02d:%2$02d", minute, sec);
    }
}
