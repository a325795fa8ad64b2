/*
 * Immutable description of one picked item for project generation: its type, URI, data string,
 * taken date, video cut start and pick method, set once in the constructor and read through
 * getters.
 */
package com.velnenor.moviecreator.rmm.highlight;

import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;

/**
 * Contains the Content information to use for the generating the Movie Creator project.
 */
public class ContentInfo {

    private final ContentType mType;
    private final String mUri;
    private final String mData;
    private final long mTakenDate;
    private final int mVideoCutStartTime;
    private final PickMethod mPickMethod;

    public ContentInfo(ContentType type, String uri, String data, long takenDate,
            int videoCutStartTime, PickMethod pickMethod) {
        mType = type;
        mUri = uri;
        mData = data;
        mTakenDate = takenDate;
        mVideoCutStartTime = videoCutStartTime;
        mPickMethod = pickMethod;
    }

    public ContentType getContentType() {
        return mType;
    }

    public String getUri() {
        return mUri;
    }

    public String getData() {
        return mData;
    }

    public long getTakenDate() {
        return mTakenDate;
    }

    public int getCutVideoStartTime() {
        return mVideoCutStartTime;
    }

    public PickMethod getPickMethod() {
        return mPickMethod;
    }

    @Override
    public String toString() {
        return "mType:"+mType + " uri:"+mUri + " data:"+ mData +
                " TakenDate:"+mTakenDate + " VideoCutStartTime:" + mVideoCutStartTime +
                " VideoCutEndTime:";
    }


    /**
     * Each constant carries an int code, 0 for VIDEO and 1 for PHOTO, which getType uses to map a
     * stored integer back to a type.
     */
    public enum ContentType {
        VIDEO(0),
        PHOTO(1);

        public int val;

        private ContentType(int val) {
            this.val = val;
        }

        /**
         * Scans the constants for a matching code. An unknown code logs a warning and returns
         * VIDEO instead of null or an exception, so getType(1) gives PHOTO while getType(5) gives
         * VIDEO.
         */
        public static ContentType getType(int val) {
            for (ContentType type : ContentType.values()) {
                if (type.val == val) {
                    return type;
                }
            }
            Dog.w(" HLC", DogFood.msg("Missing ContentType '%d'; "
                            + "Return 'VIDEO' by default.", val));
            return ContentType.VIDEO;
        }
    }
}
