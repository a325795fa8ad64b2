package com.velnenor.moviecreator.rmm.facebook.model.entity;

/**
 * The base of the Facebook Event models: the event id and its start and end times.
 */
public class EventModelBase {

    private final long eventId;
    /**
     * Epoch milliseconds. The end time is -1 when the event gave none.
     */
    private final long startTime;
    private final long endTime;

    public EventModelBase(long eventId, long startTime, long endTime) {
        this.eventId = eventId;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getEventId() {
        return eventId;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
