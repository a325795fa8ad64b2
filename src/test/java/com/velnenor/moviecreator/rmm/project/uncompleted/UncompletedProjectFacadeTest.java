/*
 * Checks the uncompleted-project store through UncompletedProjectFacade. A project gets one
 * selected photo and one auto-picked video. Deleting low-priority contents must then remove the
 * auto pick and keep the selected photo.
 */
package com.velnenor.moviecreator.rmm.project.uncompleted;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;

import com.velnenor.moviecreator.rmm.highlight.ContentInfo;
import com.velnenor.moviecreator.rmm.highlight.PickMethod;
import com.velnenor.moviecreator.rmm.util.UriUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class UncompletedProjectFacadeTest {

    @Test
    public void automaticPicksOfTheLatestEventAreReplacedAndManualPicksStay() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Clears the latest uncompleted project first, so the one inserted next is the latest and
        // isLatestEvent can be checked.
        UncompletedProjectFacade.deleteLatestUncompletedProject(resolver);
        // UriUtil.getId takes the row id from the URI that the insert returns.
        long id = UriUtil.getId(UncompletedProjectFacade.insertUncompletedProject(resolver, 10, 3000));
        UncompletedProjectFacade.insertContent(resolver, id, new ContentInfo(
                ContentInfo.ContentType.PHOTO, "content://media/external/images/media/1",
                "/sdcard/a.jpg", 1000L, 0, PickMethod.SELECTED));
        UncompletedProjectFacade.insertContent(resolver, id, new ContentInfo(
                ContentInfo.ContentType.VIDEO, "content://media/external/video/media/2",
                "/sdcard/b.mp4", 2000L, 500, PickMethod.AUTO_PICKED));

        UncompletedProjectFacade.deleteLowPriorityContents(resolver, id);

        assertTrue(UncompletedProjectFacade.isLatestEvent(resolver, id));
        // With true the facade returns the selected content, here the one photo at /sdcard/a.jpg;
        // with false it returns an empty set once the auto pick is deleted.
        Set<UncompletedProject.UncompletedPickedContent> manual =
                UncompletedProjectFacade.getPickedContents(resolver, id, true);
        assertEquals(1, manual.size());
        assertEquals("/sdcard/a.jpg", manual.iterator().next().data);
        assertTrue(UncompletedProjectFacade.getPickedContents(resolver, id, false).isEmpty());
    }
}
