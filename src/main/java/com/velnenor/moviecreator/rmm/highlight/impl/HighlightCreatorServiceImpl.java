/*
 * Android service that turns incoming intents into highlight instructions, builds the matching
 * highlight creator for each instruction, and posts a single "ready to play" notification for a
 * created project. handleIntent maps an intent action to a HighlightInstruction, and
 * highlightCreator picks the creator class for it. instructions() and eventInstruction() tell the
 * base service which instructions it works with. The inner NotificationSubmitterImpl records a
 * status row for the project, then builds the notification from a thumbnail of the project's first
 * main-track interval with its title text drawn on top.
 */
package com.velnenor.moviecreator.rmm.highlight.impl;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.support.v4.app.NotificationCompat;
import android.view.Display;

import com.velnenor.moviecreator.rmm.HighlightEntryPointApplication;
import com.velnenor.moviecreator.rmm.LaunchActivity;
import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.highlight.HighlightCreator;
import com.velnenor.moviecreator.rmm.highlight.HighlightCreatorService;
import com.velnenor.moviecreator.rmm.highlight.NotificationSubmitter;
import com.velnenor.moviecreator.rmm.highlight.impl.autotitle.NotificationAutoTitle;
import com.velnenor.moviecreator.rmm.highlight.impl.eventcluster.EventHighlightCreator;
import com.velnenor.moviecreator.rmm.highlight.impl.eventcluster.LatestEventCreator;
import com.velnenor.moviecreator.rmm.highlight.impl.periodicalhighlight.MonthlyHighlightCreator;
import com.velnenor.moviecreator.rmm.highlight.impl.periodicalhighlight.WeeklyHighlightCreator;
import com.velnenor.moviecreator.rmm.highlight.impl.periodicalhighlight.YearlyHighlightCreator;
import com.velnenor.moviecreator.rmm.highlight.impl.random.RandomHighlightCreator;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.Project;
import com.velnenor.moviecreator.rmm.project.Status;
import com.velnenor.moviecreator.rmm.project.StatusDbAccessor;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.moviecreator.rmm.project.WritableProject;
import com.velnenor.moviecreator.rmm.renderer.TextDrawer;
import com.velnenor.moviecreator.rmm.renderer.TextRendererInfo;
import com.velnenor.moviecreator.rmm.timeline.TimeLineProjectReader;
import com.velnenor.moviecreator.rmm.ui.HighlightListItem;
import com.velnenor.moviecreator.rmm.util.BitmapUtil;
import com.velnenor.moviecreator.rmm.util.DecorationLayoutHint;
import com.velnenor.moviecreator.rmm.util.NotificationUtil;
import com.velnenor.moviecreator.rmm.util.SystemUtil;
import com.velnenor.moviecreator.rmm.util.TextLayout;
import com.velnenor.moviecreator.rmm.util.ThumbnailUtil;
import com.velnenor.moviecreator.rmm.util.UserUtil;

import java.util.List;

public class HighlightCreatorServiceImpl
        extends HighlightCreatorService<PhotoData, VideoData, HighlightCluster,
        HighlightInstruction> {

    private NotificationSubmitterImpl mNotificationSubmitter;

    @Override
    public void onCreate() {
        // The submitter is set before super.onCreate(), so notificationSubmitter(), which just
        // returns this field, already gives a non-null value to any base-service code that runs
        // during onCreate.
        mNotificationSubmitter = new NotificationSubmitterImpl(this);
        super.onCreate();
    }

    @Override
    protected HighlightCreator<PhotoData, VideoData, HighlightCluster> highlightCreator(Intent
            intent, HighlightInstruction instruction) {
        HighlightCreator<PhotoData, VideoData, HighlightCluster> creator;
        // RANDOM_HIGHLIGHT and any unlisted value fall through to RandomHighlightCreator. Only the
        // event creator receives the service and the intent; the periodic and random creators are
        // built without arguments.
        switch (instruction) {
        case EVENT_CLUSTER_HIGHLIGHT:
            creator = new EventHighlightCreator(this, intent);
            break;
        case WEEKLY_HIGHLIGHT:
            creator = new WeeklyHighlightCreator();
            break;
        case MONTHLY_HIGHLIGHT:
            creator = new MonthlyHighlightCreator();
            break;
        case YEARLY_HIGHLIGHT:
            creator = new YearlyHighlightCreator();
            break;
        case RANDOM_HIGHLIGHT:
        default:
            creator = new RandomHighlightCreator();
        }
        return creator;
    }

    @Override
    protected HighlightCreator<PhotoData, VideoData, HighlightCluster> latestEventCreator(Intent
                                                                                                  intent) {
        // Passes the application context, whereas EventHighlightCreator above receives the service
        // itself.
        return new LatestEventCreator(this.getApplicationContext(), intent);
    }

    @Override
    protected HighlightInstruction handleIntent(Intent i) {
        // The constant is on the left of each equals, so an intent with a null action matches none
        // of the branches and ends in the IllegalArgumentException below rather than a
        // NullPointerException.
        if ("com.velnenor.moviecreator.highlightcreator.CREATE_WEEKLY_HIGHLIGHT".equals(i.getAction())) {
            return HighlightInstruction.WEEKLY_HIGHLIGHT;
        }

        if ("com.velnenor.moviecreator.highlightcreator.CREATE_MONTHY_HIGHLIGHT".equals(i.getAction())) {
            return HighlightInstruction.MONTHLY_HIGHLIGHT;
        }

        if ("com.velnenor.moviecreator.highlightcreator.CREATE_YEARLY_HIGHLIGHT".equals(i.getAction())) {
            return HighlightInstruction.YEARLY_HIGHLIGHT;
        }

        // Both trigger actions, and the latest-event action below, resolve to
        // EVENT_CLUSTER_HIGHLIGHT; no action here produces RANDOM_HIGHLIGHT.
        if ("com.velnenor.moviecreator.highlightcreator.SET_CREATION_TRIGGER".equals(i.getAction())
                || "com.velnenor.moviecreator.highlightcreator.SET_EVENT_CREATION_TRIGGER".equals(i.getAction())) {
            return HighlightInstruction.EVENT_CLUSTER_HIGHLIGHT;
        }

        if ("com.velnenor.moviecreator.highlightcreator.CREATE_LATEST_EVENT".equals(i.getAction())) {
            return HighlightInstruction.EVENT_CLUSTER_HIGHLIGHT;
        }

        // Any action not listed above is rejected, so a new action needs its own branch here.
        throw new IllegalArgumentException("illeagal intent action");
    }

    @Override
    protected HighlightInstruction[] instructions() {
        // Builds a new array on every call, listing monthly, weekly and yearly in that order; the
        // event and random instructions are not part of it.
        return new HighlightInstruction[] {
            HighlightInstruction.MONTHLY_HIGHLIGHT,
            HighlightInstruction.WEEKLY_HIGHLIGHT,
            HighlightInstruction.YEARLY_HIGHLIGHT
        };
    }

    @Override
    protected HighlightInstruction eventInstruction() {
        return HighlightInstruction.EVENT_CLUSTER_HIGHLIGHT;
    }

    @Override
    protected NotificationSubmitter notificationSubmitter() {
        return mNotificationSubmitter;
    }

    private class NotificationSubmitterImpl implements NotificationSubmitter {
        /**
         * Every highlight notification uses this one fixed id, so posting a new one replaces the
         * previous one, and clearNotification cancels whichever is showing.
         */
        private static final int NOTIFICATION_ID = 333;
        private Context mContext;

        NotificationSubmitterImpl(Context context) {
            mContext = context;
        }

        @Override
        public void requestSubmitNotification(Project<?, ?, ?> project, long lastAliveDate,
                NotificationAutoTitle.Elements titleElements) {
            // The status row is stored before any check in notifyImmediately, so it is recorded
            // even when the notification itself is suppressed.
            Status status = new Status(-1L, project.id(), lastAliveDate, false);
            StatusDbAccessor.insertStatus(mContext, status);
            notifyImmediately(project.id(), titleElements);
        }

        @Override
        public void clearNotification() {
            NotificationManager manager = (NotificationManager)
                    mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(NOTIFICATION_ID);
        }

        private void notifyImmediately(long projectId,
                NotificationAutoTitle.Elements titleElements) {
            // Both early returns skip the status update at the end of this method. When the user
            // has notifications off or an activity is in the foreground, unnotified rows stay
            // unnotified.
            if (!UserUtil.isNotificationEnabled(mContext)) {
                return;
            }

            if (hasForegroundActivity()) {
                return;
            }

            Orientation orientationForLandscape = Orientation.LANDSCAPE;
            HighlightListItem item = HighlightListItem.createHighlightListItem(
                    mContext, projectId, orientationForLandscape);
            // When no list item can be built for the project, no notification is posted, but the
            // unnotified status rows are still marked read below.
            if (item != null) {
                // If LaunchActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP closes the
                // activities above it. The project id extra tells it which highlight to open.
                Intent intentForLaunchingContainer = new Intent(mContext, LaunchActivity.class);
                intentForLaunchingContainer.addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentForLaunchingContainer.putExtra(
                        "com.velnenor.moviecreator.rmm.intent.extra.EXTRA_PROJECT_ID",
                        item.getProjectId());
                NotificationAutoTitle.BuiltTitle builtTitle = NotificationAutoTitle.buildTitle(
                        mContext, titleElements);
                String contentTitle = builtTitle.getContentTitle();
                String contentText = builtTitle.getContentText();
                intentForLaunchingContainer.putExtra(
                        "com.velnenor.moviecreator.rmm.intent.extra.NOTIFICATION_TITLE_FOR_GA",
                        builtTitle.getLabelForGA());
                // The flavor is logged as an empty string when either the title elements or their
                // flavor is null.
                String flavor = titleElements != null && titleElements.getFlavor() != null
                        ? titleElements.getFlavor().name() : "";
                Dog.d(" HLC")
                        .arg("Flavor", flavor)
                        .arg("TitleID", builtTitle.getLabelForGA())
                        .pet();
                NotificationUtil notificationUtil = new NotificationUtil(mContext);
                // Request code 0 with FLAG_UPDATE_CURRENT means a later notification reuses the
                // same PendingIntent and overwrites its extras with the new project id and title
                // label. setAutoCancel dismisses the notification once it is tapped.
                NotificationCompat.Builder builder = notificationUtil.getReadyToPlayNotification()
                        .setContentTitle(contentTitle)
                        .setContentText(contentText)
                        .setContentIntent(
                                PendingIntent.getActivity(
                                        mContext, 0, intentForLaunchingContainer,
                                        PendingIntent.FLAG_UPDATE_CURRENT)
                        )
                        .setAutoCancel(true);
                // Adds the large icon and big-picture style before build(). If no thumbnail can be
                // made, the notification is still posted with text only.
                setLargeIcon(builder, projectId, item, contentTitle, contentText);
                NotificationManager notificationManager = (NotificationManager)
                        mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                Dog.d(" HLC")
                        .msg("NotificationManager#notify")
                        .arg("contentTitle", contentTitle)
                        .arg("contentText", contentText)
                        .pet();
                notificationManager.notify(NOTIFICATION_ID, builder.build());
            }
            // Marks read the whole list getUnnotifiedStatus returns for the current time; the list
            // is not filtered by project id here.
            List<Status> unnotifiedStatus = StatusDbAccessor.getUnnotifiedStatus(
                    mContext, System.currentTimeMillis());
            StatusDbAccessor.updateStatusToRead(mContext, unnotifiedStatus);
        }

        private boolean hasForegroundActivity() {
            // The cast requires the service to run in a HighlightEntryPointApplication; any other
            // Application class makes it throw ClassCastException.
            HighlightEntryPointApplication highlightEntryPointApplication
                    = (HighlightEntryPointApplication) getApplication();
            return highlightEntryPointApplication.hasForegroundActivity();
        }

        private void setLargeIcon(NotificationCompat.Builder builder, long projectId,
                                  HighlightListItem item,
                                  String contentTitle, String contentText
        ) {
            // The thumbnail width starts from the dimension resource and, on non-tablet devices,
            // is capped at the width of display 0, the default display. Example: a 1080 px
            // resource on a 720 px wide screen gives 720, while a 600 px resource on that screen
            // stays 600.
            int expectedWidth = mContext.getResources()
                    .getDimensionPixelSize(R.dimen.notification_thumbnail_width);

            if (!SystemUtil.isTablet(mContext)) {
                try {
                    DisplayManager manager = (DisplayManager) mContext
                            .getSystemService(Context.DISPLAY_SERVICE);
                    Display display = manager.getDisplay(0);
                    if (display != null) {
                        Point point = new Point();
                        display.getSize(point);
                        if (point.x <= expectedWidth) {
                            expectedWidth = point.x;
                        }
                    }
                } catch (RuntimeException e) {
                    // Any runtime failure while querying the display leaves the resource width
                    // unchanged; the error is only logged.
                    Dog.e(" HLC", DogFood
                            .msg("Some error occurred; Fallback to default dimension."), e);
                }
            }

            // The height comes straight from the resource and is not capped, so on a narrow screen
            // the thumbnail's width-to-height ratio differs from the resource pair's.
            int expectedHeight = mContext.getResources()
                    .getDimensionPixelSize(R.dimen.notification_thumbnail_height);

            Orientation orientationForLandscape = Orientation.LANDSCAPE;
            // Reads the project in landscape, the same orientation passed to
            // createHighlightListItem and to drawTextOnBitmap.
            TimeLineProjectReader reader = new TimeLineProjectReader(orientationForLandscape);
            WritableProject project = (WritableProject) reader.getProject(projectId, mContext, true);
            // A null project leaves the bitmap null, so the method adds neither a large icon nor a
            // style.
            Bitmap bitmap = null;
            if (project != null) {
                try {
                    // Only the first interval of the main track is drawn, onto a fresh ARGB_8888
                    // bitmap of the computed size.
                    VisualIntervalBase visualInterval
                            = project.mainTrackIntervals().get(0);
                    bitmap = Bitmap.createBitmap(expectedWidth,
                            expectedHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    visualInterval.drawThumbnail(mContext, canvas, true, true);
                } catch (SecurityException e) {
                    // If drawing the interval throws SecurityException, the bitmap is replaced by
                    // a cropped thumbnail of the same size, built from the project's stored
                    // thumbnail path.
                    bitmap = ThumbnailUtil.createCroppedThumbnail(
                            expectedWidth, expectedHeight, project.thumbnailPath());
                }
            }

            if (bitmap != null) {
                // The title and subtitle landing infos are optional. A missing one passes nulls to
                // drawTextOnBitmap for its renderer info and layout, and the decoration hint comes
                // only from the title info.
                HighlightListItem.LandingInfo landingTitleInfo = item.getTitleLandingInfo();
                TextRendererInfo titleTextRendererInfo = null;
                DecorationLayoutHint decorationLayout = null;
                TextLayout titleTextLayout = null;
                if (landingTitleInfo != null) {
                    titleTextRendererInfo = landingTitleInfo.getTextRendererInfo();
                    decorationLayout = landingTitleInfo.getDecorationLayoutHint();
                    titleTextLayout = landingTitleInfo.getTextLayout();
                }
                HighlightListItem.LandingInfo subTitleInfo = item.getSubTitleLandingInfo();
                TextRendererInfo subTitleTextRendererInfo = null;
                TextLayout subTitleTextLayout = null;
                if (subTitleInfo != null) {
                    subTitleTextRendererInfo = subTitleInfo.getTextRendererInfo();
                    subTitleTextLayout = subTitleInfo.getTextLayout();
                }

                TextDrawer.drawTextOnBitmap(
                        mContext,
                        bitmap, titleTextRendererInfo,
                        decorationLayout,
                        titleTextLayout,
                        subTitleTextRendererInfo,
                        subTitleTextLayout,
                        orientationForLandscape
                );

                // The drawn bitmap becomes the expanded big picture, while the bitmap from
                // createScaledNotificationBitmap becomes the collapsed large icon.
                Bitmap drawnBitmap = ThumbnailUtil.drawCanvasForNotification(mContext, bitmap);
                Bitmap scaledBitmap = BitmapUtil.createScaledNotificationBitmap(mContext,
                        drawnBitmap);
                // When scaling yields null, neither the large icon nor the big-picture style is
                // set, even though drawnBitmap exists.
                if (scaledBitmap != null) {
                    // bigLargeIcon(null) hides the large icon in the expanded view, so there the
                    // thumbnail appears only as the big picture.
                    NotificationCompat.BigPictureStyle bigPictureStyle =
                            new NotificationCompat.BigPictureStyle()
                            .bigPicture(drawnBitmap)
                            .setBigContentTitle(contentTitle)
                            .setSummaryText(contentText)
                            .bigLargeIcon(null);
                    builder.setLargeIcon(scaledBitmap);
                    builder.setStyle(bigPictureStyle);
                }
            }
        }
    }
}
