/*
 * Feeds a set of photos into a DigestPhotoPicker and reads back the URIs it picks. pickup first
 * copies the input and, above 5000 photos, keeps a random 5000. It then initializes the picker,
 * sorts the photos by takenDate, fetches Palz metadata in batches of 500, and adds each photo's
 * meta to the picker, recording the URIs that have none. After that it applies the configuration
 * for the highlight type, and pickupPhoto requests pickNum photos and uninitializes the picker.
 * The picker calls are made in that order: initialize, addPhotoMeta, setConfig, pickupPhoto,
 * uninitialize.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.digestcreator;

import android.content.Context;
import android.util.LongSparseArray;
import android.util.SparseIntArray;

import com.draratro.livecomic.DigestPhotoPicker;
import com.draratro.livecomic.SdpContentID;
import com.draratro.livecomic.SdpPickupInfo;
import com.velnenor.moviecreator.rmm.highlight.IHighlightPicker;
import com.velnenor.moviecreator.rmm.highlight.impl.PalzMetaGetter;
import com.velnenor.moviecreator.rmm.highlight.impl.PalzMetadataFetcher;
import com.velnenor.moviecreator.rmm.highlight.impl.PhotoData;
import com.velnenor.moviecreator.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Interacting with DigestPhotoPicker.
 */
class DigestPhotoPickerInvoker {

    /** The maximum number of photos passed to the picker. */
    private static final int SCORE_GENERATED_NUMBER = 5000;
    /** The number of photos whose meta is fetched at once. */
    private static final int FETCH_META_LIMIT_NUM = 500;
    /**
     * Used in place of a width or height of zero or less, so the picker always receives at least
     * 1.
     */
    private static final int DEFAULT_VALID_WIDTH_OR_HEIGHT = 1;

    /**
     * picked stays null unless the final pick call succeeds. noMeta stays null only when
     * initialize fails.
     */
    public static class ClassifiedPhotos {
        public Set<String> picked = null;
        public Set<String> noMeta = null;
    }

    /**
     * Picks up @param pickNum photos from @param targetPhotos. The picked
     * photos' uris are set to picked and the uris of photos without Palz meta
     * to noMeta. Non-meta targets are not passed to the picker.
     */
    ClassifiedPhotos pickup(
            final DigestPhotoPicker dpp,
            final Set<PhotoData> targetPhotos,
            final IHighlightPicker.HighlightType highlightType,
            final int pickNum,
            final Context context) {
        LogUtil.logV("DigestPhotoPickerInvoker", "photos size = " + targetPhotos.size());
        ClassifiedPhotos classifiedPhotos = new ClassifiedPhotos();
        // Copying the input leaves the caller's set untouched while this one is trimmed.
        Set<PhotoData> photos = new HashSet<PhotoData>();
        photos.addAll(targetPhotos);
        // For example, 7000 photos are shuffled and the first 5000 are kept. With 5000 or fewer,
        // every photo is kept.
        if (photos.size() > DigestPhotoPickerInvoker.SCORE_GENERATED_NUMBER) {
            PhotoData[] oriPhotoList = photos.toArray(new PhotoData[photos.size()]);
            // Arrays.asList wraps the array, so shuffle reorders it in place without copying.
            List<PhotoData> photoList = Arrays.asList(oriPhotoList);
            Collections.shuffle(photoList);
            photos.clear();
            for (int i = 0; i < DigestPhotoPickerInvoker.SCORE_GENERATED_NUMBER; i++) {
                photos.add(photoList.get(i));
            }
        }
        LogUtil.logD("DigestPhotoPickerInvoker", "initialize() - begin");
        int ret = dpp.initialize();
        // A non-zero code means failure, and the result is returned with both fields null.
        if (ret != 0) {
            LogUtil.logE("DigestPhotoPickerInvoker", "Failed to initialize");
            return classifiedPhotos;
        }
        LogUtil.logD("DigestPhotoPickerInvoker", "initialize() - end");

        LogUtil.logD("DigestPhotoPickerInvoker", "Loop for addPhotoMeta() - begin");
        PalzMetadataFetcher fetcher = new PalzMetadataFetcher(context);
        Set<PhotoData> fetchTarget = new HashSet<PhotoData>();
        int fetchedCount = 0;
        int photoCount = photos.size();
        List<PhotoData> sortedPhotos = new ArrayList<PhotoData>(photos);
        // Sorts in ascending takenDate, so each batch covers a contiguous span of time.
        Collections.sort(sortedPhotos, new Comparator<PhotoData>() {
            @Override
            public int compare(PhotoData lhs, PhotoData rhs) {
                if (lhs.takenDate > rhs.takenDate) {
                    return 1;
                } else if (lhs.takenDate < rhs.takenDate) {
                    return -1;
                }
                return 0;
            }
        });
        Set<String> noMeta = new HashSet<String>();
        for (PhotoData photo : sortedPhotos) {
            fetchTarget.add(photo);
            fetchedCount++;
            // A batch is flushed at every 500th photo and at the last photo. For example, 1200
            // photos flush at 500, 1000 and 1200. With no photos, the loop body never runs.
            if (fetchedCount % DigestPhotoPickerInvoker.FETCH_META_LIMIT_NUM != 0
                    && fetchedCount < photoCount) {
                continue;
            }

            LongSparseArray<PalzMetaGetter.Metadata> fetchedPhotos =
                    fetcher.fetch(context, fetchTarget);

            for (PhotoData p : fetchTarget) {
                // Metadata is looked up by imageId; a missing entry puts the photo's URI in noMeta
                // and skips the picker.
                PalzMetaGetter.Metadata meta = fetchedPhotos.get(p.imageId);
                if (meta == null) {
                    noMeta.add(p.uri);
                    continue;
                }
                int metaSize = meta.entity.length;
                int photoWidth = p.width <= 0 ? DEFAULT_VALID_WIDTH_OR_HEIGHT : p.width;
                int photoHeight = p.height <= 0 ? DEFAULT_VALID_WIDTH_OR_HEIGHT : p.height;
                ret = dpp.addPhotoMeta(meta.entity,
                        metaSize,
                        p.uri,
                        p.takenDate,
                        photoWidth,
                        photoHeight,
                        0/*Rating*/);
                // A failed add is only logged. That photo appears neither in noMeta nor in the
                // picker's pool.
                if (ret != 0) {
                    LogUtil.logW("DigestPhotoPickerInvoker", "Failed to add photo : " + p.uri);
                }
            }
            // The set is cleared so the next batch starts empty.
            fetchTarget.clear();
        }
        LogUtil.logD("DigestPhotoPickerInvoker", "Loop for addPhotoMeta() - end");

        classifiedPhotos.noMeta = noMeta;

        // This check also holds for empty input, since 0 equals 0. Either way the picker is
        // uninitialized and picked stays null.
        if (classifiedPhotos.noMeta.size() == sortedPhotos.size()) {
            LogUtil.logD("DigestPhotoPickerInvoker", "No photo has meta data");
            dpp.uninitialize();
            LogUtil.logD("DigestPhotoPickerInvoker", "No contens have Palz meta. uninitialze() done.");
            return classifiedPhotos;
        }

        LogUtil.logD("DigestPhotoPickerInvoker", "Loop for setConfig() - begin");
        // Applies each key and value from DigestPhotoPickerConfig. The first key that fails aborts
        // the run with picked still null.
        SparseIntArray config = DigestPhotoPickerConfig.config(highlightType);
        for (int i = 0; i < config.size(); i++) {
            ret = dpp.setConfig(config.keyAt(i), config.valueAt(i));
            if (ret != 0) {
                LogUtil.logE("DigestPhotoPickerInvoker", "Failed to set config : "
                        + config.keyAt(i));
                return classifiedPhotos;
            }
        }
        LogUtil.logD("DigestPhotoPickerInvoker", "Loop for setConfig() - end");

        classifiedPhotos.picked = pickupPhoto(dpp, pickNum);

        return classifiedPhotos;
    }

    /**
     * Calls the picker once and uninitializes it right after, whatever the result. It returns the
     * picked content IDs, or null when the call returns non-zero.
     */
    private Set<String> pickupPhoto(
            final DigestPhotoPicker dpp,
            final int pickNum) {
        LogUtil.logD("DigestPhotoPickerInvoker", "pickupPhoto - begin");
        Set<String> photos = null;
        SdpPickupInfo pickupInfo = new SdpPickupInfo();
        LogUtil.logD("DigestPhotoPickerInvoker", "Call pickupPhoto");
        int res = dpp.pickupPhoto(pickNum, pickupInfo);
        LogUtil.logD("DigestPhotoPickerInvoker", "pickupPhoto - call pickupPhoto done.");
        dpp.uninitialize();
        LogUtil.logD("DigestPhotoPickerInvoker", "pickupPhoto - uninitialize done.");
        if (res == 0) {
            photos = new HashSet<String>();
            SdpContentID[] contents = pickupInfo.getOutputPhotoIDList();
            for (SdpContentID content : contents) {
                // Content IDs are kept as the picked strings, and NicePhotoPicker matches them
                // against PhotoData.uri.
                photos.add(content.getContentID());
            }
            LogUtil.logD("DigestPhotoPickerInvoker", "Succeeded pickupPhoto, picked : "
                    + contents.length + "photos");
        } else {
            LogUtil.logW("DigestPhotoPickerInvoker", "Failed to pick up photo : " + res);
        }
        LogUtil.logD("DigestPhotoPickerInvoker", "pickupPhoto - end");
        return photos;
    }
}
