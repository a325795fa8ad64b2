package com.draratro.livecomic;

public class SdpDigestScore {
    
    /**
     * Holds the given SdpContentID itself; getter and setter pass the same object, not a copy.
     */
    SdpContentID contentID; /**< Output content ID.*/
    float digestScore;   /**< Digest score of each of the picked up photo */
    
    public SdpContentID getSdpContentID() {
        return contentID;
    }
    public float getDigestScore() {
        return digestScore;
    }

    public void setSdpContentID(SdpContentID contentID) {
        this.contentID = contentID;
    }
    public void setDigestScore(float digestScore){
        this.digestScore = digestScore;
    }

}
