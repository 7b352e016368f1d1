package com.belrilia.rdge.view.egl;

import android.opengl.GLSurfaceView;

/**
 * EGL config chooser that also reports whether a translucent surface is wanted.
 */
public interface EGLConfigChooser extends GLSurfaceView.EGLConfigChooser
{
    /**
     * True when the view should set a translucent surface format.
     */
    boolean getWantTranslucency();
}
