/*
 * STAND-IN for the native page engine (librdgedrp and libafdrm), which cannot be had. It keeps the
 * state that the Java side reads back (content, page, zoom, carousel in/out, hit test, bookmarks,
 * orientation), calls back what the engine calls back (onNewPage/onMovementFinished on the pages
 * view, setFPS/autoScroll on the Activity given to setPlayerState) and paints a plain picture of
 * the page and the carousel for the host's screenshots. It decodes and draws no real page.
 */
package stubs.engine;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.TreeSet;

public final class Engine {
    /** The one native engine of the process; replaced by RDGEDrpApp's nativeSetup. */
    public static Engine current = new Engine();

    public static final float MAX_ZOOM = 4f;
    private static final long AUTO_TURN_MILLIS = 3000;

    public String epubFilename;
    public int pageCount;
    public int page = -1;
    public boolean loaded;
    public boolean shown;
    public float zoom = 1f;
    public boolean carouselOut = true;
    public int carouselPage;
    public int thumbnailHeight;
    /** Where the carousel's bottom lies from the view's bottom (negative lifts it), as last set. */
    public float carouselOffsetY;
    public int width, height;
    public int orientation;
    public String lifecycle = "created";
    public final TreeSet<Integer> bookmarks = new TreeSet<Integer>();
    /** Touches received, by DRP event code (DOWN, DRAG, RELEASE). */
    public final int[] inputEvents = new int[3];
    public int frames;
    public float fps;

    Activity player;
    View pagesView;
    private long fpsStart = -1;
    private int fpsFrames;
    private long lastAutoTurn;

    public void load(String epub, int count, int initialPage) {
        epubFilename = epub;
        pageCount = count;
        loaded = true;
        zoom = 1f;
        setPage(initialPage);
    }

    /** Moves to a page, clamped to the content, and calls back the pages view as the engine does. */
    public void setPage(int newPage) {
        if (pageCount == 0)
            return;
        newPage = Math.max(0, Math.min(pageCount - 1, newPage));
        int old = page;
        page = newPage;
        carouselPage = newPage;
        if (old != newPage)
            callView("onNewPage", old, newPage);
        callView("onMovementFinished", newPage);
    }

    public void zoomTo(float scale) {
        zoom = Math.max(1f, Math.min(MAX_ZOOM, scale));
    }

    /** The carousel strip at the bottom shows five thumbnails centred on the current page. */
    public int hitTest(float x, float y) {
        float bottom = height + carouselOffsetY;
        if (carouselOut || width <= 0 || y < bottom - stripHeight() || y > bottom)
            return -1;
        int index = carouselPage - 2 + (int) (x * 5 / width);
        return index >= 0 && index < pageCount ? index : -1;
    }

    private int stripHeight() {
        return thumbnailHeight > 0 ? thumbnailHeight : height / 5;
    }

    /** One frame: counts it, reports the frame rate each second and turns pages when auto-scroll is on. */
    public void renderFrame() {
        frames++;
        long now = SystemClock.uptimeMillis();
        if (fpsStart < 0)
            fpsStart = now;
        fpsFrames++;
        if (player != null && now - fpsStart >= 1000) {
            fps = fpsFrames * 1000f / (now - fpsStart);
            fpsStart = now;
            fpsFrames = 0;
            callActivity("setFPS", fps);
        }
        if (player != null && loaded && now - lastAutoTurn >= AUTO_TURN_MILLIS) {
            lastAutoTurn = now;
            Object auto = callActivity("autoScroll");
            if (Boolean.TRUE.equals(auto) && page < pageCount - 1)
                setPage(page + 1);
        }
    }

    /** A plain picture of what the engine shows: the page, zoomed, and the carousel when it is in. */
    public void draw(Canvas canvas, int w, int h) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawColor(Color.DKGRAY);
        if (!loaded || page < 0)
            return;
        float pw = w * 0.8f * zoom, ph = h * 0.8f * zoom;
        paint.setColor(Color.WHITE);
        canvas.drawRect((w - pw) / 2, (h - ph) / 2, (w + pw) / 2, (h + ph) / 2, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(24 * zoom);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("Page " + (page + 1) + " of " + pageCount, w / 2f, h / 2f, paint);
        if (bookmarks.contains(page)) {
            paint.setColor(Color.RED);
            canvas.drawRect(w * 0.8f, (h - ph) / 2, w * 0.85f, (h - ph) / 2 + h * 0.08f, paint);
        }
        if (!carouselOut) {
            int strip = stripHeight();
            canvas.translate(0, carouselOffsetY);
            paint.setColor(Color.BLACK);
            canvas.drawRect(0, h - strip, w, h, paint);
            paint.setTextSize(strip / 4f);
            for (int slot = 0; slot < 5; slot++) {
                int index = carouselPage - 2 + slot;
                if (index < 0 || index >= pageCount)
                    continue;
                float left = slot * w / 5f + 4;
                paint.setColor(index == page ? Color.YELLOW : Color.LTGRAY);
                canvas.drawRect(left, h - strip + 4, left + w / 5f - 8, h - 4, paint);
                paint.setColor(Color.BLACK);
                canvas.drawText(String.valueOf(index + 1), left + w / 10f - 4, h - strip / 2f, paint);
            }
        }
    }

    /** The state the engine holds, one line, for the host's printout. */
    public String describe() {
        return "engine: " + lifecycle + (loaded ? ", page " + (page + 1) + "/" + pageCount : ", no content")
                + ", zoom " + zoom + ", carousel " + (carouselOut ? "out" : "in") + ", bookmarks "
                + bookmarks + ", orientation " + orientation + ", fps " + fps;
    }

    private void callView(String method, int... args) {
        if (pagesView == null)
            return;
        ClassParameter<?>[] params = new ClassParameter<?>[args.length];
        for (int i = 0; i < args.length; i++)
            params[i] = ClassParameter.from(int.class, args[i]);
        ReflectionHelpers.callInstanceMethod(
                com.welnora.barnesandnoble.nook.view.RDGEDrpView.class, pagesView, method, params);
    }

    private Object callActivity(String method, Object... args) {
        try {
            for (Class<?> c = player.getClass(); c != null; c = c.getSuperclass()) {
                for (java.lang.reflect.Method m : c.getDeclaredMethods()) {
                    if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                        m.setAccessible(true);
                        return m.invoke(player, args);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return null;
    }
}
