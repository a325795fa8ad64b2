/*
 * Builds the landing page for one event's uncompleted project, showing the contents picked so far,
 * and starts highlight movie creation once enough are picked. The constructor picks the
 * ComingSoonItem and registers with the ComingSoonDataStore. Store updates are posted to the
 * handler, which either rebuilds the whole page through reloadLiveCreationPageProvider or appends
 * only the new contents. The camera button switches between add mode and create mode. Create binds
 * to the highlight creator service, and its result comes back through the static
 * sCreationCallbackAdapter, which clears the static dialog flag and forwards to this page's
 * callback. getView must run before destroyView or the parallax methods, because the views and
 * parallax operator are created there.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.gatracking.TrackingUtil;
import com.velnenor.moviecreator.rmm.highlight.ClusterType;
import com.velnenor.moviecreator.rmm.highlight.ContentInfo;
import com.velnenor.moviecreator.rmm.highlight.HighlightCreatorService;
import com.velnenor.moviecreator.rmm.highlight.IHighlightCreation;
import com.velnenor.moviecreator.rmm.highlight.PickMethod;
import com.velnenor.moviecreator.rmm.highlight.PickedPhoto;
import com.velnenor.moviecreator.rmm.highlight.PickedPhotoGetter;
import com.velnenor.moviecreator.rmm.highlight.PickedVideo;
import com.velnenor.moviecreator.rmm.highlight.PickedVideoGetter;
import com.velnenor.moviecreator.rmm.highlight.impl.HighlightCreatorServiceImpl;
import com.velnenor.moviecreator.rmm.meta.video.VideoMetaGetterUtils;
import com.velnenor.moviecreator.rmm.project.uncompleted.UncompletedProjectFacade;
import com.velnenor.moviecreator.rmm.util.BitmapUtil;
import com.velnenor.moviecreator.rmm.util.SystemUtil;
import com.velnenor.moviecreator.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This class is for the Highlight Live Creation Page.
 */
public class HighlightListLiveCreationPageProvider extends PageProvider implements ComingSoonDataStore.Listener {

    /**
     * Implemented by the page's host; mListener is null-checked before each call, so the provider
     * also works without one.
     */
    public interface HighlightListLiveCreationPageProviderListener {

        /**
         * This method is called when 'Create' button on this page is selected.
         */
        void onCreateRmmClick();

        /**
         * This method is called when 'Camera' button on this page is selected.
         */
        void onCameraClick();
    }

    /**
     * @brief CreationCallbackAdapter is class for static callback. It forwards
     *        the result of highlight creation to the attached callback.
     */
    private static class CreationCallbackAdapter implements IHighlightCreation.ICreationCallback {

        /** @brief The callback that was registered. */
        private IHighlightCreation.ICreationCallback mAttachedCallback = null;

        /**
         * Clears the static dialog flag before forwarding, so a page rebuilt after creation
         * finishes does not restore the dialog. It is synchronized with attachCallback, so a
         * result cannot be forwarded while the target is being swapped.
         */
        @Override
        public synchronized void notifyResult() {
            setIsNeedDialogShow(false);
            if (mAttachedCallback != null) {
                mAttachedCallback.notifyResult();
            }
        }

        /**
         * @brief Attaches the callback to be notified of the creation result.
         * @param callback that was registered.
         */
        public synchronized void attachCallback(final IHighlightCreation.ICreationCallback callback) {
            // Null detaches. destroyView passes null and each reload passes the current page's
            // mCreationCallback, so only the most recently loaded page receives the result.
            mAttachedCallback = callback;
        }
    }

    /** @brief Boolean to represent whether the progress dialog needs to be shown. */
    private static volatile boolean sIsNeedDialogShow = false;

    /** @brief The tag for logging in this class */
    private static final String TAG = "HighlightListLiveCreationPageProvider";

    /**
     * Static so that a creation started by one provider instance can still reach a later instance,
     * which reattaches its own callback during reload.
     */
    private static final CreationCallbackAdapter sCreationCallbackAdapter = new CreationCallbackAdapter();

    /** @ brief Page view for this provider. */
    private View mPageView;

    /** @brief The highlight list live creation view. */
    private HighLightListLiveCreationView mLiveCreationView;

    /** @brief The highlight list live creation view adapter. */
    private HighlightListLiveCreationAdapter mAdapter = null;

    /** @brief The context for this provider */
    private Context mContext;

    /**
     * Project id taken from the item; it stays -1 when no item was found. It is the key used for
     * inserting contents, deleting contents and creating the highlight.
     */
    private long mUncompletedProjectId = -1;

    /**
     * Stay empty strings when no ComingSoonItem exists, so the title views are then cleared.
     */
    private String mTitle = "";
    private String mSubTitle = "";

    /**
     * Looked up again on every reload. It holds either the remaining-count plural text or the
     * ready-to-create text that setCameraButton writes.
     */
    private TextView mDescriptionTextView;

    /**
     * @brief The content list of this project.
     */
    private List<ContentInfo> mContentsList = new ArrayList<ContentInfo>();

    /**
     * @brief The number of content required to generate video.
     */
    private int mRequiredContentsNum = 0;

    /**
     * @brief The required video duration to generate video.
     */
    private int mRequiredVideoDuration;

    /**
     * Compared with getUncompletedProjectId of incoming items, so in practice it is matched
     * against project ids.
     */
    private long mEventId = -1;

    /**
     * True whenever the past-event lookup was used, even if that lookup returned null. It picks
     * the tracking label sent on create.
     */
    private boolean mIsPastEvent = false;

    /** @brief The Handler to UI thread that create this class instance. */
    private Handler mHandler = new Handler();

    /** @brief The listener for this provider. */
    private HighlightListLiveCreationPageProviderListener mListener = null;

    /**
     * Null when neither lookup finds the event. In that case setCameraButton does nothing and the
     * description is never set.
     */
    private ComingSoonItem mComingSoonItem = null;

    /** @brief The progress dialog. */
    private ProgressDialog mProgressDialog;

    /**
     * Registered from construction until destroyView.
     */
    private ComingSoonDataStore mComingSoonDataStore;

    /** @brief Dismisses the progress dialog and unbinds the service when creation finishes. */
    private IHighlightCreation.ICreationCallback mCreationCallback = new IHighlightCreation.ICreationCallback() {

        // Reached only through the static adapter. Nulling the connection after unbinding makes
        // the next create press bind anew instead of reusing a dead binder.
        @Override
        public void notifyResult() {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

            if (mServiceConnection != null) {
                mContext.unbindService(mServiceConnection);
                mServiceConnection = null;
                LogUtil.logD(TAG, "Service unbind.");
            }
        }
    };

    /**
     * Example: the latest event's project id is 7. With eventId 7, the latest item is used and
     * mIsPastEvent is false. With eventId 3, the past item for 3 is looked up and mIsPastEvent
     * becomes true.
     */
    HighlightListLiveCreationPageProvider(HighlightListLiveCreationPageProviderListener listener, ComingSoonDataStore dataStore, long eventId) {

        mEventId = eventId;
        mComingSoonItem = dataStore.getLatestEvent();
        mIsPastEvent = false;

        if (mComingSoonItem != null) {
            if (mComingSoonItem.getUncompletedProjectId() != mEventId) {
                mComingSoonItem = dataStore.getPastEventFromId(mEventId);
                mIsPastEvent = true;
            }
        } else {
            mComingSoonItem = dataStore.getPastEventFromId(mEventId);
            mIsPastEvent = true;
        }

        mComingSoonDataStore = dataStore;
        // Registration happens before the fields are filled. This is safe here because callbacks
        // only post to mHandler, which was created on the constructing thread and runs them after
        // the constructor returns.
        mComingSoonDataStore.registerListener(this);

        if (mComingSoonItem != null) {
            mUncompletedProjectId = mComingSoonItem.getUncompletedProjectId();
            mRequiredVideoDuration = mComingSoonItem.getRequiredVideoDuration();
            mTitle = mComingSoonItem.getPrimaryText();
            mSubTitle = mComingSoonItem.getSecondaryText();
            // The item's list is kept as returned; notifyNewItem later treats it as the old list
            // when the next item arrives.
            mContentsList = mComingSoonItem.getPickedContents();
            mRequiredContentsNum = mComingSoonItem.getRequiredContentsNum();
        } else {
            mContentsList = new ArrayList<ContentInfo>();
        }
        mListener = listener;
    }

    @Override
    public void notifyNewItem(ClusterType cluster, ComingSoonItem item) {
        // Only EVENT items whose project id equals this page's event id are handled; all others
        // are ignored.
        if (cluster == ClusterType.EVENT && item != null) {
            if (item.getUncompletedProjectId() == mEventId) {
                // Field updates and view changes run on the handler's thread, not on the thread
                // the store calls from.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The previous list and item are saved so the change can be classified
                        // after the fields are replaced.
                        List<ContentInfo> oldContentsList = mContentsList;
                        ComingSoonItem oldItem = mComingSoonItem;
                        mComingSoonItem = item;
                        if (item != null) {
                            mUncompletedProjectId = item.getUncompletedProjectId();
                            mRequiredVideoDuration = item.getRequiredVideoDuration();
                            mTitle = item.getPrimaryText();
                            mSubTitle = item.getSecondaryText();
                            mContentsList = item.getPickedContents();
                            mRequiredContentsNum = item.getRequiredContentsNum();
                        } else {
                            mContentsList = new ArrayList<ContentInfo>();
                        }

                        // Before getView or after destroyView, only the fields are updated; the
                        // next getView builds the page from them.
                        if (mPageView != null) {

                            // A full rebuild happens when contents were removed, when the old list
                            // was empty, or when compare reports a difference and
                            // isOnlyLanguageChange holds. Otherwise only additions are appended.
                            // Example: old [a,b] and new [a,b,c] has no deletion, so only c is
                            // added.
                            if (ComingSoonItemUtil.hasDeletedContents(oldContentsList, mContentsList) || oldContentsList.size() == 0
                                    || (!ComingSoonItemUtil.compare(oldItem, item) && ComingSoonItemUtil.isOnlyLanguageChange(oldItem, item))) {
                                reloadLiveCreationPageProvider();
                            } else {
                                // Check new contents exists.
                                List<ContentInfo> onlyNewList = ComingSoonItemUtil.getNewlyContentInfo(oldContentsList, mContentsList);
                                if (onlyNewList.size() > 0) {
                                    // Add content to listview.
                                    addNewContents(onlyNewList);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Past items take the same path. pastEventId is ignored; matching uses the item's project id.
     */
    @Override
    public void notifyPastItem(ClusterType cluster, ComingSoonItem item, int pastEventId) {
        notifyNewItem(cluster, item);
    }

    /**
     * Removing a past item does not change this page.
     */
    @Override
    public void notifyRemovePastItem(ClusterType cluster, ComingSoonItem item, int pastEventId) {

    }

    /** @brief The click listener for the camera button. */
    private View.OnClickListener mOnCameraButtonClickLister = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onCameraClick();
            }
        }
    };

    private View.OnClickListener mOnCreateButtonClickLister = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onCreateRmmClick();
            }
            // Besides binding, this clears the button's click listener, so repeated presses cannot
            // start another creation until setCameraButton runs again.
            connectHighlightCreatorService();

            // The tracking label depends only on how the item was found in the constructor.
            if (!mIsPastEvent) {
                TrackingUtil.sendEvent("Live Creation", "Highlight create", "Create latest event", 0);
            } else {
                TrackingUtil.sendEvent("Live Creation", "Highlight create", "Create past event", 0);
            }
        }
    };
    private LandingPageParallaxOperator mParallaxOperator;

    @Override
    public View getView(Context context, ViewGroup container) {

        LogUtil.logD(TAG, "getView");

        // The context is kept for later resource lookups, dialogs, toasts and service binding, so
        // those calls only work after getView.
        mContext = context;

        mPageView = LayoutInflater.from(mContext).inflate(R.layout.highlight_list_livecreation_page, container, false);

        // All view state is built from the current fields, including contents that arrived before
        // the view existed.
        reloadLiveCreationPageProvider();

        return mPageView;
    }

    /**
     * Any runnable already posted by notifyNewItem may still run after this. It sees mPageView as
     * null and skips the view work.
     */
    @Override
    public void destroyView() {
        //Listener off
        mComingSoonDataStore.unregisterListener(this);
        // After detaching, a finishing creation still clears the static flag but no longer touches
        // this page.
        sCreationCallbackAdapter.attachCallback(null);
        // This relies on getView having run, because the parallax operator is only created during
        // reload.
        mParallaxOperator.pause();

        mLiveCreationView.setAdapter(null);

        if (mAdapter != null) {
            mAdapter.releaseAll();
            mAdapter = null;
        }

        // The connection is unbound here because the detached instance callback will no longer do
        // it.
        if (mServiceConnection != null) {
            mContext.unbindService(mServiceConnection);
            LogUtil.logD(TAG, "Service unbind.");
        }

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        // Nulled even if no binding existed, so a later create press binds again.
        mServiceConnection = null;
        mPageView = null;
    }

    @Override
    public void play(Context context) {

    }

    @Override
    public PopupMenu createPopupMenu(Context context, View anchor) {
        // Create Popup Menu.
        PopupMenu popup = new PopupMenu(context, anchor);
        popup.getMenuInflater().inflate(R.menu.highlight_list_menu, popup.getMenu());
        // The delete action is removed from this page's menu.
        popup.getMenu().removeItem(R.id.action_show_delete);
        return popup;
    }

    @Override
    public void updateParallax(float offset) {
        View thisView = mPageView;

        if (null != thisView) {
            int thisVisWidth = thisView.getWidth();
            // The offset is scaled by the page width in pixels; for example, a width of 1080 and
            // an offset of 0.5 give 540.
            mParallaxOperator.updateParallaxWithPixels(thisVisWidth * offset);
        }
    }

    @Override
    public void startAnimation() {
        // Both animation methods need reload to have created mParallaxOperator first.
        mParallaxOperator.startAnimation();
    }

    @Override
    public void cancelAnimation() {
        mParallaxOperator.cancelAnimation();
    }

    /**
     * @brief Add new content info to listview.
     * @param newlyContentInfoList
     */
    private void addNewContents(List<ContentInfo> newlyContentInfoList) {
        for (ContentInfo newCotent : newlyContentInfoList) {
            // Each new content is added to the adapter, so the count below includes them.
            mAdapter.addContents(newCotent);
        }

        // The remaining number is clamped at zero. Example: 5 required and 3 in the adapter gives
        // 2; 6 in the adapter gives 0.
        int num = mRequiredContentsNum - mAdapter.getCount();
        num = Math.max(num, 0);
        String pluralDecsription = mContext.getResources().getQuantityString(R.plurals.movie_creator2_strings_live_desc2_txt, num,
                num);
        mDescriptionTextView.setText(pluralDecsription);

        // Only switches to create mode. This path only adds contents, so it never needs to go back
        // to add mode.
        if (mRequiredContentsNum <= mAdapter.getCount()) {
            setCameraButton(true);
        }
    }

    /**
     * Rebuilds the page from the current fields. It is called by getView and for larger data
     * changes, and it creates and resumes a new parallax operator each time.
     */
    private void reloadLiveCreationPageProvider() {
        View image = mPageView.findViewById(R.id.livecreation_background_image);
        View title = mPageView.findViewById(R.id.highlight_list_livecreation_title_layout);
        View button = mPageView.findViewById(R.id.camera_icon);
        View creationView = mPageView.findViewById(R.id.highlight_list_livecreation_contents);

        mParallaxOperator = new LandingPageParallaxOperator(mPageView, image, creationView, title, button);
        mParallaxOperator.resume();

        mLiveCreationView = (HighLightListLiveCreationView) creationView;

        TextView title_text = (TextView) mPageView.findViewById(R.id.highlight_list_livecreation_title);
        title_text.setText(mTitle);

        TextView sub_title_text = (TextView) mPageView.findViewById(R.id.highlight_list_livecreation_sub_title);
        sub_title_text.setText(mSubTitle);

        mDescriptionTextView = (TextView) mPageView.findViewById(R.id.highlight_list_livecreation_description1);

        if (mComingSoonItem != null) {
            // The count here comes from the list size, while addNewContents uses the adapter
            // count.
            int num = Math.max(mRequiredContentsNum - mContentsList.size(), 0);
            String pluralDecsription = mContext.getResources().getQuantityString(R.plurals.movie_creator2_strings_live_desc2_txt, num,
                    num);
            mDescriptionTextView.setText(pluralDecsription);
        }

        if (mContentsList.size() > 0) {
            // Set Thumbsnail.
            ContentInfo oldest = null;
            // Picks the first AUTO_PICKED content as the background source; if there is none, the
            // loop ends on the last content. Example: [manual, auto, auto] gives index 1, and
            // [manual, manual] also gives index 1.
            for (int searchIndex = 0; searchIndex <= mContentsList.size() - 1; searchIndex++) {
                oldest = mContentsList.get(searchIndex);
                if (oldest.getPickMethod() == PickMethod.AUTO_PICKED) {
                    break;
                }
            }
            // A one-task executor; calling shutdown after execute lets the task finish and then
            // the thread ends.
            ExecutorService executor = Executors.newSingleThreadExecutor();

            executor.execute(new ContentInfoThumbnailLoadTask(mContext, oldest, new ContentInfoThumbnailLoadTask.Callback() {

                @Override
                public void onLoadThumbnail(final Bitmap b) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap backgroundImage = null;

                            // The image is cropped to the view's measured size only once the view
                            // is laid out with a positive size; otherwise the uncropped bitmap is
                            // shown.
                            if (b != null) {
                                if (image.getWidth() > 0 && image.getHeight() > 0) {
                                    backgroundImage = BitmapUtil.createCroppedRectBitmap(b,
                                            image.getMeasuredWidth(), image.getMeasuredHeight());
                                }
                            }

                            if (backgroundImage != null){
                                ((ImageView)image).setImageBitmap(backgroundImage);
                            } else {
                                ((ImageView)image).setImageBitmap(b);
                            }

                        }
                    });
                }

                @Override
                public void onLoadThumbnailFailed() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ImageView imageView = (ImageView) image;
                            // On failure, the default header bitmap is used; it is built once and
                            // cached.
                            Bitmap croppedBitmap = getDefaultHeaderThumbnialBitmap(mContext,imageView);
                            imageView.setImageBitmap(croppedBitmap);
                        }
                    });
                }
            }, true));

            executor.shutdown();
        }

        // Set camera button enable.
        if (mRequiredContentsNum > mContentsList.size()) {
            setCameraButton(false);
        } else {
            setCameraButton(true);
        }

        // The old adapter is released before it is replaced, so repeated reloads don't keep old
        // adapters alive.
        if (mAdapter != null) {
            mAdapter.releaseAll();
            mAdapter = null;
        }

        // The adapter gets its own list, so items it adds do not alter mContentsList, which
        // notifyNewItem uses as the old list.
        mAdapter = new HighlightListLiveCreationAdapter(mContext, new ArrayList<ContentInfo>(mContentsList));
        mLiveCreationView.setAdapter(mAdapter);

        // Attaching here lets a page rebuilt during an ongoing creation receive the pending
        // result.
        sCreationCallbackAdapter.attachCallback(mCreationCallback);

        // We need restore Progress Dialog.
        if (sIsNeedDialogShow) {
            if (mProgressDialog == null) {
                showProgressDialog();
            }
        }

        adjustLayoutAccessbility();
    }

    /**
     * Returns false for a video shorter than required (with no toast) or when no ContentInfo could
     * be built (with a toast). True only means the insert was queued on a background thread.
     */
    public boolean setLiveCreationContent(final ContentInfo.ContentType type, final Uri uri, PickMethod pickMethod) {
        boolean ret = true;
        ContentInfo content = null;
        final ComingSoonDataStore furtherStore = mComingSoonDataStore;

        // Any other type leaves content null and takes the error path.
        if (type == ContentInfo.ContentType.PHOTO) {

            PickedPhoto photo = new PickedPhotoGetter().getPickedPhoto(mContext.getApplicationContext(), uri);
            if (photo != null) {
                content = new ContentInfo(type, uri.toString(), photo.data, photo.takenDate(), 0L, pickMethod);
            }

        } else if (type == ContentInfo.ContentType.VIDEO) {
            // Short videos are rejected before the video getter runs.
            if (isShortVideoDuration(uri)) {
                return false;
            }

            PickedVideo video = new PickedVideoGetter().getPickedVideo(mContext.getApplicationContext(), uri, mRequiredVideoDuration);
            if (video != null) {
                // Videos keep their picked start offset; photos use 0.
                content = new ContentInfo(type, uri.toString(), video.data, video.takenDate(), video.start, pickMethod);
            }
        }

        if (content == null) {
            LogUtil.logW(TAG, "Can not create ContentInfo.");
            Toast.makeText(mContext, mContext.getString(R.string.movie_creator2_strings_dialog_text_error1_txt), Toast.LENGTH_SHORT).show();
            ret = false;
        } else {
            final ContentInfo finalContent = content;

            new Thread() {
                public void run() {
                    // The database insert comes before the refresh so that the refresh sees the
                    // new row.
                    UncompletedProjectFacade.insertContent(mContext.getContentResolver(), mUncompletedProjectId, finalContent);
                    furtherStore.refreshItems(mUncompletedProjectId);
                };
            }.start();
        }
        return ret;
    }

    /**
     * Runs on a background thread and returns at once; the page changes only through later store
     * notifications.
     */
    public void deleteLiveCreationContents() {
        final ComingSoonDataStore futher = mComingSoonDataStore;
        new Thread() {
            public void run() {
                UncompletedProjectFacade.deleteHighPriorityContents(mContext.getContentResolver(), mUncompletedProjectId);
                futher.refreshItems(mUncompletedProjectId);
            };
        }.start();
    }

    boolean isPastEvent() {
        return mIsPastEvent;
    }

    /** @brief The service connection to be used between this class and Highlight Creator Service. */
    private ServiceConnection mServiceConnection = null;

    /**
     * The binder from the current connection; it is null until connected and again after a
     * disconnect.
     */
    private IBinder mService;

    /**
     * @brief If it has not yet been bound to Highlight Creator Service, then
     *        execute a binding process.
     */
    private void connectHighlightCreatorService() {
        LogUtil.logD(TAG, "connectHighlightCreatorService() called.");
        // If it has not yet been bound to Highlight Creator Service,then execute a binding process.
        if (mServiceConnection == null) {
            // When the connection to Highlight Creator Service is established,execute a
            // IHighlightCreation.createHighlight().
            mServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    LogUtil.logD(TAG, "onServiceConnected() called.");
                    mService = service;
                    createHighlight(service);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    LogUtil.logD(TAG, "onServiceDisconnected() called.");
                    mService = null;
                }
            };

            // Execute the binding process to Highlight Creator Service.
            Intent intent = new Intent(mContext, HighlightCreatorServiceImpl.class);
            mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            if (mService != null) {
                createHighlight(mService);
            } else {
                LogUtil.logW(TAG, "Wait for onServiceConnected");
            }
        }
        // The button's listener is cleared in every case.
        clearCameraButtonListener();
    }

    /**
     * The dialog is shown and creation starts only when the adapter holds at least the required
     * number of contents. Example: with 4 required and 3 held, nothing starts, but the button
     * listener is already cleared.
     */
    private void createHighlight(IBinder service) {
        IHighlightCreation highlightCreation =
                ((HighlightCreatorService.HighlightCreatorBinder) service).getHighlightCreation();

        ContentInfo[] contentsList = mAdapter.getContentsList();
        if (contentsList != null && contentsList.length >= mRequiredContentsNum) {
            showProgressDialog();
            // The static adapter is passed as the callback so the result still reaches a page
            // rebuilt in the meantime.
            highlightCreation.createHighlight(mUncompletedProjectId, sCreationCallbackAdapter);
        }
    }

    /**
     * @brief Detects the video contents that is not enough
     *        video duration.
     * @param uri
     * @return If there is user choiced content too short,return true
     */
    private boolean isShortVideoDuration(Uri uri) {
        boolean ret = false;
        long videoDuration = new VideoMetaGetterUtils().getVideoDuration(mContext, uri);
        // A video exactly as long as required is accepted; the units are those returned by
        // VideoMetaGetterUtils.
        if (mRequiredVideoDuration > videoDuration) {
            LogUtil.logW(TAG, "user choiced contents is too short, SlotDuration="
                    + mRequiredVideoDuration + ", duration=" + videoDuration);
            ret = true;
        }
        return ret;
    }

    /**
     * @brief Set camera button status.
     * @param done true:Camera button is enable.
     */
    private void setCameraButton(boolean done) {
        // Without an item, the button is left unchanged.
        if (mComingSoonItem != null) {
            ImageView cameraButton = (ImageView) mPageView.findViewById(R.id.camera_icon);
            if (done) {
                // Create mode replaces the remaining-count text with the ready text.
                mDescriptionTextView.setText(R.string.movie_creator2_strings_live_ready_create_txt);
                cameraButton.setImageResource(R.drawable.movie_creator_live_creation_done_icn);
                cameraButton.setContentDescription(mContext.getText(R.string.movie_creator2_strings_button_create_txt));
                cameraButton.setOnClickListener(mOnCreateButtonClickLister);
            } else {
                cameraButton.setImageResource(R.drawable.movie_creator_live_creation_adding_contents_button_icn);
                cameraButton.setContentDescription(mContext.getText(R.string.movie_creator2_strings_live_add_dialog_title_txt));
                cameraButton.setOnClickListener(mOnCameraButtonClickLister);
            }
            cameraButton.invalidate();
        }
    }

    /**
     * Assumes getView has set mPageView.
     */
    private void clearCameraButtonListener() {
        ImageView cameraButton =
                (ImageView) mPageView.findViewById(R.id.camera_icon);
        cameraButton.setOnClickListener(null);
    }

    /**
     * @brief Show progress dialog for "movie creating".
     */
    private void showProgressDialog() {
        // The dialog cannot be cancelled. The static flag records that it is showing, so reloads
        // recreate it until notifyResult clears the flag.
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(mContext.getString(R.string.movie_creator2_strings_live_waiting_txt));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        setIsNeedDialogShow(true);
    }

    /**
     * @brief Set the status where the progress dialog is shown.
     * @param isNeedDialogShow true:The progreess dialog is shown.
     */
    private static void setIsNeedDialogShow(boolean isNeedDialogShow) {
        // Volatile because notifyResult may write it on a different thread from the UI thread that
        // reads it.
        sIsNeedDialogShow = isNeedDialogShow;
    }

    /**
     * @brief Adjust live creation layout margin for accessibility.
     */
    private void adjustLayoutAccessbility() {
        // Margins change only when spoken accessibility feedback is on. Landscape tablet: the
        // backstage view gets a bottom margin of footer height plus margin, and the footer gets
        // margin. Landscape phone: the backstage view gets footer height at the bottom and margin
        // on the right. Portrait: the footer gets margin at the bottom.
        boolean isAccessibility = SystemUtil.isAccessibilityFeedBackSpokenEnabled(mContext);
        if (isAccessibility) {
            boolean isLandScape = SystemUtil.isLandScape(mContext);
            int top = 0;
            int left = 0;
            int right = 0;
            int bottom = 0;
            int margin = mContext.getResources().getDimensionPixelSize(R.dimen.accessibility_margin);
            View v;
            if (isLandScape) {
                v = mPageView.findViewById(R.id.livecreation_contents_backstage);
                bottom = mContext.getResources().getDimensionPixelSize(R.dimen.live_creation_page_footer_height);
                boolean isTablet = mContext.getResources().getBoolean(R.bool.device_type_is_tablet);
                if (isTablet) {
                    bottom += margin;
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                    params.setMargins(left, top, right, bottom);

                    v = mPageView.findViewById(R.id.live_creation_page_footer);
                    bottom = margin;
                } else {
                    right = margin;
                }
            } else {
                v = mPageView.findViewById(R.id.live_creation_page_footer);
                bottom = margin;
            }

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            params.setMargins(left, top, right, bottom);
        }
    }

    /**
     * Built on the first failed thumbnail load and reused after that.
     */
    private Bitmap mDefaultHeaderThumbnailBitmap = null;

    private Bitmap getDefaultHeaderThumbnialBitmap(Context context, ImageView imageView) {
        if (mDefaultHeaderThumbnailBitmap == null) {
            mDefaultHeaderThumbnailBitmap = BitmapUtil.getDefaultHeaderThumbnialBitmap(context, imageView,
                    R.drawable.mc2_landing_bg_img_top);
        }
        return mDefaultHeaderThumbnailBitmap;
    }
}
