/*
 * Plain holder of three string identifiers and a start and end offset, stored as public fields.
 */
package com.velnenor.moviecreator.rmm.facebook.model.entity;

/**
 * Entity for VideoEntity
 */

public class VideoEntity {
    public String id;
    public String upload_session_id;
    public String video_id;
    public long start_offset;
    public long end_offset;

}
