package com.draratro.digestmeta;

//Transition type
public class TransitionType {
       private String id;               //Transition type ID
       private String type;             //Transition type name
       private int color;               //Color (ARGB)

       public void setId(String id){
        this.id=id;
       }

       public void setType(String type){
        this.type=type;
       }

       public void setColor(int color){
        this.color=color;
       }
}
