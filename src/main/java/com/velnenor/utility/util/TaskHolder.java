package com.velnenor.utility.util;

import java.util.ArrayDeque;
import java.util.Objects;

/**
 * This utility class allows clients to collect a number of tasks into one.
 *
 * <p>Instances of this class are not thread safe.
 */
public class TaskHolder {

    private final ArrayDeque<Runnable> mTasks = new ArrayDeque<>();

    /**
     * Adds a task to the holder.
     *
     * @param task The task to be added.
     * @throws NullPointerException if the passed task is null.
     */
    public void add(Runnable task) {
        Objects.requireNonNull(task);
        mTasks.offer(task);
    }

    /**
     * Clears the holder.
     */
    public void clear() {
        mTasks.clear();
    }

    /**
     * Executes all tasks contained in this holder.
     */
    public void executeAll() {
        Runnable task;
        // Tasks run in the order added, each removed before it runs. A task that throws leaves the
        // rest queued, and tasks added during a run execute in this same call.
        while (!mTasks.isEmpty() && (task = mTasks.poll()) != null) {
            task.run();
        }
    }
}
