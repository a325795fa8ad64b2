/*
 * Splits a list of content URI strings by prefix between a local and an online metadata fetcher,
 * then merges their photo and video results into the caller's sets. A target goes to a fetcher
 * when it starts with one of the prefixes reported by that side's image or video getter. The
 * time-range and directory queries return 0 without doing any work. The local fetcher comes from
 * an overridable factory method.
 */
package com.velnenor.moviecreator.rmm.highlight.impl;

import android.content.Context;

import com.velnenor.moviecreator.rmm.highlight.IMetaDataFetcher;
import com.velnenor.moviecreator.rmm.meta.image.AlbumOnlineImageMetaGetter;
import com.velnenor.moviecreator.rmm.meta.image.LocalImageMetaGetter;
import com.velnenor.moviecreator.rmm.meta.video.AlbumOnlineVideoMetaGetter;
import com.velnenor.moviecreator.rmm.meta.video.LocalVideoMetaGetter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * コンテンツのメタデータを取得するためのクラス。
 */
public class MetadataFetcherProxy implements IMetaDataFetcher<PhotoData, VideoData> {

    /**
     * This runs during field initialization, so an override of getLocalMetadataFetcher runs before
     * a subclass's own fields are assigned.
     */
    private LocalMetadataFetcher mLocalMetadataFetcher = getLocalMetadataFetcher();
    private AlbumOnlineMetaDataFetcher mOnlineMetadataFetcher = new AlbumOnlineMetaDataFetcher();

    protected LocalMetadataFetcher getLocalMetadataFetcher(){
        return new LocalMetadataFetcher();
    }

    @Override
    public int getPhotoMeta(Context context, long from, long to, Set<PhotoData> dist,
            String sortOrder) {
        return 0;
    }

    @Override
    public int getVideoMeta(Context context, long from, long to, Set<VideoData> dist,
            String sortOrder) {
        return 0;
    }


    @Override
    public int getPhotoMeta(Context context, long from, long to, String targetDir,
            Set<PhotoData> dist, String sortOrder) {
        return 0;
    }
    @Override
    public int getVideoMeta(Context context, long from, long to, String targetDir,
            Set<VideoData> dist, String sortOrder) {
        return 0;
    }


    @Override
    public int getMeta(Context context, List<String> targets, Set<PhotoData> distPhoto,
            Set<VideoData> distVideo) {
        // Each fetcher writes into fresh sets, so neither one sees or changes what the caller's
        // sets already hold.
        Set<PhotoData> localPhotos = new HashSet<PhotoData>();
        Set<VideoData> localVideos = new HashSet<VideoData>();
        Set<String> supportLocalUris = new HashSet<String>();

        supportLocalUris.addAll(new LocalImageMetaGetter().supportedUris());
        supportLocalUris.addAll(new LocalVideoMetaGetter().supportedUris());

        // Local and online targets are filtered separately, so a URI that matches prefixes on both
        // sides is sent to both fetchers.
        mLocalMetadataFetcher.getMeta(
                context, getSupportUris(targets, supportLocalUris), localPhotos, localVideos);

        Set<PhotoData> onlinePhotos = new HashSet<PhotoData>();
        Set<VideoData> onlineVideos = new HashSet<VideoData>();
        Set<String> supportAlbumOnlineUris = new HashSet<String>();

        supportAlbumOnlineUris.addAll(new AlbumOnlineImageMetaGetter().supportedUris());
        supportAlbumOnlineUris.addAll(new AlbumOnlineVideoMetaGetter().supportedUris());

        mOnlineMetadataFetcher.getMeta(
                context,
                getSupportUris(targets, supportAlbumOnlineUris),
                onlinePhotos,
                onlineVideos);

        // Local results are added before online ones, but because these are sets, equal items from
        // the two sources end up kept once.
        distPhoto.addAll(localPhotos);
        distPhoto.addAll(onlinePhotos);
        distVideo.addAll(localVideos);
        distVideo.addAll(onlineVideos);

        return 0;
    }


    private static List<String> getSupportUris(Collection<String> uris, Collection<String> supportUris){
        List<String> result = new ArrayList<String>();

        // Example: with prefixes "a:" and "b:", the targets "a:/1", "c:/2" and "b:/3" give
        // ["a:/1", "b:/3"]. Input order is kept, and the break stops a URI being added once per
        // matching prefix.
        for (String uri: uris) {
            for(String supportUri : supportUris){
                if(uri.startsWith(supportUri)){
                    result.add(uri);
                    break;
                }
            }
        }

        return result;
    }

}
