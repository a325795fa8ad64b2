/*
 * Top-level holder for a score result: two version strings plus an ordered list of files. The
 * versions stay null until set.
 */
package com.draratro.digestmeta;

import java.util.ArrayList;

//XML for Digest Score
public class DigestScore {
       private String formatVersion;
       private String engineVersion;
       /**
        * Created empty so that addVideoFile works at once; setVideoFiles can replace it, and later
        * additions then go into the list that was passed in.
        */
       private ArrayList<DigestVideoFile> videoFiles = new ArrayList<DigestVideoFile>();		//File list


       public String getFormatVersion(){
        return formatVersion;
       }
       
       public String getEngineVersion(){
        return engineVersion;
       }
       
       public ArrayList<DigestVideoFile> getVideoFiles(){
        return videoFiles;
       }

       public void setFormatVersion(String format_version){
        this.formatVersion=format_version;
       }
       
       public void setEngineVersion(String engine_version){
        this.engineVersion=engine_version;
       }

       public void addVideoFile(DigestVideoFile file){
           videoFiles.add(file);
       }
       

       /**
        * Swaps in the caller's list without copying it, so that list and this object share every
        * later change.
        */
       public void setVideoFiles(ArrayList<DigestVideoFile> video_files){
        this.videoFiles=video_files;
   }
}
