/*
 * Describes one input file by id, type and timestamp, and keeps its frames in the order addFrame
 * receives them.
 */
package com.draratro.digestmeta;

import java.util.ArrayList;

//File information
public class DigestVideoFile {
	private int contentID;			//Content ID
	/**
	 * Nothing here sets a default, so this stays null until setContentType is called.
	 */
	private String contentType;		//Content type (video (default), image, audio)
	private int timestamp;			//Time stamp
	private ArrayList<DigestFrame> digestFrames=new ArrayList<DigestFrame>();			//Frame list

	
	public int getContentID(){
		return contentID;
	}
	
	public String getContentType(){
		return contentType;
	}
	
	public int getTimestamp(){
		return timestamp;
	}
	
	/**
	 * Returns the live list, so callers see frames added later and can change it directly.
	 */
	public ArrayList<DigestFrame> getDigestFrames(){
		return digestFrames;
	}
	
	public void setContentID(int contentID){
		this.contentID=contentID;
	}
	
	public void setContentType(String contentType){
		this.contentType=contentType;
	}
	
	public void setTimestamp(int timestamp){
		this.timestamp=timestamp;
	}

	public void addFrame(DigestFrame frame){
		digestFrames.add(frame);
	}
}
