package com.bn.nook.rdrpcommon.controllers;

public interface IScaleGestureListener {
  
  /**
   * the pitch-zoom was changed
   * @param factor the percentage of the scale difference
   * from the previous pitch length 
   */
  public void onScale(float factor);
  /**
   * Same factor, plus a point to zoom around.
   */
  public void onScale(float factor, float pivotX, float pivotY);

}
