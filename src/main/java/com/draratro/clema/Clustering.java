/*
 * Keeps a long handle to one clustering instance and offers instance methods that each pass that
 * handle to a protected static counterpart. Some of those statics are declared native, while the
 * rest forward to ClemaNative. A subclass loads its libraries in its constructor and sets the
 * handle in create(type). This class does not check the handle and enforces no call order.
 */
package com.draratro.clema;

import java.util.List;

/**
 * Java side of a native clustering engine. Each public method hands the stored handle to the
 * matching static native method. The native libraries aren't to be had: the methods that the app
 * calls go to ClemaNative, the stand-in in stubs/, and the others stay native.
 */
public abstract class Clustering {

	/**
	 * Zero until a subclass's create stores the value from createInstance; every instance method
	 * sends the current value, and dispose leaves the field unchanged.
	 */
	protected long handle = 0;

	// native methods
	protected static native int	 getExceptionLevel(long handle);
	protected static void setExceptionLevel(int level, long handle) { ClemaNative.setExceptionLevel(level, handle); }
	protected static long disposeInstance(long handle) { return ClemaNative.disposeInstance(handle); }
	protected static long initializeInstance(long handle) { return ClemaNative.initializeInstance(handle); }
	protected static long finalizeInstance(long handle) { return ClemaNative.finalizeInstance(handle); }
	protected static long setParameter(ClusteringParameter param, long handle) { return ClemaNative.setParameter(param, handle); }
	protected static native ClusteringParameter getParameter(long handle);
	protected static native byte[] getResult(long handle);
	protected static Cluster getCluster(long handle) { return ClemaNative.getCluster(handle); }
	protected static native long prepareInsert(int num, long handle);
	protected static long insertContent(ClusteringContent content, long handle) { return ClemaNative.insertContent(content, handle); }
	protected static native long insertContentList(List<ClusteringContent> contentList, long handle);
	protected static native long insertCluster(Cluster cluster, long handle);
	protected static native long insertClusterList(List<Cluster> clusterList, long handle);
	protected static native long removeContent(int num, long handle);
	protected static native long removeAllContents(long handle);
	protected static long doClustering(long handle) { return ClemaNative.doClustering(handle); }
	
	public abstract void create(String type);

	/**
	 * An UnsatisfiedLinkError is only printed to standard error and not rethrown, so a constructor
	 * that loads several libraries still finishes and tries each of the others.
	 */
	protected void loadLibrary(String library) {
		try {
			System.loadLibrary(library);
		} catch (UnsatisfiedLinkError e) {
			System.err.println("Native code library failed to load.\n" + e);
		}
	}

	public int getExceptionLevel() {
		return getExceptionLevel(this.handle);
	}
	public void setExceptionLevel(int level) {
		setExceptionLevel(level, this.handle);
	}
	/**
	 * Returns whatever disposeInstance returns for the current handle; the field keeps its old
	 * value afterwards.
	 */
	public long dispose() {
		return disposeInstance(this.handle);
	}
	public long initializeInstance() {
		return initializeInstance(this.handle);
	}
	public long finalizeInstance() {
		return finalizeInstance(this.handle);
	}
	public long setParameter(ClusteringParameter param) {
		return setParameter(param, this.handle);
	}
	public ClusteringParameter getParameter() {
		return getParameter(this.handle);
	}
	public byte[] getResult() {
		return getResult(this.handle);
	}
	public Cluster getCluster() {
		return getCluster(this.handle);
	}
	public long prepareInsert(int num) {
		return prepareInsert(num, this.handle);
	}
	public long insertContent(ClusteringContent content) {
		return insertContent(content, this.handle);
	}
	public long insertContentList(List<ClusteringContent> contentList) {
		return insertContentList(contentList, this.handle);
	}
	public long insertCluster(Cluster cluster) {
		return insertCluster(cluster, this.handle);
	}
	public long insertClusterList(List<Cluster> clusterList) {
		return insertClusterList(clusterList, this.handle);
	}
	public long removeContent(int num) {
		return removeContent(num, this.handle);
	}
	public long removeAllContents() {
		return removeAllContents(this.handle);
	}
	public long doClustering() {
		return doClustering(this.handle);
	}

	// default (stub) methods
	public Cluster getNode(Cluster cluster) {
		// getNode, getNext and getLeaf return null here, and the two counters return -1. A real
		// result needs an override in a subclass, and TimeClustering does not override them.
		return null;
	}
	public Cluster getNext(Cluster cluster) {
		return null;
	}
	public List<Cluster> getLeaf(Cluster cluster) {
		return null;
	}
	public long getNumOfLeaf(Cluster cluster) {
		return -1;
	}
	public long getNumOfNode(Cluster cluster) {
		return -1;
	}
}
