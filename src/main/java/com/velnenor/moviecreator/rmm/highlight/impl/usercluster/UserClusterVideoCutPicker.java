/*
 * Splits videos by cut hint. Hinted videos become PickedVideo cuts at their given start, and the
 * rest go to RandomVideoCutPicker.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.usercluster;

import android.content.Context;

import com.velnenor.moviecreator.rmm.highlight.PickedVideo;
import com.velnenor.moviecreator.rmm.highlight.impl.random.RandomVideoCutPicker;

import java.util.HashSet;
import java.util.Set;

class UserClusterVideoCutPicker {

    public Set<PickedVideo> pickup(Context context, Set<UserClusterVideo> videoData, Set<PickedVideo> videoCut) {
        Set<UserClusterVideo> noMetaVideos = new HashSet<UserClusterVideo>();
        for (UserClusterVideo d : videoData) {
            if (d.getCutHint() != null) {
                // Passes the video's full duration as the sixth argument, alongside the hinted
                // start.
                videoCut.add(new PickedVideo(d.takenDate, d.durationMs, d.uri, d.data, d.getCutHint().cutStartMs, d.durationMs, d.source, d.sourceExtra));
            } else {
                noMetaVideos.add(d);
            }
        }
        if (noMetaVideos.size() > 0) {
            // One slot per unhinted video with 3000 ms cuts; for example, three such videos give
            // three slots.
            int slotsPerTheme = noMetaVideos.size();
            final int cutDurationMs = 3000;
            new RandomVideoCutPicker().pickUpNoMetaVideos(context, noMetaVideos, cutDurationMs, slotsPerTheme, videoCut);
        }
        // Returns the caller's set, which now holds both kinds of cuts.
        return videoCut;
    }

}
