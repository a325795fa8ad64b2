package com.draratro.clema;

// definition of the interface for each clustering extension
public interface ClusteringParameter {
	
}
