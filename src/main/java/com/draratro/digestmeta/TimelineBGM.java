/*
 * Timeline entry that adds a selected start and end position to the reference id and start
 * inherited from TimelineObjBase. Neither setter checks that start comes before end.
 */
package com.draratro.digestmeta;

//Storyboard(BGM)
public class TimelineBGM extends TimelineObjBase {
    private int sel_start;              //Start position (ms)
    private int sel_end;                //End position (ms)
    
    public int getSel_start(){
        return sel_start;
       }
       
    public int getSel_end(){
        return sel_end;
       }
    
    public void setSel_start(int sel_start){
        this.sel_start=sel_start;
       }
    
    public void setSel_end(int sel_end){
        this.sel_end=sel_end;
       }
    
    
}
