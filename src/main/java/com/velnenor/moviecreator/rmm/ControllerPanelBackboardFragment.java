/*
 * Supplies a fragment that inflates the highlight controller panel backboard layout and hands it
 * back invisible, so it stays hidden until some other code changes its visibility.
 */
package com.velnenor.moviecreator.rmm;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.moviecreator.util.LogUtil;

public class ControllerPanelBackboardFragment extends Fragment {

    private static final String TAG = ControllerPanelBackboardFragment.class.getSimpleName();

    /**
     * Builds a fresh instance with no arguments, since the fragment keeps no state of its own.
     */
    static ControllerPanelBackboardFragment getInstance() {
        return new ControllerPanelBackboardFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.logD(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.highlight_controller_panel_backboard_layout, container, false);
        view.setVisibility(View.INVISIBLE); //The first time UI also be hidden
        return view;
    }

}
