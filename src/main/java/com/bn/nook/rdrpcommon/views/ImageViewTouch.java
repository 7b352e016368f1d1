/*
 * Shows one page image with zoom and panning on top of ImageViewTouchBase, and swaps in a
 * full-size bitmap once the user zooms. currentZoom tracks the zoom level here, clamped between
 * MIN_SCALE and mMaxZoom, and both scroll handlers map the bitmap's corners through a view matrix
 * and refuse to pan past an edge. When the shown bitmap is not full size, zooming queues an
 * ImgFetcher on the activity, whose result replaces the bitmap on screen and in a cache map keyed
 * by position.
 */
package com.bn.nook.rdrpcommon.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.bn.nook.rdrpcommon.RDRPCommonActivity;
import com.bn.nook.rdrpcommon.model.BitmapHolder;
import com.bn.nook.rdrpcommon.tasks.ImgFetcher;

import java.util.HashMap;

public class ImageViewTouch extends ImageViewTouchBase implements GestureDetector.OnGestureListener {

    private static final String TAG = "AF/DRP/ImageViewTouch";
    // This is the minimum scale the image can be zoomed out.
    private static final float MIN_SCALE = 1f;
    private static final boolean sUseBounce = false;

    private float currentZoom = 1.0f;

    private String path1;
    private String path2;

    private boolean alwaysHandleVerticalScroll;

    @Override
    protected void onDraw(Canvas canvas) {
        // A drawing failure is logged with the page position instead of being thrown out of
        // onDraw.
        try {
            super.onDraw(canvas);
        } catch (Throwable e) {
            Log.e(TAG, "Drawing error at pos " + position, e);
        }
    }

    public ImageViewTouch(RDRPCommonActivity context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ImageViewTouch(RDRPCommonActivity context) {
        super(context);
        // loadFullSizeImage needs context to queue the fetch.
        this.context = context;
    }

    public void initialize() {
    }

    protected void postTranslate(float deltaX, float deltaY, boolean allowBounceOverScroll) {
        super.postTranslate(deltaX, deltaY);
        center(true, false, false);
    }

    public float getCurrentZoom() {
        return currentZoom;
    }

    /**
     * Clamps to the range MIN_SCALE to mMaxZoom and still zooms to the bound, returning false only
     * when clamped; e.g. zoom 0.5 sets currentZoom to 1 and returns false. An in-range value equal
     * to currentZoom skips zoomTo and returns true.
     */
    public boolean setCurrentZoom(float zoom, boolean resetBase) {
        if (zoom < MIN_SCALE) {
            currentZoom = MIN_SCALE;
            zoomTo(currentZoom, resetBase);
            return false;
        }

        if (zoom > mMaxZoom) {
            currentZoom = mMaxZoom;
            zoomTo(currentZoom, resetBase);
            return false;
        }

        if (currentZoom != zoom) {
            currentZoom = zoom;
            zoomTo(zoom, resetBase);
        }

        return true;

    }

    @Override
    public boolean setFrame(int l, int t, int r, int b) {
        return super.setFrame(l, t, r, b);
    }

    @Override
    public void toggleZoom(float x, float y) {
        // Flips between mMaxZoom, centred on the tapped point, and exactly 1.0, which is what the
        // gesture onScroll's equality test treats as unzoomed.
        if (currentZoom < mMaxZoom) {
            currentZoom = mMaxZoom;
            Log.d(TAG, "toggleZoom in currentZoom: " + currentZoom);
            zoomTo(currentZoom, x, y, true);
        } else {
            currentZoom = 1.0f;
            zoomTo(currentZoom, x, y, true);
        }

        // Each toggle, in or out, asks for the full-size image; loadFullSizeImage does nothing if
        // it is already shown.
        finishZooming();
    }

    // ---------------- GESTURES ---------------------------

    public boolean onDown(MotionEvent e) {
        return false;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public void onLongPress(MotionEvent e) {
    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Pans by dX and dY unless the bitmap's mapped corners already sit at the edge in that
     * direction; e.g. dX -10 with the right edge at or left of the view width returns false and
     * does not pan.
     */
    public boolean onScroll(int dX, int dY) {
        boolean ret = true;
        Matrix m = getImageViewMatrix();
        float[] topLeft = { 0, 0 };
        float[] bottomRight = { mBitmapDisplayed.getWidth(), mBitmapDisplayed.getHeight() };
        translatePoint(m, topLeft);
        translatePoint(m, bottomRight);

        int width = getWidth();
        int left = getLeft();

        if (dX < 0 && bottomRight[0] <= width) {
            ret = false;
        } else if (dX > 0 && topLeft[0] >= left) {
            ret = false;
        } else if (dY > 0 && topLeft[1] >= getTop()) {
            ret = false;
        } else if (dY < 0 && bottomRight[1] <= getBottom()) {
            ret = false;
        } else {
            panBy(dX, dY);
            center(true, true, false);
        }
        return ret;
    }

    public void finishZooming() {
        loadFullSizeImage();
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // At base zoom or with no bitmap the scroll is not claimed, so this handler never pans at
        // 1.0.
        if (currentZoom == 1.0) {
            return false;
        }
        if (mBitmapDisplayed.getBitmap() == null) {
            return false;
        }

        boolean ret = true;
        Matrix m = getTransformMatrix();
        float[] topLeft = { 0, 0 };
        float[] bottomRight = { mBitmapDisplayed.getWidth(), mBitmapDisplayed.getHeight() };
        translatePoint(m, topLeft);
        translatePoint(m, bottomRight);

        int width = getWidth();
        int left = getLeft();

        // GestureDetector distances are previous minus current positions, so a positive distanceX
        // is a leftward finger move that needs more image on the right; the pan below negates both
        // distances for the same reason.
        if (distanceX > 0 && bottomRight[0] <= width) {
            ret = false;
            Log.d("ImageViewTouch", "onScroll()  scrolling right, no more to scroll " + bottomRight[0] + ":" + width + " "
                    + this);
        } else if (distanceX < 0 && topLeft[0] >= left) {
            ret = false;
            Log.d("ImageViewTouch", "onScroll()  scrolling left, no more to scroll " + topLeft[0] + ":" + left + " "
                    + this);
        } else if (distanceY < 0 && topLeft[1] >= getTop()) {
            // At a top or bottom edge the result follows alwaysHandleVerticalScroll, so a view set
            // to true claims the vertical scroll even though it does not move.
            ret = alwaysHandleVerticalScroll;
            Log.d("ImageViewTouch", "onScroll()  scrolling up, no more to scroll " + topLeft[1] + ":" + getTop() + " "
                    + this);
        } else if (distanceY > 0 && bottomRight[1] <= getBottom()) {
            ret = alwaysHandleVerticalScroll;
            Log.d("ImageViewTouch", "onScroll()  scrolling down, no more to scroll " + bottomRight[1] + ":" + getBottom()
                    + " " + this);
        } else {
            panBy(-distanceX, -distanceY);
            center(true, true, false);
        }
        return ret;

    }

    public void onShowPress(MotionEvent e) {
    }

    /**
     * -1 until setPosition is called; used as the cache key, the fetch argument and in log text.
     */
    private int position = -1;

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    private RDRPCommonActivity context;

    public void setAlwayHandleVerticalScroll(boolean alwaysHandleVerticalScroll) {
        this.alwaysHandleVerticalScroll = alwaysHandleVerticalScroll;
    }

    /**
     * fullsize false marks the bitmap as reduced, so the next zoom fetches from path1 and path2.
     */
    public void setTouchImageBitmap(Bitmap bmp, boolean fullsize, String path1, String path2) {
        super.setTouchImageBitmap(bmp);
        this.path1 = path1;
        this.path2 = path2;
        this.fullSize = fullsize;
    }

    /**
     * Load a image from file to replace the drawable, this is meant to load the original file if the displayed image
     * has been resized..if the bitmap has been recreated
     */
    public void loadFullSizeImage() {
        if (!fullSize) {
            ImgFetcher imgFetchTask = new ImgFetcher(path1, path2, position);
            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // thread that has one, and the result is handled there.
            imgFetchTask.setHandler(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    BitmapHolder bh = (BitmapHolder) msg.obj;
                    // A fetch with no bitmap changes nothing and leaves fullSize false, so a later
                    // zoom tries again.
                    if (bh.getBmp() != null) {

                        Bitmap current = mBitmapDisplayed.getBitmap();

                        Log.d(TAG, "loadFullSizeImage() cleaning old image? : " + current + " at position:" + position);

                        // The map is locked during the swap; the cache entry is replaced and the
                        // old bitmap recycled only when the cache still holds the one on screen,
                        // otherwise both are left alone. setBitmapCache must have been called
                        // before a result arrives.
                        synchronized (bitmapCache) {
                            if (current == bitmapCache.get(position)) {
                                bitmapCache.remove(position);
                                bitmapCache.put(position, bh.getBmp());

                                current.recycle();
                                Log.d(TAG, "loadFullSizeImage() cleaning old image");
                            }
                        }

                        setImageBitmapResetBase(bh.getBmp(), false);

                        fullSize = true;
                    }
                }
            });
            context.addAppTask(imgFetchTask);
        }
    }

    private HashMap<Integer, Bitmap> bitmapCache = null;

    public void setBitmapCache(HashMap<Integer, Bitmap> bitmapCache) {
        this.bitmapCache = bitmapCache;
    }

    public Bitmap getBitmapDisplayed() {
        return mBitmapDisplayed.getBitmap();
    }
}
