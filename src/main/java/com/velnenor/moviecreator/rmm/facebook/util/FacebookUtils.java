package com.velnenor.moviecreator.rmm.facebook.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.util.SystemUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The util class for Facebook (static methods).
 */
public class FacebookUtils {

    public static final String PERMISSION_PUBLISH_ACTIONS = "publish_actions";
    public static final String READ_PERMISSION_USER_PHOTOS = "user_photos";
    public static final String READ_PERMISSION_USER_EVENTS = "user_events";

    /**
     * Upper bound on how long refreshAccessToken blocks the calling thread while it waits for an
     * SDK callback.
     */
    private static final long REFRESH_TIMEOUT_S = 30;

    private static final String[] READ_PERMISSIONS = new String[] {
        READ_PERMISSION_USER_PHOTOS
    };
    private static final String[] PUBLISH_PERMISSIONS = new String[] {
        PERMISSION_PUBLISH_ACTIONS
    };

    /**
     * Set while a refresh is in progress. It is cleared in the finally block, so a failed or
     * interrupted wait does not stop later refreshes.
     */
    private static final AtomicBoolean sIsRefreshing = new AtomicBoolean();

    /** The cached value Box object. */
    private static final class Box<T> {
        public T value;
    }

    /**
     * Return read permissions.
     * @return the read permissions array
     */
    public static String[] getReadPermissions() {
        // Returns a copy, so callers cannot change the shared array.
        return READ_PERMISSIONS.clone();
    }

    /**
     * Return publish permissions.
     * @return the publish permissions array
     */
    public static String[] getPublishPermissions() {
        return PUBLISH_PERMISSIONS.clone();
    }

    /**
     * Check whether the account is currently logged in.
     * @return true is logged-in, otherwise false
     */
    public static boolean isLoggedIn() {
        return getAccessToken() != null;
    }

    /**
     * Check whether Facebook can be used (not on CTA supported devices).
     * @param context {@link Context} instance of application.
     * @return true if it can be used, otherwise false.
     */
    public static boolean isFacebookAvailable(Context context) {
        return !SystemUtil.isCtaSupported(context);
    }

    /**
     * Return access token.
     * @return SDK AccessToken instance
     */
    public static AccessToken getAccessToken() {
        return AccessToken.getCurrentAccessToken();
    }

    /**
     * Check whether the read permissions are granted.
     * @return true if granted, otherwise false.
     */
    public static boolean isReadPermissionGranted() {
        // isLoggedIn is checked first, so getPermissions is never called on a null token.
        return isLoggedIn() && getAccessToken().getPermissions().containsAll(Arrays.asList(READ_PERMISSIONS));
    }

    /**
     * Check whether the user_photos permission is granted.
     * @return true if granted, otherwise false.
     */
    public static boolean isReadUserPhotosPermissionGranted() {
        return isLoggedIn() && getAccessToken().getPermissions().contains(READ_PERMISSION_USER_PHOTOS);
    }

    /**
     * Check whether the user_events permission is granted.
     * @return true if granted, otherwise false.
     */
    public static boolean isReadUserEventsPermissionGranted() {
        return isLoggedIn() && getAccessToken().getPermissions().contains(READ_PERMISSION_USER_EVENTS);
    }

    /**
     * Check whether the publish permissions are granted.
     * @return true if granted, otherwise false.
     */
    public static boolean isPublishPermissionGranted() {
        return isLoggedIn() && getAccessToken().getPermissions().containsAll(Arrays.asList(PUBLISH_PERMISSIONS));
    }

    /**
     * Returns permissions lacking from the access token.
     * @param permissions Array of permissions.
     * @return List of permissions lacking from {@link AccessToken}.
     */
    public static List<String> getLackingPermissions(String[] permissions) {
        // When logged out, every requested permission counts as lacking. For example,
        // {user_photos, publish_actions} with only user_photos granted gives [publish_actions].
        // Input order is kept.
        List<String> permissionList = new ArrayList<>();

        if (isLoggedIn()) {
            Set<String> accessTokenPermission = getAccessToken().getPermissions();
            for (String permission : permissions) {
                if (!accessTokenPermission.contains(permission)) {
                    permissionList.add(permission);
                }
            }
        } else {
            permissionList.addAll(Arrays.asList(permissions));
        }

        return permissionList;
    }

    /**
     * Check permissions include read permission.
     * @param permissions List of permissions.
     * @return True if includes read permission, otherwise false.
     */
    public static boolean isReadPermissionInclude(List<String> permissions) {
        // Returns true if any one read permission is present; not all of them are needed.
        for (String readPermission : FacebookUtils.getReadPermissions()) {
            if (permissions.contains(readPermission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check access token is not expired and valid.
     * @return true if not expired and valid.
     */
    public static boolean hasValidAccessToken() {
        // The token counts as valid only if its expiry time is later than the current time.
        return isLoggedIn() && getAccessToken().getExpires().after(new Date());
    }

    /**
     * Check access token is expired or not.
     * @return true if expired.
     */
    public static boolean isExpiredAccessToken() {
        return isLoggedIn() && getAccessToken().isExpired();
    }

    /**
     * Check current access token is valid one or not.
     * @return true if the access token is valid one.
     */
    public static boolean validateAccessToken() {
        // Only a token that is still unexpired is refreshed.
        if (!hasValidAccessToken()) {
            return false;
        }
        try {
            AccessToken accessToken = refreshAccessToken();
            if (accessToken == null) {
                return false;
            }
            // Confirm the refreshAccessToken is successful or not.
            if (!hasValidAccessToken()) {
                return false;
            }
        } catch (FacebookException exception) {
            return false;
        }
        return true;
    }

    /**
     * Refresh access token synchronously.
     * @return refreshed AccessToken
     */
    public static synchronized AccessToken refreshAccessToken() throws FacebookException {
        // If another refresh is already in progress, the current token is returned without
        // waiting.
        if (!sIsRefreshing.compareAndSet(false, true)) {
            //Already another thread has been refreshing.
            return getAccessToken();
        }

        // The latch blocks this thread until one callback runs or REFRESH_TIMEOUT_S passes.
        final CountDownLatch latch = new CountDownLatch(1);
        final Box<AccessToken> accessTokenBox = new Box<AccessToken>();
        final Box<FacebookException> exceptionBox = new Box<FacebookException>();
        AccessToken.refreshCurrentAccessTokenAsync(
            new AccessToken.AccessTokenRefreshCallback() {
                @Override
                public void OnTokenRefreshed(AccessToken accessToken) {
                    accessTokenBox.value = accessToken;
                    latch.countDown();
                }

                @Override
                public void OnTokenRefreshFailed(FacebookException exception) {
                    Dog.d("  FB", DogFood.msg(exception));
                    exceptionBox.value = exception;
                    latch.countDown();
                }
            });
        // The result of await is not checked. On a timeout with no callback, both boxes stay empty
        // and null is returned.
        try {
            // Even if refresh failed, this returns soon.
            latch.await(REFRESH_TIMEOUT_S, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Dog.d("  FB", DogFood.msg(e));
            // An interrupt gives null instead of throwing.
            return null;
        } finally {
            // Runs on every exit from the wait, including an interrupt.
            sIsRefreshing.set(false);
        }
        // A refreshed token is returned before any exception is looked at. A failure reported by
        // the callback is rethrown to the caller.
        if (accessTokenBox.value != null) {
            return accessTokenBox.value;
        } else if (exceptionBox.value != null) {
            throw exceptionBox.value;
        } else {
            return null;
        }
    }

    /**
     * Returns the intent that shows the posted video on Facebook.
     * @param videoId The id of the video.
     * @return ACTION_VIEW intent.
     */
    public static Intent getViewVideoIntent(String videoId) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + videoId));
    }

    /**
     * Executes the request on its own thread and waits for the response.
     * @param request The request.
     * @param timeoutMs How long to wait for the response.
     * @param cancellationSignal Cancels the wait (and the request) when signalled.
     * @return The response.
     * @throws TimeoutException if no response came in time.
     * @throws OperationCanceledException if cancelled before or during the wait.
     * @throws FacebookException if the request failed without a response.
     */
    public static GraphResponse executeAndWait(final GraphRequest request, int timeoutMs,
            CancellationSignal cancellationSignal) throws TimeoutException {
        cancellationSignal.throwIfCanceled();
        final FutureTask<GraphResponse> task = new FutureTask<>(new Callable<GraphResponse>() {
            @Override
            public GraphResponse call() {
                return request.executeAndWait();
            }
        });
        cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                task.cancel(true);
            }
        });
        try {
            new Thread(task, "GraphRequest").start();
            return task.get(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (CancellationException | InterruptedException e) {
            task.cancel(true);
            throw new OperationCanceledException();
        } catch (ExecutionException e) {
            throw new FacebookException(e.getCause());
        } catch (TimeoutException e) {
            task.cancel(true);
            throw e;
        } finally {
            cancellationSignal.setOnCancelListener(null);
        }
    }
}
