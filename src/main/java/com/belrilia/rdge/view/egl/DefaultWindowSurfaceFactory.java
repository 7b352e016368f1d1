/*
 * Creates and destroys EGL window surfaces for a GLSurfaceView, logging each call. Creation passes
 * no attribute list, turns EGL_NO_SURFACE into null and only then checks for an EGL error, so
 * callers see null on failure. Destruction checks for an error only when eglDestroySurface returns
 * false. RDGEViewImplBase.RDGEWindowSurfaceFactory extends this class to notify the renderer
 * before a surface is destroyed.
 */
package com.belrilia.rdge.view.egl;

import android.opengl.GLSurfaceView;

import com.belrilia.rdge.util.BaseThreadLogger;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Provides a Default implementation of an Factory for creating the 
 * OpenGL ES EGLSurface objects necessary for binding the UI View to the 
 * native OpenGL ES Surface, Context and Rendering Thread.
 *
 */
public class DefaultWindowSurfaceFactory implements GLSurfaceView.EGLWindowSurfaceFactory
{
    //================================================================================
    // Embedded Logging
    //--------------------------------------------------------------------------------
    
    private static final String TAG = DefaultWindowSurfaceFactory.class.getSimpleName();
    private static final BaseThreadLogger.ThreadLogger logger = new BaseThreadLogger.ThreadLogger(TAG, true);
    private static final BaseThreadLogger.ThreadTracer tracer = new BaseThreadLogger.ThreadTracer(TAG, false);

    //================================================================================
    // Public Instance Method(s)
    //--------------------------------------------------------------------------------
    
    /* (non-Javadoc)
     * @see android.opengl.GLSurfaceView.EGLWindowSurfaceFactory#createWindowSurface(javax.microedition.khronos.egl.EGL10, javax.microedition.khronos.egl.EGLDisplay, javax.microedition.khronos.egl.EGLConfig, java.lang.Object)
     */
    @Override
    public EGLSurface createWindowSurface(EGL10 _egl10, EGLDisplay _eglDisplay, EGLConfig _eglConfig, Object _nativeWindow)
    {
        tracer.a("createWindowSurface( %1$s, %2$s, %3$s, %4$s )", _egl10, _eglDisplay, _eglConfig, _nativeWindow);
        
        // A null attribute list requests the window surface with EGL's default attributes.
        EGLSurface eglSurface = _egl10.eglCreateWindowSurface(_eglDisplay, _eglConfig, _nativeWindow, null);
        // Normalizing to null gives callers one value to test for failure.
        if (eglSurface == EGL10.EGL_NO_SURFACE)
        {
            eglSurface = null;
        }

        logger.i("eglCreateWindowSurface() = %1$s", eglSurface);

        // The EGL error is looked up only for a failed creation, and the null is still what this
        // method returns.
        if (eglSurface == null)
        {
            EGLUtil.checkEglError(logger, "eglCreateWindowSurface", _egl10);
        }

        return eglSurface;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.opengl.GLSurfaceView.EGLWindowSurfaceFactory#destroySurface(javax.microedition.khronos.egl.EGL10, javax.microedition.khronos.egl.EGLDisplay, javax.microedition.khronos.egl.EGLSurface)
     */
    @Override
    public void destroySurface(EGL10 _egl10, EGLDisplay _eglDisplay, EGLSurface _eglSurface)
    {
        logger.i("eglDestroySurface( %1$s, %2$s )", _eglDisplay, _eglSurface);

        // Error checking runs only when eglDestroySurface returns false.
        if (!_egl10.eglDestroySurface(_eglDisplay, _eglSurface))
        {
            EGLUtil.checkEglError(logger, "eglDestroySurface", _egl10);
        }
    }
}
