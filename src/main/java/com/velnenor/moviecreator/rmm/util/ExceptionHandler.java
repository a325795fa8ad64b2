package com.velnenor.moviecreator.rmm.util;

import android.os.Handler;

/**
 * Utility class to process on UI thread uncaught exception.
 *
 */
public class ExceptionHandler {
    private static Handler sHandler;

    /**
     * Initialize static variable
     * This method should call UI thread
     */
    public static void initialize() {
        // Only one call per process is allowed, and a second call throws. The Handler binds to the
        // calling thread's Looper, which is why this must run on the UI thread.
        if (sHandler != null) {
            throw new IllegalStateException();
        }
        sHandler = new Handler();
    }

    /**
     * Generate runnable to wrap.
     * This generated runnable exception process to run on UI thread.
     * @param runnable runnable to wrap
     * @return runnable wrapped runnable
     */
    public static Runnable createRunnable(final Runnable runnable) {
        // initialize() must have run before any runnable is wrapped.
        if (sHandler == null) {
            throw new IllegalStateException();
        }
        if (runnable == null) {
            throw new IllegalArgumentException("param is null");
        }
        return new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (final RuntimeException e) {
                    // The wrapped task returns normally on its own thread. The same exception is
                    // then rethrown on the handler's thread, so the failure surfaces there.
                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            throw e;
                        }
                    });
                } catch (final Error e) {
                    // Errors are forwarded the same way. Checked exceptions cannot escape
                    // Runnable.run.
                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            throw e;
                        }
                    });
                }
            }
        };
    }

}
