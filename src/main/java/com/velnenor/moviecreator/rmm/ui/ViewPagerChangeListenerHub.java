package com.velnenor.moviecreator.rmm.ui;

import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;

import java.util.HashSet;
import java.util.Set;

/**
 * Object to combine multi ViewPager change listeners into one.
 */
public class ViewPagerChangeListenerHub implements OnPageChangeListener {

    /**
     * As a set, a listener registered twice is notified once, and the notification order does not
     * follow the registration order.
     */
    private Set<OnPageChangeListener> mListeners = new HashSet<ViewPager.OnPageChangeListener>();

    /**
     * Registers a listener to this hub.
     *
     * @param l Change listener to register
     */
    public synchronized void registerListener(OnPageChangeListener l) {
        mListeners.add(l);
    }

    /**
     * Unregisters a listener from this hub.
     *
     * @param l Change listener to unregister.
     */
    public synchronized void unregisterListener(OnPageChangeListener l) {
        mListeners.remove(l);
    }

    /**
     * Remove all the listeners.
     */
    public synchronized void clear() {
        mListeners.clear();
    }

    /**
     * Each callback is passed unchanged to every registered listener.
     */
    @Override
    public synchronized void onPageScrollStateChanged(int state) {
        for (OnPageChangeListener listener : mListeners) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public synchronized void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
        for (OnPageChangeListener listener : mListeners) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public synchronized void onPageSelected(int position) {
        for (OnPageChangeListener listener : mListeners) {
            listener.onPageSelected(position);
        }
    }
}
