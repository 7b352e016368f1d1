/*
 * Robolectric tests of PageGallery, a horizontal pager over an adapter of five pages, each as wide
 * as the 600 by 800 gallery. setUp builds an activity, sets setOffscreenPrefetchXDetla to 40,
 * records the selected position each time a movement finishes, and uses an adapter that counts the
 * new views it makes. Tests drive the gallery either by calling trackMotionScroll and onUp
 * directly or by dispatching touch events. They then advance the main looper with layout, which
 * runs pending work, or with settle, which also moves the clock 500 ms so snap and fling
 * animations finish.
 */
package com.bn.nook.rdrpcommon.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageGalleryTest {
    private PageGallery gallery;
    /**
     * Selected positions, in order, from each finished-movement callback.
     */
    private final List<Integer> finished = new ArrayList<Integer>();
    /**
     * Number of views the adapter has made from scratch; recycled views are not counted.
     */
    private int made = 0;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Context context = activity;
        gallery = new PageGallery(context);
        gallery.setOffscreenPrefetchXDetla(40);
        gallery.setOnFinishedMovementCallback(new PageGallery.IOnFinishedMovementCallback() {
            public void onFinishedMovement(PageGallery g) {
                finished.add(g.getSelectedItemPosition());
            }
        });
        gallery.setAdapter(new BaseAdapter() {
            public int getCount() { return 5; }
            public Object getItem(int position) { return position; }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled view is returned unchanged, so made counts only new views. The tag
                // records the position each view was made for.
                if (convertView != null) {
                    return convertView;
                }
                made++;
                View v = new View(context);
                v.setTag(position);
                return v;
            }
        });
        activity.setContentView(gallery, new ViewGroup.LayoutParams(600, 800));
        layout();
    }

    private void layout() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void keepsTheNeighboursOfTheSelectedPage() {
        // At position 0 only the selected page and its right neighbour exist. The first page sits
        // at 0 and the next at its width, 600.
        assertEquals(2, gallery.getChildCount());
        assertEquals(0, gallery.getSelectedView().getTag());
        assertEquals(0, gallery.getSelectedView().getLeft());
        assertEquals(600, gallery.getChildAt(1).getLeft());
        assertEquals(600, gallery.getSelectedView().getWidth());
    }

    @Test
    public void aDragPastTheCenterTurnsToTheNextPageAndSlidesIntoPlace() {
        // Moving the content left by 301, just past half of the 600 width, selects the page to the
        // right before the finger lifts.
        gallery.trackMotionScroll(-301);
        assertEquals(1, gallery.getSelectedItemPosition());
        gallery.onUp();
        settle();
        assertEquals(0, gallery.getSelectedView().getLeft());
        assertEquals(1, gallery.getSelectedView().getTag());
        // With page 1 selected, both neighbours are kept, giving three children.
        assertEquals(3, gallery.getChildCount());
        assertEquals(List.of(1), finished);
        assertFalse(gallery.isScrolling());
    }

    @Test
    public void aSwipeToTheLeftTurnsOnePage() {
        long t = android.os.SystemClock.uptimeMillis();
        // Leftward moves of 40, 80, 80 and then 40 on release, all within 40 ms. The fast swipe
        // covers only 240 px, under half the width, and still turns one page.
        float[] xs = { 500, 460, 380, 300 };
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, xs[i], 400, 0));
        }
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 260, 400, 0));
        settle();
        assertEquals(1, gallery.getSelectedItemPosition());
        assertEquals(0, gallery.getSelectedView().getLeft());
        assertEquals(List.of(1), finished);
    }

    @Test
    public void aDoubleTapOnTheRightEdgeTurnsNoPage() {
        // Settling first makes sure no earlier animation is still running when the taps arrive.
        settle();
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < 2; i++) {
            // Two taps 100 ms apart at x 560, 40 px from the right edge.
            gallery.dispatchTouchEvent(MotionEvent.obtain(t + i * 100, t + i * 100, MotionEvent.ACTION_DOWN, 560, 400, 0));
            gallery.dispatchTouchEvent(MotionEvent.obtain(t + i * 100, t + i * 100 + 30, MotionEvent.ACTION_UP, 560, 400, 0));
        }
        settle();
        assertEquals(0, gallery.getSelectedItemPosition());
        assertEquals(0, gallery.getSelectedView().getTag());
    }

    @Test
    public void aShortDragSlidesBackAndTheEndsDoNotMove() {
        // On page 0 there is no page before, so a drag to the right leaves the view where it is.
        gallery.trackMotionScroll(120);
        assertEquals(0, gallery.getSelectedView().getLeft());
        // A drag back left by 120, under half the width, makes the lift snap back to page 0 while
        // still reporting a finished movement.
        gallery.trackMotionScroll(-120);
        gallery.onUp();
        settle();
        assertEquals(0, gallery.getSelectedItemPosition());
        assertEquals(0, gallery.getSelectedView().getLeft());
        assertEquals(List.of(0), finished);

        gallery.setSelection(4);
        layout();
        // On the last page, a drag to the left is likewise held at 0.
        gallery.trackMotionScroll(-50);
        assertEquals(0, gallery.getSelectedView().getLeft());
        assertEquals(4, gallery.getSelectedView().getTag());
    }

    @Test
    public void anAnimatedJumpToAFarPageEndsAtOnce() {
        // An animated jump across several pages reports its finish at once. After layout, page 3
        // is selected with three children around it.
        gallery.setSelection(3, true);
        assertEquals(List.of(3), finished);
        layout();
        assertEquals(3, gallery.getSelectedView().getTag());
        assertEquals(3, gallery.getChildCount());
    }

    @Test
    public void aRelayoutKeepsTheViewsItHas() {
        // A relayout must reuse the children it already has rather than ask the adapter for new
        // views.
        int before = made;
        gallery.requestLayout();
        layout();
        assertEquals(before, made);
    }
}
