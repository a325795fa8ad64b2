package com.draratro.clema;

import com.draratro.clema.time.LayerParameter;
import com.draratro.clema.time.TimeCluster;
import com.draratro.clema.time.TimeContent;
import com.draratro.clema.time.TimeParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native time clustering libraries (jclema_tec, clema_tec) that
 * com.draratro.clema.Clustering and clema.time.TimeClustering call. It holds one engine per handle
 * and does the time clustering in Java, only for the calls that the app makes.
 *
 * Each layer of TimeParameter groups the nodes of the layer below (first the contents, sorted by
 * time) into clusters: a gap longer than force_split_td always splits, a gap up to force_merge_td
 * never does, and in between a segment is split at its longest gap when that gap lies more than
 * threshold_sd standard deviations above the mean of the segment's other gaps (or when there is no
 * other gap). maximum_leaf_num and maximum_cluster_num, when not 0, split the fullest cluster or
 * merge across the shortest split until they hold. The root of the result holds the top layer.
 */
public final class ClemaNative {
	private static final Map<Long, ClemaNative> INSTANCES = new HashMap<Long, ClemaNative>();
	private static long sNextHandle = 1;

	private TimeParameter mParameter = new TimeParameter();
	private final List<TimeContent> mContents = new ArrayList<TimeContent>();
	private Cluster mResult;

	private static final class Node {
		final Cluster cluster;
		final long start;
		final long end;
		final int leaves;

		Node(Cluster cluster, long start, long end, int leaves) {
			this.cluster = cluster;
			this.start = start;
			this.end = end;
			this.leaves = leaves;
		}
	}

	private ClemaNative() {
	}

	public static synchronized long createInstance(String type) {
		long handle = sNextHandle++;
		INSTANCES.put(handle, new ClemaNative());
		return handle;
	}

	private static synchronized ClemaNative get(long handle) {
		ClemaNative engine = INSTANCES.get(handle);
		if (engine == null) {
			throw new IllegalStateException("no clustering instance for handle " + handle);
		}
		return engine;
	}

	static void setExceptionLevel(int level, long handle) {
		get(handle);
	}

	static synchronized long disposeInstance(long handle) {
		return INSTANCES.remove(handle) != null ? 0 : -1;
	}

	static long initializeInstance(long handle) {
		ClemaNative engine = get(handle);
		engine.mContents.clear();
		engine.mResult = null;
		return 0;
	}

	static long finalizeInstance(long handle) {
		return initializeInstance(handle);
	}

	static long setParameter(ClusteringParameter param, long handle) {
		get(handle).mParameter = (TimeParameter) param;
		return 0;
	}

	static long insertContent(ClusteringContent content, long handle) {
		get(handle).mContents.add((TimeContent) content);
		return 0;
	}

	static Cluster getCluster(long handle) {
		return get(handle).mResult;
	}

	static long doClustering(long handle) {
		ClemaNative engine = get(handle);
		List<TimeContent> contents = new ArrayList<TimeContent>(engine.mContents);
		Collections.sort(contents, new Comparator<TimeContent>() {
			@Override
			public int compare(TimeContent a, TimeContent b) {
				return Long.compare(a.getTime(), b.getTime());
			}
		});
		List<Node> nodes = new ArrayList<Node>();
		for (TimeContent content : contents) {
			Cluster leaf = new TimeCluster();
			leaf.setId(content.getId());
			nodes.add(new Node(leaf, content.getTime(), content.getTime(), 1));
		}
		List<LayerParameter> layers = engine.mParameter.getLayerParamList();
		if (layers == null || layers.isEmpty()) {
			layers = Collections.singletonList(new LayerParameter());
		}
		for (LayerParameter layer : layers) {
			nodes = group(nodes, layer);
		}
		Cluster root = new TimeCluster();
		for (Node node : nodes) {
			root.addChild(node.cluster);
		}
		engine.mResult = root;
		return 0;
	}

	/** Groups time-ordered nodes into the clusters of one layer. */
	private static List<Node> group(List<Node> nodes, LayerParameter layer) {
		int gaps = Math.max(nodes.size() - 1, 0);
		boolean[] split = new boolean[gaps];
		int from = 0;
		for (int i = 0; i <= gaps; i++) {
			if (i == gaps || (layer.getForce_split_td() > 0 && gap(nodes, i) > layer.getForce_split_td())) {
				if (i < gaps) {
					split[i] = true;
				}
				splitByDeviation(nodes, layer, split, from, i);
				from = i + 1;
			}
		}
		while (layer.getMaximum_leaf_num() > 0) {
			int[] fullest = fullestGroup(nodes, split);
			if (fullest[2] <= layer.getMaximum_leaf_num() || fullest[1] == fullest[0]) {
				break;
			}
			split[longestGap(nodes, split, fullest[0], fullest[1], -1)] = true;
		}
		while (layer.getMaximum_cluster_num() > 0 && countSplits(split) + 1 > layer.getMaximum_cluster_num()) {
			int shortest = -1;
			for (int i = 0; i < gaps; i++) {
				if (split[i] && (shortest < 0 || gap(nodes, i) < gap(nodes, shortest))) {
					shortest = i;
				}
			}
			split[shortest] = false;
		}
		List<Node> groups = new ArrayList<Node>();
		Cluster current = null;
		long start = 0;
		int leaves = 0;
		for (int i = 0; i < nodes.size(); i++) {
			Node node = nodes.get(i);
			if (current == null) {
				current = new TimeCluster();
				start = node.start;
				leaves = 0;
			}
			current.addChild(node.cluster);
			leaves += node.leaves;
			if (i == gaps || split[i]) {
				groups.add(new Node(current, start, node.end, leaves));
				current = null;
			}
		}
		return groups;
	}

	/** Splits nodes first..last (inclusive) at outlying gaps, recursively. */
	private static void splitByDeviation(List<Node> nodes, LayerParameter layer, boolean[] split,
			int first, int last) {
		int longest = longestGap(nodes, split, first, last, layer.getForce_merge_td());
		if (longest < 0) {
			return;
		}
		double sum = 0;
		double squares = 0;
		int others = last - first - 1;
		for (int i = first; i < last; i++) {
			if (i != longest) {
				sum += gap(nodes, i);
				squares += (double) gap(nodes, i) * gap(nodes, i);
			}
		}
		if (others > 0) {
			double mean = sum / others;
			double sd = Math.sqrt(Math.max(squares / others - mean * mean, 0));
			if (gap(nodes, longest) <= mean + layer.getThreshold_sd() * sd) {
				return;
			}
		}
		split[longest] = true;
		splitByDeviation(nodes, layer, split, first, longest);
		splitByDeviation(nodes, layer, split, longest + 1, last);
	}

	/** The longest unsplit gap between nodes first..last that exceeds minimum, or -1. */
	private static int longestGap(List<Node> nodes, boolean[] split, int first, int last, long minimum) {
		int longest = -1;
		for (int i = first; i < last; i++) {
			if (!split[i] && gap(nodes, i) > minimum
					&& (longest < 0 || gap(nodes, i) > gap(nodes, longest))) {
				longest = i;
			}
		}
		return longest;
	}

	/** {first node, last node, leaf count} of the group holding the most leaves. */
	private static int[] fullestGroup(List<Node> nodes, boolean[] split) {
		int[] fullest = {0, 0, 0};
		int first = 0;
		int leaves = 0;
		for (int i = 0; i < nodes.size(); i++) {
			leaves += nodes.get(i).leaves;
			if (i == nodes.size() - 1 || split[i]) {
				if (leaves > fullest[2]) {
					fullest = new int[] {first, i, leaves};
				}
				first = i + 1;
				leaves = 0;
			}
		}
		return fullest;
	}

	private static int countSplits(boolean[] split) {
		int count = 0;
		for (boolean s : split) {
			if (s) {
				count++;
			}
		}
		return count;
	}

	private static long gap(List<Node> nodes, int i) {
		return nodes.get(i + 1).start - nodes.get(i).end;
	}
}
