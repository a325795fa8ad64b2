/*
 * Reads a project through the base reader, then prepares its text before returning it.
 * projectFactory makes the base build WritableProject and the interval types of
 * WritableProjectFactory. getProject collects the overlay text intervals and picks a layout area
 * from the orientation and the title's alignment. It passes both to OverlayIntervalLayouter, then
 * runs child collection and text setup on the main and overlay tracks and hands each list back to
 * the project.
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
 * Implementation for read access for intervals and project from database.
 */
public class WritableProjectDbReader
        extends ProjectDbReaderBase<VisualIntervalBase, VisualIntervalBase, BgmInterval> {

    @Override
    protected ProjectFactoryBase<VisualIntervalBase, VisualIntervalBase, BgmInterval>
    projectFactory() {
        // A new factory is made on each call; the factory keeps no fields of its own.
        return new WritableProjectFactory();
    }

    @Override
    public Project<VisualIntervalBase, VisualIntervalBase, BgmInterval>
    getProject(long projectId, Context context, boolean collectBgmInfo) {
        Project<VisualIntervalBase, VisualIntervalBase, BgmInterval> project
                = super.getProject(projectId, context, collectBgmInfo);
        // A null from the base reader is returned as is, so callers must handle a missing project.
        if (project == null) {
            return null;
        }

        List<VisualIntervalBase> overlays = project.overlayTrackIntervals();

        List<TextInterval> textIntervals = new ArrayList<>();
        // Stays CENTER when no TITLE text exists; with several TITLE texts, the last one in
        // overlay order wins.
        Paint.Align mainAlign = Paint.Align.CENTER;
        for (VisualIntervalBase overlay : overlays) {
            if (overlay instanceof TextInterval) {
                TextInterval text = (TextInterval) overlay;
                textIntervals.add(text);

                TextType textType = text.mRenderInfo.getTextType();
                if (textType.getType() == TextType.Type.TITLE) {
                    mainAlign = textType.getAlign();
                }
            }
        }
        Orientation orientation = project.orientation();
        Rect area;
        // Each area is 1080 by 1080. For example, ULTRA_WIDE_LAND with a LEFT title gives (0, 0,
        // 1080, 1080), and with a centered title (720, 0, 1800, 1080); the portrait cases ignore
        // alignment.
        if (orientation == Orientation.ULTRA_WIDE_LAND) {
            area = mainAlign == Paint.Align.CENTER ? new Rect(720, 0, 1800, 1080)
                    : new Rect(0, 0, 1080, 1080);
        } else if (orientation == Orientation.LANDSCAPE) {
            area = mainAlign == Paint.Align.CENTER ? new Rect(420, 0, 1500, 1080)
                    : new Rect(0, 0, 1080, 1080);
        } else if (orientation == Orientation.PORTRAIT) {
            area = new Rect(0, 420, 1080, 1500);
        } else if (orientation == Orientation.ULTRA_WIDE_PORT) {
            area = new Rect(0, 720, 1080, 1800);
        } else {
            area = new Rect(0, 0, 1080, 1080);
        }
        OverlayIntervalLayouter.setupTextInterval(context,
                project.title(), project.subTitle(), textIntervals, area, project.orientation());

        List<VisualIntervalBase> mains = project.mainTrackIntervals();
        // Text setup on a track runs only when collectChildIntervals returns true for that list.
        if (IntervalUtil.collectChildIntervals(context, mains)) {
            IntervalUtil.setUpText(context, mains, orientation);
        }
        project.replaceMainTrackIntervals(mains);

        if (IntervalUtil.collectChildIntervals(context, overlays)) {
            IntervalUtil.setUpText(context, overlays, orientation);
        }
        project.replaceOverlayTrackIntervals(overlays);

        return project;
    }

}
