/*
 * Chooses which event photos go into a movie, up to a pool size. pickupPhoto first sorts the
 * candidate records by ascending id. If they all fit, it takes every one that has a positive size.
 * Otherwise it shares the pool among the event's posts round-robin, in order of post popularity,
 * and takes each post's most-liked photos. Any slots still open are filled from the event's other
 * photo list, chosen at random when there are more candidates than slots.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.facebookcluster;

import com.velnenor.moviecreator.rmm.facebook.model.entity.EventCoverModel;
import com.velnenor.moviecreator.rmm.facebook.model.entity.EventModel;
import com.velnenor.moviecreator.rmm.facebook.model.entity.EventPhotoModel;
import com.velnenor.moviecreator.rmm.facebook.model.entity.EventPostModel;
import com.velnenor.moviecreator.rmm.highlight.PickedPhoto;
import com.velnenor.moviecreator.rmm.util.RandomUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class FacebookPhotoPicker {

    /**
     * Expects photoDataSet to hold the records that FacebookEventMetadataFetcher built for the
     * same event, because the many-likes path picks post photo ids and then looks those ids up in
     * this set.
     */
    public void pickupPhoto(Set<FacebookPhotoData> photoDataSet,
                     int contentPoolSize,
                     Set<PickedPhoto> dist,
                     EventModel mEvent) {

        List<EventPostModel> postList = mEvent.getPostList();
        EventCoverModel coverModel = mEvent.getCoverModel();

        List<FacebookPhotoData> fbPhotoList = new ArrayList<FacebookPhotoData>(photoDataSet);
        Collections.sort(fbPhotoList, getFbPhotoComparatorById());

        // Check if we can pick all FB contents or not
        if (fbPhotoList.size() <= contentPoolSize) {
            allContentsPick(fbPhotoList, dist);

        } else {
            getManyLikeContents(fbPhotoList, contentPoolSize, dist, postList, coverModel);
        }

        // Example: a pool of 10 with 7 picks leaves 3 slots to fill from the event's other photos;
        // a value of 0 or less adds nothing.
        int  remainingSize = contentPoolSize - dist.size();

         // Check if remaining slot is available or not.
        if (remainingSize > 0) {
            addDefaultCoverArt(dist, mEvent.getOtherPhotoList(), remainingSize);
        }
    }

    private void allContentsPick(List<FacebookPhotoData> photoList,  Set<PickedPhoto> dist){
        for (FacebookPhotoData photoData : photoList )
        {
            // Only this path filters on size; the many-likes path below keeps photos of any size.
            if (photoData.width <= 0 || photoData.height <= 0)
            {
                // Skip photo without size part.
                continue;
            }
            dist.add(new PickedPhoto(photoData.takenDate, photoData.uri, photoData.data,
                    photoData.width, photoData.height, photoData.orientation,
                    -100.0F,
                    -100.0F,
                    -100.0F,
                    -100.0F,photoData.source ,
                    photoData.sourceExtra));
        }
    }

    /**
     * Works in three passes: it counts how many photos each post gets, picks that many ids from
     * each post, then turns those ids into PickedPhoto entries in ascending-id order. It sorts
     * postList in place and removes the cover from the lists returned by getPhotoModelList.
     */
    private void getManyLikeContents(List<FacebookPhotoData> photoList, int contentPoolSize, Set<PickedPhoto> dist, List<EventPostModel> postList, EventCoverModel coverModel ){

        // descending order of likeCount.
        Collections.sort(postList,getPostComparatorByLikeCount());
        Map<EventPostModel, Integer> pickSlotMap = new HashMap<EventPostModel, Integer>();

        int maxPhotoListSize = 0;

        for (EventPostModel postModel : postList )
        {
            pickSlotMap.put(postModel, 0);
            List<EventPhotoModel> photoModelList =postModel.getPhotoModelList();
            // Removing the cover here keeps it out of both the slot counts and the post picks.
            if (coverModel != null)
            {
                removeCover(coverModel.getId(),photoModelList);
            }
            int photoListSize = photoModelList.size();
            if(maxPhotoListSize < photoListSize)
            {
                maxPhotoListSize = photoListSize;
            }
        }
        int postTarget =0;
        int slot =1;
        int targetCount = 0;
        int postSize = postList.size();

        //infinite loop avoiding mechanism count
        int loopCount = 0;
        // Caps the round-robin at one visit per post per slot level. For example, 3 posts with at
        // most 4 photos allow 12 visits, which is enough to reach every photo.
        int maxLoopCount = maxPhotoListSize*postSize;
        // Round-robin: slot is the rank being handed out, and a post gains a slot only while it
        // still has at least that many photos. Example with a pool of 3 and posts A (2 photos)
        // then B (1): A gets 1, B gets 1, slot rises to 2, A gets 2, and the loop stops at 3
        // picks.
        while (targetCount < contentPoolSize && loopCount < maxLoopCount) {

            EventPostModel postModel = postList.get(postTarget);
            int photoCount = postModel.getPhotoModelList().size();
            if (photoCount >= slot)
            {
                int count = pickSlotMap.get(postModel);
                pickSlotMap.put(postModel, ++count);
                targetCount++;

            }

            // if the pointer points to last index
            // return to top and increment slot.
            if( ++postTarget >= postSize)
            {
                postTarget = 0;
                slot++;
            }
            loopCount++;

            // if the loop count reaches max photo list size * post count
            // break to avoid infinite loop
            if (maxLoopCount <= loopCount)
            {
                break;
            }
        }

        Set<Long> pickedPhotoIdSet = new HashSet<Long>();

        // HashMap iteration order is unspecified, so the order in which posts are visited varies,
        // though each post's share was fixed above. The break fires only once the set holds
        // exactly contentPoolSize ids.
        for (Map.Entry<EventPostModel, Integer> postModelEntry : pickSlotMap.entrySet() )
        {
            // no more photos to pick up
            if (pickedPhotoIdSet.size() == contentPoolSize)
            {
                break;
            }
            int pickSlot = postModelEntry.getValue();
            EventPostModel postModel = postModelEntry.getKey();
            pickManyLikeContents(postModel.getPhotoModelList(), pickedPhotoIdSet, pickSlot);
        }


        // Now, generating actual PickedPhoto set.
        for (FacebookPhotoData photoData : photoList)
        {
            // Iterating the id-sorted photoList keeps ascending-id order; a picked id with no
            // matching record adds nothing.
            if (pickedPhotoIdSet.contains(photoData.id))
            {
                dist.add(new PickedPhoto(photoData.takenDate, photoData.uri, photoData.data,
                        photoData.width, photoData.height, photoData.orientation,
                        -100.0F,
                        -100.0F,
                        -100.0F,
                        -100.0F,
                        photoData.source ,
                        photoData.sourceExtra));
            }
        }
    }

    /**
     * Shuffles first and then sorts by like count in descending order. Because Collections.sort is
     * stable, photos with equal likes end up in random order. It takes the first pickSlot ids, so
     * a pickSlot larger than the list throws IndexOutOfBoundsException.
     */
    public void pickManyLikeContents(List<EventPhotoModel> photoModelList, Set<Long> pickedIdSet, int pickSlot) {
        List<EventPhotoModel> randomSortedList = getRandomSortedList(photoModelList);
        Collections.sort(randomSortedList,getPhotoComparatorByLikeCount());

        for (int i = 0; i < pickSlot; i++)
        {
            pickedIdSet.add(randomSortedList.get(i).getId());
        }
    }

    /**
     * Works over a copy so the removal does not disturb the iteration, and removes only the first
     * photo with the cover id.
     */
    private void removeCover(long coverId, List<EventPhotoModel> photoModelList)
    {
        List<EventPhotoModel> copyList = new ArrayList<EventPhotoModel>(photoModelList);
        for (EventPhotoModel model: copyList)
        {
            long id = model.getId();
            if (id == coverId)
            {
                photoModelList.remove(model);
                break;
            }
        }
    }

    private void addDefaultCoverArt(Set<PickedPhoto> dist, List<EventPhotoModel> defaultCoverArtList,int remainingSize){
        List<EventPhotoModel> copyList = new ArrayList<EventPhotoModel>(defaultCoverArtList);

        // With more candidates than slots, it draws without replacement until the slots run out;
        // for example, 5 candidates for 2 slots give 2 distinct random photos. Otherwise it adds
        // every candidate, which is at most remainingSize.
        if (copyList.size() > remainingSize) {
            // random pick
            do {
                if (remainingSize == 0)
                    break;

                // Relies on getRandomInt(n) returning an index in [0, n), since the result goes
                // straight into get and remove.
                int random = RandomUtil.getRandomInt(copyList.size());
                EventPhotoModel model = copyList.get(random);
                // Unlike the post picks, this entry is built straight from the EventPhotoModel,
                // with no data path and a 0 in the position that takes photoData.orientation
                // above.
                PickedPhoto pickedPhoto = new PickedPhoto(model.getCreatedTime(),
                        model.getSource(), null,
                        model.getWidth(), model.getHeight(), 0,
                        -100.0F,
                        -100.0F,
                        -100.0F,
                        -100.0F,
                        "facebook_photo",
                        String.valueOf(model.getId()));
                dist.add(pickedPhoto);
                copyList.remove(random);
                remainingSize--;

            } while (copyList.size() != 0);
        } else {
            // add all
            for (EventPhotoModel model : copyList) {
                PickedPhoto pickedPhoto = new PickedPhoto(model.getCreatedTime(),
                        model.getSource(), null,
                        model.getWidth(), model.getHeight(), 0,
                        -100.0F,
                        -100.0F,
                        -100.0F,
                        -100.0F,
                        "facebook_photo",
                        String.valueOf(model.getId()));
                dist.add(pickedPhoto);
            }
        }
    }


    /**
     * Orders posts by post like count, descending, then by total photo likes, descending. Posts
     * that are equal on both keys keep their relative order, because the sort is stable.
     */
    private Comparator<EventPostModel> getPostComparatorByLikeCount() {
        Comparator<EventPostModel> comparator = new Comparator<EventPostModel>() {
            @Override
            public int compare(EventPostModel lhs, EventPostModel rhs)
            {

                // -1: lhs goes to top of the container  |  +1: rhs goes to top of the container
                int result = 0;
                if (lhs.getPostLikeCount() > rhs.getPostLikeCount()) {
                    result = -1;
                }
                else if (lhs.getPostLikeCount() < rhs.getPostLikeCount()) {
                    result = 1;
                }
                else if (lhs.getPhotoTotalLikeCount() > rhs.getPhotoTotalLikeCount()) {
                    result = -1;
                }
                else if (lhs.getPhotoTotalLikeCount() < rhs.getPhotoTotalLikeCount()) {
                    result = 1;
                }

                return result;
            }
        };
        return comparator;
    }
    /**
     * Builds a random permutation by repeatedly removing a random element from a copy, so the
     * input list is left unchanged.
     */
    private List<EventPhotoModel> getRandomSortedList(List<EventPhotoModel> list)
    {
        List<EventPhotoModel> copyList = new ArrayList<EventPhotoModel>(list);
        List<EventPhotoModel> randomList = new ArrayList<EventPhotoModel>();
        while (copyList.size() > 0) {
            int index = RandomUtil.getRandomInt(copyList.size());
            randomList.add(copyList.remove(index));

        }
        return randomList;

    }

    /**
     * Descending like count; equal counts compare as 0, so the earlier random order survives the
     * stable sort.
     */
    private Comparator<EventPhotoModel> getPhotoComparatorByLikeCount() {
        Comparator<EventPhotoModel> comparator = new Comparator<EventPhotoModel>() {
            @Override
            public int compare(EventPhotoModel lhs, EventPhotoModel rhs)
            {
                int result = 0;
                if (lhs.getLikeCount() > rhs.getLikeCount()) {
                    result = -1;
                }
                else if (lhs.getLikeCount() < rhs.getLikeCount()) {
                    result = 1;
                }
                return result;
            }
        };
        return comparator;
    }

    /**
     * Ascending id, which fixes the order in which photos are added to dist on both picking paths.
     */
    private Comparator<FacebookPhotoData> getFbPhotoComparatorById() {
        Comparator<FacebookPhotoData> comparator = new Comparator<FacebookPhotoData>() {
            @Override
            public int compare(FacebookPhotoData lhs, FacebookPhotoData rhs)
            {

                // -1: lhs goes to top of the container  |  +1: rhs goes to top of the container
                int result = 0;
                if (rhs.id > lhs.id) {
                    result = -1;
                }
                else if (rhs.id < lhs.id) {
                    result = 1;
                }

                return result;
            }
        };
        return comparator;
    }
}
