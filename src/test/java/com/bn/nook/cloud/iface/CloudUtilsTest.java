/*
 * Checks CloudUtils' static helpers. The download and library-sync broadcasts must go out in call
 * order with their extras. formatAuthor must build one author string from a list of contributors,
 * and getAuthorList must split that string back into names.
 */
package com.bn.nook.cloud.iface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.bn.gpb.productinfo.ProductInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudUtilsTest {
  private static ProductInfo.ContributorV1 person(String first, String middle, String last) {
    return ProductInfo.ContributorV1.newBuilder().setFirstName(first).setMiddleName(middle)
        .setLastName(last).build();
  }

  @Test
  public void downloadAndSyncBroadcastsCarryTheirExtras() {
    Context ctx = RuntimeEnvironment.getApplication();
    CloudUtils.sendDownloadIntent(ctx, "9781000000011", 2);
    CloudUtils.syncLibraryCategory(ctx);
    List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    assertEquals(CloudIntents.ACTION_BN_DO_DOWNLOAD, sent.get(0).getAction());
    assertEquals("9781000000011", sent.get(0).getStringExtra(CloudIntents.EXTRA_BN_DO_DOWNLOAD_EAN));
    // The default passed here is true, so the check passes only if the app-update extra was put
    // explicitly as false.
    assertFalse(sent.get(0).getBooleanExtra("com.bn.intent.extra.do.download.app.update", true));
    assertEquals(SyncManagerIface.SYNC_CATEGORY_LIBRARY,
        sent.get(1).getIntExtra(CloudIntents.EXTRA_BN_DO_SYNC_CATEGORY, -1));
  }

  @Test
  public void authorsJoinWithCommasAndAndThenSplitBack() {
    List<ProductInfo.ContributorV1> people = Arrays.asList(person("Ann", "", "Lee"),
        person("Bo", "K", "Ruiz"), person("", "", "Sandanski"));
    String authors = CloudUtils.formatAuthor(people);
    assertEquals("Ann Lee, Bo K Ruiz and Sandanski", authors);
    // The List overload and the ContributorListV1 overload must produce the same string.
    assertEquals(authors, CloudUtils.formatAuthor(
        ProductInfo.ContributorListV1.newBuilder().addAllContributor(people).build()));
    assertEquals(Arrays.asList("Ann Lee", "Bo K Ruiz", "Sandanski"), CloudUtils.getAuthorList(authors));
    // An empty string yields null, not an empty list.
    assertNull(CloudUtils.getAuthorList(""));
  }
}
