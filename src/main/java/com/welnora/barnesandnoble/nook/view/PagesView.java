/*
 * Pages view whose delegate turns IPagesView calls into native pages calls with the view's
 * renderer. Commands that change state (scrolling, zoom, scale, page setting and input events) are
 * wrapped in Runnables and handed to queueEGLEvent. Queries (page, zoom state, zoom scale) call
 * native straight away on the caller's thread and return its answer. The delegate is both the
 * default input target and the IPagesView returned to callers, so touch input and API calls share
 * one delegate and the view's listener set.
 */
package com.welnora.barnesandnoble.nook.view;

import android.content.Context;
import android.util.AttributeSet;

import com.belrilia.rdge.view.RDGERenderer;

public class PagesView extends RDGEDrpView {

    public static final String PAGES_RUNSTATE_NAME = "pages";
    private final PagesViewDelegate mIPages = new PagesViewDelegate();

    public PagesView(Context context) {
        super(context);
    }

    public PagesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private native float nativePagesGetCurrentZoomScale(RDGERenderer renderer);

    private native boolean nativePagesIsZoomed(RDGERenderer renderer);

    private native void nativePagesScrollNextPage(boolean bAnimate, RDGERenderer renderer);

    private native void nativePagesScrollPrevPage(boolean bAnimate, RDGERenderer renderer);

    private native void nativePagesSetScale(float pivotPixelX, float pivotPixelY, float scale, RDGERenderer renderer);

    private native void nativePagesZoomIn(float pivotPixelX, float pivotPixelY, RDGERenderer renderer);

    private native void nativePagesZoomOut(RDGERenderer renderer);

    protected final native int nativePagesGetPage(RDGERenderer renderer);

    /**
     * Takes one of the DRP_EVENT codes; x and y are view pixels for DOWN and DRAG and zero for
     * RELEASE, and the touch handling in RDGEDrpView always passes scale as zero and wasUp as
     * false.
     */
    protected final native void nativePagesSendInputEvent(int event, float x, float y, float scale, boolean wasUp,
            RDGERenderer renderer);

    protected final native void nativePagesSetPage(int pageIndex, boolean animated, RDGERenderer renderer);

    @Override
    protected InterfaceDelegateBase getDefaultInputInterface() {
        return mIPages;
    }

    @Override
    public IPagesView getIPagesView() {
        return mIPages;
    }

    @Override
    protected String getRunStateName() {
        return PAGES_RUNSTATE_NAME;
    }

    protected class PagesViewDelegate extends InterfaceDelegateBase implements IPagesView {

        protected PagesViewDelegate() {
            super();
        }

        /**
         * Values are captured as finals so the Runnable can run after this returns; the renderer
         * is looked up when it runs, not when it is built.
         */
        @Override
        protected Runnable createEventRunnable(final int event, final float x, final float y, final float scale,
                final boolean wasUp) {
            return new Runnable() {
                @Override
                public void run() {
                    nativePagesSendInputEvent(event, x, y, scale, wasUp, getRDGERenderer());
                }
            };
        }

        @Override
        public Type getType() {
            return Type.PAGES;
        }

        /**
         * setPage already runs this inside a queued Runnable, so the pages native call is queued
         * once more and runs in a later event; the carousel delegate calls native directly at this
         * step.
         */
        @Override
        protected void callNativeSetPage_GL(final int pageIndex, final boolean animated) {
            getImpl().queueEGLEvent(new Runnable() {
                @Override
                public void run() {
                    nativePagesSetPage(pageIndex, animated, getRDGERenderer());
                }
            });
        }

        @Override
        public int getPage() {
            // Reads straight from native on the caller's thread, so a page set or scrolled through
            // a queued call may not show here until that Runnable has run.
            return nativePagesGetPage(getRDGERenderer());
        }


        @Override
        public void scrollNextPage(final boolean bAnimate) {
            getImpl().queueEGLEvent(new Runnable() {
                @Override
                public void run() {
                    nativePagesScrollNextPage(bAnimate, getRDGERenderer());
                }
            });
        }

        @Override
        public void scrollPrevPage(final boolean bAnimate) {
            getImpl().queueEGLEvent(new Runnable() {
                @Override
                public void run() {
                    nativePagesScrollPrevPage(bAnimate, getRDGERenderer());
                }
            });
        }

        /**
         * The pivot coordinates are captured now and used only when the queued Runnable runs.
         */
        @Override
        public void zoomIn(final float pivotPixelX, final float pivotPixelY) {
            getImpl().queueEGLEvent(new Runnable() {
                @Override
                public void run() {
                    nativePagesZoomIn(pivotPixelX, pivotPixelY, getRDGERenderer());
                }
            });
        }

        @Override
        public void zoomOut() {
            getImpl().queueEGLEvent(new Runnable() {
                @Override
                public void run() {
                    nativePagesZoomOut(getRDGERenderer());
                }
            });
        }

        @Override
        public boolean isZoomed() {
            return nativePagesIsZoomed(getRDGERenderer());
        }

        @Override
        public void setScale(final float pivotPixelX, final float pivotPixelY, final float scale) {
            getImpl().queueEGLEvent(new Runnable() {
                @Override
                public void run() {
                    nativePagesSetScale(pivotPixelX, pivotPixelY, scale, getRDGERenderer());
                }
            });
        }

        @Override
        public float getCurrentZoomScale() {
            return nativePagesGetCurrentZoomScale(getRDGERenderer());
        }
    }
}
