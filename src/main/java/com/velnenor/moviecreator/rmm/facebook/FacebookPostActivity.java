/*
 * Collects a message for posting a project's video to a Facebook event, then hands the upload to
 * FacebookPostService. On a first start the activity launches FacebookLoginActivity to get publish
 * permissions. Only when that returns RESULT_OK does it show FacebookPostDialogFragment, passing
 * its own launch intent as the fragment's argument. The fragment reads the content URI, project
 * id, saved message and end-view flag from that intent, and loads a video thumbnail and the
 * profile picture on the thread pool. Either dialog button finishes the hosting activity, and the
 * typed message is written back into the intent before it goes to the service.
 */
package com.velnenor.moviecreator.rmm.facebook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Profile;
import com.velnenor.moviecreator.rmm.BaseActivity;
import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.gatracking.TrackingUtil;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.project.Project;
import com.velnenor.moviecreator.rmm.project.summary.ProjectSummaryReader;
import com.velnenor.moviecreator.rmm.ui.HttpThumbnailLoader;
import com.velnenor.moviecreator.rmm.util.MovieCreatorUtil;
import com.velnenor.moviecreator.rmm.util.ThumbnailUtil;
import com.velnenor.utility.app.dialog.DialogManager;
import com.velnenor.utility.graphics.Resolution;
import com.velnenor.utility.util.LockProvider;
import com.velnenor.utility.view.Dimensions;

/**
 * Handles uploading a video to an event on Facebook.
 */
public class FacebookPostActivity extends BaseActivity {

    /**
     * Extra keys for the launch intent; the same intent reaches the dialog fragment as its
     * argument, so the fragment reads these keys there.
     */
    private static final String EXTRA_CONTENT_URI = "com.velnenor.moviecreator.rmm.intent.extra.CONTENT_URI";
    private static final String EXTRA_PROJECT_ID = "com.velnenor.moviecreator.rmm.intent.extra.PROJECT_ID";
    /**
     * The message text; createIntent never sets it, so getStringExtra yields null on a fresh
     * intent, and onClick stores the typed message under it.
     */
    private static final String EXTRA_EDITOR = "com.velnenor.moviecreator.rmm.intent.extra.EDITOR";
    private static final String EXTRA_INTENT = "com.velnenor.moviecreator.rmm.intent.extra.INTENT";
    private static final String EXTRA_IS_LAUNCH_FROM_END_VIEW = "com.velnenor.moviecreator.rmm.intent.extra.IS_LAUNCH_FROM_END_VIEW";
    /**
     * Matches the login activity's result in onActivityResult.
     */
    private static final int REQUEST_CODE_RESULT = 0;
    private DialogManager mDialogManager;


    /**
     * Creates an intent to the activity.
     *
     * @param context
     *            The context.
     * @param projectId
     *            The id of the project.
     * @param contentUri
     *            The uri to the content.
     * @return an Intent for FacebookPostActivity.
     */
    public static Intent createIntent(@NonNull Context context, long projectId,
            @NonNull Uri contentUri) {
        Intent intent = new Intent(context, FacebookPostActivity.class);
        intent.putExtra(EXTRA_CONTENT_URI, contentUri);
        intent.putExtra(EXTRA_PROJECT_ID, projectId);
        return intent;
    }

    /**
     * Starts the activity.
     *
     * @param activity
     *            The activity.
     * @param projectId
     *            The id of the project.
     * @param contentUri
     *            The uri to the content.
     * @param isLaunchFromEndView
     *            If the activity was launched from the endview.
     */
    public static void startActivity(@NonNull Activity activity, long projectId,
            @NonNull Uri contentUri, boolean isLaunchFromEndView) {
        // onClick reads this flag with a default of false, so an intent built by createIntent
        // alone counts as not launched from the end view.
        activity.startActivity(createIntent(activity, projectId, contentUri).putExtra(
                EXTRA_IS_LAUNCH_FROM_END_VIEW, isLaunchFromEndView));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Dog.d("  FB", DogFood.trc());
        mDialogManager = DialogManager.from(getSupportFragmentManager());

        // Only on a first creation; after recreation the login round trip is not restarted, and
        // the fragment manager restores a dialog that was already shown.
        if (savedInstanceState == null) {
            Intent loginActivity = FacebookLoginActivity.createGrantPublishPermissionIntent(this,
                    new String[] {
                            "user_events", "publish_actions"
                    }, FacebookPostActivity.class);
            startActivityForResult(loginActivity, REQUEST_CODE_RESULT);
            TrackingUtil.sendView("/MC/ShareDialog");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_RESULT:
                // Permission granted: show the dialog with this activity's launch intent as its
                // argument; any other result, including the user backing out with RESULT_CANCELED,
                // ends the activity.
                if (resultCode == RESULT_OK) {

                    final FacebookPostDialogFragment facebookPostDialogFragment
                            = new FacebookPostDialogFragment();
                    Bundle args = new Bundle();
                    args.putParcelable(EXTRA_INTENT, getIntent());
                    facebookPostDialogFragment.setArguments(args);
                    mDialogManager.showDialog(facebookPostDialogFragment, "dialog");
                } else {
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Downloads the profile picture.
     */
    private static class ProfilePictureAsyncTask extends HttpThumbnailLoader {
        private ImageView mImageView;

        /**
         * @param imageView
         *            The image view.
         * @param width
         *            The width of the profile picture.
         * @param height
         *            The height of the profile picture.
         * @return a ProfilePictureAsyncTask or null.
         */
        public static ProfilePictureAsyncTask create(ImageView imageView, int width, int height) {
            // Returns null when no Facebook profile is current, so callers must check before
            // starting it; width and height are passed through to the picture URI.
            Profile currentProfile = Profile.getCurrentProfile();
            if (currentProfile != null) {
                return new ProfilePictureAsyncTask(imageView, currentProfile
                        .getProfilePictureUri(width, height).toString());
            } else {
                return null;
            }
        }

        private ProfilePictureAsyncTask(ImageView imageView, String url) {
            super(imageView.getContext(), new Params(url, 0, 0, true));
            LockProvider lockProvider = MovieCreatorUtil.getLockProviderForImageLoader();
            setLock(lockProvider);
            mImageView = imageView;
        }

        @Override
        protected void onComplete(Result result) {
            super.onComplete(result);

            // A null result leaves the view's current image in place.
            if (result != null) {
                mImageView.setImageDrawable(result.drawable);
            }
        }
    }

    /**
     * Creates a thumbnail of the video to show in the dialog.
     */
    private static class ThumbnailAsyncTask extends AsyncTask<Bitmap, Void, Bitmap> {
        private Activity mActivity;
        private ImageView mImageView;
        private Intent mIntent;

        ThumbnailAsyncTask(Activity activity, ImageView imageView, Intent intent) {
            mActivity = activity;
            mImageView = imageView;
            mIntent = intent;
        }

        @Override
        public Bitmap doInBackground(Bitmap... bitmaps) {
            Bitmap thumbnail = null;
            // With no content URI, or when build returns null, the thumbnail stays null and
            // onPostExecute clears the image view.
            Uri contentUri = mIntent.getParcelableExtra(EXTRA_CONTENT_URI);
            if (contentUri != null) {
                // The bitmaps argument is ignored; the source is built from the URI, 0, and
                // Resolution.QVGA's lw and sw values.
                ThumbnailUtil.VideoThumbnailSource thumbSource = ThumbnailUtil.VideoThumbnailSource.build(mActivity,
                        contentUri.toString(), 0, Resolution.QVGA.lw, Resolution.QVGA.sw);
                if (thumbSource != null) {
                    thumbnail = ThumbnailUtil.createThumbnail(mActivity, thumbSource);
                }
            }
            return thumbnail;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            // Runs on the UI thread and is skipped once the task is cancelled, which onDestroy
            // does with interruption allowed.
            mImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Dialog that displays the options.
     */
    public static class FacebookPostDialogFragment extends DialogFragment implements
            DialogInterface.OnClickListener {

        private ImageView mProfilePicture;
        private EditText mMessage;
        private ImageView mThumbnail;
        private TextView mTitle;
        private Intent mIntent;
        private ThumbnailAsyncTask mThumbnailAsyncTask;
        private ProfilePictureAsyncTask mProfilePictureAsyncTask;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Dog.d("  FB", DogFood.trc());
            // Back and outside touches cannot dismiss the dialog, so the two buttons are its only
            // exits and both finish the activity.
            setCancelable(false);
            // The hosting activity's launch intent; onClick writes the message into this stored
            // intent before handing it to the service.
            mIntent = getArguments().getParcelable(EXTRA_INTENT);
            setStyle(STYLE_NO_TITLE, 0);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            Dog.d("  FB", DogFood.trc());
            // mThumbnailAsyncTask is set in onCreateDialog and used here unchecked, while the
            // profile task is null whenever create found no current profile.
            mThumbnailAsyncTask.cancel(true);
            if (mProfilePictureAsyncTask != null) {
                mProfilePictureAsyncTask.cancelLoading(true);
            }
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Dimensions must be initialized before the dp(40) calls below convert the picture
            // size to pixels.
            Dimensions.initialize(getActivity());
            View inflate = LayoutInflater.from(getActivity())
                    .inflate(R.layout.facebook_post_dialog, null);
            mTitle = (TextView) inflate.findViewById(R.id.share);
            mMessage = (EditText) inflate.findViewById(R.id.edit_text);
            mThumbnail = (ImageView) inflate.findViewById(R.id.image);
            mProfilePicture = (ImageView) inflate.findViewById(R.id.profile_circle_picture);

            // The thread pool executor lets the thumbnail and profile loaders run in parallel
            // instead of queuing on AsyncTask's serial executor.
            mThumbnailAsyncTask = new ThumbnailAsyncTask(getActivity(), mThumbnail, mIntent);
            mThumbnailAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new Bitmap[0]);

            mProfilePictureAsyncTask = ProfilePictureAsyncTask.create(mProfilePicture,
                    Dimensions.dp(40), Dimensions.dp(40));

            // -1 when the extra is missing; if no project comes back, the title keeps the layout's
            // text.
            long projectId = mIntent.getLongExtra(EXTRA_PROJECT_ID, -1);
            ProjectSummaryReader projectSummaryReader = new ProjectSummaryReader();
            Project<?, ?, ?> project = projectSummaryReader.getProject(projectId,
                    getActivity(), false);

            if (project != null) {
                mTitle.setText(project.title());
            }

            if (mProfilePictureAsyncTask != null) {
                mProfilePictureAsyncTask.startLoading(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            // Only on first creation, so text the EditText restored after a configuration change
            // is not overwritten by the stored message.
            if (savedInstanceState == null) {
                mMessage.setText(mIntent.getStringExtra(EXTRA_EDITOR));
            }

            // Both buttons route to onClick through this fragment.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setView(inflate)
                    .setNegativeButton(android.R.string.cancel, this)
                    .setPositiveButton(R.string.movie_creator2_strings_button_post_txt, this);
            return builder.create();
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            Activity activity = getActivity();
            // Read before the activity check; false when the extra is missing.
            boolean isLaunchFromEndView = mIntent.getBooleanExtra(
                    EXTRA_IS_LAUNCH_FROM_END_VIEW, false);

            if (activity != null) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    Uri contentUri = mIntent.getParcelableExtra(EXTRA_CONTENT_URI);
                    long projectId = mIntent.getLongExtra(EXTRA_PROJECT_ID, -1);
                    String message = mMessage.getText().toString();
                    // The message is also stored in mIntent, which is the intent handed to the
                    // service below.
                    mIntent.putExtra(EXTRA_EDITOR, message);

                    ProjectSummaryReader projectSummaryReader = new ProjectSummaryReader();
                    // The project is read again because only its id is kept; its sourceExtra is
                    // part of the post.
                    Project<?, ?, ?> project = projectSummaryReader.getProject(projectId,
                            activity, false);
                    // If the project cannot be loaded, nothing is posted and no toast shows, but
                    // the activity still finishes below.
                    if (project != null) {
                        FacebookPostService.postVideoToEvent(activity, contentUri,
                                project.sourceExtra(), mTitle.getText().toString(),
                                message, mIntent, isLaunchFromEndView);
                        Toast.makeText(activity,
                                R.string.movie_creator2_strings_toast_upload_started_txt,
                                Toast.LENGTH_SHORT).show();
                    }
                } else if (which == DialogInterface.BUTTON_NEGATIVE && isLaunchFromEndView) {
                    // The cancel event is tracked only for launches from the end view.
                    TrackingUtil.sendEvent("Share Facebook Event directly", "Cancel", null, 0L);
                }

                // Every button path ends here, closing the dialog together with its activity.
                activity.finish();
            }
        }
    }
}
