/*
 * Shows a titled list of source videos above a bottom button. Tapping a row opens that video in an
 * app that handles video/mp4, and the button hands the digest to DebugPlayerActivity for playback.
 * onCreateView builds the whole view tree in code from sourceListView and startPlaybackBtn, and
 * both read the mSource and mDigest fields. For playback each picked clip becomes a VideoInterval
 * placed back to back on one timeline, with the total length summed separately, and both are
 * passed through static setters before the activity starts.
 */
package com.velnenor.moviecreator.rmm.highlight;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.debug.DebugPlayerActivity;
import com.velnenor.moviecreator.rmm.highlight.impl.VideoData;
import com.velnenor.moviecreator.rmm.project.VideoInterval;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the source videos, tints the ones in the digest, and offers playback of the digest.
 * setContents is called before onCreateView. The lists start empty, since the adapter, the click
 * handler and the button read them even when the system recreates the fragment without them.
 */
public class VideoReviewFragment extends Fragment {

    private List<VideoData> mSource = new ArrayList<VideoData>();

    private List<PickedVideo> mDigest = new ArrayList<PickedVideo>();

    /**
     * The lists are kept by reference, not copied.
     */
    public void setContents(List<VideoData> sourceContents, List<PickedVideo> digestContents) {
        mSource = sourceContents;
        mDigest = digestContents;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout root = new LinearLayout(getActivity());
        root.addView(sourceListView(), listLayoutParams());
        root.addView(startPlaybackBtn(), playBtnLayoutParams());
        root.setLayoutParams(new ViewGroup.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        ));
        root.setOrientation(LinearLayout.VERTICAL);
        return root;
    }

    private LinearLayout.LayoutParams listLayoutParams() {
        // Zero height with weight 1 lets the list section take all the vertical space the button
        // leaves.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT , 0);
        param.weight = 1;
        return param;
    }

    /**
     * The same zero-height, weight-1 rule, here letting the ListView fill what the title leaves
     * inside its own column.
     */
    private LinearLayout.LayoutParams listViewLayoutParams() {
        LinearLayout.LayoutParams contentsParam =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT , 0);
        contentsParam.weight = 1;
        return contentsParam;
    }

    private LinearLayout.LayoutParams listTitleLayoutParams() {
        return new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    private LinearLayout.LayoutParams playBtnLayoutParams() {
        LinearLayout.LayoutParams parm =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Bottom gravity keeps the button pinned under the list section.
        parm.gravity = Gravity.BOTTOM;
        return parm;
    }

    private View sourceListView() {
        TextView sourceTitle = new TextView(getActivity());
        sourceTitle.setText("Source videos (colored videos are included digest)");
        ListView sourceList = new ListView(getActivity());
        sourceList.setAdapter(new VideoReviewListAdapter(mSource, mDigest, getActivity()));
        sourceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mSource directly, which lines up with the rows because the
                // adapter's getCount is the size of this same list.
                VideoData video = mSource.get(position);
                Uri uri = Uri.parse(video.uri);
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                // Supplies the MIME type together with the uri so the system resolves to apps that
                // play video/mp4; setType alone would clear the data uri.
                i.setDataAndType(uri ,"video/mp4");
                startActivity(i);
            }
        });
        LinearLayout view = new LinearLayout(getActivity());
        view.setOrientation(LinearLayout.VERTICAL);
        view.addView(sourceTitle, listTitleLayoutParams());
        view.addView(sourceList, listViewLayoutParams());
        return view;
    }

    private Button startPlaybackBtn() {
        Button btn = new Button(getActivity());
        btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The intervals and total duration are handed over through static setters
                        // instead of intent extras, and both are set before the activity is
                        // started.
                        DebugPlayerActivity.setIntervals(createVideoIntervals());
                        DebugPlayerActivity.setTotalDuration(totalCuration());
                        Intent intent = new Intent(getActivity(), DebugPlayerActivity.class);
                        startActivity(intent);
                    }
                }
        );
        btn.setText("Playback digest");
        return btn;
    }

    /**
     * Lays the clips end to end, each interval starting at the sum of the earlier lengths, with
     * startMs passed as the offset inside the source. For clips 1000–4000 ms and 2000–2500 ms, the
     * intervals start at 0 with length 3000 and at 3000 with length 500.
     */
    private List<VisualIntervalBase> createVideoIntervals() {
        List<VisualIntervalBase> intervals = new ArrayList<VisualIntervalBase>();
        int digestLength = 0;
        for (PickedVideo video : mDigest) {
            int length = video.endMs - video.startMs;
            VideoInterval interval =
                    new VideoInterval(digestLength, length, video.uri, video.data, video.startMs,
                            video.source, video.sourceExtra, true);
            digestLength += length;
            intervals.add(interval);
        }
        return intervals;
    }

    /**
     * Sums the same lengths as createVideoIntervals, so the result equals the end of the last
     * interval, 3500 in that example, and 0 for an empty digest.
     */
    private int totalCuration() {
        int length = 0;
        for (PickedVideo video : mDigest) {
            length += video.endMs - video.startMs;
        }
        return length;
    }

}
