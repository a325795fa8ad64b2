/*
 * Lets an item such as a picked content build its own visual interval for a given content slot and
 * movie orientation.
 */
package com.velnenor.moviecreator.rmm.highlight;

import android.content.Context;

import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;

public interface IVisualIntervalBaseCreator {

    VisualIntervalBase createVisualIntervalBase(Context context,
                                                ContentSlot slot, Orientation orientation);
}
