/*
 * A storyboard title entry that adds a title level and a duration in milliseconds to
 * TimelineObjBase.
 */
package com.draratro.digestmeta;

//Storyboard(title)
public class TimelineTitle extends TimelineObjBase {
    private int level;                  //Title level
    private int duration;               //Duration (ms)

    public void setLevel(int level){
        this.level=level;
       }

    public void setDuration(int duration){
        this.duration=duration;
       }
}
