/*
 * Holds one frame's position in time plus an overall score and four per-category scores as plain
 * mutable fields. Each value stays zero until its setter runs, and no setter checks the range a
 * field comment gives.
 */
package com.draratro.digestmeta;

//Frame information
public class DigestFrame {
	private int timestamp;			//timestamp (ms)
	private float digestScore;		//Score information (0.0 – 1.0)
	private float landscapeScore;	//Landscape score
	private float audioScore;		//Audio score
	private float faceScore;		//Face score
	private float imageScore;		//Image score

	public float getDigestScore(){
		return digestScore;
	}
	
	public int getTimestamp(){
		return timestamp;
	}
	
	public float getLandscapeScore(){
		return landscapeScore;
	}
	
	public float getAudioScore(){
		return audioScore;
	}
	
	public float getFaceScore(){
		return faceScore;
	}
	
	public float getImageScore(){
		return imageScore;
	}
	
	public void setTimestamp(int timestamp){
		this.timestamp=timestamp;
	}
	
	public void setDigestScore(float score){
		this.digestScore=score;
	}
	/**
	 * Writes the same field as setDigestScore, so the two are interchangeable and whichever runs
	 * last decides the value.
	 */
	public void setScore(float score){
		this.digestScore=score;
	}
	public void setLandscapeScore(float score){
		this.landscapeScore=score;
	}
	public void setAudioScore(float score){
		this.audioScore=score;
	}
	public void setFaceScore(float score){
		this.faceScore=score;
	}
	public void setImageScore(float score){
		this.imageScore=score;
	}

}
