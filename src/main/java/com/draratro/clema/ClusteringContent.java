/*
 * Content given to the clustering engine must offer a settable long id.
 */
package com.draratro.clema;

public interface ClusteringContent {

	public void setId(long id);
	public long getId();
	
}
