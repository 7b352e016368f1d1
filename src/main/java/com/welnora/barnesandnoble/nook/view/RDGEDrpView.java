/*
 * Base view that routes touch input and page callbacks between Android and native DRP code.
 * onTouchEvent reduces MotionEvents to DOWN, DRAG and RELEASE codes for one tracked pointer and
 * hands them to the subclass's default delegate, which queues them through queueEGLEvent. Native
 * calls back onMovementFinished and onNewPage, which fan out to the listener set shared by every
 * delegate of the view. Subclasses choose the run state name and the default delegate, and
 * override the interface getters they support; the others throw.
 */
package com.welnora.barnesandnoble.nook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.belrilia.rdge.util.BaseThreadLogger;
import com.belrilia.rdge.view.RDGERenderer;
import com.belrilia.rdge.view.RDGEView;
import com.welnora.barnesandnoble.nook.RDGEDrpApp;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Abstract base class for the DRP views. This class subclasses {@link RDGEView} and provides delegates
 * implementing the ICarouselView and IPagesView interfaces, which share a common base set of methods.
 *
 */
public abstract class RDGEDrpView extends RDGEView {
    private static final String TAG = RDGEDrpView.class.getSimpleName();

    private static final BaseThreadLogger.ThreadLogger L = new BaseThreadLogger.ThreadLogger(TAG, true);

    /**
     * Pointer id of the finger being tracked, or -1 when none; only this finger produces DRAG and
     * RELEASE codes.
     */
    private int previousId = -1;
    /**
     * All delegates of this view share this set. Each callback walks a snapshot, so a listener may
     * add or remove listeners during a callback, and the UI thread may while native calls back.
     */
    private final Set<IRDGEDrpView.IPageListener> mPageListeners = new CopyOnWriteArraySet<IRDGEDrpView.IPageListener>();

    public RDGEDrpView(Context context) {
        super(context);
    }

    public RDGEDrpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Initialises under the subclass's run state name and calls enableTouch(false); nativeInit
     * runs only for PagesView and its subclass CompositeView, so a CarouselView never calls it.
     */
    @Override
    protected void onFinishInflate() {
        init(getRunStateName(), null);
        enableTouch(false);
        if (this instanceof PagesView) {
            nativeInit();
        }
    }

    /**
     * Subclasses must implement whether they support the IPagesView.
     */
    public IPagesView getIPagesView() {
        // PagesView overrides this and CompositeView inherits that override, so only CarouselView
        // reaches this throw.
        throw new RuntimeException("IPagesView not implemented");
    }

    /**
     * Subclasses must implement whether they support the ICarouselView.
     */
    public ICarouselView getICarouselView() {
        throw new RuntimeException("ICarouselView not implemented");
    }

    /**
     * Subclasses must implement whether they support the ICompositeView.
     */
    public ICompositeView getICompositeView() {
        throw new RuntimeException("ICompositeView not implemented");
    }

    @SuppressWarnings("unused")
    // called from native code
    private void onMovementFinished(final int pageNumber) {
        L.d("DrpView::onMovementFinished callback called PAGE:" + pageNumber);
        // A listener that throws is logged and skipped, so the rest still get the callback and no
        // exception reaches the native caller.
        for (IRDGEDrpView.IPageListener listener : mPageListeners) {
            try {
                listener.onMovementFinished(pageNumber);
            } catch (Throwable t) {
                L.e("Error calling IPageListener in response to finished movement: " + t);
            }
        }
    }

    @SuppressWarnings("unused")
    // called from native code
    private void onNewPage(final int oldPageNum, final int newPageNum) {
        L.d("DrpView::onNewPage callback called OLD:" + oldPageNum + " NEW: " + newPageNum);
        for (IRDGEDrpView.IPageListener listener : mPageListeners) {
            try {
                listener.onNewPage(oldPageNum, newPageNum);
            } catch (Throwable t) {
                L.e("Error calling IPageListener in response to new page: " + t);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This code is shared between the two views
        int action = event.getAction();
        // Looked up per event, so input goes to the pages delegate in PagesView and CompositeView
        // and to the carousel delegate in CarouselView.
        InterfaceDelegateBase inputInterface = getDefaultInputInterface();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // getAction is not masked, so pointer-down and pointer-up of extra fingers carry index
            // bits and match none of these cases; only the first finger's DOWN lands here, and its
            // id becomes the tracked one.
            if (event.getPointerCount() == 1 || previousId == -1) {
                previousId = event.getPointerId(0);
                inputInterface.sendInputEvent(IRDGEDrpView.DRP_EVENT_DOWN, event.getX(0), event.getY(0));
            }
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // RELEASE is sent only if the tracked finger is still part of this event; a gesture
            // taken by a parent (CANCEL) ends the same way. Tracking is cleared either way, so the
            // next DOWN starts fresh.
            if (previousId != -1) {
                int id = event.findPointerIndex(previousId);
                if (id >= 0) {
                    // RELEASE carries no coordinates, so native receives zero for x, y and scale.
                    inputInterface.sendInputEvent(IRDGEDrpView.DRP_EVENT_RELEASE);
                }
                previousId = -1;
            }
            break;

        case MotionEvent.ACTION_OUTSIDE:
        case MotionEvent.ACTION_MOVE:
            // With one finger down whose id differs from the tracked one, for example after the
            // tracked finger lifted while a second stayed, or when nothing is tracked (-1 is never
            // found), tracking switches to that finger before its DRAG is sent; with two fingers
            // down no DRAG is sent.
            if (event.getPointerCount() == 1) {
                if (event.findPointerIndex(previousId) == -1) {
                    previousId = event.getPointerId(0);
                }
            }

            // ignore additional fingers on the screen
            if (previousId != -1 && event.getPointerCount() < 2) {
                int id = event.findPointerIndex(previousId);
                if (id >= 0) {
                    inputInterface.sendInputEvent(IRDGEDrpView.DRP_EVENT_DRAG, event.getX(id), event.getY(id));
                }
            }
            break;
        }

        // The base view's result is returned whatever was queued, so sending input does not by
        // itself mark the event consumed.
        return super.onTouchEvent(event);
    }

    /**
     * Subclasses return a final field, so every touch event of a view goes to the same delegate.
     */
    protected abstract InterfaceDelegateBase getDefaultInputInterface();

    protected abstract String getRunStateName();

    protected final native int nativeCarouselGetPage(RDGERenderer renderer);

    /**
     * Sets the current carousel component index on the native side.
     */
    protected final native void nativeCarouselSetPage(int pageIndex, boolean animated, RDGERenderer renderer);

    protected final native void nativeCarouselMoveIn(boolean animated, RDGERenderer renderer);

    protected final native void nativeCarouselMoveOut(boolean animated, RDGERenderer renderer);

    protected final native boolean nativeCarouselSetHeightForMetric(int metric, int layout, int heightInPixels,
            RDGERenderer renderer);

    protected final native int nativeCarouselHitTest(float viewPixelX, float viewPixelY, RDGERenderer renderer);

    protected final native boolean nativeCarouselIsOut(RDGERenderer renderer);

    protected final native void nativeCarouselSendInputEvent(int event, float x, float y, float scale, boolean wasUp,
            RDGERenderer renderer);

    protected final native void nativeInit();

    /**
     * Resume state for the RDGE pages view and carousel.
     */
    protected final native void nativeShow(RDGERenderer renderer);

    /**
     * Pause state for the RDGE pages view and carousel.
     */
    protected final native void nativeHide(RDGERenderer renderer);

    /**
     * Carousel side of the native API: setters, moves and input go through queueEGLEvent, while
     * getPage, isOut and hitTest call native on the caller's thread.
     */
    protected class CarouselViewDelegate extends InterfaceDelegateBase implements ICarouselView {

        protected CarouselViewDelegate() {
            super();
        }

        @Override
        protected Runnable createEventRunnable(final int event, final float x, final float y, final float scale,
                final boolean wasUp) {
            return new Runnable() {
                @Override
                public void run() {
                    nativeCarouselSendInputEvent(event, x, y, scale, wasUp, getRDGERenderer());
                }
            };
        }

        @Override
        public IRDGEDrpView.Type getType() {
            return IRDGEDrpView.Type.CAROUSEL;
        }

        @Override
        public int getPage() {
            return nativeCarouselGetPage(getRDGERenderer());
        }

        @Override
        protected void callNativeSetPage_GL(int pageIndex, final boolean animated) {
            // Called from setPage's queued Runnable, so native is called here without queuing
            // again.
            nativeCarouselSetPage(pageIndex, animated, getRDGERenderer());
        }

        @Override
        public void moveIn(final boolean animated) {
            getImpl().queueEGLEvent(new Runnable() {
                @Override
                public void run() {
                    nativeCarouselMoveIn(animated, getRDGERenderer());
                }
            });
        }

        @Override
        public void moveOut(final boolean animated) {
            getImpl().queueEGLEvent(new Runnable() {
                @Override
                public void run() {
                    nativeCarouselMoveOut(animated, getRDGERenderer());
                }
            });
        }

        @Override
        public void setHeightForMetric(final Metric metric, final Layout layout, final int heightInPixels) {
            getImpl().queueEGLEvent(new Runnable() {
                @Override
                public void run() {
                    // Native gets Metric's ordinal and RDGEDrpApp's int for the layout, so
                    // reordering Metric's constants changes what native receives.
                    nativeCarouselSetHeightForMetric(metric.ordinal(), RDGEDrpApp.LayoutToInt(layout), heightInPixels,
                            getRDGERenderer());
                }
            });
        }

        @Override
        public boolean isOut() {
            return nativeCarouselIsOut(getRDGERenderer());
        }

        @Override
        public int hitTest(float viewPixelX, float viewPixelY) {
            return nativeCarouselHitTest(viewPixelX, viewPixelY, getRDGERenderer());
        }

    }

    /**
     * This class represents the methods that do thread-safe wrapping around our native calls.
     *
     */
    protected abstract class InterfaceDelegateBase implements IRDGEDrpView {

        /**
         * Show and hide are queued like the other commands and call the shared nativeShow and
         * nativeHide, so pages and carousel delegates act alike here.
         */
        @Override
        public void show() {
            getImpl().queueEGLEvent(new Runnable() {
                @Override
                public void run() {
                    nativeShow(getRDGERenderer());
                }
            });
        }

        @Override
        public void hide() {
            getImpl().queueEGLEvent(new Runnable() {
                @Override
                public void run() {
                    nativeHide(getRDGERenderer());
                }
            });
        }

        @Override
        public final boolean onTouchEvent(MotionEvent event) {
            // Forwards to the outer view, so touch reaching any delegate goes through the pointer
            // tracking and then to the view's default delegate, which can be a different delegate
            // than this one, as with CompositeView's carousel delegate.
            return RDGEDrpView.this.onTouchEvent(event);
        }

        @Override
        public final void setPage(final int pageIndex, final boolean animated) {
            // Final so subclasses vary only the native step through callNativeSetPage_GL, which
            // always runs inside this queued Runnable.
            getImpl().queueEGLEvent(new Runnable() {
                @Override
                public void run() {
                    callNativeSetPage_GL(pageIndex, animated);
                }
            });
        }

        /**
         * The overloads fill missing values with zero, and every one reaches createEventRunnable
         * with wasUp false.
         */
        public void sendInputEvent(final int event) {
            sendInputEvent(event, 0.0f, 0.0f, 0.0f);
        }

        public void sendInputEvent(final int event, final float x, final float y) {
            sendInputEvent(event, x, y, 0.0f);
        }

        public void sendInputEvent(final int event, final float x, final float y, final float scale) {
            // The subclass builds the Runnable now, binding the event to either the pages or the
            // carousel native input call.
            getImpl().queueEGLEvent(createEventRunnable(event, x, y, scale, false));
        }

        @Override
        public void addPageListener(IPageListener listener) {
            // Adding a listener already present keeps one copy, since the set holds each listener
            // once; remove returns false for a listener not present.
            mPageListeners.add(listener);
        }

        @Override
        public boolean removePageListener(IPageListener listener) {
            return mPageListeners.remove(listener);
        }

        protected abstract Runnable createEventRunnable(final int event, final float x, final float y,
                final float scale, final boolean wasUp);

        protected abstract void callNativeSetPage_GL(int pageIndex, boolean animated);

    }
}
