/*
 * Bridges an Android SurfaceView and its GL view wrapper to the engine's renderer, scene and input
 * handling. The constructor wires these together in order. It registers the input handler with the
 * engine and switches the surface to a translucent format when the app's config chooser asks for
 * it. It then installs a surface factory that notifies the renderer before a surface is destroyed,
 * and finally hands the renderer to the GL view. Key, trackball, menu and touch events are
 * forwarded to one RDGEInput instance, and touch events pass only while a flag allows them. Work
 * queued from any thread is drained in batches by executeEGLQueue, while refreshView rebuilds the
 * scene parameter tree and posts it to the renderer through the GL view's own event queue.
 */
package com.belrilia.rdge.view;

import android.graphics.PixelFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.belrilia.rdge.ParamNode;
import com.belrilia.rdge.RDGE;
import com.belrilia.rdge.RDGEApp;
import com.belrilia.rdge.input.RDGEInput;
import com.belrilia.rdge.util.BaseThreadLogger;
import com.belrilia.rdge.view.egl.BaseConfigChooser;
import com.belrilia.rdge.view.egl.DefaultWindowSurfaceFactory;
import com.belrilia.rdge.view.elements.RDGEScene;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public final class RDGEViewImplBase
{
    //================================================================================
    // Embedded Logging
    //--------------------------------------------------------------------------------

    private static final String TAG = RDGEViewImplBase.class.getSimpleName();
    private static final BaseThreadLogger.ThreadLogger logger = new BaseThreadLogger.ThreadLogger(TAG, true);

    //================================================================================
    // Members
    //--------------------------------------------------------------------------------

    private boolean touchEnabled = true;
    /**
     * Holds runnables waiting for executeEGLQueue; the queue object itself is the lock for every
     * add and every drain.
     */
    private final Queue<Runnable> mEGLQueue = new LinkedList<Runnable>();

    private final SurfaceView mView;
    private final IRDGEGLView mRDGEGLView;
    private RDGEScene mScene;
    private RDGERenderer mRenderer;
    private RDGEInput gestureDetector;

    //================================================================================
    // Property Accessors
    //--------------------------------------------------------------------------------

    public SurfaceView getView() { return this.mView; }

    //================================================================================
    // Public Instance Method(s)
    //--------------------------------------------------------------------------------

    public RDGEViewImplBase(SurfaceView _view, IRDGEGLView _rdgeGLView, RDGERenderer _renderer, RDGEScene _scene)
    {
        this.mView = _view;
        this.mRDGEGLView = _rdgeGLView;
        this.mScene = _scene;
        this.mRenderer = _renderer;

        this.gestureDetector = new RDGEInput(_view.getContext(), new RDGEInput.GestureListener());

        _view.setClickable(true);
        RDGE.setInputReference(this.gestureDetector);

        this.mRDGEGLView.setFocusableInTouchMode(true);

        BaseConfigChooser baseConfigChooser = RDGEApp.getSingleton().getBaseConfigChooser();

        // Only when the app-wide chooser wants translucency is the holder switched to TRANSLUCENT;
        // otherwise the holder's format is left untouched.
        if (baseConfigChooser.getWantTranslucency())
        {
            this.mView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }

        // The surface factory and the renderer's back-reference to this object are both in place
        // before setRenderer passes the renderer to the GL view.
        this.mRDGEGLView.setWindowSurfaceFactory(new RDGEWindowSurfaceFactory(this.mRenderer));
        this.mRenderer.setViewImpl(this);
        this.mRDGEGLView.setRenderer(this.mRenderer);
    }

    public void queueEGLEvent(Runnable _runnable)
    {
        synchronized (this.mEGLQueue)
        {
            this.mEGLQueue.add(_runnable);
        }
    }

    /**
     * Copies and clears the queue under the lock, then runs the copies outside it. Other threads
     * can keep queueing while a batch runs, and a runnable that queues another defers it to the
     * next call. Each runnable's Throwable is caught and logged, so with A, B, C queued and B
     * throwing, A and C still run and only B's stack trace is logged.
     */
    public void executeEGLQueue()
    {
        ArrayList<Runnable> queueCopy;

        synchronized (this.mEGLQueue)
        {
            queueCopy = new ArrayList<Runnable>(this.mEGLQueue.size());
            queueCopy.addAll(this.mEGLQueue);
            this.mEGLQueue.clear();
        }

        for (Runnable eventRunnable : queueCopy)
        {
            try
            {
                eventRunnable.run();
            }
            catch (Throwable err)
            {
                logger.e("Error executing EGL queue Runnable: %1$s", android.util.Log.getStackTraceString(err));
            }
        }
    }

    public boolean onTouchEvent(MotionEvent _me)
    {
        // Short-circuits, so while touch is disabled the gesture detector never sees the event and
        // false is returned.
        return this.touchEnabled && this.gestureDetector.onTouchEvent(_me);
    }

    public void enableTouch(boolean _enable)
    {
        // Only a real change is stored and pushed to the input handler; repeating the current
        // value does nothing.
        if (_enable != touchEnabled)
        {
            touchEnabled = _enable;
            this.gestureDetector.setTouchActiveEvent(_enable);
        }
    }

    public boolean onKeyDown(int _keyCode, KeyEvent _event)
    {
        return this.gestureDetector.onKeyDown(_keyCode, _event);
    }

    public boolean onKeyUp(int _keyCode, KeyEvent _event)
    {
        return this.gestureDetector.onKeyUp(_keyCode, _event);
    }

    public boolean onTrackballEvent(MotionEvent _me)
    {
        return this.gestureDetector.onTrackballEvent(_me);
    }

    public void setMenuKeyDown(int _keyCode)
    {
        this.gestureDetector.onMenuKeyDown(_keyCode);
    }

    public void setMenuKeyUp(int _keyCode)
    {
        this.gestureDetector.onMenuKeyUp(_keyCode);
    }

    public void setMenuClick(int _keyCode)
    {
        this.gestureDetector.setMenuClick(_keyCode);
    }

    /**
     * Cached parameter tree: built lazily by getSceneParameters and replaced on every refreshView.
     */
    private ParamNode mParamsRoot;
    public ParamNode getSceneParameters()
    {
        // The scene writes into a fresh root. If it produced at least one child, the first child
        // becomes the cached root; otherwise the empty root is cached. With a null scene the empty
        // root is cached and returned on every later call.
        if (mParamsRoot == null)
        {
            mParamsRoot = new ParamNode();
            if (this.mScene != null)
            {
                this.mScene.toNative(mParamsRoot);
                if (mParamsRoot.childList.size() > 0)
                {
                    mParamsRoot = mParamsRoot.childList.getFirst();
                }
            }
        }

        return mParamsRoot;
    }

    public void refreshView()
    {
        // Unlike getSceneParameters, always rebuilds and replaces the cache, with the same
        // unwrapping of the first child.
        this.mParamsRoot = new ParamNode();
        this.mScene.toNative(mParamsRoot);
        if (mParamsRoot.childList.size() > 0)
        {
            mParamsRoot = mParamsRoot.childList.getFirst();
        }

        this.mRDGEGLView.queueEvent(new Runnable()
        {
            // Captures the tree at posting time, so a later refreshView that replaces mParamsRoot
            // does not change what this runnable hands to the renderer.
            final ParamNode rootNode = mParamsRoot;
            @Override
            public void run()
            {
                mRenderer.refresh(rootNode);
            }
        });
    }

    //================================================================================
    // Inner Classes & Interface(s)
    //--------------------------------------------------------------------------------

    public static interface IRDGEGLView
    {
        boolean onKeyUp(int keyCode, KeyEvent event);
        boolean onKeyDown(int keyCode, KeyEvent event);
        boolean onTrackballEvent(MotionEvent event);
        boolean onTouchEvent(MotionEvent event);
        RDGERenderer getRDGERenderer();
        void refreshView();
        void queueEvent(Runnable r);
        void setRenderer(RDGERenderer renderer);

        void setMenuKeyDown(int keyCode);
        void setMenuKeyUp(int keyCode);
        void setMenuClick(int keyCode);

        void enableTouch(boolean enable);

        void setWindowSurfaceFactory(RDGEWindowSurfaceFactory rdgeWindowSurfaceFactory);

        void setFocusableInTouchMode(boolean b);
    }

    /**
     * Calls the renderer's onSurfaceDestroyed first and only then lets the base class destroy the
     * EGL surface, so the renderer runs its hook while the surface still exists.
     */
    public static class RDGEWindowSurfaceFactory extends DefaultWindowSurfaceFactory
    {
        private final RDGERenderer mRDGERenderer;

        public RDGEWindowSurfaceFactory(RDGERenderer _rdgeRenderer)
        {
            super();
            this.mRDGERenderer = _rdgeRenderer;
        }

        @Override
        public void destroySurface(EGL10 _egl10, EGLDisplay _eglDisplay, EGLSurface _eglSurface)
        {
            this.mRDGERenderer.onSurfaceDestroyed(_egl10);
            super.destroySurface(_egl10, _eglDisplay, _eglSurface);
        }
    }
}
