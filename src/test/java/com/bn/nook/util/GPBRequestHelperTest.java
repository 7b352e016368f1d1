/*
 * Checks GPBRequestHelper's readiness and both submit forms against BnCloudRequestManager. The
 * helper is ready only after the main looper runs, which also calls an optional listener; a
 * byte-array submit before that throws ServiceUnavailableException, while a stream submit returns
 * 0 and goes out once the looper idles. Callbacks fill result and count down answered, and the
 * test waits on that latch.
 */
package com.bn.nook.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestManager;
import com.bn.cloud.BnCloudRequestStatus;
import com.bn.cloud.IBnCloudCallbackHandler;
import com.bn.cloud.IBnCloudStreamCallbackHandler;
import com.bn.cloud.ServiceUnavailableException;
import com.bn.gpb.GpbCommons;
import com.bn.gpb.productinfo.v2.ProductInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GPBRequestHelperTest {
  /**
   * Slots: 0 the status, 1 the response bytes, 2 the error bytes.
   */
  private final Object[] result = new Object[3];
  private final CountDownLatch answered = new CountDownLatch(1);

  private static byte[] detailsRequest(String ean) {
    // The request body is a serialized ProductDetailsRequestV2 carrying only the EAN.
    return ProductInfo.ProductDetailsRequestV2.newBuilder().setEan(ean).build().toByteArray();
  }

  @Test
  public void readyHelperSubmitsAndGetsTheProduct() throws Exception {
    // Registers the product that the "ProductDetails" request looks up by EAN.
    BnCloudRequestManager.putProduct(ProductInfo.ProductV2.newBuilder()
        .setEan("9781000000035").addTitles("Tide Tables").build());
    final boolean[] told = new boolean[1];
    GPBRequestHelper helper = new GPBRequestHelper(RuntimeEnvironment.getApplication(),
        new GPBRequestHelper.GPBRequestHelperReadyListener() {
          public void onGPBRequestHelperReady() { told[0] = true; }
        });
    assertFalse(helper.ready());
    // Idling the main looper is what makes the helper ready and calls the listener.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(helper.ready() && told[0]);

    helper.submit("ProductDetails", "2", detailsRequest("9781000000035"), new IBnCloudCallbackHandler() {
      public void handle(BnCloudRequestStatus status, byte[] response, byte[] error) {
        result[0] = status;
        result[1] = response;
        answered.countDown();
      }
    });
    assertTrue(answered.await(5, TimeUnit.SECONDS));
    assertTrue(((BnCloudRequestStatus) result[0]).isOk());
    // The response bytes parse as ProductDetailsResponseV2, whose first title is the one
    // registered.
    assertEquals("Tide Tables",
        ProductInfo.ProductDetailsResponseV2.parseFrom((byte[]) result[1]).getProduct().getTitles(0));
  }

  @Test(expected = ServiceUnavailableException.class)
  public void submitBeforeReadyIsRefused() throws Exception {
    new GPBRequestHelper(RuntimeEnvironment.getApplication())
        .submit("ProductDetails", "2", detailsRequest("9781000000035"), null);
  }

  @Test
  public void streamSubmitWaitsForTheService() throws Exception {
    GPBRequestHelper helper = new GPBRequestHelper(RuntimeEnvironment.getApplication());
    BnCloudRequest request = new BnCloudRequest(BnCloudRequest.Protocol.GPB, "Lookup", "1",
        new byte[0], 30, BnCloudRequest.Priority.HIGH);
    long id = helper.submit(request, new IBnCloudStreamCallbackHandler() {
      public void handle(BnCloudRequestStatus status, InputStream response, byte[] error) {
        result[0] = status;
        result[2] = error;
        answered.countDown();
      }
    });
    // Before readiness the stream submit returns 0 rather than throwing, and holds the request
    // until the looper idles.
    assertEquals(0, id);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(answered.await(5, TimeUnit.SECONDS));
    assertFalse(((BnCloudRequestStatus) result[0]).isOk());
    // The held request is still sent and answered, here with a failed status whose error parses as
    // a GpbCommons.Error with code "501".
    assertEquals("501", GpbCommons.Error.parseFrom((byte[]) result[2]).getErrorCode());
  }
}
