/*
 * Acquires a client for ProjectProvider's authority on open and hands out the provider object
 * itself, so callers can use its transaction methods directly; being Closeable it suits
 * try-with-resources, and close releases the client.
 */
package com.velnenor.moviecreator.rmm.project;

import android.content.ContentProviderClient;
import android.content.Context;
import android.os.Build;

import java.io.Closeable;

class ProjectProviderClient implements Closeable {
   public static ProjectProviderClient open(Context context) {
       return new ProjectProviderClient(context);
    }

    private ProjectProvider mProjectProvider;
    private ContentProviderClient mContentProviderClient;

    private ProjectProviderClient(Context context) {
        mContentProviderClient = context.getContentResolver().acquireContentProviderClient(
                ProjectProvider.AUTHORITY);
    }

    public ProjectProvider getProjectProvider() {
        if (mProjectProvider == null) {
            // Cached after the first call; getLocalContentProvider returns null when the provider
            // runs in another process.
            mProjectProvider = (ProjectProvider) mContentProviderClient.getLocalContentProvider();
        }
        return mProjectProvider;
    }

    @Override
    public void close() {
        // From API 24 close() is used to release the client; older platforms use release().
        if (Build.VERSION.SDK_INT >= 24) {
            mContentProviderClient.close();
        } else {
            mContentProviderClient.release();
        }
    }
}
