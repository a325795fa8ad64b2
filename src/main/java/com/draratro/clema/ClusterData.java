/*
 * Marker interface with no members; TimeData implements it to carry a single time value.
 */
package com.draratro.clema;

public interface ClusterData {
}
