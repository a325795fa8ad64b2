/*
 * A video resource that adds a source path, which can be set and read, and a duration in
 * milliseconds to ResourceBase.
 */
package com.draratro.digestmeta;

//Resource(video)
public class ResourceVideo extends ResourceBase {
       private String src;              //Source path
       private int duration;            //Duration (ms)

       public String getSrc(){
        return src;
       }

       public void setSrc(String src){
        this.src=src;
       }

       public void setDuration(int duration){
        this.duration=duration;
       }
}
