/*
 * Pairs a content id string with a separately stored length. The two fields are set independently.
 */
package com.draratro.livecomic;

public class SdpContentID {
    
    String contentID;               /**< Content ID.*/
    /**
     * setContentID does not update this, so it can differ from the string's length unless set to
     * match.
     */
    int contentIDLength;        /**< Content ID length.*/
    
    public String getContentID() {
        return contentID;
    }
    public int getContentIDLength() {
        return contentIDLength;
    }

    public void setContentID(String contentID) {
        this.contentID = contentID;
    }
    public void setContentIDLength(int contentIDLength) {
        this.contentIDLength = contentIDLength;
    }
    
}
