/*
 * Loads a project through the base reader and then prepares the text of its intervals before
 * returning it. After the superclass read, it gathers every TextInterval on the overlay track and
 * picks a text-bounds rectangle from the project orientation and the title alignment. It then
 * hands the title, subtitle and those intervals to TextInterval.setupTextInterval. Each track list
 * then goes through IntervalUtil.collectChildIntervals, with IntervalUtil.setUpText run only when
 * that call returns true, and is written back to the project.
 */
package com.velnenor.moviecreator.rmm.project;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;

import com.velnenor.moviecreator.rmm.project.implbase.ProjectDbReaderBase;
import com.velnenor.moviecreator.rmm.project.implbase.ProjectFactoryBase;
import com.velnenor.moviecreator.rmm.renderer.TextType;
import com.velnenor.moviecreator.rmm.util.IntervalUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A project reader helper for {@link EditableProjectFactory}.
 */
public class EditableProjectDbReader extends ProjectDbReaderBase<VisualIntervalBase, VisualIntervalBase, BgmInterval> {

    /**
     * Each call builds a new EditableProjectFactory instance.
     */
    @Override
    protected ProjectFactoryBase<VisualIntervalBase, VisualIntervalBase, BgmInterval> projectFactory() {
        return new EditableProjectFactory();
    }

    /**
     * Overrides getProject to set up the texts of the loaded intervals.
     *
     * @param projectId the ID of the project to load.
     * @param context The context to use.
     * @param requireIntervals Whether the intervals are required or not.
     *
     * @return the project with the specified ID or null if no such project exists.
     */
    @Override
    public Project<VisualIntervalBase, VisualIntervalBase, BgmInterval> getProject(
            long projectId, Context context, boolean requireIntervals) {
        Project<VisualIntervalBase, VisualIntervalBase, BgmInterval> project = super.getProject(projectId, context, requireIntervals);
        // A missing project is passed through as null before any list is read, so callers still
        // have to check for null.
        if (project == null) {
            return null;
        }

        List<VisualIntervalBase> overlayTrackIntervals = project.overlayTrackIntervals();
        List<TextInterval> allTextIntervals = new ArrayList<>();

        // CENTER is the fallback when no overlay text interval has type TITLE; when several do,
        // the loop keeps the alignment of the last one in track order.
        Paint.Align titleAlign = Paint.Align.CENTER;

        // Collect TextIntervals from OverlayTrack.
        VisualIntervalBase interval;
        for (int i = 0; i < overlayTrackIntervals.size(); i++) {
            interval = overlayTrackIntervals.get(i);
            if (interval instanceof TextInterval) {
                TextInterval textInterval = (TextInterval) interval;
                allTextIntervals.add(textInterval);

                TextType textType = textInterval.renderInfo.getTextType();
                if (textType.getType() == TextType.Type.TITLE) {
                    titleAlign = textType.getAlign();
                }
            }
        }

        // Title render
        Rect textBounds;
        Orientation orientation = project.orientation();
        // Rect arguments are left, top, right, bottom. A centered landscape title gets a box 1080
        // wide shifted right by 420 (1500 - 420 = 1080), and portrait shifts the same span down by
        // 420 instead. Every other case, including a non-centered landscape title, uses the
        // 0..1080 square at the origin.
        if (orientation == Orientation.LANDSCAPE) {
            if (titleAlign == Paint.Align.CENTER) {
                textBounds = new Rect(420, 0, 1500, 1080);
            } else {
                textBounds = new Rect(0, 0, 1080, 1080);
            }
        } else if (orientation == Orientation.PORTRAIT) {
            textBounds = new Rect(0, 420, 1080, 1500);
        } else {
            textBounds = new Rect(0, 0, 1080, 1080);
        }
        TextInterval.setupTextInterval(context, project.title(), project.subTitle(), allTextIntervals, textBounds, project.orientation());

        // Main track
        List<VisualIntervalBase> mainTrackIntervals = project.mainTrackIntervals();
        // setUpText runs only when collectChildIntervals returns true; the same list object read
        // from the project is written back either way.
        if (IntervalUtil.collectChildIntervals(context, mainTrackIntervals)) {
            IntervalUtil.setUpText(context, mainTrackIntervals, orientation);
        }
        project.replaceMainTrackIntervals(mainTrackIntervals);

        // Overlay track
        if (IntervalUtil.collectChildIntervals(context, overlayTrackIntervals)) {
            IntervalUtil.setUpText(context, overlayTrackIntervals, orientation);
        }
        project.replaceOverlayTrackIntervals(overlayTrackIntervals);

        return project;
    }
}
