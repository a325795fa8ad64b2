/*
 * Plays a list of visual intervals on a SurfaceView for debugging, reading the intervals and total
 * duration from DebugPlayerActivity's static state when the view is created. preparePlayer turns
 * that state into a landscape project with a background audio track, then registers surface
 * callbacks that own the PlayerEngine lifecycle. Creating the surface builds the engine, prepares
 * it from position 0 and starts playback once prepared; a size change forwards the real
 * dimensions; destruction stops the engine and releases it in the stop callback. mPlayer stays
 * null until the first surfaceCreated, which onPause checks before pausing.
 */
package com.velnenor.moviecreator.rmm.debug;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velnenor.moviecreator.rmm.player.PlayerEngine;
import com.velnenor.moviecreator.rmm.player.PlayerFragmentSetupTaskLoader;
import com.velnenor.moviecreator.rmm.project.BgmInterval;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.Project;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;

public class DebugPlayerFragment extends Fragment {

    private PlayerEngine mPlayer;
    /**
     * Lets onDestroyView find the surface again through getView().
     */
    private static final int SURFACE_ID = 123;
    private PlayerProject mCurrentProject;
    /**
     * Concrete Project with visual intervals in its first two type slots; the last two constructor
     * arguments are always null.
     */
    private static class PlayerProject extends
            Project<VisualIntervalBase, VisualIntervalBase, BgmInterval> {

        public PlayerProject(long id, String title, String subTitle,
                String thumbnailPath, long creationTime, long playCount,
                Orientation orientation, String themeName) {
            super(id, title, subTitle, thumbnailPath, creationTime, playCount, orientation,
                    themeName, null, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SurfaceView surfaceView = new SurfaceView(getActivity());
        surfaceView.setId(SURFACE_ID);
        int width = getResources().getDisplayMetrics().widthPixels;
        // Height is 16:9 of the screen width, divided before multiplying, so it is truncated: a
        // width of 1080 gives 1080 / 16 = 67, then 67 * 9 = 603, not 607.
        FrameLayout.LayoutParams param =
                new FrameLayout.LayoutParams(width, width / 16 * 9);
        param.gravity = Gravity.CENTER_VERTICAL;
        surfaceView.setLayoutParams(param);

        // Only registers callbacks; the engine is not created until the surface exists, after this
        // view is attached.
        preparePlayer(surfaceView);
        return surfaceView;
    }

    @Override
    public void onDestroyView() {
        SurfaceView surfaceView = (SurfaceView)getView().findViewById(SURFACE_ID);
        surfaceView.getHolder().getSurface().release();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // mPlayer is null until surfaceCreated has run, so a pause before that is skipped.
        if (mPlayer != null) {
            pause();
        }
        super.onPause();
    }

    /**
     * play and pause need surfaceCreated to have set mPlayer first.
     */
    public void play() {
        mPlayer.start(null);
    }

    public void pause() {
        mPlayer.pause(null);
    }

    private void preparePlayer(SurfaceView surfaceView) {

        final Activity activity = getActivity();
        final SurfaceHolder holder = surfaceView.getHolder();

        mCurrentProject = new PlayerProject(0, // id
                "debug video", // title
                "", // sub title
                "", // path for thumbnail
                0, // creation time
                0, // play count
                Orientation.LANDSCAPE, // orientation
                "" // theme name
        );

        // set interval
        if (DebugPlayerActivity.getIntervals() != null) {
            // Intervals are appended to the main track in list order, and the list itself is
            // shared, not copied.
            for (VisualIntervalBase interval : DebugPlayerActivity.getIntervals()) {
                mCurrentProject.addMainTrackInterval(interval);
            }
        }

        // The background track lasts for the total duration set on the activity, with offset and
        // media id 0. An empty digest (total 0) gets none, as an interval of 0 ms cannot be made:
        // without a background track the player has nothing to play and stops.
        if (DebugPlayerActivity.getTotalDuration() > 0) {
            final BgmInterval bgmInterval = new BgmInterval(-1,
                    DebugPlayerActivity.getTotalDuration(),
                    0, // offset
                    0, // media id
                    "file:///android_asset/4_Arata.mp3", "", 0);
            mCurrentProject.addBgmInterval(bgmInterval);
        }

        holder.addCallback(new SurfaceHolder.Callback() {

            public void surfaceDestroyed(SurfaceHolder holder) {
                // The engine is captured locally so that the stop listener releases this same
                // instance even if a later surfaceCreated replaces mPlayer.
                final PlayerEngine player = mPlayer;
                player.stop(new PlayerEngine.OnStopListener() {

                    public void onStopped() {
                        player.release();
                    }
                });
            }

            public void surfaceCreated(SurfaceHolder holder) {
                // Uses the same truncated 16:9 size as the view's layout params.
                int width = getResources().getDisplayMetrics().widthPixels;
                mPlayer = new PlayerEngine(activity, holder.getSurface(),
                        PlayerFragmentSetupTaskLoader.getSequencerInputCreator(activity, mCurrentProject),
                        width, width / 16 * 9, null,
                        null, null);

                // Playback starts from position 0, and only after preparation finishes.
                mPlayer.prepareAsync(0, new PlayerEngine.OnPreparedListener() {
                    public void onPrepared() {
                        mPlayer.start(null);
                    }
                });
            }

            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // Passes the surface's actual size, which can differ from the size given to the
                // constructor.
                mPlayer.setSurfaceDimension(width, height);
            }
        });
    }

}
