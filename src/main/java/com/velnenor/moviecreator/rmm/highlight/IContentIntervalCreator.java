/*
 * Declares one factory method that builds a ContentInterval from a ContentSlot, with the target
 * Orientation supplied by the caller.
 */
package com.velnenor.moviecreator.rmm.highlight;

import com.velnenor.moviecreator.rmm.project.ContentInterval;
import com.velnenor.moviecreator.rmm.project.Orientation;

public interface IContentIntervalCreator {
    ContentInterval createContentInterval(
            ContentSlot contentSlot,
            Orientation orientation);
}
