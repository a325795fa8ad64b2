/*
 * Shows one cluster's photos in two side-by-side columns: every clustered photo on the left, with
 * picked ones highlighted, and only the picked photos on the right. Each column is a title above a
 * list and is built by its own helper from the lists set through setContents. The left adapter
 * receives both lists, because it marks rows by comparing them.
 */
package com.velnenor.moviecreator.rmm.highlight;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.highlight.impl.PhotoData;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for displaying debugging information of photo contents.
 */
public class PhotoReviewFragment extends Fragment {

    /**
     * Both lists are set through setContents before the view is built. They start empty, since the
     * adapters read their size even when the system recreates the fragment without them.
     */
    private List<PhotoData> mSource = new ArrayList<PhotoData>();
    private List<PickedPhoto> mDigest = new ArrayList<PickedPhoto>();

    /**
     * Stores the references as given. The adapters read them only when the view is built.
     */
    public void setContents(List<PhotoData> source, List<PickedPhoto> digest) {
        mSource = source;
        mDigest = digest;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        LinearLayout layout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT);
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.HORIZONTAL);


        // Both columns use the same weighted parameters, so they split the width evenly whatever
        // their content.
        layout.addView(sourceListView(), listLayoutParams());
        layout.addView(digestListView(),listLayoutParams());

        return layout;
    }

    /**
     * A width of 0 with weight 1 lets the horizontal layout divide the width between the columns
     * by weight alone.
     */
    private LinearLayout.LayoutParams listLayoutParams() {
        LinearLayout.LayoutParams p =
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT);
        p.weight = 1;
        return p;
    }

    /**
     * A height of 0 with weight 1 makes the list take all the height left after the title in its
     * vertical column.
     */
    private LinearLayout.LayoutParams listViewLayoutParams() {
        LinearLayout.LayoutParams p =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0);
        p.weight = 1;
        return p;
    }

    /**
     * The title is only as tall as its text, which leaves the rest of the column to the list.
     */
    private LinearLayout.LayoutParams listTitleLayoutParams() {
        return new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    private View sourceListView() {
        TextView title = new TextView(getActivity());
        title.setText("Clustered photos");

        ListView list = new ListView(getActivity());
        // The source adapter also receives the digest list so that it can highlight the photos
        // that were picked.
        PhotoReviewListAdapter.Source sourceListAdapter =
                        new PhotoReviewListAdapter.Source(mSource, mDigest, getActivity());
        list.setAdapter(sourceListAdapter);

        LinearLayout view = new LinearLayout(getActivity());
        view.setOrientation(LinearLayout.VERTICAL);
        view.addView(title, listTitleLayoutParams());
        view.addView(list, listViewLayoutParams());

        return view;
    }

    private View digestListView() {
        TextView title = new TextView(getActivity());
        title.setText("Digest photos");

        ListView list = new ListView(getActivity());
        PhotoReviewListAdapter.Digest digestListAdapter =
                        new PhotoReviewListAdapter.Digest(mDigest, getActivity());
        list.setAdapter(digestListAdapter);

        LinearLayout view = new LinearLayout(getActivity());
        view.setOrientation(LinearLayout.VERTICAL);
        view.addView(title, listTitleLayoutParams());
        view.addView(list, listViewLayoutParams());

        return view;
    }

}
