/*
 * Connects a photo fetcher to one result listener. Construction runs init, which builds the
 * executor and handler and then a FacebookDataFetcherImpl wired to mFetcherListener. fetchPhoto
 * starts a fetch, and the fetcher's success or failure callback is forwarded to mResultListener,
 * with the photo list wrapped in a DataResult. finish tears down the base resources first, then
 * finishes the fetcher and detaches its listener.
 */
package com.velnenor.moviecreator.rmm.facebook;

import android.content.Context;

import com.facebook.FacebookRequestError;
import com.velnenor.moviecreator.rmm.facebook.model.FacebookDataFetcher;
import com.velnenor.moviecreator.rmm.facebook.model.FacebookDataFetcherImpl;
import com.velnenor.moviecreator.rmm.facebook.model.entity.PhotoSummaryModel;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;

import java.util.List;

public class FacebookDataController extends FacebookController {

    /**
     * No-op listener used whenever no real listener is set, so the callbacks never need a null
     * check.
     */
    @SuppressWarnings("rawtypes")
    private static final FacebookDataResultListener sNullListener = new FacebookDataResultListener() {
        @Override
        public void onSucceeded(DataResult result) { }

        @Override
        public void onFailed(FacebookRequestError error) { }
    };

    private FacebookDataResultListener mResultListener = sNullListener;

    private FacebookDataFetcher.FacebookDataFetcherListener mFetcherListener
            = new FacebookDataFetcher.FacebookDataFetcherListener() {

        @Override
        public void onFetchPhotoCandidateSucceed(List<PhotoSummaryModel> result) {
            mResultListener.onSucceeded(new DataResult<Object>(result));
        }

        @Override
        public void onFetchPhotoFailed(FacebookRequestError error) {
            Dog.d("  FB", DogFood.arg("error", error));
            mResultListener.onFailed(error);
        }
    };

    private FacebookDataFetcher mEventFetcher;

    /**
     * Field initializers, including mFetcherListener, have already run before this call, so
     * initUseCases can register it; when the controller is built off the main thread, the executor
     * and handler passed to the fetcher are null.
     */
    public FacebookDataController() {
        init();
    }

    public void setListener(FacebookDataResultListener listener) {
        mResultListener = listener != null ? listener : sNullListener;
    }

    public void fetchPhoto(Context context) {
        mEventFetcher.fetchPhotoCandidate(context);
    }

    @Override
    public void init() {
        super.init();
        initUseCases();
    }

    @Override
    public void finish() {
        super.finish();
        finalizeUseCases();
    }

    private void initUseCases() {
        mEventFetcher = new FacebookDataFetcherImpl(mExecutor, mHandler);
        mEventFetcher.setListener(mFetcherListener);
    }

    private void finalizeUseCases() {
        mEventFetcher.finish();
        mEventFetcher.setListener(null);
    }

    @SuppressWarnings("rawtypes")
    public interface FacebookDataResultListener {
        void onSucceeded(DataResult result);
        void onFailed(FacebookRequestError error);
    }

    /**
     * Immutable holder for one callback payload; its private constructor means only code in
     * FacebookDataController can create one.
     */
    public static class DataResult<E> {
        private final E object;

        private DataResult(E object) {
            this.object = object;
        }

        public E get() {
            return object;
        }
    }
}
