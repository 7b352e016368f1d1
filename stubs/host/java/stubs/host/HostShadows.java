/*
 * STAND-IN for the device's tab widgets, for the host: Robolectric replaces TabHost, its TabSpec
 * and TabActivity with recorders that never build the tab bar or switch the tab contents. These
 * empty shadows take their place, so the platform's own code runs as on the device. Likewise the
 * device's WebView takes the place its layout gives it, takes the touches on it and tells its
 * client when a page has loaded (it still draws nothing). Between tests, as between processes,
 * background work left running finishes first. Registered in robolectric.properties.
 */
package stubs.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.app.TabActivity;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TabHost;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class HostShadows {
    private HostShadows() {
    }

    @Implements(TabHost.class)
    public static class DeviceTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class DeviceTabSpec {
    }

    @Implements(TabActivity.class)
    public static class DeviceTabActivity extends ShadowActivityGroup {
        /**
         * Each test runs as a fresh process on the device: background work that a reader closed by
         * the last test left running (the application's pools, the reading point saves) finishes before
         * the next test.
         */
        @Resetter
        public static void finishBackgroundWork() {
            ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            try {
                Application app = RuntimeEnvironment.getApplication();
                for (Field field : app == null ? new Field[0] : app.getClass().getDeclaredFields()) {
                    if (ExecutorService.class.isAssignableFrom(field.getType())) {
                        field.setAccessible(true);
                        ExecutorService executor = (ExecutorService) field.get(app);
                        if (executor != null) {
                            executor.shutdown();
                            executor.awaitTermination(2, TimeUnit.SECONDS);
                        }
                    }
                }
                // AsyncTask.execute queues tasks one at a time: a task queued after them marks the end.
                CountDownLatch queued = new CountDownLatch(1);
                AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
                queued.await(3, TimeUnit.SECONDS);
                for (int i = 0; i < 100 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++)
                    Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }

    }

    @Implements(WebView.class)
    public static class DeviceWebView extends ShadowWebView {
        @RealObject
        private WebView mReal;

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            return reflector(ViewFrame.class, mReal).setFrame(left, top, right, bottom);
        }

        @Implementation(methodName = "onTouchEvent")
        public boolean takeTouch(MotionEvent event) {
            return true;
        }

        @Override
        @Implementation
        protected void setWebViewClient(WebViewClient client) {
            super.setWebViewClient(client);
            // In this stub the client's onPageStarted and onPageFinished run at once, for the last
            // URL given to the view, as soon as a client is set, whether or not a page is loading.
            // The platform WebView calls them only as a page actually loads.
            performSuccessfulPageLoadClientCallbacks();
        }
    }

    @ForType(View.class)
    interface ViewFrame {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }
}
