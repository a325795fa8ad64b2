/*
 * Downloads an image over HTTP in the background and turns it into a Drawable wrapped in a Result
 * that the memory cache can size in kilobytes. doInBackground checks the storage permission, then
 * generateThumbnail runs the fetch and turns an interruption into a null result. The network is
 * tried first, and the installed HTTP response cache is queried for a stored body only when the
 * network attempt throws IOException. Both paths decode inside a read section of the loader lock.
 * decodeBitmap can then crop to the requested aspect, shrink to the requested size and cut a
 * circle.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.HttpResponseCache;

import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.logdog.DogTicker;
import com.velnenor.moviecreator.rmm.util.BitmapUtil;
import com.velnenor.moviecreator.rmm.util.CropUtil;
import com.velnenor.moviecreator.rmm.util.PermissionChecker;
import com.velnenor.moviecreator.rmm.util.ThumbnailUtil;
import com.velnenor.utility.app.LazyLoader;
import com.velnenor.utility.app.MemoryCacheManager;
import com.velnenor.utility.util.Closeables;
import com.velnenor.utility.util.HttpCacheInstaller;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.CacheResponse;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

public class HttpThumbnailLoader extends LazyLoader<HttpThumbnailLoader.Result> {

    /**
     * Used for both the request and the cache lookup key, so the two must agree.
     */
    private static final String METHOD_GET = "GET";
    /**
     * Timeouts are in milliseconds: 5 s to connect and 10 s between reads. When one expires it
     * surfaces as an IOException, which triggers the cache fallback.
     */
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 10000;

    private final Params mParams;
    /**
     * May be null; every use checks it, so loading still works without a cache, just with no
     * fallback.
     */
    private final HttpResponseCache mCache;

    public HttpThumbnailLoader(Context context, Params params) {
        super(context);
        mParams = params;
        mCache = HttpCacheInstaller.install(context);
    }

    @Override
    protected void onStart() {
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onComplete(Result result) {
    }

    @Override
    protected Result doInBackground() {
        if (!PermissionChecker.isReadExternalStoragePermissionGranted(getContext())) {
            return null;
        }

        // Started before the fetch, so the logged time covers the network request, the fallback
        // and decoding.
        DogTicker ticker = new DogTicker();

        Result result = generateThumbnail(mParams);

        Dog.v("  UI",
                DogFood.ins(HttpThumbnailLoader.this)
                        .msg("Thumbnail %s decoded. %s", mParams.uri, ticker));
        return result;
    }

    private Result generateThumbnail(Params params) {
        try {
            return generateThumbnailImpl(params);
        } catch (InterruptedException e) {
            Dog.v("  UI")
                    .ins(HttpThumbnailLoader.this)
                    .msg("Got interruption.")
                    .pet();
            // The interruption can arrive while waiting for the read section; the stream has
            // already been closed by then, so the caller only sees a null result.
            return null;
        }
    }

    private Result generateThumbnailImpl(Params params) throws InterruptedException {
        HttpURLConnection conn = null;

        try {
            conn = createConnection(params.uri);
            conn.connect();
            InputStream is = conn.getInputStream();
            // A null decode here is returned as is; the cache is consulted only when this block
            // throws IOException.
            return decodeBitmapLocked(params, new BufferedInputStream(is));
        } catch (IOException e) {
            Dog.v("  UI")
                    .ins(HttpThumbnailLoader.this)
                    .msg(e)
                    .pet();
        } finally {
            // Runs after both success and failure, so cache writes are flushed before the lookup
            // below; disconnect then releases the connection.
            if (mCache != null) {
                mCache.flush();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        // Fall back to the cached response when the network request failed.
        try {
            if (mCache != null) {
                // Looks up the stored GET response with no request headers; null means nothing is
                // cached for this URI.
                CacheResponse response = mCache.get(URI.create(params.uri), METHOD_GET, null);
                if (response != null) {
                    return decodeBitmapLocked(params, new BufferedInputStream(response.getBody()));
                }
            }
        } catch (FileNotFoundException e) {
            // This is expected. Do nothing.
        } catch (IOException e) {
            Dog.v("  UI")
                    .ins(HttpThumbnailLoader.this)
                    .msg(e)
                    .pet();
        }
        return null;
    }

    /**
     * Decoding runs inside a read section of the loader lock. The stream is always closed, and
     * once the section is entered it is ended even if decoding throws. The same count is passed to
     * begin and end.
     */
    private Result decodeBitmapLocked(Params params, InputStream is) throws InterruptedException {
        boolean locked = false;
        try {
            getLock().beginReadSectionInterruptibly(2L);
            locked = true;
            return decodeBitmap(params, is);
        } finally {
            Closeables.close("  UI", is);
            if (locked) {
                getLock().endReadSection(2L);
            }
        }
    }

    private Result decodeBitmap(Params params, InputStream is) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel and has no alpha, which halves memory compared with
        // ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
        if (bitmap == null) {
            Dog.e("  UI")
                    .msg("Unable to decode the bitmap.")
                    .pet();
            return null;
        }
        // A zero or negative width or height skips cropping and scaling, so the decoded size is
        // kept.
        if ((params.width > 0) && (params.height > 0)) {
            Rect cropRect = CropUtil.getDefaultCrop(
                    bitmap.getWidth(), bitmap.getHeight(), 0,
                    params.width, params.height
            );
            //Since this is a temporary bitmap,
            //crop the bitmap first to avoid resizing unused area.
            bitmap = Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top,
                    cropRect.width(), cropRect.height());
            // This step only ever shrinks. For example, a cropped 1200x900 bitmap with a 400x300
            // request is scaled down, while a cropped 300x225 bitmap stays as is because neither
            // side exceeds the request.
            if ((params.width < bitmap.getWidth())
                    || (params.height < bitmap.getHeight())) {
                //Scale the cropped bitmap to preferred size.
                Matrix matrix = ThumbnailUtil.getMatrix(
                        bitmap.getWidth(), bitmap.getHeight(), 0,
                        params.width, params.height
                );
                bitmap = Bitmap.createBitmap(
                        bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        }
        // Passes the shorter side, for example 300 for a 400x300 bitmap.
        if (params.doCircularCrop) {
            //Add round shape crop if necessary.
            bitmap = BitmapUtil.createCircleBitmap(
                    bitmap,
                    Math.min(bitmap.getHeight(), bitmap.getWidth())
            );
        }
        return new Result(new BitmapDrawable(getContext().getResources(), bitmap));
    }

    private HttpURLConnection createConnection(String uri) throws IOException {
        URL url = new URL(uri);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod(METHOD_GET);
        // Lets the installed HttpResponseCache store the response and, where the response headers
        // allow, answer the request.
        conn.setUseCaches(true);
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        return conn;
    }

    public static class Result implements MemoryCacheManager.CacheAble {

        public final Drawable drawable;

        private Result(Drawable drawable) {
            this.drawable = drawable;
        }

        @Override
        public int size() {
            // The cast holds because Result is only built by decodeBitmap, around a
            // BitmapDrawable.
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // Integer division into KB: a 100x100 RGB_565 bitmap takes 20000 bytes, which gives
            // 19.
            int count = bitmap.getAllocationByteCount()
                    / 1024; // size in KB
            // Bitmaps under 1 KB report 1, so no entry counts as free in the cache.
            return (count == 0) ? 1 : count;
        }

    }

    /**
     * Request for one thumbnail: uri must parse as a URL, and a width or height of zero or less
     * turns off cropping and scaling.
     */
    public static class Params {

        public String uri;
        public int width;
        public int height;
        public boolean doCircularCrop;

        public Params() {
            //A default constructor.
        }

        public Params(String uri, int width, int height, boolean doCircularCrop) {
            this.uri = uri;
            this.width = width;
            this.height = height;
            this.doCircularCrop = doCircularCrop;
        }
    }
}
