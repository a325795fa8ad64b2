package com.velnenor.moviecreator.rmm.project.summary;

import android.content.Context;
import android.graphics.Rect;

import com.velnenor.moviecreator.rmm.project.OverlayIntervalLayouter;
import com.velnenor.moviecreator.rmm.project.Project;
import com.velnenor.moviecreator.rmm.project.TextInterval;
import com.velnenor.moviecreator.rmm.project.implbase.ProjectDbReaderBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper to read a set of lightweight summaries about projects stored in the
 * database.
 */
public class ProjectSummaryReader extends ProjectDbReaderBase<Void, TextInterval, Void> {
    /**
     * One factory per reader. Its instantiateProject only creates ProjectSummary, which the cast
     * in getProjectList depends on.
     */
    private ProjectSummaryFactory mFactory = new ProjectSummaryFactory();

    @Override
    protected ProjectSummaryFactory projectFactory() {
        return mFactory;
    }

    /**
     * @see #getProjectList(Context, boolean, boolean, boolean, int, int)
     */
    public List<ProjectSummary> getProjectList(Context context) {
        // Defaults: ascending order, no pinned-first ordering, ordered by period end, starting at
        // index 0 with no practical upper limit.
        return getProjectList(context, false, false, false, 0, Integer.MAX_VALUE);
    }

    /**
     * Fetches a list of project summary data without the contents on them from the database.
     *
     * @param context A valid {@link android.content.Context}
     * @param isDescendingOrder Set to <b>true</b> to sort the projects in descending order
     * @param isWallpaper Set to <b>true</b> to prioritize pinned projects at the top of the list
     * @param orderByPeriodStartInMs If set to <b>true</b> - projects will be ordered by their
     *                               <i>periodStartInMs</i> property, else by their
     *                               <i>periodEndInMs</i> property
     * @param from The 0-based index from which the projects should be fetched
     * @param max The number of projects to fetch
     * @return the list of projects
     */
    public List<ProjectSummary> getProjectList(Context context, boolean isDescendingOrder,
            boolean isWallpaper, boolean orderByPeriodStartInMs, int from, int max) {
        List<Project<Void, TextInterval, Void>> projects =
                getProjects(context, isDescendingOrder, isWallpaper, orderByPeriodStartInMs,
                from, max);
        List<ProjectSummary> projectSummaries = new ArrayList<ProjectSummary>();
        // Text is laid out in a fixed 1080 by 1080 area whatever the project's orientation.
        Rect renderingSize = new Rect(0, 0, 1080, 1080);
        for (Project<Void, TextInterval, Void> project : projects) {
            // Sets up the overlay text intervals from the title and subtitle before the summary is
            // returned.
            OverlayIntervalLayouter.setupTextInterval(context, project.title(),
                    project.subTitle(), project.overlayTrackIntervals(), renderingSize,
                    project.orientation());
            // The cast holds because projectFactory() returns ProjectSummaryFactory, and that
            // factory only instantiates ProjectSummary.
            projectSummaries.add((ProjectSummary) project);
        }
        return projectSummaries;
    }
}
