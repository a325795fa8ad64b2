/*
 * Answers video metadata requests by passing them to one local MediaStore getter. The URI-list
 * overload first filters the list against the local getter's supported URIs. The query overload
 * forwards only when the base URI string starts with a supported URI and otherwise returns an
 * empty set. Every result is copied into a new set.
 */
package com.velnenor.moviecreator.rmm.meta.video;

import android.content.Context;
import android.net.Uri;

import com.velnenor.moviecreator.rmm.meta.IMetaGetter;
import com.velnenor.moviecreator.rmm.meta.MetaGetterCommon;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * VideoMetaGetter is responsible for delegating the fetching of video metadata on the given type
 * of Uri petition.
 */
public class VideoMetaGetter implements IMetaGetter<VideoMeta> {

    private final LocalVideoMetaGetter mLocal;

    public VideoMetaGetter() {
        mLocal = new LocalVideoMetaGetter();
    }

    @Override
    public Set<String> supportedUris() {
        // The returned set is a new mutable copy, unlike the local getter's unmodifiable one.
        Set<String> uris = new HashSet<String>();
        uris.addAll(mLocal.supportedUris());
        return uris;
    }

    @Override
    public Set<VideoMeta> getMeta(Context context, List<Uri> uris) {
        Set<VideoMeta> metaSent = new HashSet<VideoMeta>();
        metaSent.addAll(mLocal
                .getMeta(context, MetaGetterCommon.getSupportUris(uris, mLocal.supportedUris())));
        return metaSent;
    }

    @Override
    public Set<VideoMeta> getMeta(Context context, Uri baseUri, String selection,
            String[] selectionArgs, String sortOrderBy) {
        Set<VideoMeta> metaSent = new HashSet<VideoMeta>();
        // The local getter lists a single URI, so at most one query runs here.
        for (String localUri : mLocal.supportedUris()) {
            if (baseUri.toString().startsWith(localUri)) {
                metaSent.addAll(mLocal.getMeta(context, baseUri, selection, selectionArgs,
                        sortOrderBy));
            }
        }
        return metaSent;
    }

}
