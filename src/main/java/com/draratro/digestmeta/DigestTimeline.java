/*
 * Holds a total duration and an ordered list of timeline objects, which can be any subclass of
 * TimelineObjBase.
 */
package com.draratro.digestmeta;

import java.util.ArrayList;

//XML for Storyboard
public class DigestTimeline {
    private int duration;                    //Duration of articles
    private ArrayList<TimelineObjBase> listTimelineObj = new ArrayList<TimelineObjBase>();        //Object List

     public int getDuration(){
        return duration;
       }
       
    public ArrayList<TimelineObjBase> getListTimelineObj(){
        return listTimelineObj;
       }

       public void setDuration(int duration){
        this.duration=duration;
       }

    /**
     * Replaces the list instead of merging, so anything added earlier through addTimelineObj is
     * dropped from this timeline.
     */
    public void setListTimelineObj(ArrayList<TimelineObjBase> tListObj){
        this.listTimelineObj=tListObj;
   }
    
       public void addTimelineObj(TimelineObjBase timelineObj){
        listTimelineObj.add(timelineObj);
    }
}
