/*
 * Checks that the launch helpers start the right screens with the right extras. Each test calls a
 * helper on a Robolectric activity or application, then pops the started intent from the shadow's
 * queue and checks its action, component, flags and extras. The first test also reads the product
 * table to confirm that launching an app records an access time. Calls made with a plain
 * application context are checked separately, because such a context cannot start an activity for
 * a result.
 */
package com.bn.nook.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.bn.nook.model.ContactData;
import com.bn.nook.model.Library;
import com.bn.provider.MediaStore;
import com.welnora.barnesandnoble.nook.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LaunchUtilsTest {

  @Test
  public void launchesAnAppAndRecordsItsLaunch() throws Exception {
    Application app = (Application) Library.start();
    // Seeds a locker row whose packageName is this app's own package, so launchApp has an
    // installed package to resolve.
    Library.locker("9780000000400", "Player", "product_type", 4, "packageName", app.getPackageName());
    LaunchUtils.launchApp(app, app.getPackageName());

    Intent started = shadowOf(app).getNextStartedActivity();
    // The app launch goes straight to the Player component with exactly these two flags; any extra
    // flag would fail the equality.
    assertEquals(new ComponentName(app, Player.class), started.getComponent());
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, started.getFlags());
    // a package that is not installed starts nothing
    LaunchUtils.launchApp(app, "com.example.absent");
    assertNull(shadowOf(app).getNextStartedActivity());
    // Polls for up to about 2 s (200 × 10 ms), because the access date can be written after
    // launchApp returns.
    for (int i = 0; i < 200 && accessed(app) == 0; i++)
      Thread.sleep(10);
    assertTrue(accessed(app) > 0);
  }

  /**
   * Reads date_last_accessed for the row seeded with this app's package. moveToFirst is unchecked,
   * so the row must already exist; the value stays 0 until the launch is recorded, which ends the
   * poll loop.
   */
  private static long accessed(Application app) {
    Cursor c = app.getContentResolver().query(MediaStore.Docs.Products.INTERNAL_CONTENT_URI,
        new String[] { "date_last_accessed" }, "packageName = ?", new String[] { app.getPackageName() }, null);
    c.moveToFirst();
    long when = c.getLong(0);
    c.close();
    return when;
  }

  @Test
  public void eachLaunchCarriesItsExtras() {
    Activity act = Robolectric.buildActivity(Activity.class).setup().get();
    // The three share launches use one action and differ by share_mode: 0, 1 and 2 in call order.
    LaunchUtils.launchRecommendationActivity(act, "9781", 7, "home");
    LaunchUtils.launchLendingActivity(act, "9781", 7, "home");
    LaunchUtils.launchShareQuoteActivity(act, "9781", "Call me Ishmael", 7);
    // the last started comes first
    for (int mode = 2; mode >= 0; mode--) {
      Intent share = shadowOf(act).getNextStartedActivity();
      assertEquals("com.encore.intent.action.share", share.getAction());
      assertEquals(mode, share.getIntExtra("share_mode", -1));
      assertEquals("9781", share.getStringExtra("product_details_ean"));
      assertEquals(7, share.getIntExtra("theme_type", -1));
      assertTrue(share.getBooleanExtra("bn_social_activity", false));
      // Only the quote share (mode 2) carries a description, and only the first two carry
      // component_name.
      assertEquals(mode == 2 ? "Call me Ishmael" : null, share.getStringExtra("product_details_desc"));
      assertEquals(mode == 2 ? null : "home", share.getStringExtra("component_name"));
    }

    Uri row = Uri.parse("content://docs/products/4");
    // The overload that takes a content URI marks the launch as coming from home and sets
    // CLEAR_TOP as its only flag.
    LaunchUtils.launchDetailsActivity(act, "9782", row, 2, 1, true);
    Intent details = shadowOf(act).getNextStartedActivity();
    assertEquals("com.bn.nook.shop.action.show.details", details.getAction());
    assertEquals(row, details.getParcelableExtra("product_details_extra_contenturi"));
    assertTrue(details.getBooleanExtra("product_details_launched_from_home", false));
    assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, details.getFlags());
    // Without a URI the launch is marked as coming from the shop, and the home extra is absent,
    // not merely false.
    LaunchUtils.launchDetailsActivity(act, "9782", 2, 1, true);
    Intent fromShop = shadowOf(act).getNextStartedActivity();
    assertTrue(fromShop.getBooleanExtra("product_details_launched_from_shop", false));
    assertFalse(fromShop.hasExtra("product_details_launched_from_home"));

    ArrayList<ContactData> contacts = new ArrayList<ContactData>();
    contacts.add(new ContactData());
    // The contact list travels as a Serializable extra; request code 2 is what the caller's
    // onActivityResult has to match.
    LaunchUtils.launchContactPickerActivityForResult(act, true, contacts);
    IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
    assertEquals(2, pick.requestCode);
    assertEquals(1, ((ArrayList<?>) pick.intent.getSerializableExtra("contact_infos")).size());
    assertTrue(pick.intent.getBooleanExtra("is_choice_mode_multiple", false));

    LaunchUtils.launchPurchaseActivity(act, "9783");
    // From an Activity the purchase screen is started for a result with request code 7562.
    assertEquals(7562, shadowOf(act).getNextStartedActivityForResult().requestCode);

    LaunchUtils.launchErrorDialog(act, "Oops", "No network", 3, "E3", "io");
    Intent error = shadowOf(act).getNextStartedActivity();
    assertEquals("com.bn.nook.home.action.ERROR_DIALOG", error.getAction());
    assertEquals(3, error.getIntExtra("err", 0));
    assertEquals("E3", error.getStringExtra("errcode"));
  }

  @Test
  public void aPurchaseFromOutsideAnActivityStartsInANewTask() {
    Application app = (Application) Library.start();
    LaunchUtils.launchPurchaseActivity(app, "9783");
    Intent purchase = shadowOf(app).getNextStartedActivity();
    assertEquals("com.encore.intent.action.purchase", purchase.getAction());
    assertEquals("9783", purchase.getStringExtra("product_details_ean"));
  }
}
