/*
 * Shows one bitmap through a matrix built from two parts. mBaseMatrix is rebuilt by
 * setupBaseMatrix whenever the bitmap, the view size, the orientation or the max-zoom mode
 * changes. mSuppMatrix holds the zoom and pan and survives those rebuilds unless it is reset.
 * Every change ends with setImageMatrix of the base followed by supp, so the view draws their
 * product. Zoom calls clamp the scale between 1 and mMaxZoom, then center moves the image back so
 * that it is centred when smaller than the view and leaves no gap when larger.
 */
package com.bn.nook.rdrpcommon.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that zooms and pans its bitmap. The base matrix fits the bitmap to the view (the
 * whole image in portrait, the full width in landscape); the zoom matrix holds the user's zoom and
 * pan on top of it. Zoom 1 is the fitted image.
 */
public class ImageViewTouchBase extends ImageView {
    /**
     * Also the floor of the computed maximum when mCalcMaxZoom is set.
     */
    private static final float DEFAULT_MAX_ZOOM = 3f;

    /**
     * The bitmap on display; its size is 0 x 0 while there is none.
     */
    public static class DisplayedBitmap {
        private Bitmap bitmap;

        public Bitmap getBitmap() {
            return bitmap;
        }

        public int getWidth() {
            return bitmap == null ? 0 : bitmap.getWidth();
        }

        public int getHeight() {
            return bitmap == null ? 0 : bitmap.getHeight();
        }
    }

    /**
     * Keeps the bitmap reference because the zoom maths needs its pixel size.
     */
    protected DisplayedBitmap mBitmapDisplayed = new DisplayedBitmap();
    protected float mMaxZoom = DEFAULT_MAX_ZOOM;
    /** Set when the bitmap shown is the full-size image, so no larger one needs to be loaded. */
    protected boolean fullSize = false;

    private Matrix mBaseMatrix = new Matrix();
    private Matrix mSuppMatrix = new Matrix();
    private boolean mCalcMaxZoom = false;
    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;

    public ImageViewTouchBase(Context context) {
        super(context);
        // The MATRIX scale type makes the view draw with the matrix given to setImageMatrix.
        setScaleType(ScaleType.MATRIX);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * When set, the maximum zoom is the larger of 3 and the zoom that shows the bitmap pixel for
     * pixel.
     */
    public void setCalcMaxZoom(boolean calcMaxZoom) {
        mCalcMaxZoom = calcMaxZoom;
        setupBaseMatrix();
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
        setupBaseMatrix();
    }

    /**
     * Shows bmp (or nothing for null) fitted and unzoomed.
     */
    public void setTouchImageBitmap(Bitmap bmp) {
        setImageBitmapResetBase(bmp, true);
    }

    /**
     * Shows bmp fitted to the view; with resetSupp the zoom and pan go back to 1, otherwise they
     * are kept, so a sharper copy of the same image replaces it in place.
     */
    public void setImageBitmapResetBase(Bitmap bmp, boolean resetSupp) {
        // Stored before setupBaseMatrix, which reads its size.
        mBitmapDisplayed.bitmap = bmp;
        super.setImageBitmap(bmp);
        if (resetSupp) {
            mSuppMatrix.reset();
        }
        setupBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setupBaseMatrix();
    }

    private void setupBaseMatrix() {
        mBaseMatrix.reset();
        int vw = getWidth();
        int vh = getHeight();
        int bw = mBitmapDisplayed.getWidth();
        int bh = mBitmapDisplayed.getHeight();
        // Until the view is measured and a bitmap is present, the base stays the identity.
        if (vw > 0 && vh > 0 && bw > 0 && bh > 0) {
            // Portrait takes the smaller of the width and height ratios so that the whole bitmap
            // fits; landscape keeps the width ratio. For a 1000x2000 bitmap in a 600x800 view, the
            // ratios are 0.6 and 0.4, so portrait uses 0.4 and landscape uses 0.6.
            float scale = (float) vw / bw;
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                scale = Math.min(scale, (float) vh / bh);
            }
            mBaseMatrix.postScale(scale, scale);
            // Centres horizontally, but vertically only when the image is shorter than the view;
            // otherwise the top stays at 0. In the landscape example the height is 1200 in an 800
            // view, so the y offset is 0.
            mBaseMatrix.postTranslate((vw - bw * scale) / 2, Math.max(0, (vh - bh * scale) / 2));
            if (mCalcMaxZoom) {
                // A scale of 0.4 gives 2.5, so the maximum stays 3; a scale of 0.25 gives 4.
                mMaxZoom = Math.max(DEFAULT_MAX_ZOOM, 1 / scale);
            }
        }
        // Applied even when the base is unchanged, so the drawn matrix always includes
        // mSuppMatrix.
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * The matrix from bitmap to view coordinates.
     */
    protected Matrix getImageViewMatrix() {
        // Applies the base first and then the zoom and pan, so the pan is measured in view pixels.
        Matrix m = new Matrix(mBaseMatrix);
        m.postConcat(mSuppMatrix);
        return m;
    }

    /**
     * The matrix the view draws with.
     */
    protected Matrix getTransformMatrix() {
        return getImageMatrix();
    }

    protected void translatePoint(Matrix m, float[] point) {
        m.mapPoints(point);
    }

    protected float getScale() {
        float[] values = new float[9];
        mSuppMatrix.getValues(values);
        // Reads only the x scale; mSuppMatrix receives only uniform scales and translations here,
        // so that value is the zoom factor.
        return values[Matrix.MSCALE_X];
    }

    protected void postTranslate(float dx, float dy) {
        mSuppMatrix.postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }

    protected void panBy(float dx, float dy) {
        postTranslate(dx, dy);
    }

    /**
     * Moves the image back into the view on the given axes: an image smaller than the view is
     * centered, a larger one leaves no gap at either edge. The move is immediate.
     */
    protected void center(boolean horizontal, boolean vertical, boolean animate) {
        if (mBitmapDisplayed.getBitmap() == null) {
            return;
        }
        // The bitmap's rectangle, mapped into view coordinates.
        RectF rect = new RectF(0, 0, mBitmapDisplayed.getWidth(), mBitmapDisplayed.getHeight());
        getImageViewMatrix().mapRect(rect);
        float dx = horizontal ? centerDelta(rect.left, rect.right, getWidth()) : 0;
        float dy = vertical ? centerDelta(rect.top, rect.bottom, getHeight()) : 0;
        if (dx != 0 || dy != 0) {
            postTranslate(dx, dy);
        }
    }

    private static float centerDelta(float start, float end, int size) {
        if (end - start < size) {
            // Smaller than the view, so it moves to the middle: a 400-wide image starting at 50 in
            // a 600-wide view moves by 50.
            return (size - (end - start)) / 2 - start;
        }
        // Larger than the view: a gap at the start is closed first, otherwise a gap at the end.
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    /**
     * Zooms about the view's center; with resetBase the current pan is dropped first.
     */
    protected void zoomTo(float scale, boolean resetBase) {
        if (resetBase) {
            mSuppMatrix.reset();
        }
        // After a reset the zoom is measured from 1, so the scale passed in becomes the final
        // zoom.
        zoomTo(scale, getWidth() / 2f, getHeight() / 2f, true);
    }

    /**
     * Zooms to scale keeping the point (centerX, centerY) of the view in place; with keepInBounds
     * the image is then moved back into the view.
     */
    protected void zoomTo(float scale, float centerX, float centerY, boolean keepInBounds) {
        // Clamped to [1, mMaxZoom]: with the default maximum, 0.5 becomes 1 and 5 becomes 3.
        scale = Math.max(1f, Math.min(scale, mMaxZoom));
        // postScale multiplies the current zoom, so the ratio is applied: going from 2 to 3 scales
        // by 1.5.
        float delta = scale / getScale();
        mSuppMatrix.postScale(delta, delta, centerX, centerY);
        setImageMatrix(getImageViewMatrix());
        if (keepInBounds) {
            center(true, true, false);
        }
    }

    /**
     * Zooms to the maximum at the point, or back to 1 when already zoomed.
     */
    public void toggleZoom(float x, float y) {
        // Any zoom above 1 returns to 1; a zoom of 1 goes to mMaxZoom.
        zoomTo(getScale() > 1f ? 1f : mMaxZoom, x, y, true);
    }
}
