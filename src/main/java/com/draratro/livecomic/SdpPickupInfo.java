/*
 * Holds the outcome of a photo pick: two arrays with separately stored counts. The array getters
 * and setters clone, which copies the array but shares its elements.
 */
package com.draratro.livecomic;

public class SdpPickupInfo {
    
    /**
     * These counts are never derived from the arrays, so they can differ from the arrays' actual
     * lengths.
     */
    int outputPhotoIDListLength;    /**< Output content ID list length.*/
    int outputDigestScoreListLength;   /**< Output digest score list length.*/
    SdpContentID[] outputPhotoIDList;         /**< Output content ID list.*/
    SdpDigestScore[] outputDigestScoreList; /**< Output digest score list.*/
    
    public int getOutputPhotoIDListLength() {
        return outputPhotoIDListLength;
    }
    
    public int getOutputDigestScoreListLength() {
        return outputDigestScoreListLength;
    }

    /**
     * Before a list has been set the field is null, and this clone throws NullPointerException.
     */
    public SdpContentID[] getOutputPhotoIDList() {
        return this.outputPhotoIDList.clone();
    }
    public SdpDigestScore[] getOutputDigestScoreList() {
        return this.outputDigestScoreList.clone();
    }

    public void setOutputPhotoIDList(SdpContentID[] outputPhotoIDList) {
        this.outputPhotoIDList = outputPhotoIDList.clone();
    }
    public void setOutputDigestScoreList(SdpDigestScore[] outputDigestScoreList){
        this.outputDigestScoreList = outputDigestScoreList.clone();
    }

}
