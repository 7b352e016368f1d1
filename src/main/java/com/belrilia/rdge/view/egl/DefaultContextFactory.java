/*
 * Creates and destroys EGL contexts for a GLSurfaceView, choosing OpenGL ES 1.x or 2.x at
 * construction. For 2.x an attribute list requesting client version 2 goes to eglCreateContext.
 * For 1.x a null list is passed, leaving the version to EGL's default. Creation is bracketed by
 * EGLUtil.Check calls, and the config used is logged at debug level. Each context is created
 * without a shared context.
 */
package com.belrilia.rdge.view.egl;

import android.opengl.GLSurfaceView;

import com.belrilia.rdge.util.BaseThreadLogger;
import com.belrilia.rdge.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Provides a Default implementation of an Factory for creating the OpenGL ES EGLContext objects
 * necessary for wiring the UI View to the native OpenGL ES Surface, Context and Rendering Thread.
 */
public class DefaultContextFactory implements GLSurfaceView.EGLContextFactory
{
    //================================================================================
    // Embedded Logging
    //--------------------------------------------------------------------------------

    private static final String TAG = DefaultContextFactory.class.getSimpleName();
    private static final BaseThreadLogger.ThreadLogger logger = new BaseThreadLogger.ThreadLogger(TAG, true);

    /**
     * Attribute key for the requested client API version, paired with 2 in EGL_2_X_ATTRS.
     */
    private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    public static final int GLES_CONTEXT_VERSION_1_X = 0;
    public static final int GLES_CONTEXT_VERSION_2_X = 1;

    /**
     * Key/value pairs ending with EGL_NONE, which terminates an EGL attribute list.
     */
    private static final int[] EGL_2_X_ATTRS = new int[] {

        EGL_CONTEXT_CLIENT_VERSION
      , 2
      , EGL10.EGL_NONE
    };
    
    private final int[] mAttrs;

    //================================================================================
    // Public Instance Method(s)
    //--------------------------------------------------------------------------------

    public DefaultContextFactory(boolean _useGLES2X)
    {
        this(_useGLES2X 
            ? GLES_CONTEXT_VERSION_2_X 
            : GLES_CONTEXT_VERSION_1_X);
    }

    public DefaultContextFactory(int _contextVersion)
    {
        // Any other value, such as 2, is rejected, so mAttrs ends up as either the static 2.x list
        // or null.
        if (!(_contextVersion == GLES_CONTEXT_VERSION_1_X || _contextVersion == GLES_CONTEXT_VERSION_2_X))
        {
            throw new IllegalArgumentException("Unrecognized value passed for OpenGL ES 'contextVersion'");
        }

        // Every 2.x factory shares the same static array.
        this.mAttrs = (_contextVersion == GLES_CONTEXT_VERSION_2_X
            ? EGL_2_X_ATTRS
            : null);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.opengl.GLSurfaceView.EGLContextFactory#createContext(javax.microedition.khronos.egl.EGL10, javax.microedition.khronos.egl.EGLDisplay, javax.microedition.khronos.egl.EGLConfig)
     */
    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig)
    {
        // Checking before creation gives a separate label to any error state left by earlier EGL
        // calls.
        EGLUtil.Check("Before eglCreateContext", egl);

        EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, this.mAttrs);
        EGLUtil.Check("eglCreateContext", egl);

        logger.i("eglCreateContext() = %1$s", context);
        logger.d("EGLContext created using EGLConfig:");
        EGLUtil.printConfig(logger, Log.DEBUG, egl, display, eglConfig);

        return context;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.opengl.GLSurfaceView.EGLContextFactory#destroyContext(javax.microedition.khronos.egl.EGL10,
     * javax.microedition.khronos.egl.EGLDisplay, javax.microedition.khronos.egl.EGLContext)
     */
    @Override
    public void destroyContext(EGL10 _egl10, EGLDisplay _eglDisplay, EGLContext _eglContext)
    {
        logger.i("eglDestroyContext( %1$s, %2$s )", _eglDisplay, _eglContext);

        // Error checking runs only when eglDestroyContext returns false.
        if (!_egl10.eglDestroyContext(_eglDisplay, _eglContext))
        {
            EGLUtil.Check("eglDestroyContext", _egl10);
        }
    }
}
