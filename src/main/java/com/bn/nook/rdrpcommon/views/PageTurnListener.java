/*
 * Callbacks for next and previous page turns, by tap or swipe.
 */
package com.bn.nook.rdrpcommon.views;

public interface PageTurnListener {

   void onNextPageTap();
   void onPrevPageTap();
   void onNextPageSwipe();
   void onPrevPageSwipe();

}
