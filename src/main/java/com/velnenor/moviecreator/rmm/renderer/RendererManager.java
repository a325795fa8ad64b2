/*
 * Runs all rendering for a set of visual input sources on one dedicated HandlerThread that owns
 * the GL context over the given Surface. The public methods only post messages, and
 * RendererHandler carries out init, renderer creation, drawing, size changes, renderer deletion
 * and release in queue order. mRenderList is shared between the caller's thread and the renderer
 * thread, is guarded by synchronizing on it, and is kept sorted by RenderListComparator, which
 * fixes the draw order. init must run before any method that uses mHandler, and finish blocks
 * until the handler has released the surface.
 */
package com.velnenor.moviecreator.rmm.renderer;

import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.velnenor.moviecreator.rmm.inputsource.VisualInputSource;
import com.velnenor.moviecreator.rmm.logdog.Dog;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * A Manager class to manage "Drawing Component". <br>
 * This class is responsible to manage InputSource's surface and drawing process of each frame. All
 * surface activation/deactivation, creation/deletion, and draw request are required to pass through
 * this class.
 */
public class RendererManager {

    /**
     * Message codes handled by RendererHandler; no message uses code 1.
     */
    private static final int HANDLER_MSG_INIT = 0;
    private static final int HANDLER_MSG_CREATE_RENDERER = 2;
    private static final int HANDLER_MSG_DRAW = 3;
    private static final int HANDLER_MSG_DELETE_RENDERER = 4;
    private static final int HANDLER_MSG_RELEASE = 5;
    private static final int HANDLER_MSG_CHANGE_SIZE = 6;

    /** List for Renderers. */
    private final List<Map.Entry<VisualInputSourceExtension, Renderer>> mRenderList;

    /** Handler of this class to push messages. */
    private RendererHandler mHandler;
    /** HandlerThread for Renderer. */
    private HandlerThread mRendererThread;
    /**
     * Comparator to compare elements in RenderList.
     */
    private RenderListComparator mRenderListComparator = new RenderListComparator();

    /** The draw listener that is invoked when a frame is finished drawing. */
    private OnDrawListener mOnDrawListener;

    /** A boolean flag to indicate manager is finish or not. */
    private boolean mFinish = false;

    /** Constructor. */
    public RendererManager() {
        Dog.d("RNDR").pet();
        mRenderList = new ArrayList<>();
    }

    /**
     * Set the OnDrawListener to use for callbacks when the surface was drawn.
     *
     * @param l The callback that will be run.
     */
    public void setOnDrawListener(OnDrawListener l) {
        // Takes effect only if called before init, which copies the listener into the handler.
        mOnDrawListener = l;
    }

    /** Surface creation callback. */
    public void surfaceCreated() {
        Dog.d("RNDR").pet();
    }

    /**
     * Surface change callback.
     * @param width is width
     * @param height is height
     */
    public void surfaceChanged(int width, int height) {
        Dog.d("RNDR")
                .arg("width", width)
                .arg("height", height)
                .pet();
        // Width and height are boxed into an Object[] that the handler unpacks in the same order.
        Message m = mHandler.obtainMessage(HANDLER_MSG_CHANGE_SIZE, new Object[] {
                width, height
        });
        // Jumps ahead of queued draws so that the viewport and forced redraws happen before them.
        mHandler.sendMessageAtFrontOfQueue(m);
    }

    /** Init of RendererManager. */
    public void init(Surface surface) {
        Dog.d("RNDR").pet();
        // getLooper blocks until the started thread has prepared its looper; it returns null only
        // if the thread is no longer alive.
        mRendererThread = new HandlerThread("RendererThread");
        mRendererThread.start();
        Looper looper = mRendererThread.getLooper();
        if (looper == null) {
            throw new IllegalStateException("Thread looper is null.");
        }
        mHandler = new RendererHandler(this, surface, looper);
        mHandler.setOnDrawListener(mOnDrawListener);
        // The init message is queued first, so every later message runs after the InputSurface was
        // created and made current, or after creating it failed.
        mHandler.obtainMessage(HANDLER_MSG_INIT).sendToTarget();
    }

    /** Finish of this manager and transition to stop state. */
    public void finish() {
        Dog.d("RNDR").pet();
        // Once set, activation and draw requests are dropped. Size-change, deletion and release
        // messages stay queued.
        mFinish = true;
        // Clean up message queue for Handler
        mHandler.removeMessages(HANDLER_MSG_INIT);
        mHandler.removeMessages(HANDLER_MSG_CREATE_RENDERER);
        mHandler.removeMessages(HANDLER_MSG_DRAW);
        GLES20.glFinish();

        // Delete elements of RenderList
        synchronized (mRenderList) {
            // Each renderer is deleted on the renderer thread, where its GL objects live. The list
            // is cleared at once so that any draw still queued finds nothing to render.
            for (Map.Entry<VisualInputSourceExtension, Renderer> e : mRenderList) {
                mHandler.obtainMessage(HANDLER_MSG_DELETE_RENDERER, new Object[] {
                        e.getValue()
                }).sendToTarget();
            }
            mRenderList.clear();
        }

        // Send message to the handler
        CountDownLatch latch = new CountDownLatch(1);
        // Queued behind the delete messages, so all renderers are finished before the surface is
        // released; the latch keeps the caller blocked until that point.
        mHandler.obtainMessage(HANDLER_MSG_RELEASE, new Object[] {
                latch
        }).sendToTarget();
        try {
            // If the wait is interrupted, the caller goes on to quit the thread without waiting
            // for release.
            latch.await();
        } catch (InterruptedException e) {
            Dog.e("RNDR", "Got unexpected interruption.", e);
        }

        // Quitting discards any messages still queued behind the release.
        mRendererThread.quit();
    }

    /**
     * Activate VisualInputSource extension.
     *
     * @param source to be activated.
     */
    public void activateInputSource(VisualInputSourceExtension source) {
        Dog.d("RNDR")
                .arg("source", source)
                .pet();

        // Once finish has run, activation requests are dropped.
        if (mFinish) {
            return;
        }

        mHandler.obtainMessage(HANDLER_MSG_CREATE_RENDERER, new Object[] {
                source
        }).sendToTarget();
    }

    /**
     * Deactivate VisualInputSource.
     *
     * @param source to be deactivated.
     */
    public void deactivateInputSource(VisualInputSource source) {
        Dog.d("RNDR")
                .arg("inputSource", source)
                .pet();

        // Remove all pending drawing messages
        mHandler.removeMessages(HANDLER_MSG_DRAW);

        synchronized (mRenderList) {
            for (int i = 0; i < mRenderList.size(); i++) {
                // Matches by equals on the input source, and removes only the first matching entry
                // because of the break.
                if (mRenderList.get(i).getKey().inputSource.equals(source)) {
                    // Delete the renderer on the renderer thread
                    mHandler.obtainMessage(HANDLER_MSG_DELETE_RENDERER, new Object[] {
                            mRenderList.get(i).getValue()
                    }).sendToTarget();

                    // Remove element from RenderList
                    mRenderList.remove(i);
                    // Re-sorts the remaining entries with the same comparator used on insertion.
                    Collections.sort(mRenderList, mRenderListComparator);
                    break;
                }
            }
        }
    }

    /** Request Rendering. */
    public void drawFrame() {
        // Draws with presentation time 0.
        drawFrame(0);
    }

    /** Request Rendering. */
    public void drawFrame(long presentationTimeUs) {
        Dog.v("RNDR")
                .arg("presentationTimeUs", presentationTimeUs)
                .pet();

        if (!mFinish) {
            // The timestamp is boxed into an Object[] and unboxed as a long by the handler.
            mHandler.obtainMessage(HANDLER_MSG_DRAW, new Object[] {
                    presentationTimeUs
            }).sendToTarget();
        }
    }

    /**
     * Runs on the renderer thread and owns the InputSurface along with the size and skip state. It
     * reaches the manager through a WeakReference, so a queued message does not keep the manager
     * alive; create and draw return early once the manager is collected.
     */
    static class RendererHandler extends Handler {

        private final WeakReference<RendererManager> mRef;

        /**
         * Set by a size change when a previous size existed, and cleared by the next draw that
         * reaches the drawing step.
         */
        private boolean mSkipDrawing;
        private Surface mSurface;
        private InputSurface mInputSurface;

        /**
         * Stays 0 until the first size change, which lets the handler tell the first sizing apart
         * from a resize.
         */
        private int mWidth;
        private int mHeight;

        private OnDrawListener mOnDrawListener;

        public RendererHandler(RendererManager manager, Surface surface, Looper looper) {
            super(looper);
            mSurface = surface;
            mRef = new WeakReference<RendererManager>(manager);
        }

        /**
         * Set the OnDrawListener when a frame has been drawn.
         *
         * @param onDrawListener the listener to call when a frame is drawn
         */
        public void setOnDrawListener(OnDrawListener onDrawListener) {
            mOnDrawListener = onDrawListener;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case HANDLER_MSG_INIT: {
                    init();
                    break;
                }

                case HANDLER_MSG_CREATE_RENDERER: {
                    // Every message payload is an Object[] whose elements follow the order in
                    // which the posting method put them.
                    createRenderer(((VisualInputSourceExtension) ((Object[]) msg.obj)[0]));
                    break;
                }

                case HANDLER_MSG_DRAW: {
                    long presentationTimeUs = (long) ((Object[]) msg.obj)[0];
                    draw(presentationTimeUs);
                    // The listener fires after every draw message, including draws that returned
                    // early without swapping buffers.
                    if (mOnDrawListener != null) {
                        mOnDrawListener.onDrawFinished();
                    }
                    break;
                }

                case HANDLER_MSG_DELETE_RENDERER: {
                    deleteRenderer((Renderer) ((Object[]) msg.obj)[0]);
                    break;
                }

                case HANDLER_MSG_RELEASE: {
                    CountDownLatch latch = (CountDownLatch) ((Object[]) msg.obj)[0];
                    release();
                    latch.countDown();
                    break;
                }

                case HANDLER_MSG_CHANGE_SIZE: {
                    Object[] objs = (Object[]) msg.obj;
                    int width = (int) objs[0];
                    int height = (int) objs[1];
                    GLES20.glViewport(0, 0, width, height);
                    // Skip the first redraw when the size changes from a previous one
                    if (mWidth != 0 && mHeight != 0) {
                        mSkipDrawing = true;
                    }
                    mWidth = width;
                    mHeight = height;
                    draw(0 /* presentationTimeUs */, true /* forceRedraw */);
                    draw(0 /* presentationTimeUs */, true /* forceRedraw */);
                    break;
                }

                default:
                    break;
            } // Switch
        }

        private void init() {
            Dog.d("RNDR").pet();
            try {
                // If this throws IllegalArgumentException, mInputSurface stays null, and
                // createRenderer then drops every source it is given.
                mInputSurface = new InputSurface(mSurface);
                mInputSurface.makeCurrent();
                GLES20.glEnable(GLES20.GL_BLEND);
            } catch (IllegalArgumentException e) {
                Dog.e("RNDR", e);
            }
        }

        private void createRenderer(VisualInputSourceExtension visualInputSource) {
            Dog.d("RNDR").arg("source", visualInputSource).pet();

            RendererManager mgr = mRef.get();
            if (mgr == null) {
                return;
            }

            // Without a current GL context no renderer can be built, so the source is not added to
            // the list.
            if (mInputSurface == null) {
                return;
            }

            synchronized (mgr.mRenderList) {
                // Renderer.init runs here because the GL context is current only on this thread.
                Renderer renderer = new Renderer(visualInputSource.inputSource);
                renderer.init();

                mgr.mRenderList.add(new AbstractMap.SimpleEntry<>(
                        visualInputSource, renderer));
                // Sorting after each insertion keeps the draw order defined by
                // RenderListComparator.
                Collections.sort(mgr.mRenderList, mgr.mRenderListComparator);
            }
        }

        private void draw(long presentationTimeUs) {
            draw(presentationTimeUs, false /* forceRedraw */);
        }

        private void draw(long presentationTimeUs, boolean forceRedraw) {
            Dog.v("RNDR")
                    .arg("presentationTimeUs", presentationTimeUs)
                    .arg("forceRedraw", forceRedraw)
                    .pet();

            RendererManager mgr = mRef.get();
            if (mgr == null) {
                return;
            }

            synchronized (mgr.mRenderList) {
                // With an empty list nothing is cleared, drawn or swapped, even when the draw is
                // forced.
                if (mgr.mRenderList.size() > 0) {
                    boolean anyUpdatedFrame = false;
                    // Every renderer's needToDraw is queried, and one updated frame is enough to
                    // redraw all of them.
                    for (Map.Entry<VisualInputSourceExtension, Renderer> e : mgr.mRenderList) {
                        Renderer r = e.getValue();
                        if (r.needToDraw()) {
                            anyUpdatedFrame = true;
                        }
                    }

                    // Without a forced redraw or an updated frame, the draw returns before
                    // swapping, so the surface keeps its last frame.
                    if (!forceRedraw && !anyUpdatedFrame) {
                        return;
                    }

                    if (!mSkipDrawing) {
                        // Clears once, then draws renderers in list order, so later entries blend
                        // over earlier ones.
                        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                        for (Map.Entry<VisualInputSourceExtension, Renderer> e : mgr.mRenderList) {
                            Renderer r = e.getValue();
                            r.draw();
                        }
                    }
                    mSkipDrawing = false;

                    // Set presentation time
                    mInputSurface.setPresentationTime(presentationTimeUs * 1000);
                    // Show GL data on the surface
                    mInputSurface.swapBuffers();
                }
            }
        }

        private void deleteRenderer(Renderer renderer) {
            Dog.d("RNDR").pet();
            // Must run on this thread, because Renderer.finish deletes the GL objects created
            // here.
            renderer.finish();
        }

        private void release() {
            Dog.d("RNDR").pet();
            // Null when init failed or never ran.
            if (mInputSurface != null) {
                mInputSurface.release();
            }
        }

    }

    /**
     * A listener to set the method that will be notified when a new frame is drawn.
     */
    public interface OnDrawListener {

        /** Called when a frame has been drawn. */
        void onDrawFinished();

    }

    /**
     * Orders render-list entries for drawing, and a null entry compares greater. An entry whose
     * parent's source is the other entry's source sorts after it. Otherwise entries are ordered by
     * start time ascending, then by layer descending, each taken from the parent when there is
     * one.
     */
    private static class RenderListComparator implements
            Comparator<Map.Entry<VisualInputSourceExtension, Renderer>>, Serializable {

        @Override
        public int compare(Map.Entry<VisualInputSourceExtension, Renderer> lhs,
                Map.Entry<VisualInputSourceExtension, Renderer> rhs) {
            if (lhs == null || rhs == null) {
                return 1;
            }

            VisualInputSourceExtension lhsParent = lhs.getKey().parent;
            VisualInputSourceExtension rhsParent = rhs.getKey().parent;
            VisualInputSource lhsParentSource = (lhsParent == null ? null : lhsParent.inputSource);
            VisualInputSource rhsParentSource = (rhsParent == null ? null : rhsParent.inputSource);

            VisualInputSource lhsSource = lhs.getKey().inputSource;
            VisualInputSource rhsSource = rhs.getKey().inputSource;

            // Uses reference comparison on the sources, not equals.
            if (lhsParentSource == rhsSource) {
                return 1;
            } else if (rhsParentSource == lhsSource) {
                return -1;
            }

            // Example: a child starting at 1,000,000us whose parent starts at 2,000,000us is
            // compared at 2,000,000us, so children sort with their parent's time.
            long lhsStartTimeUs =
                    (lhsParent != null) ? lhsParent.startTimeUs : lhs.getKey().startTimeUs;
            long rhsStartTimeUs =
                    (rhsParent != null) ? rhsParent.startTimeUs : rhs.getKey().startTimeUs;
            if (lhsStartTimeUs < rhsStartTimeUs) {
                return -1;
            } else if (lhsStartTimeUs > rhsStartTimeUs) {
                return 1;
            }

            int lhsLayer = (lhsParentSource != null) ? lhsParentSource.getLayer()
                    : lhsSource.getLayer();
            int rhsLayer = (rhsParentSource != null) ? rhsParentSource.getLayer()
                    : rhsSource.getLayer();
            // Example: layer 3 against layer 1 returns -1, so the layer-3 entry sorts earlier,
            // draws first and ends up under the layer-1 entry.
            if (lhsLayer > rhsLayer) {
                return -1;
            } else if (lhsLayer == rhsLayer) {
                return 0;
            } else {
                return 1;
            }
        }

    }

    /**
     * Render-list key pairing a source with its timeline start time and an optional parent; a null
     * parent means the comparator uses the entry's own time and layer.
     */
    public static class VisualInputSourceExtension {

        /** the start time assigned to the source on the time line. */
        public final long startTimeUs;

        /** the visual input source of the current. */
        public final VisualInputSource inputSource;

        /** the parent visual input source. */
        public final VisualInputSourceExtension parent;

        /** Constructor. */
        public VisualInputSourceExtension(VisualInputSource inputSource,
                long startTimeUs,
                VisualInputSourceExtension parent) {
            this.inputSource = inputSource;
            this.startTimeUs = startTimeUs;
            this.parent = parent;
        }

        @Override
        public String toString() {
            // Formats the start time with grouping, for example 1500000 as "1,500,000us", and
            // prints the parent chain through its own toString.
            return getClass().getSimpleName()
                    + "@" + Integer.toHexString(hashCode())
                    + "{startTimeUs=" + String.format(Locale.US, "%,dus", startTimeUs)
                    + ", inputSource=" + inputSource
                    + ", parent=" + parent
                    + "}";
        }

    }

}
