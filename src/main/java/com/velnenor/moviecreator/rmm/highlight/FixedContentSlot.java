/*
 * A content slot whose source is fixed in advance: it records the source URI and the start time
 * within that source, beside the duration and effects that go up to ContentSlot.
 */
package com.velnenor.moviecreator.rmm.highlight;

import java.util.ArrayList;

public class FixedContentSlot extends ContentSlot {

    public final String fixedContentSourceUri;
    public final int fixedContentSourceStartTime;

    public FixedContentSlot(
            int duration,
            ArrayList<EffectGenerator> effectList,
            String fixedContentSourceUri,
            int fixedContentSourceStartTime) {
        // Fixed slots always pass 0 as the third ContentSlot argument.
        super(duration, effectList, 0);

        this.fixedContentSourceUri = fixedContentSourceUri;
        this.fixedContentSourceStartTime = fixedContentSourceStartTime;
    }
}
