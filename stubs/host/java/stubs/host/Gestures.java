/*
 * STAND-IN for the device's touch screen (part of the host driver): makes the motion events of
 * taps, double taps, swipes and pinches, and delivers them through the window's view dispatch as
 * the device does, with the main looper's clock advancing between them.
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

public final class Gestures {
    private static final int STEPS = 5;

    private Gestures() {
    }

    /**
     * Draws a window once, as the device's next frame does; a view animation that has run out is
     * taken off its view only then (until that, a hidden view still gets touches).
     */
    public static void frame(View window) {
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * Lets the main looper run for ms of device time, in steps of 50 ms, each also giving the
     * program's worker threads a tenth of it in real time, so their results arrive in between as
     * they would on the device.
     */
    public static void idle(long ms) {
        for (long left = ms; left > 0; left -= 50) {
            try {
                Thread.sleep(Math.min(left, 50) / 10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(left, 50)));
        }
    }

    public static void tap(View window, float x, float y) {
        long down = SystemClock.uptimeMillis();
        send(window, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(50);
        send(window, MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    public static void doubleTap(View window, float x, float y) {
        tap(window, x, y);
        idle(100);
        tap(window, x, y);
    }

    public static void swipe(View window, float x1, float y1, float x2, float y2, long ms) {
        long down = SystemClock.uptimeMillis();
        send(window, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        // The screen reports a move each 16 ms frame.
        int steps = Math.max(STEPS, (int) (ms / 16));
        for (int i = 1; i <= steps; i++) {
            idle(ms / steps);
            float f = i / (float) steps;
            send(window, MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * f, y1 + (y2 - y1) * f, 0));
        }
        send(window, MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /**
     * Two fingers on a horizontal line through (x, y), moved from 200 px apart to 200 * factor px
     * (from 200 / factor px to 200 px when they close, so that they stay above the minimum span).
     */
    public static void pinch(View window, float x, float y, float factor) {
        long down = SystemClock.uptimeMillis();
        float half = factor < 1 ? 100 / factor : 100;
        send(window, two(down, MotionEvent.ACTION_DOWN, 1, x, y, half));
        send(window, two(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, half));
        for (int i = 1; i <= STEPS; i++) {
            idle(20);
            send(window, two(down, MotionEvent.ACTION_MOVE, 2, x, y, half * (1 + (factor - 1) * i / STEPS)));
        }
        idle(20);
        send(window, two(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, half * factor));
        send(window, two(down, MotionEvent.ACTION_UP, 1, x, y, half * factor));
    }

    private static MotionEvent two(long down, int action, int count, float x, float y, float half) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x - half : x + half;
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void send(View window, MotionEvent event) {
        window.dispatchTouchEvent(event);
        event.recycle();
    }
}
