package com.velnenor.moviecreator.rmm.meta.image;

import android.content.Context;
import android.net.Uri;

import com.velnenor.moviecreator.rmm.meta.IMetaGetter;
import com.velnenor.moviecreator.rmm.meta.MetaGetterCommon;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ImageMetaGetter implements IMetaGetter<ImageMeta> {

    private final LocalImageMetaGetter mLocal;
    private final FileImageMetaGetter mFile;

    public ImageMetaGetter() {
        this.mLocal = new LocalImageMetaGetter();
        this.mFile = new FileImageMetaGetter();
    }

    @Override
    public Set<String> supportedUris() {
        // Builds a new mutable set on each call, holding the union of both delegates' prefixes.
        Set<String> schemes = new HashSet<>();
        schemes.addAll(mLocal.supportedUris());
        schemes.addAll(mFile.supportedUris());
        return schemes;
    }

    @Override
    public Set<ImageMeta> getMeta(Context context, List<Uri> uriList) {
        Set<ImageMeta> metaSet = new HashSet<>();
        // Each delegate receives only the uris matching its own prefixes. Local then runs one
        // batched query, File reads each file, and an empty filtered list makes Local return
        // without querying.
        metaSet.addAll(mLocal.getMeta(context, MetaGetterCommon.getSupportUris(uriList, mLocal.supportedUris())));
        metaSet.addAll(mFile.getMeta(context, MetaGetterCommon.getSupportUris(uriList, mFile.supportedUris())));
        return metaSet;
    }

    @Override
    public Set<ImageMeta> getMeta(Context context, Uri uri, String selection, String[] selectionArgs, String sortOrder) {
        Set<ImageMeta> metaSet = new HashSet<>();

        // A uri matching several prefixes of the same delegate would query that delegate once per
        // match. The query arguments pass through unchanged, and the file getter ignores them.
        for(String scheme: mLocal.supportedUris()) {
            if (uri.toString().startsWith(scheme)) {
                metaSet.addAll(mLocal.getMeta(context, uri, selection, selectionArgs, sortOrder));
            }
        }
        for(String scheme: mFile.supportedUris()) {
            if (uri.toString().startsWith(scheme)) {
                metaSet.addAll(mFile.getMeta(context, uri, selection, selectionArgs, sortOrder));
            }
        }
        return metaSet;
    }
}
