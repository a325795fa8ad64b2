package com.velnenor.moviecreator.rmm.highlight;

import java.util.Set;

/**
 * Highlight status that also carries a title for a specific set of contents.
 */
public class SpecificContentsHighlightStatus extends HighlightStatusBase {

    private final String mTitle;

    /**
     * a constructor of SpecificContentsHighlightStatus
     * @param title a title of the specific contents
     * @param pickedContent a set of ContentInfo
     * @param pickedPhotoCount a count of the picked photo
     * @param pickedVideoDuration a duration of picked video
     */
    public SpecificContentsHighlightStatus(String title,
            Set<ContentInfo> pickedContent, int pickedPhotoCount, int pickedVideoDuration) {
        super(pickedContent, pickedPhotoCount, pickedVideoDuration);
        // Stored as given, so getTitle and toString may return or print null.
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public String toString() {
        // Appends the title to the base class description.
        return super.toString() + " mTitle:" +  mTitle;
    }

}
