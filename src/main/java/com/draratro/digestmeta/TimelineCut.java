/*
 * Timeline entry for a cut. It adds a selected range, a volume and a transition type id to the
 * fields inherited from TimelineObjBase, and all of them are stored without range checks.
 */
package com.draratro.digestmeta;

//Storyboard(cut)
public class TimelineCut extends TimelineObjBase {
    private int sel_start;              //Start position (ms)
    private int sel_end;                //End position (ms)
    private float volume;               //Volume information(0-1)
    /**
     * Starts at zero, which by the field's own comment means a new cut has no transition until
     * this is set.
     */
    private int transitionTypeId;       //Transition type ID (0: No transition)
    
    
    public int getSel_start(){
        return sel_start;
       }
       
    public int getSel_end(){
        return sel_end;
       }
    
    public int getTransitionTypeId(){
        return transitionTypeId;
       }
    
    public float getVolume(){
        return volume;
       }
    
    
    public void setSel_start(int sel_start){
        this.sel_start=sel_start;
       }
    
    public void setSel_end(int sel_end){
        this.sel_end=sel_end;
       }
    
    public void setVolume(float volume){
        this.volume=volume;
       }
    
    public void setTransitionTypeId(int transitionTypeId){
        this.transitionTypeId=transitionTypeId;
       }
    
    
}
