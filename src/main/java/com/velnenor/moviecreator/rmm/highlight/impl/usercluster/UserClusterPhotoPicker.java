/*
 * Turns every input photo into a PickedPhoto, without filtering or scoring.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.usercluster;

import android.content.Context;

import com.velnenor.moviecreator.rmm.highlight.PickedPhoto;
import com.velnenor.moviecreator.rmm.highlight.impl.PhotoData;

import java.util.Set;

class UserClusterPhotoPicker {

    public void pickupPhoto(Context context, Set<UserClusterPhoto> photoData, Set<PickedPhoto> photo) {
        // The same fixed negative value goes into all four face fields, so no photo carries its
        // own face position.
        float faceX = -0x64;
        float faceY = -0x64;
        float faceHeight = -0x64;
        float faceWidth = -0x64;
        for (PhotoData pd : photoData) {
            photo.add(new PickedPhoto(pd.takenDate, pd.uri, pd.data, pd.width, pd.height, pd.orientation, faceX, faceY, faceWidth, faceHeight, pd.source, pd.sourceExtra));
        }
    }
}
