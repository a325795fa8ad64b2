package com.velnenor.moviecreator.rmm.project;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.velnenor.moviecreator.rmm.project.implbase.ProjectDbReaderBase;
import com.velnenor.moviecreator.rmm.project.implbase.ProjectFactoryBase;
import com.velnenor.moviecreator.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * HighlightListProjectDbReader reads projects and the first content interval of their main track from the DB.
 */
public class HighlightListProjectDbReader extends ProjectDbReaderBase<VisualIntervalBase, VisualIntervalBase, BgmInterval> {

    private static final String TAG = HighlightListProjectDbReader.class.getSimpleName();

    @Override
    protected ProjectFactoryBase<VisualIntervalBase, VisualIntervalBase, BgmInterval> projectFactory() {
        // Each call builds a new factory, so no factory state is shared between reads.
        return new WritableProjectFactory();
    }

    @Override
    public Project<VisualIntervalBase, VisualIntervalBase, BgmInterval> getProject(long projectId, Context context,
            boolean requireIntervals) {
        return super.getProject(projectId, context, requireIntervals);
    }

    /**
     * Gets the First IContentInterval from the main track
     * @param projectId ID of project to get interval information
     * @param context context information
     * @return the first content interval in main track
     */
    public List<VisualIntervalBase> getFirstContentIntervalOfProject(long projectId, Context context) {
        List<VisualIntervalBase> list = new ArrayList<VisualIntervalBase>();
        IntervalsDbReader intervalsDbReader = new IntervalsDbReader<>();

        // read main interval
        Orientation orientation = getOrientation(projectId, context);
        // Without an orientation no interval is read, and the list is returned empty rather than
        // null.
        if (orientation != null) {
            // The reader fills the given list in place, so the returned list holds whatever it
            // added.
            intervalsDbReader.loadFirstContentInterval(projectId, orientation, projectFactory(), context, list);
        }
        return list;
    }

    /**
     * Gets orientation by project ID
     * @param projectId ID of project to get orientation of
     * @param context context information
     * @return orientation, or null if the project could not be read uniquely
     */
    private Orientation getOrientation(long projectId, Context context) {
        String whereClause = "_id = " + projectId;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(ProjectProvider.URI_PROJECTS,
                null,
                whereClause,
                null, null);
        Orientation orientation = null;
        // Orientation stays null on a null cursor, on duplicate rows and on no row, so the caller
        // loads nothing in those cases.
        if (cursor == null) {
            LogUtil.logW(TAG, "Query returned null as a cursor : project id = "
                    + projectId);
        } else if (1 < cursor.getCount()) {
            LogUtil.logW(TAG, "There're duplicated columns of project id = " + projectId);
        } else if (cursor.getCount() == 0) {
            LogUtil.logW(TAG, "There's no column of project id = " + projectId);
        } else {
            // A fresh cursor sits before the first row, so this step is needed before reading; the
            // count checks above guarantee exactly one row exists.
            cursor.moveToNext();
            int columnIndex = cursor.getColumnIndex("orientation");
            // 0: landscape, 1: portrait, anything else: square
            if (cursor.getInt(columnIndex) == 0) {
                orientation = Orientation.LANDSCAPE;
            } else if (cursor.getInt(columnIndex) == 1) {
                orientation = Orientation.PORTRAIT;
            } else {
                orientation = Orientation.SQUARE;
            }
        }
        // The cursor is closed only after every branch has finished reading from it.
        if (cursor != null) {
            cursor.close();
        }
        return orientation;
    }
}
