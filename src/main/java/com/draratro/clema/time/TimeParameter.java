/*
 * Settings for time clustering that are passed to setParameter. The clustering mode and the
 * local-data mode are stored as the int codes of the nested enums, not as the enums themselves. An
 * optional list of LayerParameter objects is kept alongside them. The defaults are block mode,
 * dispose mode and a null list.
 */
package com.draratro.clema.time;

import com.draratro.clema.ClusteringParameter;

import java.util.ArrayList;
import java.util.List;

public class TimeParameter implements ClusteringParameter {
	
	/**
	 * BLOCK is code 0 and SEQUENTIAL is code 1; getMode gives the int that setClusteringMode
	 * stores.
	 */
	public static enum ClusteringMode {
		CLUSTERING_MODE_BLOCK(0), CLUSTERING_MODE_SEQUENTIAL(1);
		
		private int mode;
		
		ClusteringMode(int mode) {
			setMode(mode);
		}

		public int getMode() {
			return mode;
		}

		public void setMode(int mode) {
			this.mode = mode;
		}
	}
	
	public static enum LocalDataMode {
		LOCALDATA_MODE_KEEP(0), LOCALDATA_MODE_DISPOSE(1);
		
		private int mode;
		
		LocalDataMode(int mode) {
			setMode(mode);
		}

		public int getMode() {
			return mode;
		}

		public void setMode(int mode) {
			this.mode = mode;
		}
	}

	
	/**
	 * Takes any int, so a value that matches no enum constant is stored without complaint.
	 */
	private	int	clusteringMode;
	private	int	localdataMode;
	private	List<LayerParameter> layerParamList;
	
	public TimeParameter() {
		
		setClusteringMode(ClusteringMode.CLUSTERING_MODE_BLOCK.getMode());
		setLocaldataMode(LocalDataMode.LOCALDATA_MODE_DISPOSE.getMode());
		setLayerParamList(null);
		
	}
	public int getClusteringMode() {
		return clusteringMode;
	}
	public void setClusteringMode(int clusteringMode) {
		this.clusteringMode = clusteringMode;
	}
	public int getLocaldataMode() {
		return localdataMode;
	}
	public void setLocaldataMode(int localdataMode) {
		this.localdataMode = localdataMode;
	}
	public List<LayerParameter> getLayerParamList() {
		return layerParamList;
	}
	public void setLayerParamList(List<LayerParameter> paramlist) {
		this.layerParamList = paramlist;
	}
	/**
	 * The list is created on first use, so a null list, from the constructor or from
	 * setLayerParamList(null), becomes a new ArrayList. A list given earlier is added to in place,
	 * and duplicates and null entries are accepted.
	 */
	public void addParam(LayerParameter param) {
		if (layerParamList == null) {
			layerParamList = new ArrayList<LayerParameter>();
		}
		layerParamList.add(param);
	}

	
}
