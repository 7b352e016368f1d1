/*
 * Routes touch events to pinch zoom, page scrolling and carousel taps. onTouchEvent feeds the
 * scale detector while the carousel is out. While a pinch is in progress, the event goes no
 * further than the scale detector. ScaleListener sets a static zooming flag shared by all
 * instances and forwards scale steps to the pages view. RDGEDrpGestureListener turns flings into
 * page turns, and single and double taps into carousel moves, page jumps and zoom toggles.
 */
package com.welnora.barnesandnoble.nook;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.welnora.barnesandnoble.nook.view.ICarouselView;
import com.welnora.barnesandnoble.nook.view.IPagesView;

/**
 * This class respond to all the touch events from the main UI. These events
 * include scrolling, tapping, etc.
 */
public class RDGEDrpInput extends GestureDetector
{
    private IPagesView mPages;
    private ICarouselView mCarousel;
    private ScaleGestureDetector mScaleDetector;

    int previousId = -1;

    /**
     * @param context
     *            The context of the app.
     * @param listener
     *            The gesture listener; must be an RDGEDrpGestureListener.
     * @param pages
     *            A reference to the pages view
     * @param carousel
     *            A reference to the carousel view
     */
    public RDGEDrpInput(Context context, OnGestureListener listener, IPagesView pages,
            ICarouselView carousel)
    {
        super(context, listener);
        // The cast throws ClassCastException for any other listener type, so callers must pass an
        // RDGEDrpGestureListener.
        setOnDoubleTapListener((RDGEDrpGestureListener)listener);
        mPages = pages;
        mCarousel = carousel;
        ScaleListener scaleListener = new ScaleListener(pages);
        mScaleDetector = new ScaleGestureDetector(context, scaleListener);
    }

    /**
     * Called for every touch event. While the carousel is out the event goes
     * to the scale detector first; unless a zoom is in progress it is then
     * passed to the pages view and the gesture detector.
     * 
     * @param ev
     *            The touch event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if(mCarousel.isOut())
        {
            // The scale detector sees the event before mZooming is checked, so onScaleBegin can
            // set the flag for this same event.
            mScaleDetector.onTouchEvent(ev);
            if(mZooming)
                return true;
        }
        // The pages view gets the raw event before gesture detection runs on it.
        mPages.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    /**
     * Static, so one flag is shared by every RDGEDrpInput and ScaleListener; set on scale begin
     * and cleared on scale end.
     */
    private static boolean mZooming = false;

    public static class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        private IPagesView mPages;

        public ScaleListener(IPagesView pages)
        {
            mPages = pages;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector)
        {
            mZooming = true;
            return super.onScaleBegin(detector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            // getScaleFactor is the ratio since the previous scale event, so the pages view
            // receives incremental steps around the current focus point.
            mPages.setScale(detector.getFocusX(), detector.getFocusY(), detector.getScaleFactor());
            return super.onScale(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector)
        {
            mZooming = false;
            super.onScaleEnd(detector);
        }
    }

    public static class RDGEDrpGestureListener extends GestureDetector.SimpleOnGestureListener
            implements GestureDetector.OnDoubleTapListener
    {
        /**
         * Pixels per second along x. For example, -2500 turns to the next page, +2500 to the
         * previous one, and 1500 either way does nothing.
         */
        private static final int MIN_FLING_VELOCITY = 2000;
        private IPagesView mPages;
        private ICarouselView mCarousel;

        public RDGEDrpGestureListener(IPagesView pages, ICarouselView carousel)
        {
            super();
            mPages = pages;
            mCarousel = carousel;
        }

        @Override
        public boolean onDown(MotionEvent e)
        {
            return super.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            // Flings turn pages only while the carousel is out.
            if(!mCarousel.isOut())
            {
                // do not scroll
            }
            else
            {
                if(velocityX < -MIN_FLING_VELOCITY)
                {
                    mPages.scrollNextPage(true);
                }
                else if(velocityX > MIN_FLING_VELOCITY)
                {
                    mPages.scrollPrevPage(true);
                }
            }
            // Returns SimpleOnGestureListener's result, which is false.
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent e)
        {
            super.onLongPress(e);
        }

        @Override
        public void onShowPress(MotionEvent e)
        {
            super.onShowPress(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            // A confirmed single tap fires only once no double tap follows, so a double tap never
            // also moves the carousel.
            if(mCarousel.isOut())
            {
                mCarousel.moveIn(true);
            }
            else
            {
                // -1 means no carousel page lies under the tap; a tap on no page moves the
                // carousel out.
                int page = mCarousel.hitTest(e.getX(), e.getY());
                if(page == -1)
                {
                    mCarousel.moveOut(true);
                }
                else
                {
                    mPages.setPage(page, false);
                }
            }
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            // The hit test runs first. Zoom toggles when the carousel is out or the tap misses it;
            // a double tap on a carousel page while it is in does nothing.
            int page = mCarousel.hitTest(e.getX(), e.getY());
            if(mCarousel.isOut() || page == -1)
            {
                if(mPages.isZoomed())
                {
                    mPages.zoomOut();
                }
                else
                {
                    mPages.zoomIn(e.getX(), e.getY());
                }
            }
            return super.onDoubleTap(e);
        }
    }
}
