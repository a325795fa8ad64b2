package com.velnenor.moviecreator.rmm.util;

import android.content.Context;

import com.velnenor.moviecreator.rmm.project.Project;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.moviecreator.rmm.renderer.AudioInputSource;
import com.velnenor.moviecreator.rmm.renderer.InputSourceCreator;
import com.velnenor.moviecreator.rmm.renderer.project.RendererDbReader;

/**
 * Project status util.
 */
public class ProjectStatusUtil {

    /**
     * Get the time of project.
     *
     * @param projectId Project id.
     * @param context context.
     * @return The time of project (unit: sec).
     */
    public static int getProjectTime(long projectId, Context context) {
        RendererDbReader reader = new RendererDbReader(context, true);
        Project<VisualIntervalBase, VisualIntervalBase,
            InputSourceCreator<AudioInputSource>> project;
        project = reader.getProject(projectId, context, true);

        // The project length is the latest end time among the BGM intervals. It stays 0 when the
        // project is missing or has no BGM.
        long longestTime = 0; // us
        if (project != null) {
            for (InputSourceCreator<AudioInputSource> isg : project.bgmIntervals()) {
                // A source is created here only to read its end time.
                AudioInputSource is = isg.createInputSource(context, 0);
                if (is.getEndTimeUs() > longestTime) {
                    longestTime = is.getEndTimeUs();
                }
            }
        }
        return getMoldedTime(longestTime);
    }

    /**
     * Get formatted time.
     *
     * @param time The time of project (unit: us).
     * @return The formatted time of project (unit:sec).
     */
    public static int getMoldedTime(long time)  {
        // Truncates rather than rounds; for example, 59,999,999 us gives 59 sec, not 60.
        int movieTime = (int)(time / 1000 / 1000); // us -> sec(truncation)
        return movieTime;
    }
}
