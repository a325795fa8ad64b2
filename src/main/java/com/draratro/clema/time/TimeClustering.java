/*
 * Concrete Clustering whose constructors load native libraries, either two fixed names in order or
 * the names the caller gives. create gets the handle from ClemaNative.createInstance.
 */
package com.draratro.clema.time;

import com.draratro.clema.ClemaNative;
import com.draratro.clema.Clustering;

import java.util.List;

public class TimeClustering extends Clustering {

	// native methods
	protected static long createInstance(String type) { return ClemaNative.createInstance(type); }

	// constructor
	public TimeClustering() {
		
		super.loadLibrary("jclema_tec");
		super.loadLibrary("clema_tec");
		
	}

	public TimeClustering(String lib) {
		
		super.loadLibrary(lib);
		
	}

	public TimeClustering(List<String> libs) {
		
		// Libraries load in list order, and an empty list loads none.
		for(String lib : libs) {
			super.loadLibrary(lib);
		}
		
	}

	// overriding methods
	@Override
	public void create(String type) {
		// Replaces any handle already held; the earlier instance is not disposed here.
		super.handle = createInstance(type);
	}

}
