/*
 * Supplies the two pages of the review pager. Position 0 shows photos and every other position
 * shows videos, each as a new review fragment given the source list and the picked list. The
 * setters must run before the pager first asks for a page, because getItem reads the fields only
 * at the moment it creates a fragment.
 */
package com.velnenor.moviecreator.rmm.highlight;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.velnenor.moviecreator.rmm.highlight.impl.PhotoData;
import com.velnenor.moviecreator.rmm.highlight.impl.VideoData;

import java.util.List;

/**
 * Fragment Adapter for debugging UI.
 * This is used for displaying information of Photo and Video.
 */
public class DebugPagesFragmentAdapter extends FragmentPagerAdapter {
    /**
     * getCount returns this value, so the pager only asks for positions 0 and 1.
     */
    private static final int FRAGMENT_NUM = 2;
    private static final int POSITION_PHOTO = 0;
    private static final int POSITION_VIDEO = 1;

    public static final String TAG_VIDEO_FRAGMENT = "tag_video_fragment";

    private List<PhotoData> mPhotoSource;
    private List<PickedPhoto> mPhotoDigest;

    private List<VideoData> mVideoSource;
    private List<PickedVideo> mVideoDigest;

    public DebugPagesFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setPhotoContents(List<PhotoData> photoSource,
                                 List<PickedPhoto> photoDigest) {
        mPhotoSource = photoSource;
        mPhotoDigest = photoDigest;
    }

    public void setVideoContents(List<VideoData> videoSource,
                             List<PickedVideo> videoDigest) {
        mVideoSource = videoSource;
        mVideoDigest = videoDigest;
    }

    /**
     * FragmentPagerAdapter calls this only when it holds no fragment for the position yet. A
     * fragment it already holds keeps the lists it was created with.
     */
    @Override
    public Fragment getItem(int pos) {
        Fragment ret = null;
        switch (pos) {
            case POSITION_PHOTO:
                PhotoReviewFragment photoFragment = new PhotoReviewFragment();
                photoFragment.setContents(mPhotoSource, mPhotoDigest);
                ret = photoFragment;
                break;
            case POSITION_VIDEO:
            // Any position other than 0 is treated as video, so this never returns null.
            default:
                VideoReviewFragment videoFragment = new VideoReviewFragment();
                videoFragment.setContents(mVideoSource, mVideoDigest);
                ret = videoFragment;
                break;
        }
        return ret;
    }

    @Override
    public CharSequence getPageTitle(int pos) {
        String ret = null;
        switch (pos) {
            case POSITION_PHOTO:
                ret = "Photo";
                break;
            case POSITION_VIDEO:
            default:
                ret = "Video";
                break;
        }
        return ret;
    }

    @Override
    public int getCount() {
        return FRAGMENT_NUM;
    }
}
