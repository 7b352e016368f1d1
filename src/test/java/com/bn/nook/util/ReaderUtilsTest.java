/*
 * Tests how ReaderUtils picks a MIME type for a path and which reader it starts. For each launch
 * the test checks the started intent, the READING broadcast and, for epib files, the credential
 * round trip. Fixtures build zips, a zipped sample periodical and folders holding a single marker
 * file, all in a fresh temporary directory per test. lastBroadcast finds the newest broadcast with
 * an action, so each assertion sees the latest launch.
 */
package com.bn.nook.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import android.widget.TextView;

import com.bn.nook.rdrpreader.R;
import com.bn.nook.rdrpreader.RDRPReaderActivity;
import com.bn.provider.CCHashProvider;
import com.bravo.util.AdobeNativeInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.host.Driver;
import stubs.host.Gestures;

@RunWith(RobolectricTestRunner.class)
public class ReaderUtilsTest {
  private Application app;
  private Activity activity;
  private File dir;

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    // createTempFile only supplies a unique name; deleting it and calling mkdirs turns that name
    // into a directory.
    dir = File.createTempFile("books", "");
    dir.delete();
    dir.mkdirs();
  }

  /**
   * Writes a zip holding each named entry with the same small XML body; with no entries it is
   * still a valid, existing zip.
   */
  private String file(String name, String... entries) throws Exception {
    File f = new File(dir, name);
    ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f));
    for (String e : entries) {
      zip.putNextEntry(new ZipEntry(e));
      zip.write("<container/>".getBytes());
    }
    zip.close();
    return f.getPath();
  }

  /** The sample periodical packed as a zip of this name. */
  private String periodical(String name) throws Exception {
    File f = new File(dir, name);
    Path root = Paths.get("src/test/resources/sample-periodical");
    // Try-with-resources closes both the zip and the directory stream, even when a copy fails.
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f)); Stream<Path> all = Files.walk(root)) {
      // The cast to Iterable lets a for-each loop walk the stream of regular files.
      for (Path p : (Iterable<Path>) all.filter(Files::isRegularFile)::iterator) {
        // Entry names are relative to the resource root, so the zip keeps the sample's own layout.
        zip.putNextEntry(new ZipEntry(root.relativize(p).toString()));
        Files.copy(p, zip);
      }
    }
    return f.getPath();
  }

  /**
   * Creates a directory with one empty marker file; the marker's name alone decides the folder's
   * MIME type.
   */
  private String folder(String name, String marker) throws Exception {
    File d = new File(dir, name);
    d.mkdirs();
    new File(d, marker).createNewFile();
    return d.getPath();
  }

  private Intent lastBroadcast(String action) {
    List<Intent> sent = shadowOf(app).getBroadcastIntents();
    // Searches from the end, so the most recent matching broadcast wins.
    for (int i = sent.size() - 1; i >= 0; i--)
      if (action.equals(sent.get(i).getAction())) return sent.get(i);
    return null;
  }

  @Test
  public void aDrpEpubReachesThisAppsReaderWithItsExtras() throws Exception {
    String path = periodical("harbour_drp.epub");
    // Arguments: EAN, path, type 3, no launcher type, thumbnail, then true for purchasable and
    // false for in-store reading.
    ReaderUtils.launchReader(activity, "9781000000011", path, 3, null, "cover.jpg", true, false);

    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, started.getAction());
    assertEquals("file://" + path, started.getDataString());
    assertEquals("application/drp", started.getType());
    assertEquals("9781000000011", started.getStringExtra("product_details_ean"));
    assertEquals(3, started.getIntExtra("product_details_type", -1));
    assertTrue(started.getBooleanExtra("product_details_is_purchasable", false));
    assertEquals("cover.jpg", started.getStringExtra("product_details_thumbnail_url"));
    // Resolving through the package manager proves the intent reaches this app's own reader
    // activity.
    ResolveInfo reader = app.getPackageManager().resolveActivity(started, 0);
    assertEquals(RDRPReaderActivity.class.getName(), reader.activityInfo.name);
    Driver.setUpDevice();
    ActivityController<RDRPReaderActivity> opened = Robolectric.buildActivity(RDRPReaderActivity.class, started).setup();
    // Gives the reader 500 ms to open the periodical before its title is read.
    Gestures.idle(500);
    assertEquals("Harbour Monthly", ((TextView) opened.get().findViewById(R.id.title)).getText().toString());
    opened.pause().stop().destroy();

    Intent reading = lastBroadcast("com.bn.nook.launch.READING");
    assertEquals("9781000000011", reading.getStringExtra("com.bn.nook.launch.READING.ean"));
    assertEquals(3, reading.getIntExtra("com.bn.nook.launch.READING.productType", -1));
    // The launch was not in-store, so the READING broadcast carries inStore false.
    assertFalse(reading.getBooleanExtra("com.bn.nook.launch.READING.inStore", true));
  }

  @Test
  public void mimeTypeByNameFolderAndExtension() throws Exception {
    // The name check ignores case: _DRP in an upper-case name still yields the drp type.
    assertEquals("application/drp", ReaderUtils.getMimeType("/books/Harbour_DRP.EPUB"));
    assertEquals("application/epib", ReaderUtils.getMimeType("/books/novel-epib2.epub"));
    // A name that is only drp, with nothing in front of it, stays a plain epub.
    assertEquals("application/epub", ReaderUtils.getMimeType("/books/drp.epub"));
    // For folders, magazine.xml gives ofip, Folio.xml gives amv, and any other marker gives null.
    assertEquals("application/ofip", ReaderUtils.getMimeType(folder("ww", "magazine.xml")));
    assertEquals("application/amv", ReaderUtils.getMimeType(folder("folio", "Folio.xml")));
    assertNull(ReaderUtils.getMimeType(folder("plain", "readme")));
    assertEquals("application/pdf", ReaderUtils.getMimeType("/books/REPORT.PDF"));
    assertEquals("application/vnd.ms-powerpoint.slideshow.macroenabled.12", ReaderUtils.getMimeType("/d/a.ppsm"));
    // A macro-enabled Office extension survives the round trip from extension to MIME type and
    // back.
    assertEquals("pptm", ReaderUtils.getExtensionByMimeType(ReaderUtils.getMimeType("/d/a.pptm")));
    assertEquals("potm", ReaderUtils.getExtensionByMimeType(ReaderUtils.getMimeType("/d/a.potm")));
    assertFalse(ReaderUtils.isSupportedFormat("/books/notes.xyz"));
  }

  @Test
  public void eachTypeGoesToItsReader() throws Exception {
    // a launcher type wins over the name
    ReaderUtils.launchReader(activity, "1", file("plain.epub"), 2, "drp", null, false);
    // The explicit launcher type overrides the plain name.
    assertEquals("application/drp", shadowOf(activity).getNextStartedActivity().getType());

    // PDFs go to a named ReaderActivity component.
    ReaderUtils.launchReader(activity, "2", file("Report.pdf"), false);
    Intent pdf = shadowOf(activity).getNextStartedActivity();
    assertEquals("com.bn.nook.reader.activities.ReaderActivity", pdf.getComponent().getClassName());
    assertEquals("application/pdf", pdf.getType());

    ReaderUtils.launchReader(activity, null, file("cover.jpg"), false);
    Intent image = shadowOf(activity).getNextStartedActivity();
    // An image gets no component, so the system picks a viewer by type alone.
    assertNull(image.getComponent());
    assertEquals("image/jpeg", image.getType());

    ReaderUtils.launchReader(activity, null, file("my clip.mp4"), false);
    Intent video = shadowOf(activity).getNextStartedActivity();
    assertEquals("file", video.getData().getScheme());
    // The space in the file name is kept in the URI path.
    assertEquals(new File(dir, "my clip.mp4").getPath(), video.getData().getPath());

    String ww = folder("issue-ww", "magazine.xml");
    ReaderUtils.launchReader(activity, "3", ww, false);
    // The ww folder starts no activity; its reader is reached by a broadcast carrying the issue
    // path.
    Intent wwReader = lastBroadcast("com.bn.nook.intent.action.launch.wwreader");
    assertEquals(ww, wwReader.getStringExtra("com.bn.nook.intent.extra.wwreader.issue.path"));

    String folio = folder("issue-folio", "Folio.xml");
    ReaderUtils.launchReader(activity, "4", folio, false);
    Intent amv = shadowOf(activity).getNextStartedActivity();
    assertEquals("air.NookViewer.AppEntry", amv.getComponent().getClassName());
    // The folio reader gets the folder path wrapped in an args XML string as its data.
    assertEquals("<args><folio>" + folio + "</folio></args>", amv.getDataString());

    ReaderUtils.launchReaderInStore(activity, "5", file("shop_drp.epub"), 5, "Ann Lee", "Harbour", 0);
    Intent inStore = shadowOf(activity).getNextStartedActivity();
    // The final argument 0 still yields 300 seconds of in-store reading time.
    assertEquals(300, inStore.getLongExtra("com.bn.intent.extra.instore.read.seconds", 0));
    assertTrue(lastBroadcast("com.bn.nook.launch.READING").getBooleanExtra("com.bn.nook.launch.READING.inStore", false));

    try {
      // A file that does not exist is rejected even though its name marks it as drp.
      ReaderUtils.launchReader(activity, "6", new File(dir, "gone_drp.epub").getPath(), false);
      fail();
    } catch (IllegalArgumentException expected) {
    }
    try {
      ReaderUtils.launchReader(activity, "7", file("notes.xyz"), false);
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }

  /** Only the credential screen was started (it is also listed among the started activities). */
  private void assertNotFava() {
    assertEquals("com.encore.intent.action.usercredentials", shadowOf(activity).getNextStartedActivity().getAction());
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void anEpibAsksForCredentialsWhenNoStoredHashUnlocksIt() throws Exception {
    // Registers the hash provider so the stored hash can be inserted and read back.
    Robolectric.setupContentProvider(CCHashProvider.class, CCHashProvider.AUTHORITY);
    ContentValues stored = new ContentValues();
    stored.put("hash", "c4rdh4sh");
    app.getContentResolver().insert(ReaderUtils.CCHASH_EPUB_CONTENT_URI, stored);
    // Runs AsyncTask work inline, so the unlock attempt finishes inside launchReader and the
    // looper idle.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

    // The encryption.xml entry is what makes this epib need unlocking.
    String path = file("novel_epib.epub", "META-INF/container.xml", "META-INF/encryption.xml");
    ReaderUtils.launchReader(activity, "8", path, false);
    shadowOf(Looper.getMainLooper()).idle();

    // the stored hash was tried, then the credential screen asked for
    assertEquals("c4rdh4sh", AdobeNativeInterface.getHash());
    IntentForResult credentials = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals("com.encore.intent.action.usercredentials", credentials.intent.getAction());
    assertEquals(1001, credentials.requestCode);
    assertNotFava();

    // credentials the DRM bridge refuses: asked again, nothing opened
    Intent entered = new Intent().putExtra("user_name", "Ann Lee").putExtra("credit_card", "4111111111111111");
    // With credentials the bridge refuses, the result handler returns false and asks again with
    // the same request code, 1001.
    assertFalse(ReaderUtils.onActivityResult(activity, 1001, Activity.RESULT_OK, entered));
    assertEquals(1001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    assertNotFava();

    // A cancelled request is handled (true) and asks for nothing more; an unrelated request code
    // such as 7 returns false.
    assertTrue(ReaderUtils.onActivityResult(activity, 1001, Activity.RESULT_CANCELED, null));
    assertNull(shadowOf(activity).getNextStartedActivityForResult());
    assertFalse(ReaderUtils.onActivityResult(activity, 7, Activity.RESULT_OK, null));
  }

  @Test
  public void anEpibTheBridgeCannotOpenStartsNoViewer() throws Exception {
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    // Without an encryption entry the bridge cannot open the file, and no activity of any kind is
    // started.
    ReaderUtils.launchReader(activity, "9", file("plain_epib.epub", "META-INF/container.xml"), false);
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(shadowOf(activity).getNextStartedActivity());
  }
}
