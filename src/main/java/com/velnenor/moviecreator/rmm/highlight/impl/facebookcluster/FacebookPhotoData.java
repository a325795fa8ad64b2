/*
 * Photo record for one Facebook photo. It extends PhotoData with the id, like count, cover flag,
 * message and replies that FacebookEventMetadataFetcher fills in.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.facebookcluster;

import com.velnenor.moviecreator.rmm.facebook.model.entity.ReplyMessageModel;
import com.velnenor.moviecreator.rmm.highlight.impl.PhotoData;

import java.util.List;

class FacebookPhotoData extends PhotoData {
    /**
     * Facebook photo id; FacebookPhotoPicker sorts records by it and matches picked post photos
     * against it.
     */
    public final long id;
    public final int likeCount;
    /**
     * True only for the event cover built by FacebookEventMetadataFetcher; post photos get false.
     */
    public final boolean isCoverPhoto;
    public final List<ReplyMessageModel> replyList;
    public final String photoMessage;

    public FacebookPhotoData(long id,
                             long takenDate,
                             String uri,
                             String data,
                             int width,
                             int height,
                             int likeCount,
                             String photoMessage,
                             List<ReplyMessageModel> replyList,
                             boolean isCoverPhoto,
                             String source,
                             String sourceExtra)
    {
        // The base class always receives 0 as its sixth argument, whatever the caller passes.
        super(takenDate, uri, data, width, height, 0, source, sourceExtra);
        this.id = id;
        this.likeCount = likeCount;
        this.isCoverPhoto = isCoverPhoto;
        this.photoMessage = photoMessage;
        this.replyList = replyList;
    }
}
