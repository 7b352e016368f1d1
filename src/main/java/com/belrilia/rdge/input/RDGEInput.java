/*
 * Turns Android touch, key, trackball and pinch input into calls on native entry points. Each
 * touch event goes to the ScaleGestureDetector first, and while ScaleListener reports a pinch in
 * progress, the static mZooming flag stops single-pointer handling. Outside a pinch, one pointer
 * is tracked by id in previousId, so down, move and up are reported for that finger alone. Key and
 * trackball events are forwarded only while mTouchActive is set through setTouchActiveEvent.
 */
package com.belrilia.rdge.input;

import android.content.Context;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class RDGEInput extends GestureDetector {
	private ScaleGestureDetector mScaleDetector;
	/**
	 * Static because ScaleListener is a static nested class and can reach only static state; every
	 * RDGEInput instance shares this flag.
	 */
	private static boolean mZooming = false;
	
	
	/**
	 * -1 means no pointer is being tracked.
	 */
	int previousId = -1;
	/**
	 * Gates key and trackball forwarding only; touch handling ignores it.
	 */
	boolean mTouchActive = true;

	public RDGEInput(Context context, SimpleOnGestureListener gest) {
		super(context, gest);
		mScaleDetector = new ScaleGestureDetector( context, new ScaleListener() );
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The superclass GestureDetector.onTouchEvent is never called here, so the listener passed
		// to the constructor gets no events through this method.
		mScaleDetector.onTouchEvent( event );
		if( !mZooming ){
			int action = event.getAction();
			// getAction() is compared raw, so ACTION_POINTER_DOWN and ACTION_POINTER_UP for extra
			// fingers fall through to default.
			switch( action ){
			case MotionEvent.ACTION_DOWN:
				// Records the first pointer's id, then reports touch before down at its position.
				if( event.getPointerCount() == 1 || previousId == -1 ){
					previousId = event.getPointerId( 0 );
					nativeSetOnTouch( event.getX(0), event.getY(0), true );
					nativeSetOnDown( event.getX(0), event.getY(0), true );				
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A gesture taken by a parent (cancel) ends like a lift.
				if( previousId != -1 ){
					// If the tracked pointer is no longer in the event, nothing is sent, but
					// tracking still resets to -1.
					final int id = event.findPointerIndex( previousId );
					if( id >= 0 ){
						nativeSetOnTouch( event.getX(id),  event.getY(id), false );
						nativeSetOnUp( event.getX(id), event.getY(id), false		);
					}	
					previousId = -1;
				}
				
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_OUTSIDE:
				// Adopts the sole remaining pointer when the tracked id is absent. For example, if
				// the tracked finger lifts as ACTION_POINTER_UP (ignored above) while another
				// stays down, previousId still names the lifted finger, and the next one-pointer
				// move switches tracking to the finger that remains.
				if( event.getPointerCount() == 1 && event.findPointerIndex(previousId) == -1 ){	
					previousId = event.getPointerId( 0 );
				}				
				if( previousId != -1){
					final int id = event.findPointerIndex( previousId );
					if( id >= 0 ){
						nativeSetOnMove( event.getX(id), event.getY(id), true );
					}
				}
				break;
			default:
				break;
			}
		}
		// Always reports the event as consumed, even while zooming.
		return  true;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ( mTouchActive )
		{
			return this.nativeSetKeyEvent( keyCode, true );
		}
		else 
		{
			return false;
		}
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if ( mTouchActive )
		{
			if( keyCode == KeyEvent.KEYCODE_DPAD_CENTER ){
				// Releasing DPAD_CENTER also sends a finished trackball event at (0,0) before the
				// key event.
				nativeSetOnTrack( 0,0, true );
			}
			return this.nativeSetKeyEvent( keyCode, false );
		}
		else 
		{
			return false;
		}
	}

	/**
	 * Unlike onKeyDown and onKeyUp, the menu methods ignore mTouchActive.
	 */
	public boolean onMenuKeyDown(int keyCode) {
		return this.nativeSetKeyEvent( keyCode, true );
	}

	public boolean setMenuClick(int keyCode) {
		return this.nativeSetClickEvent( keyCode );
	}
			
	public boolean onMenuKeyUp(int keyCode) {
		return this.nativeSetKeyEvent( keyCode, false );
	}
	
	public boolean setTouchActiveEvent(boolean isActive) {
		// The local flag is updated before native is told; the return value is native's.
		mTouchActive = isActive;
		return this.nativeSetTouchActive( isActive );
	}

	public boolean onTrackballEvent(MotionEvent event) {
		if ( mTouchActive )
		{
			// Only ACTION_UP marks the trackball gesture as ended.
			boolean isUp = event.getAction() == MotionEvent.ACTION_UP;
			nativeSetOnTrack( event.getX(), event.getY(), isUp );
		}
		// Returns false whatever happens, so the event is never marked consumed.
		return false;
	}

	public void hapticFeedback() {

	}

	// ///////////////////////////////////////////////////////////////////////////
	// Native

	protected native void nativeSetOnTouch(float xPos, float yPos, boolean inputState );

	protected native void nativeSetOnMove(float xPos, float yPos, boolean inputState );

	protected native void nativeSetOnUp(float xPos, float yPos, boolean inputState );

	protected native void nativeSetOnDown(float xPos, float yPos, boolean inputState );
	
	protected native boolean nativeSetKeyEvent( int keyCode, boolean isPressed );
	
	protected native boolean nativeSetClickEvent( int keyCode );

	protected native boolean nativeSetTouchActive( boolean isTouchActive );
	
	protected native void nativeSetOnTrack(float x, float y, boolean hasEnded);
	
	/**
	 * Only fling and long press reach native code; the other overrides defer to the base
	 * behaviour.
	 */
	public static class GestureListener extends GestureDetector.SimpleOnGestureListener {

		public GestureListener ()
		{}
		
		@Override
		public boolean onDown(MotionEvent aEvent) {
			return super.onDown(aEvent);
		}
		
		@Override
		public boolean onFling(MotionEvent aE1, MotionEvent aE2, float aVelocityX, float aVelocityY) {
			nativeSetOnFling( aVelocityX, aVelocityY );
			return super.onFling(aE1, aE2, aVelocityX, aVelocityY);
		}
		
		@Override
		public void onLongPress(MotionEvent aEvent) {
			this.nativeSetOnLong( aEvent.getX(), aEvent.getY()  );
			super.onLongPress(aEvent);
		}
		
		@Override
		public void onShowPress(MotionEvent aEvent) {
			super.onShowPress(aEvent);
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent aEvent) {
			return super.onSingleTapConfirmed(aEvent);
		}
		
		@Override
		public boolean onSingleTapUp(MotionEvent aEvent) {
			return super.onSingleTapUp(aEvent);
		}
		
		
		
		// ///////////////////////////////////////////////////////////////////////////
		// Native
		
		protected native void nativeSetOnFling(float xVel, float yVel );
		
		protected native void nativeSetOnLong(float xPos, float yPos);
		
	}
	public static class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector aDetector) {
			// super.onScale returns false, so the detector keeps accumulating and the factor is
			// relative to the gesture start: fingers going from 100 to 150 to 200 px apart yield
			// 1.5 and then 2.0, not 1.33.
			nativeSetOnScale( aDetector.getFocusX(), aDetector.getFocusY(), aDetector.getScaleFactor()  );
			return super.onScale(aDetector);
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector aDetector) {
			// Set before native is notified, so single-pointer tracking is suppressed from the
			// next touch event on.
			mZooming = true;
			nativeSetOnScaleBegin( aDetector.getFocusX(), aDetector.getFocusY(), aDetector.getScaleFactor()  );
			return super.onScaleBegin(aDetector);
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector aDetector) {
			// Cleared so single-pointer handling resumes on the next event.
			mZooming = false;
			nativeSetOnScaleEnd();
		}
		// ///////////////////////////////////////////////////////////////////////////
		// Native
		
		protected native void nativeSetOnScaleBegin( float focusX, float focusY, float aScaleFactor );
		protected native void nativeSetOnScale( float focusX, float focusY, float aScaleFactor );
		protected native void nativeSetOnScaleEnd();
	}
}
