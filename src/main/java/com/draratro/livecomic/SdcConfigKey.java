package com.draratro.livecomic;

/**
 * Values are passed unchanged as keys to native setConfig and getConfig, so they must not be
 * renumbered. Each group sits in its own block of 256: 0–1, 257–258, 512, 768–774, 1024–1027,
 * 1280–1284.
 */
public class SdcConfigKey {
	// Common configuration key
	public static final int SDC_CFG_MAIN_TOTAL_DURATION = 0; // Total time of digests (in the order of milliseconds)
	public static final int SDC_CFG_MAIN_DIGEST_MODE = 1; // Digest mode (0: default)
	public static final int SDC_CFG_CLUSTERING_TEC = 512; // Time period of clusterization

	// Configuration key of cutting interface
	public static final int SDC_CFG_CUT_START_MARGIN = 257; // Margin at the beginning of Shot
	public static final int SDC_CFG_CUT_ALL_USE = 258; // Whether to use the whole event cluster

	/**
	 * setConfig takes an int value, so durations and weights under these keys are whole numbers.
	 */
	public static final int SDC_CFG_CUT_MIN_DURATION_SPEECH = 768; // Minimum remaining volume of speech segment
	public static final int SDC_CFG_CUT_MIN_DURATION_LAUGHTER = 769; // Minimum remaining volume of laughter segment
	public static final int SDC_CFG_CUT_MIN_DURATION_CHEERING = 770; // Minimum remaining volume of cheering segment
	public static final int SDC_CFG_CUT_MIN_DURATION_APPLAUSE = 771; // Minimum remaining volume of applause segment
	public static final int SDC_CFG_CUT_MIN_DURATION_MUSIC = 772; // Minimum remaining volume of music segment
	public static final int SDC_CFG_CUT_MIN_DURATION_LANDSCAPE = 773; // Minimum remaining volume of landscape segment
	public static final int SDC_CFG_CUT_MIN_DURATION_FACE = 774; // Minimum remaining volume of face segment

	// Configuration key of weight in the digest score calculation algorithm
	public static final int SDC_CFG_DIGEST_SCORE_WEIGHT_Audio = 1024; // Voice
	public static final int SDC_CFG_DIGEST_SCORE_WEIGHT_LANDSCAPE = 1025; // Landscape
	public static final int SDC_CFG_DIGEST_SCORE_WEIGHT_FACE = 1026; // Face
	public static final int SDC_CFG_DIGEST_SCORE_WEIGHT_IMAGE = 1027; // Image

	// Configuration key of weight of voice segments in the digest score calculation algorithm
	public static final int SDC_CFG_DIGEST_SCORE_WEIGHT_Audio_SPEECH = 1280; // Speech
	public static final int SDC_CFG_DIGEST_SCORE_WEIGHT_Audio_LAUGHTER = 1281; // Laughter
	public static final int SDC_CFG_DIGEST_SCORE_WEIGHT_Audio_CHEERING = 1282; // Cheering
	public static final int SDC_CFG_DIGEST_SCORE_WEIGHT_Audio_APPLAUSE = 1283; // Applause
	public static final int SDC_CFG_DIGEST_SCORE_WEIGHT_Audio_MUSIC = 1284; // Music

}
