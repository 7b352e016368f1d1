/*
 * Contract for feeding touch events to a detector that reports pinch scaling.
 */
package com.bn.nook.rdrpcommon.controllers;

import android.view.MotionEvent;

public interface IScaleGestureDetector {
  public boolean onTouchEvent(MotionEvent ev);
  public void setListener(IScaleGestureListener listener);
}
