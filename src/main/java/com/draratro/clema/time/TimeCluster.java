/*
 * Cluster subtype for time clustering; it adds no members of its own.
 */
package com.draratro.clema.time;

import com.draratro.clema.Cluster;

public class TimeCluster extends Cluster {
}
