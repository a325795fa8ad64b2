package com.draratro.livecomic;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native digest creation libraries (MultiDigestCreator, stlport_shared) that
 * com.draratro.livecomic.DigestCreator calls. It holds one engine per handle and makes the digest
 * in Java, only for the calls that the app makes.
 *
 * The layout of the SVMF meta is not known here, so the engine reads the buffer as one record of
 * FRAME_BYTES bytes for every FRAME_MS of video (a trailing part record is dropped): n records are
 * a video of n * FRAME_MS ms. Each video gives one cut: the part after SDC_CFG_CUT_START_MARGIN
 * (the whole video when it is no longer than the margin) is shared evenly, shortest video first,
 * so that the cuts fill up to SDC_CFG_MAIN_TOTAL_DURATION (no limit when unset), and the cut is
 * taken from the middle of that part. The videos are ordered by their start position (the date
 * taken, ms); resource ids, cut ref_ids and content_ids are the index in that order. The digest
 * score has one frame per record, scored 1 inside the cut and 0 outside; the file time_stamp is
 * the start position in seconds.
 */
public final class DigestCreatorNative {
	static final int FRAME_BYTES = 16;
	static final int FRAME_MS = 100;

	private static final int[] CONFIG_KEYS = {
		SdcConfigKey.SDC_CFG_MAIN_TOTAL_DURATION, SdcConfigKey.SDC_CFG_MAIN_DIGEST_MODE,
		SdcConfigKey.SDC_CFG_CLUSTERING_TEC, SdcConfigKey.SDC_CFG_CUT_START_MARGIN,
		SdcConfigKey.SDC_CFG_CUT_ALL_USE, SdcConfigKey.SDC_CFG_CUT_MIN_DURATION_SPEECH,
		SdcConfigKey.SDC_CFG_CUT_MIN_DURATION_LAUGHTER, SdcConfigKey.SDC_CFG_CUT_MIN_DURATION_CHEERING,
		SdcConfigKey.SDC_CFG_CUT_MIN_DURATION_APPLAUSE, SdcConfigKey.SDC_CFG_CUT_MIN_DURATION_MUSIC,
		SdcConfigKey.SDC_CFG_CUT_MIN_DURATION_LANDSCAPE, SdcConfigKey.SDC_CFG_CUT_MIN_DURATION_FACE,
		SdcConfigKey.SDC_CFG_DIGEST_SCORE_WEIGHT_Audio, SdcConfigKey.SDC_CFG_DIGEST_SCORE_WEIGHT_LANDSCAPE,
		SdcConfigKey.SDC_CFG_DIGEST_SCORE_WEIGHT_FACE, SdcConfigKey.SDC_CFG_DIGEST_SCORE_WEIGHT_IMAGE,
		SdcConfigKey.SDC_CFG_DIGEST_SCORE_WEIGHT_Audio_SPEECH,
		SdcConfigKey.SDC_CFG_DIGEST_SCORE_WEIGHT_Audio_LAUGHTER,
		SdcConfigKey.SDC_CFG_DIGEST_SCORE_WEIGHT_Audio_CHEERING,
		SdcConfigKey.SDC_CFG_DIGEST_SCORE_WEIGHT_Audio_APPLAUSE,
		SdcConfigKey.SDC_CFG_DIGEST_SCORE_WEIGHT_Audio_MUSIC
	};

	private static final Map<Long, DigestCreatorNative> INSTANCES = new HashMap<Long, DigestCreatorNative>();
	private static long sNextHandle = 1;

	private boolean mInitialized;
	private final Map<Integer, Integer> mConfig = new HashMap<Integer, Integer>();
	private final List<Video> mVideos = new ArrayList<Video>();

	private static final class Video {
		final String resourceID;
		final long startPos;
		final int length;
		int selStart;
		int selEnd;

		Video(String resourceID, long startPos, int length) {
			this.resourceID = resourceID;
			this.startPos = startPos;
			this.length = length;
		}
	}

	private DigestCreatorNative() {
	}

	static synchronized long createHandleSdc() {
		long handle = sNextHandle++;
		INSTANCES.put(handle, new DigestCreatorNative());
		return handle;
	}

	static synchronized void disposeHandleSdc(long handle) {
		INSTANCES.remove(handle);
	}

	/** The engine of the handle if it is initialized, or null. */
	private static synchronized DigestCreatorNative initialized(long handle) {
		DigestCreatorNative engine = INSTANCES.get(handle);
		return engine != null && engine.mInitialized ? engine : null;
	}

	static synchronized int initializeSdc(long handle) {
		DigestCreatorNative engine = INSTANCES.get(handle);
		if (engine == null) {
			return ResultCode.SSM_RESULT_E_INSTANCE;
		}
		engine.mConfig.clear();
		engine.mVideos.clear();
		engine.mInitialized = true;
		return ResultCode.SSM_RESULT_OK;
	}

	static int uninitializeSdc(long handle) {
		DigestCreatorNative engine = initialized(handle);
		if (engine == null) {
			return ResultCode.SSM_RESULT_E_NOT_INITIALIZED;
		}
		engine.mConfig.clear();
		engine.mVideos.clear();
		engine.mInitialized = false;
		return ResultCode.SSM_RESULT_OK;
	}

	static int setConfigSdc(long handle, int key, int value) {
		DigestCreatorNative engine = initialized(handle);
		if (engine == null) {
			return ResultCode.SSM_RESULT_E_NOT_INITIALIZED;
		}
		for (int known : CONFIG_KEYS) {
			if (known == key) {
				engine.mConfig.put(key, value);
				return ResultCode.SSM_RESULT_OK;
			}
		}
		return ResultCode.SSM_RESULT_E_INVALID_PARAMS;
	}

	static int addVideoMetaFromMemory(long handle, byte[] buffer, int bufferSize, String resourceID,
			long startPos) {
		DigestCreatorNative engine = initialized(handle);
		if (engine == null) {
			return ResultCode.SSM_RESULT_E_NOT_INITIALIZED;
		}
		if (buffer == null || resourceID == null) {
			return ResultCode.SSM_RESULT_E_POINTER_NULL;
		}
		if (bufferSize < FRAME_BYTES || bufferSize > buffer.length) {
			return ResultCode.SSM_RESULT_E_INVALID_PARAMS;
		}
		engine.mVideos.add(new Video(resourceID, startPos, bufferSize / FRAME_BYTES * FRAME_MS));
		return ResultCode.SSM_RESULT_OK;
	}

	static int createDigest(long handle, SdcOutputXML pDigestOutputXML) {
		DigestCreatorNative engine = initialized(handle);
		if (engine == null) {
			return ResultCode.SSM_RESULT_E_NOT_INITIALIZED;
		}
		if (pDigestOutputXML == null) {
			return ResultCode.SSM_RESULT_E_POINTER_NULL;
		}
		if (engine.mVideos.isEmpty()) {
			return ResultCode.SSM_RESULT_E_NODATA;
		}
		List<Video> videos = new ArrayList<Video>(engine.mVideos);
		Collections.sort(videos, new Comparator<Video>() {
			@Override
			public int compare(Video a, Video b) {
				return Long.compare(a.startPos, b.startPos);
			}
		});
		engine.cut(videos);

		StringBuilder score = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
				.append("<digestscore format_version=\"1.0\" engine_version=\"stand-in\">\n");
		StringBuilder storyboard = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
				.append("<storyboard format_version=\"1.0\" engine_version=\"stand-in\">\n")
				.append("<resources>\n");
		StringBuilder cuts = new StringBuilder();
		int start = 0;
		for (int i = 0; i < videos.size(); i++) {
			Video video = videos.get(i);
			storyboard.append("<video id=\"").append(i).append("\" src=\"")
					.append(TextUtils.htmlEncode(video.resourceID)).append("\" duration=\"")
					.append(video.length).append("\"/>\n");
			if (video.selEnd > video.selStart) {
				cuts.append("<cut ref_id=\"").append(i).append("\" start=\"").append(start)
						.append("\" sel_start=\"").append(video.selStart).append("\" sel_end=\"")
						.append(video.selEnd).append("\" volume=\"1.0\" transition_type_id=\"0\"/>\n");
				start += video.selEnd - video.selStart;
			}
			score.append("<file content_id=\"").append(i)
					.append("\" content_type=\"video\" time_stamp=\"").append(video.startPos / 1000)
					.append("\">\n");
			for (int t = 0; t < video.length; t += FRAME_MS) {
				score.append("<frame time_stamp=\"").append(t).append("\" score=\"")
						.append(t >= video.selStart && t < video.selEnd ? "1.0" : "0.0").append("\"/>\n");
			}
			score.append("</file>\n");
		}
		storyboard.append("</resources>\n<timeline duration=\"").append(start).append("\">\n")
				.append(cuts).append("</timeline>\n</storyboard>\n");
		score.append("</digestscore>\n");

		pDigestOutputXML.pDigestScoreXML = score.toString();
		pDigestOutputXML.digestScoreBytes =
				pDigestOutputXML.pDigestScoreXML.getBytes(StandardCharsets.UTF_8).length;
		pDigestOutputXML.pStoryboardXML = storyboard.toString();
		pDigestOutputXML.storyboardBytes =
				pDigestOutputXML.pStoryboardXML.getBytes(StandardCharsets.UTF_8).length;
		return ResultCode.SSM_RESULT_OK;
	}

	/** Sets each video's cut: an even share of the total, shortest usable part first. */
	private void cut(List<Video> videos) {
		int margin = value(SdcConfigKey.SDC_CFG_CUT_START_MARGIN, 0);
		long left = value(SdcConfigKey.SDC_CFG_MAIN_TOTAL_DURATION, Integer.MAX_VALUE);
		List<Video> byUsable = new ArrayList<Video>(videos);
		Collections.sort(byUsable, new Comparator<Video>() {
			@Override
			public int compare(Video a, Video b) {
				return Integer.compare(usable(a, margin), usable(b, margin));
			}
		});
		int count = byUsable.size();
		for (Video video : byUsable) {
			int take = (int) Math.max(Math.min(usable(video, margin), left / count), 0);
			video.selStart = video.length - usable(video, margin) + (usable(video, margin) - take) / 2;
			video.selEnd = video.selStart + take;
			left -= take;
			count--;
		}
	}

	private static int usable(Video video, int margin) {
		return video.length > margin ? video.length - Math.max(margin, 0) : video.length;
	}

	private int value(int key, int unset) {
		Integer value = mConfig.get(key);
		return value != null ? value : unset;
	}
}
