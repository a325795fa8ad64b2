/*
 * Builds and lays out a parent-child tree of visual intervals. collectChildIntervals uses
 * parent-child ids stored in the database to attach intervals to their parents and removes the
 * attached ones from the caller's list. setUpText works on each interval's child list: it sorts
 * the children, sends section, overlay and insert texts to OverlayIntervalLayouter one by one, and
 * lays out posted-by and reply texts together as summary texts. Both methods change the intervals
 * passed in.
 */
package com.velnenor.moviecreator.rmm.util;

import android.content.Context;
import android.util.LongSparseArray;

import com.velnenor.moviecreator.rmm.project.ImageTextInterval;
import com.velnenor.moviecreator.rmm.project.IntervalRelationshipDbAccessor;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.OverlayIntervalLayouter;
import com.velnenor.moviecreator.rmm.project.TextInterval;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.moviecreator.rmm.renderer.TextType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IntervalUtil {

    public static boolean collectChildIntervals(Context context, List<? extends VisualIntervalBase> intervals) {
        boolean modified = false;
        // Starts as a copy of every interval and loses each one found to be some interval's child,
        // so what remains are the top-level intervals.
        List<VisualIntervalBase> children = new ArrayList<>(intervals);
        LongSparseArray<VisualIntervalBase> sparseArray = createLongSparseArray(intervals);
        for (VisualIntervalBase interval : intervals) {
            Collection<Long> childIntervalId = IntervalRelationshipDbAccessor.getChildIdsByParentId(context, interval.id());
            for (Long id : childIntervalId) {
                // Only ids present in the given list are attached; relationships to intervals
                // outside it are skipped.
                VisualIntervalBase child = sparseArray.get(id);
                if (child == null) {
                    continue;
                }
                interval.addChildInterval(child);
                children.remove(child);
                modified = true;
            }
        }
        // retainAll keeps the caller's order while dropping attached children, so the list passed
        // in must be modifiable.
        intervals.retainAll(children);
        return modified;
    }

    public static void setUpText(Context context, List<? extends VisualIntervalBase> intervals, Orientation orientation) {
        for (int i = 0; i < intervals.size(); i++) {
            VisualIntervalBase interval = intervals.get(i);
            List<VisualIntervalBase> children = interval.childInterval();
            // Children are ordered with the comparator below before their types are examined, so
            // summaryList keeps that order.
            Collections.sort(children, getComparator());
            boolean hasReply = false;
            boolean hasPostedByMessage = false;
            List<TextInterval> summaryList = new ArrayList<>();
            for (VisualIntervalBase child : children) {
                if (!(child instanceof TextInterval)) {
                    continue;
                }
                TextInterval childCopy = (TextInterval) child;
                TextType.Type type = childCopy.getTextRenderInfo().getTextType().getType();
                // Types not listed here, and children that aren't TextInterval, pass through
                // without any layout.
                switch (type) {
                    case POSTED_BY_MESSAGE :
                        if (i == 0) { // summary texts are skipped for the first interval.
                            continue;
                        }
                        summaryList.add(childCopy);
                        hasPostedByMessage = true;
                        continue;
                    case REPLY_MESSAGE:
                        if (i == 0) { // summary texts are skipped for the first interval.
                            continue;
                        }
                        summaryList.add(childCopy);
                        hasReply = true;
                        continue;
                    case POSTED_BY:
                        if (i == 0) { // summary texts are skipped for the first interval.
                            continue;
                        }
                        summaryList.add(childCopy);
                        continue;
                    case SECTION:
                    case OVERLAY:
                        OverlayIntervalLayouter.setupOverlayText(childCopy, orientation);
                        continue;
                    case INSERT:
                        OverlayIntervalLayouter.setupInsertText(childCopy, orientation);
                        continue;
                }
            }
            // Summary texts are laid out together once per interval, after every child has been
            // seen, so both flags reflect all of that interval's children.
            if (!summaryList.isEmpty()) {
                OverlayIntervalLayouter.setupSummaryTexts(context, summaryList, orientation, hasPostedByMessage, hasReply);
            }
        }
    }

    private static LongSparseArray<VisualIntervalBase> createLongSparseArray(List<? extends VisualIntervalBase> intervals) {
        LongSparseArray<VisualIntervalBase> result = new LongSparseArray<>();
        for (VisualIntervalBase interval : intervals) {
            // A later interval with the same id replaces the earlier one in the lookup.
            result.put(interval.id(), interval);
        }
        return result;
    }

    private static Comparator<VisualIntervalBase> getComparator() {
        return new Comparator<VisualIntervalBase>() {
            @Override
            public int compare(VisualIntervalBase visualIntervalBase, VisualIntervalBase other) {
                // Only the first argument's type is checked: an ImageTextInterval of type
                // POSTED_BY sorts after the other child, and a TextInterval of type
                // POSTED_BY_MESSAGE sorts before another TextInterval; every other pair compares
                // equal, and Collections.sort keeps equal children in their existing order.
                if (visualIntervalBase instanceof ImageTextInterval) {
                    ImageTextInterval imageTextInterval = (ImageTextInterval) visualIntervalBase;
                    if (imageTextInterval.getTextRenderInfo().getTextType().getType() == TextType.Type.POSTED_BY) {
                        return 1;
                    }
                } else if (visualIntervalBase instanceof TextInterval && other instanceof TextInterval) {
                    TextInterval textInterval = (TextInterval) visualIntervalBase;
                    if (textInterval.getTextRenderInfo().getTextType().getType() == TextType.Type.POSTED_BY_MESSAGE) {
                        return -1;
                    }
                } else {
                    return 0;
                }
                return 0;
            }
        };
    }
}
