/*
 * Holds one project's metadata and three ordered lists of intervals, typed M, O and B, and carries
 * them across a Parcel. Writing and reading the parcel follow one fixed field order, so a new
 * field has to go at the same place in both. Observers registered here share a single
 * ContentObserver on the project's URI. It is registered with the resolver when the first observer
 * arrives and removed when the last one leaves. Interval getters hand out copies, while the add
 * and replace methods change the stored lists in place.
 */
package com.velnenor.moviecreator.rmm.project;

import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.velnenor.moviecreator.rmm.highlight.impl.theme.HighlightThemeSelector;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class Project<M, O, B> implements Parcelable {
    protected long mId;
    protected String mTitle;
    protected String mSubTitle;
    protected String mThumbnailPath;
    protected Uri mProjectUri;
    public final long creationTime;
    protected long mPlayCount;
    protected Orientation mOrientation;
    protected String mThemeName;
    protected String mSource;
    protected String mSourceExtra;

    public Project(long id, String title, String subTitle, String thumbnailPath, long creationTime,
                   long playCount, Orientation orientation, String themeName,
                   String source, String sourceExtra) {
        mId = id;
        mTitle = title;
        mSubTitle = subTitle;
        mThumbnailPath = thumbnailPath;
        // The URI is derived from the id, so id 42 gives URI_PROJECTS followed by /42, and it is
        // the URI the content observer watches.
        mProjectUri = ContentUris.withAppendedId(ProjectProvider.URI_PROJECTS, mId);
        this.creationTime = creationTime;
        mPlayCount = playCount;
        mOrientation = orientation;
        mThemeName = themeName;
        mSource = source;
        mSourceExtra = sourceExtra;

        mMainTrackIntervals = new ArrayList<>();
        mOverlayTrackIntervals = new ArrayList<>();
        mBgmIntervals = new ArrayList<>();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, with creationTime last even
     * though it is declared earlier. Cluster bounds and flavor are not in the parcel, so they come
     * back as -1, -1 and null, and no observers carry over.
     */
    public Project(Parcel in) {
        mId = in.readLong();
        mTitle = in.readString();
        mSubTitle = in.readString();
        mThumbnailPath = in.readString();
        mProjectUri = in.readParcelable(Uri.class.getClassLoader());
        mPlayCount = in.readLong();
        mOrientation = (Orientation) in.readValue(Orientation.class.getClassLoader());
        mThemeName = in.readString();
        mSource = in.readString();
        mSourceExtra = in.readString();
        creationTime = in.readLong();

        // readArrayList builds ArrayLists whose elements load with this class's loader, so the
        // lists stay mutable for the add and replace methods.
        mMainTrackIntervals = in.readArrayList(Project.class.getClassLoader());
        mOverlayTrackIntervals = in.readArrayList(Project.class.getClassLoader());
        mBgmIntervals = in.readArrayList(Project.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mTitle);
        dest.writeString(mSubTitle);
        dest.writeString(mThumbnailPath);
        // The URI is written as a value rather than recomputed from mId when the parcel is read.
        dest.writeParcelable(mProjectUri, flags);
        dest.writeLong(mPlayCount);
        dest.writeValue(mOrientation);
        dest.writeString(mThemeName);
        dest.writeString(mSource);
        dest.writeString(mSourceExtra);
        dest.writeLong(creationTime);

        dest.writeList(mMainTrackIntervals);
        dest.writeList(mOverlayTrackIntervals);
        dest.writeList(mBgmIntervals);
    }

    public static final Parcelable.Creator<Project> CREATOR = new Parcelable.Creator<Project>() {

        @Override
        public Project createFromParcel(Parcel source) {
            return new Project(source);
        }

        @Override
        public Project[] newArray(int size) {
            return new Project[size];
        }
    };

    /**
     * Registers with notifyForDescendants true, so changes to URIs below the project URI are
     * delivered too. Only the step from no observers to one touches the resolver.
     */
    public void registerProjectContentObserver(Context context, ProjectContentObserver observer) {
        if (mObservers.isEmpty()) {
            context.getContentResolver().registerContentObserver(mProjectUri, true, mContentObserver);
        }

        mObservers.add(observer);
    }

    /**
     * Removing an observer that was never added leaves the set unchanged. If the set is empty
     * afterwards, the resolver is still asked to unregister.
     */
    public void unregisterProjectContentObserver(Context context, ProjectContentObserver observer) {
        mObservers.remove(observer);

        if (mObservers.isEmpty()) {
            context.getContentResolver().unregisterContentObserver(mContentObserver);
        }
    }

    /**
     * Built with a null Handler, so onChange runs on whichever thread delivers the notification.
     */
    private ContentObserver mContentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Notifications whose URI string does not begin with this project's URI string are
            // dropped before any observer is called.
            if (!uri.toString().startsWith(mProjectUri.toString())) {
                return;
            }

            for (ProjectContentObserver o : mObservers) {
                o.onProjectContentChanged();
            }
        }
    };

    /**
     * Copy-on-write lets onChange iterate while other threads add or remove observers. Adding the
     * same observer twice keeps one entry.
     */
    private Set<ProjectContentObserver> mObservers = new CopyOnWriteArraySet<>();

    public long id() {
        return mId;
    }

    public String title() {
        return mTitle;
    }

    public String subTitle() {
        return mSubTitle;
    }

    public String thumbnailPath() {
        return mThumbnailPath;
    }

    public long playCount() {
        return mPlayCount;
    }

    public Orientation orientation() {
        return mOrientation;
    }

    public String themeName() {
        return mThemeName;
    }

    public String source() {
        return mSource;
    }

    public String sourceExtra() {
        return mSourceExtra;
    }

    protected List<M> mMainTrackIntervals;

    /**
     * Returns a copy, so callers may change the result without touching the project.
     */
    public List<M> mainTrackIntervals() {
        return new ArrayList<>(mMainTrackIntervals);
    }

    /**
     * Clears and then refills the same list object, so the argument may be a list obtained from
     * mainTrackIntervals().
     */
    public void replaceMainTrackIntervals(List<M> intervals) {
        mMainTrackIntervals.clear();
        mMainTrackIntervals.addAll(intervals);
    }

    protected List<O> mOverlayTrackIntervals;

    public List<O> overlayTrackIntervals() {
        return new ArrayList<>(mOverlayTrackIntervals);
    }

    public void replaceOverlayTrackIntervals(List<O> intervals) {
        mOverlayTrackIntervals.clear();
        mOverlayTrackIntervals.addAll(intervals);
    }

    protected List<B> mBgmIntervals;

    public List<B> bgmIntervals() {
        return new ArrayList<>(mBgmIntervals);
    }

    public void addMainTrackInterval(M interval) {
        mMainTrackIntervals.add(interval);
    }

    /**
     * An index equal to the size appends, and a larger one is refused with false. With 3
     * intervals, index 3 adds at the end and index 4 changes nothing. A negative index is not
     * checked here, so ArrayList throws IndexOutOfBoundsException.
     */
    public boolean addMainTrackInterval(M interval, int index) {
        if (index > mMainTrackIntervals.size()) {
            return false;
        }
        mMainTrackIntervals.add(index, interval);
        return true;
    }

    public void addOverlayTrackInterval(O interval) {
        mOverlayTrackIntervals.add(interval);
    }

    /**
     * Same index rule as addMainTrackInterval(M, int).
     */
    public boolean addOverlayTrackInterval(O interval, int index) {
        if (index > mOverlayTrackIntervals.size()) {
            return false;
        }
        mOverlayTrackIntervals.add(index, interval);
        return true;
    }

    public void addBgmInterval(B interval) {
        mBgmIntervals.add(interval);
    }

    /**
     * Same index rule as addMainTrackInterval(M, int).
     */
    public boolean addBgmInterval(B interval, int index) {
        if (index > mBgmIntervals.size()) {
            return false;
        }
        mBgmIntervals.add(index, interval);
        return true;
    }

    public interface ProjectContentObserver {
        void onProjectContentChanged();
    }

    /**
     * Cluster bounds start at -1 and, like mFlavor, are not written to the parcel.
     */
    protected long mClusterFromMs = -1;

    protected long mClusterToMs = -1;

    protected HighlightThemeSelector.Flavor mFlavor;
}
