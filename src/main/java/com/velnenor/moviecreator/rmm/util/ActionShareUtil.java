/*
 * Opens the system share chooser for an MP4 video. The public entry looks up the project summary
 * by id and passes the result, which may be null, to the private overload. That overload builds an
 * ACTION_SEND intent, adds initial intents when getInitialIntents returns any, and above API level
 * Lollipop attaches a PendingIntent broadcast that the system fires when the user picks a target.
 * The broadcast carries the project's source and id when a project was found, and any failure to
 * start the chooser ends in a short error toast.
 */
package com.velnenor.moviecreator.rmm.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.project.Project;
import com.velnenor.moviecreator.rmm.project.summary.ProjectSummaryReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Started action with {@code android.intent.action.SEND}.
 */
public class ActionShareUtil {

    /**
     * Allow broadcast from system when some component chose.
     */
    private static final String ACTION_CHOSE_COMPONENT =
            "com.velnenor.moviecreator.rmm.intent.action.ACTION_CHOSE_COMPONENT";

    /**
     * Request code of the chosen-component PendingIntent. With FLAG_UPDATE_CURRENT, a later share
     * reuses the same PendingIntent and replaces its extras with the current project's.
     */
    private static final int REQUEST_SEND_CHOOSE_COMPONENT = 105;

    /**
     * Start chooser activity for share movie.
     *
     * @param context The context.
     * @param projectId The project id.
     * @param videoPath Path of video file.
     */
    public static void startChooserActivity(@NonNull Context context, long projectId,
                                            @NonNull Uri videoPath) {
        // The lookup may yield null; the chooser is still shown, only without project extras.
        Project<?, ?, ?> project = new ProjectSummaryReader().getProject(projectId, context, false);
        startChooserActivity(context, project, videoPath);
    }

    private static void startChooserActivity(@NonNull Context context,
                                             @Nullable Project<?, ?, ?> project,
                                             @NonNull Uri videoPath) {
        String title = context.getResources().getString(R.string.movie_creator_strings_share_txt);
        Intent baseIntent = getBaseIntent(context, videoPath);
        Intent chooser = Intent.createChooser(baseIntent, title);

        Intent[] initialIntents = getInitialIntents(context, project, videoPath);
        // Null means there are no extra targets to offer, so the extra is left off the chooser.
        if (initialIntents != null) {
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntents);
        }

        // Receive a broadcast with the project info when a component is chosen.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            // Addressed to this package: an implicit broadcast no longer reaches a receiver that is
            // declared only in the manifest (Android 8).
            Intent broadcast = new Intent(ACTION_CHOSE_COMPONENT)
                    .setPackage(context.getPackageName());
            if (project != null) {
                broadcast.putExtra("com.velnenor.moviecreator.rmm.intent.extra.MOVIE_TYPE",
                        project.source());
                broadcast.putExtra("com.velnenor.moviecreator.rmm.intent.extra.PROJECT_ID",
                        project.id());
            }

            // The chooser fires this PendingIntent through EXTRA_CHOSEN_COMPONENT_INTENT_SENDER on
            // this app's behalf once a target is picked.
            PendingIntent sender = PendingIntent.getBroadcast(
                    context, REQUEST_SEND_CHOOSE_COMPONENT, broadcast,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            if (sender != null) {
                chooser.putExtra(Intent.EXTRA_CHOSEN_COMPONENT_INTENT_SENDER, sender.getIntentSender());
            }
        }

        try {
            // Caught broadly: any failure, such as no activity able to handle the chooser, shows a
            // short fatal-error toast and is not rethrown.
            context.startActivity(chooser);
        } catch (Exception e) { // NOSONAR
            Toast.makeText(
                    context,
                    R.string.movie_creator_strings_error_fatal_txt,
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

    @NonNull
    private static Intent getBaseIntent(@NonNull Context context, @NonNull Uri videoPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The MIME type decides which apps the chooser lists. The stream extra carries the video
        // URI and the text extra carries the hashtag string.
        intent.setType("video/mp4");
        intent.putExtra(Intent.EXTRA_STREAM, videoPath);
        Resources res = context.getResources();
        intent.putExtra(Intent.EXTRA_TEXT, res.getString(R.string.movie_creator2_strings_hash_tag));
        return intent;
    }

    @Nullable
    private static Intent[] getInitialIntents(@NonNull Context context,
                                              @Nullable Project<?, ?, ?> project, @NonNull Uri video) {
        // Without a project there are no initial intents.
        if (project == null) {
            return null;
        }

        List<Intent> list = new ArrayList<>();
        // An empty list gives null rather than an empty array, which matches the null check in the
        // caller.
        if (!list.isEmpty()) {
            return list.toArray(new Intent[list.size()]);
        }
        return null;
    }
}
