package com.draratro.clema;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the tree that Clustering.getCluster returns: the root holds the top-layer clusters,
 * each cluster holds the clusters of the layer below, and a leaf carries the id of one inserted
 * ClusteringContent.
 */
public class Cluster {
	private long id;
	private final List<Cluster> children = new ArrayList<Cluster>();

	public long getId() {
		return id;
	}
	void setId(long id) {
		this.id = id;
	}
	public int getChildrenNum() {
		return children.size();
	}
	public Cluster getChild(int index) {
		return children.get(index);
	}
	void addChild(Cluster child) {
		children.add(child);
	}
}
