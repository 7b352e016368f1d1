/*
 * STAND-IN for the device that runs the programs: the host driver. Robolectric is the host. It
 * starts an activity as the device would (the intent's data from the command line), then reads
 * commands from standard input, one a line, and after each prints what changed:
 *   tap X Y | doubletap X Y | swipe X1 Y1 X2 Y2 [MS] | pinch X Y FACTOR   (screen pixels)
 *   click TEXT        taps the middle of the visible view showing TEXT
 *   key NAME          a key press (BACK, MENU, SEARCH, DPAD_LEFT, ...)
 *   rotate DEGREES    the device's accelerometer turned to DEGREES
 *   orientation land|port   a configuration change
 *   broadcast ACTION [KEY=VALUE ...] | broadcast -n CLASS   as a device shell sends them
 *   content insert|delete --uri URI [--bind NAME:s|i:VALUE ...] [--where COND]   another app's
 *                     write to a provider, as the device shell's content tool makes it
 *   finish | open (the same intent again, once finished) | wait MS | print | shot FILE.png | quit
 * print also gives each web view's page, text settings and last script, and the window's
 * brightness when the app has set one.
 * Broadcasts the program sends are printed as "sent ACTION {extras}".
 * Start it with stubs/host/start ACTIVITY [DATA [KEY=VALUE ...]] (string extras of the intent; see
 * README.md).
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belrilia.rdge.view.RDGEView;
import com.bn.nook.db.Bookmarks;
import com.bn.nook.db.LastReadingPoint;
import com.bn.nook.reader.common.providers.BookmarksProvider;
import com.bn.nook.reader.common.providers.LastReadingPointProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import stubs.engine.Engine;

/**
 * Runs as a single JUnit test under Robolectric: main passes the command line through system
 * properties to run, which builds the intent, starts the activity and then reads stdin lines,
 * dispatching each to command, then idling, drawing each window's frame, starting any activity the
 * app asked for and printing state. mController, mIntent and mBroadcastsSeen carry the current
 * activity, the intent that open reuses, and how many sent broadcasts have already been printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Driver {
    private ActivityController<? extends Activity> mController;
    private Sensor mAccelerometer;
    private Intent mIntent;
    private int mBroadcastsSeen;

    public static void main(String[] args) {
        if (args.length == 0) {
            System.err.println("usage: stubs/host/start ACTIVITY [DATA]");
            System.exit(2);
        }
        System.setProperty("host.activity", args[0]);
        if (args.length > 1)
            System.setProperty("host.data", new File(args[1]).getAbsolutePath());
        if (args.length > 2)
            System.setProperty("host.extras", String.join("\n", java.util.Arrays.copyOfRange(args, 2, args.length)));
        Result result = new JUnitCore().run(Driver.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * What the device has beside this app: an accelerometer, and the other apps' providers the
     * programs read and write (stand-ins, see README.md).
     */
    public static Sensor setUpDevice() {
        Context context = RuntimeEnvironment.getApplication();
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        Robolectric.setupContentProvider(BookmarksProvider.class, Bookmarks.AUTHORITY);
        Robolectric.setupContentProvider(LastReadingPointProvider.class, LastReadingPoint.AUTHORITY);
        return accelerometer;
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        mAccelerometer = setUpDevice();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String data = System.getProperty("host.data");
        if (data != null)
            intent.setData(Uri.fromFile(new File(data)));
        // An empty host.extras splits to one empty string, which has no '=' and is skipped; a
        // value may itself contain '=' since only the first one splits.
        for (String extra : System.getProperty("host.extras", "").split("\n"))
            if (extra.contains("="))
                intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
        intent.setClassName(context, activityClass(System.getProperty("host.activity")));
        mIntent = intent;
        start(intent);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null;) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            System.out.println("> " + line);
            if (line.equals("quit"))
                break;
            try {
                command(line.split("\\s+"));
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            Gestures.idle(400);
            for (View window : windows())
                Gestures.frame(window);
            startNextActivity();
            state();
        }
        if (mController != null && !mController.get().isDestroyed())
            mController.pause().stop().destroy();
        System.out.println("stopped");
    }

    private static String activityClass(String name) {
        if (name.contains("."))
            return name;
        return name.equals("Player") ? "com.welnora.barnesandnoble.nook.Player" : "com.bn.nook.rdrpreader." + name;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        mController = Robolectric.buildActivity(cls, intent).setup();
        Gestures.idle(500);
        View decor = mController.get().getWindow().getDecorView();
        System.out.println("started " + cls.getName() + " on a " + decor.getWidth() + "x" + decor.getHeight()
                + " screen");
        print();
        state();
    }

    /** An activity the program asked for is started as the device would start it. */
    private void startNextActivity() throws ClassNotFoundException {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null)
            return;
        // Unlike a device, a named activity is started only once the current one is destroyed;
        // otherwise it is just reported.
        if (next.getComponent() != null && mController.get().isDestroyed())
            start(next);
        else
            System.out.println("asked to start " + (next.getComponent() != null ? next.getComponent().getClassName()
                    : next.getAction() + " " + next.getExtras()));
    }

    private void command(String[] a) throws Exception {
        View window = topWindow();
        int[] at = new int[2];
        window.getLocationOnScreen(at);
        switch (a[0]) {
        case "tap":
            // Screen pixels minus the top window's screen position give window pixels, so tap 300
            // 500 on a dialog placed at 40,200 lands at 260,300.
            Gestures.tap(window, f(a[1]) - at[0], f(a[2]) - at[1]);
            break;
        case "doubletap":
            Gestures.doubleTap(window, f(a[1]) - at[0], f(a[2]) - at[1]);
            break;
        case "swipe":
            Gestures.swipe(window, f(a[1]) - at[0], f(a[2]) - at[1], f(a[3]) - at[0], f(a[4]) - at[1],
                    a.length > 5 ? Long.parseLong(a[5]) : 100);
            break;
        case "pinch":
            Gestures.pinch(window, f(a[1]) - at[0], f(a[2]) - at[1], f(a[3]));
            break;
        case "click":
            View view = find(window, String.join(" ", java.util.Arrays.copyOfRange(a, 1, a.length)));
            if (view == null)
                throw new IllegalArgumentException("no visible view shows that text");
            int[] v = new int[2];
            view.getLocationInWindow(v);
            Gestures.tap(window, v[0] + view.getWidth() / 2f, v[1] + view.getHeight() / 2f);
            break;
        case "key":
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + a[1].toUpperCase());
            Activity activity = mController.get();
            // Unlike a device, which sends keys to the focused window, the key always goes to the
            // activity, so a dialog on top does not get it.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            break;
        case "rotate":
            // DEGREES 0 gives about (0, 9.8, 0), gravity along y; 90 gives (-9.8, 0, 0); z stays
            // 0.
            double rad = Math.toRadians(90 - f(a[1]));
            float[] values = { (float) (-Math.cos(rad) * 9.8), (float) (Math.sin(rad) * 9.8), 0f };
            shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
                    .sendSensorEventToListeners(SensorEventBuilder.newBuilder(mAccelerometer, values).build());
            Thread.sleep(300);
            break;
        case "orientation":
            RuntimeEnvironment.setQualifiers(a[1].startsWith("land") ? "+land" : "+port");
            mController.configurationChange(new Configuration(
                    RuntimeEnvironment.getApplication().getResources().getConfiguration()));
            break;
        case "broadcast":
            broadcast(a);
            break;
        case "content":
            content(a);
            break;
        case "finish":
            mController.get().finish();
            mController.pause().stop().destroy();
            break;
        case "open":
            if (!mController.get().isDestroyed())
                throw new IllegalStateException("still open: finish first");
            start(mIntent);
            break;
        case "wait":
            // The device's clock keeps pace with the host's, so what other threads post to the
            // main thread runs at its time.
            for (long end = System.currentTimeMillis() + Long.parseLong(a[1]); System.currentTimeMillis() < end;) {
                Thread.sleep(16);
                Gestures.idle(16);
            }
            break;
        case "print":
            print();
            break;
        case "shot":
            shot(a[1]);
            break;
        default:
            throw new IllegalArgumentException("unknown command");
        }
    }

    private void broadcast(String[] a) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        if (a[1].equals("-n")) {
            // Unlike a device, a new receiver is built and its onReceive called directly on this
            // thread, with an intent that has no action, then the driver waits 3 s.
            BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(a[2]).getDeclaredConstructor().newInstance();
            receiver.onReceive(context, new Intent().setClassName(context, a[2]));
            Thread.sleep(3000);
            return;
        }
        Intent intent = new Intent(a[1]);
        for (int i = 2; i < a.length; i++) {
            String[] kv = a[i].split("=", 2);
            intent.putExtra(kv[0], kv[1]);
        }
        context.sendBroadcast(intent);
        // Counted so state does not print the driver's own broadcast as one the program sent.
        mBroadcastsSeen++;
    }

    private static void content(String[] a) {
        Uri uri = null;
        String where = null;
        ContentValues values = new ContentValues();
        // Flags are read in pairs with the token after them; a trailing flag without a value is
        // dropped, and a missing --uri leaves uri null.
        for (int i = 2; i + 1 < a.length; i += 2) {
            if (a[i].equals("--uri"))
                uri = Uri.parse(a[i + 1]);
            else if (a[i].equals("--where"))
                where = a[i + 1];
            else if (a[i].equals("--bind")) {
                // NAME:s:VALUE stores a string; any other type letter, i included, stores a long.
                String[] b = a[i + 1].split(":", 3);
                if (b[1].equals("s"))
                    values.put(b[0], b[2]);
                else
                    values.put(b[0], Long.parseLong(b[2]));
            }
        }
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        if (a[1].equals("insert"))
            System.out.println("inserted " + resolver.insert(uri, values));
        else if (a[1].equals("delete"))
            System.out.println("deleted " + resolver.delete(uri, where, null) + " rows");
        else
            throw new IllegalArgumentException("content insert|delete --uri URI ...");
    }

    private static float f(String s) {
        return Float.parseFloat(s);
    }

    /** The window on top: a dialog or popup when one shows, else the activity's. */
    private View topWindow() {
        List<View> windows = windows();
        return windows.isEmpty() ? mController.get().getWindow().getDecorView() : windows.get(windows.size() - 1);
    }

    @SuppressWarnings("unchecked")
    private static List<View> windows() {
        Object global = ReflectionHelpers.callStaticMethod(android.view.WindowManagerGlobal.class, "getInstance");
        List<View> views = new ArrayList<View>((List<View>) ReflectionHelpers.getField(global, "mViews"));
        views.removeIf(v -> !v.isShown());
        return views;
    }

    private static View find(View view, String text) {
        if (!view.isShown())
            return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    private void state() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (; mBroadcastsSeen < sent.size(); mBroadcastsSeen++)
            System.out.println("sent " + sent.get(mBroadcastsSeen).getAction() + " " + sent.get(mBroadcastsSeen).getExtras());
        if (mController.get().isDestroyed())
            System.out.println("activity destroyed");
        else if (mController.get().isFinishing())
            System.out.println("activity finishing");
        if (Engine.current.loaded)
            System.out.println(Engine.current.describe());
    }

    /** Prints the texts of the visible views of every window, with their place on screen. */
    private void print() {
        for (View window : windows())
            print(window);
        float brightness = mController.get().getWindow().getAttributes().screenBrightness;
        if (brightness >= 0)
            System.out.println("window brightness " + brightness);
    }

    private static void print(View view) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
            String checked = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " [x]" : " [ ]") : "";
            System.out.println("  " + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + checked
                    + " \"" + ((TextView) view).getText() + "\" at " + at[0] + "," + at[1] + " " + view.getWidth()
                    + "x" + view.getHeight());
        }
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            WebSettings settings = ((WebView) view).getSettings();
            System.out.println("  WebView at " + at[0] + "," + at[1] + " " + shadowOf((WebView) view).getLastLoadDataWithBaseURL().baseUrl
                    + " font " + settings.getStandardFontFamily() + " " + settings.getDefaultFontSize() + "px, last "
                    + shadowOf((WebView) view).getLastLoadedUrl());
            return;
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }

    /** Writes a PNG of the screen: every window, with the engine's picture where its GL views are. */
    private void shot(String file) throws Exception {
        View decor = mController.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows()) {
            int[] at = new int[2];
            window.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            window.draw(canvas);
            drawEngineViews(window, canvas);
            canvas.restore();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + new File(file).getAbsolutePath());
    }

    /**
     * A GL surface is a hole in the window: what the engine shows is drawn there, then the views
     * above it again.
     */
    private static void drawEngineViews(View view, Canvas canvas) {
        if (!view.isShown())
            return;
        if (view instanceof RDGEView) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            canvas.clipRect(0, 0, view.getWidth(), view.getHeight());
            Engine.current.draw(canvas, view.getWidth(), view.getHeight());
            canvas.restore();
            View child = view;
            for (ViewParent p = view.getParent(); p instanceof ViewGroup; child = (View) p, p = p.getParent()) {
                ViewGroup group = (ViewGroup) p;
                for (int i = group.indexOfChild(child) + 1; i < group.getChildCount(); i++) {
                    View above = group.getChildAt(i);
                    if (!above.isShown())
                        continue;
                    above.getLocationInWindow(at);
                    canvas.save();
                    canvas.translate(at[0], at[1]);
                    above.draw(canvas);
                    canvas.restore();
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                drawEngineViews(((ViewGroup) view).getChildAt(i), canvas);
        }
    }
}
