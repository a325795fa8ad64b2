/*
 * Implements ClusterData with one long time value, which is zero after construction and can be set
 * freely.
 */
package com.draratro.clema.time;

import com.draratro.clema.ClusterData;

public class TimeData implements ClusterData {
	private long time;

	public TimeData() {
		setTime(0);
	}

	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
}
