package com.draratro.digestmeta;

//Resource information
public class ResourceBase {
       /**
        * Kept as text; nothing here checks that it holds a number.
        */
       protected String resource_id;           //Resource ID (integer value starting from 1)
       
       public String getResource_id() {
              return resource_id;
       }
       public void setResource_id(String resource_id) {
              this.resource_id = resource_id;
       }
}
