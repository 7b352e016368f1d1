/*
 * Displays pages in a gallery and reads its own touch input: dispatchTouchEvent sends every event
 * through handleMotion to the inherited mGestureDetector. Either the selected page or the gallery
 * owns a scroll gesture. The page owns it when it implements OnGestureListener and accepts the
 * scroll; otherwise the gallery owns it and locks it to one axis. Taps in the outer fifths queue a
 * delayed page turn on uihandler. A quick second tap toggles zoom instead, and a centre tap posts
 * a delayed click. A tap turn sets blockEvents and onFlingEnd clears it; until then, taps are
 * ignored.
 */
package com.bn.nook.rdrpcommon.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class PageGallery extends Gallery implements Gallery.IFlingEnd {

   public interface IOnFinishedMovementCallback {
      /**
       * Called when the gallery finishes moving, view guaranteed to not be null.
       */
      public void onFinishedMovement(PageGallery pageGallery);
   }

   public interface IVerticalScrollListener {
      void onVerticalScroll(float distance);
   }

   /**
    * Message codes sent to the handler given to setHandler. ON_CONTENT_SCROLLED goes out on every
    * gallery-owned scroll step, and ON_FLING_EVENT when a fling starts a page move.
    */
   public static final int ON_CONTENT_SCROLLED           = 8734;
   public static final int ON_FLING_EVENT                = 8735;
   private static final byte PAGE_TURN_CMD               = 12;
   /**
    * Posted to the external handler with a DOUBLE_TAP_TIMEOUT delay for a centre tap. It is
    * removed again if a second tap, a tap during a fling or a multi-touch tap comes first.
    */
   public static final byte CMD_PERFORM_CLICK			 = 100;	
   /**
    * Milliseconds. It is the double-tap window and also the delay on queued page turns and clicks,
    * so a second tap can still cancel them.
    */
   private static final long DOUBLE_TAP_TIMEOUT          = 300;
	   
   private static final String TAG = PageGallery.class.getSimpleName();
   /**
    * Owner of the current scroll gesture: null until the first onScroll, then this gallery or the
    * selected page; onUp and onCancel clear it.
    */
   private GestureDetector.OnGestureListener currentScroll;
   /**
    * Axis lock for the gallery's own scrolling; set in scrollGallery and reset in onUp, so it
    * lasts one gesture.
    */
   private boolean yScrollMode                           = false;
   private boolean xScrollMode                           = false;
   private IVerticalScrollListener verticalScrollListener;
   private Handler handler;
   private float lastTapTime                             = 0;
   private IOnFinishedMovementCallback mFinishedMovementCallback;
   private Handler uihandler                             = new Handler() {
									      public void dispatchMessage(Message msg) {
									         switch(msg.what) {

									            case PAGE_TURN_CMD:
                                       // Blocks further taps until onFlingEnd clears the flag;
                                       // resetting lastTapTime keeps the next tap from counting as
                                       // the second half of a double tap.
                                       blockEvents = true;
                                       lastTapTime = 0;
                                       int delta = (Integer)msg.obj;
                                       // During a running fling the turn is dropped, but
                                       // blockEvents stays set until that fling ends.
                                       if(!isScrolling()) {
                                          trackMotionScroll(delta);
                                          scrollIntoSlots();
                                       }
                                       break;
                                  }
                              }

                              };

   /**
    * MAX_VALUE until the first onDown, so a tap seen without one fails the touchSlop checks in
    * onSingleTapUp.
    */
   private float lastDownX                  = Integer.MAX_VALUE;
   private float lastDownY                  = Integer.MAX_VALUE;
   private boolean mSupportPageTurns        = true;
   private boolean supportsVerticalScrolls  = true;
   
   public PageGallery(Context context) {
      this(context, null);
   }

   public PageGallery(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public PageGallery(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      setFlingEndCallback(this);
      largeImages = true;
      setUnselectedAlpha(0.0f);
   }

   public void setHandler(Handler handler) {
      this.handler = handler;
   }

   /****
    * The user cancelled gesture, clear currentScroll 
    */
	@Override
	public void onCancel() {
		super.onCancel();
		currentScroll = null;
	}

	/****
    * Support fling page turn
    */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Turns one page only if all of these hold: the gallery owns the gesture, the motion is
		// more horizontal than vertical, the touch began on the selected page, and a laid-out
		// neighbour child exists. Otherwise it returns false.
		boolean retVal = false;

		if (isScrolling()) {
			return retVal;
		}

		if (currentScroll == this) {
			float dx = e2.getX() - e1.getX();

			if ((Math.abs(
					e1.getX() - e2.getX()) > 0) 
					&& Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())) {

				View downTouchView = getDownView();
				View selectedView   = getSelectedView();
				if (downTouchView == selectedView) {
					int pos = indexOfChild(selectedView);
					int next;
					// A rightward swipe (dx > 0) goes to the previous child, a leftward one to the
					// next.
					if (dx > 0)
						next = pos - 1;
					else
						next = pos + 1;
					if (next >= 0 && getChildAt(next) != null) {
						View nextView = getChildAt(next);
						int delta = 0;
						// The shift goes just past half a page. Example with gallery left 0 and
						// the selected view spanning 0 to 600: toward next, delta = 0 - (600 -
						// 300) - 1 = -301; toward previous, delta = -(0 - 300) + 1 = 301.
						if (next > pos) {
							delta = getLeft() - (selectedView.getRight()
							        - selectedView.getWidth() / 2) - 1;
						} else {
							delta = -(selectedView.getLeft()
							        - selectedView.getWidth() / 2) + 1;
						}
						// A neighbour with zero width is not laid out yet, so nothing moves and
						// the fling is not consumed.
						if (nextView != null && nextView.getWidth() > 0) {
							if (handler != null) {
								handler.sendEmptyMessage(ON_FLING_EVENT);
							}
							trackMotionScroll(delta);
							retVal = true;
						}
					}
				}
			}
		}

		return retVal;
	}
	
   /*****
    * Track scroll gestures, pass on to current scroll if available 
    */
   @Override
   public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      boolean retVal = false;

      if (isScrolling()) {
         return retVal;
      }

      if(currentScroll != null) {
         if(currentScroll == this)
            retVal = scrollGallery(e1, e2, distanceX, distanceY);
         else
            retVal = currentScroll.onScroll(e1, e2, distanceX, distanceY);
      }
      else {
         View img = null;
         if (getSelectedView() != null) {
            img = getSelectedView();
         }

         // If the page supports scrolling, use its scroll listener
         if(img != null 
          && img instanceof GestureDetector.OnGestureListener
          && ((GestureDetector.OnGestureListener)img).onScroll(e1, e2, distanceX, distanceY)) {
            currentScroll = (GestureDetector.OnGestureListener)img;
            retVal = true;
         }
         // Otherwise let the gallery handle the scroll event
         else {
            currentScroll = this;
            retVal = scrollGallery(e1, e2, distanceX, distanceY);
         }
         
      }

      return retVal;
   }

   /********
    * Parse horizontal/vertical gestures for the gallery 
    */
   private boolean scrollGallery(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      boolean retVal = false;
      if (handler != null) {
         handler.sendEmptyMessage(ON_CONTENT_SCROLLED);
      }

      float xScroll = Math.abs(e1.getX() - e2.getX());
      float yScroll = Math.abs(e1.getY() - e2.getY());

      // A start with horizontal travel under touchSlop locks the vertical axis, or the horizontal
      // one when vertical scrolling is off. Distances are measured from the gesture's start, and
      // these two checks keep whichever axis is locked until onUp.
      if (!xScrollMode && yScroll > 0 && xScroll < touchSlop) {
         if (supportsVerticalScrolls) {
            yScrollMode = true;
            xScrollMode = false;
         }
         else {
            yScrollMode = false;
            xScrollMode = true;
         }
      }
      
      if (!yScrollMode && xScroll > 0 && yScroll < touchSlop) {
         xScrollMode = true;
         yScrollMode = false;
      }
      
      // Neither travel stayed within touchSlop, so the larger distance wins; a tie counts as
      // horizontal.
      if (!xScrollMode && !yScrollMode) {
         xScrollMode = xScroll >= yScroll;
         yScrollMode = !xScrollMode;
      }

      // Vertical travel goes to the vertical listener. Otherwise the inherited scroll gets the
      // locked axis's distance, with the other zeroed.
      if (!xScrollMode && yScroll > 0) {
         onVerticalScroll(distanceY);
         retVal = true;
      } else {
         retVal = super.onScroll(e1, e2,
              yScrollMode ? 0 : distanceX, xScrollMode ? 0 : distanceY);
      }
      
      return retVal;
   }

   private void onVerticalScroll(float distance) {
      if (verticalScrollListener != null) {
         verticalScrollListener.onVerticalScroll(distance);
      }
   }

   @Override
   public boolean onDown(MotionEvent e) {
      lastDownX = e.getX();
      lastDownY = e.getY();
      return super.onDown(e);
   }

   @Override
   public boolean onSingleTapUp(MotionEvent e) {
      boolean retVal = false;

      if (blockEvents) { return retVal; }

      // A tap during a fling cancels any queued click and page turn and is not consumed.
      if(isScrolling()) { 
    	  
    	  if (handler != null) {
    	     handler.removeMessages(CMD_PERFORM_CLICK);
    	  }
    	  uihandler.removeMessages(PAGE_TURN_CMD);
    	  
    	  return retVal; 
      }

      //Ignore multi-touch events
      if (e.getPointerCount() > 1) {
    	  
    	  if (handler != null) {
    	     handler.removeMessages(CMD_PERFORM_CLICK);
    	  }
    	  uihandler.removeMessages(PAGE_TURN_CMD);
    	  
         return true;
      }

      // With page turns off, a tap does nothing, not even a centre click, but it is still
      // consumed.
      if (mSupportPageTurns) {
         long t = e.getEventTime();
         // Example: a tap at t = 1000 stores 1000 and queues a turn for 300 ms later. A second tap
         // at 1200 gives 200 < 300, so the queued turn and click are removed and an
         // ImageViewTouchBase page toggles zoom.
         if ((t - lastTapTime) < DOUBLE_TAP_TIMEOUT) {
           
        	//double-tap zoom
         	if (handler != null)
         	{
         		handler.removeMessages(CMD_PERFORM_CLICK);
         	}
         	uihandler.removeMessages(PAGE_TURN_CMD);
         	
          	if (getSelectedView() != null &&
	   			      getSelectedView() instanceof ImageViewTouchBase) { 
         		
                ((ImageViewTouchBase)getSelectedView()).toggleZoom(e.getX(), e.getY());
            }
          	
            lastTapTime = 0;
         
         } else {

            lastTapTime = t;
            float upX = e.getX();
            float upY = e.getY();
            
            // Edge zones are the outer fifths. For a width of 1000, upX > 800 turns forward and
            // upX < 200 turns back.
            if (upX > getWidth() - getWidth()/5) {
               if (getSelectedView() != null) {
                  if (Math.abs(lastDownX - upX) <= touchSlop &&
                      Math.abs(lastDownY - upY) <= touchSlop) {
                     // Same shape as the fling delta, but 5 pixels past the half-page point.
                     int delta = getLeft() - (getSelectedView().getRight()
                         - getSelectedView().getWidth() / 2) - 5;
                     uihandler.removeMessages(PAGE_TURN_CMD);
                     uihandler.sendMessageDelayed(uihandler.obtainMessage(PAGE_TURN_CMD, Integer.valueOf(delta)), DOUBLE_TAP_TIMEOUT);
                  }
               }
            } else if(upX < getWidth()/5) {
               if (getSelectedView() != null) {
                  if (Math.abs(lastDownX - upX) <= touchSlop &&
                          Math.abs(lastDownY - upY) <= touchSlop) {
                      int delta = -(getSelectedView().getLeft()
                               - getSelectedView().getWidth() / 2) + 5;
                  	  uihandler.removeMessages(PAGE_TURN_CMD);
                      uihandler.sendMessageDelayed(uihandler.obtainMessage(PAGE_TURN_CMD, Integer.valueOf(delta)), DOUBLE_TAP_TIMEOUT);
                  }
               }
            } else if(Math.abs(lastDownX - upX) <= touchSlop &&
                      Math.abs(lastDownY - upY) <= touchSlop) {
                if(handler != null) {
                   handler.sendEmptyMessageDelayed(CMD_PERFORM_CLICK, DOUBLE_TAP_TIMEOUT);
                }
             }
         }
      }
      retVal = true;
      
      return retVal;
   }
   
   @Override
   public void onUp() {
      super.onUp();
      currentScroll = null;
      // Reset mode
      yScrollMode = false;
      xScrollMode = false;
   }

   public void setOnVerticalScrollListener(IVerticalScrollListener l) {
      verticalScrollListener = l;
   }

   @Override
   protected void onLayout(boolean changed, int l, int t, int r, int b) {
      if(!mBlockLayoutRequests) {
         super.onLayout(changed, l, t, r, b);
      }
   }

   @Override
   public void onFinishedMovement() {
      super.onFinishedMovement();
      if(mFinishedMovementCallback != null) {
         mFinishedMovementCallback.onFinishedMovement(PageGallery.this);
      }
   }
   
   @Override
   public void setSelection(int position, boolean animate) {
      super.setSelection(position, animate);
      // A non-animated selection has no movement to wait for, so the finished-movement callback
      // fires right away.
      if(!animate) {
         onFinishedMovement();
      }
   }

   public void setOnFinishedMovementCallback(IOnFinishedMovementCallback callback) {
      mFinishedMovementCallback = callback;
   }
  
   @Override
   protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
      return super.generateDefaultLayoutParams();
   }
   
   @Override
   public boolean onTouchEvent(MotionEvent event) {
      return false;
   }

   public boolean handleMotion(MotionEvent event) {
      boolean retValue = false;
      
      // A second pointer cancels the gesture instead of reaching the gesture detector.
      if(event.getPointerCount() > 1) {
         onCancel();
         retValue = true;
      }
      else {
         retValue = mGestureDetector.onTouchEvent(event);
         final int action = event.getAction();
         // UP and CANCEL are handled after the detector has run, so ownership and axis state reset
         // only once the gesture is over.
         if (action == MotionEvent.ACTION_UP) {
            onUp();
         }
         else if(action == MotionEvent.ACTION_CANCEL) {
            onCancel();
         }
      }
      return retValue;
   }

   @Override
   public boolean dispatchTouchEvent(MotionEvent ev) {
      boolean handled = false;
      handled = handleMotion(ev);
      // Children still receive the event, but their result is replaced by the gallery's own.
      super.dispatchTouchEvent(ev);
      return handled;
   }

   public void setSupportPageTurnOnEdgeTap(boolean supportPageTurn) {
      mSupportPageTurns = supportPageTurn;
   }
   
   public boolean isScrolling() {
      boolean result = false;
      // True only while the inherited fling runnable's scroller is unfinished; false when either
      // is null.
      if(mFlingRunnable != null) {
         if(mFlingRunnable.mScroller != null) {
            result = !mFlingRunnable.mScroller.isFinished();
         }
      }

      return result;
   }

   public void setSupportVerticalScrolls(boolean supportVertical) {
      supportsVerticalScrolls = supportVertical;
   }

   @Override
   public void onFlingEnd() {
      blockEvents = false;
   }
}
