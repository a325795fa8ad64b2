/*
 * Plain holder for one layer's settings: force_merge_td, force_split_td, threshold_sd,
 * maximum_leaf_num and maximum_cluster_num. TimeParameter holds a list of these. The constructor
 * sets every field to zero through its setter, and no setter checks its value, so negative or very
 * large numbers are stored as given.
 */
package com.draratro.clema.time;

public class LayerParameter {
	private long force_merge_td;
	private long force_split_td;
	private float threshold_sd;
	private long maximum_leaf_num;
	private long maximum_cluster_num;
	
	public LayerParameter() {
		setForce_merge_td(0);
		setForce_split_td(0);
		setThreshold_sd(0);
		setMaximum_leaf_num(0);
		setMaximum_cluster_num(0);
	}
	
	public long getForce_merge_td() {
		return force_merge_td;
	}
	public void setForce_merge_td(long force_merge_td) {
		this.force_merge_td = force_merge_td;
	}
	public long getForce_split_td() {
		return force_split_td;
	}
	public void setForce_split_td(long force_split_td) {
		this.force_split_td = force_split_td;
	}
	public float getThreshold_sd() {
		return threshold_sd;
	}
	public void setThreshold_sd(float threshold_sd) {
		this.threshold_sd = threshold_sd;
	}
	public long getMaximum_leaf_num() {
		return maximum_leaf_num;
	}
	public void setMaximum_leaf_num(long maximum_leaf_num) {
		this.maximum_leaf_num = maximum_leaf_num;
	}
	public long getMaximum_cluster_num() {
		return maximum_cluster_num;
	}
	public void setMaximum_cluster_num(long maximum_cluster_num) {
		this.maximum_cluster_num = maximum_cluster_num;
	}
	
}
