package com.velnenor.photoanalyzer.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.provider.MediaStore;

import com.velnenor.photoanalyzer.provider.imageextra.ImageExtraStore;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the service of the photo analyzer app (com.velnenor.photoanalyzer, another app,
 * served by no registry), which the debug screen AnalysisProgressActivity starts and binds.
 *
 * A start request analyses the media store's images one by one on a worker thread (a request
 * while one runs joins it): each image is decoded scaled down towards 64 pixels across, and its
 * width, height and mean brightness (0 to 255), as three ints, are its result, stored as its row of
 * the image extra provider (ImageExtraProvider). After each image every registered observer gets the
 * image count and the count analysed so far; an observer also gets them when it registers. The
 * bind returns the IRemotePhotoAnalyzer binder.
 */
public class PhotoAnalyzerService extends Service {

    private static final int MEASURE_SIZE = 64;

    private final RemoteCallbackList<IRemoteAnalysisProgressObserver> mObservers =
            new RemoteCallbackList<IRemoteAnalysisProgressObserver>();
    private int mImageCount;
    private int mAnalyzedImageCount;
    private Thread mAnalysis;

    private final IRemotePhotoAnalyzer.Stub mBinder = new IRemotePhotoAnalyzer.Stub() {
        @Override
        public void registerObserver(IRemoteAnalysisProgressObserver observer)
                throws RemoteException {
            mObservers.register(observer);
            observer.onChange(progress());
        }

        @Override
        public void unregisterObserver(IRemoteAnalysisProgressObserver observer) {
            mObservers.unregister(observer);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        if (mAnalysis == null || !mAnalysis.isAlive()) {
            mAnalysis = new Thread(new Runnable() {
                @Override
                public void run() {
                    analyzeAll();
                }
            }, "PhotoAnalyzer");
            mAnalysis.start();
        }
        return START_NOT_STICKY;
    }

    private void analyzeAll() {
        ContentResolver resolver = getContentResolver();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        List<Long> ids = new ArrayList<Long>();
        Cursor cursor = resolver.query(images, new String[] {MediaStore.Images.Media._ID},
                null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }
        report(ids.size(), 0);
        for (int i = 0; i < ids.size(); i++) {
            ContentValues row = new ContentValues();
            row.put("image_id", ids.get(i));
            row.put("meta_data", analyze(resolver, ContentUris.withAppendedId(images, ids.get(i))));
            resolver.insert(ImageExtraStore.ImagesInfo.EXTERNAL_CONTENT_URI, row);
            report(ids.size(), i + 1);
        }
    }

    private static byte[] analyze(ContentResolver resolver, Uri image) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(resolver, image, options);
        int width = options.outWidth;
        int height = options.outHeight;
        options.inJustDecodeBounds = false;
        options.inSampleSize = Math.max(1, Math.max(width, height) / MEASURE_SIZE);
        Bitmap bitmap = decode(resolver, image, options);
        long sum = 0;
        int[] pixels = new int[0];
        if (bitmap != null) {
            pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(),
                    bitmap.getHeight());
            bitmap.recycle();
        }
        for (int pixel : pixels) {
            sum += (299 * Color.red(pixel) + 587 * Color.green(pixel) + 114 * Color.blue(pixel))
                    / 1000;
        }
        int brightness = pixels.length == 0 ? 0 : (int) (sum / pixels.length);
        return ByteBuffer.allocate(12).putInt(width).putInt(height).putInt(brightness).array();
    }

    private static Bitmap decode(ContentResolver resolver, Uri image,
            BitmapFactory.Options options) {
        try (InputStream in = resolver.openInputStream(image)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    private synchronized RemoteAnalysisProgress progress() {
        return new RemoteAnalysisProgress(mImageCount, mAnalyzedImageCount);
    }

    private synchronized void report(int imageCount, int analyzedImageCount) {
        mImageCount = imageCount;
        mAnalyzedImageCount = analyzedImageCount;
        RemoteAnalysisProgress progress = progress();
        int count = mObservers.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                mObservers.getBroadcastItem(i).onChange(progress);
            } catch (RemoteException e) {
                // The observer's process has gone; RemoteCallbackList drops it.
            }
        }
        mObservers.finishBroadcast();
    }
}
