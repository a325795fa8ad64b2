/*
 * Holds the metadata one highlight list entry needs (project id, thumbnail path, title, subtitle,
 * creation time and source) together with the text styling of the title and subtitle, and carries
 * it between components as a Parcelable. createHighlightListItem loads the project through
 * TimeLineProjectReader and walks its overlay track. For text intervals typed as title or
 * subtitle, it wraps their renderer info, decoration layout hint and text layout in a LandingInfo.
 * Each Parcelable here reads fields in the same order its writeToParcel writes them, so the two
 * must change together.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.TextInterval;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.moviecreator.rmm.project.WritableProject;
import com.velnenor.moviecreator.rmm.renderer.TextRendererInfo;
import com.velnenor.moviecreator.rmm.renderer.TextType;
import com.velnenor.moviecreator.rmm.timeline.TimeLineProjectReader;
import com.velnenor.moviecreator.rmm.util.DecorationLayoutHint;
import com.velnenor.moviecreator.rmm.util.TextLayout;

/**
 * Container class for highlight's metadata.
 */
public class HighlightListItem implements Parcelable {

    /**
     * Container class for storing information about the title and sub title text layout.
     */
    public static class LandingInfo implements Parcelable {

        /**
         * @see android.os.Parcelable
         */
        public static final Parcelable.Creator<LandingInfo> CREATOR =
                new Parcelable.Creator<LandingInfo>() {

                    @Override
                    public LandingInfo createFromParcel(Parcel source) {
                        return new LandingInfo(source);
                    }

                    @Override
                    public LandingInfo[] newArray(int size) {
                        return new LandingInfo[size];
                    }
                };

        /**
         * Renderer info of the text interval this layout came from; the constructor stores all
         * three fields as the given references, without copying.
         */
        private TextRendererInfo mTextRendererInfo;

        private DecorationLayoutHint mDecorationLayout;

        private TextLayout mTextLayout;

        public LandingInfo(TextRendererInfo textRendererInfo, DecorationLayoutHint decorationLayoutHint, TextLayout textLayout) {
            mTextRendererInfo = textRendererInfo;
            mDecorationLayout = decorationLayoutHint;
            mTextLayout = textLayout;
        }

        /**
         * Fields are read in exactly the order writeToParcel writes them.
         */
        private LandingInfo(Parcel source) {
            // Each nested object is read with its own class's loader so the parcel can instantiate
            // that class.
            mTextRendererInfo = source.readParcelable(TextRendererInfo.class.getClassLoader());
            mDecorationLayout = source.readParcelable(DecorationLayoutHint.class.getClassLoader());
            mTextLayout = source.readParcelable(TextLayout.class.getClassLoader());
        }

        public TextRendererInfo getTextRendererInfo() {
            return mTextRendererInfo;
        }

        public DecorationLayoutHint getDecorationLayoutHint() {
            return mDecorationLayout;
        }

        public TextLayout getTextLayout() {
            return mTextLayout;
        }

        /**
         * @see android.os.Parcelable
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * @see android.os.Parcelable
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeParcelable records each object's class name, which the matching readParcelable
            // needs to rebuild it; a null field is written as null and read back as null.
            dest.writeParcelable(mTextRendererInfo, flags);
            dest.writeParcelable(mDecorationLayout, flags);
            dest.writeParcelable(mTextLayout, flags);
        }
    }

    /**
     * @see android.os.Parcelable
     */
    public static final Parcelable.Creator<HighlightListItem> CREATOR =
            new Parcelable.Creator<HighlightListItem>() {

                @Override
                public HighlightListItem createFromParcel(Parcel source) {
                    return new HighlightListItem(source);
                }

                @Override
                public HighlightListItem[] newArray(int size) {
                    return new HighlightListItem[size];
                }
            };

    private long mProjectId = 0;

    private String mThumbnailPath = null;

    private String mTitle = null;

    private String mSubTitle = null;

    /**
     * Stays null when the project has no title text interval; the subtitle field below follows the
     * same rule for subtitle intervals.
     */
    private LandingInfo mTitleLandingInfo = null;

    private LandingInfo mSubTitleLandingInfo = null;

    private long mCreationTime = 0;

    private String mSource;

    /**
     * Stores every argument as given; any of the reference arguments may be null.
     */
    public HighlightListItem(long projectId, String thumbnailPath, String title, String subTitle, LandingInfo titleLandingInfo, LandingInfo subTitleLandingInfo,
            long creationTime, String source) {
        mProjectId = projectId;
        mThumbnailPath = thumbnailPath;
        mTitle = title;
        mSubTitle = subTitle;
        mTitleLandingInfo = titleLandingInfo;
        mSubTitleLandingInfo = subTitleLandingInfo;
        mCreationTime = creationTime;
        mSource = source;
    }

    private HighlightListItem(Parcel source) {
        // Reads in the order writeToParcel writes: id, thumbnail path, title, subtitle, the two
        // landing infos, then source.
        mProjectId = source.readLong();
        mThumbnailPath = source.readString();
        mTitle = source.readString();
        mSubTitle = source.readString();
        // readValue pairs with writeValue, which tags each value with its type, so a null landing
        // info round-trips as null and a non-null one is rebuilt through LandingInfo.CREATOR.
        mTitleLandingInfo = (LandingInfo) source.readValue(LandingInfo.class.getClassLoader());
        mSubTitleLandingInfo = (LandingInfo) source.readValue(LandingInfo.class.getClassLoader());
        mSource = source.readString();
    }

    public long getProjectId() {
        return mProjectId;
    }

    public String getThumbnailPath() {
        return mThumbnailPath;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public LandingInfo getTitleLandingInfo() {
        return mTitleLandingInfo;
    }

    public LandingInfo getSubTitleLandingInfo() {
        return mSubTitleLandingInfo;
    }

    public long getCreationTime() {
        return mCreationTime;
    }

    public String getSource() {
        return mSource;
    }

    /**
     * @see android.os.Parcelable
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @see android.os.Parcelable
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the one the private Parcel constructor reads back; adding a field means
        // adding it at the same place in both.
        dest.writeLong(mProjectId);
        dest.writeString(mThumbnailPath);
        dest.writeString(mTitle);
        dest.writeString(mSubTitle);
        dest.writeValue(mTitleLandingInfo);
        dest.writeValue(mSubTitleLandingInfo);
        dest.writeString(mSource);
    }

    /**
     * Static helper method. Creates an item object from a read project.
     *
     * @param context The context for resource lookup and project loading.
     * @param projectId The id of the project to open.
     * @return The created HighlightListItem object.
     */
    public static HighlightListItem createHighlightListItem(Context context, long projectId, Orientation orientation) {
        // The reader's result is cast to WritableProject, so it must be that type or a
        // ClassCastException follows.
        WritableProject project = (WritableProject) new TimeLineProjectReader(orientation)
                .getProject(projectId, context, false, true, false);

        // A missing project is logged and yields null rather than an item, so callers must check
        // the result.
        if (project == null) {
            Dog.e("  UI").msg("No project found.").pet();
            return null;
        }

        LandingInfo titleLandingInfo = null;
        LandingInfo subTitleLandingInfo = null;

        // Only text intervals are inspected; each match overwrites the earlier one, so with two
        // title intervals the later one in iteration order wins.
        for (VisualIntervalBase visualIntervalBase : project.overlayTrackIntervals()) {
            if (visualIntervalBase instanceof TextInterval) {
                TextInterval textInterval = (TextInterval) visualIntervalBase;
                TextType.Type type = textInterval.getTextRenderInfo().getTextType().getType();
                if (type == TextType.Type.TITLE) {
                    titleLandingInfo = new LandingInfo(textInterval.getTextRenderInfo(),
                            textInterval.decoLayout,
                            textInterval.textLayout);
                }

                // The type is read again for the subtitle test; one interval carries one type, so
                // it fills at most one of the two landing infos.
                type = textInterval.getTextRenderInfo().getTextType().getType();
                if (type == TextType.Type.SUB_TITLE) {
                    subTitleLandingInfo = new LandingInfo(textInterval.getTextRenderInfo(),
                            textInterval.decoLayout,
                            textInterval.textLayout);
                }
            }
        }

        // Landing infos stay null when no interval of that type exists; the remaining fields are
        // copied straight from the project.
        return new HighlightListItem(project.id(),
                project.thumbnailPath(),
                project.title(),
                project.subTitle(),
                titleLandingInfo,
                subTitleLandingInfo,
                project.creationTime,
                project.source());

    }

}
