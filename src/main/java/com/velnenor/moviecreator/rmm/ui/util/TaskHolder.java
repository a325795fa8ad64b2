/*
 * Queues runnables first in, first out and runs them later in one drain. executeAll polls until
 * the queue is empty, so tasks added while it runs also run in that same call.
 */
package com.velnenor.moviecreator.rmm.ui.util;

import java.util.ArrayDeque;
import java.util.Objects;

public class TaskHolder {
    private final ArrayDeque<Runnable> mTasks = new ArrayDeque<>();

    public void add(Runnable task) {
        Objects.requireNonNull(task);
        mTasks.offer(task);
    }

    public void clear() {
        mTasks.clear();
    }

    public void executeAll() {
        while (!mTasks.isEmpty()) {
            Runnable task = mTasks.poll();
            if (task != null) {
                task.run();
            }
        }
    }
}
