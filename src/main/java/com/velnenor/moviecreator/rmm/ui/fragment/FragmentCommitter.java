package com.velnenor.moviecreator.rmm.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.text.TextUtils;

import com.velnenor.moviecreator.util.LogUtil;

/**
 * Committer of the Fragment. <br>A transaction requested after onPause() is kept
 * and committed when onResume() is called.
 *
 */
public class FragmentCommitter {

    /**
     * False between onPause and onResume, and after a failed commit until the next onResume.
     */
    private boolean mCanCommit = true;

    private Activity mTargetActivity;

    /**
     * Only one pending transaction is held; a new request replaces an uncommitted one, which is
     * then never committed.
     */
    private FragmentTransaction mUnCommittedTask;

    /**
     * Constructor.
     * @param activity The activity to add or remove the fragment when commit.
     */
    public FragmentCommitter(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("param is invalid.");
        }
        mTargetActivity = activity;
    }

    /**
     * call from onResume.
     */
    public void onResume() {
        // Commits any transaction requested while paused.
        mCanCommit = true;
        commitFragment();
    }

    /**
     * call from onPause.
     */
    public void onPause() {
        mCanCommit = false;
    }

    /**
     * Request to add the Fragment. <br>
     * @param containerViewId The container for placing a GUI.
     * @param fragment The instance of Fragment.
     * @param tag The identifier for #findFragmentByTag.
     */
    public void addFragment(int containerViewId, Fragment fragment, String tag) {
        // A null fragment or empty tag makes the request do nothing, and the pending transaction
        // is left as is.
        if (fragment == null || TextUtils.isEmpty(tag)) {
            return;
        }
        FragmentTransaction transaction = mTargetActivity.getFragmentManager().beginTransaction();
        transaction.add(containerViewId, fragment, tag);
        mUnCommittedTask = transaction;
        commitFragment();
    }

    /**
     * Request to remove the Fragment. <br>
     * @param fragment The instance of Fragment.
     */
    public void removeFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction transaction =
                    mTargetActivity.getFragmentManager().beginTransaction();
            transaction.remove(fragment);
            mUnCommittedTask = transaction;
            commitFragment();
        }
    }

    /**
     * Replace an existing fragment that was added to a container.
     * @param containerViewId The container for placing a GUI.
     * @param fragment The instance of Fragment.
     * @param tag The identifier for #findFragmentByTag.
     */
    public void replaceFragment(int containerViewId, Fragment fragment, String tag) {
        if (fragment == null || TextUtils.isEmpty(tag)) {
            return;
        }
        FragmentTransaction transaction = mTargetActivity.getFragmentManager().beginTransaction();
        transaction.replace(containerViewId, fragment, tag);
        mUnCommittedTask = transaction;
        commitFragment();
    }

    private void commitFragment() {
        try {
            if (mUnCommittedTask != null && mCanCommit) {
                mUnCommittedTask.commit();
                mUnCommittedTask = null;
            }
        } catch (IllegalStateException e) {
            LogUtil.printStackTrace(e);
            // A transaction that failed to commit cannot be committed again, so it is dropped.
            mUnCommittedTask = null;
            mCanCommit = false;
        }
    }

}
