/*
 * Runs the page where a user gathers photos and videos for an album and then asks the highlight
 * creator service to build it. Creating the provider with a non-empty URI list binds to the
 * service. On connection, the service is asked for the status of those URIs. The status callback
 * fills the title, the contents list and the required counts, then posts a rebuild of the views to
 * the handler's thread. Picked items are added to the list and the adapter. Once enough contents
 * exist, the camera button becomes a create button, which sends the set to the service and shows a
 * blocking dialog until the result callback unbinds and notifies the listener.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.gatracking.TrackingUtil;
import com.velnenor.moviecreator.rmm.highlight.ContentInfo;
import com.velnenor.moviecreator.rmm.highlight.HighlightCreatorService;
import com.velnenor.moviecreator.rmm.highlight.ISpecificContentsHighlightCreation;
import com.velnenor.moviecreator.rmm.highlight.PickMethod;
import com.velnenor.moviecreator.rmm.highlight.PickedPhoto;
import com.velnenor.moviecreator.rmm.highlight.PickedPhotoGetter;
import com.velnenor.moviecreator.rmm.highlight.PickedVideo;
import com.velnenor.moviecreator.rmm.highlight.PickedVideoGetter;
import com.velnenor.moviecreator.rmm.highlight.SpecificContentsHighlightStatus;
import com.velnenor.moviecreator.rmm.highlight.impl.HighlightCreatorServiceImpl;
import com.velnenor.moviecreator.rmm.meta.video.VideoMetaGetterUtils;
import com.velnenor.moviecreator.rmm.ui.util.LayoutInflaters;
import com.velnenor.moviecreator.rmm.util.SystemUtil;
import com.velnenor.moviecreator.util.LogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Show the live creation home screen(main screen).
 * <p>
 * When exist highlight information, Live creation page will open the list of contents.
 * And this view provide an interface to add the contents and create highlight.
 */
public class HighlightListAlbumCreationPageProvider extends PageProvider {
    /** The log tag name. */
    private static final String TAG = HighlightListAlbumCreationPageProvider.class
            .getSimpleName();

    /**
     * Interface definition. 
     * When the {@link HighlightListAlbumCreationPageProvider} is generated, Activity is notified 
     * using this callback. 
     */
    public interface HighlightListAlbumCreationPageProviderListener {

        /**
         * Called when the camera symbol is clicked.
         */
        public void onCameraClick();

        /**
         * Add the new contents URI.
         * 
         * @param newContentUri
         *            The new video or photo URI.
         */
        public void addNewContent(Uri newContentUri);

        /**
         * Called when Create button is clicked.
         */
        public void onCreateRmmClick();

        /**
         * Called when the album creation is finished.
         */
        public void onAlbumCreationFinished();
    }

    /** The created view. */
    private View mPageView;
    /** The adapter for List View */
    private HighlightListLiveCreationAdapter mLiveCreationAdapter = null;
    /** LandingPageParallaxOperator instance. */
    private LandingPageParallaxOperator mParallaxOperator;

    /** The live creation home screen(main screen) view. */
    private HighLightListLiveCreationView mLiveCreationView;

    /**
     * Title and subtitle stay empty until the status callback replaces them with the service's
     * values.
     */
    private String mTitle = "";
    private String mSubTitle = "";
    /**
     * Working contents list; it is replaced wholesale by the status callback and appended to by
     * the add-picked methods.
     */
    private List<ContentInfo> mContentsList = new ArrayList<ContentInfo> ();
    /**
     * Stays 0 until a status arrives, so until then any list size, even empty, counts as ready in
     * setCameraButtonAndDescription.
     */
    private int mRequiredContentsNum = 0;
    /**
     * Minimum video length compared against the picked video's duration; while it is still 0 no
     * video can be judged too short.
     */
    private int mRequiredVideoDuration;
    /**
     * Created on the thread that constructs the provider, so callbacks that post through it run
     * their view updates on that thread.
     */
    private Handler mHandler = new Handler();

    /** Context. */
    private Context mContext;
    /** HighlightListAlbumCreationPageProviderListener */
    private HighlightListAlbumCreationPageProviderListener mListener = null;

    /** ServiceConnection */ 
    private ServiceConnection mServiceConnection = null;

    /** IBinder */ 
    private IBinder mService;

    /** ISpecificContentsHighlightCreation */ 
    private ISpecificContentsHighlightCreation mHighlightCreation = null;
    
    /** The rmm creation rmm status. */
    private SpecificContentsHighlightStatus mHighlightStatus = null;

    /**List of input uri */ 
    private List<Uri> mInputUriList = null;
    
    /** The progress dialog when create rmm creation. */
    private ProgressDialog mProgressDialog;

    /**
     * Static so it outlives a single provider instance: a new instance whose views are rebuilt
     * while creation is still running re-shows the waiting dialog in
     * reloadLiveCreationPageProvider.
     */
    private static volatile boolean sIsNeedDialogShow = false;

    /**
     * HighlightListAlbumCreationPageProvider's constructor.
     *
     * @param context
     *            The context.
     * @param contentUriList Contents List
     * @param listener HighlightListAlbumCreationPageProviderListener
     */
    public HighlightListAlbumCreationPageProvider(Context context, List<Uri> contentUriList,
            HighlightListAlbumCreationPageProviderListener listener) {
        LogUtil.logD(TAG, "create HighlightListAlbumCreationPageProvider");
        mContext = context;
        mInputUriList = contentUriList;
        mListener = listener;
        // Binding starts here only when URIs were supplied; otherwise updateUriList must be called
        // later to trigger the connection.
        if(mInputUriList != null && mInputUriList.size() > 0){
            connectHighlightCreatorService(false);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.velnenor.moviecreator.rmm.ui.PageProvider#getView()
     */
    @Override
    public View getView(Context context, ViewGroup container) {
        LogUtil.logD(TAG, "getView");
        mContext = context;
        mPageView = LayoutInflaters.getNoActionBarDarkTheme(
                mContext).inflate(R.layout.highlight_list_livecreation_page, container, false);
        // The loading spinner is shown only when there are no input URIs;
        // reloadLiveCreationPageProvider hides it once a status has been applied.
        if (mInputUriList == null || mInputUriList.size() < 1) {
            setLoadingProgressVisibility(View.VISIBLE);
        }
        return mPageView;
    }

    /*
     * (non-Javadoc)
     * @see com.velnenor.moviecreator.rmm.ui.PageProvider#destroyView()
     */
    @Override
    public void destroyView() {
        LogUtil.logD(TAG, "destroyView");
        // Teardown runs in this order: parallax first, then adapter detach and release, then
        // unbind and dialog dismissal.
        if (mParallaxOperator != null) {
            mParallaxOperator.pause();
        }

        if (mLiveCreationView != null) {
            mLiveCreationView.setAdapter(null);
        }

        if (mLiveCreationAdapter != null) {
            mLiveCreationAdapter.releaseAll();
            mLiveCreationAdapter = null;
        }

        // Unbinding here does not clear sIsNeedDialogShow, so a later rebuild can still show the
        // waiting dialog again.
        if (mServiceConnection != null) {
            mContext.unbindService(mServiceConnection);
            LogUtil.logD(TAG, "Service unbind.");
        }
        // Nulling the connection lets a later connectHighlightCreatorService call bind again
        // instead of waiting on a dead connection.
        mServiceConnection = null;

        // If there is a progress dialog, dismiss it.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.velnenor.moviecreator.rmm.ui.PageProvider#createPopupMenu
     */
    @Override
    public PopupMenu createPopupMenu(Context context, View anchor) {
        PopupMenu menu = new PopupMenu(context, anchor);
        menu.getMenuInflater().inflate(R.menu.highlight_list_menu, menu.getMenu());
        // The shared highlight list menu is reused, but the delete action is not offered on this
        // page.
        menu.getMenu().removeItem(R.id.action_show_delete);
        return menu;
    }

    @Override
    public void updateParallax(float xOffset) {
        if (mPageView != null && mParallaxOperator != null) {
            // Calculate the real offset in pixels
            float pixelsOffset = xOffset * mPageView.getWidth();
            // The offset is a fraction of the page width; for example 0.5 on a page 1080 pixels
            // wide gives 540 pixels.
            mParallaxOperator.updateParallaxWithPixels(pixelsOffset);
        }
    }

    @Override
    public void updateParallaxVertical(float yOffset) {
        // Vertical scrolling has no parallax effect on this page.
        return;
    }

    /*
     * (non-Javadoc)
     * @see com.velnenor.moviecreator.rmm.ui.PageProvider#startAnimation()
     */
    @Override
    public void startAnimation() {
        if (mParallaxOperator != null) {
            mParallaxOperator.startAnimation();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.velnenor.moviecreator.rmm.ui.PageProvider#cancelAnimation()
     */
    @Override
    public void cancelAnimation() {
        if (mParallaxOperator != null) {
            mParallaxOperator.cancelAnimation();
        }
    }

    /**
     * Add picked photo to the contents list.
     * 
     * @param pickedPhotoUri URI for photo to be added.
     */
    public void addPickedPhoto(Uri pickedPhotoUri) {
        LogUtil.logD(TAG, "addPickedPhoto() called, uri=" + pickedPhotoUri);
        PickedPhoto pickedPhoto = PickedPhotoGetter.getPickedPhoto(mContext, pickedPhotoUri);
        // If the getter returns null, nothing is added and the listener is not told.
        if (pickedPhoto != null) {
            ContentInfo addedContents = new ContentInfo(ContentInfo.ContentType.PHOTO,
                    pickedPhotoUri.toString(), pickedPhoto.data, pickedPhoto.takenDate(), 0,
                    PickMethod.SELECTED);
            mContentsList.add(addedContents);
            if(mListener != null){
                mListener.addNewContent(pickedPhotoUri);
            }
            // The new item is wrapped in a one-element list so it can reuse addNewContents, which
            // needs the adapter that reloadLiveCreationPageProvider creates.
            List<ContentInfo> addedContentList = new ArrayList<ContentInfo>();
            addedContentList.add(addedContents);
            addNewContents(addedContentList);
        }
    }

    /**
     * Add picked video to the contents list.
     *
     * @param pickedVideoUri URI for video to be added.
     * @return True if the duration of picked video is suitable.
     */
    public boolean addPickedVideo(Uri pickedVideoUri) {
        LogUtil.logD(TAG, "addPickedVideo() called, uri=" + pickedVideoUri);

        // The method returns false only for a too-short video; a video the getter cannot read
        // still returns true but adds nothing.
        boolean isSuitableDuration = true;
        // check Duration of video
        if (isShortVideoDuration(pickedVideoUri)) {
            isSuitableDuration = false;
            Toast toast = Toast.makeText(mContext, mContext
                    .getString(R.string.movie_creator2_strings_dialog_text_error1_txt),
                    Toast.LENGTH_SHORT);
            toast.show();
        } else {
            // Depends on a status having arrived, because the required duration is read from
            // mHighlightStatus rather than from the cached field.
            PickedVideo pickedVideo = PickedVideoGetter.getPickedVideo(mContext, pickedVideoUri,
                    mHighlightStatus.getRequiredVideoDuration());
            if (pickedVideo != null) {
                ContentInfo addedVideoContents = new ContentInfo(ContentInfo.ContentType.VIDEO,
                        pickedVideoUri.toString(), pickedVideo.data, pickedVideo.takenDate(),
                        pickedVideo.start, PickMethod.SELECTED);
                mContentsList.add(addedVideoContents);
                if(mListener != null){
                    mListener.addNewContent(pickedVideoUri);
                }
                List<ContentInfo> addedContentList = new ArrayList<ContentInfo>();
                addedContentList.add(addedVideoContents);
                addNewContents(addedContentList);
            }
        }

        // Callers use this to tell the too-short rejection apart from a successful or silent pick.
        return isSuitableDuration;
    }

    public void deleteAlbumCreationContents() {

    }

    /**
     * If a connection already exists, the call lands in the wait branch. A status already received
     * is not requested again, because onServiceConnected queries only while mHighlightStatus is
     * null.
     */
    void updateUriList(List<Uri> contentsUriList) {
        mInputUriList = contentsUriList;
        // Bind to HighlightCreatorService if not yet connected
        connectHighlightCreatorService(false);
    }

    /**
     * Appends each item to the adapter, then re-evaluates whether the button should read create or
     * add, since the list has grown.
     */
    private void addNewContents(List<ContentInfo> newlyContentInfoList) {
        for (ContentInfo newCotent : newlyContentInfoList) {
            mLiveCreationAdapter.addContents(newCotent);
        }
        setCameraButtonAndDescription();
        return;
    }

    /**
     * Rebuilds every view from the current fields; it runs on the handler's thread after each
     * status update.
     */
    private void reloadLiveCreationPageProvider() {
        LogUtil.logD(TAG, "reloadLiveCreationPageProvider() called.");
        // Setup the parallax operator.
        final android.view.View image = mPageView.findViewById(
                R.id.livecreation_background_image);
        android.view.View title = mPageView.findViewById(R.id.highlight_list_livecreation_title_layout);
        android.view.View button = mPageView.findViewById(R.id.camera_icon);
        android.view.View creationView = mPageView.findViewById(R.id.highlight_list_livecreation_contents);
        // The operator is given the page, background, contents list, title and button views, then
        // resumed so parallax and animation calls have a target.
        mParallaxOperator = new LandingPageParallaxOperator(mPageView, image, creationView, title,
                button);
        mParallaxOperator.resume();

        // Setup the contents list
        mLiveCreationView = (HighLightListLiveCreationView)creationView;

        // Setup the title
        TextView title_text = (TextView)mPageView.findViewById(R.id.highlight_list_livecreation_title);
        title_text.setText(mTitle);
        TextView sub_title_text = (TextView)mPageView.findViewById(R.id.highlight_list_livecreation_sub_title);
        sub_title_text.setText(mSubTitle);

        // Setup description text and camera button
        setCameraButtonAndDescription();

        // Setup background image
        if (mContentsList.size() > 0) {
            // load the first auto picked content's thumbnail as background, or the last content's
            ContentInfo latestBackground = null;
            // Chooses the first auto-picked item as background; if none is auto-picked, the loop
            // ends on the last item. For example, with items selected, auto, auto, the second is
            // chosen.
            for (int searchIndex = 0; searchIndex <= mContentsList.size() - 1; searchIndex++) {
                latestBackground = mContentsList.get(searchIndex);
                if (latestBackground.getPickMethod() == PickMethod.AUTO_PICKED) {
                    break;
                }
            }

            // Thumbnail loading runs off the calling thread, and both outcomes post back through
            // the handler to touch the ImageView.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor
                    .execute(new ContentInfoThumbnailLoadTask(mContext, latestBackground,
                            new ContentInfoThumbnailLoadTask.Callback() {
                                @Override
                                public void onLoadThumbnail(final Bitmap bitmapFromTask) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((ImageView) image).setImageBitmap(bitmapFromTask);
                                        }
                                    });
                                }

                                @Override
                                public void onLoadThumbnailFailed() {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((ImageView) image)
                                                    .setImageResource(
                                                            R.drawable.highlight_welcome_page_background);
                                        }
                                    });
                                }
                            }, true));
            // Shutdown lets the already submitted task finish and then ends the thread without
            // blocking here.
            executor.shutdown();
        }

        // The previous adapter is released before a new one is built, so no two adapters hold
        // resources for the same list at once.
        if(mLiveCreationAdapter != null){
            mLiveCreationAdapter.releaseAll();
            mLiveCreationAdapter = null;
        }
        // The adapter gets a copy of the list, so later additions reach it only through
        // addNewContents.
        mLiveCreationAdapter = new HighlightListLiveCreationAdapter(mContext, new ArrayList<ContentInfo>(mContentsList));
        mLiveCreationView.setAdapter(mLiveCreationAdapter);
     // If there is waiting dialog, display it again
        if (sIsNeedDialogShow) {
            // Only re-shows the dialog when this instance has none, which avoids stacking a second
            // dialog over an existing one.
            if (mProgressDialog == null) {
                showProgressDialog();
            }
        }
        // Hiding the spinner and adjusting margins come last, once the content views are
        // populated.
        setLoadingProgressVisibility(View.GONE);
        adjustLayoutAccessbility();
    }

    /**
     * With no connection it binds and leaves the flag unused. With a live binder and the flag set,
     * it starts creation. Otherwise it only logs that it is waiting.
     */
    private void connectHighlightCreatorService(boolean isStartCreation) {
        LogUtil.logD(TAG, "connectHighlightCreatorService() called.");
        // Only one connection object is created per bind; it is cleared by destroyView and by the
        // result callback.
        if (mServiceConnection == null) {
            mServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName className, IBinder service) {
                    LogUtil.logD(TAG, "onServiceConnected() called.");

                    mService = service;

                    HighlightCreatorService.HighlightCreatorBinder binder = 
                            (HighlightCreatorService.HighlightCreatorBinder)service;
                    // The binder is cast to the service's own binder type, so this works only for
                    // a service bound in the same process.
                    mHighlightCreation = binder.getSpecificContentsHighlightCreation();
                    
                    // The status is requested only once per provider, because later connections
                    // find mHighlightStatus already set.
                    if(mHighlightStatus == null){
                        mHighlightCreation.highlightStatus(mInputUriList, mStatusCallback);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName className) {
                    LogUtil.logD(TAG, "onServiceDisconnected() called.");
                    mService = null;
                }
            };

            // BIND_AUTO_CREATE starts the service if needed; onServiceConnected arrives
            // asynchronously afterwards.
            Intent intent = new Intent(mContext, HighlightCreatorServiceImpl.class);
            mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        } else if(mService != null && isStartCreation){
            createHighlight(mService);
        } else {
            LogUtil.logW(TAG, "Wait for onServiceConnected");
        }
    }

    private void createHighlight(IBinder service){
        // Creation starts only when the list holds at least the required count; for example, with
        // 4 items and 5 required, nothing is sent.
        if (mContentsList != null && mContentsList.size() >= mRequiredContentsNum) {
            // Show waiting dialog and send create request
            showProgressDialog();
            // Request create highlight
            Set<ContentInfo> contentSet = new HashSet<ContentInfo>();
            // Copying into a HashSet folds entries that ContentInfo's equality treats as the same
            // before they are sent.
            for (ContentInfo content:mContentsList){
                contentSet.add(content);
            }
            mHighlightCreation.createHighlight(mTitle, mSubTitle, contentSet, mCreationCallback);
        }

        // The button listener is removed whether or not a request was sent, so repeated taps
        // cannot send a second request.
        clearCameraButtonListener();
    }

    private boolean isShortVideoDuration(Uri videoUri) {
        boolean ret = false;

        VideoMetaGetterUtils videoMetaGetter = new VideoMetaGetterUtils();
        int duration = videoMetaGetter.getVideoDuration(mContext, videoUri);
        // A video counts as short when its duration is below the required one; for example, 3000
        // required against 2000 gives true, while equal values pass.
        if (mRequiredVideoDuration > duration) {

            LogUtil.logW(TAG, "user choiced contents is too short, SlotDuration=" +
                    mRequiredVideoDuration + ", duration=" + duration);
            ret = true;

        }
        return ret;
    }

    private void setCameraButtonAndDescription(){
        LogUtil.logD(TAG, "setCameraButtonAndDescription() called, mContentsList.size()="
                + mContentsList.size() + ", mRequiredContentsNum=" + mRequiredContentsNum);
        ImageView cameraButton = (ImageView) mPageView
                .findViewById(R.id.camera_icon);
        TextView description = (TextView) mPageView
                .findViewById(R.id.highlight_list_livecreation_description1);
        // Ready means the list has reached the required count. With the default count of 0 it is
        // always ready.
        boolean ready = true;
        if (mContentsList.size() < mRequiredContentsNum) {
            ready = false;
        }

        if (ready) {
            description
                    .setText(R.string.movie_creator2_strings_live_ready_create_txt);
            cameraButton
                    .setImageResource(R.drawable.movie_creator_live_creation_done_icn);
            cameraButton.setContentDescription(mContext
                    .getText(R.string.movie_creator2_strings_button_create_txt));
            cameraButton.setOnClickListener(mOnCreateButtonClickLister);
        } else {
            // The shortfall drives the plural text; for example, 5 required and 3 present shows
            // the wording for 2 more items.
            int num = mRequiredContentsNum - mContentsList.size();
            String pluralDecsription = mContext.getResources().getQuantityString(
                    R.plurals.movie_creator2_strings_live_desc2_txt, num, num);
            description.setText(pluralDecsription);

            cameraButton
                    .setImageResource(R.drawable.movie_creator_live_creation_adding_contents_button_icn);
            cameraButton.setContentDescription(mContext.getText(
                    R.string.movie_creator2_strings_live_add_dialog_title_txt));
            cameraButton.setOnClickListener(mOnCameraButtonClickLister);
        }
        cameraButton.invalidate();
    }

    /**
     * Used after a create request so the button does nothing until the views are rebuilt.
     */
    private void clearCameraButtonListener() {
        ImageView cameraButton = (ImageView) mPageView
                .findViewById(R.id.camera_icon);
        cameraButton.setOnClickListener(null);
    }

    /**
     * Each call creates a fresh dialog and overwrites the field, so callers check mProgressDialog
     * first when a dialog may already exist.
     */
    private void showProgressDialog() {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(mContext
                .getString(R.string.movie_creator2_strings_live_waiting_txt));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // Prohibit the operation except the progress dialog
        // because it can occur unexpected operation in the process.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);

        mProgressDialog.show();
        // Records in the static flag that creation is pending, so a rebuilt page shows the dialog
        // again.
        setIsNeedDialogShow(true);
    }

    private static void setIsNeedDialogShow(boolean bool) {
        sIsNeedDialogShow = bool;
    }

    private void adjustLayoutAccessbility() {
        boolean isAccessibility = SystemUtil.isAccessibilityFeedBackSpokenEnabled(mContext);
        // Margins change only when spoken accessibility feedback is on, so the footer is not
        // covered by that feedback's layout.
        if (isAccessibility) {
            int top = 0;
            int left = 0;
            int right = 0;
            int bottom = 0;

            int margin = mContext.getResources().getDimensionPixelSize(
                    R.dimen.accessibility_margin);
            View viewMoveToUp;
            boolean isLandScape = SystemUtil.isLandScape(mContext);
            // In landscape, the contents backstage is raised by the footer height.
            if (isLandScape) {
                viewMoveToUp = (View) mPageView
                        .findViewById(R.id.livecreation_contents_backstage);
                bottom = mContext.getResources().getDimensionPixelSize(
                        R.dimen.live_creation_page_footer_height);
                boolean isDeviceTypeTablet = mContext.getResources().getBoolean(
                        R.bool.device_type_is_tablet);
                // On tablets the backstage also gets the extra margin, and the footer itself is
                // then raised by that margin.
                if (isDeviceTypeTablet) {
                    bottom += margin;
                    ViewGroup.MarginLayoutParams backstageMargins =
                            (ViewGroup.MarginLayoutParams) viewMoveToUp.getLayoutParams();
                    backstageMargins.setMargins(left, top, right, bottom);
                    viewMoveToUp = (View) mPageView
                            .findViewById(R.id.live_creation_page_footer);
                    bottom = margin;
                } else {
                    // On landscape phones the backstage is shifted by a right margin instead,
                    // keeping the footer-height bottom margin.
                    right = margin;
                }
            } else {
                // In portrait only the footer is raised, by the accessibility margin.
                bottom = margin;
                viewMoveToUp = (View) mPageView
                        .findViewById(R.id.live_creation_page_footer);
            }

            ViewGroup.MarginLayoutParams margins =
                    (ViewGroup.MarginLayoutParams) viewMoveToUp.getLayoutParams();
            margins.setMargins(left, top, right, bottom);
        }
    }

    /**
     * Safe to call before getView, since a missing page or spinner view is simply skipped.
     */
    private void setLoadingProgressVisibility(int visibiliry) {
        if (mPageView != null) {
            View loadingProgress = mPageView.findViewById(R.id.live_creation_loading);
            if (loadingProgress != null) {
                loadingProgress.setVisibility(visibiliry);
            }
        }
    }

    /**
     * Runs when the service reports that creation finished. It resets the dialog and binding state
     * so the provider does not reuse a spent connection.
     */
    private ISpecificContentsHighlightCreation.ISpecificContentsCreationCallback mCreationCallback = 
            new ISpecificContentsHighlightCreation.ISpecificContentsCreationCallback() {
        @Override
        public void notifyResult() {
            LogUtil.logD(TAG, "notifyResult() called.");
            // Dismiss the waiting dialog
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

            // Cleared so a page rebuilt after completion does not show the waiting dialog again.
            setIsNeedDialogShow(false);

            // Clear Service Connection and related object
            if (mServiceConnection != null) {
                mContext.unbindService(mServiceConnection);
                mServiceConnection = null;
                LogUtil.logD(TAG, "Service unbind.");
            }

            // Clearing the binder and interface makes later connect calls take the bind path
            // again.
            mService = null;
            mHighlightCreation = null;
            
            // The completion event is tracked only when a listener is set.
            if(mListener != null){
                mListener.onAlbumCreationFinished();
                TrackingUtil.sendEvent("Album Creation",
                        "Album Creation complete", null, 0L);
            }
        }
    };

    /**
     * Receives the service's status for the input URIs and copies it into the provider's fields.
     */
    private ISpecificContentsHighlightCreation.ISpecificContentsStatusCallback mStatusCallback = 
            new ISpecificContentsHighlightCreation.ISpecificContentsStatusCallback() {
        @Override
        public void notifyStatus(SpecificContentsHighlightStatus status) {
            LogUtil.logD(TAG, "notifyStatus() called.");
            // A null status leaves the previous state untouched, and the views are not rebuilt.
            if(status == null){
                LogUtil.logW(TAG, "notifyStatus(), status null!!");
                return;
            }
            mHighlightStatus = status;

            if (mHighlightStatus != null) {
                // Create working object to wrap data and function
                Set<ContentInfo> mContentInfoList = mHighlightStatus.getPickedContents();
                mRequiredContentsNum = mHighlightStatus.getRequiredContentsNum();
                int duration = mHighlightStatus.getRequiredVideoDuration();
                mRequiredVideoDuration = duration;
                String primaryText = status.getTitle();
                String secondaryText = "";

                // The status is wrapped in a ComingSoonItem, and the picked contents, title and
                // subtitle are read back from that item rather than from the status directly.
                ComingSoonItem item = new ComingSoonItem(-1L,
                        mContentInfoList, mRequiredContentsNum, duration, 1.0F, 
                        primaryText, secondaryText, false);
                mContentsList = item.getPickedContents();
                mTitle = item.getPrimaryText();
                mSubTitle = item.getSecondaryText();

               // The rebuild is posted rather than run inline, so the views are touched on the
               // handler's thread, not on the callback's thread.
               mHandler.post(new Runnable() {
                   @Override
                   public void run() {
                       reloadLiveCreationPageProvider();
                   }
               });
            }
        }
    };

    /** Camera button clicked. */
    private View.OnClickListener mOnCameraButtonClickLister = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The activity decides how to capture or pick new content; results come back through
            // addPickedPhoto or addPickedVideo.
            if (mListener != null) {
                mListener.onCameraClick();
            }
        }
    };

    /** Create RMM button clicked. */
    private View.OnClickListener mOnCreateButtonClickLister = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mListener != null) {
                mListener.onCreateRmmClick();
            }
            // The listener is told first, then creation starts if the binder is already connected.
            connectHighlightCreatorService(true);
        }
    };
}
