package com.velnenor.moviecreator.rmm.ui.widget;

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
 * Implementation of a {@link RecyclerView.Adapter} that use a {@link Map} internally.
 * <p>
 * </p>
 * To avoid comparing each key with each other for sorting the entries we use a {@link java.util.Map.Entry} list for
 * caching and setting them in order on {@link Map#putAll(Map)}.
 *
 * @param <K> Key item in the {@link Map}.
 * @param <V> Value item in the {@link Map} and {@link SortedList}.
 * @param <VH> The {@link RecyclerView.ViewHolder} type.
 */
public abstract class SortedMapAdapter<K, V, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
        implements Map<K, V> {

    /**
     * mMap and mList must hold the same values; every change goes through put, remove or clear to
     * keep them in step, and getItemCount relies on it.
     */
    private final SortedList<V> mList;
    private final Map<K, V> mMap;
    private final Wrapper<V> mWrapper;

    /**
     * Create a SortedMapAdapter.
     *
     * @param clazz The class of the elements in the {@link SortedList}.
     */
    public SortedMapAdapter(Class<V> clazz) {
        Objects.requireNonNull(clazz);
        mWrapper = new Wrapper<>(this);
        // The wrapper passes list changes on to this adapter as well as to the callback and
        // listeners.
        mList = new SortedList<>(clazz, mWrapper);
        mMap = new HashMap<>();
    }

    /**
     * Set a callback that is used to compare items and determine if they are the same. Set to {@code null} to
     * not use a callback.
     *
     * @param callback
     *            Callback to call, or {@code null}.
     */
    public void setCallback(Callback<? super V> callback) {
        mWrapper.setCallback(callback);
    }

    /**
     * Adds an externally supplied {@link Listener} to listen for change callbacks.
     *
     * If the same listener is added multiple times, it will not be notified multiple times.
     *
     * @param listener Listener to receive callback events.
     */
    public void addListener(Listener listener) {
        mWrapper.addListener(listener);
    }

    /**
     * Checks whether an externally supplied {@code listener} has been added.
     *
     * @param listener The listener to check.
     *
     * @return {@code true} if the {@code listener} have been added.
     */
    public boolean hasListener(Listener listener) {
        return mWrapper.hasListener(listener);
    }

    /**
     * Removes an externally supplied {@link Listener} from listening for change callbacks.
     *
     * @param listener The listener to remove.
     */
    public void removeListener(Listener listener) {
        mWrapper.removeListener(listener);
    }

    /**
     * Remove all items in the map, clearing the cache.
     */
    @Override
    public void clear() {
        // Clearing the list dispatches removals to the adapter and listeners.
        mList.clear();
        mMap.clear();
    }

    @Override
    public boolean containsKey(Object key) {
        return mMap.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return mMap.containsValue(value);
    }

    /**
     * Gets the index of the given item. If the given item is not in the list, -1 is returned.
     *
     * @param item
     *            The item whose index is being queried.
     * @return The index of the given item or -1 if it is not in the list.
     */
    public int indexOf(V item) {
        return mList.indexOf(item);
    }

    @Override
    public V get(Object key) {
        return mMap.get(key);
    }

    /**
     * Get an element by it's index inside the internal {@link SortedList}.
     *
     * @param index
     *            Index of the item.
     *
     * @return The item at position.
     *
     * @throws IndexOutOfBoundsException
     *             if position is invalid.
     */
    public V get(int index) {
        return mList.get(index);
    }

    @Override
    public V put(K key, V value) {
        // A new key adds the value; a different instance under an existing key replaces the old
        // one in place; the same instance again changes nothing and sends no callback.
        final V prev = mMap.put(key, value);
        if (prev == null) {
            mList.add(value);
        } else if (prev != value) {
            // The old value is located through the callback's comparison, so the callback should
            // be set before values are added.
            mList.updateItemAt(mList.indexOf(prev), value);
        }

        return prev;
    }

    @Override
    public void putAll(@NonNull Map<? extends K, ? extends V> map) {
        // Batching merges the loop's callbacks; finally closes the batch even if a put throws,
        // otherwise the list would stay in batch mode.
        mList.beginBatchedUpdates();
        try {
            // Adding in sorted order keeps the comparisons the list has to make low.
            for (Entry<? extends K, ? extends V> item : entryList(map)) {
                put(item.getKey(), item.getValue());
            }
        } finally {
            mList.endBatchedUpdates();
        }
    }

    @Override
    public V remove(Object key) {
        final V value = mMap.remove(key);
        // An absent key, or one mapped to null, leaves the list untouched.
        if (value != null) {
            mList.remove(value);
        }
        return value;
    }

    @Override
    public int size() {
        return mMap.size();
    }

    @Override
    public boolean isEmpty() {
        return mMap.isEmpty();
    }

    @Override
    @NonNull
    public Set<Entry<K, V>> entrySet() {
        // Read-only views, because writes through them would bypass mList.
        return Collections.unmodifiableSet(mMap.entrySet());
    }

    @Override
    @NonNull
    public Set<K> keySet() {
        return Collections.unmodifiableSet(mMap.keySet());
    }

    @Override
    @NonNull
    public Collection<V> values() {
        return Collections.unmodifiableCollection(mMap.values());
    }

    @Override
    public int getItemCount() {
        return size();
    }

    /**
     * Update the contents in the {@link Map} with {@code elements} batched and maintain item order.
     * <p>
     * </p>
     * If the {@link Map} is empty all elements will be added and new insertion callbacks generated. To remove all items
     * from the map use {@link #clear()} instead.
     *
     * @param elements Elements that will be changed in the map at the same time.
     */
    public void syncTo(@NonNull Map<? extends K, ? extends V> elements) {

        // An empty adapter just adds everything; an empty input clears everything.
        if (isEmpty()) {
            putAll(elements);
        } else if (elements.isEmpty()) {
            clear();
        } else {
            //Merge current and new elements, then drop keys that are not in elements
            Map<K, V> values = new HashMap<>(mMap);
            values.putAll(elements);

            mList.beginBatchedUpdates();
            try {
                for (Entry<? extends K, ? extends V> entry : entryList(values)) {
                    if (elements.containsKey(entry.getKey())) {
                        put(entry.getKey(), entry.getValue());
                    } else {
                        remove(entry.getKey());
                    }
                }
            } finally {
                mList.endBatchedUpdates();
            }
        }
    }

    private List<? extends Entry<? extends K, ? extends V>> entryList(Map<? extends K, ? extends V> elements) {

        // The callback is read at compare time; without one every value compares equal.
        return entryList(elements, new Comparator<V>() {
            @Override
            public int compare(V lhs, V rhs) {
                int result = 0;
                if (mWrapper.mCallback != null) {
                    result = mWrapper.mCallback.compare(lhs, rhs);
                }
                return result;
            }
        });
    }

    private static <K, V> List<Entry<K, V>> entryList(Map<K, V> map, Comparator<? super V> comparator) {
        List<Entry<K, V>> entries = new ArrayList<>(map.entrySet());
        // Collections.sort is stable, so equal values keep the map's iteration order.
        Collections.sort(entries, new EntryComparator<>(comparator));

        return entries;
    }

    private static class Wrapper<I> extends SortedListAdapterCallback<I> {
        private List<Listener> mListeners = new ArrayList<>();
        private Callback<? super I> mCallback;

        Wrapper(RecyclerView.Adapter adapter) {
            super(adapter);
        }

        public void setCallback(Callback<? super I> callback) {
            mCallback = callback;
        }

        void addListener(Listener listener) {
            Objects.requireNonNull(listener);
            // Duplicates are detected with equals; a null listener throws.
            if (!hasListener(listener)) {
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

        /**
         * Without a callback, contents never count as the same.
         */
        @Override
        public boolean areContentsTheSame(I oldItem, I newItem) {
            return mCallback != null && mCallback.areContentsTheSame(oldItem, newItem);
        }

        @Override
        public boolean areItemsTheSame(I item1, I item2) {
            // Without a callback, only the same instance counts as the same item.
            return mCallback != null ? mCallback.areItemsTheSame(item1, item2) : item1 == item2;
        }

        @Override
        public int compare(I o1, I o2) {
            // Without a callback all items compare equal, so list order follows insertion.
            int result = 0;
            if (mCallback != null) {
                result = mCallback.compare(o1, o2);
            }
            return result;
        }

        @Override
        public void onInserted(int position, int count) {
            // Order: item callback first, then the adapter notification, then listeners.
            if (mCallback != null) {
                mCallback.onInsert(position, count);
            }

            super.onInserted(position, count);

            for (Listener block : mListeners) {
                block.onInserted(position, count);
            }
        }

        @Override
        public void onRemoved(int position, int count) {
            if (mCallback != null) {
                mCallback.onRemove(position, count);
            }

            super.onRemoved(position, count);

            for (Listener block : mListeners) {
                block.onRemoved(position, count);
            }
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
            if (mCallback != null) {
                mCallback.onMove(fromPosition, toPosition);
            }

            super.onMoved(fromPosition, toPosition);

            for (Listener block : mListeners) {
                block.onMoved(fromPosition, toPosition);
            }
        }

        @Override
        public void onChanged(int position, int count) {
            if (mCallback != null) {
                mCallback.onChange(position, count);
            }

            super.onChanged(position, count);

            for (Listener block : mListeners) {
                block.onChanged(position, count);
            }
        }
    }

    /**
     * A comparator used to compare a {@link Map.Entry} based on it's value.
     */
    private static class EntryComparator<K, V> implements Comparator<Entry<? extends K, ? extends V>> {
        private Comparator<? super V> mComparator;

        EntryComparator(Comparator<? super V> comparator) {
            mComparator = comparator;
        }

        @Override
        public int compare(Entry<? extends K, ? extends V> lhs, Entry<? extends K, ? extends V> rhs) {
            int result = 0;
            if (mComparator != null) {
                result = mComparator.compare(lhs.getValue(), rhs.getValue());
            }
            return result;
        }
    }

    /**
     * Convenience interface for listening to callbacks from the {@link SortedMapAdapter}.
     */
    public interface Listener {
        /**
         * Called when the items have been moved.
         *
         * @param fromPosition The position from which the items were moved.
         * @param toPosition The position to which the items were moved.
         */
        void onMoved(int fromPosition, int toPosition);

        /**
         * Called when the items have been inserted.
         *
         * @param position The position of the new items.
         * @param count The number of items that were inserted.
         */
        void onInserted(int position, int count);

        /**
         * Called when the items have been removed.
         *
         * @param position The position of the item which has been removed.
         * @param count The number of items that were removed.
         */
        void onRemoved(int position, int count);

        /**
         * Called when the items contents have been changed.
         *
         * @param position The position of the item which has been changed.
         * @param count The number of items that were changed.
         */
        void onChanged(int position, int count);
    }

    /**
     * Callbacks for the items in the {@link SortedMapAdapter}.
     *
     * @param <I> Item type.
     */
    public interface Callback<I> {
        /**
         * Similar to {@link android.support.v7.util.SortedList.Callback#compare(Object, Object)}.
         *
         * @see android.support.v7.util.SortedList.Callback#compare(Object, Object)
         */
        public int compare(I lhs, I rhs);

        /**
         * Similar to {@link android.support.v7.util.SortedList.Callback#areContentsTheSame(Object, Object)}.
         *
         * @see android.support.v7.util.SortedList.Callback#areContentsTheSame(Object, Object)
         */
        public boolean areContentsTheSame(I oldItem, I newItem);

        /**
         * Similar to {@link android.support.v7.util.SortedList.Callback#areItemsTheSame(Object, Object)}.
         *
         * @see android.support.v7.util.SortedList.Callback#areItemsTheSame(Object, Object)
         */
        public boolean areItemsTheSame(I item1, I item2);

        /**
         * Similar to {@link android.support.v7.util.SortedList.Callback#onInserted(int, int)}.
         *
         * @see android.support.v7.util.SortedList.Callback#onInserted(int, int)
         */
        public void onInsert(int position, int count);

        /**
         * Similar to {@link android.support.v7.util.SortedList.Callback#onRemoved(int, int)}.
         *
         * @see android.support.v7.util.SortedList.Callback#onRemoved(int, int)
         */
        public void onRemove(int position, int count);

        /**
         * Similar to {@link android.support.v7.util.SortedList.Callback#onMoved(int, int)}.
         *
         * @see android.support.v7.util.SortedList.Callback#onMoved(int, int)
         */
        public void onMove(int fromPosition, int toPosition);

        /**
         * Similar to {@link android.support.v7.util.SortedList.Callback#onChanged(int, int)}.
         *
         * @see android.support.v7.util.SortedList.Callback#onChanged(int, int)
         */
        public void onChange(int position, int count);
    }
}
