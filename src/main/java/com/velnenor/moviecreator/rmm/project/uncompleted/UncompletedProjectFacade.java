/*
 * Static entry points that read and write uncompleted projects and their picked contents through a
 * ContentResolver, passing most calls straight to UncompletedProjectDbAccessor. Project rows are
 * built by UncompletedProjectFactory and content rows by UncompletedPickedContentFactory. The
 * facade itself filters by pick method, converts stored contents into ContentInfo arrays and
 * converts PickedContent into stored rows. A latest project is built with the past flag false and
 * a past one with the flag true.
 */
package com.velnenor.moviecreator.rmm.project.uncompleted;

import android.content.ContentResolver;
import android.net.Uri;

import com.velnenor.moviecreator.rmm.highlight.ContentInfo;
import com.velnenor.moviecreator.rmm.highlight.PickMethod;
import com.velnenor.moviecreator.rmm.highlight.PickedContent;
import com.velnenor.moviecreator.rmm.highlight.PickedPhoto;
import com.velnenor.moviecreator.rmm.highlight.PickedVideo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UncompletedProjectFacade {
    public static int deleteLatestUncompletedProject(ContentResolver resolver) {
        return UncompletedProjectDbAccessor.deleteLatestUncompletedProject(resolver);
    }

    public static int deleteUncompletedProject(ContentResolver resolver, long projectId) {
        return UncompletedProjectDbAccessor.deleteUncompletedProject(resolver, projectId);
    }

    public static int deletePickedContents(ContentResolver resolver, long projectId) {
        // The selection text is built from the long id, so projectId 7 gives
        // "uncompleted_project_id = 7". The accessor receives both the id and this selection.
        return UncompletedProjectDbAccessor.deleteUncompletedPickedContent(resolver, projectId,
                "uncompleted_project_id = " + projectId
        );
    }

    public static int deleteLowPriorityContents(ContentResolver resolver, long projectId) {
        // Narrows the project selection to AUTO_PICKED rows, so the project's manually picked
        // contents stay. For example, id 7 gives "uncompleted_project_id = 7 AND pick_method = "
        // followed by AUTO_PICKED.val.
        return UncompletedProjectDbAccessor.deleteUncompletedPickedContent(resolver, projectId,
                "uncompleted_project_id = " + projectId
                        + " AND pick_method = "
                        + PickMethod.AUTO_PICKED.val);
    }

    public static long getLatestUncompletedProjectId(ContentResolver resolver) {
        return UncompletedProjectDbAccessor.getLatestUncompletedProjectId(resolver);
    }

    public static UncompletedProject getUncompletedProjectsWithContents(ContentResolver resolver, long projectId) {
        return UncompletedProjectDbAccessor.getUncompletedProjectsWithContents(resolver, projectId);
    }

    public static Set<UncompletedProject> getPastUncompletedProjectsWithContents(ContentResolver resolver) {
        return UncompletedProjectDbAccessor.getPastUncompletedProjectsWithContents(resolver);
    }

    /**
     * Splits the project's contents by pick method. With isManual true it keeps every content
     * whose method is not AUTO_PICKED; with false it keeps only AUTO_PICKED ones. When the
     * accessor returns null for the project, the result is an empty set.
     */
    public static Set<UncompletedProject.UncompletedPickedContent> getPickedContents(ContentResolver resolver, long projectId, boolean isManual) {
        Set<UncompletedProject.UncompletedPickedContent> set = new HashSet<>();
        final UncompletedProject uncompletedProject = UncompletedProjectDbAccessor.getUncompletedProjectWithContents(resolver, projectId);

        if (uncompletedProject != null) {
            for (UncompletedProject.UncompletedPickedContent content : uncompletedProject.pickedContents) {
                if (isManual) {
                    if (content.pickMethod != PickMethod.AUTO_PICKED) {
                        set.add(content);
                    }
                } else if (content.pickMethod == PickMethod.AUTO_PICKED) {
                    set.add(content);
                }
            }
        }

        return set;
    }

    /**
     * Copies each content's type, uri, data, taken date, cut start and pick method into a
     * ContentInfo. A null set gives an empty array, not null, and the array order follows the
     * set's iteration order.
     */
    public static ContentInfo[] uncompletedPickedContent2ContentInfo(Set<UncompletedProject.UncompletedPickedContent> contents) {
        ContentInfo[] result = new ContentInfo[0];
        if (contents != null) {
            List<ContentInfo> infos = new ArrayList<>();
            for (UncompletedProject.UncompletedPickedContent content : contents) {
                infos.add(new ContentInfo(content.type, content.uri, content.data, content.dateTaken, content.cutStartMs, content.pickMethod));
            }
            result = infos.toArray(new ContentInfo[infos.size()]);
        }
        return result;
    }

    public static boolean isLatestEvent(ContentResolver resolver, long projectId) {
        // True only when projectId equals the id the accessor reports as latest.
        return getLatestUncompletedProjectId(resolver) == projectId;
    }

    public static Uri insertUncompletedProject(ContentResolver resolver, int numberOfSlots, int maxSlotDuration) {
        // Stores a new latest project with id -1, an empty title and subtitle, and the past flag
        // false.
        return UncompletedProjectDbAccessor.insertUncompletedProject(resolver, UncompletedProjectFactory.createLatestUncompletedProject(numberOfSlots, maxSlotDuration));
    }

    public static int updateUncompletedProject(ContentResolver resolver, long projectId, String projectTitle, String projectSubTitle, int numberOfSlots, int maxSlotDuration) {
        // Overwrites the project row with the given values and marks it past, because
        // createPastUncompletedProject passes true for the flag. Returns the accessor's update
        // count.
        return UncompletedProjectDbAccessor.updateUncompletedProject(resolver, UncompletedProjectFactory.createPastUncompletedProject(projectId, projectTitle, projectSubTitle, numberOfSlots, maxSlotDuration));
    }

    public static Uri insertPastUncompletedProject(ContentResolver resolver, String title, String subTitle, int numberOfSlots, int maxSlotDuration) {
        // Like insertUncompletedProject, but stores a past project carrying a title and subtitle.
        // The id -1 is passed, as for a new latest project.
        return UncompletedProjectDbAccessor.insertUncompletedProject(resolver, UncompletedProjectFactory.createPastUncompletedProject(-1L, title, subTitle, numberOfSlots, maxSlotDuration));
    }

    /**
     * Counts every content handed to the accessor, whether or not its insert succeeds, and a null
     * list gives 0. Each content is converted with pastProjectId as its project.
     */
    public static int insertPickedContents(ContentResolver resolver, long pastProjectId, List<PickedContent> pickedList) {
        int count = 0;
        if (pickedList != null) {
            for (PickedContent content : pickedList) {
                UncompletedProjectDbAccessor.insertUncompletedPickedContent(resolver, pickedContent2UncompletedPickedContent(pastProjectId, content));
                ++count;
            }
        }
        return count;
    }

    /**
     * Inserts the automatically picked photos and videos of the sets (either may be null); the
     * manually picked ones are already stored. Returns the number of insert calls made.
     */
    public static int insertAutoPickedContents(ContentResolver resolver, long projectId, Set<PickedPhoto> photos, Set<PickedVideo> videos) {
        List<PickedContent> autoPicked = new ArrayList<>();
        // Arrays.asList lets one loop walk both sets, and a null set is skipped instead of
        // iterated.
        for (Set<? extends PickedContent> contents : Arrays.asList(photos, videos)) {
            if (contents != null) {
                for (PickedContent content : contents) {
                    if (content.pickMethod == PickMethod.AUTO_PICKED) {
                        autoPicked.add(content);
                    }
                }
            }
        }
        // Auto-picked photos are queued before videos. For example, 2 auto-picked photos and 1
        // auto-picked video among 5 contents give 3 inserts.
        return insertPickedContents(resolver, projectId, autoPicked);
    }

    public static void insertContent(ContentResolver resolver, long projectId, ContentInfo content) {
        // Maps the ContentInfo getters into the factory's argument order and stores the row under
        // projectId.
        UncompletedProjectDbAccessor.insertUncompletedPickedContent(resolver, UncompletedPickedContentFactory.createUncompletedPickedContent(content.getUri(), content.getData(), content.getTakenDate(), content.getContentType(), content.getCutVideoStartTime(), projectId, content.getPickMethod()));
    }

    public static void deleteContent(ContentResolver resolver, UncompletedProject.UncompletedPickedContent content) {
        UncompletedProjectDbAccessor.deleteUncompletedPickedContent(resolver, content);
    }

    /**
     * Photo is the default type, with a cut start of 0. Only a PickedVideo becomes VIDEO and
     * carries its startMs, so a video starting at 1500 ms is stored with cutStartMs 1500.
     */
    private static UncompletedProject.UncompletedPickedContent pickedContent2UncompletedPickedContent(long projectId, PickedContent content) {
        ContentInfo.ContentType videoType = ContentInfo.ContentType.PHOTO;
        int cutStartMs = 0;
        if (content instanceof PickedVideo) {
            videoType = ContentInfo.ContentType.VIDEO;
            cutStartMs = ((PickedVideo) content).startMs;
        }
        return UncompletedPickedContentFactory.createUncompletedPickedContent(content.uri, content.data, content.takenDate(), videoType, cutStartMs, projectId, content.pickMethod);
    }

}
