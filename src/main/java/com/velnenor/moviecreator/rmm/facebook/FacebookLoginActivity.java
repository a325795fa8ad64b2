/*
 * Runs the Facebook login and permission flow for a caller and finishes with RESULT_OK once every
 * requested permission is granted, or RESULT_CANCELED otherwise. onCreate starts login() on first
 * creation only. login() checks the session and, after validating the token in the background,
 * asks for read or publish permissions as needed. A successful login callback re-enters login(),
 * so the flow repeats until nothing is lacking or the user cancels or fails. A login error shows a
 * dialog, and dismissing it cancels the activity.
 */
package com.velnenor.moviecreator.rmm.facebook;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.velnenor.moviecreator.rmm.BaseActivity;
import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.facebook.model.FacebookLogin;
import com.velnenor.moviecreator.rmm.facebook.model.FacebookLoginImpl;
import com.velnenor.moviecreator.rmm.facebook.util.FacebookUtils;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.logdog.DogIntent;
import com.velnenor.moviecreator.rmm.util.NetworkUtils;
import com.velnenor.utility.app.dialog.AlertDialogFragment;
import com.velnenor.utility.app.dialog.DialogFragments;
import com.velnenor.utility.app.dialog.DialogManager;
import com.velnenor.utility.app.dialog.OnDialogResultListener;

import java.util.List;

public class FacebookLoginActivity extends BaseActivity implements
        FacebookLogin.FacebookLoginListener, OnDialogResultListener {

    public static final String ACTION_LOGIN =
            "com.velnenor.moviecreator.rmm.intent.action.LOGIN";

    public static final String EXTRA_NECESSARY_PERMISSIONS =
            "com.velnenor.moviecreator.rmm.intent.extra.NECESSARY_PERMISSIONS";

    public static final String EXTRA_CALLER_CLASS_GA =
            "com.velnenor.moviecreator.rmm.intent.extra.CALLER_CLASS_GA";

    public static final String EXTRA_REQUEST_PERMISSION_GA =
            "com.velnenor.moviecreator.rmm.intent.extra.REQUEST_PERMISSION_GA";

    private static final String REQUEST_CONFIRM_LOGIN_ERROR_MESSAGE = "CONFIRM_LOGIN_ERROR_MESSAGE";

    private FacebookLoginImpl mFacebookLogin;
    private Class<?> mCallerClassGa;
    private DialogManager mDialogManager;

    /**
     * EXTRA_REQUEST_PERMISSION_GA records whether the user was already logged in when the intent
     * was built, not when it is handled.
     */
    public static Intent createLoginIntent(Context context, String[] necessaryPermissions, Class<?> callerClassGa) {
        Intent intent = new Intent(context, FacebookLoginActivity.class);
        intent.setAction(ACTION_LOGIN);
        intent.putExtra(EXTRA_NECESSARY_PERMISSIONS, necessaryPermissions);
        intent.putExtra(EXTRA_CALLER_CLASS_GA, callerClassGa);
        intent.putExtra(EXTRA_REQUEST_PERMISSION_GA, FacebookUtils.isLoggedIn());
        return intent;
    }

    /**
     * Asks a logged-in user for the permissions. Without ACTION_LOGIN, a logged-out user gets the
     * try-again error instead of a new login.
     */
    public static Intent createGrantPublishPermissionIntent(Context context, String[] necessaryPermissions, Class<?> callerClassGa) {
        return createLoginIntent(context, necessaryPermissions, callerClassGa).setAction(null);
    }

    @Override
    public void onLoginSuccess(LoginResult result) {
        Dog.d("  FB", DogFood.trc());
        // Re-runs login() so the permissions are checked again; a read grant can thus be followed
        // by a publish request.
        login();
    }

    @Override
    public void onLoginCancel() {
        Dog.d("  FB", DogFood.trc());
        // Cancelling the Facebook login cancels this activity with no error dialog.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onLoginFailed(FacebookException e) {
        // Picks the network error text when offline and the login error text otherwise; either
        // dialog ends in RESULT_CANCELED through onDialogResult.
        if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
            showErrorDialog(R.string.movie_creator2_strings_dialog_text_error10_txt);
        } else {
            showErrorDialog(
                    R.string.movie_creator2_strings_dialog_body_fb_login_error_txt);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Dog.d("  FB", DogFood.msg(new DogIntent("intent", getIntent())));

        mCallerClassGa = (Class <?>) getIntent().getSerializableExtra(EXTRA_CALLER_CLASS_GA);

        // The dialog manager is set up before login starts so onLoginFailed can show dialogs.
        mDialogManager = DialogManager.from(getSupportFragmentManager());
        mDialogManager.setOnDialogResultListener(this);

        if (FacebookUtils.isFacebookAvailable(getApplicationContext())) {
            mFacebookLogin = new FacebookLoginImpl();
            mFacebookLogin.setListener(this);
            // Only the first creation starts login; a recreated activity does not start it again.
            if (savedInstanceState == null) {
                login();
            }
        } else {
            // Without Facebook the activity cancels at once and mFacebookLogin stays null.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        Dog.d("  FB", DogFood.trc());
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Dog.d("  FB", DogFood.arg("requestCode", requestCode).arg("resultCode", resultCode));
        super.onActivityResult(requestCode, resultCode, data);
        mFacebookLogin.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDialogResult(String tag, int result, Intent data) {
        // Only the login error dialog's tag is handled, and any result from it cancels.
        switch (tag) {
            case REQUEST_CONFIRM_LOGIN_ERROR_MESSAGE:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    /**
     * Shows a message-only alert under REQUEST_CONFIRM_LOGIN_ERROR_MESSAGE, so its result comes
     * back through onDialogResult.
     */
    private void showErrorDialog(int messageRes) {
        AlertDialogFragment dialogFragment =
                DialogFragments.alert(this)
                        .setMessage(messageRes)
                        .build();
        mDialogManager.showDialogForResult(dialogFragment, REQUEST_CONFIRM_LOGIN_ERROR_MESSAGE);
    }

    /**
     * Logs out through a fresh FacebookLoginImpl, so no activity instance is needed.
     */
    public static void logout() {
        FacebookLoginImpl facebookLogin = new FacebookLoginImpl();
        facebookLogin.logout();
    }

    private void login() {
        Dog.d("  FB", DogFood
                .arg("login", FacebookUtils.isLoggedIn())
                .arg("read", FacebookUtils.isReadPermissionGranted())
                .arg("publish", FacebookUtils.isPublishPermissionGranted()));

        // A logged-out user reaches read login only through ACTION_LOGIN; other intents get the
        // try-again error.
        if (!FacebookUtils.isLoggedIn()) {
            if (ACTION_LOGIN.equals(getIntent().getAction())) {
                mFacebookLogin.loginWithReadPermission(this);
            } else {
                showErrorDialog(
                        R.string.movie_creator2_strings_dialog_body_fb_login_error_try_again_txt);
            }
        } else {
            // An expired token goes straight to a read-permission login on a separate
            // FacebookLoginImpl and skips the permission checks below.
            if (FacebookUtils.isExpiredAccessToken()) {
                FacebookLoginImpl facebookLogin = new FacebookLoginImpl();
                facebookLogin.loginWithReadPermission(this);
                return;
            }
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // Token validation runs off the main thread with its return value ignored; the
                    // checks follow in onPostExecute on the main thread.
                    FacebookUtils.validateAccessToken();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    String[] necessaryPermissions =
                            getIntent().getStringArrayExtra(EXTRA_NECESSARY_PERMISSIONS);
                    // A missing permission list cancels with a warning.
                    if (necessaryPermissions == null) {
                        Dog.w("  FB",
                                DogFood.msg("wrong parameter : permission list empty."));
                        setResult(RESULT_CANCELED);
                        finish();
                        return;
                    }

                    List<String> lackingPermissions =
                            FacebookUtils.getLackingPermissions(necessaryPermissions);

                    // No lacking permission ends with RESULT_OK; otherwise read login is requested
                    // when isReadPermissionInclude holds for the lacking list, and publish login
                    // when it does not.
                    if (lackingPermissions.isEmpty()) {
                        setResult(RESULT_OK);
                        finish();
                    } else if (FacebookUtils.isReadPermissionInclude(lackingPermissions)) {
                        // This login reports back through the listener set in onCreate.
                        mFacebookLogin.loginWithReadPermission(FacebookLoginActivity.this);
                    } else {
                        mFacebookLogin.loginWithPublishPermission(FacebookLoginActivity.this);
                    }
                }
            }.execute();
        }
    }
}
