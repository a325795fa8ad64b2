package com.velnenor.moviecreator.rmm.highlight.impl.random;

import android.content.Context;

import com.velnenor.moviecreator.rmm.highlight.PickedPhoto;
import com.velnenor.moviecreator.rmm.highlight.impl.PhotoData;
import com.velnenor.moviecreator.rmm.util.RandomUtil;

import java.util.Set;

/**
 * Picks distinct photos at random and drops any with unusable dimensions.
 */
public class RandomPhotoPicker {

    /**
     * Pick up highlight photo data from source photos.
     *
     * @param context context.
     * @param photos source photo data set.
     * @param requestedNumberOfPics user requested number of photos.
     * @param pickedPhotos picked photos are added to this set.
     */
    public void pickupPhoto(Context context, Set<? extends PhotoData> photos,
            int requestedNumberOfPics,
            Set<PickedPhoto> pickedPhotos) {
        // Clamping the request to the set size guarantees that enough distinct indexes exist for
        // the loop below. A negative request still makes the array allocation throw.
        if (photos.size() < requestedNumberOfPics) {
            requestedNumberOfPics = photos.size();
        }

        PhotoData[] photoDataArray = new PhotoData[photos.size()];
        photos.toArray(photoDataArray);

        int[] randomNumbers = new int[requestedNumberOfPics];
        // Draws until an index differs from every earlier one. For example, 3 picks from 5 photos
        // could give 4, 0, 2.
        for (int i = 0; i < requestedNumberOfPics; i++) {
            int randomNumber = RandomUtil.getRandomInt(photos.size());
            while (isAlreadyPicked(randomNumbers, i, randomNumber)) {
                randomNumber = RandomUtil.getRandomInt(photos.size());
            }
            randomNumbers[i] = randomNumber;
        }

        for (int i = 0; i < requestedNumberOfPics; i++) {
            PhotoData photoData = photoDataArray[randomNumbers[i]];
            PickedPhoto pickedPhoto = new PickedPhoto(photoData.takenDate,
                    photoData.uri,
                    photoData.data,
                    photoData.width,
                    photoData.height,
                    photoData.orientation,
                    -100, // unsupported
                    -100, // unsupported
                    -100, // unsupported
                    -100, // unsupported
                    photoData.source,
                    photoData.sourceExtra);

            // Some pictures may be broken.
            // Here eliminate a broken one.
            if (pickedPhoto.width > 0 && pickedPhoto.height > 0) {
                pickedPhotos.add(pickedPhoto);
            }
        }
    }

    /**
     * Checks only the first index slots, which are the ones filled so far.
     */
    private boolean isAlreadyPicked(int[] alreadyPickedNumber, int index, int found) {

        for (int i = 0; i < index; i++) {
            if (alreadyPickedNumber[i] == found) {
                return true;
            }
        }
        return false;
    }

}
