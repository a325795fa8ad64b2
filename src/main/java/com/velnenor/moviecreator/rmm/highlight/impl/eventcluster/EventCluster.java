/*
 * Groups photos and videos into time-based clusters and turns each cluster into a
 * HighlightCluster. doCluster copies the inputs into two lists whose positions serve as clustering
 * ids. It builds a time clustering, inserts each item's taken time in seconds, runs it, and maps
 * each top-level child's leaves back to media. The last child also takes the latest uncompleted
 * project's captured and selected contents, after stale media uris in that project are replaced.
 * The clustering is finalized and disposed in a finally block whether or not these steps succeed.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.eventcluster;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.draratro.clema.Cluster;
import com.draratro.clema.Clustering;
import com.draratro.clema.ClusteringContent;
import com.draratro.clema.time.LayerParameter;
import com.draratro.clema.time.TimeClustering;
import com.draratro.clema.time.TimeContent;
import com.draratro.clema.time.TimeParameter;
import com.velnenor.moviecreator.rmm.highlight.ContentInfo;
import com.velnenor.moviecreator.rmm.highlight.ContentsCluster;
import com.velnenor.moviecreator.rmm.highlight.IHighlightPicker;
import com.velnenor.moviecreator.rmm.highlight.IHighlightTheme;
import com.velnenor.moviecreator.rmm.highlight.IMetaDataFetcher;
import com.velnenor.moviecreator.rmm.highlight.PickMethod;
import com.velnenor.moviecreator.rmm.highlight.PickedPhoto;
import com.velnenor.moviecreator.rmm.highlight.PickedVideo;
import com.velnenor.moviecreator.rmm.highlight.UncompletedContentsPicker;
import com.velnenor.moviecreator.rmm.highlight.impl.HighlightCluster;
import com.velnenor.moviecreator.rmm.highlight.impl.PhotoData;
import com.velnenor.moviecreator.rmm.highlight.impl.VideoData;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.HighlightThemeSelector;
import com.velnenor.moviecreator.rmm.project.uncompleted.UncompletedProject;
import com.velnenor.moviecreator.rmm.project.uncompleted.UncompletedProjectFacade;
import com.velnenor.moviecreator.rmm.util.ContentsCheckUtil;
import com.velnenor.moviecreator.rmm.util.UriUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class EventCluster extends ContentsCluster<PhotoData, VideoData, HighlightCluster> {
    /**
     * Photos hold clustering ids 0 to size-1 in this list's order, so positions here must not
     * change between insertContent and getClusterList.
     */
    private List<PhotoData> mPhotoDataArray = new ArrayList<>();
    /**
     * Videos follow the photos: the video at position k gets the id photoCount + k.
     */
    private List<VideoData> mVideoDataArray = new ArrayList<>();

    public EventCluster() {
        // nop
    }

    public EventCluster(String lotSize, List<PhotoData> photodatas, List<VideoData> videodatas) {
    }

    /**
     * Adds nothing to the superclass behaviour; it only forwards the fetcher, both longs and the
     * context.
     */
    @Override
    protected Set<HighlightCluster> doGetClusters(IMetaDataFetcher<PhotoData, VideoData> metaDataFetcher,
                                                  long l, long l1, Context context) {
        return super.doGetClusters(metaDataFetcher, l, l1, context);
    }

    @Override
    public HighlightCluster createOneCluster(Context context, Set<PhotoData> photoDataList,
            Set<VideoData> videoDataList) {
        return null;
    }

    /**
     * Builds a block-mode time clustering with a single layer parameter set and the dispose
     * local-data mode. The result must later go to finalizeClustering, as doCluster does in its
     * finally block.
     */
    private Clustering prepareClustering() {
        Clustering clustering = new TimeClustering();
        clustering.create(null);
        clustering.setExceptionLevel(1);
        clustering.initializeInstance();

        TimeParameter param = new TimeParameter();
        LayerParameter layer0Param = new LayerParameter();

        layer0Param.setForce_merge_td(58492);
        layer0Param.setForce_split_td(345600);//4day
        layer0Param.setThreshold_sd(2.6f);
        layer0Param.setMaximum_leaf_num(0);
        layer0Param.setMaximum_cluster_num(0);

        // timeParameter is the same object as param, so the modes and the layer added below all
        // reach setParameter.
        TimeParameter timeParameter = param;
        timeParameter.setClusteringMode(
                TimeParameter.ClusteringMode.CLUSTERING_MODE_BLOCK.getMode());
        timeParameter.setLocaldataMode(
                TimeParameter.LocalDataMode.LOCALDATA_MODE_DISPOSE.getMode());
        timeParameter.addParam(layer0Param);
        clustering.setParameter(param);

        return clustering;
    }

    /**
     * Photos go in first, then videos, with ids 0 to P+V-1. For example, 3 photos and 2 videos
     * give photo ids 0 to 2 and video ids 3 and 4. Times are takenDate divided by 1000 with the
     * remainder dropped, so 1500 becomes 1.
     */
    private Clustering insertContent(Clustering clustering) {
        int index = 0;
        for (index = 0; index < mPhotoDataArray.size(); ++index) {
            ClusteringContent content = new TimeContent();
            content.setId(index);
            ((TimeContent) content).setTime(mPhotoDataArray.get(index).takenDate / 1000);
            clustering.insertContent(content);
        }

        long val = mPhotoDataArray.size();
        for (int videoindex = 0; videoindex < mVideoDataArray.size(); videoindex++) {
            ClusteringContent content = new TimeContent();
            content.setId(val);
            ((TimeContent) content).setTime(mVideoDataArray.get(videoindex).takenDate / 1000);
            clustering.insertContent(content);
            ++val;
        }

        return clustering;
    }

    /**
     * Called from doCluster's finally block, so it runs even when insertion or clustering throws.
     */
    public void finalizeClustering(Clustering clustering) {
        clustering.finalizeInstance();
        clustering.dispose();
    }

    /**
     * Turns each top-level child of parent into at most one HighlightCluster, mapping leaf ids
     * back to photos or videos. Start and end times come from the first and last leaf in the order
     * the child returns them. When a child has no leaves, the values left by the previous child
     * are kept.
     */
    private Set<HighlightCluster> getClusterList(Context context, Cluster parent) {
        Set<HighlightCluster> clusterList = new HashSet<>();
        long startTimeMSec = 0;
        long endTimeMSec = 0;
        for (int i = 0; i < parent.getChildrenNum(); ++i) {
            Cluster clusterChild = parent.getChild(i);
            long val;
            Set<PhotoData> photoSet = new HashSet<>();
            Set<VideoData> videoSet = new HashSet<>();
            for (int index = 0; index < clusterChild.getChildrenNum(); index++) {
                val = clusterChild.getChild(index).getId();
                // An id below the photo count is a photo. Otherwise the photo count is subtracted,
                // e.g. id 4 with 3 photos is video 1.
                if (val < mPhotoDataArray.size()) {
                    photoSet.add(mPhotoDataArray.get((int) val));
                } else {
                    videoSet.add(mVideoDataArray.get((int) val - mPhotoDataArray.size()));
                }

                if (index == 0) {
                    startTimeMSec = getChildTimeStamp(val);
                }
                if (index == clusterChild.getChildrenNum() - 1) {
                    endTimeMSec = getChildTimeStamp(val);
                }
            }
            IHighlightPicker.HighlightType type = IHighlightPicker.HighlightType.BASIC;

            Set<PickedVideo> selectedVideoList = new HashSet<>();
            Set<PickedPhoto> selectedPhotoContents = new HashSet<>();

            // Only the last cluster takes the latest uncompleted project's contents.
            if (i == parent.getChildrenNum() - 1) {
                // projectId is passed on to UncompletedContentsPicker below even when no project
                // record comes back for it.
                long projectId = UncompletedProjectFacade.getLatestUncompletedProjectId(
                        context.getContentResolver());

                UncompletedProject pj =
                        UncompletedProjectFacade.getUncompletedProjectsWithContents(
                                context.getContentResolver(), projectId);

                // Repair uncompleted contents whose media ids no longer exist.
                if (pj != null) {
                    // Only captured or selected contents are checked, and each id list is queried
                    // against MediaStore once rather than once per content.
                    List<Long> pickedImages = getImageIds(pj.pickedContents);
                    List<Long> pickedVideos = getVideoIds(pj.pickedContents);
                    List<Long> existImages =
                            getExistContentsIds(context,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pickedImages);
                    List<Long> existVideos =
                            getExistContentsIds(context,
                                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pickedVideos);
                    for (UncompletedProject.UncompletedPickedContent content : pj.pickedContents) {
                        // Re-insert missing captured or selected contents under their current media uri.
                        if (content.pickMethod == PickMethod.CAPTURED
                                || content.pickMethod == PickMethod.SELECTED) {
                            // A record counts as missing when the id from its uri is absent from
                            // the query result. Its data path is then resolved to a uri. Deletion
                            // and re-insertion happen only when that uri is not null, so
                            // unresolved records are left as they are.
                            long id = UriUtil.getId(Uri.parse(content.uri));
                            if (content.type == ContentInfo.ContentType.PHOTO
                                    && !existImages.contains(id)) {
                                Uri uri = ContentsCheckUtil.getMediaUri(
                                                context, content.data);
                                if (uri != null) {
                                    ContentInfo c = new ContentInfo(content.type,
                                            uri.toString(), content.data,
                                            content.dateTaken, content.cutStartMs,
                                            content.pickMethod);
                                    UncompletedProjectFacade.deleteContent(
                                            context.getContentResolver(), content);
                                    UncompletedProjectFacade.insertContent(
                                            context.getContentResolver(), pj.id, c);
                                }
                            } else if (content.type == ContentInfo.ContentType.VIDEO
                                    && !existVideos.contains(id)) {
                                Uri uri =
                                        ContentsCheckUtil.getMediaUri(
                                                context, content.data);
                                if (uri != null) {
                                    ContentInfo c = new ContentInfo(content.type,
                                            uri.toString(), content.data,
                                            content.dateTaken, content.cutStartMs,
                                            content.pickMethod);
                                    UncompletedProjectFacade.deleteContent(
                                            context.getContentResolver(), content);
                                    UncompletedProjectFacade.insertContent(
                                            context.getContentResolver(), pj.id, c);
                                }
                            }
                        }
                    }
                }
                // Selected items fill selectedVideoList and selectedPhotoContents, and blacklisted
                // items fill separate sets. Utils.deleteDuplicateContents is given only the
                // selected uris, taken before the blacklist sets are merged into the selected
                // sets.
                UncompletedContentsPicker ucp = new UncompletedContentsPicker();
                Set<PickedVideo> blackList = new HashSet<>();
                Set<PickedPhoto> photoBlackList = new HashSet<>();
                ucp.getCapturedAndSelectedVideos(context, projectId,
                        selectedVideoList, blackList);
                ucp.getCapturedAndSelectedPhotos(context, projectId,
                        selectedPhotoContents, photoBlackList);

                Utils.deleteDuplicateContents(videoSet, Utils.getUris(selectedVideoList));
                Utils.deleteDuplicateContents(photoSet, Utils.getUris(selectedPhotoContents));
                selectedVideoList.addAll(blackList);
                selectedPhotoContents.addAll(photoBlackList);
            }
            // A child yields a cluster when it has any photo, video or selected content, so the
            // last child can still produce one from the project's contents even when its clustered
            // sets are empty.
            if (photoSet.size() > 0 || videoSet.size() > 0 || selectedVideoList.size() > 0
                    || selectedPhotoContents.size() > 0) {
                IHighlightTheme[] themes = HighlightThemeSelector.createCandidates(context,
                        HighlightThemeSelector.Flavor.EVENT);
                clusterList.add(new HighlightCluster(photoSet, videoSet,
                        themes, type, selectedVideoList, selectedPhotoContents, startTimeMSec, endTimeMSec, context));
            }
        }

        return clusterList;
    }

    /**
     * Uses the same id mapping as getClusterList and returns takenDate unchanged, so cluster times
     * keep takenDate's unit rather than the seconds given to the clustering.
     */
    private long getChildTimeStamp(long val) {
        return (val < mPhotoDataArray.size()) ? mPhotoDataArray.get((int) val).takenDate :
                mVideoDataArray.get((int) val - mPhotoDataArray.size()).takenDate;
    }

    /**
     * Copies both sets into the id-ordered lists, clusters them by time and converts the root
     * cluster's children. The iteration order of the input sets decides which id each item gets.
     */
    @Override
    protected Set<HighlightCluster> doCluster(Set<PhotoData> photoDataList,
            Set<VideoData> videoDataList, Context context) {
        for (PhotoData photo : photoDataList) {
            mPhotoDataArray.add(photo);
        }
        for (VideoData video : videoDataList) {
            mVideoDataArray.add(video);
        }

        Clustering clustering = prepareClustering();
        try {
            insertContent(clustering);
            clustering.doClustering();

            return getClusterList(context, clustering.getCluster());
        } finally {
            finalizeClustering(clustering);
        }
    }

    /**
     * Returns the ids from contentsIdsToCheck that the given MediaStore table still holds. For
     * example, ids 12 and 57 give the selection "_id IN ( 12,57 ) ", and the result is [12] if
     * only 12 remains. A null cursor yields an empty list.
     */
    private List<Long> getExistContentsIds(Context context, Uri contentsUri,
            List<Long> contentsIdsToCheck) {
        List<Long> existContentsIds = new ArrayList<>();
        // An empty id list would produce an invalid "IN ( )" selection.
        if (contentsIdsToCheck.isEmpty()) {
            return existContentsIds;
        }
        String selection = TextUtils.join(",", contentsIdsToCheck);
        String[] projection = {
                MediaStore.MediaColumns._ID
        };
        Cursor cursor = context.getContentResolver().query(contentsUri, projection,
                MediaStore.MediaColumns._ID + " IN ( " + selection + " ) ", null, null);
        if (cursor != null) {
            try {
                int columnIdIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                while (cursor.moveToNext()) {
                    existContentsIds.add(cursor.getLong(columnIdIndex));
                }
            } finally {
                cursor.close();
            }
        }
        return existContentsIds;
    }

    /**
     * Collects the ids, taken from each stored uri by UriUtil.getId, of photos that were captured
     * or selected; other pick methods are left out.
     */
    private List<Long> getImageIds(Set<UncompletedProject.UncompletedPickedContent> contents) {
        List<Long> ids = new ArrayList<>();
        for (UncompletedProject.UncompletedPickedContent content : contents) {
            if (content.type == ContentInfo.ContentType.PHOTO
                    && (content.pickMethod == PickMethod.CAPTURED
                    || content.pickMethod == PickMethod.SELECTED)) {
                ids.add(UriUtil.getId(Uri.parse(content.uri)));
            }
        }
        return ids;
    }

    /**
     * Video counterpart of getImageIds, with the same captured-or-selected filter.
     */
    private List<Long> getVideoIds(Set<UncompletedProject.UncompletedPickedContent> contents) {
        List<Long> ids = new ArrayList<>();
        for (UncompletedProject.UncompletedPickedContent content : contents) {
            if (content.type == ContentInfo.ContentType.VIDEO
                    && (content.pickMethod == PickMethod.CAPTURED
                    || content.pickMethod == PickMethod.SELECTED)) {
                ids.add(UriUtil.getId(Uri.parse(content.uri)));
            }
        }
        return ids;
    }
}
