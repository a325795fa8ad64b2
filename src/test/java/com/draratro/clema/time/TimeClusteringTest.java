package com.draratro.clema.time;

import static org.junit.Assert.assertEquals;

import com.draratro.clema.Cluster;
import com.draratro.clema.Clustering;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TimeClusteringTest {
    private static final long HOUR = 3600;
    private static final long DAY = 24 * HOUR;

    /** The layer that EventCluster sets: merge under ~16 h, split over 4 days, 2.6 sd between. */
    private static List<List<Long>> cluster(long... times) {
        Clustering clustering = new TimeClustering();
        clustering.create(null);
        clustering.setExceptionLevel(1);
        clustering.initializeInstance();
        LayerParameter layer = new LayerParameter();
        layer.setForce_merge_td(58492);
        layer.setForce_split_td(4 * DAY);
        layer.setThreshold_sd(2.6f);
        TimeParameter param = new TimeParameter();
        param.addParam(layer);
        clustering.setParameter(param);
        for (int id = 0; id < times.length; id++) {
            TimeContent content = new TimeContent();
            content.setId(id);
            content.setTime(times[id]);
            clustering.insertContent(content);
        }
        clustering.doClustering();
        Cluster root = clustering.getCluster();
        List<List<Long>> events = new ArrayList<>();
        for (int i = 0; i < root.getChildrenNum(); i++) {
            List<Long> ids = new ArrayList<>();
            for (int j = 0; j < root.getChild(i).getChildrenNum(); j++) {
                ids.add(root.getChild(i).getChild(j).getId());
            }
            events.add(ids);
        }
        clustering.finalizeInstance();
        clustering.dispose();
        return events;
    }

    @Test
    public void contentsAreGroupedIntoEventsByTheirTimeGaps() {
        long day0 = 1_700_000_000L;
        // A morning on day 0, the next morning (22 h after the last shot,
        // far above the other gaps) and a trip six days later (over the forced split).
        assertEquals(Arrays.asList(Arrays.asList(0L, 1L, 2L, 3L), Arrays.asList(4L, 5L),
                Arrays.asList(6L, 7L)),
                cluster(day0, day0 + 300, day0 + 1200, day0 + 2 * HOUR + 1200,
                        day0 + DAY, day0 + DAY + 600,
                        day0 + 7 * DAY, day0 + 7 * DAY + 1800));
        // Inserted out of order, and 12 h apart: under the merge distance.
        assertEquals(Arrays.asList(Arrays.asList(1L, 0L, 2L)),
                cluster(day0 + 300, day0, day0 + 12 * HOUR));
        // A photo every 20 hours: above the merge distance, but no gap stands out.
        assertEquals(1, cluster(day0, day0 + 20 * HOUR, day0 + 40 * HOUR, day0 + 60 * HOUR).size());
    }
}
