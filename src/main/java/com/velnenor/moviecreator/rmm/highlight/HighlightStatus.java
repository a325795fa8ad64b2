/*
 * Holds a highlight status that adds a cluster type, the cluster's start and end dates, a delivery
 * date and an optional uncompleted-project ID to HighlightStatusBase. All added fields are final
 * and set only in the constructor.
 */
package com.velnenor.moviecreator.rmm.highlight;

import java.util.Set;

public class HighlightStatus extends HighlightStatusBase {
    /**
     * Holds -1 when the status was built with the constructor that takes no project ID.
     */
    private final long mUncompletedProjectId;
    private final ClusterType mType;
    private final long mClusterStartDate;
    private final long mClusterEndDate;
    private final long mDeliveryDate;

    public HighlightStatus(ClusterType type, Set<ContentInfo> pickedContents, int requiredNum,
            int requiredVideoDuration, long startDate, long endDate, long deliveryDate) {
        // Delegates with -1 as the project ID.
        this(-1, type, pickedContents, requiredNum, requiredVideoDuration,
                startDate, endDate, deliveryDate);
    }

    public HighlightStatus(long uncompletedProjectId, ClusterType type, Set<ContentInfo>
            pickedContents, int requiredNum, int requiredVideoDuration, long startDate, long endDate
            , long deliveryDate) {
        // The picked contents, required count and required video duration are stored by the base
        // class.
        super(pickedContents, requiredNum, requiredVideoDuration);
        mUncompletedProjectId = uncompletedProjectId;
        mType = type;
        mClusterStartDate = startDate;
        mClusterEndDate = endDate;
        mDeliveryDate = deliveryDate;
    }

    /**
     * @return if the cluster has not-completed project in movie creator, then return the ID of the
     * project. Otherwise return -1;
     */
    public long getUncompletedProjectId() {
        return mUncompletedProjectId;
    }

    public ClusterType getClusterType() {
        return mType;
    }

    public long getClusterStartDate() {
        return mClusterStartDate;
    }

    public long getClusterEndDate() {
        return mClusterEndDate;
    }

    public long getDeliveryDate() {
        return mDeliveryDate;
    }

    @Override
    public String toString() {
        // The project ID runs straight into "Type:", for example
        // "mUncompletedProjectId:-1Type:EVENT", followed by the base class's text and then the
        // three dates.
        return "mUncompletedProjectId:" + mUncompletedProjectId + "Type:" + mType
                + super.toString()
                + " ClusterStartDate:" + mClusterStartDate + " ClusterEndDate:" + mClusterEndDate
                + " DeliveryDate:" + mDeliveryDate;
    }
}
