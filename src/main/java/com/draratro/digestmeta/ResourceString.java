/*
 * A string resource that adds a text value to ResourceBase.
 */
package com.draratro.digestmeta;

//Resource(string)
public class ResourceString extends ResourceBase {
       private String value;            //Text

       public void setValue(String value){
        this.value=value;
       }
}
