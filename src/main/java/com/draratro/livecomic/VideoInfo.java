/*
 * Holds one video's SonyVideoMeta together with its content id and dateTaken value, all set by the
 * constructor.
 */
package com.draratro.livecomic;

public class VideoInfo {
	public SonyVideoMeta svmfInfo = null;
	public String contentID = "";
	public int date_taken = 0;

	public VideoInfo(SonyVideoMeta svmf, String contentId, int dateTaken) {
		svmfInfo = svmf;
		contentID = contentId;
		date_taken = dateTaken;
	}

}
