/*
 * Lets several SurfaceViews share one EGL display, config and context and one HandlerThread. Each
 * surface callback queues its work on that thread. surfaceCreated sets up EGL on first use, makes
 * the view's window surface, calls onSurfaceCreated and adds the view to sLiveViews.
 * surfaceChanged passes the size to a live view, and surfaceDestroyed removes the view and
 * destroys its surface. sDrawFrames repeats every FRAME_MILLIS while sLiveViews is non-empty,
 * making each view current in turn before it draws and swaps. Initialize() must run before the
 * first surface is created, because setUpEGL calls its chooser and factory.
 */
package com.belrilia.rdge.view.egl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belrilia.rdge.util.BaseThreadLogger;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * A SurfaceView drawn through one EGL setup shared by every multi-view: one display, config and
 * context, made with the chooser and factory given to Initialize(), and one render thread that
 * runs the queued events and draws each live view in turn. Shutdown() releases them.
 */
public class EGLMultiView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = EGLMultiView.class.getSimpleName();
    private static final BaseThreadLogger.ThreadLogger logger = new BaseThreadLogger.ThreadLogger( TAG, true );
    /**
     * Delay in milliseconds before the next frame; drawing time adds to it, so 16 caps the rate
     * near 60 frames a second.
     */
    private static final long FRAME_MILLIS = 16;

    private static BaseConfigChooser sConfigChooser;
    private static GLSurfaceView.EGLContextFactory sContextFactory;
    private static final DefaultWindowSurfaceFactory sSurfaceFactory = new DefaultWindowSurfaceFactory();
    /**
     * sThread and sHandler are made lazily by handler() and cleared by Shutdown(), both under the
     * class lock; the EGL fields below are used only from Runnables on that thread.
     */
    private static HandlerThread sThread;
    private static Handler sHandler;
    private static EGL10 sEgl;
    private static EGLDisplay sDisplay;
    private static EGLConfig sConfig;
    private static EGLContext sContext;
    /** The views with a surface, drawn in this order; touched on the render thread only. */
    private static final Set<EGLMultiView> sLiveViews = new LinkedHashSet<EGLMultiView>();

    private GLSurfaceView.Renderer mRenderer;
    private EGLSurface mSurface;

    /**
     * Only stores the two objects; setUpEGL reads them when the first surface arrives, so a later
     * call does not change a context that already exists.
     */
    public static synchronized void Initialize( BaseConfigChooser configChooser, GLSurfaceView.EGLContextFactory contextFactory ) {
        sConfigChooser = configChooser;
        sContextFactory = contextFactory;
    }

    /**
     * Destroys the shared context and display on the render thread, then ends the thread.
     */
    public static synchronized void Shutdown() {
        if( sThread == null )
            return;
        // The teardown is posted before quitSafely, which still runs messages already due, this
        // one included; frame messages not yet due are dropped.
        sHandler.post( new Runnable() {
            public void run() {
                for( EGLMultiView view : sLiveViews )
                    view.destroySurface();
                sLiveViews.clear();
                tearDownEGL();
            }
        } );
        sThread.quitSafely();
        // With both fields null, the next handler() call starts a fresh thread, and since
        // tearDownEGL cleared sContext, setUpEGL builds a new context there.
        sThread = null;
        sHandler = null;
    }

    /**
     * Synchronized so two views queueing at once cannot each start a thread.
     */
    private static synchronized Handler handler() {
        if( sThread == null ) {
            sThread = new HandlerThread( TAG );
            sThread.start();
            sHandler = new Handler( sThread.getLooper() );
        }
        return sHandler;
    }

    public EGLMultiView( Context context ) {
        super( context );
        getHolder().addCallback( this );
    }

    public EGLMultiView( Context context, AttributeSet attrs ) {
        super( context, attrs );
        getHolder().addCallback( this );
    }

    public void setRenderer( GLSurfaceView.Renderer renderer ) {
        mRenderer = renderer;
    }

    /** Runs r on the shared render thread, before the next frame. */
    public void queueEvent( Runnable r ) {
        handler().post( r );
    }

    @Override
    public void surfaceCreated( final SurfaceHolder holder ) {
        // If any step fails, the view never joins sLiveViews, so surfaceChanged and the frame loop
        // skip it.
        queueEvent( new Runnable() {
            public void run() {
                if( !setUpEGL() || !createSurface( holder ) || !makeCurrent() )
                    return;
                mRenderer.onSurfaceCreated( gl(), sConfig );
                // The loop stops itself once sLiveViews is empty, so it is started only when the
                // first view joins; posting it while it already runs would start a second loop.
                if( sLiveViews.isEmpty() )
                    sHandler.postDelayed( sDrawFrames, FRAME_MILLIS );
                sLiveViews.add( EGLMultiView.this );
            }
        } );
    }

    @Override
    public void surfaceChanged( SurfaceHolder holder, int format, final int width, final int height ) {
        queueEvent( new Runnable() {
            public void run() {
                // Guards against a surfaceChanged that follows a surfaceCreated whose setup
                // failed.
                if( sLiveViews.contains( EGLMultiView.this ) && makeCurrent() )
                    mRenderer.onSurfaceChanged( gl(), width, height );
            }
        } );
    }

    @Override
    public void surfaceDestroyed( SurfaceHolder holder ) {
        queueEvent( new Runnable() {
            public void run() {
                sLiveViews.remove( EGLMultiView.this );
                destroySurface();
            }
        } );
    }

    private boolean createSurface( SurfaceHolder holder ) {
        mSurface = sSurfaceFactory.createWindowSurface( sEgl, sDisplay, sConfig, holder );
        return mSurface != null;
    }

    private void destroySurface() {
        if( mSurface != null ) {
            // Unbinds the context first so the surface is no longer current when it is destroyed.
            sEgl.eglMakeCurrent( sDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT );
            sSurfaceFactory.destroySurface( sEgl, sDisplay, mSurface );
            mSurface = null;
        }
    }

    /**
     * Binds the shared context to this view's surface for both drawing and reading; every renderer
     * call comes after this, because the views take turns with one context.
     */
    private boolean makeCurrent() {
        if( sEgl.eglMakeCurrent( sDisplay, mSurface, mSurface, sContext ) )
            return true;
        EGLUtil.checkEglError( logger, "eglMakeCurrent", sEgl );
        return false;
    }

    private void swapBuffers() {
        sEgl.eglSwapBuffers( sDisplay, mSurface );
    }

    private static GL10 gl() {
        return (GL10)sContext.getGL();
    }

    /** Makes the shared display, config and context on first use. */
    private static boolean setUpEGL() {
        // sContext doubles as the set-up flag: once it is non-null, later surfaces reuse the
        // display, config and context.
        if( sContext != null )
            return true;
        sEgl = (EGL10)EGLContext.getEGL();
        sDisplay = sEgl.eglGetDisplay( EGL10.EGL_DEFAULT_DISPLAY );
        // eglInitialize needs an array for the major and minor version, which is not read
        // afterwards.
        if( !sEgl.eglInitialize( sDisplay, new int[2] ) ) {
            EGLUtil.checkEglError( logger, "eglInitialize", sEgl );
            sDisplay = null;
            return false;
        }
        sConfig = sConfigChooser.chooseConfig( sEgl, sDisplay );
        sContext = sContextFactory.createContext( sEgl, sDisplay, sConfig );
        return sContext != null && sContext != EGL10.EGL_NO_CONTEXT;
    }

    private static void tearDownEGL() {
        if( sContext != null )
            sContextFactory.destroyContext( sEgl, sDisplay, sContext );
        if( sDisplay != null )
            sEgl.eglTerminate( sDisplay );
        // With sContext null again, the next surfaceCreated runs setUpEGL from scratch.
        sContext = null;
        sDisplay = null;
    }

    /** Draws every live view, then comes back one frame later while any view is left. */
    private static final Runnable sDrawFrames = new Runnable() {
        public void run() {
            for( EGLMultiView view : sLiveViews ) {
                if( view.makeCurrent() ) {
                    view.mRenderer.onDrawFrame( gl() );
                    view.swapBuffers();
                }
            }
            // The sHandler test ends the loop once Shutdown() has cleared the handler.
            if( !sLiveViews.isEmpty() && sHandler != null )
                sHandler.postDelayed( this, FRAME_MILLIS );
        }
    };
}
