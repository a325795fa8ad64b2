/*
 * Common base for timeline entries, holding a reference id and a start position. The reference id
 * is protected, so subclasses can write it directly as well as through setRefId.
 */
package com.draratro.digestmeta;

//Storyboard(base)
public class TimelineObjBase {
       protected String ref_id;           //Reference ID
       private int start;              //Start position (ms)
        
    public String getRef_id(){
        return ref_id;
       }
       
    public int getStart(){
        return start;
       }
       
       public void setRefId(String ref_id){
        this.ref_id=ref_id;
       }
       
      public void setStart(int start){
        this.start=start;
       }
}
