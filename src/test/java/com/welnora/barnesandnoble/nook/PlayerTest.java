/*
 * Drives the Player activity with synthetic touches and checks the results on the stub engine,
 * whose current instance records page, zoom, carousel, input counts, bookmarks, orientation and
 * lifecycle. start builds the activity, idles 200 ms so the content loads, and computes the centre
 * of the composite view in window coordinates. Every touch is dispatched to the decor view at
 * those coordinates. stop tears the activity down unless a test already destroyed it.
 */
package com.welnora.barnesandnoble.nook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belrilia.rdge.RDGEApp;
import com.bn.nook.rdrpcommon.R;
import com.welnora.barnesandnoble.nook.view.CompositeView;
import com.welnora.barnesandnoble.nook.view.IPagesView;
import com.welnora.barnesandnoble.nook.view.IRDGEDrpView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubs.engine.Engine;
import stubs.host.Gestures;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private ActivityController<Player> controller;
    private View window;
    private float midX, midY;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(Player.class).setup();
        Gestures.idle(200);
        window = controller.get().getWindow().getDecorView();
        View pages = controller.get().findViewById(R.id.composite_view);
        int[] at = new int[2];
        pages.getLocationInWindow(at);
        // Window coordinates are used because events are dispatched to the decor view, not to the
        // pages view.
        midX = at[0] + pages.getWidth() / 2f;
        midY = at[1] + pages.getHeight() / 2f;
    }

    @After
    public void stop() {
        // destroyShutsTheEngineDown destroys the activity itself, and a second destroy must be
        // skipped.
        if (!controller.get().isDestroyed())
            controller.pause().stop().destroy();
    }

    @Test
    public void loadsTheTestContentWhenTheContextComesUp() {
        Engine engine = Engine.current;
        assertTrue(engine.loaded);
        assertEquals("/data/data/com.welnora.barnesandnoble.nook/nationalg.epub", engine.epubFilename);
        // The test content has 88 pages and opens at index 12.
        assertEquals(88, engine.pageCount);
        assertEquals(12, engine.page);
        assertTrue(engine.shown);
    }

    @Test
    public void tapBringsTheCarouselInAndAThumbnailTapGoesToItsPage() {
        Gestures.tap(window, midX, midY);
        Gestures.idle(400);
        assertFalse(Engine.current.carouselOut);
        // The strip shows five thumbnails centred on page index 12: the first slot is index 10.
        View pages = controller.get().findViewById(R.id.composite_view);
        int[] at = new int[2];
        pages.getLocationInWindow(at);
        // The strip spans the width in five slots of 20% each; x at 10% hits the centre of the
        // first slot, and y 5 px above the bottom edge lands inside the strip.
        Gestures.tap(window, at[0] + pages.getWidth() * 0.1f, at[1] + pages.getHeight() - 5);
        Gestures.idle(400);
        assertEquals(10, Engine.current.page);
        // A tap that misses the strip moves the carousel out again.
        Gestures.tap(window, midX, midY);
        Gestures.idle(400);
        assertTrue(Engine.current.carouselOut);
    }

    @Test
    public void flingsTurnPagesBothWays() {
        // 200 px in 60 ms is fast enough for a fling: leftwards goes to page 13, and rightwards
        // returns to 12.
        Gestures.swipe(window, midX + 100, midY, midX - 100, midY, 60);
        Gestures.idle(100);
        assertEquals(13, Engine.current.page);
        Gestures.swipe(window, midX - 100, midY, midX + 100, midY, 60);
        Gestures.idle(100);
        assertEquals(12, Engine.current.page);
        // A slow drag is no fling.
        Gestures.swipe(window, midX + 100, midY, midX - 100, midY, 1000);
        Gestures.idle(100);
        assertEquals(12, Engine.current.page);
    }

    @Test
    public void eachTouchReachesTheEngineOnce() {
        Gestures.tap(window, midX, midY);
        Gestures.idle(50);
        // A single tap raises the counts at index 0 and index 2 by exactly one each.
        assertEquals(1, Engine.current.inputEvents[0]);
        assertEquals(1, Engine.current.inputEvents[2]);
        // A touch that a parent takes over (cancelled) is released as well.
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, midX, midY, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_CANCEL, midX, midY, 0));
        Gestures.idle(50);
        // The cancelled touch adds a second count at index 2, just as a normal release would.
        assertEquals(2, Engine.current.inputEvents[2]);
    }

    @Test
    public void pageListenersMayLeaveFromTheirCallback() {
        // Two listeners each remove themselves from inside onNewPage; both must still be told
        // once, so the count is 2.
        final IPagesView pages = ((CompositeView) controller.get().findViewById(R.id.composite_view)).getIPagesView();
        final int[] told = new int[1];
        for (int i = 0; i < 2; i++) {
            pages.addPageListener(new IRDGEDrpView.IPageListener() {
                public void onMovementFinished(int pageIndex) {
                }

                public void onNewPage(int oldPageIndex, int newPageIndex) {
                    told[0]++;
                    pages.removePageListener(this);
                }
            });
        }
        pages.scrollNextPage(true);
        Gestures.idle(50);
        assertEquals(2, told[0]);
    }

    @Test
    public void doubleTapTogglesZoomAndPinchScales() {
        Gestures.doubleTap(window, midX, midY);
        Gestures.idle(400);
        // A double tap toggles between zoom 2 and 1; a pinch by 1.5 must land between 1.3 and 1.7.
        assertEquals(2f, Engine.current.zoom, 0f);
        Gestures.doubleTap(window, midX, midY);
        Gestures.idle(400);
        assertEquals(1f, Engine.current.zoom, 0f);
        Gestures.pinch(window, midX, midY, 1.5f);
        Gestures.idle(100);
        assertTrue(Engine.current.zoom > 1.3f && Engine.current.zoom < 1.7f);
    }

    @Test
    public void aPinchWithOneFingerSweepingIsNoFling() {
        // The left finger sweeps 300 px outwards in 100 ms while the right one rests.
        long down = SystemClock.uptimeMillis();
        // Puts pointer index 1 into the action bits so the down and up events refer to the second
        // finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        fingers(down, MotionEvent.ACTION_DOWN, 1, 0);
        fingers(down, MotionEvent.ACTION_POINTER_DOWN | second, 2, 0);
        // Five moves 20 ms apart push the left finger 60 px further each time: 300 px in 100 ms.
        for (int i = 1; i <= 5; i++) {
            Gestures.idle(20);
            fingers(down, MotionEvent.ACTION_MOVE, 2, 60 * i);
        }
        fingers(down, MotionEvent.ACTION_POINTER_UP | second, 2, 300);
        fingers(down, MotionEvent.ACTION_UP, 1, 300);
        Gestures.idle(100);
        // The finger spread grows from 200 to 500 px, so the zoom rises above 1.5 while the page
        // stays at 12.
        assertTrue(Engine.current.zoom > 1.5f);
        assertEquals(12, Engine.current.page);
    }

    /**
     * Builds one event with count pointers: pointer 0 sits 100 px left of centre, moved further
     * left by sweep; pointer 1 stays 100 px right. The down time is shared and the event time is
     * the current clock; the remaining arguments are zero apart from precision 1.
     */
    private void fingers(long down, int action, int count, float sweep) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? midX - 100 - sweep : midX + 100;
            coords[i].y = midY;
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, props, coords,
                0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void bookmarkButtonBookmarksTheCurrentPage() {
        controller.get().findViewById(R.id.bookmark_button).performClick();
        // The button bookmarks the page shown when it is clicked, index 12.
        assertTrue(Engine.current.bookmarks.contains(12));
    }

    @Test
    public void showsTheFrameRateAndAutoScrollsWhenChecked() {
        Gestures.idle(1100);
        TextView fps = controller.get().findViewById(R.id.fps_counter);
        // After just over a second the counter shows a reading.
        assertTrue(fps.getText().toString().startsWith("FPS: "));
        Gestures.idle(3000);
        // With the box unchecked, three seconds pass without a page turn; once checked, 3.1 s
        // brings page 13.
        assertEquals(12, Engine.current.page);
        ((CheckBox) controller.get().findViewById(R.id.full_screen_checkbox)).setChecked(true);
        Gestures.idle(3100);
        assertEquals(13, Engine.current.page);
    }

    @Test
    public void followsTheDeviceRotation() throws Exception {
        // The orientation listener is reached by reflection and fed an angle directly.
        Object listener = ReflectionHelpers.getField(RDGEApp.getSingleton(), "mOrientationListener");
        // 95 degrees lies in sector 3, inverse landscape.
        ReflectionHelpers.callInstanceMethod(listener, "onOrientationChanged",
                ReflectionHelpers.ClassParameter.from(int.class, 95));
        // The real sleep lets work done off the test thread finish before the looper is idled.
        Thread.sleep(400);
        Gestures.idle(50);
        assertEquals(3, Engine.current.orientation);
    }

    @Test
    public void destroyShutsTheEngineDown() {
        controller.pause().stop().destroy();
        // Destroying the activity clears the singleton and leaves the engine in the destroyed
        // state.
        assertEquals(null, RDGEApp.getSingleton());
        assertEquals("destroyed", Engine.current.lifecycle);
    }

    @Test
    public void relaunchReceiverStartsThePlayerLater() throws Exception {
        new ReLaunchReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());
        // The receiver starts nothing straight away.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // Waits 2.9 s of real time for the delayed start; from an application context it must
        // carry NEW_TASK.
        Thread.sleep(2900);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Player.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
