/*
 * Drives PurchaseDownloadInstallManager only through broadcasts and checks what it reports. That
 * covers the state and progress events sent to a registered callback, and the state, progress,
 * path and package name it keeps for each EAN. Each send delivers one broadcast and idles the main
 * looper, so the manager has handled it before the next line runs. Tests follow an app from
 * purchase to install and a locker magazine from download request to an openable file. They also
 * cover failure and ignored requests, and callbacks that unregister while they are being notified.
 */
package com.bn.nook.model;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bn.nook.model.product.Product;
import com.bn.nook.model.product.Products;
import com.bn.nook.platform.PlatformIface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseDownloadInstallManagerTest {
  /** Records what the manager tells it. */
  static class Recorder extends PurchaseDownloadInstallCallback {
    /**
     * Each event is ean:state, or ean:percent% for progress.
     */
    final List<String> events = new ArrayList<String>();

    @Override public void onStateChanged(String ean, int newState) { events.add(ean + ":" + newState); }

    @Override public void onDownloadProgress(String ean, int progress) { events.add(ean + ":" + progress + "%"); }
  }

  /**
   * Action and extra names for the download broadcasts come from the platform implementation's
   * DownloadConsts.
   */
  private final PlatformIface.DownloadConsts dc = PlatformIface.getImpl().DownloadConsts;
  private final PurchaseDownloadInstallManager pdi = PurchaseDownloadInstallManager.getInstance();
  private final Recorder recorder = new Recorder();
  private Context ctx;

  @Before
  public void setUp() {
    ctx = Library.start();
    // Library.start runs first so the providers exist before any locker row is inserted or read.
    pdi.registerCallback(ctx, recorder);
  }

  @After
  public void tearDown() {
    // Unregistering keeps this recorder from receiving events caused by later tests.
    pdi.unregisterCallback(recorder);
  }

  /**
   * Extras come as name, value pairs, and the value's type picks the putExtra overload. Anything
   * that is not an Integer or Boolean is cast to String, which lets a null value through as a null
   * String extra.
   */
  private void send(String action, Object... extras) {
    Intent intent = new Intent(action);
    for (int i = 0; i < extras.length; i += 2) {
      if (extras[i + 1] instanceof Integer)
        intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
      else if (extras[i + 1] instanceof Boolean)
        intent.putExtra((String) extras[i], (Boolean) extras[i + 1]);
      else
        intent.putExtra((String) extras[i], (String) extras[i + 1]);
    }
    ctx.sendBroadcast(intent);
    // Receivers run on the main looper; idling it makes the manager handle the broadcast before
    // send returns.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void purchaseDownloadAndInstallOfAnApp() {
    String ean = "9780000000103";
    // Only EANs passed to setInterested produce events, which is why the second purchase at the
    // end records nothing.
    recorder.setInterested(ean);
    send("com.bn.nook.intent.action.do.purchase", "com.bn.intent.extra.do.purchase.ean", ean);
    send("com.bn.nook.intent.action.purchase.complete", "com.bn.intent.extra.purchase.ean", ean);
    send(dc.ACTION_DOWNLOAD_REQUEST, dc.EXTRA_REQ_EAN, ean);
    // The first progress broadcast gives both a 40% event and a state change to 50; the second
    // gives only a 90% event, since the state is already 50.
    send(dc.ACTION_BROADCAST_PROGRESS_FOR_EAN, dc.EXTRA_DOWNLOADING_EAN, ean, dc.EXTRA_DOWNLOADING_PERCENT, 40);
    send(dc.ACTION_BROADCAST_PROGRESS_FOR_EAN, dc.EXTRA_DOWNLOADING_EAN, ean, dc.EXTRA_DOWNLOADING_PERCENT, 90);
    // Progress holds the last percent received.
    assertEquals(90, pdi.getDownloadingProgress(ean));
    send(dc.ACTION_POST_DOWNLOAD_BROADCAST, dc.EXTRA_DOWNLOADED_EAN, ean, dc.EXTRA_DOWNLOADED_PATH,
        "/data/app/game.apk", dc.EXTRA_REQ_PRODUCT_TYPE, Product.TYPE_APP);
    // Result code 1 completes the install: the state becomes 100, and the package name and the
    // path from the post-download broadcast are kept for the EAN.
    send(dc.ACTION_INSTALLATION_FINISHED, dc.EXTRA_DOWNLOADED_EAN, ean, dc.EXTRA_APP_PKG_NAME, "com.example.game",
        dc.EXTRA_STALLATION_RESULTCODE, 1);
    send("com.bn.nook.intent.action.do.purchase", "com.bn.intent.extra.do.purchase.ean", "9780000000110");

    assertEquals("[" + ean + ":10, " + ean + ":30, " + ean + ":40, " + ean + ":40%, " + ean + ":50, "
        + ean + ":90%, " + ean + ":80, " + ean + ":100]", recorder.events.toString());
    assertEquals("com.example.game /data/app/game.apk 100", pdi.getAppPackageName(ean) + " "
        + pdi.getLocalFilePath(ean) + " " + pdi.getState(ean));
    // The uninterested EAN still moves to PDI_PURCHASE_REQUESTED; only its event is withheld.
    assertEquals(PurchaseDownloadInstallManager.PDI_PURCHASE_REQUESTED, pdi.getState("9780000000110"));
  }

  @Test
  public void aBookIsNotDownloadableWhileRequestedAndOpensOnceDownloaded() throws Exception {
    String ean = "9780000000127";
    // The row's _data points at a path with no file, and the product reads as downloadable.
    Library.locker(ean, "Downloading", "_data", "/nowhere/issue.epub");
    // The same Product object is checked after each broadcast, so it must reflect the manager's
    // state as that state changes.
    Product product = Products.newLockerProductFromEanBlocking(ctx, ean);
    assertTrue(product.isUserDownloadable());
    send("com.bn.nook.intent.action.do.download", "com.bn.intent.extra.do.download.ean", ean);
    assertTrue(product.isDownloadRequested() && !product.isUserDownloadable());
    File file = File.createTempFile("issue", ".epub");
    file.deleteOnExit();
    // This path, unlike the missing path in the failure test, names an existing file, and the
    // download counts as succeeded.
    send(dc.ACTION_POST_DOWNLOAD_BROADCAST, dc.EXTRA_DOWNLOADED_EAN, ean, dc.EXTRA_DOWNLOADED_PATH, file.getPath(),
        dc.EXTRA_REQ_PRODUCT_TYPE, Product.TYPE_EMAGAZINE);
    assertEquals(PurchaseDownloadInstallManager.PDI_DOWNLOAD_SUCCEEDED, pdi.getState(ean));
    assertTrue(product.isUserOpenable());
  }

  @Test
  public void failuresAndInStoreDownloads() {
    String[] eans = {"9780000000134", "9780000000141", "9780000000158", "9780000000165", "9780000000172"};
    recorder.setInterested(eans);
    // A purchase error gives state 20.
    send("com.bn.nook.intent.action.purchase.complete", "com.bn.intent.extra.purchase.ean", eans[0],
        "com.bn.intent.extra.purchase.error", true);
    // A post-download broadcast for a file that does not exist gives 60, the same as the explicit
    // failure broadcast that follows.
    send(dc.ACTION_POST_DOWNLOAD_BROADCAST, dc.EXTRA_DOWNLOADED_EAN, eans[1], dc.EXTRA_DOWNLOADED_PATH,
        "/nowhere/issue.epub", dc.EXTRA_REQ_PRODUCT_TYPE, Product.TYPE_EMAGAZINE);
    send(dc.ACTION_BROADCAST_FAILED_DOWNLOAD, dc.EXTRA_FAILED_EAN, eans[2]);
    // Result code -4 gives 90; the second finish, with result 1 but no package name, adds no
    // event.
    send(dc.ACTION_INSTALLATION_FINISHED, dc.EXTRA_DOWNLOADED_EAN, eans[3], dc.EXTRA_APP_PKG_NAME, "com.example.x",
        dc.EXTRA_STALLATION_RESULTCODE, -4);
    send(dc.ACTION_INSTALLATION_FINISHED, dc.EXTRA_DOWNLOADED_EAN, eans[3], dc.EXTRA_STALLATION_RESULTCODE, 1);
    // An in-store request is not tracked, so the state stays unknown, and a request with a null
    // EAN produces nothing.
    send(dc.ACTION_DOWNLOAD_REQUEST, dc.EXTRA_REQ_EAN, eans[4], dc.EXTRA_CATEGORY, "instore");
    send(dc.ACTION_DOWNLOAD_REQUEST, dc.EXTRA_REQ_EAN, null);
    assertEquals("[" + eans[0] + ":20, " + eans[1] + ":60, " + eans[2] + ":60, " + eans[3] + ":90]",
        recorder.events.toString());
    assertEquals(PurchaseDownloadInstallManager.PDI_STATE_UNKNOWN, pdi.getState(eans[4]));
  }

  @Test
  public void callbacksMayUnregisterThemselvesWhenTheirStateChanges() {
    String ean = "9780000000189";
    // Two callbacks unregister themselves inside onStateChanged. Each should see only the first
    // event, while the recorder registered in setUp still sees both. So unregistering during
    // notification must neither throw nor skip the other callbacks.
    Recorder[] once = new Recorder[2];
    for (int i = 0; i < once.length; i++) {
      once[i] = new Recorder() {
        @Override public void onStateChanged(String e, int newState) {
          super.onStateChanged(e, newState);
          pdi.unregisterCallback(this);
        }
      };
      once[i].setInterested(ean);
      pdi.registerCallback(ctx, once[i]);
    }
    recorder.setInterested(ean);
    send("com.bn.nook.intent.action.do.purchase", "com.bn.intent.extra.do.purchase.ean", ean);
    send("com.bn.nook.intent.action.purchase.complete", "com.bn.intent.extra.purchase.ean", ean);
    assertEquals("[" + ean + ":10] [" + ean + ":10] [" + ean + ":10, " + ean + ":30]",
        once[0].events + " " + once[1].events + " " + recorder.events);
  }
}
