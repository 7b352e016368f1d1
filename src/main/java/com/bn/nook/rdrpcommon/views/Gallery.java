/*
 * Lays adapter views side by side in a horizontal strip and moves the strip by drag and by timed
 * slides. Touch events go through a GestureDetector, and onScroll feeds trackMotionScroll, which
 * offsets the children, trims and refills them through fill and reselects the view under the
 * center. On release, onUp calls scrollIntoSlots, which starts FlingRunnable to slide the selected
 * view's left edge to 0; each animation frame calls trackMotionScroll again. Layout passes call
 * fill(true), which rebuilds the children around mSelectedPosition at mSelectedLeft and reuses
 * views held in RecycleBin. endMovement closes every movement: it calls onFinishedMovement only if
 * mMoved was set, then the fling-end callback.
 */
package com.bn.nook.rdrpcommon.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

/**
 * A horizontal strip of adapter views laid side by side. The selected view is the one under the
 * horizontal center. Drags move the strip (never past the first or last view); on release it
 * slides until the selected view's left edge is at 0. Only views within the prefetch distance of
 * the visible area exist as children; the others are removed and made again from the adapter.
 */
public class Gallery extends ViewGroup implements GestureDetector.OnGestureListener,
      RecycleBin.RecycableViewGroup {

   /**
    * Told when a slide (after a release, a page turn or an animated selection) has ended.
    */
   public interface IFlingEnd {
      void onFlingEnd();
   }

   public static class LayoutParams extends ViewGroup.LayoutParams {
      public LayoutParams(int width, int height) {
         super(width, height);
      }

      public LayoutParams(Context context, AttributeSet attrs) {
         super(context, attrs);
      }

      public LayoutParams(ViewGroup.LayoutParams source) {
         super(source);
      }
   }

   /**
    * Length in milliseconds of every slide that FlingRunnable runs.
    */
   private static final int SLIDE_DURATION = 250;

   /** Every child is sized to the whole gallery instead of being measured. */
   protected boolean largeImages = false;
   /**
    * Scaled system distance a touch may wander before it counts as a drag; nothing in this class
    * reads it.
    */
   protected int touchSlop;
   /** Set by subclasses while taps must be ignored; nothing here reads it. */
   protected boolean blockEvents = false;
   /** True while this gallery adds and removes its own children, so they cause no relayout. */
   protected boolean mBlockLayoutRequests = false;
   /**
    * Turns the raw events from onTouchEvent into onDown and onScroll calls on this gallery.
    */
   protected GestureDetector mGestureDetector;
   /**
    * The only runner of slides; a finished Scroller in it is how the gallery knows that no slide
    * is running.
    */
   protected FlingRunnable mFlingRunnable;

   private Adapter mAdapter;
   /**
    * Marks the data as changed so that the next fill rebuilds every child from the adapter.
    */
   private DataSetObserver mDataSetObserver = new DataSetObserver() {
      @Override
      public void onChanged() {
         mDataChanged = true;
         requestLayout();
      }

      @Override
      public void onInvalidated() {
         // An invalidation is handled the same way as a change.
         onChanged();
      }
   };
   /**
    * Forces fill to rebuild even when it is called from a scroll; fill clears it after the
    * rebuild.
    */
   private boolean mDataChanged = false;
   /**
    * Holds the children detached by a rebuild, keyed by position, until addChild asks for them.
    * fill clears it at the end of every call, so a leftover view is never reused later.
    */
   private RecycleBin mRecycler = new RecycleBin(this);
   /**
    * Adapter position of child 0; the child at index i shows position mFirstPosition + i.
    */
   private int mFirstPosition = 0;
   /**
    * -1 while the adapter is absent or empty.
    */
   private int mSelectedPosition = -1;
   /** The selected child's left edge, kept across layouts. */
   private int mSelectedLeft = 0;
   /**
    * Extra pixels beyond each side of the gallery within which children are still kept or made.
    */
   private int mPrefetchX = 0;
   private float mUnselectedAlpha = 1.0f;
   /**
    * The child under the finger at the last onDown; cleared on release and when that child is
    * removed.
    */
   private View mDownTouchView;
   /** Set when the strip moved since it was last at rest. */
   private boolean mMoved = false;
   private IFlingEnd mFlingEndCallback;

   public Gallery(Context context) {
      this(context, null);
   }

   public Gallery(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public Gallery(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
      // The gallery itself receives the gesture callbacks.
      mGestureDetector = new GestureDetector(context, this);
      mFlingRunnable = new FlingRunnable();
   }

   public void setFlingEndCallback(IFlingEnd callback) {
      mFlingEndCallback = callback;
   }

   /**
    * Alpha of every child but the selected one.
    */
   public void setUnselectedAlpha(float alpha) {
      mUnselectedAlpha = alpha;
      // Applied to the existing children at once; fill applies it again after each selection
      // change.
      updateSelectedAlpha();
   }

   /**
    * Children are kept while any part of them is within px of the visible area. With views as wide
    * as the gallery, any px above 0 keeps both neighbours of the selected view.
    */
   public void setOffscreenPrefetchXDetla(int px) {
      mPrefetchX = px;
      requestLayout();
   }

   public void setAdapter(Adapter adapter) {
      if (mAdapter != null) {
         // Keeps the old adapter from requesting layouts of this gallery.
         mAdapter.unregisterDataSetObserver(mDataSetObserver);
      }
      // A running slide would move the new children, so it is cut short first, which tells the
      // fling-end callback.
      stopSliding();
      // The old children skip the recycler, so none of them is handed to the new adapter as a view
      // to reuse.
      removeAllViewsInLayout();
      mAdapter = adapter;
      mFirstPosition = 0;
      mSelectedLeft = 0;
      // getCount reads the new adapter here, because mAdapter was set just above.
      mSelectedPosition = getCount() > 0 ? 0 : -1;
      if (mAdapter != null) {
         mAdapter.registerDataSetObserver(mDataSetObserver);
      }
      mDataChanged = true;
      requestLayout();
      invalidate();
   }

   public Adapter getAdapter() {
      return mAdapter;
   }

   private int getCount() {
      return mAdapter == null ? 0 : mAdapter.getCount();
   }

   public int getSelectedItemPosition() {
      return mSelectedPosition;
   }

   public View getSelectedView() {
      // Uses index mSelectedPosition - mFirstPosition; the result is null when that position has
      // no child, since getChildAt returns null out of range.
      return mSelectedPosition < 0 ? null : getChildAt(mSelectedPosition - mFirstPosition);
   }

   /**
    * Shows position at rest without sliding and without the finished-movement callback.
    */
   public void setSelection(int position) {
      stopSliding();
      int count = getCount();
      // Clamped into the adapter range: with 5 items, 7 becomes 4 and -2 becomes 0.
      mSelectedPosition = count == 0 ? -1 : Math.max(0, Math.min(position, count - 1));
      // A left edge of 0 plus a forced rebuild makes the next layout show the view at rest at the
      // gallery's left edge.
      mSelectedLeft = 0;
      mDataChanged = true;
      requestLayout();
   }

   /**
    * With animate, a position whose view is a child slides into place, any other is shown at once;
    * either way onFinishedMovement follows. Without animate this is setSelection(position).
    */
   public void setSelection(int position, boolean animate) {
      // Null when the position has no child, including positions before mFirstPosition, which give
      // a negative index.
      View child = getChildAt(position - mFirstPosition);
      if (!animate) {
         setSelection(position);
      } else if (child != null) {
         // Set so that the end of the slide calls onFinishedMovement.
         mMoved = true;
         // Moving by minus the child's left edge brings that edge to 0; at the strip's ends
         // trackMotionScroll may shorten the steps.
         slide(-child.getLeft());
      } else {
         setSelection(position);
         // No slide runs in this case, so the hook is called directly.
         onFinishedMovement();
      }
   }

   /**
    * A hook called when the strip comes to rest after moving, and after an animated selection.
    */
   public void onFinishedMovement() {
   }

   public View getDownView() {
      return mDownTouchView;
   }

   /**
    * Moves every child by deltaX (positive to the right), stopping where the first view's left
    * edge or the last view's right edge meets the gallery's edge. Children that leave the
    * prefetch area are removed, new ones fill it, and the view under the center becomes selected.
    */
   public void trackMotionScroll(int deltaX) {
      int count = getCount();
      if (getChildCount() == 0 || count == 0) {
         return;
      }
      // At the first position, a rightward move is capped at the gap that brings child 0's left
      // edge to 0: a left edge of -30 allows at most 30, and a left edge of 0 allows nothing.
      if (deltaX > 0 && mFirstPosition == 0) {
         deltaX = Math.min(deltaX, Math.max(0, -getChildAt(0).getLeft()));
      } else if (deltaX < 0 && mFirstPosition + getChildCount() == count) {
         deltaX = Math.max(deltaX, Math.min(0, getWidth() - getChildAt(getChildCount() - 1).getRight()));
      }
      // A move capped to 0 at an end leaves the children and mMoved untouched.
      if (deltaX == 0) {
         return;
      }
      mMoved = true;
      for (int i = getChildCount() - 1; i >= 0; i--) {
         getChildAt(i).offsetLeftAndRight(deltaX);
      }
      View selected = getSelectedView();
      // If the selected position has no child, the stored left edge is shifted by hand, so a later
      // rebuild still places the view where the strip is.
      mSelectedLeft = selected != null ? selected.getLeft() : mSelectedLeft + deltaX;
      // Trims and refills without a rebuild unless the data changed; fill also reselects the child
      // under the center.
      fill(false);
      invalidate();
   }

   /**
    * Slides the selected view's left edge to 0. A strip already at rest only ends the gesture.
    */
   public void scrollIntoSlots() {
      View selected = getSelectedView();
      // With no selected child the distance is 0, so the movement simply ends.
      int distance = selected == null ? 0 : -selected.getLeft();
      if (distance != 0) {
         slide(distance);
      } else {
         endMovement();
      }
   }

   private void slide(int distance) {
      // A zero distance never reaches the Scroller, but the movement still ends.
      if (distance == 0) {
         endMovement();
      } else {
         mFlingRunnable.startUsingDistance(distance);
      }
   }

   /**
    * A slide cut short ends without onFinishedMovement, but still tells the fling-end callback.
    */
   private void stopSliding() {
      // Only a running slide is cut; at rest this call does nothing.
      if (!mFlingRunnable.mScroller.isFinished()) {
         mFlingRunnable.stop();
         // Cleared before endMovement so that onFinishedMovement is skipped.
         mMoved = false;
         endMovement();
      }
   }

   private void endMovement() {
      // mMoved keeps the hook from reporting a rest that followed no movement; the fling-end
      // callback is told either way.
      if (mMoved) {
         mMoved = false;
         onFinishedMovement();
      }
      if (mFlingEndCallback != null) {
         mFlingEndCallback.onFlingEnd();
      }
   }

   // ---------------- LAYOUT ---------------------------

   @Override
   protected void onLayout(boolean changed, int l, int t, int r, int b) {
      // A new size or position drops any slide and puts the selected view's left edge back at 0.
      if (changed) {
         stopSliding();
         mSelectedLeft = 0;
      }
      // Every layout pass rebuilds all the children, so a change of size reaches each of them.
      fill(true);
   }

   /**
    * Places the selected view at mSelectedLeft and its neighbours beside it while they are within
    * the prefetch area. A full rebuild asks the adapter again for every child, handing back the
    * child it had for the same position.
    */
   private void fill(boolean rebuild) {
      int count = getCount();
      // Layout requests that reach this gallery while it changes its own children are dropped, so
      // filling schedules no further layout.
      mBlockLayoutRequests = true;
      try {
         // With no adapter or no items, there are no children and no selection.
         if (count == 0) {
            removeAllViewsInLayout();
            mSelectedPosition = -1;
            return;
         }
         if (rebuild || mDataChanged || getChildCount() == 0) {
            // Clamps a selection of -1, or one past a shrunken adapter: with count 3, -1 becomes 0
            // and 5 becomes 2.
            mSelectedPosition = Math.max(0, Math.min(mSelectedPosition, count - 1));
            // Each child is detached rather than removed and is kept under its adapter position,
            // so addChild can pass it back as the view to reuse for that same position.
            for (int i = getChildCount() - 1; i >= 0; i--) {
               View child = getChildAt(i);
               detachViewFromParent(i);
               mRecycler.put(mFirstPosition + i, child);
            }
            // The rebuild starts from the selected view alone, placed at mSelectedLeft; the loops
            // below add its neighbours.
            mFirstPosition = mSelectedPosition;
            addChild(mSelectedPosition, mSelectedLeft, true);
            mDataChanged = false;
         }
         int width = getWidth();
         // Drops leading children whose right edge is at or left of -mPrefetchX, but never the
         // selected one or the last child; with a prefetch of 0, a child spanning -600..0 is
         // removed.
         while (getChildCount() > 1 && getChildAt(0).getRight() <= -mPrefetchX
               && mFirstPosition < mSelectedPosition) {
            removeChild(0);
            mFirstPosition++;
         }
         // Drops trailing children whose left edge is at or past width + mPrefetchX, again keeping
         // the selected one.
         while (getChildCount() > 1 && getChildAt(getChildCount() - 1).getLeft() >= width + mPrefetchX
               && mFirstPosition + getChildCount() - 1 > mSelectedPosition) {
            removeChild(getChildCount() - 1);
         }
         // Until the gallery has a width, only the selected view is made.
         while (width > 0 && mFirstPosition > 0 && getChildAt(0).getLeft() > -mPrefetchX) {
            mFirstPosition--;
            addChild(mFirstPosition, getChildAt(0).getLeft(), false);
         }
         // Adds views on the right until the last right edge reaches width + mPrefetchX or the
         // adapter ends. With 600-wide views, a width of 600, a prefetch of 0 and the selected
         // view at 0, the test 600 < 600 fails, so no neighbour is added.
         while (width > 0 && mFirstPosition + getChildCount() < count
               && getChildAt(getChildCount() - 1).getRight() < width + mPrefetchX) {
            addChild(mFirstPosition + getChildCount(), getChildAt(getChildCount() - 1).getRight(), true);
         }
         // Selection follows the center after every fill, so a rebuild changes mSelectedPosition
         // when the stored left edge leaves the selected view off-center.
         updateSelection();
      } finally {
         // Recycled views that addChild did not take back leave the bin here, even when fill
         // returns early or throws.
         mRecycler.clear();
         mBlockLayoutRequests = false;
      }
   }

   private void removeChild(int index) {
      View child = getChildAt(index);
      // A removed child must not remain the down view.
      if (child == mDownTouchView) {
         mDownTouchView = null;
      }
      removeViewInLayout(child);
   }

   /**
    * Adds the view for position with its left edge at x (toRight) or its right edge at x.
    */
   private void addChild(int position, int x, boolean toRight) {
      // The bin holds views only during a rebuild; at other times the adapter receives null.
      View old = mRecycler.get(position);
      View child = mAdapter.getView(position, old, this);
      // If the adapter made a new view instead of reusing the detached one, the old view is still
      // detached and is finished off here.
      if (old != null && old != child) {
         removeDetachedView(old, false);
      }
      ViewGroup.LayoutParams lp = child.getLayoutParams();
      // Params of another class are converted to this class's LayoutParams; missing params become
      // MATCH_PARENT on both sides.
      if (lp == null || !checkLayoutParams(lp)) {
         lp = lp == null ? generateDefaultLayoutParams() : generateLayoutParams(lp);
      }
      // Views added on the left go to index 0, so child order matches position order.
      int index = toRight ? getChildCount() : 0;
      // A reused child was only detached and is reattached; a new view is added with the trailing
      // true, which prevents a layout request.
      if (child == old) {
         attachViewToParent(child, index, lp);
      } else {
         addViewInLayout(child, index, lp, true);
      }
      int height = getHeight() - getPaddingTop() - getPaddingBottom();
      int widthSpec;
      int heightSpec;
      if (largeImages) {
         widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
         heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
      } else {
         // The child's own size rules apply within at most the gallery's width and inner height; a
         // fixed size in the params is used as given.
         widthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), 0, lp.width);
         heightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST), 0, lp.height);
      }
      child.measure(widthSpec, heightSpec);
      int w = child.getMeasuredWidth();
      // With toRight, x is the left edge; otherwise x is the right edge, so x = 0 and a width of
      // 600 give a left edge of -600.
      int left = toRight ? x : x - w;
      // Children are top-aligned inside the top padding; no horizontal padding is applied.
      child.layout(left, getPaddingTop(), left + w, getPaddingTop() + child.getMeasuredHeight());
   }

   /**
    * Selects the child under the horizontal center (the nearest one if none is).
    */
   private void updateSelection() {
      int center = getWidth() / 2;
      int best = -1;
      int bestDistance = Integer.MAX_VALUE;
      for (int i = 0; i < getChildCount(); i++) {
         View child = getChildAt(i);
         // Distance from the center to the child's span, which is 0 when the center lies in [left,
         // right). With the center at 300, a child at 320..920 gives 20, and a child at 0..300
         // gives 1 because the right edge is exclusive.
         int distance = center < child.getLeft() ? child.getLeft() - center
               : (center >= child.getRight() ? center - child.getRight() + 1 : 0);
         // The strict comparison keeps the leftmost child on ties.
         if (distance < bestDistance) {
            bestDistance = distance;
            best = i;
         }
      }
      if (best >= 0) {
         mSelectedPosition = mFirstPosition + best;
         // Stored so that later rebuilds put the selected view back where it is now.
         mSelectedLeft = getChildAt(best).getLeft();
      }
      updateSelectedAlpha();
   }

   private void updateSelectedAlpha() {
      View selected = getSelectedView();
      for (int i = 0; i < getChildCount(); i++) {
         View child = getChildAt(i);
         // Only the selected child is fully opaque; every child's alpha is set on each call.
         child.setAlpha(child == selected ? 1.0f : mUnselectedAlpha);
      }
   }

   @Override
   public void requestLayout() {
      // Dropped while fill changes the children, because fill lays them out itself.
      if (!mBlockLayoutRequests) {
         super.requestLayout();
      }
   }

   @Override
   public void removeDetachedView(View child, boolean animate) {
      // Widens the protected ViewGroup method to public; the behaviour is the superclass's.
      super.removeDetachedView(child, animate);
   }

   @Override
   protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
      return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
   }

   @Override
   protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
      return new LayoutParams(p);
   }

   @Override
   public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
      return new LayoutParams(getContext(), attrs);
   }

   @Override
   protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
      // Only this class's LayoutParams pass, which makes addChild convert any other kind.
      return p instanceof LayoutParams;
   }

   // ---------------- GESTURES ---------------------------

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      // The detector sees every event first, so onDown and onScroll run before onUp for the same
      // stream of events.
      boolean handled = mGestureDetector.onTouchEvent(event);
      int action = event.getActionMasked();
      // Release and cancel are handled here because the gesture listener has no callbacks for
      // them.
      if (action == MotionEvent.ACTION_UP) {
         onUp();
      } else if (action == MotionEvent.ACTION_CANCEL) {
         onCancel();
      }
      return handled;
   }

   /**
    * The end of a gesture: a strip left between views slides into place, unless a slide is
    * already running.
    */
   public void onUp() {
      // A running slide is left to finish and end the movement itself.
      if (mFlingRunnable.mScroller.isFinished()) {
         scrollIntoSlots();
      }
      mDownTouchView = null;
   }

   public void onCancel() {
      onUp();
   }

   public boolean onDown(MotionEvent e) {
      mDownTouchView = null;
      // Searches from the last child down and takes the first one whose span [left, right) holds
      // the touch's x.
      for (int i = getChildCount() - 1; i >= 0; i--) {
         View child = getChildAt(i);
         if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
            mDownTouchView = child;
            break;
         }
      }
      // Returning true keeps the detector delivering the scroll events of this gesture.
      return true;
   }

   public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      if (getParent() != null) {
         // Once a drag starts, ancestors may not take the gesture away.
         getParent().requestDisallowInterceptTouchEvent(true);
      }
      // distanceX is the old x minus the new x, so its negation moves the strip with the finger;
      // the int cast drops the fraction.
      trackMotionScroll(-(int) distanceX);
      return true;
   }

   /**
    * A fling moves no further than the drag did; onUp then slides to the nearest view.
    */
   public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      // Returning false leaves the fling unhandled.
      return false;
   }

   public boolean onSingleTapUp(MotionEvent e) {
      return false;
   }

   public void onShowPress(MotionEvent e) {
   }

   public void onLongPress(MotionEvent e) {
   }

   /**
    * Moves the strip by a distance over SLIDE_DURATION ms, one step per animation frame, then ends
    * the movement.
    */
   protected class FlingRunnable implements Runnable {
      protected Scroller mScroller;
      /**
       * The Scroller x already applied, so each frame moves only by the difference.
       */
      private int mLastX;

      public FlingRunnable() {
         mScroller = new Scroller(getContext());
      }

      public void startUsingDistance(int distance) {
         // A slide that is already queued is replaced rather than run twice.
         removeCallbacks(this);
         mLastX = 0;
         // Starts from 0, so getCurrX gives the distance covered so far.
         mScroller.startScroll(0, 0, distance, 0, SLIDE_DURATION);
         // Runs on the next animation frame, on the UI thread.
         postOnAnimation(this);
      }

      /**
       * Stops where the strip is, without ending the movement.
       */
      public void stop() {
         removeCallbacks(this);
         mScroller.forceFinished(true);
      }

      public void run() {
         boolean more = mScroller.computeScrollOffset();
         int x = mScroller.getCurrX();
         // trackMotionScroll may cap a step at the strip's ends, but mLastX still advances by the
         // full step, so the remainder is not tried again.
         trackMotionScroll(x - mLastX);
         mLastX = x;
         // Also stops once no children are left, since there would be nothing to move.
         if (more && getChildCount() > 0) {
            postOnAnimation(this);
         } else {
            // Marks the Scroller finished so that stopSliding and onUp see no slide running.
            mScroller.forceFinished(true);
            endMovement();
         }
      }
   }
}
