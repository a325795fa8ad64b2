/*
 * A music resource that adds a source path to ResourceBase.
 */
package com.draratro.digestmeta;

//Resource(music)
public class ResourceMusic extends ResourceBase {
       private String src;              //Source path

       public void setSrc(String src){
        this.src=src;
       }
}
