/*
 * Runs the "Coming soon" page of the highlight list: it inflates a parallax header image, a
 * coming-soon list and a past-event list inside a scroll view, then fills them as the data store
 * reports items. Data store callbacks hand thumbnail loading to a single background executor, and
 * each result is posted to the Handler, which updates the adapters, the header image, the scroll
 * listeners and the scroll boundary. getView must run before the notify methods do anything;
 * destroyView shuts the executor, unregisters from the store, releases the adapters, recycles the
 * default header bitmap and unbinds the service. A create-button click binds the highlight creator
 * service and starts creation, and a static callback adapter routes the result to whichever
 * instance is attached.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.highlight.ClusterType;
import com.velnenor.moviecreator.rmm.highlight.ContentInfo;
import com.velnenor.moviecreator.rmm.highlight.HighlightCreatorService;
import com.velnenor.moviecreator.rmm.highlight.IHighlightCreation;
import com.velnenor.moviecreator.rmm.highlight.impl.HighlightCreatorServiceImpl;
import com.velnenor.moviecreator.rmm.util.BitmapUtil;
import com.velnenor.moviecreator.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * PageProvider of "Coming soon" page in highlight list.
 */
public class HighlightListComingSoonPageProvider
        extends PageProvider implements
        PopupMenuFactory,
        ComingSoonDataStore.Listener,
        HighlightListComingSoonAdapter.CreateButtonClickListener,
        HighlightListPastEventAdapter.CreateButtonClickListener {
    private static final String TAG = HighlightListComingSoonPageProvider.class.getSimpleName();
    private View mPageView;
    private LandingPageParallaxOperator mParallaxOperator;
    /**
     * Filled in from the main-thread runnables that the notify methods post, and cleared through
     * removeAllViews in destroyView.
     */
    private HighLightListComingSoonListView mComingSoonListView = null;
    private HighlightListComingSoonAdapter mComingSoonAdapter = null;
    private HighlightListPastEventListView mPastEventListView = null;
    private HighlightListPastEventAdapter mPastEventAdapter = null;
    /**
     * Built on the executor thread and applied later by setThumbnail on the main thread; while
     * null, setThumbnail shows the default header bitmap on the coming-soon side and leaves the
     * current image alone on the past-event side.
     */
    private Drawable mComingSoonBackgroundImage = null;
    private Drawable mPastEventBackgroundImage = null;
    private ComingSoonPageProviderListener mListener;
    private ComingSoonDataStore mComingSoonDataStore;
    /**
     * Newest past-event content whose thumbnail was last loaded; getLatestPastEventThumbnail
     * compares against it so the same image is not decoded again.
     */
    private ContentInfo mLatestPastEventContent = null;
    /**
     * Bound to the looper of the thread that builds the provider; every view change made after
     * background work goes through it.
     */
    private final Handler mHandler = new Handler();
    /**
     * Delay in milliseconds before the loading spinner appears, so a fast first item never flashes
     * it.
     */
    private final int SHOW_PROGRESS_DELAY = 1000;
    private ProgressBar mProgressBar;
    private Context mContext;
    private ComingSoonScrollView mComingSoonScrollView;
    /**
     * Guarded by synchronized(this): getView creates it, destroyView shuts it down and nulls it,
     * and the notify methods check it under the same lock before submitting work.
     */
    private ExecutorService mExecutor = null;
    /**
     * Chooses which header drawable setThumbnail shows; the scroll listeners set it when the user
     * reaches either section.
     */
    private boolean mIsPastEventShown = false;
    /**
     * Lazily built default header image, shared by the spinner path and setThumbnail, and recycled
     * in destroyView.
     */
    private Bitmap mDefaultHeaderThumbnailBitmap = null;
    /**
     * Static, so it is shared by every instance of the class: true once a spinner has been shown
     * and not yet dismissed, letting a rebuilt page show the spinner at once instead of after the
     * delay.
     */
    private static boolean mIsProgressImmediately = false;
    /**
     * Non-null once a bind has been requested; mService is set only from onServiceConnected and
     * cleared on disconnect or unbind.
     */
    private ServiceConnection mServiceConnection = null;
    private IBinder mService;
    private List<ContentInfo> mContentsList = new ArrayList<ContentInfo>();
    private TextView mTitleTextView;
    private TextView mSubTitleTextView;
    private Animation mHeaderThumbnailAnimation;
    /**
     * Static so a creation result can reach the page instance attached when it finishes; each
     * getView attaches its callback and destroyView attaches null.
     */
    private static final CreationCallbackAdapter sCreationCallbackAdapter =
            new CreationCallbackAdapter();
    /**
     * Posted by getView with a delay; it draws the default header image behind the spinner, shows
     * it and records that a spinner is up.
     */
    private final Runnable mDisplayProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mProgressBar != null) {
                if (mPageView != null) {
                    ImageView backgroundImage =
                            (ImageView) mPageView.findViewById(
                                    R.id.coming_soon_background_image);
                    Bitmap croppedBitmap = getDefaultHeaderThumbnialBitmap(
                            mContext, backgroundImage);
                    backgroundImage.setImageBitmap(croppedBitmap);
                }
                mProgressBar.setVisibility(View.VISIBLE);
                setIsProgressImmediately(true);
            }
        }
    };

    /**
     * Constructor for HighlightListComingSoonPageProvider.
     *
     * @param listener class that use this provider.
     * @param datastore datastore of "Coming soon" items
     */
    public HighlightListComingSoonPageProvider(ComingSoonPageProviderListener listener,
            ComingSoonDataStore datastore) {
        // Only stores collaborators; views, adapters and the executor are created in getView.
        mListener = listener;
        mComingSoonDataStore = datastore;
    }

    @Override
    public View getView(Context context, ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(
                R.layout.highlight_list_coming_soon_page, container, false);
        View decoration = layout.findViewById(R.id.coming_soon_scroll);
        View title = layout.findViewById(R.id.coming_soon_page_header);
        View image = layout.findViewById(R.id.coming_soon_background_image);
        // The operator moves the header image, scroll view and title with the page offset; it is
        // resumed here and paused in destroyView.
        mParallaxOperator = new LandingPageParallaxOperator(layout, image, decoration, title, null);
        mParallaxOperator.resume();
        // Saved before the list lookups below, because getListView and getPastEventListView return
        // null while mPageView is null.
        mPageView = layout;
        mProgressBar = (ProgressBar) layout.findViewById(R.id.coming_soon_loading);
        mContext = context;
        mComingSoonScrollView = (ComingSoonScrollView) decoration;
        HighLightListComingSoonListView list = getListView();
        HighlightListPastEventListView pe_list = getPastEventListView();
        // The adapters, executor, store registration and callback are set up only when both lists
        // exist in the inflated layout.
        if (list != null && pe_list != null) {
            // If an earlier page left its spinner showing, show it now; otherwise wait
            // SHOW_PROGRESS_DELAY, and dismissLoadingProgress cancels the wait if an item arrives
            // first.
            if (!mIsProgressImmediately) {
                mHandler.postDelayed(mDisplayProgressRunnable, SHOW_PROGRESS_DELAY);
            } else {
                if (mProgressBar != null) {
                    ImageView backgroundImage =
                            (ImageView) mPageView.findViewById(
                                    R.id.coming_soon_background_image);
                    Bitmap croppedBitmap = getDefaultHeaderThumbnialBitmap(
                            mContext, backgroundImage);
                    backgroundImage.setImageBitmap(croppedBitmap);
                    mProgressBar.setVisibility(View.VISIBLE);
                    setIsProgressImmediately(true);
                }
            }
            // Both adapters get this provider as their create-button listener, which leads to
            // onClick.
            mComingSoonAdapter = new HighlightListComingSoonAdapter(
                    context,
                    R.layout.coming_soon_item_layout, this);
            list.setAdapter(mComingSoonAdapter);
            mPastEventAdapter = new HighlightListPastEventAdapter(
                    context,
                    R.layout.coming_soon_item_layout, this);
            pe_list.setAdapter(mPastEventAdapter);
            synchronized (this) {
                mExecutor = Executors.newSingleThreadExecutor();
            }
            // Registered only after the executor exists, so the first store callback finds
            // somewhere to queue its work.
            mComingSoonDataStore.registerListener(this);
            // Needs mContext and mPageView, both assigned above.
            setScrollActions();
            sCreationCallbackAdapter.attachCallback(mCreationCallback);
        }
        return layout;
    }

    @Override
    public void destroyView() {
        LogUtil.logD(TAG, "destroyView");
        mParallaxOperator.pause();
        // shutdownNow interrupts the running thumbnail task and drops queued ones; nulling the
        // executor makes later notify calls skip their work.
        synchronized (this) {
            mExecutor.shutdownNow();
            mExecutor = null;
        }
        mComingSoonDataStore.unregisterListener(this);
        if (mComingSoonListView != null) {
            mComingSoonListView.removeAllViews();
        }
        if (mComingSoonAdapter != null) {
            mComingSoonAdapter.release();
            mComingSoonAdapter = null;
        }
        if (mPastEventListView != null) {
            mPastEventListView.removeAllViews();
        }
        if (mPastEventAdapter != null) {
            mPastEventAdapter.release();
            mPastEventAdapter = null;
        }
        // The default header bitmap is owned by this provider, so it is recycled here and rebuilt
        // lazily by the next page.
        if (null != mDefaultHeaderThumbnailBitmap && !mDefaultHeaderThumbnailBitmap.isRecycled()) {
            mDefaultHeaderThumbnailBitmap.recycle();
        }
        mDefaultHeaderThumbnailBitmap = null;
        // Tasks still queued or posted check mPageView or the list lookups and stop once it is
        // null.
        mPageView = null;
        if (mServiceConnection != null) {
            mContext.unbindService(mServiceConnection);
            mServiceConnection = null;
            mService = null;
            LogUtil.logD(TAG, "Service unbind.");
        }
        // A creation that finishes after this point is swallowed by the static adapter instead of
        // reaching this destroyed page.
        sCreationCallbackAdapter.attachCallback(null);
    }

    private HighLightListComingSoonListView getListView() {
        LogUtil.logD(TAG, "getListView");
        return (mPageView == null) ? null : (HighLightListComingSoonListView) mPageView
                .findViewById(R.id.coming_soon_listView);
    }

    private HighlightListPastEventListView getPastEventListView() {
        LogUtil.logD(TAG, "getListView");
        return (mPageView == null) ? null : (HighlightListPastEventListView) mPageView
                .findViewById(R.id.past_event_listView);
    }

    @Override
    public PopupMenu createPopupMenu(Context context, View anchor) {
        // Uses the shared highlight list menu minus its discard and delete actions.
        PopupMenu popup = new PopupMenu(context, anchor);
        popup.getMenuInflater().inflate(R.menu.highlight_list_menu, popup.getMenu());
        popup.getMenu().removeItem(R.id.action_show_discard);
        popup.getMenu().removeItem(R.id.action_show_delete);
        return popup;
    }

    @Override
    public void updateParallax(float offset) {
        View thisView = mPageView;
        if (thisView != null) {
            // The offset is a fraction of the page width; for example a 1080-pixel page at offset
            // 0.5 moves the parallax by 540 pixels.
            int pageWidth = thisView.getWidth();
            mParallaxOperator.updateParallaxWithPixels(pageWidth * offset);
        }
    }

    /**
     * Vertical parallax is not used on this page, so the body is empty.
     */
    @Override
    public void updateParallaxVertical(float offset) {
    }

    @Override
    public void startAnimation() {
        mParallaxOperator.startAnimation();
    }

    @Override
    public void cancelAnimation() {
        mParallaxOperator.cancelAnimation();
    }

    @Override
    public void notifyNewItem(final ClusterType cluster, final ComingSoonItem item) {
        // Posted first, before any page check, so the spinner or its pending delayed show is
        // cleared as soon as any item arrives.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                dismissLoadingProgress();
            }
        });
        // Read once into a local so a concurrent destroyView cannot null it between the check and
        // the use.
        View thisView = mPageView;
        if (thisView != null) {
            final Context con = thisView.getContext();
            final Resources res = con.getResources();
            synchronized (this) {
                // Once the view is destroyed the method returns here, which also skips the
                // listener notification further down.
                if (mExecutor == null) {
                    return;
                }
                mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (mPageView != null) {
                            ImageView backgroundImage = (ImageView) mPageView
                                    .findViewById(R.id.coming_soon_background_image);
                            // Only the EVENT cluster changes the coming-soon header; decoding and
                            // cropping run on the executor thread.
                            if (cluster == ClusterType.EVENT) {
                                Bitmap thumbnail = getLatestThumbnail(con, item, backgroundImage);
                                if (thumbnail != null) {
                                    // Stored only; setThumbnail applies it on the main thread in
                                    // the runnable posted below.
                                    mComingSoonBackgroundImage = BitmapUtil.bitmap2Drawable(res,
                                            thumbnail);
                                }
                            }
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    HighLightListComingSoonListView list_view =
                                            getListView();
                                    if (list_view != null) {
                                        mComingSoonListView = list_view;
                                        setThumbnail();
                                        // An EVENT item that is null or has fewer than five picked
                                        // contents reaches the adapter as null; for example three
                                        // contents give updateItem(EVENT, null), while five pass
                                        // the item itself.
                                        if (cluster == ClusterType.EVENT
                                                && (item == null ||
                                                item.getPickedContents().size()
                                                < 5)) {
                                            if (mComingSoonAdapter != null) {
                                                mComingSoonAdapter.updateItem(cluster, null);
                                            }
                                        } else {
                                            if (mComingSoonAdapter != null) {
                                                mComingSoonAdapter.updateItem(cluster, item);
                                            }
                                        }
                                        // Installed again on each new item; scrolling back up
                                        // restores the coming-soon title, subtitle and header
                                        // image.
                                        mComingSoonScrollView
                                                .setScrollToComingSoonListener(
                                                new ComingSoonScrollView
                                                .ScrollToComingSoonListener() {
                                            @Override
                                            public void onScrollToComingSoon(
                                                    ComingSoonScrollView scrollView) {
                                                mIsPastEventShown = false;
                                                Resources res = mContext
                                                        .getResources();
                                                mTitleTextView
                                                        .setText(
                                                        res.getString(
                                                        R.string.movie_creator2_strings_status_title_txt));
                                                mSubTitleTextView
                                                        .setText(
                                                        res.getString(
                                                        R.string.movie_creator2_strings_status_desc_txt));

                                                mHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        setThumbnail();
                                                    }
                                                });
                                            }
                                        });
                                        // Recomputed because the adapter's total item height may
                                        // have changed with this update.
                                        setScrollActions();
                                    }
                                }
                            });
                        }
                    }
                });
            }
            // Runs on the caller's thread right after submitting the task, so the listener can
            // hear of the item before its thumbnail is ready.
            if (mListener != null && cluster == ClusterType.EVENT) {
                mListener.notifyLatestEventItem();
            }
        }
    }

    @Override
    public void notifyPastItem(final ClusterType cluster, final ComingSoonItem item,
            final long pastEventId) {
        View thisView = mPageView;
        if (thisView != null) {
            final Context con = thisView.getContext();
            final Resources res = con.getResources();
            synchronized (this) {
                if (mExecutor != null) {
                    mExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (mPageView != null) {
                                ImageView backgroundImage = (ImageView) mPageView
                                        .findViewById(R.id.coming_soon_background_image);
                                Bitmap thumbnail = null;
                                // The header uses the store's latest valid past event, not the
                                // item passed to this call.
                                if (mComingSoonDataStore != null) {
                                    // pass latest past event Highlight
                                    thumbnail = getLatestPastEventThumbnail(con,
                                            mComingSoonDataStore.getLatestValidPastEvent(),
                                            backgroundImage);
                                }
                                // A null thumbnail, including one skipped because the content is
                                // unchanged, keeps the previous past-event drawable.
                                if (thumbnail != null) {
                                    mPastEventBackgroundImage = BitmapUtil.bitmap2Drawable(
                                            res, thumbnail);
                                }
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        HighlightListPastEventListView pe_list_view =
                                                getPastEventListView();
                                        mPastEventListView = pe_list_view;
                                        if (pe_list_view != null) {
                                            if (mPastEventAdapter != null) {
                                                // A past item is shown only with at least five
                                                // picked contents: the list is made visible if it
                                                // was gone and the item updated; otherwise it is
                                                // removed, for example with four contents.
                                                if (item != null
                                                        && item.getPickedContents().size()
                                                        >= 5) {
                                                    if (mPastEventListView.getVisibility()
                                                            == View.GONE) {
                                                        mPastEventListView
                                                                .setVisibility(View.VISIBLE);
                                                    }
                                                    mPastEventAdapter.updatePastItem(pastEventId,
                                                            item);
                                                } else {
                                                    mPastEventAdapter.removePastItem(pastEventId,
                                                            item);
                                                }
                                            }
                                            // Scrolling into the past-event section switches the
                                            // header text and image and tells the page listener.
                                            mComingSoonScrollView
                                                    .setScrollToPastEventListener(
                                                    new ComingSoonScrollView
                                                    .ScrollToPastEventListener() {
                                                @Override
                                                public void onScrollToPastEvent(
                                                        ComingSoonScrollView scrollView) {
                                                    mIsPastEventShown = true;
                                                    Resources res = mContext
                                                            .getResources();
                                                    mTitleTextView
                                                            .setText(
                                                            res.getString(
                                                            R.string.movie_creator2_strings_status_past_events_txt));
                                                    mSubTitleTextView.setText(
                                                            res.getString(
                                                            R.string.movie_creator2_strings_status_past_events_desc_txt));
                                                    mListener.onScrollToPastEvent();

                                                    mHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            setThumbnail();
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void notifyRemovePastItem(final ClusterType cluster, final ComingSoonItem item,
            final long pastEventId) {
        View thisView = mPageView;
        if (thisView != null) {
            synchronized (this) {
                if (mExecutor != null) {
                    // Going through the single-thread executor places this removal after thumbnail
                    // tasks already queued by notifyPastItem; the removal itself runs on the main
                    // thread.
                    mExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    HighlightListPastEventListView
                                            pe_list_view = getPastEventListView();
                                    mPastEventListView = pe_list_view;
                                    // A non-EVENT item is always removed when non-null, while an
                                    // EVENT item is removed only with at least five picked
                                    // contents; an EVENT item with two contents is left in place.
                                    if (cluster != ClusterType.EVENT
                                            || (item != null &&
                                                    item.getPickedContents().size()
                                                    >= 5)) {
                                        if (item != null) {
                                            if (mPastEventAdapter != null) {
                                                mPastEventAdapter.removePastItem(pastEventId, item);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }
    }


    /**
     * Does nothing before getView or after destroyView.
     */
    public void setLayoutVisibility(int visibility) {
        if (mPageView != null) {
            mPageView.setVisibility(visibility);
        }
    }

    @Override
    public void onClick(ComingSoonItem item) {
        // Binds the creator service if needed and starts creation for the clicked item.
        connectHighlightCreatorService(item);
    }

    /**
     * Interface for observing event.
     */
    interface ComingSoonPageProviderListener {
        /**
         * Indicate that create button is clicked on any type of UpdatedProject item.
         * @param item  the item contains information of creating Highlight.
         */
        void createButtonClicked(ComingSoonItem item);

        /**
         * Indicate that Notify latest event item is added or updated.
         */
        void notifyLatestEventItem();

        /**
         * Indicate that the page has been scrolled to the past events.
         */
        void onScrollToPastEvent();

        /**
         * Indicate that Highlight creation has started.
         */
        void onHighlightCreationStarted();

        /**
         * Indicate that Highlight creation has finished.
         */
        void onHighlightCreationFinished();
    }

    /**
     * Dismiss Loading Progress.
     */
    private void dismissLoadingProgress() {
        // Still invisible means the delayed show has not run yet, so it is cancelled; otherwise
        // the visible spinner is hidden.
        if (mProgressBar.getVisibility() == View.INVISIBLE) {
            mHandler.removeCallbacks(mDisplayProgressRunnable);
        } else {
            mProgressBar.setVisibility(View.INVISIBLE);
        }
        // Cleared so the next page built waits the delay again before showing a spinner.
        setIsProgressImmediately(false);
    }
    /**
     * set Flag to display ProgressBar Immediately.
     * @param isImmediately Flag, if true, display ProgressBar immediately.
     */
    private static void setIsProgressImmediately(boolean isImmediately) {
        mIsProgressImmediately = isImmediately;
    }

    private void setScrollActions() {
        // Boundary is the larger of the minimum list height and the adapter's item height, plus
        // the scroll boundary and padding dimensions; with 300, 500, 40 and 20 pixels it comes to
        // 560.
        int scroll_boundary_pt = mContext.getResources()
                .getDimensionPixelSize(R.dimen.coming_soon_list_minHeight);
        int listViewItemTotalHeight = getListViewItemTotalHeight();
        if (listViewItemTotalHeight > scroll_boundary_pt) {
            scroll_boundary_pt = listViewItemTotalHeight;
        }
        scroll_boundary_pt += mContext.getResources().getDimensionPixelSize(
                R.dimen.coming_soon_list_scroll_boundary);
        scroll_boundary_pt += mContext.getResources().getDimensionPixelSize(
                R.dimen.coming_soon_list_padding);
        // The title views are cached here for the scroll listeners, which set their text later.
        mTitleTextView = (TextView) mPageView.findViewById(R.id.coming_soon_title);
        mSubTitleTextView = (TextView) mPageView.findViewById(R.id.coming_soon_sub_title);
        mComingSoonScrollView.setScrollBoundary(scroll_boundary_pt);
        // setThumbnail plays this animation whenever it changes the header image.
        mHeaderThumbnailAnimation =
                AnimationUtils.loadAnimation(
                        mContext, R.anim.cs_pe_header_thumbnail);
    }

    private Bitmap getLatestThumbnail(Context con, ComingSoonItem item,
            ImageView backgroundImage) {
        Bitmap croppedBitmap = null;
        Bitmap thumbnail = null;
        // Needs at least five picked contents; the last entry of the list is taken as the newest
        // one.
        if (item != null
                && item.getPickedContents().size() >= 5) {
            List<ContentInfo> pickedContents = item.getPickedContents();
            int newestIndex = pickedContents.size() - 1;
            thumbnail = HighlightListUtil.getBackgroundThumbnailImage(con,
                    pickedContents.get(newestIndex));
            // A zero-sized bitmap is recycled and the method returns null, so the caller keeps the
            // previous drawable.
            if (thumbnail != null
                    && (thumbnail.getWidth() == 0
                    || thumbnail.getHeight() == 0)) {
                thumbnail.recycle();
                thumbnail = null;
            } else if (thumbnail != null && backgroundImage.getWidth() > 0
                    && backgroundImage.getHeight() > 0) {
                croppedBitmap = BitmapUtil
                        .createCroppedRectBitmap(thumbnail,
                                backgroundImage.getMeasuredWidth(),
                                backgroundImage.getMeasuredHeight());
            }
        }

        // When no crop was made the uncropped thumbnail is returned, or null.
        if (null == croppedBitmap) {
            croppedBitmap = thumbnail;
        }

        return croppedBitmap;
    }

    private Bitmap getLatestPastEventThumbnail(Context con, ComingSoonItem item,
            ImageView backgroundImage) {
        Bitmap croppedBitmap = null;
        Bitmap thumbnail = null;
        if (item != null
                && item.getPickedContents().size() >= 5) {
            List<ContentInfo> pickedContents = item.getPickedContents();
            int newestIndex = pickedContents.size() - 1;
            ContentInfo newestContentInfo = pickedContents.get(newestIndex);
            if (newestContentInfo != null) {
                // The newest content is decoded only when it differs from the last one loaded; an
                // unchanged content returns null so the existing drawable stays.
                if (mLatestPastEventContent == null ||
                        !newestContentInfo.equals(mLatestPastEventContent)) {
                    thumbnail = HighlightListUtil.getBackgroundThumbnailImage(con,
                            newestContentInfo);
                    // Recorded before the size check, so a zero-sized result for this content is
                    // not retried on later calls for the same content.
                    mLatestPastEventContent = newestContentInfo;
                    if (thumbnail != null && (thumbnail.getWidth() == 0 ||
                            thumbnail.getHeight() == 0)) {
                        thumbnail.recycle();
                        thumbnail = null;
                    } else if (thumbnail != null && backgroundImage.getMeasuredWidth() > 0 &&
                            backgroundImage.getMeasuredHeight() > 0) {
                        croppedBitmap = BitmapUtil.createCroppedRectBitmap(thumbnail,
                                backgroundImage.getMeasuredWidth(),
                                backgroundImage.getMeasuredHeight());
                    }
                }
            }
        }

        if (null == croppedBitmap) {
            croppedBitmap = thumbnail;
        }

        return croppedBitmap;
    }

    /**
     * Built on first use from the given image view and reused until destroyView recycles it.
     */
    private Bitmap getDefaultHeaderThumbnialBitmap(Context context, ImageView imageView) {
        if (null == mDefaultHeaderThumbnailBitmap) {
            mDefaultHeaderThumbnailBitmap = BitmapUtil.getDefaultHeaderThumbnialBitmap(
                            context, imageView,
                            R.drawable.movie_creator_landing_bg_img_top);
        }

        return mDefaultHeaderThumbnailBitmap;
    }

    private void setThumbnail() {
        ImageView backgroundImage = (ImageView) mPageView
                .findViewById(R.id.coming_soon_background_image);
        // On the past-event side with no past-event drawable yet, the current image stays, but the
        // animation below still starts.
        if (!mIsPastEventShown) {
            if (mComingSoonBackgroundImage != null) {
                backgroundImage.setImageDrawable(mComingSoonBackgroundImage);
            } else {
                Bitmap croppedBitmap = getDefaultHeaderThumbnialBitmap(mContext,
                        backgroundImage);
                backgroundImage.setImageBitmap(croppedBitmap);
            }
        } else {
            if (mPastEventBackgroundImage != null) {
                backgroundImage.setImageDrawable(mPastEventBackgroundImage);
            }
        }
        backgroundImage.startAnimation(mHeaderThumbnailAnimation);
    }

    private int getListViewItemTotalHeight() {
        // Zero before getView and after destroyView, which leaves the minimum height as the scroll
        // boundary.
        return mComingSoonAdapter == null ? 0 : mComingSoonAdapter.getItemTotalHeight();
    }

    /**
     * Three cases: no connection yet creates and binds one, with creation for the captured item
     * run in onServiceConnected; a connected service creates at once; a bind still pending logs
     * and drops the click.
     */
    private void connectHighlightCreatorService(final ComingSoonItem item) {
        LogUtil.logD(TAG, "connectHighlightCreatorService() called.");
        /* connect service */
        if (mServiceConnection == null) {
            mServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    LogUtil.logD(TAG, "onServiceConnected() called.");
                    mService = service;
                    createHighlight(service, item);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    LogUtil.logD(TAG, "onServiceDisconnected() called.");
                    mService = null;
                }
            };
            Intent intent = new Intent(mContext, HighlightCreatorServiceImpl.class);
            // BIND_AUTO_CREATE starts the service if it is not already running, and the connection
            // callback arrives later.
            mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        } else if (mService != null) {
            createHighlight(mService, item);
        } else {
            LogUtil.logW(TAG, "Wait for onServiceConnected");
        }
    }

    private void createHighlight(final IBinder service, ComingSoonItem item) {
        // The binder must be a HighlightCreatorBinder; a different binder type throws
        // ClassCastException here.
        IHighlightCreation highlightCreation = ((HighlightCreatorService.HighlightCreatorBinder)
                service).getHighlightCreation();
        List<ContentInfo> contentsList = item.getPickedContents();
        // Creation needs a non-null picked-contents list, though only the uncompleted project id
        // is passed on.
        if (null != contentsList) {
            // The static adapter is passed instead of mCreationCallback so the result reaches
            // whichever page instance is attached when creation finishes.
            highlightCreation.createHighlight(item.getUncompletedProjectId(),
                    sCreationCallbackAdapter);
            if (mListener != null) {
                mListener.onHighlightCreationStarted();
            }
        }
    }

    /**
     * Unbinds and clears the connection so the next click binds again, then reports that creation
     * finished.
     */
    private IHighlightCreation.ICreationCallback mCreationCallback = new IHighlightCreation.ICreationCallback() {
        @Override
        public void notifyResult() {
            if (mServiceConnection != null) {
                mContext.unbindService(mServiceConnection);
                mServiceConnection = null;
                LogUtil.logD(TAG, "Service unbind.");
            }
            if (mListener != null) {
                mListener.onHighlightCreationFinished();
            }
        }
    };

    /**
     * Synchronized so attaching and notifying from different threads always see one callback; with
     * none attached, notifyResult does nothing.
     */
    private static class CreationCallbackAdapter implements IHighlightCreation.ICreationCallback {

        private IHighlightCreation.ICreationCallback mAttachedCallback = null;

        @Override
        public synchronized void notifyResult() {
            if (mAttachedCallback != null) {
                mAttachedCallback.notifyResult();
            }
        }

        public synchronized void attachCallback(
                IHighlightCreation.ICreationCallback callback) {
            mAttachedCallback = callback;
        }
    }
}
