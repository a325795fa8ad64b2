/*
 * Ties together the version strings and the three storyboard parts: resources, transitions and
 * timeline. Each part is created when the object is built, so its getter returns a usable empty
 * container until a setter replaces it.
 */
package com.draratro.digestmeta;

//XML for Storyboard
public class Storyboard {
       private String formatVersion;
       private String engineVersion;
       /**
        * The setters for these three parts swap in the given object without copying. A reference
        * obtained earlier from a getter then no longer belongs to this storyboard, and changes
        * made through it are not seen here.
        */
       private DigestResources digestResources = new DigestResources();		        //digestResources
       private DigestTransitions digestTransitions = new DigestTransitions();		//digestTransitions
       private DigestTimeline digestTimeline =new DigestTimeline();     			//digestTimeline

       public String getFormatVersion(){
        return formatVersion;
       }
       
       public String getEngineVersion(){
        return engineVersion;
       }

       
       public void setFormatVersion(String format_version){
        this.formatVersion=format_version;
       }
       
       public void setEngineVersion(String engine_version){
        this.engineVersion=engine_version;
       }
       
       public DigestResources getDigestResources() {
              return digestResources;
       }
       public void setDigestResources(DigestResources digestResources) {
              this.digestResources = digestResources;
       }

       public DigestTransitions getDigestTransitions() {
              return digestTransitions;
       }
       public void setDigestTransitions(DigestTransitions digestTransitions) {
              this.digestTransitions = digestTransitions;
       }
       
       public DigestTimeline getDigestTimeline() {
              return digestTimeline;
       }
       public void setDigestTimeline(DigestTimeline digestTimeline) {
              this.digestTimeline = digestTimeline;
       }

}
