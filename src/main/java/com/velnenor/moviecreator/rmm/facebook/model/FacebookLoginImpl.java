/*
 * Wraps the SDK LoginManager. The login methods start the SDK flow from an activity. Its result
 * returns through onActivityResult into the callback manager, which calls mCallback, and mCallback
 * logs the outcome and forwards it to the current listener. The callback is registered only in
 * setListener, so a login started before any setListener call reaches no listener.
 */
package com.velnenor.moviecreator.rmm.facebook.model;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.velnenor.moviecreator.rmm.facebook.util.FacebookUtils;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;

import java.util.Arrays;

public class FacebookLoginImpl implements FacebookLogin {

    /**
     * Read once when the class loads and shared by all instances.
     */
    private static final String[] READ_PERMISSIONS = FacebookUtils.getReadPermissions();
    private static final String[] WRITE_PERMISSIONS = FacebookUtils.getPublishPermissions();
    /**
     * Stands in when null is passed, so callbacks need no null checks.
     */
    private static final FacebookLoginListener sNullListener = new FacebookLoginListener() {
        @Override
        public void onLoginSuccess(LoginResult result) {
        }

        @Override
        public void onLoginCancel() {
        }

        @Override
        public void onLoginFailed(FacebookException e) {
        }
    };

    private FacebookLoginListener mListener = sNullListener;
    /**
     * Reads mListener at the moment the SDK reports, so a later listener change takes effect
     * without re-registering.
     */
    private FacebookCallback<LoginResult> mCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult result) {
            Dog.d("  FB", DogFood.trc());
            mListener.onLoginSuccess(result);
        }

        @Override
        public void onCancel() {
            Dog.d("  FB", DogFood.trc());
            mListener.onLoginCancel();
        }

        @Override
        public void onError(FacebookException e) {
            Dog.d("  FB", DogFood.msg(e.getMessage()), e);
            mListener.onLoginFailed(e);
        }
    };

    private CallbackManager mCallbackManager = CallbackManager.Factory.create();


    @Override
    public void setListener(FacebookLoginListener listener) {
        mListener = listener == null ? sNullListener : listener;
        // Registers on every call against the shared LoginManager singleton.
        LoginManager.getInstance().registerCallback(mCallbackManager, mCallback);
    }

    @Override
    public boolean loginWithReadPermission(Activity activity) {
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(READ_PERMISSIONS));
        // Always returns true; the real outcome arrives later through the listener.
        return true;
    }

    @Override
    public boolean loginWithPublishPermission(Activity activity) {
        LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList(WRITE_PERMISSIONS));
        return true;
    }

    @Override
    public void logout() {
        LoginManager.getInstance().logOut();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be forwarded from the activity's own onActivityResult, or no login callback fires.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

}
