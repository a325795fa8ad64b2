/*
 * Contract for fetching the user's photo candidates. A caller sets a listener and starts a fetch
 * with a Context, then receives either summary models or an error. finish stops outstanding
 * fetching.
 */
package com.velnenor.moviecreator.rmm.facebook.model;

import android.content.Context;

import com.facebook.FacebookRequestError;
import com.velnenor.moviecreator.rmm.facebook.model.entity.PhotoSummaryModel;

import java.util.List;

public interface FacebookDataFetcher {

    public void setListener(FacebookDataFetcherListener listener);

    public void finish();

    public void fetchPhotoCandidate(Context context);

    public interface FacebookDataFetcherListener {
        public void onFetchPhotoCandidateSucceed(List<PhotoSummaryModel> list);

        public void onFetchPhotoFailed(FacebookRequestError error);
    }

}
