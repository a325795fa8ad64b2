/*
 * Declares a generic Graph API fetch contract: the caller gives a path or paths, request
 * parameters, a result class and a listener, and gets back either a set of mapped objects or an
 * error. interrupt stops further fetching.
 */
package com.velnenor.moviecreator.rmm.facebook.data;

import android.os.Bundle;

import com.facebook.FacebookRequestError;

import java.util.List;
import java.util.Set;

public interface FacebookDataRepository {

    public <T> void fetch(String path, Bundle parameter, FacebookFetchListener<T> listener, Class<T> clazz);

    public <T> void bulkFetch(List<String> path, Bundle parameter, FacebookFetchListener<T> listener, Class<T> clazz);

    public void interrupt();

    public interface FacebookFetchListener<T> {
        public void onFetchCompleted(Set<T> set);

        public void onFetchFailed(FacebookRequestError error);
    }

}
