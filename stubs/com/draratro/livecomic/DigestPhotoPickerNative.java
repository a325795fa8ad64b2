package com.draratro.livecomic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native photo picker of the digest library (MultiDigestCreator, with
 * stlport_shared) that com.draratro.livecomic.DigestPhotoPicker calls. It holds one engine per
 * handle and picks photos in Java, only for the calls that the app makes.
 *
 * The photo meta blob is kept opaque; the picker works on the taken date, width and height given
 * with it. pickupPhoto sorts the photos by taken date (equal dates in the order added) and picks up
 * to digestContentSize of them spread evenly over the time range: for k = 0..n-1 it aims at
 * first + (last - first) * k / (n - 1) (the middle of the range when n is 1) and takes the nearest
 * photo not yet picked, the earlier one on a tie. When SDC_CFG_PHOTO_NUM_PER_EVENT_CLUSTER is above
 * 0, at most that many photos come from one event, a run of photos with no gap longer than
 * EVENT_GAP_MS between neighbours. The picked photos are reported in time order, each with a
 * digest score: its pixel count (width * height) divided by the largest pixel count among the
 * photos added, so the largest photos score 1. The rating is taken but not used.
 * SDC_CFG_PHOTO_SCORING_MODE 1 (import history oriented) needs an import history that isn't kept
 * here, so it is refused with SSM_RESULT_E_NOTIMPL.
 */
public final class DigestPhotoPickerNative {
    /** The longest gap between neighbouring photos of one event. */
    static final long EVENT_GAP_MS = 60L * 60L * 1000L;

    private static final Map<Long, DigestPhotoPickerNative> INSTANCES =
            new HashMap<Long, DigestPhotoPickerNative>();
    private static long sNextHandle = 1;

    private boolean mInitialized = false;
    private int mNumPerEventCluster = 0;
    private final List<Photo> mPhotos = new ArrayList<Photo>();

    private static final class Photo {
        final String contentID;
        final long takenDate;
        final long pixels;
        int event;
        boolean picked;

        Photo(String contentID, long takenDate, long pixels) {
            this.contentID = contentID;
            this.takenDate = takenDate;
            this.pixels = pixels;
        }
    }

    private DigestPhotoPickerNative() {
    }

    static synchronized long createHandleSdp() {
        long handle = sNextHandle++;
        INSTANCES.put(handle, new DigestPhotoPickerNative());
        return handle;
    }

    static synchronized void disposeHandleSdp(long handle) {
        INSTANCES.remove(handle);
    }

    private static synchronized DigestPhotoPickerNative get(long handle) {
        return INSTANCES.get(handle);
    }

    /** SSM_RESULT_OK for an initialized engine, else the error to return. */
    private static int check(DigestPhotoPickerNative engine) {
        if (engine == null) {
            return ResultCode.SSM_RESULT_E_INSTANCE;
        }
        return engine.mInitialized ? ResultCode.SSM_RESULT_OK : ResultCode.SSM_RESULT_E_NOT_INITIALIZED;
    }

    static int initializeSdp(long handle) {
        DigestPhotoPickerNative engine = get(handle);
        if (engine == null) {
            return ResultCode.SSM_RESULT_E_INSTANCE;
        }
        engine.mPhotos.clear();
        engine.mNumPerEventCluster = 0;
        engine.mInitialized = true;
        return ResultCode.SSM_RESULT_OK;
    }

    static int uninitializeSdp(long handle) {
        DigestPhotoPickerNative engine = get(handle);
        int ret = check(engine);
        if (ret == ResultCode.SSM_RESULT_OK) {
            engine.mPhotos.clear();
            engine.mInitialized = false;
        }
        return ret;
    }

    static int setConfigSdp(long handle, int key, int value) {
        DigestPhotoPickerNative engine = get(handle);
        int ret = check(engine);
        if (ret != ResultCode.SSM_RESULT_OK) {
            return ret;
        }
        if (key == SdpConfigKey.SDC_CFG_PHOTO_SCORING_MODE) {
            if (value == 1) {
                return ResultCode.SSM_RESULT_E_NOTIMPL;
            }
            return value == 0 ? ResultCode.SSM_RESULT_OK : ResultCode.SSM_RESULT_E_INVALID_PARAMS;
        }
        if (key == SdpConfigKey.SDC_CFG_PHOTO_NUM_PER_EVENT_CLUSTER && value >= 0) {
            engine.mNumPerEventCluster = value;
            return ResultCode.SSM_RESULT_OK;
        }
        return ResultCode.SSM_RESULT_E_INVALID_PARAMS;
    }

    static int addPhotoMeta(long handle, byte[] buffer, int bufferSize, String contentID,
            long takenDate, int contentWidth, int contentHeight, int rating) {
        DigestPhotoPickerNative engine = get(handle);
        int ret = check(engine);
        if (ret != ResultCode.SSM_RESULT_OK) {
            return ret;
        }
        if (buffer == null || contentID == null) {
            return ResultCode.SSM_RESULT_E_POINTER_NULL;
        }
        if (bufferSize <= 0 || bufferSize > buffer.length || contentID.isEmpty()
                || contentWidth <= 0 || contentHeight <= 0) {
            return ResultCode.SSM_RESULT_E_INVALID_PARAMS;
        }
        engine.mPhotos.add(new Photo(contentID, takenDate, (long) contentWidth * contentHeight));
        return ResultCode.SSM_RESULT_OK;
    }

    static int pickupPhoto(long handle, int digestContentSize, SdpPickupInfo pPickupInfo) {
        DigestPhotoPickerNative engine = get(handle);
        int ret = check(engine);
        if (ret != ResultCode.SSM_RESULT_OK) {
            return ret;
        }
        if (pPickupInfo == null) {
            return ResultCode.SSM_RESULT_E_POINTER_NULL;
        }
        if (digestContentSize <= 0) {
            return ResultCode.SSM_RESULT_E_INVALID_PARAMS;
        }
        if (engine.mPhotos.isEmpty()) {
            return ResultCode.SSM_RESULT_E_NODATA;
        }
        List<Photo> photos = new ArrayList<Photo>(engine.mPhotos);
        // A stable sort keeps equal dates in the order added.
        Collections.sort(photos, new Comparator<Photo>() {
            @Override
            public int compare(Photo a, Photo b) {
                return Long.compare(a.takenDate, b.takenDate);
            }
        });
        List<Integer> eventSizes = new ArrayList<Integer>();
        long maxPixels = 0;
        for (int i = 0; i < photos.size(); i++) {
            Photo photo = photos.get(i);
            if (i == 0 || photo.takenDate - photos.get(i - 1).takenDate > EVENT_GAP_MS) {
                eventSizes.add(0);
            }
            photo.event = eventSizes.size() - 1;
            photo.picked = false;
            eventSizes.set(photo.event, eventSizes.get(photo.event) + 1);
            maxPixels = Math.max(maxPixels, photo.pixels);
        }
        int cap = engine.mNumPerEventCluster;
        int available = 0;
        for (int size : eventSizes) {
            available += cap > 0 ? Math.min(size, cap) : size;
        }
        int count = Math.min(digestContentSize, available);
        int[] eventPicks = new int[eventSizes.size()];
        long first = photos.get(0).takenDate;
        long range = photos.get(photos.size() - 1).takenDate - first;
        for (int k = 0; k < count; k++) {
            long target = first + (count == 1 ? range / 2 : range * k / (count - 1));
            Photo nearest = null;
            for (Photo photo : photos) {
                if (!photo.picked && (cap <= 0 || eventPicks[photo.event] < cap)
                        && (nearest == null
                        || Math.abs(photo.takenDate - target) < Math.abs(nearest.takenDate - target))) {
                    nearest = photo;
                }
            }
            nearest.picked = true;
            eventPicks[nearest.event]++;
        }
        SdpContentID[] ids = new SdpContentID[count];
        SdpDigestScore[] scores = new SdpDigestScore[count];
        int n = 0;
        for (Photo photo : photos) {
            if (photo.picked) {
                SdpContentID id = new SdpContentID();
                id.setContentID(photo.contentID);
                id.setContentIDLength(photo.contentID.length());
                SdpDigestScore score = new SdpDigestScore();
                score.setSdpContentID(id);
                score.setDigestScore((float) photo.pixels / maxPixels);
                ids[n] = id;
                scores[n] = score;
                n++;
            }
        }
        pPickupInfo.setOutputPhotoIDList(ids);
        pPickupInfo.setOutputDigestScoreList(scores);
        pPickupInfo.outputPhotoIDListLength = count;
        pPickupInfo.outputDigestScoreListLength = count;
        return ResultCode.SSM_RESULT_OK;
    }
}
