/*
 * Turns two-finger movement into scale callbacks. A second finger going down records the distance
 * between the fingers and starts zooming if it exceeds 10 pixels. Each move then reports the ratio
 * of the new distance to the previous one, and lifting any finger stops zooming.
 */
package com.bn.nook.rdrpcommon.controllers;

import android.util.FloatMath;
import android.view.MotionEvent;

/**
 * Detect two finger  zoom
 *
 */
public class BasicScaleGestureDetector implements IScaleGestureDetector {
  private static final String TAG = "AF/RDRPCommon/BasicScaleGestureDetector";
  private boolean m_zooming = false;
  private float m_prevPinchLen;
  private static final float MIN_PINCH_LEN = 10f;
  
  private IScaleGestureListener m_listener;
  
  @Override
  public boolean onTouchEvent(MotionEvent ev)
  {
    final int touchAction = ev.getAction();
    final int maskedAction = touchAction & MotionEvent.ACTION_MASK;
    
    switch (maskedAction)
    {
    case MotionEvent.ACTION_POINTER_DOWN:
      m_prevPinchLen = getPinchLen(ev);
      if (m_prevPinchLen > MIN_PINCH_LEN)
        m_zooming = true;
      break;
    case MotionEvent.ACTION_POINTER_UP:
    case MotionEvent.ACTION_UP:
      m_zooming = false;
      break;
    case MotionEvent.ACTION_MOVE:
      if (m_listener != null && m_zooming){
        float currentPinchLen = getPinchLen(ev);
        if (currentPinchLen > MIN_PINCH_LEN) {
          // A ratio above 1 means the fingers spread apart: going from 100 to 110 pixels reports
          // 1.1. The pivot is the first pointer's position.
          m_listener.onScale(currentPinchLen/m_prevPinchLen , ev.getX(), ev.getY());
        }
        // The baseline moves on every move, so each factor is relative to the previous event, not
        // to the start of the gesture.
        m_prevPinchLen = currentPinchLen;
      }
      break;
    }
    
    return true;
  }
  
  private static float getPinchLen(MotionEvent event) {
    if (event.getPointerCount() <= 1)
      return 0;
    
    final float x = event.getX(0) - event.getX(1);
    final float y = event.getY(0) - event.getY(1);
    return FloatMath.sqrt(x * x + y * y);
  }

  @Override
  public void setListener(IScaleGestureListener listener) {
    m_listener = listener;
  }
}
