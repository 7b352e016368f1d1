/*
 * A view that routes touches both to pinch zoom and to a standard gesture detector. Each touch
 * first updates the moving and multi-touch flags. It goes to the scale detector when the first
 * finger goes down or while more than one finger is involved. The resulting ratios set the
 * activity's composite zoom, clamped between 1 and 3. When a pinch ends, the subclass's scalable
 * image is told to finish zooming and the flags reset. Of the gesture callbacks, only long press
 * reaches an external listener.
 */
package com.bn.nook.rdrpcommon.controllers;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.bn.nook.rdrpcommon.RDRPCommonActivity;
import com.bn.nook.rdrpcommon.views.ImageViewTouch;

/**
 * Scalable model touch events handler
 * 
 */
public abstract class ImageViewTouchEventsController extends View implements GestureDetector.OnGestureListener {
	private static final String TAG = "AF/RDRPCommon/ImageViewTouchEventsController";

	/**
	 * Zoom changes smaller than this are ignored. At zoom 1.5, a factor of 1.005 gives 1.5075, a
	 * change of only 0.0075, so nothing is redrawn.
	 */
	private static float PREVIEW_SCALE_INCREMENT = 0.01f;

	/*******************************************************************************************
	 *  Class data members                                                                     *
	 ******************************************************************************************/
	boolean isInMultiTouch = false;
	boolean isMoving = false;

	/**
	 * An application context which called the doc obj
	 */
	RDRPCommonActivity context;

	// Touch events handlers
	GestureDetector gestureDetector;
	private GestureDetector.OnGestureListener externalListener;
	private IScaleGestureDetector scaleGestureDetector;

	/*******************************************************************************************
	 * Class methods                                                                           *
	 ******************************************************************************************/

	public ImageViewTouchEventsController(RDRPCommonActivity ctx) {
		super(ctx);
		context = ctx;
		gestureDetector = new GestureDetector(this);
		// The activity chooses the detector implementation; registering this listener turns its
		// ratios into zoom updates.
		scaleGestureDetector = ctx.createScaleGestureDetector();
		scaleGestureDetector.setListener(new ScaleGestureListener());
	}

	/**
	 * Abstract method to be implemented by a subclass.
	 * @return an ImageViewTouch object that holds the bitmap image.
	 */
	public abstract ImageViewTouch getScalableObject();

	/**
	 * Implements an IScaleGestureListener to receive and process
	 * scale gesture events.
	 *
	 */
	private class ScaleGestureListener implements IScaleGestureListener {
		private static final String TAG = "AF/RDRPCommon/ImageViewTouchEventsController/ScaleGestureListener";
		
		private static final float MAX_SCALE = 3.0f;
		private static final float MIN_SCALE = 1.0f;

		@Override
		public void onScale(float factor) {
			// Example: current zoom 2.8 and factor 1.2 give 3.36, which passes the threshold and
			// is clamped to 3.0.
			float scale = factor * context.getCurrentCompositeViewZoom();
			if (Math.abs(scale - context.getCurrentCompositeViewZoom()) >= PREVIEW_SCALE_INCREMENT) {
				if (scale < MIN_SCALE)
					scale = MIN_SCALE;
				if (scale > MAX_SCALE)
					scale = MAX_SCALE;

				context.setCompositeZoomTo(scale);
				invalidate();
				Log.w(TAG, "Pitch zoom scale factor: " + scale);
			}
		}

		@Override
		public void onScale(float factor, float pivotX, float pivotY) {
			// Same steps as the one-argument version, but the zoom is applied around the pinch
			// point.
			float scale = factor * context.getCurrentCompositeViewZoom();
			if (Math.abs(scale - context.getCurrentCompositeViewZoom()) >= PREVIEW_SCALE_INCREMENT) {
				if (scale < MIN_SCALE)
					scale = MIN_SCALE;
				if (scale > MAX_SCALE)
					scale = MAX_SCALE;

				context.setCompositeZoomTo(scale, pivotX, pivotY);
				invalidate();
				Log.w(TAG, "Pitch zoom scale factor: " + scale);
			}
		}
	}

	/**
	 * Register an external listener
	 * @param listener
	 */
	public void setExternalListener(GestureDetector.OnGestureListener listener){
		externalListener = listener;
	}

	/**
	 * Handles touch events from the user.
	 */
	public boolean onTouchEvent(MotionEvent event) 
	{
		boolean res = false;

		// Only single-finger moves set isMoving; moves during a pinch leave it unchanged.
		if ((event.getAction() == MotionEvent.ACTION_MOVE) && !isInMultiTouch) {
			isMoving = true;
		}

		if (event.getPointerCount() > 1)
			isInMultiTouch = true;

		Log.d(TAG, "onTouchEvent: action = " + event.getAction() +
				", isMoving = " + isMoving + ", isInMultiTouch = " + isInMultiTouch);

		// The first finger's down is passed along too, so the detector sees the gesture from its
		// start.
		if ((event.getAction() == MotionEvent.ACTION_DOWN) || isInMultiTouch){
			res = scaleGestureDetector.onTouchEvent(event);
		}

		// Lifting either the last finger or one of several fingers ends a pinch, and the image is
		// told to finish zooming.
		if (((event.getAction() == MotionEvent.ACTION_UP) || 
				(event.getActionMasked() == MotionEvent.ACTION_POINTER_UP)) &&
				(isInMultiTouch) ) {
			ImageViewTouch ivt = getScalableObject();
			if (ivt != null)
				ivt.finishZooming();
		}

		int action = event.getAction();
		// State resets when the detector declines a multi-touch event, or on cancel, outside or
		// final up, so the next gesture starts with both flags cleared.
		if ( ((res == false) && (isInMultiTouch == true)) || 
				(action == MotionEvent.ACTION_CANCEL) ||
				(action == MotionEvent.ACTION_OUTSIDE) ||
				(action == MotionEvent.ACTION_UP) ) {
			isInMultiTouch = false;
			isMoving = false;
		}

		// Every event reaches the gesture detector whatever the pinch state; of its callbacks
		// here, only long press does anything.
		gestureDetector.onTouchEvent(event);

		// Don't call super's onTouchEvent() if MotionEvent was processed 
		// as a multi-touch event
		return (isInMultiTouch) ? true : super.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// Nothing happens when no external listener has been registered.
		if ( externalListener != null )
			externalListener.onLongPress(e);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
