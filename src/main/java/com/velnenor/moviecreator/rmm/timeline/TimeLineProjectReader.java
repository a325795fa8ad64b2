/*
 * Reads stored timeline projects through the base database reader, using a TimeLineProjectFactory
 * that can force one orientation. Each project returned by getProjectList or either getProject
 * overload then passes through setupProject, which finds the TITLE text's alignment and fill flag,
 * chooses a text area rectangle from orientation and those values, and lets
 * OverlayIntervalLayouter place all overlay texts in it. Afterwards both tracks get IntervalUtil
 * text setup and are written back into the project. A null from the base reader is returned
 * without setup.
 */
package com.velnenor.moviecreator.rmm.timeline;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;

import com.velnenor.moviecreator.rmm.project.BgmInterval;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.OverlayIntervalLayouter;
import com.velnenor.moviecreator.rmm.project.Project;
import com.velnenor.moviecreator.rmm.project.ProjectHelper;
import com.velnenor.moviecreator.rmm.project.TextInterval;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.moviecreator.rmm.project.implbase.ProjectDbReaderBase;
import com.velnenor.moviecreator.rmm.project.implbase.ProjectFactoryBase;
import com.velnenor.moviecreator.rmm.renderer.DecorationType;
import com.velnenor.moviecreator.rmm.renderer.TextType;
import com.velnenor.moviecreator.rmm.util.IntervalUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * This class restores the project from database.
 */
public class TimeLineProjectReader
extends ProjectDbReaderBase<VisualIntervalBase, VisualIntervalBase, BgmInterval> {

    /**
     * Null keeps each project's stored orientation; otherwise this value is used both by the
     * factory and by setupProject's area choice.
     */
    private Orientation mOrientation;

    /**
     * This constructor creates the time line project reader
     * that keeps the original orientation of project.
     */
    public TimeLineProjectReader() {
        this((Orientation) null);
    }

    /**
     * This constructor creates the time line project reader
     * that overwrites the original orientation of project.<br>
     *
     * @param orientation - the orientation of project
     *
     */
    public TimeLineProjectReader(final Orientation orientation) {
        mOrientation = orientation;
    }

    @Override
    protected ProjectFactoryBase<VisualIntervalBase, VisualIntervalBase, BgmInterval>
    projectFactory() {
        // A fresh factory is built on each call, carrying the orientation this reader was created
        // with.
        return new TimeLineProjectFactory(mOrientation);
    }

    /**
     * Get Project list {@see ProjectDbReaderBase#getProjects}.
     *
     * @param ctx An application context.
     * @param includeHidden <code>true</code> to include a hidden projects, <code>false</code> not.
     * @param includeShadow <code>true</code> to include a shadow projects, <code>false</code> not.
     * @param loadFully <code>true</code> fully. <code>false</code> backgrounds is not loaded.
     * @param fromIndex Read offset
     * @param size Read limit
     * @return Project list
     */
    public List<Project<VisualIntervalBase, VisualIntervalBase, BgmInterval>>
    getProjectList(Context ctx, boolean includeHidden, boolean includeShadow, boolean loadFully,
            int fromIndex, int size) {
        List<Project<VisualIntervalBase, VisualIntervalBase, BgmInterval>> list =
                super.getProjects(ctx, includeHidden, includeShadow, loadFully, fromIndex, size);
        // Every project in the returned page is set up before the list is handed back; an empty
        // page is returned as is.
        for (Project<VisualIntervalBase, VisualIntervalBase, BgmInterval> proj : list) {
            setupProject(ctx, proj);
        }
        return list;
    }

    @Override
    public Project<VisualIntervalBase, VisualIntervalBase, BgmInterval>
    getProject(final long id, Context ctx, boolean loadFully) {
        Project<VisualIntervalBase, VisualIntervalBase, BgmInterval> proj;
        proj = super.getProject(id, ctx, loadFully);
        // A missing project yields null, and setupProject is skipped since it would dereference
        // the project.
        if (proj == null) {
            return null;
        }
        setupProject(ctx, proj);
        return proj;
    }

    @Override
    public Project<VisualIntervalBase, VisualIntervalBase, BgmInterval>
    getProject(final long id, Context ctx,
            boolean loadFully, boolean loadMain, boolean loadOverlay) {
        Project<VisualIntervalBase, VisualIntervalBase, BgmInterval> proj;
        proj = super.getProject(id, ctx, loadFully, loadMain, loadOverlay);
        if (proj == null) {
            return null;
        }
        setupProject(ctx, proj);
        return proj;
    }

    private void setupProject(
            Context ctx, Project<VisualIntervalBase, VisualIntervalBase, BgmInterval> proj) {
        // This list is laid out and then written back with replaceOverlayTrackIntervals at the
        // end.
        List<VisualIntervalBase> overlayParsed = proj.overlayTrackIntervals();

        List<TextInterval> titleTexts = new ArrayList<>();
        Paint.Align align = Paint.Align.CENTER;
        boolean isMovieFill = false;
        // All overlay text intervals are collected for layout, but alignment and fill come from
        // the last TITLE text seen; with no title they stay CENTER and false.
        for (VisualIntervalBase interval : overlayParsed) {
            if (interval instanceof TextInterval) {
                TextInterval ti = (TextInterval) interval;
                titleTexts.add(ti);

                TextType textType = ti.getTextRenderInfo().getTextType();
                if (textType.getType() == TextType.Type.TITLE) {
                    align = textType.getAlign();
                    isMovieFill = textType.isFillMovieView();
                }
            }
        }

        Orientation orientation = proj.orientation();
        if (mOrientation != null) {
            // overwrite orientation
            orientation = mOrientation;
        }

        // In ULTRA_WIDE_LAND a centered title gets a 1080x1080 square from x 720 to 1800, leaving
        // 720 on each side of a 2520 width; fill widens it to 0..2520. LANDSCAPE works the same
        // with 420..1500 inside 1920.
        Rect area = null;
        if (orientation == Orientation.ULTRA_WIDE_LAND) {
            if (align == Paint.Align.CENTER) {
                area = new Rect(720, 0, 1800, 1080);
            } else {
                area = new Rect(0, 0, 1080, 1080);
            }
            if (isMovieFill) {
                area.left = 0;
                area.right = 2520;
            }
        } else if (orientation == Orientation.LANDSCAPE) {
            if (align == Paint.Align.CENTER) {
                area = new Rect(420, 0, 1500, 1080);
            } else {
                area = new Rect(0, 0, 1080, 1080);
            }
            if (isMovieFill) {
                area.left = 0;
                area.right = 1920;
            }
        } else if (orientation == Orientation.PORTRAIT) {
            // Portrait areas span the full 1080 width and move vertically instead; here y runs
            // from 420 to 1500, 1080 tall.
            area = new Rect(0, 420, 1080, 1500);
        } else if (orientation == Orientation.ULTRA_WIDE_PORT) {
            DecorationType deco = ProjectHelper.getTextDecoration(proj);
            // The DT_14 decoration moves the 1080-tall area down to y 900..1980, while other
            // decorations use 720..1800.
            if (deco == DecorationType.DT_14) {
                area = new Rect(0, 900, 1080, 1980);
            } else {
                area = new Rect(0, 720, 1080, 1800);
            }
        } else {
            area = new Rect(0, 0, 1080, 1080);
        }

        // Title and subtitle come from the project itself, and the chosen orientation, possibly
        // the forced one, drives the layout.
        OverlayIntervalLayouter.setupTextInterval(
                ctx, proj.title(), proj.subTitle(),
                titleTexts,
                area,
                orientation);

        List<VisualIntervalBase> mainParsed = proj.mainTrackIntervals();
        // setUpText runs only when collectChildIntervals returns true, but the track is written
        // back either way.
        if (IntervalUtil.collectChildIntervals(ctx, mainParsed)) {
            IntervalUtil.setUpText(
                    ctx,
                    mainParsed,
                    orientation);
        }
        proj.replaceMainTrackIntervals(mainParsed);

        if (IntervalUtil.collectChildIntervals(ctx, overlayParsed)) {
            IntervalUtil.setUpText(
                    ctx,
                    overlayParsed,
                    orientation);
        }
        proj.replaceOverlayTrackIntervals(overlayParsed);
    }
}
