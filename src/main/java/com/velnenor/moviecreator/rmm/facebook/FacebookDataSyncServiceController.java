/*
 * Fetches the user's photo summaries and writes them to the photo content provider. fetchPhotoData
 * checks for a valid token and the user-photos read permission, then drives a
 * FacebookDataController whose listener is a SyncFacebookUserPhotoResult that records either the
 * list or the error. syncDatabase turns a successful list into one batch that clears the table and
 * then writes each photo.
 */
package com.velnenor.moviecreator.rmm.facebook;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.facebook.FacebookRequestError;
import com.velnenor.moviecreator.rmm.facebook.model.entity.PhotoSummaryModel;
import com.velnenor.moviecreator.rmm.facebook.model.entity.ReplyMessageModel;
import com.velnenor.moviecreator.rmm.facebook.provider.FacebookDataStoreContract.PhotoSummaries;
import com.velnenor.moviecreator.rmm.facebook.util.FacebookUtils;
import com.velnenor.moviecreator.rmm.logdog.Dog;

import java.util.ArrayList;
import java.util.List;

public class FacebookDataSyncServiceController {

    /**
     * Returns null without fetching when either check fails; otherwise returns the same object
     * registered as listener, filled in by whichever callback the fetch delivers.
     */
    public SyncFacebookUserPhotoResult fetchPhotoData(Context context) {
        if (!FacebookUtils.validateAccessToken() || !FacebookUtils.isReadUserPhotosPermissionGranted()) {
            return null;
        }
        FacebookDataController controller = new FacebookDataController();
        SyncFacebookUserPhotoResult syncResult = new SyncFacebookUserPhotoResult();
        controller.setListener(syncResult);
        controller.fetchPhoto(context);
        return syncResult;
    }

    public void syncDatabase(List<PhotoSummaryModel> syncResultList, Context context) {
        ArrayList<ContentProviderOperation> opList = new ArrayList<>();

        // The first operation deletes every row under CONTENT_URI before any photo is written.
        opList.add(
                ContentProviderOperation.newDelete(PhotoSummaries.CONTENT_URI).build());

        for (PhotoSummaryModel model : syncResultList) {
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newUpdate(PhotoSummaries.getContentUri(model.getId()))
                    .withValue("_id", model.getId())
                    .withValue("created_time", model.getCreatedTime())
                    .withValue("name", model.getName())
                    .withValue("user_name", model.getFromUserName())
                    .withValue("user_picture", model.getFromUserPictureSource())
                    .withValue("width", model.getWidth())
                    .withValue("height", model.getHeight())
                    .withValue("source", model.getSource())
                    .withValue("comment_count", model.getCommentCount())
                    .withValue("thumbnail", model.getThumbnail());

            // Column triples for at most three replies, filled in reply order; the names are used
            // as they stand.
            String[][] replyColumns = {
                    { "replay_name_1", "reply_message_1", "reply_user_picture_1" },
                    { "replay_name_2", "reply_message_2", "reply_user_picture_2" },
                    { "replay_name_3", "reply_message_3", "reply_user_picture_3" }
            };

            // Caps the loop at three: a photo with five replies fills slots 1 to 3 and drops the
            // rest, while one with a single reply sets only the _1 columns and leaves the others
            // out of the operation.
            int replySize = Math.min(replyColumns.length, model.getReplyList().size());
            for (int i = 0; i < replySize; i++) {
                ReplyMessageModel replyModel = model.getReplyList().get(i);
                builder
                        .withValue(replyColumns[i][0], replyModel.getUserName())
                        .withValue(replyColumns[i][1], replyModel.getReplyMessage())
                        .withValue(replyColumns[i][2], replyModel.getUserPictureSource());
            }

            opList.add(builder.build());
        }

        try {
            // The batch goes to the fbdatastore authority; observers of CONTENT_URI are notified
            // only after it applies, and a failure is logged with no notification and no rethrow.
            context.getContentResolver().applyBatch("com.velnenor.moviecreator.rmm.fbdatastore", opList);
            context.getContentResolver().notifyChange(PhotoSummaries.CONTENT_URI, null);
        } catch (RemoteException | OperationApplicationException e) {
            Dog.e("  FB", e);
        }
    }

    /**
     * Listener that stores the outcome of one fetch; hasError is true only after onFailed with a
     * non-null error.
     */
    public static class SyncFacebookUserPhotoResult
            implements FacebookDataController.FacebookDataResultListener {

        private FacebookDataController.DataResult<List<PhotoSummaryModel>> mResult;
        private FacebookRequestError mError;

        public boolean hasError() {
            return mError != null;
        }

        /**
         * Unwraps the DataResult stored by onSucceeded, so onSucceeded must have run first.
         */
        public List<PhotoSummaryModel> getResult() {
            return mResult.get();
        }

        public FacebookRequestError getError() {
            return mError;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onSucceeded(FacebookDataController.DataResult result) {
            mResult = result;
        }

        @Override
        public void onFailed(FacebookRequestError error) {
            mError = error;
        }
    }
}
