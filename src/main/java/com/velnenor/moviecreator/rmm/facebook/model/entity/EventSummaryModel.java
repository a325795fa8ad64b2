package com.velnenor.moviecreator.rmm.facebook.model.entity;

/**
 * The model class of Facebook Event summary article.
 */
public class EventSummaryModel extends EventModelBase {

    private final String title;
    /**
     * This is the number of photos: the size of the Graph API photo data, or the content_count
     * column when read from a cursor.
     */
    private final int count;
    private final String placeName;
    private final String thumbnailSource;
    /**
     * This is in epoch milliseconds. It is 0 when the Graph API gave no updated_time.
     */
    private final long lastUpdatedTime;

    /**
     * Constructs an instance of this class.
     *
     * @param eventId     Event Id.
     * @param title       Title of event.
     * @param count       Photo count in event.
     * @param startTime   Start date and time of event.
     * @param endTime     End date and time of event.
     * @param placeName   Place name of event.
     * @param thumbnailSource Event thumbnail source.
     * @param lastUpdatedTime Last update time
     */
    public EventSummaryModel(long eventId, String title, int count, long startTime, long endTime,
                             String placeName, String thumbnailSource, long lastUpdatedTime) {
        super(eventId, startTime, endTime);
        this.title = title;
        this.count = count;
        this.placeName = placeName;
        this.thumbnailSource = thumbnailSource;
        this.lastUpdatedTime = lastUpdatedTime;
    }

    /**
     * Returns title of event.
     *
     * @return Title of event.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Returns photo count in event.
     *
     * @return Photo count in event.
     */
    public int getCount() {
        return count;
    }

    /**
     * Returns place name of event.
     *
     * @return Place name of event.
     */
    public String getPlaceName() {
        return placeName;
    }

    /**
     * Returns URL of thumbnail.
     *
     * @return Thumbnail URL.
     */
    public String getThumbnailSource() {
        return thumbnailSource;
    }

    /**
     * Get updated time
     *
     * @return updated time
     */
    public long getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    /**
     * Get if event has ended
     *
     * @return true if both start and end time are not in the future
     */
    public boolean isEndedEvent() {
        // Times are epoch milliseconds. Both ends are checked, so an event whose end time is -1
        // (unknown) counts as ended only once its start has passed. For example, a future start
        // with end -1 gives false.
        long today = System.currentTimeMillis();
        return today >= this.getEndTime() && today >= this.getStartTime();
    }
}
