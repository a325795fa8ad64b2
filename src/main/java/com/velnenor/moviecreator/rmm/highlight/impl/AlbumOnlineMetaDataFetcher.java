/*
 * Gets metadata for a list of content URI strings and fills the caller's photo set. The time-range
 * and directory queries return 0 without touching their sets. getMeta parses each string into a
 * Uri, passes all of them to one ImageMetaGetter call, and turns each returned ImageMeta into a
 * PhotoData field by field. Its video set receives whatever getVideoDatas returns.
 */
package com.velnenor.moviecreator.rmm.highlight.impl;

import android.content.Context;
import android.net.Uri;

import com.velnenor.moviecreator.rmm.highlight.IMetaDataFetcher;
import com.velnenor.moviecreator.rmm.meta.image.ImageMeta;
import com.velnenor.moviecreator.rmm.meta.image.ImageMetaGetter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * コンテンツのメタデータを取得するためのクラス。
 */
public class AlbumOnlineMetaDataFetcher implements IMetaDataFetcher<PhotoData, VideoData> {
    @Override
    public int getPhotoMeta(Context context, long from, long to, Set<PhotoData> dist, String sortOrder) {
        // Not Supported
        return 0;
    }

    @Override
    public int getVideoMeta(Context context, long from, long to, Set<VideoData> dist, String sortOrder) {
        // Not Supported
        return 0;
    }

    @Override
    public int getPhotoMeta(Context context, long from, long to, String targetDir, Set<PhotoData> dist,
            String sortOrder) {
        // Not Supported
        return 0;
    }

    @Override
    public int getVideoMeta(Context context, long from, long to, String targetDir, Set<VideoData> dist,
            String sortOrder) {
        // Not Supported
        return 0;
    }

    @Override
    public int getMeta(Context context, List<String> targets, Set<PhotoData> distPhoto, Set<VideoData> distVideo) {
        // Results are added to the caller's sets, so entries already present stay. The return
        // value is 0 whatever was found.
        distPhoto.addAll(getPhotoDatas(context,targets));
        distVideo.addAll(getVideoDatas(context,targets));
        return 0;
    }

    private Set<VideoData> getVideoDatas(Context context, List<String> targets) {
        return new HashSet<VideoData>();
    }

    private Set<PhotoData> getPhotoDatas(Context context, List<String> targets) {
        Set<PhotoData> photos = new HashSet<PhotoData>();

        // The getter's returned set alone decides how many photos result, so input strings with no
        // metadata simply produce nothing.
        Set<ImageMeta> images = new ImageMetaGetter().getMeta(context, toUris(targets));

        for(ImageMeta image : images){
            // Photos go into a HashSet, so entries that PhotoData's equals treats as equal are
            // kept once.
            photos.add(createPhotoData(image));
        }
        return photos;
    }

    private PhotoData createPhotoData(ImageMeta image){
        return new PhotoData(
                image.id,
                image.dateTaken,
                image.uri,
                image.path,
                image.width,
                image.height,
                image.orientation);
    }

    private List<Uri> toUris(List<String> strUris){
        List<Uri> uris = new ArrayList<Uri>();

        for(String uri : strUris){
            // Uri.parse does not validate its input, so a malformed string still becomes a Uri and
            // is handed to the getter as is.
            uris.add(Uri.parse(uri));
        }
        return uris;
    }
}
