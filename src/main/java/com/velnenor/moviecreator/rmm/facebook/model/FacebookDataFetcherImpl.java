/*
 * Fetches the signed-in user's uploaded photos and delivers them as summary models.
 * fetchPhotoCandidate hands the work to the inherited executor, where parameters are built and the
 * repository pages through me/photos. The result or error is posted back through the inherited
 * handler to the current listener. A preference flag chooses between full details with a few
 * comments each and ids only with a limit of 1000. After finish, this fetcher's repository fails
 * every fetch.
 */
package com.velnenor.moviecreator.rmm.facebook.model;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.FacebookRequestError;
import com.velnenor.moviecreator.rmm.facebook.data.FacebookDataRepository;
import com.velnenor.moviecreator.rmm.facebook.data.FacebookDataRepositoryImpl;
import com.velnenor.moviecreator.rmm.facebook.data.data.PhotoData;
import com.velnenor.moviecreator.rmm.facebook.model.entity.PhotoSummaryModel;
import com.velnenor.moviecreator.rmm.util.PreferenceDataUtil;

import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class FacebookDataFetcherImpl extends FacebookThreadExecutor implements FacebookDataFetcher {

    /**
     * Sent as the comments limit, so each full photo carries at most this many comment entries
     * while total_count still counts all of them.
     */
    private static final int COMMENT_FETCH_MAX_COUNT = 3;
    /**
     * Used when no listener or null is set, so posted tasks can call mListener without null
     * checks.
     */
    private static final FacebookDataFetcherListener sNullListener = new FacebookDataFetcherListener() {
        @Override
        public void onFetchPhotoCandidateSucceed(List<PhotoSummaryModel> list) {
        }

        @Override
        public void onFetchPhotoFailed(FacebookRequestError error) {
        }
    };

    private FacebookDataFetcherListener mListener = sNullListener;
    private FacebookDataRepository mRepository = new FacebookDataRepositoryImpl();

    public FacebookDataFetcherImpl(ExecutorService executor, Handler handler) {
        super(executor, handler);
    }

    @Override
    public void setListener(FacebookDataFetcherListener listener) {
        mListener = listener == null ? sNullListener : listener;
    }

    @Override
    public void finish() {
        mRepository.interrupt();
    }

    @Override
    public void fetchPhotoCandidate(final Context context) {
        // Submitted to the executor, or run inline on the calling thread when no executor was
        // given.
        execute(new Runnable() {
            @Override
            public void run() {
                dispatchFetchPhotoCandidate(context);
            }
        });
    }

    private void dispatchFetchPhotoCandidate(Context context) {
        // The same value picks both the requested fields and, in the callback, the mapper, so the
        // two always agree.
        final boolean isFacebookDeleted = PreferenceDataUtil.isFacebookDeleted(context);
        Bundle parameter = new Bundle();
        String field = "id";
        // The full field string asks for size, image variants, uploader name and large picture
        // URL, caption, and comments with their total count, each with message and author.
        if (isFacebookDeleted) {
            field = "id"
                    + ", created_time"
                    + ", width, height, images{source, width, height}"
                    + ", from{name, picture.type(large){url}}"
                    + ", name"
                    + ", comments.summary(total_count).limit(" + Integer.toString(COMMENT_FETCH_MAX_COUNT) + "){message, from{name, picture.type(large){url}}}";
        } else {
            // Only the ids-only request sets a limit parameter.
            parameter.putString("limit", "1000");
        }
        final String locale = Locale.getDefault().getCountry();
        parameter.putString("fields", field);
        parameter.putString("locale", locale);
        parameter.putString("type", "uploaded");
        // The repository calls back on this worker thread. Mapping happens here, and only the
        // finished list is posted to the handler.
        mRepository.fetch("me/photos/", parameter, new FacebookDataRepository.FacebookFetchListener<PhotoData>() {
            @Override
            public void onFetchCompleted(Set<PhotoData> set) {
                if (isFacebookDeleted) {
                    post(createFetchPhotoSummaryTask(PhotoModelMapper.mappingToPhotoSummaryModel(set)));
                } else {
                    post(createFetchPhotoSummaryTask(PhotoModelMapper.mappingToPhotoSummaryModelLight(set)));
                }
            }

            @Override
            public void onFetchFailed(FacebookRequestError error) {
                // A null error means no token, an interrupt, an empty path or no response;
                // otherwise it is the Graph error.
                post(createFetchEventFailedTask(error));
            }
        }, PhotoData.class);
    }

    /**
     * mListener is read when the handler runs the task, not when the fetch started.
     */
    private Runnable createFetchPhotoSummaryTask(final List<PhotoSummaryModel> photos) {
        return new Runnable() {
            @Override
            public void run() {
                mListener.onFetchPhotoCandidateSucceed(photos);
            }
        };
    }

    private Runnable createFetchEventFailedTask(final FacebookRequestError error) {
        return new Runnable() {
            @Override
            public void run() {
                mListener.onFetchPhotoFailed(error);
            }
        };
    }

}
