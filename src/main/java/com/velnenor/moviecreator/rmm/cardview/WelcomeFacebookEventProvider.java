/*
 * Shows at most one Facebook card, either a login prompt or a photo-permission request, in each of
 * two single-item card adapters that the hosting fragment places in its list. The fragment must
 * call createLoginAdapter and createInfoAdapter before onResume, because setListItems writes into
 * both adapters and picks the card from the current Facebook login state and a stored dismissal
 * flag. The lifecycle methods restore and save a few values through the Bundle, and register a
 * creation-finished receiver between onStart and onStop. Card buttons share one click listener:
 * primary starts the Facebook login flow, and secondary dismisses the login card through the
 * adapter's removal and undo hooks.
 */
package com.velnenor.moviecreator.rmm.cardview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.facebook.FacebookLoginActivity;
import com.velnenor.moviecreator.rmm.facebook.util.FacebookUtils;
import com.velnenor.moviecreator.rmm.highlight.CreationFinishReceiver;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.util.PreferenceDataUtil;
import com.velnenor.moviecreator.rmm.util.StringUtil;

public class WelcomeFacebookEventProvider {

    /**
     * Bundle keys are prefixed with the class name so they do not clash with other entries in the
     * same saved state.
     */
    private static final String KEY_ID = "WelcomeFacebookEventProvider:id";
    private static final String KEY_EVENT_ACTION_TYPE = "WelcomeFacebookEventProvider:event_action_type";
    private static final String KEY_CHANGING_CONFIGURATION = "WelcomeFacebookEventProvider:changing_configuration";

    private static final int REQUEST_FACEBOOK_LOGIN = 101;

    /**
     * These view types are also the item values held by the adapters; -1 means no card.
     */
    private static final int FB_LOGIN = 4;
    private static final int FB_NO_PERMISSION = 5;

    private Context mContext;
    private Fragment mFragment;
    private long mId;
    private String mEventActionType;
    private boolean mIsChangingConfigurations;
    private CreationFinishReceiver mCreationFinishReceiver;

    private FaceBookInfoCardListAdapter mLoginAdapter;
    private FaceBookInfoCardListAdapter mInfoAdapter;

    /**
     * Both references are used later: the context for adapters, preferences and receivers, and the
     * fragment for launching login and reading its activity.
     */
    WelcomeFacebookEventProvider(Context context, Fragment fragment) {
        mContext = context;
        mFragment = fragment;
    }

    /**
     * The result must be kept by the caller and attached before onResume runs, since setListItems
     * dereferences mLoginAdapter.
     */
    FaceBookInfoCardListAdapter createLoginAdapter() {
        mLoginAdapter = new FaceBookInfoCardListAdapter(mContext) {

            @Override
            public boolean hasViewType(int viewType) {
                return viewType == FB_LOGIN;
            }

        };
        return mLoginAdapter;
    }

    /**
     * Its hasViewType accepts only FB_NO_PERMISSION, but setListItems always gives it -1, so it
     * shows nothing.
     */
    FaceBookInfoCardListAdapter createInfoAdapter() {
        mInfoAdapter = new FaceBookInfoCardListAdapter(mContext) {

            @Override
            public boolean hasViewType(int viewType) {
                return viewType == FB_NO_PERMISSION;
            }
        };
        return mInfoAdapter;
    }

    /**
     * When a key is missing, the current field value is kept as the default.
     */
    void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mId = savedInstanceState.getLong(KEY_ID, mId);
            mEventActionType = savedInstanceState.getString(KEY_EVENT_ACTION_TYPE);
            mIsChangingConfigurations = savedInstanceState.getBoolean(KEY_CHANGING_CONFIGURATION, mIsChangingConfigurations);
        }
    }

    void onResume() {
        setListItems();
        // Cleared after each resume, so the flag only describes the save that happened just before
        // this resume.
        mIsChangingConfigurations = false;
    }

    void onSaveInstanceState(Bundle outState) {
        // Captured at save time from the host activity, so a rotation can be told apart from a
        // real teardown on the next create.
        mIsChangingConfigurations = mFragment.getActivity().isChangingConfigurations();

        outState.putLong(KEY_ID, mId);
        outState.putString(KEY_EVENT_ACTION_TYPE, mEventActionType);
        outState.putBoolean(KEY_CHANGING_CONFIGURATION, mIsChangingConfigurations);
    }

    void onStart() {
        // The listener ignores the id, so the registration only keeps a receiver alive between
        // onStart and onStop.
        mCreationFinishReceiver = CreationFinishReceiver.register(mContext, new CreationFinishReceiver.CreationFinishListener() {

            @Override
            public void onCreationFinished(long id) {
            }
        });
    }

    void onStop() {
        // Pairs with onStart; calling onStop without a prior onStart would dereference a null
        // receiver.
        mCreationFinishReceiver.unregister();
    }

    void onPause() {
    }

    /**
     * Asks for the user_photos permission, and the result comes back under REQUEST_FACEBOOK_LOGIN.
     */
    private void startFacebookLoginActivity() {
        Intent intent = FacebookLoginActivity.createLoginIntent(
                mContext, new String[]{"user_photos"}, WelcomeFacebookEventProvider.class);
        mFragment.startActivityForResult(intent, REQUEST_FACEBOOK_LOGIN);
    }

    /**
     * Any other request code is ignored.
     */
    void onActivityResult(int requestCode, int resultCode) {
        Dog.d("  UI")
                .arg("requestCode", requestCode)
                .arg("resultCode", resultCode)
                .pet();

        if (requestCode == REQUEST_FACEBOOK_LOGIN) {
            if (resultCode == Activity.RESULT_OK) {
                setListItems();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled login still refreshes the card when the user was already logged in
                // with photo access, so a stale prompt is removed.
                if (FacebookUtils.isLoggedIn() && FacebookUtils.isReadUserPhotosPermissionGranted()) {
                    setListItems();
                }
            }
        }
    }

    /**
     * Login state decides the card: logged in without photo permission gives FB_NO_PERMISSION (5),
     * logged out with the card not dismissed gives FB_LOGIN (4), and any other state gives -1.
     */
    private void setListItems() {
        int loginItem = -1;
        if (FacebookUtils.isLoggedIn()) {
            if (!FacebookUtils.isReadUserPhotosPermissionGranted()) {
                loginItem = FB_NO_PERMISSION;
            }
        } else {
            if (!PreferenceDataUtil.isFacebookLoginCardDismissed(mContext)) {
                loginItem = FB_LOGIN;
            }
        }
        mLoginAdapter.setItem(loginItem);
        // The info adapter is reset to empty every time.
        mInfoAdapter.setItem(-1);
    }

    /**
     * A horizontal card offering login, with a dismiss action.
     */
    private static class FacebookLoginViewHolder extends RecyclerView.ViewHolder {

        private Button loginButton;
        private Button cancelButton;

        static FacebookLoginViewHolder inflate(LayoutInflater inflater, ViewGroup parent, View.OnClickListener listener) {
            View view = inflater.inflate(R.layout.card_horizontal, parent, false);
            return new FacebookLoginViewHolder(view, listener);
        }

        FacebookLoginViewHolder(View view, View.OnClickListener listener) {
            super(view);

            // The Facebook blue is used for both the image background and the login button text.
            int blue = ContextCompat.getColor(view.getContext(), R.color.com_facebook_blue);

            // Setup the image view
            ImageView media = (ImageView) view.findViewById(R.id.media);
            media.setImageResource(R.drawable.mc_illust_facebook_img);
            media.setBackgroundColor(blue);
            media.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Text
            view.findViewById(R.id.text).setVisibility(View.GONE);
            view.findViewById(R.id.tertiary_text).setVisibility(View.GONE);

            TextView title = (TextView) view.findViewById(R.id.primary_text);
            title.setText(R.string.mc_card_title_movie_with_fb_friends);
            TextView body = (TextView) view.findViewById(R.id.secondary_text);
            body.setText(StringUtil.format(body.getResources(),
                    R.string.movie_creator2_strings_card_body_fb_login_txt,
                    R.string.mc_tab_facebook));

            // Dismiss and login share one listener, which tells them apart by view id.
            cancelButton = (Button) view.findViewById(R.id.secondary_action);
            cancelButton.setText(R.string.movie_creator2_strings_button_dismiss_txt);
            cancelButton.setOnClickListener(listener);

            // Wire button
            loginButton = (Button) view.findViewById(R.id.primary_action);
            loginButton.setTextColor(blue);
            loginButton.setText(R.string.movie_creator2_strings_button_login_txt);
            loginButton.setOnClickListener(listener);
        }
    }

    /**
     * A vertical card asking for photo permission; it has no dismiss action.
     */
    private static class FacebookNoPermissionViewHolder extends RecyclerView.ViewHolder {

        private Button loginButton;

        static FacebookNoPermissionViewHolder inflate(LayoutInflater inflater, ViewGroup parent, View.OnClickListener listener) {
            View view = inflater.inflate(R.layout.card_vertical, parent, false);
            return new FacebookNoPermissionViewHolder(view, listener);
        }

        FacebookNoPermissionViewHolder(View view, View.OnClickListener listener) {
            super(view);
            int blue = ContextCompat.getColor(view.getContext(), R.color.com_facebook_blue);
            int white = ContextCompat.getColor(view.getContext(), R.color.com_facebook_button_text_color);

            // The secondary action is hidden, so the listener's dismiss branch cannot fire from
            // this card.
            view.findViewById(R.id.media_area).setVisibility(View.GONE);
            view.findViewById(R.id.text).setVisibility(View.GONE);
            view.findViewById(R.id.tertiary_text).setVisibility(View.GONE);
            view.findViewById(R.id.secondary_action).setVisibility(View.GONE);

            view.findViewById(R.id.text_area).setBackgroundColor(blue);

            // Text
            TextView title = (TextView) view.findViewById(R.id.primary_text);
            title.setTextColor(white);
            title.setText(R.string.movie_creator2_strings_card_title_no_fb_permission_txt);
            TextView body = (TextView) view.findViewById(R.id.secondary_text);
            body.setTextColor(white);
            body.setText(R.string.movie_creator2_strings_card_body_no_fb_permission_txt);

            // Actions
            ActionMenuView actionMenuView = (ActionMenuView) view.findViewById(R.id.action_menu);
            // The disabled menu item only shows the Facebook logo and does nothing when tapped.
            actionMenuView.getMenu().add("")
                    .setIcon(R.drawable.facebook_logo).setEnabled(false)
                    .setVisible(true)
                    .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

            // Wire button
            loginButton = (Button) view.findViewById(R.id.primary_action);
            loginButton.setTextColor(blue);
            loginButton.setText(R.string.movie_creator2_strings_button_grant_permission_txt);
            loginButton.setOnClickListener(listener);
        }
    }

    /**
     * Holds a single card whose view type is stored in mCurrentItem.
     */
    private class FaceBookInfoCardListAdapter extends CardViewAdapter<Void, Void> {

        private Context mContext;
        private LayoutInflater mInflater;
        private int mCurrentItem = -1;
        /**
         * Remembers which card was dismissed so that onUndoDeletion can clear the same preference.
         */
        private int mRemovedItem = -1;

        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int id = view.getId();
                switch (id) {
                    case R.id.primary_action:
                        startFacebookLoginActivity();
                        break;
                    case R.id.secondary_action:
                        // The position comes from the tag set when a login card is bound.
                        int position = (int) view.getTag();
                        removeItem(position);
                        break;
                }

            }
        };

        FaceBookInfoCardListAdapter(Context context) {
            super(Void.class);
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case FB_LOGIN: {
                    return FacebookLoginViewHolder.inflate(mInflater, parent, mOnClickListener);
                }
                case FB_NO_PERMISSION: {
                    return FacebookNoPermissionViewHolder.inflate(mInflater, parent, mOnClickListener);
                }
            }
            // Unknown view types produce no holder.
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // Only login cards need binding, to tag the dismiss button with its position.
            switch (viewHolder.getItemViewType()) {
                case FB_LOGIN: {
                    onBindViewHolder((FacebookLoginViewHolder) viewHolder, position);
                    break;
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The stored item is returned as the view type, for example 4 gives a login card.
            return (mCurrentItem != -1) ? mCurrentItem : -1;
        }

        @Override
        public int getItemPosition(Object object) {
            return -1;
        }

        @Override
        public long getItemId(int position) {
            // The view type doubles as a stable id, so switching cards changes the id.
            return (mCurrentItem != -1) ? mCurrentItem : -1;
        }

        @Override
        public int getItemCount() {
            // The list has one row when a card is set and none otherwise.
            return (mCurrentItem != -1) ? 1 : 0;
        }

        @Override
        public boolean hasViewType(int viewType) {
            switch (viewType) {
                case FB_LOGIN:
                case FB_NO_PERMISSION:
                    return true;
            }
            return false;
        }

        // no swipe
        @Override
        public boolean isSwipeEnabled(int position) {
            return false;
        }

        /**
         * Sends the matching notification for position 0: -1 to 4 inserts, 4 to 5 changes, 5 to -1
         * removes, and -1 to -1 notifies nothing.
         */
        public void setItem(int item) {
            int oldItem = mCurrentItem;
            mCurrentItem = item;
            if (oldItem == -1) {
                if (mCurrentItem != -1) {
                    notifyItemInserted(0);
                }
            } else {
                if (mCurrentItem == -1) {
                    notifyItemRemoved(0);
                } else {
                    notifyItemChanged(0);
                }
            }
        }

        @Override
        public boolean onRemoveItem(int position) {
            saveToSharedPreference(mCurrentItem, true);
            mRemovedItem = mCurrentItem;
            setListItems();
            return true;
        }

        @Override
        public boolean onUndoDeletion(int position) {
            saveToSharedPreference(mRemovedItem, false);
            mRemovedItem = -1;
            setListItems();
            return true;
        }

        private void onBindViewHolder(FacebookLoginViewHolder viewHolder, int position) {
            // The position is read back by the click listener when dismiss is tapped.
            viewHolder.cancelButton.setTag(position);
        }

        private void saveToSharedPreference(long id, boolean dismissed) {
            // Only the login card has a persisted dismissal flag; other ids are ignored.
            if (id == FB_LOGIN) {
                PreferenceDataUtil.setFacebookLoginCardDismissed(mContext, dismissed);
            }
        }
    }
}
