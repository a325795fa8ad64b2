package com.draratro.livecomic;

/**
 * Keep apart from SdcConfigKey: these share the SDC_CFG_ prefix but are photo picker keys.
 */
public class SdpConfigKey {
	// Common configuration key
	public static final int SDC_CFG_PHOTO_SCORING_MODE = 268435731;	// Photo scoring mode (0: default, 1: import history oriented)
	public static final int SDC_CFG_PHOTO_NUM_PER_EVENT_CLUSTER = 268435732;	// Maximum Number of pictures to pick up in one event cluster

}
