/*
 * Reads projects from the project database with the main-track visual interval as the only
 * interval type, using Void for the two other type slots so those intervals are never built.
 * getProject sends minimum loads to a five-argument base overload with editor loading off.
 * getFirstContentIntervalOfProject first reads the project's orientation row, then has
 * IntervalsDbReader fill a list with the first content interval, using the factory below.
 */
package com.velnenor.moviecreator.rmm.project;

import android.content.Context;
import android.database.Cursor;

import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.project.implbase.ProjectDbReaderBase;
import com.velnenor.moviecreator.rmm.project.implbase.ProjectFactoryBase;

import java.util.ArrayList;
import java.util.List;

public class MinimumInfoProjectDbReader extends ProjectDbReaderBase<VisualIntervalBase, Void, Void> {

    @Override
    protected ProjectFactoryBase<VisualIntervalBase, Void, Void> projectFactory() {
        // A new factory per call; it builds visual main-track intervals and returns null for BGM
        // and overlay text.
        return new MinimumInfoProjectFactory();
    }

    @Override
    public Project<VisualIntervalBase, Void, Void> getProject(long id, Context context, boolean minimumLoad) {
        boolean loadForEditor = false;
        // A minimum load goes through the five-argument base overload with loadForEditor fixed to
        // false.
        if (minimumLoad) {
            return super.getProject(id, context, true, loadForEditor, false);
        }
        // Here minimumLoad is false, so the ordinary three-argument base path does a full load.
        return super.getProject(id, context, minimumLoad);
    }

    public List<VisualIntervalBase> getFirstContentIntervalOfProject(long projectId, Context context) {
        ArrayList<VisualIntervalBase> result = new ArrayList<>();
        IntervalsDbReader intervalsDbReader = new IntervalsDbReader<>();
        Orientation orientation = getOrientation(projectId, context);
        // With no readable orientation the list stays empty and intervals are not queried.
        if (orientation != null) {
            intervalsDbReader.loadFirstContentInterval(projectId, orientation, projectFactory(), context, result);
        }
        return result;
    }

    private Orientation getOrientation(long projectId, Context context) {
        Orientation orientation;
        String selection = "_id = " + projectId;
        Cursor cursor = context.getContentResolver().query(ProjectProvider.URI_PROJECTS, null, selection, null, null);
        // Exactly one matching row is required; zero or several rows log a warning and give a null
        // orientation.
        if (cursor == null || cursor.getCount() > 1 || cursor.getCount() == 0) {
            Dog.w(" PRJ").msg("Unexpected cursor.").pet();
            orientation = null;
        } else {
            // Moves from before-first onto the single row.
            cursor.moveToNext();
            int orientationOrdinal = cursor.getInt(cursor.getColumnIndex("orientation"));
            // The stored integer maps explicitly: 0 landscape, 1 portrait, 2 square, 3 ultra-wide
            // landscape, 4 ultra-wide portrait; any other value throws.
            switch (orientationOrdinal) {
                case 0:
                    orientation = Orientation.LANDSCAPE;
                    break;
                case 1:
                    orientation = Orientation.PORTRAIT;
                    break;
                case 2:
                    orientation = Orientation.SQUARE;
                    break;
                case 3:
                    orientation = Orientation.ULTRA_WIDE_LAND;
                    break;
                case 4:
                    orientation = Orientation.ULTRA_WIDE_PORT;
                    break;
                default:
                    throw new IllegalArgumentException("illegal orientation");
            }
        }
        // Closes the cursor on both the warning path and the normal path.
        if (cursor != null) {
            cursor.close();
        }
        return orientation;
    }
}
