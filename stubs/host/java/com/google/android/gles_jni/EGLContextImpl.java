/*
 * STAND-IN for the device's EGL context handle, beside the host's EGLImpl (see its top):
 * android-all's makes a GLImpl, whose class setup calls a native the host lacks. The GL it hands
 * out draws nothing: every GL10 call returns 0, false or null.
 */
package com.google.android.gles_jni;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public class EGLContextImpl extends EGLContext {
    /**
     * Implements GL10 alone, so a cast to GL11 or GL10Ext fails here, unlike Android's GLImpl,
     * which implements both.
     */
    private static final GL10 GL_NOTHING = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] { GL10.class }, (proxy, method, args) -> method.getName().equals("equals") ? proxy == args[0]
                    : method.getName().equals("hashCode") ? System.identityHashCode(proxy)
                    : method.getName().equals("toString") ? "GL10 of the host's EGL"
                    : method.getReturnType() == boolean.class ? Boolean.FALSE
                    : method.getReturnType() == int.class ? Integer.valueOf(0) : null);

    long mEGLContext;

    public EGLContextImpl(long context) {
        mEGLContext = context;
    }

    @Override
    public GL getGL() {
        return GL_NOTHING;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EGLContextImpl && ((EGLContextImpl) o).mEGLContext == mEGLContext;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(mEGLContext);
    }
}
