/*
 * Checks that an unread status is returned once the given time reaches its own time, and that it
 * moves to the notified list once marked read.
 */
package com.velnenor.moviecreator.rmm.project;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatusDbAccessorTest {

    @Test
    public void aStatusIsDueFromItsTimeUntilItIsRead() {
        Context context = RuntimeEnvironment.getApplication();
        // Clears every stored status first, so the counts below see only the two statuses inserted
        // here.
        StatusDbAccessor.deleteStatus(context);
        StatusDbAccessor.insertStatus(context, new Status(-1L, 7L, 100L, false));
        StatusDbAccessor.insertStatus(context, new Status(-1L, 8L, 500L, false));

        // At time 200 only the status with time 100 is due; the one at 500 is not yet due.
        List<Status> due = StatusDbAccessor.getUnnotifiedStatus(context, 200L);
        assertEquals(1, due.size());
        assertEquals(7L, due.get(0).projectId);
        StatusDbAccessor.updateStatusToRead(context, due);

        List<Status> later = StatusDbAccessor.getUnnotifiedStatus(context, 1000L);
        assertEquals(1, later.size());
        assertEquals(8L, later.get(0).projectId);
        assertEquals(7L, StatusDbAccessor.getNotifiedStatus(context).get(0).projectId);
    }
}
