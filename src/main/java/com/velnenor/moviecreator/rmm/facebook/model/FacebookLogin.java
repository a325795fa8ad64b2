/*
 * Contract for signing in to Facebook with read or publish permissions and signing out. The
 * hosting activity must forward onActivityResult so the outcome reaches the listener as success,
 * cancel or failure.
 */
package com.velnenor.moviecreator.rmm.facebook.model;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

public interface FacebookLogin {

    public void setListener(FacebookLoginListener listener);

    public boolean loginWithReadPermission(Activity activity);

    public boolean loginWithPublishPermission(Activity activity);

    public void logout();

    public void onActivityResult(int requestCode, int resultCode, Intent data);

    public interface FacebookLoginListener {
        public void onLoginSuccess(LoginResult result);

        public void onLoginCancel();

        public void onLoginFailed(FacebookException e);
    }

}
