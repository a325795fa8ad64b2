/*
 * Starts FacebookLoginActivity with a login intent, catches the activity it launches for result
 * and feeds it the answers the SDK's login activity would give. answer builds those answers by
 * reflection on the factory methods of LoginClient$Result, using the request found in the launched
 * intent. It delivers each answer with receiveResult and idles the main looper so the activity's
 * handling runs. The tests check the requested permissions, the stored token, whether the activity
 * finishes with RESULT_OK or RESULT_CANCELED, and which error dialog a failed login shows with and
 * without a network.
 */
package com.velnenor.moviecreator.rmm.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.FacebookInitProvider;
import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.player.PlaybackDevice;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginActivityTest {
    private FacebookLoginActivity mActivity;
    /**
     * The launch captured by startLogin; answer reads the request from its intent and replies to
     * it.
     */
    private ShadowActivity.IntentForResult mLogin;

    @Before
    public void startTheSdk() {
        // As the platform does on start: the manifest's provider initializes the SDK.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
    }

    @After
    public void logOut() {
        // The SDK keeps the token in statics that outlive the test.
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * setup() runs the activity from create through resume, during which it starts the SDK's login
     * activity for result; that launch is then taken from the shadow's queue.
     */
    private void startLogin() {
        Intent intent = FacebookLoginActivity.createLoginIntent(RuntimeEnvironment.getApplication(),
                new String[] {"user_photos"}, FacebookLoginActivityTest.class);
        mActivity = Robolectric.buildActivity(FacebookLoginActivity.class, intent).setup().get();
        mLogin = shadowOf(mActivity).getNextStartedActivityForResult();
    }

    /** What FacebookActivity answers: a LoginClient.Result (package-private in the SDK). */
    private void answer(int resultCode, String factory, Object... args) throws Exception {
        // The SDK keeps the login request under this bundle key; its runtime class becomes the
        // first parameter type of the factory.
        Object request = mLogin.intent.getBundleExtra("com.facebook.LoginFragment:Request")
                .getParcelable("request");
        // Stays null for a cancel, which carries no data.
        Intent data = null;
        if (factory != null) {
            Class<?> resultClass = Class.forName("com.facebook.login.LoginClient$Result");
            // Parameter types are the request first, then AccessToken for a token argument and
            // String for any other; for example, createErrorResult with "denied" and "login
            // failed" is looked up as (request class, String, String).
            Class<?>[] types = new Class<?>[args.length + 1];
            types[0] = request.getClass();
            Object[] values = new Object[args.length + 1];
            values[0] = request;
            for (int i = 0; i < args.length; i++) {
                types[i + 1] = args[i] instanceof AccessToken ? AccessToken.class : String.class;
                values[i + 1] = args[i];
            }
            Method create = resultClass.getDeclaredMethod(factory, types);
            // The factories are not public, so access must be opened before invoking them; they
            // are static, so invoke gets null as the target.
            create.setAccessible(true);
            data = new Intent().putExtra("com.facebook.LoginFragment:Result",
                    (Parcelable) create.invoke(null, values));
        }
        // Delivered as the result of the recorded launch, with its intent and the given result
        // code.
        shadowOf(mActivity).receiveResult(mLogin.intent, resultCode, data);
        // Runs the work the activity posted to the main looper while handling the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginHandsLoginManagerTheReadPermissionsAndStoresTheTokenOfItsResult()
            throws Exception {
        startLogin();
        // The launch goes to the SDK's FacebookActivity with the SDK's login request code.
        assertEquals(FacebookActivity.class.getName(), mLogin.intent.getComponent().getClassName());
        assertEquals(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                mLogin.requestCode);
        Object request = mLogin.intent.getBundleExtra("com.facebook.LoginFragment:Request")
                .getParcelable("request");
        // getPermissions is not accessible from this package, hence the reflection.
        Method permissions = request.getClass().getDeclaredMethod("getPermissions");
        permissions.setAccessible(true);
        // Exactly the one read permission passed to createLoginIntent is requested.
        assertEquals(Set.of("user_photos"), permissions.invoke(request));

        // Token for the SDK's own app id and user 1001, granting the permission that was
        // requested.
        AccessToken token = new AccessToken("token", FacebookSdk.getApplicationId(), "1001",
                List.of("user_photos"), null, null, null, null, null);
        answer(Activity.RESULT_OK, "createTokenResult", token);

        assertEquals("token", AccessToken.getCurrentAccessToken().getToken());
        // Finishing can come after the token is stored, so the test waits up to 30000 ms for it.
        PlaybackDevice.runUntil(mActivity::isFinishing, 30000);
        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
    }

    @Test
    public void cancelledLoginCancels() throws Exception {
        startLogin();
        // A cancel with no data finishes the activity with RESULT_CANCELED at once, without any
        // wait.
        answer(Activity.RESULT_CANCELED, null);

        assertTrue(mActivity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mActivity).getResultCode());
    }

    @Test
    public void failedLoginShowsTheLoginErrorOrTheNetworkErrorAndCancelsWhenClosed()
            throws Exception {
        startLogin();
        // With the default connectivity state, an error result shows the login error text.
        answer(Activity.RESULT_OK, "createErrorResult", "denied", "login failed");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mActivity.getString(
                        R.string.movie_creator2_strings_dialog_body_fb_login_error_txt),
                shadowOf(dialog).getMessage().toString());

        // Removing the active network makes the same kind of error show the network error text
        // instead.
        shadowOf(mActivity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        answer(Activity.RESULT_OK, "createErrorResult", "offline", "no network");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mActivity.getString(R.string.movie_creator2_strings_dialog_text_error10_txt),
                shadowOf(dialog).getMessage().toString());

        // Closing the dialog with its positive button finishes the activity as cancelled once the
        // looper runs.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mActivity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mActivity).getResultCode());
    }
}
