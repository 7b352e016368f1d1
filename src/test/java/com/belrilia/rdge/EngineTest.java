/*
 * Robolectric tests for the engine wrapper, run against the engine class Engine, whose static
 * current records the lifecycle state, frame count and width that the wrapper hands on. Most tests
 * build an RDGEApp through newApp, which registers it as the process-wide singleton. The @After
 * method shuts down whichever app is the singleton, because a second app cannot be built while one
 * lives. Other tests drive a full player activity, real threads for multi-view rendering, touch
 * input through Gestures, and the device EGL directly.
 */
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
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.belrilia.rdge.input.RDGEInput;
import com.belrilia.rdge.view.RDGEMultiView;
import com.belrilia.rdge.view.egl.DefaultConfigChooser;
import com.belrilia.rdge.view.egl.ComponentSizeConfigChooser;
import com.belrilia.rdge.view.egl.DefaultContextFactory;
import com.belrilia.rdge.view.egl.DefaultWindowSurfaceFactory;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.egl.EGLConfig;

import stubs.engine.Engine;
import stubs.host.Gestures;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    /**
     * The app built by the running test through newApp; tests that never call newApp leave it
     * unset.
     */
    private RDGEApp app;

    private RDGEApp newApp() {
        // setup takes the activity through create, start and resume, so the app gets a live
        // activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        app = new RDGEApp(activity, "rdgedrp");
        return app;
    }

    @After
    public void shutdown() {
        // getSingleton is null when the test has already shut its app down, leaving nothing to
        // stop.
        if (RDGEApp.getSingleton() != null)
            RDGEApp.getSingleton().shutdown();
    }

    @Test
    public void appForwardsTheLifecycleAndKeepsOneSingleton() {
        newApp();
        // Construction alone registers the app as the singleton.
        assertSame(app, RDGEApp.getSingleton());
        app.onStart();
        assertEquals("started", Engine.current.lifecycle);
        app.onPause();
        assertEquals("paused", Engine.current.lifecycle);
        // While the first app lives, a second constructor call must throw IllegalStateException;
        // reaching fail means it did not.
        try {
            new RDGEApp(app.getActivity(), "rdgedrp");
            fail("a second app while one lives");
        } catch (IllegalStateException expected) {
        }
        // Shutdown both tells the engine to destroy and clears the singleton, so @After finds
        // nothing to stop.
        app.shutdown();
        assertEquals("destroyed", Engine.current.lifecycle);
        assertNull(RDGEApp.getSingleton());
    }

    @Test
    public void forcedGLOperationWithoutViewRunsAtOnceUnderTheLock() {
        newApp();
        // One-element arrays let the anonymous class and the lambda write results that the test
        // reads after run returns.
        final boolean[] locked = new boolean[1];
        final Integer[] result = new Integer[1];
        // With no view to queue on, run calls runGL on the calling thread while holding
        // RDGE_NATIVE_LOCK, and passes its value to the callback before returning.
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
        final int[] captured = new int[1];
        // A capture's callback may ask for the next frame's as well.
        view.getRDGERenderer().captureSurface(() -> {
            captured[0]++;
            view.getRDGERenderer().captureSurface(() -> captured[0]++);
        });
        Gestures.idle(50);
        // Both the outer and the nested callback ran within the one idle that followed.
        assertEquals(2, captured[0]);
        Bitmap shot = view.getRDGERenderer().getCapturedSurface();
        // The engine marks a bookmarked page in its top right corner.
        int w = shot.getWidth(), h = shot.getHeight();
        // Red at 82.5% across and 12% down, but not at the mirrored 17.5%, rules out both a
        // left-right mirror and an upside-down image, since a flipped image would put the mark
        // near 88% down.
        assertEquals(Color.RED, shot.getPixel((int) (w * 0.825f), (int) (h * 0.12f)));
        assertNotEquals(Color.RED, shot.getPixel((int) (w * 0.175f), (int) (h * 0.12f)));
        // The controller walks the player through pause, stop and destroy, ending its lifecycle
        // before the test returns.
        player.pause().stop().destroy();
    }

    @Test
    public void multiViewsDrawOnOneSharedRenderThread() throws Exception {
        newApp();
        Activity activity = app.getActivity();
        FrameLayout layout = new FrameLayout(activity);
        activity.setContentView(layout);
        // A synchronized set is used because context callbacks may arrive on a thread other than
        // the test's.
        final Set<SurfaceView> contexts = Collections.synchronizedSet(new HashSet<SurfaceView>());
        app.addContextCallback(new RDGEApp.RDGEContextListener() {
            @Override
            public void onContextCreated(SurfaceView view) {
                contexts.add(view);
            }
        });
        RDGEMultiView first = new RDGEMultiView(activity);
        RDGEMultiView second = new RDGEMultiView(activity);
        first.init("first", null);
        second.init("second", null);
        // Both views are 120 by 90 pixels, and 120 is the width the engine is later expected to
        // report.
        layout.addView(first, 120, 90);
        layout.addView(second, 120, 90);
        final String[] drawnOn = new String[2];
        // Each capture callback records the name of the thread it ran on.
        first.getRDGERenderer().captureSurface(() -> drawnOn[0] = Thread.currentThread().getName());
        second.getRDGERenderer().captureSurface(() -> drawnOn[1] = Thread.currentThread().getName());
        // The device clock moves on: the surfaces come up and the render thread draws its frames.
        for (int i = 0; i < 40 && (contexts.size() < 2 || drawnOn[0] == null || drawnOn[1] == null); i++) {
            Gestures.idle(50);
            // The real sleep gives the render thread wall-clock time, which idling the main looper
            // alone does not.
            Thread.sleep(20);
        }
        // Both views, and only these, reported a created context.
        assertEquals(new HashSet<SurfaceView>(Arrays.asList(first, second)), contexts);
        assertEquals("EGLMultiView", drawnOn[0]);
        // Both captures ran on the same thread, named EGLMultiView, so the views share one render
        // thread.
        assertEquals(drawnOn[0], drawnOn[1]);
        assertEquals(120, Engine.current.width);
        int frames = Engine.current.frames;
        assertTrue(frames > 0);
        app.shutdown();
        // The pause before sampling lets any frame already under way finish, so the count taken
        // next is final.
        Thread.sleep(100);
        frames = Engine.current.frames;
        Gestures.idle(100);
        Thread.sleep(100);
        // Further idling and waiting adds no frames, so shutdown stopped the render thread from
        // drawing.
        assertEquals(frames, Engine.current.frames);
    }

    @Test
    public void inputSendsNoMovesDuringAPinchAndEndsACancelledTouch() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] moves = new int[1], ups = new int[1];
        // Overriding the two native hooks turns them into counters of move and up events.
        final RDGEInput input = new RDGEInput(activity, new RDGEInput.GestureListener()) {
            @Override
            protected void nativeSetOnMove(float x, float y, boolean state) {
                moves[0]++;
            }

            @Override
            protected void nativeSetOnUp(float x, float y, boolean state) {
                ups[0]++;
            }
        };
        View screen = new View(activity);
        // The plain view forwards every touch it gets to the input and returns the input's result.
        screen.setOnTouchListener((v, e) -> input.onTouchEvent(e));
        Gestures.pinch(screen, 300, 500, 1.5f);
        // Only the first step moves, before the detector takes the two fingers for a pinch.
        assertEquals(1, moves[0]);
        Gestures.swipe(screen, 300, 500, 100, 500, 100);
        assertTrue(moves[0] > 1);
        // One up ends the pinch and one ends the swipe.
        assertEquals(2, ups[0]);
        // A touch that a parent takes over (cancelled) ends as well.
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 500, 0));
        // MotionEvent.obtain takes the down time, event time, action, x, y and meta state; the
        // cancel comes 20 ms after the down.
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_CANCEL, 300, 500, 0));
        assertEquals(3, ups[0]);
    }

    /**
     * Reads a config's EGL_CONFIG_ID and fails the test if the attribute query fails.
     */
    private static int configId(EGL10 egl, EGLDisplay display, EGLConfig config) {
        int[] id = new int[1];
        assertTrue(egl.eglGetConfigAttrib(display, config, EGL10.EGL_CONFIG_ID, id));
        return id[0];
    }

    @Test
    public void configChooserAndFactoriesRunOnTheDeviceEGL() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        // The array receives the EGL major and minor version.
        assertTrue(egl.eglInitialize(display, new int[2]));
        // The device has an RGB565 and an RGBA8888 window config with 16 depth bits (ids 1, 2).
        EGLConfig opaque = new DefaultConfigChooser(false, 16, ComponentSizeConfigChooser.DONTCARE, true)
                .chooseConfig(egl, display);
        EGLConfig translucent = new DefaultConfigChooser(true, 16, ComponentSizeConfigChooser.DONTCARE, true)
                .chooseConfig(egl, display);
        assertEquals(1, configId(egl, display, opaque));
        assertEquals(2, configId(egl, display, translucent));

        DefaultContextFactory contexts = new DefaultContextFactory(true);
        DefaultWindowSurfaceFactory surfaces = new DefaultWindowSurfaceFactory();
        // The context is made on the translucent config so that it matches the surface built on
        // the same config.
        EGLContext context = contexts.createContext(egl, display, translucent);
        SurfaceHolder window = new SurfaceView(RuntimeEnvironment.getApplication()).getHolder();
        EGLSurface surface = surfaces.createWindowSurface(egl, display, translucent, window);
        // A window that has a surface gets no second one: null, which GLSurfaceView takes as failure.
        assertNull(surfaces.createWindowSurface(egl, display, translucent, window));
        assertTrue(egl.eglMakeCurrent(display, surface, surface, context));
        // Releasing the current surface and context first lets the destroy calls take effect at
        // once; EGL defers deleting objects that are still current.
        assertTrue(egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT));
        surfaces.destroySurface(egl, display, surface);
        contexts.destroyContext(egl, display, context);
        // Once destroyed, the context and surface are rejected with EGL_BAD_CONTEXT and
        // EGL_BAD_SURFACE, which shows that both factories really released them.
        assertFalse(egl.eglMakeCurrent(display, surface, surface, context));
        assertEquals(EGL10.EGL_BAD_CONTEXT, egl.eglGetError());
        assertFalse(egl.eglDestroySurface(display, surface));
        assertEquals(EGL10.EGL_BAD_SURFACE, egl.eglGetError());
        assertTrue(egl.eglTerminate(display));
    }

    @Test
    public void eglErrorsAreNamedAndShadersLink() {
        assertEquals("EGL_BAD_MATCH", EGLUtil.getErrorName(EGL10.EGL_BAD_MATCH));
        // An error code with no known name maps to the fixed text <unrecognized>.
        assertEquals("<unrecognized>", EGLUtil.getErrorName(1));
        try {
            // Error throws rather than returning, and its message carries the error's name.
            EGLUtil.Error(EGL10.EGL_BAD_CONFIG, "choose", null);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("EGL_BAD_CONFIG"));
        }
        ShaderProgram program = new ShaderProgram("void main() {}", "void main() {}");
        // Both trivial shaders compile and link; GL never hands out 0 as a program name, so a
        // positive handle means a program exists.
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
        // The text box joins the scene as its only child.
        scene.addView(new RDGETextBox(app.getActivity(), boxAttrs));

        // The parameter tree starts at the scene's root node, whose params hold the scene layout,
        // while each child node's params hold a text box's settings.
        ParamNode root = scene.getSurface().getImpl().getSceneParameters();
        RDGESceneParams.SceneLayout layout = root.params.mSceneLayoutParams;
        assertEquals(0x100, layout.mStackDepth);
        assertEquals(0x1200000, layout.mStackSize);
        assertEquals(1f, layout.mAnimRate_StateIdle, 0f);
        assertEquals(1, root.numChildren);
        RDGESceneParams.TextBox box = root.childArr[0].params.mTextBoxParams;
        assertEquals("Hello", box.mText);
        // The length follows the text: Hello has 5 characters.
        assertEquals(5, box.mTextLength);
        assertEquals(12, box.mPosX);
        // The colour string is read as ARGB, so #ff0000ff becomes 0xff0000ff.
        assertEquals(0xff0000ff, box.mTextColor);
        // The child is reachable through childArr, while childList stays null.
        assertNull(root.childList);
    }
}
