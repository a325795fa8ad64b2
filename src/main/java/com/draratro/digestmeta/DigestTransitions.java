package com.draratro.digestmeta;

import java.util.ArrayList;

//XML for Storyboard
public class DigestTransitions {
       private ArrayList<TransitionType> listTransitions = new ArrayList<TransitionType>();
        
     //Obtains the list of transitions.
       public ArrayList<TransitionType> getListTransitions(){
        // The live list is returned, so callers can add or remove transitions directly.
        return listTransitions;
       }

     //Add a new transition.
       public void addTransition(TransitionType transition){
        listTransitions.add(transition);
    }
}
