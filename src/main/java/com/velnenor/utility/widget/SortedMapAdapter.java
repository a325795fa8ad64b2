/*
 * Keeps a key-to-value HashMap and a SortedList of the same values in step, serving Map calls from
 * the map and adapter positions from the sorted list. Order and item identity come from a
 * caller-set Callback; until one is set, compare returns 0 and no two items count as the same. The
 * Wrapper turns sorted-list changes into adapter notifications, calling the Callback hooks before
 * them and registered Listeners after. Writes go through put, remove, putAll, clear and syncTo,
 * which update both stores, while entrySet, keySet and values hand out unmodifiable views.
 */
package com.velnenor.utility.widget;

import android.support.annotation.NonNull;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.util.SortedListAdapterCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Attempts to retro-fit the SortedList implementation for RecyclerView.Adapter.
 */
public abstract class SortedMapAdapter<K, V, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements Map<K, V> {
    /**
     * Receives every SortedList callback; it is built before mList because the list needs it as
     * its callback.
     */
    private final Wrapper<V> mWrapper;
    private final SortedList<V> mList;
    /**
     * Source for keys, size and lookups; mList holds the same values in display order.
     */
    private final Map<K, V> mMap;

    /**
     * Instantiates a new adapter for the given value class.
     * @param valueClass The value class to use for this adapter.
     */
    public SortedMapAdapter(Class<V> valueClass) {
        Objects.requireNonNull(valueClass);
        mWrapper = new Wrapper<>(this);
        mList = new SortedList<>(valueClass, mWrapper);
        mMap = new HashMap<>();
    }

    /**
     * Sets the callback used for sorting and comparing items.
     */
    public void setCallback(Callback<? super V> callback) {
        // Compare calls read the callback live, so replacing it on a non-empty list leaves
        // existing items in the order sorted under the old callback.
        mWrapper.setCallback(callback);
    }

    /**
     * Adds a listener for sorted list changes.
     * @param listener A new listener to be added. If the listener is already listening, this is a no-op.
     */
    public void addListener(Listener listener) {
        mWrapper.addListener(listener);
    }

    /**
     * Checks whether the adapter has a particular listener.
     */
    public boolean hasListener(Listener listener) {
        return mWrapper.hasListener(listener);
    }

    /**
     * Removes a listener for sorted list changes.
     */
    public void removeListener(Listener listener) {
        mWrapper.removeListener(listener);
    }

    @Override
    public void clear() {
        // Clearing the list reports the removals through the wrapper before the map is emptied.
        mList.clear();
        mMap.clear();
    }

    @Override
    public boolean containsKey(Object o) {
        return mMap.containsKey(o);
    }

    @Override
    public boolean containsValue(Object o) {
        return mMap.containsValue(o);
    }

    public int indexOf(V o) {
        // Uses SortedList's search by compare and areItemsTheSame, so it can miss a value;
        // positionOf adds an identity fallback.
        return mList.indexOf(o);
    }

    /**
     * Tries the sorted search first, then a linear scan for the same object; returns
     * SortedList.INVALID_POSITION when neither finds it.
     */
    private int positionOf(V value) {
        int index = mList.indexOf(value);

        // The loop stops as soon as index is set, so the first identical entry wins.
        for(int i = 0; index == SortedList.INVALID_POSITION && i < mList.size(); i++) {
            if(mList.get(i) == value) {
                index = i;
            }
        }

        return index;
    }

    @Override
    public V get(Object o) {
        return mMap.get(o);
    }

    /**
     * Gets the value at the specified index in the sorted list.
     */
    public V get(int index) {
        return mList.get(index);
    }

    @Override
    public V put(K k, V v) {
        V oldValue = mMap.put(k, v);

        // A null old value, whether the key was new or mapped to null, adds v as a new list item.
        if(oldValue == null) {
            mList.add(v);
        } else if(oldValue != v) {
            // updateItemAt swaps the value in place and lets SortedList move it if its sort
            // position changed.
            mList.updateItemAt(positionOf(oldValue), v);
        }

        return oldValue;
    }

    @Override
    public void putAll(@NonNull Map<? extends K, ? extends V> map) {
        // Batching lets SortedList merge notifications; the finally block closes the batch even if
        // a put throws.
        mList.beginBatchedUpdates();

        try {
            // Entries are put in callback order of their values, not in the map's iteration order.
            for(Map.Entry<? extends K, ? extends V> it : entryList(map)) {
                put(it.getKey(), it.getValue());
            }
        } finally {
            mList.endBatchedUpdates();
        }
    }

    @Override
    public V remove(Object o) {
        V oldValue = mMap.remove(o);

        if(oldValue != null) {
            // Finds the list entry by value, not by key.
            int index = positionOf(oldValue);

            if(index != SortedList.INVALID_POSITION) {
                mList.removeItemAt(index);
            }
        }

        return oldValue;
    }

    @Override
    public int size() {
        // Counts from the map; getItemCount reuses it, so the adapter size equals the number of
        // keys.
        return mMap.size();
    }

    @Override
    public boolean isEmpty() {
        return mMap.isEmpty();
    }

    @NonNull
    @Override
    public Set<Entry<K, V>> entrySet() {
        // Read-only so callers cannot change the map without the sorted list following.
        return Collections.unmodifiableSet(mMap.entrySet());
    }

    @NonNull
    @Override
    public Set<K> keySet() {
        return Collections.unmodifiableSet(mMap.keySet());
    }

    @NonNull
    @Override
    public Collection<V> values() {
        return Collections.unmodifiableCollection(mMap.values());
    }

    /**
     * Shortcut that simply returns the size.
     */
    @Override
    public int getItemCount() {
        return size();
    }

    /**
     * Syncs to the given map, effectively adding all missing elements and removing all elements not present in the given map.
     * Elements in the intersection of both maps are updated in the manner of {@link #put(Object, Object) put}.
     *
     * <p>Will pass over an intermediate HashMap containing both maps.</p>
     */
    public void syncTo(@NonNull Map<? extends K, ? extends V> map) {
        // Two fast paths: an empty adapter just adds everything, and an empty target just clears.
        if(isEmpty()) {
            putAll(map);
        } else if(map.isEmpty()) {
            clear();
        } else {
            // Despite its name this holds the union of both key sets, with values from map
            // replacing current ones.
            HashMap<K, V> intersection = new HashMap<>(mMap);

            intersection.putAll(map);

            mList.beginBatchedUpdates();

            try {
                // Example: current {a:1, b:2}, target {b:3, c:4}; the union is {a:1, b:3, c:4}, so
                // a is removed, b updated to 3 and c added, all in one batch.
                for(Map.Entry<? extends K, ? extends V> it : entryList(intersection)) {
                    if(map.containsKey(it.getKey())) {
                        put(it.getKey(), it.getValue());
                    } else {
                        remove(it.getKey());
                    }
                }
            } finally {
                mList.endBatchedUpdates();
            }
        }
    }

    private List<? extends Map.Entry<? extends K, ? extends V>> entryList(Map<? extends K, ? extends V> map) {
        // The comparator reads the callback at each compare and returns 0 without one;
        // Collections.sort is stable, so the map's own order is then kept.
        return entryList(map, new Comparator<V>() {
            @Override
            public int compare(V o1, V o2) {
                return (mWrapper.mCallback == null) ? 0 : mWrapper.mCallback.compare(o1, o2);
            }
        });
    }

    /**
     * Sorts a copy of the entries, leaving the given map untouched.
     */
    private static <K, V> List<Map.Entry<K, V>> entryList(Map<K, V> map, Comparator<? super V> comparator) {
        ArrayList<Map.Entry<K, V>> returnee = new ArrayList<>(map.entrySet());

        Collections.sort(returnee, new EntryComparator<>(comparator));

        return returnee;
    }

    /**
     * Notified after the adapter, with the same positions SortedList reports.
     */
    public interface Listener {
        void onInserted(int position, int count);

        void onRemoved(int position, int count);

        void onMoved(int fromPosition, int toPosition);

        void onChanged(int position, int count);
    }

    /**
     * Hooks called from Wrapper; the on* methods run before the adapter is notified.
     */
    public interface Callback<I> {
        /**
         * Called by SortedList.areItemsTheSame().
         *
         * @see SortedList.Callback#areItemsTheSame(java.lang.Object, java.lang.Object)
         */
        boolean areItemsTheSame(I item1, I item2);

        /**
         * Called by SortedList.areContentsTheSame().
         *
         * @see SortedList.Callback#areContentsTheSame(java.lang.Object, java.lang.Object)
         */
        boolean areContentsTheSame(I oldItem, I newItem);

        /**
         * Called by SortedList.compare().
         *
         * @see SortedList.Callback#compare(java.lang.Object, java.lang.Object)
         */
        int compare(I o1, I o2);

        /**
         * Called by SortedList.onInserted().
         *
         * @see SortedList.Callback#onInserted(int, int)
         */
        void onInsert(int position, int count);

        /**
         * Called by SortedList.onRemoved().
         *
         * @see SortedList.Callback#onRemoved(int, int)
         */
        void onRemove(int position, int count);

        /**
         * Called by SortedList.onMoved().
         *
         * @see SortedList.Callback#onMoved(int, int)
         */
        void onMove(int fromPosition, int toPosition);

        /**
         * Called by SortedList.onChanged().
         *
         * @see SortedList.Callback#onChanged(int, int)
         */
        void onChange(int position, int count);

    }

    private static class Wrapper<I> extends SortedListAdapterCallback<I> {
        /**
         * Null until setCallback; each method below falls back to 0 or false without it.
         */
        private Callback<? super I> mCallback;
        /**
         * Listeners are kept unique by equals and run in the order added.
         */
        private List<Listener> mListeners = new ArrayList<>();

        Wrapper(RecyclerView.Adapter adapter) {
            super(adapter);
        }

        public void setCallback(Callback<? super I> callback) {
            mCallback = callback;
        }

        void addListener(Listener listener) {
            // Null is rejected by all three listener methods.
            Objects.requireNonNull(listener);

            if(!hasListener(listener)) {
                mListeners.add(listener);
            }
        }

        boolean hasListener(Listener listener) {
            Objects.requireNonNull(listener);

            return mListeners.contains(listener);
        }

        void removeListener(Listener listener) {
            Objects.requireNonNull(listener);

            mListeners.remove(listener);
        }

        @Override
        public boolean areItemsTheSame(I item1, I item2) {
            return mCallback != null && mCallback.areItemsTheSame(item1, item2);
        }

        @Override
        public boolean areContentsTheSame(I oldItem, I newItem) {
            return mCallback != null && mCallback.areContentsTheSame(oldItem, newItem);
        }

        @Override
        public int compare(I o1, I o2) {
            return (mCallback == null) ? 0 : mCallback.compare(o1, o2);
        }

        @Override
        public void onInserted(int position, int count) {
            if(mCallback != null) {
                mCallback.onInsert(position, count);
            }

            // Order is callback hook, then the adapter notification from
            // SortedListAdapterCallback, then listeners; the other three change methods follow the
            // same order.
            super.onInserted(position, count);

            for(Listener it : mListeners) {
                it.onInserted(position, count);
            }
        }

        @Override
        public void onRemoved(int position, int count) {
            if(mCallback != null) {
                mCallback.onRemove(position, count);
            }

            super.onRemoved(position, count);

            for(Listener it : mListeners) {
                it.onRemoved(position, count);
            }
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
            if(mCallback != null) {
                mCallback.onMove(fromPosition, toPosition);
            }

            super.onMoved(fromPosition, toPosition);

            for(Listener it : mListeners) {
                it.onMoved(fromPosition, toPosition);
            }
        }

        @Override
        public void onChanged(int position, int count) {
            if(mCallback != null) {
                mCallback.onChange(position, count);
            }

            super.onChanged(position, count);

            for(Listener it : mListeners) {
                it.onChanged(position, count);
            }
        }
    }

    /**
     * Orders map entries by value only; keys never break ties, so equal values keep their incoming
     * order under a stable sort.
     */
    private static class EntryComparator<K, V> implements Comparator<Map.Entry<? extends K, ? extends V>> {
        private Comparator<? super V> mComparator;

        EntryComparator(Comparator<? super V> comparator) {
            mComparator = comparator;
        }

        @Override
        public int compare(Map.Entry<? extends K, ? extends V> o1, Map.Entry<? extends K, ? extends V> o2) {
            return (mComparator == null) ? 0 : mComparator.compare(o1.getValue(), o2.getValue());
        }
    }
}
