/*
 * Implements the two-pass EGL config query shared by concrete choosers. It first asks EGL how many
 * configs match the stored spec, then fetches that many and passes them to the subclass's
 * three-argument chooseConfig to pick one. A count of zero or less, or a null pick, raises
 * RuntimeException; otherwise the chosen config is logged verbosely and returned. Subclasses read
 * attributes of each candidate through findConfigAttrib, and the translucency flag fixed at
 * construction is reported through getWantTranslucency.
 */
package com.belrilia.rdge.view.egl;

import com.belrilia.rdge.util.BaseThreadLogger;
import com.belrilia.rdge.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Base EGL config chooser that queries all configs matching a config spec
 * and lets subclasses pick one of them.
 */
public abstract class BaseConfigChooser implements EGLConfigChooser
{
    //================================================================================
    // Embedded Logging
    //--------------------------------------------------------------------------------

    private static final String TAG = BaseConfigChooser.class.getSimpleName();
    private static final BaseThreadLogger.ThreadLogger logger = new BaseThreadLogger.ThreadLogger(TAG, true);

    private static final BaseThreadLogger.ThreadTracer tracer = new BaseThreadLogger.ThreadTracer(TAG, false);

    //================================================================================
    // Fields
    //--------------------------------------------------------------------------------

    private final int[] mTempValueHolder = new int[1];

    /**
     * Value for EGL_RENDERABLE_TYPE that subclasses put in the spec to require configs renderable
     * with OpenGL ES 2.0.
     */
    protected static final int EGL_OPENGL_ES2_BIT = 4;

    protected final int[] mConfigSpec;
    private final boolean mTranslucent;

    //================================================================================
    // Property Accessors
    //--------------------------------------------------------------------------------

    @Override
    public boolean getWantTranslucency() { return this.mTranslucent; }
    
    //================================================================================
    // Public Instance Method(s)
    //--------------------------------------------------------------------------------

    public BaseConfigChooser(int[] _configSpec, boolean _translucent)
    {
        tracer.a("BaseConfigChooser( configSpec=%1$s )", new Object[] { _configSpec });
        // Cloning keeps later changes to the caller's array from altering the spec used by
        // chooseConfig.
        this.mConfigSpec = _configSpec.clone();
        this.mTranslucent = _translucent;
    }

    /* (non-Javadoc)
     * @see com.belrilia.rdge.view.egl.EGLConfigChooser#chooseConfig(javax.microedition.khronos.egl.EGL10, javax.microedition.khronos.egl.EGLDisplay)
     */
    @Override
    public EGLConfig chooseConfig(EGL10 _egl, EGLDisplay _display)
    {
        tracer.a("chooseConfig( egl=%1$s, display=%2$s )", _egl, _display);

        int[] numConfigHolder = new int[1];
        // The first call passes a null array and size 0 only to learn how many configs match.
        _egl.eglChooseConfig(_display, this.mConfigSpec, null, 0, numConfigHolder);

        int numConfigs = numConfigHolder[0];
        if (numConfigs <= 0)
        {
            throw new RuntimeException(TAG + " No configs match configSpec");
        }

        EGLConfig[] configs = new EGLConfig[numConfigs];

        // The second call fills an array sized from that count, with the same spec.
        _egl.eglChooseConfig(_display, this.mConfigSpec, configs, numConfigs, numConfigHolder);
        EGLConfig config = this.chooseConfig(_egl, _display, configs);

        if (config == null)
        {
            throw new RuntimeException(TAG + " No config chosen");
        }

        logger.v("EGL config chosen:");
        EGLUtil.printConfig(logger, Log.VERBOSE, _egl, _display, config);

        return config;
    }

    protected abstract EGLConfig chooseConfig(EGL10 _egl, EGLDisplay _display, EGLConfig[] _configs);

    protected int findConfigAttrib(EGL10 _egl, EGLDisplay _display, EGLConfig _config, int _attribute, int _defaultValue)
    {
        tracer.a("findConfigAttrib( egl=%1$s, display=%2$s, config=%3$s, attribute=%4$s, defaultValue=%5$s )", _egl, _display, _config, _attribute, _defaultValue);

        // Falls back to the default when eglGetConfigAttrib reports failure; for example, a depth
        // query with default 0 yields 0 on failure. Every lookup reads through the one shared slot
        // mTempValueHolder.
        return (_egl.eglGetConfigAttrib(_display, _config, _attribute, this.mTempValueHolder)
            ? this.mTempValueHolder[0]
            : _defaultValue);
    }
}
