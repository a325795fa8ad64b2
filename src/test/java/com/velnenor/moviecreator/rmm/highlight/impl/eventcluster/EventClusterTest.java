package com.velnenor.moviecreator.rmm.highlight.impl.eventcluster;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.velnenor.moviecreator.rmm.highlight.CameraShots;
import com.velnenor.moviecreator.rmm.testing.TestMediaStore;
import com.velnenor.moviecreator.rmm.highlight.impl.HighlightCluster;
import com.velnenor.moviecreator.rmm.highlight.impl.LocalMetadataFetcher;
import com.velnenor.moviecreator.rmm.highlight.impl.PhotoData;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventClusterTest {
    private static final long MINUTE = 60_000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final TestMediaStore mStore = TestMediaStore.install();

    /**
     * Puts photos taken at the given offsets from start into the MediaStore and returns them as
     * EventCluster groups them, each event as the set of its photos' uris.
     */
    private Set<Set<String>> events(long start, long... offsets) throws Exception {
        for (long offset : offsets) {
            CameraShots.add(mStore, start + offset, 0);
        }
        Set<Set<String>> events = new HashSet<>();
        for (HighlightCluster cluster : new EventCluster().getClusters(
                new LocalMetadataFetcher(), start - DAY, start + 20 * DAY, mApp)) {
            Set<String> uris = new HashSet<>();
            for (PhotoData photo : cluster.photos()) {
                uris.add(photo.uri);
            }
            events.add(uris);
        }
        return events;
    }

    private static Set<String> uris(int... ids) {
        Set<String> uris = new HashSet<>();
        for (int id : ids) {
            uris.add("content://media/external/images/media/" + id);
        }
        return uris;
    }

    @Test
    public void photosAreGroupedIntoEventsByTheGapsBetweenThem() throws Exception {
        long now = System.currentTimeMillis();
        // A morning, the next morning 22 h after its last shot (far above the other gaps), and a
        // trip six days later (over the 4-day forced split).
        assertEquals(new HashSet<>(Arrays.asList(uris(1, 2, 3, 4), uris(5, 6), uris(7, 8))),
                events(now - 30 * DAY, 0, 5 * MINUTE, 20 * MINUTE, 2 * HOUR + 20 * MINUTE,
                        DAY, DAY + 10 * MINUTE, 7 * DAY, 7 * DAY + 30 * MINUTE));

        // 12 h apart is under the merge distance; a shot every 20 h has no gap that stands out.
        assertEquals(1, events(now - 60 * DAY, 0, 5 * MINUTE, 12 * HOUR).size());
        assertEquals(1, events(now - 90 * DAY, 0, 20 * HOUR, 40 * HOUR, 60 * HOUR).size());
    }
}
