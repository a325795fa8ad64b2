/*
 * Runs Graph API GET requests synchronously on the calling thread and maps each JSON page into
 * objects of the requested class, gathered in one set. fetch follows the next-page links of one
 * path. bulkFetch sends many paths in batches of up to 50, then follows each response's next
 * pages. Both end in completeFetch, which picks the callback from the last response seen. A shared
 * interrupt flag is checked before and between requests.
 */
package com.velnenor.moviecreator.rmm.facebook.data;

import android.os.Bundle;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.velnenor.moviecreator.rmm.facebook.data.mapper.JsonEventMapper;
import com.velnenor.moviecreator.rmm.facebook.util.FacebookUtils;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class FacebookDataRepositoryImpl implements FacebookDataRepository {

    /**
     * Only ever set to true, by interrupt, and nothing clears it, so an interrupted instance fails
     * every later fetch at its first check.
     */
    private AtomicBoolean mInterrupted = new AtomicBoolean(false);

    @Override
    @WorkerThread
    public <T> void fetch(String path, Bundle parameter, FacebookFetchListener<T> listener, Class<T> clazz) {
        // An empty or null path fails at once with a null error, as does a missing token or an
        // earlier interrupt.
        if (TextUtils.isEmpty(path)) {
            listener.onFetchFailed(null);
            return;
        }
        AccessToken accessToken = FacebookUtils.getAccessToken();
        if (accessToken == null || mInterrupted.get()) {
            listener.onFetchFailed(null);
            return;
        }
        GraphRequest request = createGetGraphRequest(accessToken, path, parameter, HttpMethod.GET, null);

        GraphResponse response = null;
        Set<T> set = new HashSet<T>();
        // The first request is never null, so at least one page is requested. The loop ends when
        // the SDK gives no next-page request.
        while (request != null) {
            if (mInterrupted.get()) {
                listener.onFetchFailed(null);
                return;
            }
            response = request.executeAndWait();
            // One failed page discards all pages gathered so far. response keeps that page, so
            // completeFetch reports its error, or a null error when there was no response.
            if (response == null || response.getError() != null) {
                set.clear();
                break;
            }
            set.addAll(JsonEventMapper.mappingToEventEntity(response.getJSONObject(), clazz));
            request = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
        }
        completeFetch(response, set, listener);
    }

    @Override
    @WorkerThread
    public <T> void bulkFetch(List<String> path, Bundle parameter, FacebookFetchListener<T> listener, Class<T> clazz) {
        AccessToken accessToken = FacebookUtils.getAccessToken();
        if (accessToken == null || mInterrupted.get()) {
            listener.onFetchFailed(null);
            return;
        }
        List<GraphRequestBatch> batches = new ArrayList<GraphRequestBatch>();
        // Example: 120 non-empty paths become batches of 50, 50 and 20.
        createBatchList(batches, path, accessToken, parameter);

        List<GraphResponse> responses = new ArrayList<GraphResponse>();
        for (GraphRequestBatch graphRequestBatch : batches) {
            if (graphRequestBatch == null) {
                continue;
            }
            // Once interrupted, the remaining batches are skipped rather than aborting, and
            // responses already received are still mapped below.
            if (mInterrupted.get()) {
                continue;
            }
            List<GraphResponse> graphResponses = graphRequestBatch.executeAndWait();
            responses.addAll(graphResponses);
        }
        GraphResponse response = null;
        Set<T> set = new HashSet<T>();
        // Null or failed responses are skipped, so one failing path does not discard the others.
        for (GraphResponse responseEntry : responses) {
            if (responseEntry == null) {
                continue; // fetch failed.
            }
            if (responseEntry.getError() != null) {
                continue; // fetch failed.
            }
            response = responseEntry;
            set.addAll(JsonEventMapper.mappingToEventEntity(responseEntry.getJSONObject(), clazz));
            GraphRequest request = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
            // An interrupt while paging aborts the whole call with a null error and drops
            // everything gathered.
            while (request != null) {
                if (mInterrupted.get()) {
                    listener.onFetchFailed(null);
                    return;
                }
                response = request.executeAndWait();
                set.addAll(JsonEventMapper.mappingToEventEntity(response.getJSONObject(), clazz));
                request = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
            }
        }
        // If no response succeeded, response is still null and the listener gets a null error.
        completeFetch(response, set, listener);
    }

    /**
     * Fills batches in place, skipping empty paths and starting a new batch after every 50
     * requests.
     */
    private void createBatchList(List<GraphRequestBatch> batches, List<String> path, AccessToken token, Bundle parameter) {
        GraphRequestBatch batch = new GraphRequestBatch();
        int pathLength = path.size();
        for (int i = 0; i < pathLength; i++) {
            if (TextUtils.isEmpty(path.get(i))) {
                continue;
            }
            batch.add(createGetGraphRequest(token, path.get(i), parameter, HttpMethod.GET, null));
            int batchSize = batch.size();
            // The last index adds the current batch, whatever its size, and returns.
            if (i == path.size() - 1) {
                batches.add(batch);
                return;
            }
            if (batchSize == 0) {
                continue;
            }
            // batch limited by 50.
            // request size is limited by 50.
            if (batchSize % 50 == 0) {
                batches.add(batch);
                batch = new GraphRequestBatch();
            }
        }
        // Reached only when the last path is empty or the list is empty. In the empty-list case
        // nothing is added.
        if (batch.size() > 0) {
            batches.add(batch);
        }
    }

    @Override
    public void interrupt() {
        mInterrupted.set(true);
    }

    private GraphRequest createGetGraphRequest(AccessToken token, String path, Bundle parameter, HttpMethod method, GraphRequest.Callback callback) {
        return new GraphRequest(token, path, parameter, method, callback);
    }

    /**
     * Reports a null error for no response, the response's own error if it has one, and the set
     * otherwise.
     */
    private <T> void completeFetch(GraphResponse response, Set<T> set, FacebookFetchListener<T> listener) {
        Dog.d("  FB", DogFood.trc());
        if (response == null) {
            listener.onFetchFailed(null);
        } else if (response.getError() != null) {
            listener.onFetchFailed(response.getError());
        } else {
            listener.onFetchCompleted(set);
        }
    }

}
