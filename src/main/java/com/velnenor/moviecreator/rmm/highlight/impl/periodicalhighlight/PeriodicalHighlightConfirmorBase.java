/*
 * Builds highlight results for a fixed calendar period, such as a week, month or year, that is
 * defined by a cluster object a subclass supplies. The constructor asks the subclass for that
 * cluster once, and every date getter reads the period bounds from it for a given current time.
 * The base flow uses the contents cluster, the metadata fetcher and the two pickers exposed here
 * to choose photos and video cuts. createHighlightStatus then wraps the chosen media together with
 * the period start, end and delivery time. Every status produced by one instance shares the same
 * cluster type.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.periodicalhighlight;

import android.content.ContentResolver;
import android.content.Context;

import com.velnenor.moviecreator.rmm.highlight.ClusterType;
import com.velnenor.moviecreator.rmm.highlight.ContentInfo;
import com.velnenor.moviecreator.rmm.highlight.ContentsCluster;
import com.velnenor.moviecreator.rmm.highlight.HighlightConfirmor;
import com.velnenor.moviecreator.rmm.highlight.HighlightStatus;
import com.velnenor.moviecreator.rmm.highlight.HighlightStatusBase;
import com.velnenor.moviecreator.rmm.highlight.IHighlightPicker;
import com.velnenor.moviecreator.rmm.highlight.IMetaDataFetcher;
import com.velnenor.moviecreator.rmm.highlight.PickMethod;
import com.velnenor.moviecreator.rmm.highlight.PickedPhoto;
import com.velnenor.moviecreator.rmm.highlight.PickedVideo;
import com.velnenor.moviecreator.rmm.highlight.impl.HighlightCluster;
import com.velnenor.moviecreator.rmm.highlight.impl.LocalMetadataFetcher;
import com.velnenor.moviecreator.rmm.highlight.impl.NonMetadataContentsPicker;
import com.velnenor.moviecreator.rmm.highlight.impl.PalzAnalysisSetting;
import com.velnenor.moviecreator.rmm.highlight.impl.PhotoData;
import com.velnenor.moviecreator.rmm.highlight.impl.VideoData;
import com.velnenor.moviecreator.rmm.highlight.impl.digestcreator.DigestContentsPicker;

import java.util.HashSet;
import java.util.Set;

abstract class PeriodicalHighlightConfirmorBase extends
        HighlightConfirmor<PhotoData, VideoData, HighlightCluster> {
    /**
     * Shared for the instance's lifetime; the plain local fetcher keeps its default folder
     * filtering, unlike the specific-contents variant.
     */
    private LocalMetadataFetcher mMetadataFetcher = new LocalMetadataFetcher();
    private NonMetadataContentsPicker<PhotoData, VideoData> mNonMetadataContentsPicker = new NonMetadataContentsPicker<PhotoData, VideoData>();
    private final PeriodicalClusterBase mCluster;

    /**
     * createPeriodicalClusterBase runs while the superclass part is being built, so an override
     * must not read the subclass's own fields, which are still unset at that point.
     */
    PeriodicalHighlightConfirmorBase() {
        super();
        mCluster = createPeriodicalClusterBase();
    }


    @Override
    protected ContentsCluster<PhotoData, VideoData, HighlightCluster> contentsCluster() {
        return mCluster;
    }

    @Override
    protected IHighlightPicker<PhotoData, VideoData> highlightPicker(Context context) {
        // A new picker is built on every call, and its flag is the negation of the current
        // analysis setting, so a setting change takes effect on the next call.
        return new DigestContentsPicker(!PalzAnalysisSetting.isSettingEnabled(context));
    }

    @Override
    public IHighlightPicker<PhotoData, VideoData> highlightNonMetadataPicker() {
        return mNonMetadataContentsPicker;
    }

    @Override
    protected IMetaDataFetcher<PhotoData, VideoData> metadataFetcher() {
        return mMetadataFetcher;
    }

    @Override
    protected long fromDate(Context context, long currentTime) {
        // The context is ignored; the period start depends only on currentTime through the
        // cluster.
        return fromDate(currentTime);
    }

    @Override
    protected long toDate(Context context, long currentTime) {
        return toDate(currentTime);
    }

    /**
     * Delivery falls one millisecond after the period's last instant: if getTo yields T, delivery
     * is T + 1, which lies just past the window returned by toDate.
     */
    protected long deliveryDate(long currentTime) {
        return mCluster.getTo(currentTime).getTimeInMillis() + 1;
    }

    private long fromDate(long currentTime) {
        return mCluster.getFrom(currentTime).getTimeInMillis();
    }

    private long toDate(long currentTime) {
        return mCluster.getTo(currentTime).getTimeInMillis();
    }

    @Override
    protected HighlightStatusBase createHighlightStatus(ContentResolver resolver, String title,
            long currentTime, int requiredContentNum, int requiredVideoDuration,
            Set<PickedPhoto> pickedPhoto, Set<PickedVideo> pickedVideo) {
        // Photos get -1 as their start offset, while videos keep their cut's startMs; both are
        // marked as automatically picked. A null set is treated as empty, not as an error.
        Set<ContentInfo> chooseContents = new HashSet<ContentInfo>();
        if (pickedPhoto != null) {
            for (PickedPhoto p : pickedPhoto) {
                chooseContents.add(new ContentInfo(ContentInfo.ContentType.PHOTO, p.uri, p.data,
                        p.takenDate(), -1, PickMethod.AUTO_PICKED));
            }
        }

        if (pickedVideo != null) {
            for (PickedVideo v : pickedVideo) {
                chooseContents.add(new ContentInfo(ContentInfo.ContentType.VIDEO, v.uri, v.data,
                        v.takenDate(), v.startMs, PickMethod.AUTO_PICKED));
            }
        }

        // The from, to and delivery times are recomputed from currentTime here, so they match the
        // values the context-taking overrides return for the same time.
        return new HighlightStatus(clusterType(), chooseContents, requiredContentNum,
                requiredVideoDuration, fromDate(currentTime), toDate(currentTime),
                deliveryDate(currentTime));
    }

    /**
     * Identifies the period kind stored in each status this confirmor creates.
     */
    protected abstract ClusterType clusterType();

    /**
     * Called exactly once, from the constructor; the returned cluster is then reused for every
     * date calculation.
     */
    protected abstract PeriodicalClusterBase createPeriodicalClusterBase();
}
