/*
 * Shows one cluster's photo and video pick-up results as two swipeable pages. The host passes the
 * four lists through setData before the view is built. onCreateView then hands them to a
 * DebugPagesFragmentAdapter backed by this fragment's child fragment manager, so the page
 * fragments live inside this fragment.
 */
package com.velnenor.moviecreator.rmm.highlight;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velnenor.moviecreator.rmm.highlight.impl.PhotoData;
import com.velnenor.moviecreator.rmm.highlight.impl.VideoData;

import java.util.List;

/**
 * Fragment for displaying debugging information of picked up contents (photo, video).
 */
public class ContentsReviewFragment extends Fragment {
    /**
     * A ViewPager built in code has no id, and FragmentPagerAdapter uses the container id to tag
     * and find its page fragments.
     */
    private static final int VIEWPAGER_ID = 101010;

    private List<PhotoData> mPhotoSource;
    private List<PickedPhoto> mPhotoDigest;

    private List<VideoData> mVideoSource;
    private List<PickedVideo> mVideoDigest;

    /**
     * Must be called before onCreateView. The lists are read only when the view is built, so later
     * calls do not change pages already shown.
     */
    public void setData(List<PhotoData> photoSource,
                        List<PickedPhoto> photoDigest,
                        List<VideoData> videoSource,
                        List<PickedVideo> videoDigest) {
        mPhotoSource = photoSource;
        mPhotoDigest = photoDigest;
        mVideoSource = videoSource;
        mVideoDigest = videoDigest;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT));

        ViewPager viewPager = new ViewPager(getActivity());
        DebugPagesFragmentAdapter pagerAdapter =
                new DebugPagesFragmentAdapter(getChildFragmentManager());
        pagerAdapter.setPhotoContents(mPhotoSource, mPhotoDigest);
        pagerAdapter.setVideoContents(mVideoSource, mVideoDigest);
        viewPager.setId(VIEWPAGER_ID);
        viewPager.setAdapter(pagerAdapter);

        layout.addView(viewPager,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT));

        return layout;
    }

}
