/*
 * Turns the picker's output into PickedPhoto objects. It runs DigestPhotoPickerInvoker.pickup,
 * maps each picked URI back to its PhotoData, and attaches crop ratios, which are all zero. When
 * non-meta use is enabled and fewer than pickNum photos were picked, it flags the caller's photos
 * that had no Palz meta. The flagged photos are not added to the returned set.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.digestcreator;

import android.content.Context;

import com.draratro.livecomic.DigestPhotoPicker;
import com.velnenor.moviecreator.rmm.highlight.IHighlightPicker;
import com.velnenor.moviecreator.rmm.highlight.PickedPhoto;
import com.velnenor.moviecreator.rmm.highlight.impl.PhotoData;

import java.util.HashSet;
import java.util.Set;

class NicePhotoPicker {

    /**
     * Crop ratios copied into each PickedPhoto.
     */
    private static class CroppedData {
        float croppedXRatio;
        float croppedYRatio;
        float croppedWidthRatio;
        float croppedHeightRatio;
    }

    private final boolean mUseNonMeta;

    public NicePhotoPicker(boolean useNonMeta) {
        this.mUseNonMeta = useNonMeta;
    }

    Set<PickedPhoto> pickup(
            final DigestPhotoPicker dpp,
            final Set<PhotoData> targets,
            final IHighlightPicker.HighlightType highlightType,
            final int pickNum,
            final Context context) {
        Set<PickedPhoto> pickedPhoto = new HashSet<PickedPhoto>();
        DigestPhotoPickerInvoker invoker = new DigestPhotoPickerInvoker();
        DigestPhotoPickerInvoker.ClassifiedPhotos photos =
                                invoker.pickup(dpp, targets, highlightType, pickNum, context);
        if (photos.picked != null) {
            for (String photoUri : photos.picked) {
                // A linear scan of targets for each picked URI. A URI with no match is skipped.
                PhotoData data = getPhotoData(targets, photoUri);
                if (data != null) {
                    CroppedData croppedData = getCleverCrop(data);
                    PickedPhoto photo = new PickedPhoto(
                            data.takenDate,
                            photoUri,
                            data.data,
                            data.width,
                            data.height,
                            data.orientation,
                            croppedData.croppedXRatio,
                            croppedData.croppedYRatio,
                            croppedData.croppedWidthRatio,
                            croppedData.croppedHeightRatio);
                    pickedPhoto.add(photo);
                }
            }
        }

        if (mUseNonMeta) {
            // For example, with pickNum 20 and 12 picked, every target whose URI is in noMeta gets
            // metaStatus(NO_META). The returned set still holds 12.
            if ((pickedPhoto.size() < pickNum) && (photos.noMeta != null))  {
                extractNoMetaPhoto(context, targets, photos.noMeta);
            }
        }
        return pickedPhoto;
    }

    /**
     * Returns the first PhotoData whose uri equals the given one, or null if none does.
     */
    private PhotoData getPhotoData(Set<PhotoData> photos, String uri) {
        PhotoData target = null;
        for (PhotoData data : photos) {
            if (data.uri.equals(uri)) {
                target = data;
                break;
            }
        }
        return target;
    }

    // No cropping is applied; all ratios are zero.
    private CroppedData getCleverCrop(PhotoData photoData) {
        CroppedData croppedData = new CroppedData();
        croppedData.croppedHeightRatio = 0.0f;
        croppedData.croppedWidthRatio = 0.0f;
        croppedData.croppedXRatio = 0.0f;
        croppedData.croppedYRatio = 0.0f;
        return croppedData;
    }

    private void extractNoMetaPhoto(
            final Context context,
            final Set<PhotoData> photos,
            final Set<String> nometa) {
        // Updates the caller's PhotoData objects in place rather than copies.
        for (PhotoData photo : photos) {
            if (nometa.contains(photo.uri)) {
                photo.metaStatus(PhotoData.MetaStatus.NO_META);
            }
        }
    }
}
