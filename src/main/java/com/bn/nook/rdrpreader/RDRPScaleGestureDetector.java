/*
 * Adapts the platform ScaleGestureDetector to the reader's IScaleGestureDetector. It forwards each
 * pinch step's scale factor and focus point to a listener that can be set or replaced at any time.
 */
package com.bn.nook.rdrpreader;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.bn.nook.rdrpcommon.controllers.IScaleGestureDetector;
import com.bn.nook.rdrpcommon.controllers.IScaleGestureListener;

public class RDRPScaleGestureDetector implements IScaleGestureDetector {
	private ScaleGestureDetector detector = null;
	private IScaleGestureListener listener = null;
	
	public RDRPScaleGestureDetector(Context context) {
		detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener(){
			public boolean onScale(ScaleGestureDetector detector) {
				boolean handled = false;
				if(listener != null){
					listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
					handled = true;
				}
				// Returning false while no listener is set lets the detector keep accumulating the
				// span change instead of starting a new step.
				return handled;
			}
		});
	}

	public void setListener(IScaleGestureListener listener) {
		this.listener = listener;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}
}
