package com.belrilia.rdge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;

import com.belrilia.rdge.view.RDGEMultiView;
import com.belrilia.rdge.view.egl.DefaultConfigChooser;
import com.belrilia.rdge.view.egl.ComponentSizeConfigChooser;
import com.belrilia.rdge.view.egl.EGLUtil;
import com.belrilia.rdge.view.elements.RDGEScene;
import com.belrilia.rdge.view.elements.RDGETextBox;
import com.belrilia.rdge.view.gles20.ShaderProgram;
import com.bn.nook.rdrpcommon.R;
import com.welnora.barnesandnoble.nook.Player;
import com.welnora.barnesandnoble.nook.view.CompositeView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.egl.EGLConfig;

import stubs.engine.Engine;
import stubs.host.Gestures;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    private RDGEApp app;

    private RDGEApp newApp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        app = new RDGEApp(activity, "rdgedrp");
        return app;
    }

    @After
    public void shutdown() {
        if (RDGEApp.getSingleton() != null)
            RDGEApp.getSingleton().shutdown();
    }

    @Test
    public void appForwardsTheLifecycleAndKeepsOneSingleton() {
        newApp();
        assertSame(app, RDGEApp.getSingleton());
        app.onStart();
        assertEquals("started", Engine.current.lifecycle);
        app.onPause();
        assertEquals("paused", Engine.current.lifecycle);
        try {
            new RDGEApp(app.getActivity(), "rdgedrp");
            fail("a second app while one lives");
        } catch (IllegalStateException expected) {
        }
        app.shutdown();
        assertEquals("destroyed", Engine.current.lifecycle);
        assertNull(RDGEApp.getSingleton());
    }

    @Test
    public void forcedGLOperationWithoutViewRunsAtOnceUnderTheLock() {
        newApp();
        final boolean[] locked = new boolean[1];
        final Integer[] result = new Integer[1];
        app.new ForcedGLOperation<Integer>(r -> result[0] = r) {
            @Override
            protected Integer runGL() {
                locked[0] = Thread.holdsLock(RDGEApp.RDGE_NATIVE_LOCK);
                return 7;
            }
        }.run();
        assertTrue(locked[0]);
        assertEquals(Integer.valueOf(7), result[0]);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenCaptureComesOutUpright() {
        ActivityController<Player> player = Robolectric.buildActivity(Player.class).setup();
        Gestures.idle(200);
        player.get().findViewById(R.id.bookmark_button).performClick();
        CompositeView view = player.get().findViewById(R.id.composite_view);
        final boolean[] captured = new boolean[1];
        view.getRDGERenderer().captureSurface(() -> captured[0] = true);
        Gestures.idle(50);
        assertTrue(captured[0]);
        Bitmap shot = view.getRDGERenderer().getCapturedSurface();
        // The engine marks a bookmarked page in its top right corner.
        int w = shot.getWidth(), h = shot.getHeight();
        assertEquals(Color.RED, shot.getPixel((int) (w * 0.825f), (int) (h * 0.12f)));
        assertNotEquals(Color.RED, shot.getPixel((int) (w * 0.175f), (int) (h * 0.12f)));
        player.pause().stop().destroy();
    }

    @Test
    public void multiViewsDrawOnOneSharedRenderThread() throws Exception {
        newApp();
        RDGEMultiView first = new RDGEMultiView(app.getActivity());
        RDGEMultiView second = new RDGEMultiView(app.getActivity());
        first.init("first", null);
        second.init("second", null);
        first.surfaceCreated(first.getHolder());
        first.surfaceChanged(first.getHolder(), 0, 120, 90);
        second.surfaceCreated(second.getHolder());
        final String[] threads = new String[2];
        final CountDownLatch ran = new CountDownLatch(2);
        first.queueEvent(() -> { threads[0] = Thread.currentThread().getName(); ran.countDown(); });
        second.queueEvent(() -> { threads[1] = Thread.currentThread().getName(); ran.countDown(); });
        assertTrue(ran.await(2, TimeUnit.SECONDS));
        assertEquals("EGLMultiView", threads[0]);
        assertEquals(threads[0], threads[1]);
        // The device clock moves on, so the render thread draws its frames.
        Gestures.idle(100);
        Thread.sleep(100);
        assertEquals(120, Engine.current.width);
        int frames = Engine.current.frames;
        assertTrue(frames > 0);
        app.shutdown();
        Thread.sleep(100);
        frames = Engine.current.frames;
        Gestures.idle(100);
        Thread.sleep(100);
        assertEquals(frames, Engine.current.frames);
    }

    /** A device offering an RGB565 and an RGBA8888 window config, and a pbuffer-only one. */
    private static final int[][] CONFIGS = { { 1, 5, 6, 5, 0, 16, EGL10.EGL_WINDOW_BIT },
            { 2, 8, 8, 8, 8, 16, EGL10.EGL_WINDOW_BIT }, { 3, 8, 8, 8, 8, 24, EGL10.EGL_PBUFFER_BIT } };
    private static final int[] ATTRIBUTES = { EGL10.EGL_CONFIG_ID, EGL10.EGL_RED_SIZE, EGL10.EGL_GREEN_SIZE,
            EGL10.EGL_BLUE_SIZE, EGL10.EGL_ALPHA_SIZE, EGL10.EGL_DEPTH_SIZE, EGL10.EGL_SURFACE_TYPE };

    private static class Config extends EGLConfig {
        final int[] values;

        Config(int[] values) {
            this.values = values;
        }
    }

    /** The EGL calls a config chooser makes, answered from CONFIGS. */
    private static class DeviceEGL implements EGL10 {
        public boolean eglChooseConfig(EGLDisplay d, int[] spec, EGLConfig[] out, int size, int[] num) {
            for (int i = 0; out != null && i < out.length; i++)
                out[i] = new Config(CONFIGS[i]);
            num[0] = CONFIGS.length;
            return true;
        }

        public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig config, int attribute, int[] value) {
            for (int i = 0; i < ATTRIBUTES.length; i++)
                if (ATTRIBUTES[i] == attribute) {
                    value[0] = ((Config) config).values[i];
                    return true;
                }
            return false;
        }

        public int eglGetError() {
            return EGL10.EGL_SUCCESS;
        }

        public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
        public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
        public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
        public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
        public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
        public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
        public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
        public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int size, int[] num) { return false; }
        public EGLContext eglGetCurrentContext() { return null; }
        public EGLDisplay eglGetCurrentDisplay() { return null; }
        public EGLSurface eglGetCurrentSurface(int which) { return null; }
        public EGLDisplay eglGetDisplay(Object display) { return null; }
        public boolean eglInitialize(EGLDisplay d, int[] version) { return false; }
        public boolean eglMakeCurrent(EGLDisplay d, EGLSurface a, EGLSurface b, EGLContext c) { return false; }
        public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
        public String eglQueryString(EGLDisplay d, int name) { return null; }
        public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
        public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
        public boolean eglTerminate(EGLDisplay d) { return false; }
        public boolean eglWaitGL() { return false; }
        public boolean eglReleaseThread() { return false; }
        public boolean eglWaitNative(int engine, Object bindTarget) { return false; }
    }

    @Test
    public void configChooserPicksTheClosestWindowConfig() {
        EGL10 egl = new DeviceEGL();
        Config opaque = (Config) new DefaultConfigChooser(false, 16, ComponentSizeConfigChooser.DONTCARE, true)
                .chooseConfig(egl, null);
        Config translucent = (Config) new DefaultConfigChooser(true, 16, ComponentSizeConfigChooser.DONTCARE, true)
                .chooseConfig(egl, null);
        assertEquals(1, opaque.values[0]);
        assertEquals(2, translucent.values[0]);
    }

    @Test
    public void eglErrorsAreNamedAndShadersLink() {
        assertEquals("EGL_BAD_MATCH", EGLUtil.getErrorName(EGL10.EGL_BAD_MATCH));
        assertEquals("<unrecognized>", EGLUtil.getErrorName(1));
        try {
            EGLUtil.Error(EGL10.EGL_BAD_CONFIG, "choose", null);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("EGL_BAD_CONFIG"));
        }
        ShaderProgram program = new ShaderProgram("void main() {}", "void main() {}");
        assertTrue(program.getProgram() > 0);
    }

    @Test
    public void sceneAndTextBoxHandTheirParametersOn() {
        newApp();
        // Built attributes sit in the res-auto namespace, so the scene keeps its defaults here;
        // a layout names the attributes in the app's own namespace (README).
        RDGEScene scene = new RDGEScene(app.getActivity(), Robolectric.buildAttributeSet().build());
        AttributeSet boxAttrs = Robolectric.buildAttributeSet()
                .addAttribute(com.belrilia.rdge.R.attr.initialText, "Hello")
                .addAttribute(com.belrilia.rdge.R.attr.xPos, "12")
                .addAttribute(com.belrilia.rdge.R.attr.textcolor, "#ff0000ff").build();
        scene.addView(new RDGETextBox(app.getActivity(), boxAttrs));

        ParamNode root = scene.getSurface().getImpl().getSceneParameters();
        RDGESceneParams.SceneLayout layout = root.params.mSceneLayoutParams;
        assertEquals(0x100, layout.mStackDepth);
        assertEquals(0x1200000, layout.mStackSize);
        assertEquals(1f, layout.mAnimRate_StateIdle, 0f);
        assertEquals(1, root.numChildren);
        RDGESceneParams.TextBox box = root.childArr[0].params.mTextBoxParams;
        assertEquals("Hello", box.mText);
        assertEquals(5, box.mTextLength);
        assertEquals(12, box.mPosX);
        assertEquals(0xff0000ff, box.mTextColor);
        assertNull(root.childList);
    }
}
