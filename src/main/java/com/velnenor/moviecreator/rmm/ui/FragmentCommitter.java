package com.velnenor.moviecreator.rmm.ui;

import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.velnenor.moviecreator.rmm.logdog.Dog;

/**
 * Holds a fragment transaction while the activity is paused and commits it on the next onResume. A
 * commit after the state is saved throws IllegalStateException.
 */
class FragmentCommitter {

    private FragmentTransaction mUnCommittedTask;
    private AppCompatActivity mTargetActivity;
    private boolean mCanCommit = true;

    public FragmentCommitter(AppCompatActivity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("param is invalid.");
        }

        mTargetActivity = activity;
    }

    /**
     * Needs to call this method in activity's onResume.
     */
    public void onResume() {
        // Commits whatever was queued while paused.
        mCanCommit = true;
        commitFragment();
    }

    /**
     * Needs to call this method in activity's onPause.
     */
    public void onPause() {
        mCanCommit = false;
    }

    /**
     * Adds the given fragment to Activity.
     *
     * @param containerViewId  Identifier of the container to add the fragment to.
     * @param fragment         The new fragment to place in the container.
     * @param fragmentStackTag Tag name for the fragment.
     */
    public void addFragment(@IdRes int containerViewId, Fragment fragment, String fragmentStackTag) {
        // A null fragment or an empty tag is ignored without any transaction.
        if (fragment == null || TextUtils.isEmpty(fragmentStackTag)) {
            return;
        }

        FragmentManager fm = mTargetActivity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(containerViewId, fragment, fragmentStackTag);
        // Only one pending transaction is kept. A newer request replaces an earlier one that was
        // never committed, and the earlier one is never committed.
        mUnCommittedTask = ft;
        commitFragment();
    }

    /**
     * Removes the given fragment from the Activity.
     *
     * @param fragment The fragment to be removed.
     */
    public void removeFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }

        FragmentManager fm = mTargetActivity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(fragment);
        mUnCommittedTask = ft;
        commitFragment();
    }

    /**
     * Replaces an existing fragment that was added to a container with this fragment.
     *
     * @param containerViewId  Identifier of the container whose fragment is to be replaced.
     * @param fragment         The new fragment to place in the container.
     * @param fragmentStackTag Tag name for the fragment.
     */
    public void replaceFragment(@IdRes int containerViewId, Fragment fragment, String fragmentStackTag) {
        if (fragment == null || TextUtils.isEmpty(fragmentStackTag)) {
            return;
        }

        FragmentManager fm = mTargetActivity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(containerViewId, fragment, fragmentStackTag);
        mUnCommittedTask = ft;
        commitFragment();
    }

    private void commitFragment() {
        try {
            if (mUnCommittedTask != null && mCanCommit) {
                mUnCommittedTask.commit();
                mUnCommittedTask = null;
            }
        } catch (IllegalStateException e) {
            Dog.e("  UI", e);
            // A transaction that failed to commit cannot be committed again, so it is dropped.
            // Commits remain blocked until onResume resets the flag.
            mUnCommittedTask = null;
            mCanCommit = false; // if exception thrown, set false to prevent further commit.
        }
    }
}
