/*
 * Reads metadata for an explicit list of URIs and converts it into user-cluster photo and video
 * objects. Only getMeta works; the date-range lookups throw UnsupportedOperationException. getMeta
 * lets the wrapped LocalMetadataFetcher fill temporary PhotoData and VideoData sets. It then
 * rewraps each entry and attaches a cut start from the shared hint set when a video's uri matches.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.usercluster;

import android.content.Context;

import com.velnenor.moviecreator.rmm.highlight.IMetaDataFetcher;
import com.velnenor.moviecreator.rmm.highlight.impl.LocalMetadataFetcher;
import com.velnenor.moviecreator.rmm.highlight.impl.PhotoData;
import com.velnenor.moviecreator.rmm.highlight.impl.VideoData;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class UserClusterMetadataFetcher implements IMetaDataFetcher<UserClusterPhoto, UserClusterVideo> {

    private final LocalMetadataFetcher mLocalMetadataFetcher;
    private final Set<UserClusterHighlightCreator.VideoCutHint> mVideoCutHint;

    public UserClusterMetadataFetcher(final LocalMetadataFetcher localMetadataFetcher, Set<UserClusterHighlightCreator.VideoCutHint> videoCutHint) {
        mLocalMetadataFetcher = localMetadataFetcher;
        mVideoCutHint = videoCutHint;
    }

    @Override
    public int getPhotoMeta(Context context, long startAt, long endAt, Set<UserClusterPhoto> photoData, String tag) {
        // Date-range queries are not supported here; callers must use getMeta with a URI list.
        throw new UnsupportedOperationException();
    }

    @Override
    public int getVideoMeta(Context context, long startAt, long endAt, Set<UserClusterVideo> videoData, String tag) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getPhotoMeta(Context context, long startAt, long endAt, String tag, Set<UserClusterPhoto> photoData, String order) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getVideoMeta(Context context, long startAt, long endAt, String tag, Set<UserClusterVideo> videoData, String order) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getMeta(Context context, List<String> uris, Set<UserClusterPhoto> photoData, Set<UserClusterVideo> videoData) {
        // Temporary sets are needed because the local fetcher produces the base types, which are
        // then copied field by field.
        Set<PhotoData> p = new HashSet<PhotoData>();
        Set<VideoData> v = new HashSet<VideoData>();
        mLocalMetadataFetcher.getMeta(context, uris, p, v);
        for (PhotoData pd : p) {
            photoData.add(new UserClusterPhoto(pd.takenDate, pd.uri, pd.data, pd.width, pd.height, pd.orientation, pd.source, pd.sourceExtra));
        }
        // Works on a copy so getHint can remove matches without changing the creator's set, and
        // each hint serves at most one video per call. Example: hints {a.mp4 at 1500 ms} and
        // videos a.mp4 and b.mp4 give a.mp4 a cut start of 1500 and b.mp4 -1, meaning none.
        HashSet<UserClusterHighlightCreator.VideoCutHint> hints = new HashSet<UserClusterHighlightCreator.VideoCutHint>(mVideoCutHint);
        for (VideoData vd : v) {
            final UserClusterHighlightCreator.VideoCutHint hint = getHint(hints, vd.uri);
            if (hint != null) {
                final UserClusterVideo d = new UserClusterVideo(vd.takenDate, vd.durationMs, vd.uri, vd.data, vd.metaFetcher, hint.cutStartMs, vd.source, vd.sourceExtra);
                videoData.add(d);
            } else {
                videoData.add(new UserClusterVideo(vd.takenDate, vd.durationMs, vd.uri, vd.data, vd.metaFetcher, -1, vd.source, vd.sourceExtra));
            }
        }
        // Always 0; the local fetcher's return value is not passed on.
        return 0;
    }

    /**
     * Returns and removes the first hint with an equal uri in the set's iteration order, or null
     * if none matches. With duplicate uris, which hint is returned depends on HashSet order.
     */
    private UserClusterHighlightCreator.VideoCutHint getHint(Set<UserClusterHighlightCreator.VideoCutHint> hints, String key) {
        final Iterator<UserClusterHighlightCreator.VideoCutHint> iterator = hints.iterator();
        while (iterator.hasNext()) {
            final UserClusterHighlightCreator.VideoCutHint hint = iterator.next();
            if (hint.uri.equals(key)) {
                iterator.remove();
                return hint;
            }
        }
        return null;
    }

}
