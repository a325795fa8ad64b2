/*
 * Package-private contract that reads video metadata either by a selection query with arguments
 * and sort order, which takes no Uri, or for an explicit Uri list.
 */
package com.velnenor.moviecreator.rmm.meta.video;

import android.content.Context;
import android.net.Uri;

import java.util.List;
import java.util.Set;

interface IVideoMetaGetter {
    Set<VideoMeta> getVideoMeta(Context context,
                                String selection,
                                String[] selectionArgs,
                                String sortOrder);
    Set<VideoMeta> getVideoMeta(Context context, List<Uri> uris);
}
