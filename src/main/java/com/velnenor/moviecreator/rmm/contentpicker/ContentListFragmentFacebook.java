/*
 * Implements the Facebook tab of the content picker, which lists synced photos and covers the list
 * with overlays for login, expired token, missing permission or network errors. Syncs run through
 * FacebookDataSyncService, each tagged with a number from a static counter. While the fragment is
 * resumed, SYNC_PHOTO narrowcasts deliver results that are kept in mSyncResult. isRefreshing
 * compares the request code in the latest result with the most recent number issued, and
 * getDataSet uses it to hold back error overlays until the newest sync has answered.
 */
package com.velnenor.moviecreator.rmm.contentpicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.facebook.FacebookDataSyncService;
import com.velnenor.moviecreator.rmm.facebook.FacebookLoginActivity;
import com.velnenor.moviecreator.rmm.facebook.util.FacebookUtils;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.logdog.DogIntent;
import com.velnenor.moviecreator.rmm.util.NetworkUtils;
import com.velnenor.utility.app.NarrowcastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ContentListFragmentFacebook extends ContentListFragmentBase implements NarrowcastManager.NarrowcastReceiver {

    private static final int REQUEST_FACEBOOK_LOGIN = 101;
    /**
     * This counter is static, so the request numbers keep increasing across every instance of the
     * fragment.
     */
    private static final AtomicInteger REQUEST_SYNC_FACEBOOK_PHOTO = new AtomicInteger();

    // On/off a login desc overlay.
    private View mFacebookLoginOverlay;
    private Button mFacebookLoginButton;
    private TextView mFacebookLoginDesc;
    private TextView mConnectionErrorOverlay;
    /**
     * Holds the latest sync result; its request code drives isRefreshing.
     */
    private Intent mSyncResult;
    /**
     * It is true only on a fresh create, so a recreated fragment does not start a sync on its
     * first resume.
     */
    private boolean mDoSync;

    @SuppressWarnings("ConstantConditions")
    @Override
    protected ContentListPagerAdapter.PageType getPageType() {
        return ContentListPagerAdapter.PageType.FB_CONTENTS_LIST;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Dog.d("  UI", DogFood.ins(this));

        mDoSync = savedInstanceState == null;
    }

    @SuppressWarnings("ConstantConditions")
    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        Dog.d("  UI", DogFood.ins(this));

        mFacebookLoginButton = (Button) rootView.findViewById(R.id.login_button);
        mFacebookLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFacebookLoginActivity();
            }
        });
        mFacebookLoginOverlay = rootView.findViewById(R.id.facebook_login_overlay);
        mFacebookLoginDesc = (TextView) rootView.findViewById(R.id.facebook_login_desc);
        mConnectionErrorOverlay = (TextView) rootView.findViewById(R.id.connection_error_overlay);
        mConnectionErrorOverlay.setText(getString(R.string.mc_tab_service_error, getString(R.string.mc_tab_facebook)));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        Dog.d("  UI", DogFood.ins(this));

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.velnenor.moviecreator.rmm.intent.action.SYNC_PHOTO");

        // Whatever Intent the registration returns becomes the current result, so isRefreshing is
        // judged against it from the start.
        mSyncResult = NarrowcastManager.getInstance(getActivity()).registerReceiver(this, filter);

        // The overlay checks run in order: logged out, then expired token, then missing photo
        // permission.
        if (!FacebookUtils.isLoggedIn()) {
            showFacebookLoginOverlay();
        } else if (FacebookUtils.isExpiredAccessToken()) {
            showFacebookTokenExpiredOverlay();
        } else if (!FacebookUtils.isReadUserPhotosPermissionGranted()) {
            showFacebookNoPermissionOverlay();
        } else {
            mFacebookLoginOverlay.setVisibility(View.GONE);
        }
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            mConnectionErrorOverlay.setVisibility(View.VISIBLE);
        } else {
            mConnectionErrorOverlay.setVisibility(View.GONE);
        }

        // The first resume after a fresh create starts a sync only when photos can actually be
        // read.
        if (mDoSync && FacebookUtils.isLoggedIn() && FacebookUtils.isReadUserPhotosPermissionGranted()) {
            onRefresh();
            setRefreshing(true);
        } else {
            setRefreshing(false);
        }
        mDoSync = false;
    }

    @Override
    public void onPause() {
        Dog.d("  UI", DogFood.ins(this));
        // Pairs with the registration in onResume, so results arrive only while the fragment is
        // resumed.
        NarrowcastManager.getInstance(getActivity()).unregisterReceiver(this);
        super.onPause();
    }

    @Override
    public void onRefresh() {
        Dog.d("  UI", DogFood.ins(this));
        if (getActivity() != null) {
            // Each sync gets the next counter value, which makes every earlier result look
            // outdated to isRefreshing.
            FacebookDataSyncService.startActionSyncPhoto(getActivity(), REQUEST_SYNC_FACEBOOK_PHOTO.incrementAndGet());
        }
    }

    @Override
    protected List<ContentListData> getDataSet(ContentListDataContainer dataContainer) {
        Dog.d("  UI", DogFood.ins(this));

        // While a sync is still outstanding, error overlays are suppressed so that stale errors do
        // not flash.
        if (dataContainer.hasFbLoginError() && !isRefreshing()) {
            showFacebookLoginOverlay();
        } else if (dataContainer.hasFbPermissionError() && !isRefreshing()) {
            showFacebookNoPermissionOverlay();
        } else {
            mFacebookLoginOverlay.setVisibility(View.GONE);
        }

        if (dataContainer.hasNetworkError() && !isRefreshing()) {
            mConnectionErrorOverlay.setVisibility(View.VISIBLE);
        } else {
            mConnectionErrorOverlay.setVisibility(View.GONE);
        }

        List<ContentListDataItem> facebookItemList = dataContainer.getFacebookItemList();
        boolean hasData = facebookItemList != null && !facebookItemList.isEmpty();
        // Data is shown only when the list is non-empty and the container reports no error.
        if (hasData && !dataContainer.hasFbLoginError() && !dataContainer.hasFbPermissionError()
                && !dataContainer.hasNetworkError()) {
            // An expired token hides the data even when items exist.
            if (FacebookUtils.isExpiredAccessToken()) {
                showFacebookTokenExpiredOverlay();
                setViewVisibility(true);
                return new ArrayList<>();
            }
            setViewVisibility(false);
            return createListData(facebookItemList);
        } else {
            setViewVisibility(true);
            return new ArrayList<>();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Dog.d("  UI")
                .ins(this)
                .arg("requestCode", requestCode)
                .arg("resultCode", resultCode)
                .pet();

        switch (requestCode) {
            case REQUEST_FACEBOOK_LOGIN:
                // A sync is started for any result code, including a cancelled login.
                onRefresh();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void setRefreshing(boolean refreshing) {
        // The spinner cannot be turned off while the newest sync is still unanswered.
        super.setRefreshing(refreshing || isRefreshing());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Dog.d("  UI", DogFood.ins(this).msg(new DogIntent("intent", intent)));

        mSyncResult = intent;

        Activity activity = getActivity();
        if (activity != null) {
            // The listener belongs to the base class; it asks the activity to refresh, which
            // presumably leads back to getDataSet.
            mListener.onRefresh(activity);
        }
    }

    private boolean isRefreshing() {
        // With no result, the code is 0. Example: after three refreshes the counter is 3, so a
        // result carrying 2 means still refreshing and one carrying 3 means done. Before any sync,
        // 0 equals 0, so it is not refreshing.
        int requestCode = mSyncResult != null
                ? mSyncResult.getIntExtra("com.velnenor.moviecreator.rmm.intent.extra.REQUEST_CODE", 0) : 0;
        return requestCode != REQUEST_SYNC_FACEBOOK_PHOTO.get();
    }

    private void showFacebookNoPermissionOverlay() {
        mFacebookLoginDesc.setText(R.string.movie_creator2_strings_card_body_no_fb_permission_txt);
        mFacebookLoginButton.setText(R.string.movie_creator2_strings_button_grant_permission_txt);
        mFacebookLoginOverlay.setVisibility(View.VISIBLE);
    }

    private void showFacebookLoginOverlay() {
        mFacebookLoginDesc.setText(getString(R.string.mc_tab_service_login_desc, getString(R.string.mc_tab_facebook)));
        mFacebookLoginButton.setText(R.string.movie_creator2_strings_button_connect_account_txt);
        mFacebookLoginOverlay.setVisibility(View.VISIBLE);
    }

    private void showFacebookTokenExpiredOverlay() {
        mFacebookLoginDesc.setText(getString(R.string.movie_creator2_strings_dialog_body_token_expired_txt)
                + "\n"
                + getString(R.string.movie_creator2_strings_dialog_body_fb_login_error_try_again_txt));
        mFacebookLoginButton.setText(R.string.movie_creator2_strings_button_connect_account_txt);
        mFacebookLoginOverlay.setVisibility(View.VISIBLE);
    }

    private void startFacebookLoginActivity() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The spinner is turned on before launch so that it covers the sync started when the login
        // result returns.
        setRefreshing(true);
        Intent intent = FacebookLoginActivity.createLoginIntent(
                activity, new String[]{"user_photos"}, ContentListFragmentFacebook.class);
        startActivityForResult(intent, REQUEST_FACEBOOK_LOGIN);
    }
}
