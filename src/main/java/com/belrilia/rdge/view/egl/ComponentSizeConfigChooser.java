package com.belrilia.rdge.view.egl;

import com.belrilia.rdge.util.BaseThreadLogger;
import com.belrilia.rdge.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * An EGL config chooser that allows the user to specify a specific value or minimum value for each
 * of the color bits, stencil bits and depth bits.
 */
public class ComponentSizeConfigChooser extends BaseConfigChooser
{
    //================================================================================
    // Embedded Logging & Tracing
    //--------------------------------------------------------------------------------

    private static final String TAG = ComponentSizeConfigChooser.class.getSimpleName();
    private static final BaseThreadLogger.ThreadLogger logger = new BaseThreadLogger.ThreadLogger(TAG, true);
    private static final BaseThreadLogger.ThreadTracer tracer = new BaseThreadLogger.ThreadTracer(TAG, false);

    /**
     * Sentinel for "not specified". Such a component is left out of the spec and skipped during
     * filtering.
     */
    public static final int DONTCARE = Integer.MIN_VALUE;   // Pass as arguments to the Constructor

    private final int mRedSize;
    private final int mGreenSize;
    private final int mBlueSize;
    private final int mAlphaSize;
    
    private final int mDepthSize;
    private final int mStencilSize;
    private final boolean mAllowBestMatch;
    
    private final int mConfigIdx;

    public ComponentSizeConfigChooser(boolean _allowBestMatch,
                                      int _redSize,
                                      int _greenSize,
                                      int _blueSize,
                                      int _alphaSize,
                                      int _depthSize,
                                      int _stencilSize,
                                      boolean _useGLES2X)
    {
        // A negative config index always selects the first match.
        this(_allowBestMatch, _redSize, _greenSize, _blueSize, _alphaSize, _depthSize, _stencilSize, _useGLES2X, Integer.MIN_VALUE);
    }

    /**
     * Instantiates a new EGL Config Chooser that picks specific values for each of the color bits, stencil bits and depth bits, if possible.
     *
     * @param _allowBestMatch   ALlow a "best match" against the four constants chosen.
     * @param _redSize          Size (# of bits) to request for the Red buffer
     * @param _greenSize        Size (# of bits) to request for the Green buffer
     * @param _blueSize         Size (# of bits) to request for the Blue buffer
     * @param _alphaSize        Size (# of bits) to request for the Alpha buffer
     * @param _depthSize        Size (# of bits) to request for the Depth buffer (Set to 0 to disable, or ComponentSizeConfigChooser.DONTCARE for none)
     * @param _stencilSize      Size (# of bits) to request for the Stencil buffer (Set to 0 to disable, or ComponentSizeConfigChooser.DONTCARE for none)
     * @param _useGLES2X        Use the more restrictive OpenGL ES v2.0 Config rules?
     */
    public ComponentSizeConfigChooser(boolean _allowBestMatch, 
                                      int _redSize, 
                                      int _greenSize, 
                                      int _blueSize,
                                      int _alphaSize,
                                      int _depthSize, 
                                      int _stencilSize,
                                      boolean _useGLES2X,
                                      int _configIdx)
    {
        // Translucency is wanted only when the alpha size is positive. Both 0 and DONTCARE give
        // false.
        super(buildConfigSpec(_redSize, _greenSize, _blueSize, _alphaSize, _depthSize, _stencilSize, _useGLES2X), _alphaSize > 0);
        tracer.a("ComponentSizeConfigChooser( allowBestMatch=%1$s, "
                                                   + "redSize=%2$s, "
                                                   + "greenSize=%3$s, "
                                                   + "blueSize=%4$s, "
                                                   + "alphaSize=%5$s, "
                                                   + "depthSize=%6$s, "
                                                   + "stencilSize=%7$s, "
                                                   + "useGLES2X=%8$s"
                                                + " )",
                                                _allowBestMatch,
                                                _redSize,
                                                _greenSize,
                                                _blueSize,
                                                _alphaSize,
                                                _depthSize,
                                                _stencilSize,
                                                _useGLES2X);
        this.mAllowBestMatch = _allowBestMatch;
        this.mRedSize = _redSize;
        this.mGreenSize = _greenSize;
        this.mBlueSize = _blueSize;
        this.mAlphaSize = _alphaSize;

        this.mDepthSize = _depthSize;
        this.mStencilSize = _stencilSize;

        this.mConfigIdx = _configIdx;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 _egl, EGLDisplay _display, EGLConfig[] _configs)
    {
        tracer.a("chooseConfig( egl=%1$s, display=%2$s, configs=%3$s )", _egl, _display, (Object[]) _configs);

        // Go through all of the reported EGL _configs, and build the list of Configs that match
        // values specified by the user
        List<MatchingConfig> matchedConfigs = new ArrayList<MatchingConfig>(_configs.length);

        for (EGLConfig config : _configs)
        {
            final int configId = this.findConfigAttrib(_egl, _display, config, EGL10.EGL_CONFIG_ID, -1);
            final int surfaceType = this.findConfigAttrib(_egl, _display, config, EGL10.EGL_SURFACE_TYPE, 0);

            // Only consider configs that support window surfaces
            if ((surfaceType & EGL10.EGL_WINDOW_BIT) == 0)
            {
                continue;
            }

            final int config_caveat = this.findConfigAttrib(_egl, _display, config, EGL10.EGL_CONFIG_CAVEAT, EGL10.EGL_NONE);
            if (config_caveat == EGL10.EGL_SLOW_CONFIG)
            {
                // disqualify!
                logger.w("EGLConfig with ID=%d will not be used because it is an EGL_SLOW_CONFIG", configId);
                continue;
            }
            else if (config_caveat != EGL10.EGL_NONE && config_caveat != EGL10.EGL_NON_CONFORMANT_CONFIG)
            {
                // just let it through!
                logger.w("For EGLConfig with ID=%d, unrecognized config caveat %d (0x%x)", configId, config_caveat, config_caveat);
            }

            // Check for match in _depthSize
            if (this.mDepthSize != DONTCARE)
            {
                final int d = this.findConfigAttrib(_egl, _display, config, EGL10.EGL_DEPTH_SIZE, 0);

                // eglChooseConfig already treats sizes as minimums, so this check mainly guards
                // drivers that return looser results. More bits are rejected only in exact mode.
                if (d < this.mDepthSize)
                {
                    continue;
                }

                if (!this.mAllowBestMatch && (d > this.mDepthSize))
                {
                    continue;
                }
            }

            // Check for match in _stencilSize
            if (this.mStencilSize != DONTCARE)
            {
                final int s = this.findConfigAttrib(_egl, _display, config, EGL10.EGL_STENCIL_SIZE, 0);

                if (s < this.mStencilSize)
                {
                    continue;
                }

                if (!this.mAllowBestMatch && (s > this.mStencilSize))
                {
                    continue;
                }
            }

            // Calculate the "match distance" based on red, green, blue and alpha match
            final int r = this.findConfigAttrib(_egl, _display, config, EGL10.EGL_RED_SIZE, 0);
            final int g = this.findConfigAttrib(_egl, _display, config, EGL10.EGL_GREEN_SIZE, 0);
            final int b = this.findConfigAttrib(_egl, _display, config, EGL10.EGL_BLUE_SIZE, 0);

            int distance = 0;

            // Only resort to calculating the distance if we are allowing best-match
            if (this.mAllowBestMatch)
            {
                // Example: requesting 5/6/5 with a config of 8/8/8 gives 3+2+3 = 8. A requested
                // alpha of 0 with 8 alpha bits adds 8 more.
                distance = Math.abs(r - this.mRedSize) + Math.abs(g - this.mGreenSize) + Math.abs(b - this.mBlueSize);

                if (this.mAlphaSize != DONTCARE)
                {
                    final int a = this.findConfigAttrib(_egl, _display, config, EGL10.EGL_ALPHA_SIZE, 0);
                    distance += Math.abs(a - this.mAlphaSize);
                }
            }
            else
            {
                // We ALWAYS go with the specific "mRed, mGreen, mBlue, mAlpha" combination given by the user (no best match allowed)
                distance = ((r == this.mRedSize) && (g == this.mGreenSize) && (b == this.mBlueSize)
                    ? ((this.mAlphaSize == DONTCARE) || (this.mAlphaSize == this.findConfigAttrib(_egl, _display, config, EGL10.EGL_ALPHA_SIZE, 0))
                        ? 0
                        : -1)
                    : -1);
            }

            // We do NOT add it to the list if we are using exact-match routines and the distance is not zero
            if (this.mAllowBestMatch || (distance == 0))
            {
                matchedConfigs.add(new MatchingConfig(distance, config));
            }

        } // end for

        // Ascending distance puts the closest config first. The sort is stable, so ties keep the
        // order EGL reported.
        Collections.sort(matchedConfigs);

        int logLevel = Log.VERBOSE;
        logger.l(logLevel, "Found %1$s potential matching EGLConfigs:", matchedConfigs.size());

        for (MatchingConfig config : matchedConfigs)
        {
            logger.l(logLevel, "\t[match distance = %1$s]", config.mDistance);
            EGLUtil.printConfig(logger, logLevel, _egl, _display, config.mEGLConfig);
        }

        // If nothing matches, just return null
        return (matchedConfigs.size() == 0
            ? null
            : matchedConfigs.get(((this.mConfigIdx >= 0) && (this.mConfigIdx < matchedConfigs.size()) ? this.mConfigIdx : 0)).mEGLConfig);
    }

    /**
     * Builds attribute/value pairs ending in EGL_NONE. Example: 5/6/5, alpha 0, depth 16, stencil
     * DONTCARE with GLES2 gives 8 pairs plus the terminator, 17 ints.
     */
    private static final int[] buildConfigSpec(int _r, int _g, int _b, int _a, int _d, int _s, boolean _useGLES2X)
    {
        List<Integer> configSpecAsList = new ArrayList<Integer>(32);

        configSpecAsList.add(EGL10.EGL_RED_SIZE);
        configSpecAsList.add(_r);

        configSpecAsList.add(EGL10.EGL_GREEN_SIZE);
        configSpecAsList.add(_g);

        configSpecAsList.add(EGL10.EGL_BLUE_SIZE);
        configSpecAsList.add(_b);

        if (_a != DONTCARE)
        {
            configSpecAsList.add(EGL10.EGL_ALPHA_SIZE);
            configSpecAsList.add(_a);
        }

        if (_d != DONTCARE)
        {
            configSpecAsList.add(EGL10.EGL_DEPTH_SIZE);
            configSpecAsList.add(_d);
        }

        if (_s != DONTCARE)
        {
            configSpecAsList.add(EGL10.EGL_STENCIL_SIZE);
            configSpecAsList.add(_s);
        }

        // No multisampling
        configSpecAsList.add(EGL10.EGL_SAMPLE_BUFFERS);
        configSpecAsList.add(0);

        configSpecAsList.add(EGL10.EGL_SAMPLES);
        configSpecAsList.add(0);

        if (_useGLES2X)
        {
            // Require configs renderable with OpenGL ES 2.0
            configSpecAsList.add(EGL10.EGL_RENDERABLE_TYPE);
            configSpecAsList.add(EGL_OPENGL_ES2_BIT);
        }

        configSpecAsList.add(EGL10.EGL_NONE);

        int i = 0;
        int[] configSpecAsArray = new int[configSpecAsList.size()];

        for (Integer param : configSpecAsList)
        {
            configSpecAsArray[i++] = param.intValue();
        }

        return configSpecAsArray;
    }

    private static final class MatchingConfig implements Comparable<MatchingConfig>
    {
        public final int mDistance;
        public final EGLConfig mEGLConfig;

        public MatchingConfig(int _distance, EGLConfig _eglConfig)
        {
            this.mDistance = _distance;
            this.mEGLConfig = _eglConfig;
        }

        /* (non-Javadoc)
         * @see java.lang.Comparable#compareTo(java.lang.Object)
         */
        @Override
        public int compareTo(MatchingConfig another)
        {
            // Distances are small non-negative bit counts, so subtraction gives a correct sign.
            return (this.mDistance - another.mDistance);
        }
    }
}
