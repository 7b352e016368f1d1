/*
 * STAND-IN for the device's EGL (the EGL10 binding com.google.android.gles_jni.EGLImpl and the
 * driver under its natives), for the host. android-all's class calls natives the host lacks, and
 * Robolectric cannot shadow it (javax.microedition.khronos.egl, which makes it, loads outside the
 * sandbox), so this one comes first on the host's class path in its place: EGLContext.getEGL()
 * returns it, and EGL10's EGL_NO_* constants are its handles (EGLContextImpl beside it).
 * It keeps real state: the default display, initialized or not; the contexts and window surfaces
 * made and not yet destroyed (one surface a native window); what each thread has current; and each
 * thread's error, set by every call as EGL sets it (EGL_BAD_DISPLAY, EGL_NOT_INITIALIZED,
 * EGL_BAD_CONFIG, EGL_BAD_CONTEXT, EGL_BAD_SURFACE, EGL_BAD_MATCH, EGL_BAD_ACCESS, EGL_BAD_ALLOC,
 * EGL_BAD_ATTRIBUTE, EGL_BAD_NATIVE_WINDOW) and read once by eglGetError. eglChooseConfig and
 * eglGetConfigAttrib answer from the device's four configs below (sizes at least, bit masks
 * contained, other attributes exact; matches in list order). The calls the engine does not make
 * throw UnsupportedOperationException. It loads no android class (EGL14's constants are compiled in):
 * those live in Robolectric's sandbox.
 */
package com.google.android.gles_jni;

import android.opengl.EGL14;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {
    private static final long DISPLAY = 1;
    private static final int WINDOW_AND_PBUFFER = EGL_WINDOW_BIT | EGL_PBUFFER_BIT;
    private static final int ES1_AND_ES2 = EGL14.EGL_OPENGL_ES_BIT | EGL14.EGL_OPENGL_ES2_BIT;

    /** The attributes that differ between the device's configs, one column each in CONFIGS. */
    private static final int[] COLUMNS = { EGL_CONFIG_ID, EGL_BUFFER_SIZE, EGL_RED_SIZE, EGL_GREEN_SIZE,
            EGL_BLUE_SIZE, EGL_ALPHA_SIZE, EGL_DEPTH_SIZE, EGL_STENCIL_SIZE, EGL_SURFACE_TYPE, EGL_NATIVE_VISUAL_ID };
    /** RGB565 and RGBA8888 window configs, and an RGBA8888 one for pbuffers only. */
    private static final int[][] CONFIGS = { { 1, 16, 5, 6, 5, 0, 16, 0, WINDOW_AND_PBUFFER, 4 },
            { 2, 32, 8, 8, 8, 8, 16, 0, WINDOW_AND_PBUFFER, 1 }, { 3, 32, 8, 8, 8, 8, 24, 8, WINDOW_AND_PBUFFER, 1 },
            { 4, 32, 8, 8, 8, 8, 24, 8, EGL_PBUFFER_BIT, 1 } };
    /** The attributes every config has alike, as attribute, value pairs. */
    private static final int[] COMMON = { EGL_CONFIG_CAVEAT, EGL_NONE, EGL_LEVEL, 0, EGL_MAX_PBUFFER_WIDTH, 4096,
            EGL_MAX_PBUFFER_HEIGHT, 4096, EGL_MAX_PBUFFER_PIXELS, 4096 * 4096, EGL_NATIVE_RENDERABLE, 0,
            EGL_NATIVE_VISUAL_TYPE, 0, EGL_SAMPLES, 0, EGL_SAMPLE_BUFFERS, 0, EGL_TRANSPARENT_TYPE, EGL_NONE,
            EGL_TRANSPARENT_RED_VALUE, 0, EGL_TRANSPARENT_GREEN_VALUE, 0, EGL_TRANSPARENT_BLUE_VALUE, 0,
            EGL14.EGL_BIND_TO_TEXTURE_RGB, 0, EGL14.EGL_BIND_TO_TEXTURE_RGBA, 0, EGL14.EGL_MIN_SWAP_INTERVAL, 0,
            EGL14.EGL_MAX_SWAP_INTERVAL, 1, EGL_LUMINANCE_SIZE, 0, EGL_ALPHA_MASK_SIZE, 0, EGL_COLOR_BUFFER_TYPE,
            EGL_RGB_BUFFER, EGL_RENDERABLE_TYPE, ES1_AND_ES2, EGL14.EGL_CONFORMANT, ES1_AND_ES2 };

    /** A context or window surface that is made and not destroyed. */
    private static final class Made {
        final int config;
        final Object window;
        Thread currentTo;

        Made(int config, Object window) {
            this.config = config;
            this.window = window;
        }
    }

    private static boolean sInitialized;
    private static long sLastHandle = DISPLAY;
    private static final Map<Long, Made> sContexts = new HashMap<Long, Made>();
    private static final Map<Long, Made> sSurfaces = new HashMap<Long, Made>();
    /** The calling thread's current draw surface, read surface and context. */
    private static final ThreadLocal<long[]> sCurrent = new ThreadLocal<long[]>();
    private static final ThreadLocal<Integer> sError = new ThreadLocal<Integer>();

    private static boolean done(int error) {
        sError.set(error);
        return error == EGL_SUCCESS;
    }

    private static long handle(EGLDisplay display) {
        return display instanceof EGLDisplayImpl ? ((EGLDisplayImpl) display).mEGLDisplay : 0;
    }

    private static long handle(EGLContext context) {
        return context instanceof EGLContextImpl ? ((EGLContextImpl) context).mEGLContext : 0;
    }

    private static long handle(EGLSurface surface) {
        return surface instanceof EGLSurfaceImpl ? ((EGLSurfaceImpl) surface).mEGLSurface : 0;
    }

    private static int checkDisplay(EGLDisplay display) {
        if (handle(display) != DISPLAY)
            return EGL_BAD_DISPLAY;
        return sInitialized ? EGL_SUCCESS : EGL_NOT_INITIALIZED;
    }

    /** The config's index in CONFIGS, or -1 for no config of this device. */
    private static int config(EGLConfig config) {
        long id = config instanceof EGLConfigImpl ? ((EGLConfigImpl) config).get() : 0;
        return id >= 1 && id <= CONFIGS.length ? (int) id - 1 : -1;
    }

    /** The config's value of the attribute, or null for no config attribute. */
    private static Integer attribute(int config, int attribute) {
        for (int i = 0; i < COLUMNS.length; i++)
            if (COLUMNS[i] == attribute)
                return CONFIGS[config][i];
        for (int i = 0; i < COMMON.length; i += 2)
            if (COMMON[i] == attribute)
                return COMMON[i + 1];
        return null;
    }

    private static boolean matches(int config, int attribute, int wanted) {
        int value = attribute(config, attribute);
        switch (attribute) {
        case EGL_SURFACE_TYPE:
        case EGL_RENDERABLE_TYPE:
        case EGL14.EGL_CONFORMANT:
            return (value & wanted) == wanted;
        case EGL_BUFFER_SIZE:
        case EGL_RED_SIZE:
        case EGL_GREEN_SIZE:
        case EGL_BLUE_SIZE:
        case EGL_ALPHA_SIZE:
        case EGL_DEPTH_SIZE:
        case EGL_STENCIL_SIZE:
        case EGL_SAMPLES:
        case EGL_SAMPLE_BUFFERS:
        case EGL_LUMINANCE_SIZE:
        case EGL_ALPHA_MASK_SIZE:
            return value >= wanted;
        default:
            return value == wanted;
        }
    }

    private static boolean busy(Made made) {
        return made != null && made.currentTo != null && made.currentTo != Thread.currentThread();
    }

    private static void release(long handle) {
        Made made = sContexts.containsKey(handle) ? sContexts.get(handle) : sSurfaces.get(handle);
        if (made != null && made.currentTo == Thread.currentThread())
            made.currentTo = null;
    }

    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        synchronized (EGLImpl.class) {
            done(EGL_SUCCESS);
            return nativeDisplay == EGL_DEFAULT_DISPLAY ? new EGLDisplayImpl(DISPLAY) : EGL_NO_DISPLAY;
        }
    }

    public boolean eglInitialize(EGLDisplay display, int[] version) {
        synchronized (EGLImpl.class) {
            if (handle(display) != DISPLAY)
                return done(EGL_BAD_DISPLAY);
            sInitialized = true;
            if (version != null) {
                version[0] = 1;
                version[1] = 4;
            }
            return done(EGL_SUCCESS);
        }
    }

    /** Every context and surface of the display goes; what a thread has current stays so until released. */
    public boolean eglTerminate(EGLDisplay display) {
        synchronized (EGLImpl.class) {
            if (handle(display) != DISPLAY)
                return done(EGL_BAD_DISPLAY);
            sInitialized = false;
            sContexts.clear();
            sSurfaces.clear();
            return done(EGL_SUCCESS);
        }
    }

    public boolean eglChooseConfig(EGLDisplay display, int[] spec, EGLConfig[] configs, int size, int[] num) {
        synchronized (EGLImpl.class) {
            int error = checkDisplay(display);
            if (error != EGL_SUCCESS)
                return done(error);
            Map<Integer, Integer> wanted = new HashMap<Integer, Integer>();
            wanted.put(EGL_SURFACE_TYPE, EGL_WINDOW_BIT);
            wanted.put(EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES_BIT);
            // Every listed attribute joins the match here, while EGL lets EGL_CONFIG_ID alone
            // decide and ignores EGL_MAX_PBUFFER_WIDTH, EGL_MAX_PBUFFER_HEIGHT,
            // EGL_MAX_PBUFFER_PIXELS and EGL_NATIVE_VISUAL_ID; here each of them must equal the
            // config's value.
            for (int i = 0; spec != null && spec[i] != EGL_NONE; i += 2) {
                // EGL_MATCH_NATIVE_PIXMAP, which EGL 1.4 accepts in eglChooseConfig, is in neither
                // table, so it gets EGL_BAD_ATTRIBUTE here.
                if (attribute(0, spec[i]) == null)
                    return done(EGL_BAD_ATTRIBUTE);
                wanted.put(spec[i], spec[i + 1]);
            }
            num[0] = 0;
            for (int c = 0; c < CONFIGS.length && (configs == null || num[0] < size); c++) {
                boolean match = true;
                for (Map.Entry<Integer, Integer> want : wanted.entrySet())
                    match &= want.getValue() == -1 /* EGL_DONT_CARE */ || matches(c, want.getKey(), want.getValue());
                if (match && configs != null)
                    configs[num[0]] = new EGLConfigImpl(c + 1);
                if (match)
                    num[0]++;
            }
            return done(EGL_SUCCESS);
        }
    }

    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        synchronized (EGLImpl.class) {
            int error = checkDisplay(display);
            if (error != EGL_SUCCESS)
                return done(error);
            int c = config(config);
            if (c < 0)
                return done(EGL_BAD_CONFIG);
            Integer answer = attribute(c, attribute);
            if (answer == null)
                return done(EGL_BAD_ATTRIBUTE);
            value[0] = answer;
            return done(EGL_SUCCESS);
        }
    }

    /** An OpenGL ES 1 context, or the EGL_CONTEXT_CLIENT_VERSION the attributes ask (1 or 2). */
    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attributes) {
        synchronized (EGLImpl.class) {
            int error = checkDisplay(display), c = config(config);
            if (error == EGL_SUCCESS && c < 0)
                error = EGL_BAD_CONFIG;
            else if (error == EGL_SUCCESS && handle(share) != 0 && !sContexts.containsKey(handle(share)))
                error = EGL_BAD_CONTEXT;
            for (int i = 0; error == EGL_SUCCESS && attributes != null && attributes[i] != EGL_NONE; i += 2) {
                if (attributes[i] != EGL14.EGL_CONTEXT_CLIENT_VERSION)
                    error = EGL_BAD_ATTRIBUTE;
                else if (attributes[i + 1] < 1 || attributes[i + 1] > 2)
                    error = EGL_BAD_MATCH;
            }
            if (!done(error))
                return EGL_NO_CONTEXT;
            sContexts.put(++sLastHandle, new Made(c, null));
            return new EGLContextImpl(sLastHandle);
        }
    }

    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        synchronized (EGLImpl.class) {
            int error = checkDisplay(display);
            if (error == EGL_SUCCESS && sContexts.remove(handle(context)) == null)
                error = EGL_BAD_CONTEXT;
            return done(error);
        }
    }

    /** The window is the SurfaceView, SurfaceHolder or Surface given; it has one EGL surface at a time. */
    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attributes) {
        synchronized (EGLImpl.class) {
            // The attribute list is never read, so an unknown window attribute passes here, where
            // EGL answers EGL_BAD_ATTRIBUTE.
            int error = checkDisplay(display), c = config(config);
            // A null window sets EGL_BAD_NATIVE_WINDOW and any other object is taken, while
            // Android's EGLImpl accepts only a Surface, SurfaceView, SurfaceHolder or
            // SurfaceTexture and throws UnsupportedOperationException for anything else, null
            // included.
            if (error == EGL_SUCCESS && c < 0)
                error = EGL_BAD_CONFIG;
            else if (error == EGL_SUCCESS && !matches(c, EGL_SURFACE_TYPE, EGL_WINDOW_BIT))
                error = EGL_BAD_MATCH;
            else if (error == EGL_SUCCESS && window == null)
                error = EGL_BAD_NATIVE_WINDOW;
            // Windows are told apart by object identity, so a SurfaceView and its own
            // SurfaceHolder count as two windows and each gets a surface, where on Android both
            // reach the same native window and the second gets EGL_BAD_ALLOC.
            for (Made surface : sSurfaces.values())
                if (error == EGL_SUCCESS && surface.window == window)
                    error = EGL_BAD_ALLOC;
            if (!done(error))
                return EGL_NO_SURFACE;
            sSurfaces.put(++sLastHandle, new Made(c, window));
            return new EGLSurfaceImpl(sLastHandle);
        }
    }

    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        synchronized (EGLImpl.class) {
            int error = checkDisplay(display);
            if (error == EGL_SUCCESS && sSurfaces.remove(handle(surface)) == null)
                error = EGL_BAD_SURFACE;
            return done(error);
        }
    }

    /** No context and no surfaces releases the thread's current ones. */
    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        synchronized (EGLImpl.class) {
            long d = handle(draw), r = handle(read), c = handle(context);
            Made drawn = sSurfaces.get(d), readFrom = sSurfaces.get(r), made = sContexts.get(c);
            int error = checkDisplay(display);
            if (c == 0 && d == 0 && r == 0 && error == EGL_NOT_INITIALIZED)
                error = EGL_SUCCESS;
            if (error != EGL_SUCCESS)
                return done(error);
            if (c == 0 ? d != 0 || r != 0 : d == 0 || r == 0)
                return done(EGL_BAD_MATCH);
            if (c != 0 && made == null)
                return done(EGL_BAD_CONTEXT);
            if (c != 0 && (drawn == null || readFrom == null))
                return done(EGL_BAD_SURFACE);
            if (busy(made) || busy(drawn) || busy(readFrom))
                return done(EGL_BAD_ACCESS);
            // Context and surfaces must share one config here, while EGL asks only for compatible
            // configs: a window surface of config 3 with a context of config 4, alike but for
            // surface type, works in EGL and gets EGL_BAD_MATCH here.
            if (c != 0 && (drawn.config != made.config || readFrom.config != made.config))
                return done(EGL_BAD_MATCH);
            long[] was = sCurrent.get();
            for (int i = 0; was != null && i < was.length; i++)
                release(was[i]);
            sCurrent.set(c == 0 ? null : new long[] { d, r, c });
            if (c != 0)
                made.currentTo = drawn.currentTo = readFrom.currentTo = Thread.currentThread();
            return done(EGL_SUCCESS);
        }
    }

    /** The surface must be the calling thread's current draw surface. */
    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        synchronized (EGLImpl.class) {
            int error = checkDisplay(display);
            long[] current = sCurrent.get();
            // Success shows nothing, since unlike EGL no color buffer is posted to the native
            // window.
            if (error == EGL_SUCCESS && (!sSurfaces.containsKey(handle(surface)) || current == null
                    || current[0] != handle(surface)))
                error = EGL_BAD_SURFACE;
            return done(error);
        }
    }

    public int eglGetError() {
        Integer error = sError.get();
        sError.set(EGL_SUCCESS);
        return error == null ? EGL_SUCCESS : error;
    }

    private static UnsupportedOperationException notMade() {
        return new UnsupportedOperationException("the engine makes no such EGL call; the host's EGL has none");
    }

    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] num) {
        throw notMade();
    }

    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attributes) {
        throw notMade();
    }

    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attributes) {
        throw notMade();
    }

    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) {
        throw notMade();
    }

    public EGLContext eglGetCurrentContext() {
        throw notMade();
    }

    public EGLDisplay eglGetCurrentDisplay() {
        throw notMade();
    }

    public EGLSurface eglGetCurrentSurface(int readDraw) {
        throw notMade();
    }

    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        throw notMade();
    }

    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        throw notMade();
    }

    public String eglQueryString(EGLDisplay display, int name) {
        throw notMade();
    }

    public boolean eglReleaseThread() {
        throw notMade();
    }

    public boolean eglWaitGL() {
        throw notMade();
    }

    public boolean eglWaitNative(int engine, Object bindTarget) {
        throw notMade();
    }
}
