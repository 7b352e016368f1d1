/*
 * STAND-IN for the native page engine's JNI side and the device's GL surface, for the host
 * (Robolectric). Each shadow below replaces the natives of one engine class and keeps its state in
 * Engine; ShadowEngineSurface brings a GLSurfaceView's surface up once the view is attached and laid
 * out (renderer created, sized, then one frame every 16 ms on the main looper, which plays the GL
 * thread, running the queued GL events); ShadowEGLMultiView brings a multi-view's surface up and
 * down as the device's window system does (their own EGL code runs on the host's EGLImpl).
 * Registered in robolectric.properties.
 */
package stubs.engine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.belrilia.rdge.ParamNode;
import com.belrilia.rdge.RDGE;
import com.belrilia.rdge.view.RDGERenderer;
import com.belrilia.rdge.view.egl.EGLMultiView;
import com.welnora.barnesandnoble.nook.ContentDescriptor;
import com.welnora.barnesandnoble.nook.ContentLoadDescriptor;
import com.welnora.barnesandnoble.nook.RDGEDrpApp;
import com.welnora.barnesandnoble.nook.view.CompositeView;
import com.welnora.barnesandnoble.nook.view.PagesView;
import com.welnora.barnesandnoble.nook.view.RDGEDrpView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public final class EngineShadows {
    private EngineShadows() {
    }

    /**
     * The GL the renderer is handed. Only glReadPixels does anything: it reads back the engine's
     * picture as GL does, bottom row first.
     */
    static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
            (proxy, method, args) -> {
                if (method.getName().equals("toString"))
                    return "GL10 stand-in";
                if (method.getName().equals("glReadPixels")) {
                    // Only the width and height are read: x, y, format and type are ignored, so
                    // the whole picture comes from the corner at four bytes a pixel whatever was
                    // asked, where GL reads the given rectangle in the given format.
                    int w = (Integer) args[2], h = (Integer) args[3];
                    Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    Engine.current.draw(new Canvas(frame), w, h);
                    // Rows in the host bitmap's own byte order, which is the device's RGBA.
                    ByteBuffer pixels = ByteBuffer.allocate(w * h * 4);
                    frame.copyPixelsToBuffer(pixels);
                    ByteBuffer out = (ByteBuffer) args[6];
                    for (int y = h - 1; y >= 0; y--)
                        out.put(pixels.array(), y * w * 4, w * 4);
                    // The buffer is left at position zero, while Android's GL leaves the caller's
                    // buffer position as it was.
                    out.rewind();
                }
                return method.getReturnType() == boolean.class ? Boolean.FALSE
                        : method.getReturnType() == int.class ? Integer.valueOf(0) : null;
            });

    @Implements(RDGE.class)
    public static class ShadowRDGE {
        /** Each test runs as a fresh process on the device: no engine app is left from the last one. */
        @Resetter
        public static void reset() {
            ReflectionHelpers.setStaticField(com.belrilia.rdge.RDGEApp.class, "sSingleton", null);
            Engine.current = new Engine();
        }

        @Implementation
        protected static void activityInit(String apkFilePath, String cacheDir) {
            Engine.current = new Engine();
        }

        @Implementation
        protected static boolean createRDGEGraphicsContext(Object sc, boolean hasPreallocatedMemory, String name,
                ParamNode params) {
            return true;
        }

        @Implementation
        protected static void setToLandscape(int layoutMode, RDGERenderer renderer) {
            Engine.current.orientation = layoutMode;
        }

        @Implementation
        protected static void onStart() {
            Engine.current.lifecycle = "started";
        }

        @Implementation
        protected static void onRestart() {
            Engine.current.lifecycle = "restarted";
        }

        @Implementation
        protected static void onResume() {
            Engine.current.lifecycle = "resumed";
        }

        @Implementation
        protected static void onPause() {
            Engine.current.lifecycle = "paused";
        }

        @Implementation
        protected static void onStop() {
            Engine.current.lifecycle = "stopped";
        }

        @Implementation
        protected static void onDestroy() {
            Engine.current.lifecycle = "destroyed";
        }
    }

    @Implements(RDGEDrpApp.class)
    public static class ShadowRDGEDrpApp {
        @Implementation
        protected boolean nativeSetup(com.belrilia.rdge.RDGEParams params) {
            Engine.current.shown = params.mDefaultShowViews;
            return true;
        }

        @Implementation
        protected void nativeTeardown() {
            Engine.current.loaded = false;
            Engine.current.player = null;
        }

        @Implementation
        protected boolean nativeLoadContent(ContentLoadDescriptor descriptor) {
            ContentDescriptor content = descriptor.mContentDescriptor;
            if (content.mPageURIs == null || content.mPageURIs.length == 0)
                return false;
            Engine.current.load(content.mEPubFilename, content.mPageURIs.length, descriptor.mInitialPageIndex);
            return true;
        }

        @Implementation
        protected boolean nativeCloseContent() {
            Engine.current.loaded = false;
            return true;
        }

        @Implementation
        protected void setBookmark(int page, boolean select) {
            if (select)
                Engine.current.bookmarks.add(page);
            else
                Engine.current.bookmarks.remove(page);
        }

        @Implementation
        protected void setPlayerState(Activity activity) {
            Engine.current.player = activity;
        }
    }

    @Implements(RDGERenderer.class)
    public static class ShadowRDGERenderer {
        @Implementation
        protected void resize(int width, int height) {
            Engine.current.width = width;
            Engine.current.height = height;
        }

        @Implementation
        protected void nativeRenderFrame() {
            Engine.current.renderFrame();
        }
    }

    /** The device's GL surface: see the comment at the top. */
    @Implements(GLSurfaceView.class)
    public static class ShadowEngineSurface extends ShadowGLSurfaceView {
        @RealObject
        GLSurfaceView realView;
        private final Handler mGLThread = new Handler(Looper.getMainLooper());
        private GLSurfaceView.Renderer mRenderer;
        private boolean mCreated, mContextMade;
        private int mWidth, mHeight;

        private final Runnable mFrame = new Runnable() {
            public void run() {
                SurfaceHolder holder = realView.getHolder();
                // The surface comes up whenever the view is attached and has width, even if it is
                // invisible, while a device SurfaceView keeps no surface while the view or its
                // window is not visible.
                if (!mCreated && realView.isAttachedToWindow() && realView.getWidth() > 0) {
                    mCreated = true;
                    realView.surfaceCreated(holder);
                } else if (mCreated && !realView.isAttachedToWindow()) {
                    mCreated = false;
                    realView.surfaceDestroyed(holder);
                    return;
                }
                if (mCreated) {
                    if (!mContextMade) {
                        mContextMade = true;
                        // The renderer gets a null EGLConfig here, where GLSurfaceView passes the
                        // config its chooser picked.
                        mRenderer.onSurfaceCreated(GL, null);
                    }
                    if (realView.getWidth() != mWidth || realView.getHeight() != mHeight) {
                        mWidth = realView.getWidth();
                        mHeight = realView.getHeight();
                        realView.surfaceChanged(holder, PixelFormat.RGBA_8888, mWidth, mHeight);
                    }
                    // Frames are drawn every 16 ms whatever the render mode, while GLSurfaceView
                    // in RENDERMODE_WHEN_DIRTY draws only after requestRender or a surface change.
                    mRenderer.onDrawFrame(GL);
                }
                mGLThread.postDelayed(this, 16);
            }
        };

        @Implementation
        protected void setRenderer(GLSurfaceView.Renderer renderer) {
            // A second call replaces the renderer and starts a second frame loop, where
            // GLSurfaceView throws IllegalStateException once setRenderer has been called.
            mRenderer = renderer;
            mGLThread.post(mFrame);
        }

        @Implementation
        protected void queueEvent(Runnable r) {
            mGLThread.post(r);
        }

        @Implementation
        protected void requestRender() {
        }

        @Implementation
        protected void surfaceCreated(SurfaceHolder holder) {
            mContextMade = false;
        }

        @Implementation
        protected void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            mRenderer.onSurfaceChanged(GL, w, h);
        }

        @Implementation
        protected void surfaceDestroyed(SurfaceHolder holder) {
            mWidth = mHeight = 0;
        }
    }

    /**
     * The device's window system under a multi-view: once the view is attached and laid out, its
     * holder's callbacks get surfaceCreated and surfaceChanged (looked at every 16 ms on the main
     * looper), and surfaceDestroyed once it is detached. EGLMultiView's own EGL code then runs on the
     * host's EGL (com.google.android.gles_jni.EGLImpl in stubs/host/java).
     */
    @Implements(EGLMultiView.class)
    public static class ShadowEGLMultiView extends ShadowSurfaceView {
        @RealObject
        EGLMultiView realView;
        private final Handler mWindowSystem = new Handler(Looper.getMainLooper());
        private boolean mCreated;
        private int mWidth, mHeight;

        private final Runnable mLayout = new Runnable() {
            public void run() {
                SurfaceHolder holder = realView.getHolder();
                List<SurfaceHolder.Callback> callbacks = new ArrayList<SurfaceHolder.Callback>(
                        getFakeSurfaceHolder().getCallbacks());
                if (!realView.isAttachedToWindow()) {
                    if (mCreated) {
                        mCreated = false;
                        mWidth = mHeight = 0;
                        for (SurfaceHolder.Callback callback : callbacks)
                            callback.surfaceDestroyed(holder);
                    }
                    return;
                }
                // Visibility is not looked at: an attached, laid-out view that is invisible still
                // gets surfaceCreated, which a device SurfaceView does not give.
                if (!mCreated && realView.getWidth() > 0) {
                    mCreated = true;
                    for (SurfaceHolder.Callback callback : callbacks)
                        callback.surfaceCreated(holder);
                }
                if (mCreated && (realView.getWidth() != mWidth || realView.getHeight() != mHeight)) {
                    mWidth = realView.getWidth();
                    mHeight = realView.getHeight();
                    for (SurfaceHolder.Callback callback : callbacks)
                        callback.surfaceChanged(holder, PixelFormat.RGBA_8888, mWidth, mHeight);
                }
                mWindowSystem.postDelayed(this, 16);
            }
        };

        @Implementation
        protected void onAttachedToWindow() {
            mWindowSystem.removeCallbacks(mLayout);
            mWindowSystem.post(mLayout);
        }
    }

    @Implements(RDGEDrpView.class)
    public static class ShadowRDGEDrpView extends ShadowEngineSurface {
        @Implementation
        protected void nativeInit() {
            Engine.current.pagesView = realView;
        }

        @Implementation
        protected void nativeShow(RDGERenderer renderer) {
            Engine.current.shown = true;
        }

        @Implementation
        protected void nativeHide(RDGERenderer renderer) {
            Engine.current.shown = false;
        }

        @Implementation
        protected int nativeCarouselGetPage(RDGERenderer renderer) {
            return Engine.current.carouselPage;
        }

        @Implementation
        protected void nativeCarouselSetPage(int pageIndex, boolean animated, RDGERenderer renderer) {
            Engine.current.carouselPage = pageIndex;
        }

        @Implementation
        protected void nativeCarouselMoveIn(boolean animated, RDGERenderer renderer) {
            Engine.current.carouselOut = false;
        }

        @Implementation
        protected void nativeCarouselMoveOut(boolean animated, RDGERenderer renderer) {
            Engine.current.carouselOut = true;
        }

        @Implementation
        protected boolean nativeCarouselSetHeightForMetric(int metric, int layout, int px, RDGERenderer renderer) {
            if (metric == 1)
                Engine.current.thumbnailHeight = px;
            return true;
        }

        @Implementation
        protected int nativeCarouselHitTest(float x, float y, RDGERenderer renderer) {
            return Engine.current.hitTest(x, y);
        }

        @Implementation
        protected boolean nativeCarouselIsOut(RDGERenderer renderer) {
            return Engine.current.carouselOut;
        }

        @Implementation
        protected void nativeCarouselSendInputEvent(int event, float x, float y, float scale, boolean wasUp,
                RDGERenderer renderer) {
            Engine.current.inputEvents[event]++;
        }
    }

    @Implements(PagesView.class)
    public static class ShadowPagesView extends ShadowRDGEDrpView {
        @Implementation
        protected float nativePagesGetCurrentZoomScale(RDGERenderer renderer) {
            return Engine.current.zoom;
        }

        @Implementation
        protected boolean nativePagesIsZoomed(RDGERenderer renderer) {
            return Engine.current.zoom > 1f;
        }

        @Implementation
        protected void nativePagesScrollNextPage(boolean animate, RDGERenderer renderer) {
            Engine.current.setPage(Engine.current.page + 1);
        }

        @Implementation
        protected void nativePagesScrollPrevPage(boolean animate, RDGERenderer renderer) {
            Engine.current.setPage(Engine.current.page - 1);
        }

        @Implementation
        protected void nativePagesSetScale(float px, float py, float scale, RDGERenderer renderer) {
            Engine.current.zoomTo(Engine.current.zoom * scale);
        }

        @Implementation
        protected void nativePagesZoomIn(float px, float py, RDGERenderer renderer) {
            Engine.current.zoomTo(2f);
        }

        @Implementation
        protected void nativePagesZoomOut(RDGERenderer renderer) {
            Engine.current.zoomTo(1f);
        }

        @Implementation
        protected int nativePagesGetPage(RDGERenderer renderer) {
            return Engine.current.page;
        }

        @Implementation
        protected void nativePagesSendInputEvent(int event, float x, float y, float scale, boolean wasUp,
                RDGERenderer renderer) {
            Engine.current.inputEvents[event]++;
        }

        @Implementation
        protected void nativePagesSetPage(int pageIndex, boolean animated, RDGERenderer renderer) {
            Engine.current.setPage(pageIndex);
        }
    }

    @Implements(CompositeView.class)
    public static class ShadowCompositeView extends ShadowPagesView {
        @Implementation
        protected boolean nativeSetPagesBaseOffsetPixelsY(int anchor, int offset, float px, RDGERenderer renderer) {
            return true;
        }

        @Implementation
        protected boolean nativeSetCarouselBaseOffsetPixelsY(int anchor, int offset, int layout, float px,
                RDGERenderer renderer) {
            Engine.current.carouselOffsetY = px;
            return true;
        }
    }
}
