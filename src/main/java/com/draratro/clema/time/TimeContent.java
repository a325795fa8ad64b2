package com.draratro.clema.time;

import com.draratro.clema.ClusteringContent;

/**
 * One item to cluster by time: its caller-set id and its time (in the unit of the layer
 * parameters' time distances).
 */
public class TimeContent extends TimeData implements ClusteringContent {
	private long id;

	public void setId(long id) {
		this.id = id;
	}
	public long getId() {
		return id;
	}
}
