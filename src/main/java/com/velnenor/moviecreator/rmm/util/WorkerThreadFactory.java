/*
 * Makes non-daemon, normal-priority threads in one thread group chosen at construction, each named
 * from a fixed prefix plus an increasing counter; the object and class constructors build that
 * prefix and pass it to the String constructor.
 */
package com.velnenor.moviecreator.rmm.util;

import android.support.annotation.NonNull;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class WorkerThreadFactory implements ThreadFactory {
    /**
     * Starts at 1; getAndIncrement keeps numbers unique when threads are created concurrently.
     */
    private final AtomicInteger mThreadNumber = new AtomicInteger(1);
    private final ThreadGroup mThreadGroup;
    private final String mName;

    public WorkerThreadFactory(@NonNull Object o) {
        this(o, "");
    }

    public WorkerThreadFactory(@NonNull String name) {
        // For example, "Foo" gives threads "Foo#1", "Foo#2".
        mName = name + "#";
        SecurityManager securityManager = System.getSecurityManager();
        if (securityManager != null) {
            mThreadGroup = securityManager.getThreadGroup();
        } else {
            mThreadGroup = Thread.currentThread().getThreadGroup();
        }
    }

    public WorkerThreadFactory(@NonNull Object o, String extra) {
        this(o.getClass().getSimpleName() + "@" + Integer.toHexString(o.hashCode()) + extra);
    }

    public WorkerThreadFactory(@NonNull Class<?> clazz, String extra) {
        this(clazz.getSimpleName() + extra);
    }

    @Override
    public Thread newThread(@NonNull Runnable r) {
        // A stack size of 0 leaves the stack size to the platform.
        Thread t = new Thread(mThreadGroup, r, mName + mThreadNumber.getAndIncrement(), 0);
        // A new thread inherits daemon status and priority from the thread that creates it, so
        // both are reset here.
        if (t.isDaemon()) {
            t.setDaemon(false);
        }
        if (t.getPriority() != Thread.NORM_PRIORITY) {
            t.setPriority(Thread.NORM_PRIORITY);
        }
        return t;
    }
}
