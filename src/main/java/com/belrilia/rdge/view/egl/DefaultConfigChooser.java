package com.belrilia.rdge.view.egl;

import com.belrilia.rdge.util.BaseThreadLogger;

/**
 * Always uses best-match. Translucent requests RGBA 8888, otherwise RGB 565 with alpha 0, which
 * reports no translucency.
 */
public class DefaultConfigChooser extends ComponentSizeConfigChooser
{

    private static final BaseThreadLogger.ThreadTracer tracer = new BaseThreadLogger.ThreadTracer(DefaultConfigChooser.class.getSimpleName(), false);
    
    /**
     * Instantiates a new EGL Config Chooser that picks specific values for each of the color bits, stencil bits and depth bits, if possible.
     *
     * @param _translucent whether or not to support an alpha channel to the buffer
     * @param _depth Size (# of bits) to request for the Depth buffer (Set to 0 to disable, or ComponentSizeConfigChooser.DONTCARE for none)
     * @param _stencil Size (# of bits) to request for the Stencil buffer (Set to 0 to disable, or ComponentSizeConfigChooser.DONTCARE for none)
     * @param _useGLES2X Use the more restrictive OpenGL ES v2.0 Config rules?
     */
    public DefaultConfigChooser(boolean _translucent, int _depth, int _stencil, boolean _useGLES2X)
    {
        // A negative config index selects the closest match.
        this(_translucent, _depth, _stencil, _useGLES2X, Integer.MIN_VALUE);
    }
    
    /**
     * Instantiates a new EGL Config Chooser that picks specific values for each of the color bits, stencil bits and depth bits, if possible.
     *
     * @param _translucent whether or not to support an alpha channel to the buffer
     * @param _depth Size (# of bits) to request for the Depth buffer (Set to 0 to disable, or ComponentSizeConfigChooser.DONTCARE for none)
     * @param _stencil Size (# of bits) to request for the Stencil buffer (Set to 0 to disable, or ComponentSizeConfigChooser.DONTCARE for none)
     * @param _useGLES2X Use the more restrictive OpenGL ES v2.0 Config rules?
     * @param _configIdx Index of the matching configuration to return; out-of-range values select the first match.
     */
    public DefaultConfigChooser(boolean _translucent, int _depth, int _stencil, boolean _useGLES2X, int _configIdx)
    {
        // An alpha of 0 stays in the spec as a minimum. In best-match mode it also penalises
        // configs that carry alpha bits.
        super(true, 
              (_translucent ? 8 : 5), 
              (_translucent ? 8 : 6), 
              (_translucent ? 8 : 5), 
              (_translucent ? 8 : 0), 
              _depth, 
              _stencil, 
              _useGLES2X, 
              _configIdx);
        tracer.a("DefaultConfigChooser( translucent=%1$s, depth=%2$s, stencil=%3$s, useGLES2X=%4$s, configIdx=%5$s )", _translucent, _depth, _stencil, _useGLES2X, _configIdx);
    }
}
