/*
 * Builds yearly highlight projects on top of the shared periodical flow. YearlyContentsCluster
 * fixes the calendar-year window, and YearlyCreationStrategy chooses the contents and then
 * decorates the resulting project. selectTarget splits the year's videos and photos into twelve
 * month buckets sorted by taken date and thins photos shot within 1.5 seconds of each other. For
 * each month it then picks a priority video and lets TakenDateBasedClusteringFetcher choose with a
 * required count of three. compound adds a dated overlay text to each content interval and inserts
 * a section header per three-month span. selectTarget stores the cluster that getSourceExtra later
 * reads, so it has to run first.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.periodicalhighlight;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.velnenor.moviecreator.rmm.highlight.IHighlightPicker;
import com.velnenor.moviecreator.rmm.highlight.PickedContent;
import com.velnenor.moviecreator.rmm.highlight.PickedVideo;
import com.velnenor.moviecreator.rmm.highlight.impl.HighlightCluster;
import com.velnenor.moviecreator.rmm.highlight.impl.HighlightCreatorServiceImpl;
import com.velnenor.moviecreator.rmm.highlight.impl.PhotoData;
import com.velnenor.moviecreator.rmm.highlight.impl.SourceData;
import com.velnenor.moviecreator.rmm.highlight.impl.TakenDateBasedClusteringFetcher;
import com.velnenor.moviecreator.rmm.highlight.impl.VideoData;
import com.velnenor.moviecreator.rmm.highlight.impl.autotitle.AutoTitleUtil;
import com.velnenor.moviecreator.rmm.highlight.impl.autotitle.YearlyAutoTitle;
import com.velnenor.moviecreator.rmm.highlight.impl.locationcluster.LocationCluster;
import com.velnenor.moviecreator.rmm.highlight.impl.locationcluster.LocationClusterBase;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.HighlightThemeSelector;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.meta.Meta;
import com.velnenor.moviecreator.rmm.meta.MetaGetterCommon;
import com.velnenor.moviecreator.rmm.project.ContentInterval;
import com.velnenor.moviecreator.rmm.project.ProjectEditor;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.moviecreator.rmm.project.WritableProject;
import com.velnenor.moviecreator.rmm.util.RandomUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Yearly Highlightを生成するクラス.
 */
public class YearlyHighlightCreator extends PeriodicalHighlightCreatorBase {

    /**
     * 素材の集約を行う間隔（月単位）.
     */
    private static final int SECTIONING_INTERVAL_MONTH = 3;

    /**
     * 月ごとに取得する素材の件数.
     */
    private static final int REQUIRED_CONTENTS_NUM = 3;


    /**
     * ピッカーから取得する素材の最大件数.
     */
    private static final int MAX_CONTENTS_NUM = 3 * (12 - 0);


    /** Preference Key. 前回クラスタリングを実施した時刻. */
    private static final String PREF_KEY_LAST_QUERY_TIME =
            "pref_key_yearly_cluster_last_query_time";

    /**
     * Each creator gets its own strategy instance, so the cluster remembered by selectTarget
     * belongs to this creator.
     */
    public YearlyHighlightCreator() {
        setHighlightCreationStrategy(new YearlyCreationStrategy());
    }

    @Override
    protected PeriodicalClusterBase createPeriodicalClusterBase() {
        return new YearlyContentsCluster();
    }

    @Override
    protected Intent kickerIntent(Context context) {
        Intent intent = new Intent(context, HighlightCreatorServiceImpl.class);
        // This action selects the yearly job at the same service the weekly creator uses.
        intent.setAction("com.velnenor.moviecreator.highlightcreator.CREATE_YEARLY_HIGHLIGHT");
        return intent;
    }

    @Override
    protected String trackingName() {
        return "Yearly";
    }

    @Override
    protected String prefKeyForLastQueriedTime() {
        return PREF_KEY_LAST_QUERY_TIME;
    }

    /**
     * Orders items by taken date, and on a tie places StartDummy before and EndDummy after any
     * other item, then falls back to uri order. TreeSet treats a compare result of 0 as equality,
     * so two items with the same date and uri collapse into one.
     */
    private static class TakenDateComparator<T extends SourceData> implements Comparator<T>,
            Serializable {
        @Override
        public int compare(SourceData o1, SourceData o2) {
            int dateComparison = Long.valueOf(o1.takenDate).compareTo(o2.takenDate);
            if (0 != dateComparison) {
                return dateComparison;
            }
            // Example with equal dates: a StartDummy as o1 against a photo gives -1, and the
            // mirrored check below gives 1 when the StartDummy is o2.
            if (o1 instanceof StartDummy && !(o2 instanceof StartDummy) || o2 instanceof EndDummy
                    && !(o1 instanceof EndDummy)) {
                // start dummyの場合は、o2がstart dummyでない場合のみにtrue
                // end dummyの場合は、o1がend dummyでない場合のみにtrue
                return -1;
            }
            if ((o1 instanceof EndDummy && !(o2 instanceof EndDummy))
                    || (!(o1 instanceof StartDummy) && o2 instanceof StartDummy)) {
                // reverse case
                return 1;
            }
            // Ties with no dummy on either side, or with the same dummy kind on both sides, are
            // settled by the uri.
            return o1.uri.compareTo(o2.uri);
        }
    }

    /**
     * start dummyを作成します.
     */
    private static class StartDummy extends SourceData {

        /**
         * StartDummyを作成します.
         * @param date 始端
         */
        StartDummy(long date) {
            super(date, "StartDummy", null, null, null);
        }
    }

    /**
     * end dummyを作成します.
     */
    private static class EndDummy extends SourceData {

        /**
         * EndDummyを作成します.
         * @param date 終端
         */
        EndDummy(long date) {
            super(date, "EndDummy", null, null, null);
        }
    }

    /**
     * 月単位のクラスタ.
     */
    private static class MonthlyCluster {
        /**
         * Both sets are sorted by TakenDateComparator, and removeBurstContent relies on that order
         * to see the photos in time sequence.
         */
        private final TreeSet<VideoData> videos;
        private final TreeSet<PhotoData> photos;

        /**
         * MonthlyCluster.
         */
        private MonthlyCluster(Set<VideoData> v, Set<PhotoData> p) {
            // The copies go into comparator-ordered TreeSets, so items with an equal taken date
            // and uri are kept once.
            videos = new TreeSet<>(new TakenDateComparator<VideoData>());
            videos.addAll(v);
            photos = new TreeSet<>(new TakenDateComparator<PhotoData>());
            photos.addAll(p);
        }

        /**
         * 連射データを間引きます.
         *
         * @param sameBurstInterval 連射とみなす撮影時間の間隔
         * @return 除去された連射の数
         */
        private int removeBurstContent(long sameBurstInterval) {
            List<PhotoData> sameBurstContents = new ArrayList<>();
            Set<PhotoData> filtered = new HashSet<>();
            // The first photo joins the empty group whatever its date, so this starting value of 0
            // never changes the result.
            long lastTakenDate = 0;
            for (PhotoData photo : photos) {
                // Each photo is compared with the previous photo, not with the first photo of its
                // group, so a chain of close shots forms one group. Example with 1500 ms: shots at
                // 0, 1000 and 2000 ms form one group, and a shot at 4000 ms starts a new one.
                if (Math.abs(lastTakenDate - photo.takenDate) >= sameBurstInterval) {
                    // 連射ではない -> 収集中の連射候補があれば間引く
                    if (!sameBurstContents.isEmpty()) {
                        // One random member of each finished group is kept, and the rest of the
                        // group is dropped.
                        Collections.shuffle(sameBurstContents);
                        filtered.add(sameBurstContents.get(0));
                        sameBurstContents.clear();
                    }
                }
                sameBurstContents.add(photo);
                lastTakenDate = photo.takenDate;
            }
            // The final group has no later photo to close it, so it is thinned here.
            if (!sameBurstContents.isEmpty()) {
                Collections.shuffle(sameBurstContents);
                filtered.add(sameBurstContents.get(0));
            }
            // filteredに含まれるもののみを残して
            // photosからfilteredにない物を除去する
            int removalCount = photos.size() - filtered.size();
            photos.retainAll(filtered);
            return removalCount;
        }

    }

    /**
     * 年単位のクラスタ.
     */
    private static class YearlyCluster {
        /**
         * Filled with exactly twelve MonthlyCluster entries, indexed by Calendar month 0 to 11.
         */
        private List<MonthlyCluster> mClusters = new ArrayList<>();

        private YearlyCluster(Set<VideoData> videos, Set<PhotoData> photos) {
            // One Calendar in the default time zone is reused to read the month of each item.
            Calendar cal = Calendar.getInstance();
            List<Set<VideoData>> videosPerMonth = new ArrayList<>();
            List<Set<PhotoData>> photosPerMonth = new ArrayList<>();
            for (int i = Calendar.JANUARY; i <= Calendar.DECEMBER; i++) {
                videosPerMonth.add(new HashSet<VideoData>());
                photosPerMonth.add(new HashSet<PhotoData>());
            }
            for (VideoData video : videos) {
                cal.setTimeInMillis(video.takenDate);
                // Only the month field is read, so items from different years with the same month
                // share a bucket.
                videosPerMonth.get(cal.get(Calendar.MONTH)).add(video);
            }
            for (PhotoData photo : photos) {
                cal.setTimeInMillis(photo.takenDate);
                photosPerMonth.get(cal.get(Calendar.MONTH)).add(photo);
            }
            for (int i = Calendar.JANUARY; i <= Calendar.DECEMBER; i++) {
                mClusters.add(new MonthlyCluster(videosPerMonth.get(i), photosPerMonth.get(i)));
            }

        }

        /**
         * monthOfYear must be 0 to 11.
         */
        MonthlyCluster getMonthlyCluster(int monthOfYear) {
            // List.get throws IndexOutOfBoundsException for an index outside 0 to 11.
            return mClusters.get(monthOfYear);
        }
    }

    private class YearlyCreationStrategy extends CreationStrategyForPeriodic {
        /**
         * Assigned by selectTarget and read by getSourceExtra. It stays null until selectTarget
         * has run, so getSourceExtra depends on that call order.
         */
        private HighlightCluster mCluster;

        @Override
        public WritableProject compound(Context context, long startDateMillisec,
                long endDateMillisec, List<PickedContent> contents) {
            // The base class builds the project, and the dated overlays and sections are added
            // only when it returns one.
            WritableProject proj =
                    super.compound(context, startDateMillisec, endDateMillisec, contents);
            if (null != proj) {
                proj = insertTakenDateToContentInterval(context, proj, contents);
            }
            return proj;
        }

        @Override
        protected String createHighlightTitle(Context context, long from, long to,
                Set<LocationClusterBase> locations) {
            // Picks a random title index below the number of yearly titles, then builds that title
            // from the year of the window start.
            int id = RandomUtil.getRandomInt(YearlyAutoTitle.getTitlesSize(context));
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(from);
            return YearlyAutoTitle.buildTitle(context,
                    AutoTitleUtil.getLocale(Locale.getDefault()), cal, id);
        }

        @Override
        protected HighlightThemeSelector.Flavor flavor() {
            return HighlightThemeSelector.Flavor.YEARLY;
        }

        @Override
        protected String getSourceExtra() {
            Calendar cal = Calendar.getInstance();
            // The source extra is the year of the cluster's start, written as a decimal string.
            cal.setTimeInMillis(mCluster.getFrom());
            return String.valueOf(cal.get(Calendar.YEAR));
        }

        private WritableProject insertTakenDateToContentInterval(Context context,
                WritableProject project, List<PickedContent> pickedContents) {
            // All changes go through the editor, and the edited project it holds is what this
            // method returns.
            ProjectEditor editor = new ProjectEditor(project);
            List<VisualIntervalBase> trackIntervals = project.mainTrackIntervals();
            LocationCluster locationCluster =
                    new LocationCluster(context, Locale.getDefault());
            // Groups the picked contents by location so that each content's uri can be mapped to a
            // location for its overlay text.
            Set<LocationClusterBase> locations =
                    locationCluster.doCluster(pickedContents);
            final Map<Object, LocationClusterBase.Location> locationMap
                    = new HashMap<>();
            // With fewer than two main-track intervals the project is returned unchanged, even
            // though the location clustering above has already run.
            if (trackIntervals.size() < 2) {
                // 区間が2つ未満の場合は処理を行わない
                return project;
            }
            if (locations != null) {
                for (LocationClusterBase location : locations) {
                    for (Object obj : location.getUsedData()) {
                        // Keys are the uris of the used items, looked up later with each
                        // interval's contentUri. A miss yields a null location for
                        // buildOverlayText.
                        PickedContent content = (PickedContent) obj;
                        locationMap.put(content.uri, location.getLocation());
                    }
                }
            }

            // ContentIntervalのみを列挙
            Calendar previousDate = null;
            // Reused for every interval. previousDate holds the start of the next three-month
            // section that has not yet received a header.
            Calendar curContentDate = Calendar.getInstance();
            for (VisualIntervalBase interval : project.mainTrackIntervals()) {
                if (!(interval instanceof ContentInterval)) {
                    continue;
                }
                String contentUri = ((ContentInterval) interval).contentUri;
                if (TextUtils.isEmpty(contentUri)) {
                    continue;
                }
                // intervalのUriからメタ情報を取得し、date情報から文字列生成
                Meta meta = MetaGetterCommon.getContentMeta(context, Uri.parse(contentUri));
                if (null == meta) {
                    continue;
                }
                curContentDate.setTimeInMillis(meta.dateTaken);
                // A taken date of zero or earlier is treated as missing, and the interval gets
                // neither an overlay nor a section header.
                if (curContentDate.getTimeInMillis() <= 0) {
                    // dateTakenが得られない場合はスキップ
                    continue;
                }
                // The overlay combines the content's taken date with its location, which may be
                // null.
                final String subTitle = YearlyAutoTitle.buildOverlayText(context, curContentDate,
                        locationMap.get(contentUri));
                // The overlay is attached as a child text of this interval.
                editor.insertChildTextIntervalWithoutDbUpdate(
                        context,
                        interval, subTitle);
                // 先頭セクションのみ始点を補正
                if (null == previousDate) {
                    previousDate = (Calendar) curContentDate.clone();
                    // Setting day of year 1 and clearing the time moves the date to 1 January
                    // 00:00:00.000 of the content's year.
                    previousDate.set(Calendar.DAY_OF_YEAR, 1);
                    previousDate.set(Calendar.HOUR_OF_DAY, 0);
                    previousDate.set(Calendar.MINUTE, 0);
                    previousDate.set(Calendar.SECOND, 0);
                    previousDate.set(Calendar.MILLISECOND, 0);
                    // current Dateが１月１日だった場合にも対応する
                    // previousDateがcurrent Dateより後になるまで進める
                    while (previousDate.equals(curContentDate)
                            || previousDate.before(curContentDate)) {
                        // Example: content taken on 10 February moves previousDate from 1 January
                        // to 1 April. Content taken exactly at 1 January 00:00 is equal to the
                        // start, so it too moves on to 1 April. The first content therefore never
                        // reaches the header step below.
                        previousDate.add(Calendar.MONTH, SECTIONING_INTERVAL_MONTH);
                    }
                }
                // current Dateがprevious Date以降であればセクション挿入処理
                if (curContentDate.equals(previousDate) || curContentDate.after(previousDate)) {
                    // Date比較を行い定められたInterval分進める
                    while (curContentDate.get(Calendar.MONTH) - previousDate.get(Calendar.MONTH)
                            >= SECTIONING_INTERVAL_MONTH) {
                        // Compares month fields only. Example: with previousDate on 1 April and a
                        // content in November, 10 - 3 = 7 advances to July, 10 - 6 = 4 advances to
                        // October, and 10 - 9 = 1 stops, so the header covers October to December.
                        previousDate.add(Calendar.MONTH, SECTIONING_INTERVAL_MONTH);
                    }
                    // セクション件名生成
                    // セクション件名をmonthBasedで生成する
                    // セクションの終端は始端から(SECTIONING_INTERVAL_MONTH - 1)か月後
                    Calendar sectionEnd = Calendar.getInstance();
                    sectionEnd.setTimeInMillis(previousDate.getTimeInMillis());
                    // The end is two months after the start, so a section starting in April is
                    // titled April to June.
                    sectionEnd.add(Calendar.MONTH, SECTIONING_INTERVAL_MONTH - 1);
                    final String sectionTitle =
                            YearlyAutoTitle.buildSectionTitle(
                                    context,
                                    AutoTitleUtil.getLocale(Locale.getDefault()),
                                    previousDate,
                                    sectionEnd);
                    // セクションの挿入処理
                    editor.insertSectionContentWithoutDbUpdate(
                            context,
                            sectionTitle, project.mainTrackIntervals().indexOf(interval));
                    // セクション情報の更新
                    previousDate.add(Calendar.MONTH, SECTIONING_INTERVAL_MONTH);
                }

            }
            return editor.getEditingProject();
        }

        @Override
        public IHighlightPicker<PhotoData, VideoData> highlightNonMetadataPicker() {
            Dog.d(" HLC", DogFood.trc());
            // Returns a new picker on every call. selectTarget calls this at least once per month,
            // and again through pickupHighlightCuts when the metadata picker finds nothing.
            return new YearlyNonMetadataContentsPicker();
        }

        @Override
        public List<PickedContent> selectTarget(Context context, HighlightCluster cluster) {
            Dog.d(
                    " HLC",
                    DogFood
                            .msg("Pick the yearly highlight contents from the cluster")
                            .arg("from", new Date(cluster.getFrom()))
                            .arg("to", new Date(cluster.getTo()))
                            .arg("videos", cluster.videos().size())
                            .arg("photos", cluster.photos().size()));

            // Stored for getSourceExtra, which reads the year from this cluster's start.
            mCluster = cluster;
            List<PickedContent> pickedContents = new ArrayList<>();
            // Splits the cluster's contents into twelve month buckets. Each bucket is then handled
            // alone, from January to December.
            YearlyCluster clusters = new YearlyCluster(cluster.videos(), cluster.photos());
            for (int month = Calendar.JANUARY; month <= Calendar.DECEMBER; month++) {
                MonthlyCluster monthCluster = clusters.getMonthlyCluster(month);
                DogFood.I debugMsg =
                        DogFood
                                .nu()
                                .msg("Pick Month#%d contents.", month)
                                .msg("Original : %2d content(s) = %2d video(s) + %2d photo(s)",
                                        monthCluster.videos.size() + monthCluster.photos.size(),
                                        monthCluster.videos.size(), monthCluster.photos.size());
                // burst shot間引き
                final int removal = monthCluster.removeBurstContent(1500);
                debugMsg.msg("         : %2d burst shot content(s)", removal);
                debugMsg
                        .msg("Candidate: %2d content(s) = %2d video(s) + %2d photo(s)",
                                monthCluster.videos.size() + monthCluster.photos.size(),
                                monthCluster.videos.size(), monthCluster.photos.size());

                //動画がない月は優先素材なし
                PickedVideo priority =
                        !monthCluster.videos.isEmpty() ?
                                pickupHighlightCuts(context, monthCluster.videos,
                                cluster.getHighlightType())
                                : null;
                debugMsg.msg("         : %2d priority content(s)",
                        null != priority ? 1 : 0);

                // Both pickers receive the month's videos with MAX_CONTENTS_NUM, which is 3 × 12 =
                // 36, as the count argument.
                final Set<PickedVideo> metaTagVideos =
                        highlightPicker().pickupHighlightCuts(context, monthCluster.videos,
                                cluster.getHighlightType(), MAX_CONTENTS_NUM);
                final Set<PickedVideo> nonMetaTagVideos =
                        highlightNonMetadataPicker().pickupHighlightCuts(context, monthCluster.videos,
                                cluster.getHighlightType(), MAX_CONTENTS_NUM);

                // The photos are first passed through the base's getRemainPickedPhotos. They are
                // then combined with both video sets, a required count of REQUIRED_CONTENTS_NUM
                // (3), a 1500 ms interval and the priority video.
                List<PickedContent> picked = TakenDateBasedClusteringFetcher.fetch(
                        getRemainPickedPhotos(context, monthCluster.photos),
                        metaTagVideos,
                        nonMetaTagVideos,
                        REQUIRED_CONTENTS_NUM, 1500L, priority);
                debugMsg.msg("Picked   : %2d content(s)", picked.size());
                Dog.v(" HLC", debugMsg.trc());

                // Months are appended from January to December, so the returned list is grouped in
                // month order.
                pickedContents.addAll(picked);
            }
            Dog.d(" HLC",
                    DogFood
                            .msg("%2d contents are picked.", pickedContents.size()));
            return pickedContents;
        }

        private PickedVideo pickupHighlightCuts(
                Context context,
                Set<VideoData> videos,
                IHighlightPicker.HighlightType type) {
            // An empty set returns null before either picker is called.
            if (videos.isEmpty()) {
                return null;
            }

            final Set<PickedVideo> metaTagVideos =
                    highlightPicker().pickupHighlightCuts(context, videos, type, 1);

            if (!metaTagVideos.isEmpty()) {
                // Only one video is requested, and the metadata picker's result wins whenever it
                // returns one.
                return metaTagVideos.iterator().next();
            }

            final Set<PickedVideo> nonMetaTagVideos =
                    highlightNonMetadataPicker().pickupHighlightCuts(context, videos, type, 1);

            if (!nonMetaTagVideos.isEmpty()) {
                return nonMetaTagVideos.iterator().next();
            }

            return null;
        }

        @Override
        protected String getSource() {
            // Identifies the project source as a yearly highlight, alongside the year from
            // getSourceExtra.
            return "yearly_highlight";
        }
    }
}
