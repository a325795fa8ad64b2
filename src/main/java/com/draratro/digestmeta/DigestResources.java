/*
 * Collects resources in insertion order. The getter returns the live list itself, so whatever a
 * caller adds through it also changes this object.
 */
package com.draratro.digestmeta;

import java.util.ArrayList;

//Listed resources
public class DigestResources {
       private ArrayList<ResourceBase> listResources = new ArrayList<ResourceBase>();
        
       public ArrayList<ResourceBase> getListResources(){
        return listResources;
       }

       public void addResource(ResourceBase resource){
        listResources.add(resource);
    }
}
