/*
 * Runs CloudRequestExecutor through the request manager. A DetailsExecutor asks for one product by
 * EAN, and the tests check which single outcome reaches the main thread for a held product, an
 * unknown EAN, a signed-out user and a shut-down service. Results arrive through the main looper,
 * so runUntilPost alternates real sleeps with idling it. Sign-in is static manager state and is
 * reset after every test, and an executor must be started on the main thread.
 */
package com.bn.nook.cloud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestManager;
import com.bn.cloud.IBnCloudRequestHandler;
import com.bn.gpb.GpbCommons;
import com.bn.gpb.productinfo.v2.ProductInfo;
import com.google.protobuf.InvalidProtocolBufferException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudRequestExecutorTest {
  /** Fetches one product's details; records every main-thread call. */
  static class DetailsExecutor extends CloudRequestExecutor<ProductInfo.ProductV2> {
    final String ean;
    final List<Object> outcomes = new ArrayList<Object>();
    /**
     * Counts main_post calls; runUntilPost requires exactly one.
     */
    int posts;

    DetailsExecutor(IBnCloudRequestHandler handler, String ean) {
      super(handler);
      this.ean = ean;
    }

    /**
     * Serializes a details request for the EAN and wraps it as a high-priority GPB request.
     */
    @Override protected BnCloudRequest main_createRequest() {
      byte[] data = ProductInfo.ProductDetailsRequestV2.newBuilder().setEan(ean).build().toByteArray();
      return new BnCloudRequest(BnCloudRequest.Protocol.GPB, "ProductDetails", "2", data, 30,
          BnCloudRequest.Priority.HIGH);
    }

    /**
     * Unwraps the product from the raw response bytes; a parse failure propagates as
     * InvalidProtocolBufferException.
     */
    @Override protected ProductInfo.ProductV2 binder_parseResponse(byte[] buf)
        throws InvalidProtocolBufferException {
      return ProductInfo.ProductDetailsResponseV2.parseFrom(buf).getProduct();
    }

    /**
     * Either callback records its argument, so outcomes shows both the kind and the order of
     * results.
     */
    @Override protected void main_processResponse(ProductInfo.ProductV2 product) { outcomes.add(product); }

    @Override protected void main_processError(CloudRequestError cre) { outcomes.add(cre); }

    @Override protected void main_post() { posts++; }
  }

  private IBnCloudRequestHandler handler;

  /**
   * The ready callback is delivered through the main looper, so idling it stores the handler in
   * the field before the field is returned.
   */
  private IBnCloudRequestHandler connect() throws Exception {
    BnCloudRequestManager.getRequestHandler(RuntimeEnvironment.getApplication(),
        new IBnCloudRequestHandler.IUser() {
          public void bnCloudRequestHandlerReady(IBnCloudRequestHandler h) { handler = h; }
          public void bnCloudRequestHandlerFailure() { }
        });
    shadowOf(Looper.getMainLooper()).idle();
    return handler;
  }

  private static void runUntilPost(DetailsExecutor e) throws InterruptedException {
    // Polls for up to 500 rounds of 10 ms, idling the main looper each time because results are
    // posted there.
    for (int i = 0; i < 500 && e.posts == 0; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    Thread.sleep(50); // a second outcome, if any were posted, would arrive now
    shadowOf(Looper.getMainLooper()).idle();
    // Exactly one post and one outcome: an execution ends in one result or one error, never both.
    assertEquals(1, e.posts);
    assertEquals(1, e.outcomes.size());
  }

  @After
  public void signIn() {
    BnCloudRequestManager.setSignedIn(true);
  }

  @Test
  public void heldProductReachesMainThread() throws Exception {
    // The product is placed with the manager first, so the details request for its EAN finds it.
    BnCloudRequestManager.putProduct(ProductInfo.ProductV2.newBuilder()
        .setEan("9781000000011").addTitles("Harbour Monthly").build());
    DetailsExecutor e = new DetailsExecutor(connect(), "9781000000011");
    e.execute();
    runUntilPost(e);
    assertEquals("Harbour Monthly", ((ProductInfo.ProductV2) e.outcomes.get(0)).getTitles(0));
  }

  @Test
  public void unknownEanIsUnrecoverableCloudError() throws Exception {
    DetailsExecutor e = new DetailsExecutor(connect(), "9781000000999");
    e.execute();
    runUntilPost(e);
    CloudRequestError cre = (CloudRequestError) e.outcomes.get(0);
    assertEquals(CloudRequestExecutor.Resolution.FAIL_RESPONSE_CONTAINED_ERROR, cre.getResolution());
    // The response's error code comes through as the user code, and this code makes the error
    // unrecoverable.
    assertEquals("404", cre.getUserCode());
    assertEquals(ClassifiableError.Classification.UNRECOVERABLE, cre.classify());
  }

  @Test
  public void waitingForAuthenticationWinsOverLaterOutcome() throws Exception {
    BnCloudRequestManager.setSignedIn(false);
    DetailsExecutor e = new DetailsExecutor(connect(), "9781000000011");
    e.execute();
    runUntilPost(e);
    // When signed out, the single outcome is an authentication failure, and runUntilPost rules out
    // any outcome after it.
    assertEquals(CloudRequestExecutor.Resolution.FAIL_NOT_AUTHENTICATED,
        ((CloudRequestError) e.outcomes.get(0)).getResolution());
  }

  @Test
  public void shutDownServiceIsUnavailable() throws Exception {
    IBnCloudRequestHandler h = connect();
    // A handler shut down before execute makes the request fail as service unavailable.
    h.shutdown();
    DetailsExecutor e = new DetailsExecutor(h, "9781000000011");
    e.execute();
    runUntilPost(e);
    CloudRequestError cre = (CloudRequestError) e.outcomes.get(0);
    assertEquals(CloudRequestExecutor.Resolution.FAIL_SERVICE_UNAVAILABLE, cre.getResolution());
    assertEquals("", cre.toString());
  }

  @Test
  public void onlyListedTransportCodesArePossiblyRecoverable() {
    // Only codes on the transport list are possibly recoverable; a nearby number or non-numeric
    // text is unrecoverable.
    assertEquals(ClassifiableError.Classification.POSSIBLY_RECOVERABLE_TRANSPORT_PROBLEM,
        gpbError("-110").classify());
    assertEquals(ClassifiableError.Classification.UNRECOVERABLE, gpbError("-100").classify());
    assertEquals(ClassifiableError.Classification.UNRECOVERABLE, gpbError("busy").classify());
  }

  private static CloudRequestError gpbError(String code) {
    // Builds an error that carries only a code, under the resolution used for errors inside a
    // response.
    return new CloudRequestError.GpbcError(CloudRequestExecutor.Resolution.FAIL_RESPONSE_CONTAINED_ERROR,
        GpbCommons.Error.newBuilder().setErrorCode(code).build());
  }

  @Test(expected = IllegalStateException.class)
  public void executeOffMainThreadIsRefused() throws Throwable {
    final DetailsExecutor e = new DetailsExecutor(connect(), "9781000000011");
    final Throwable[] thrown = new Throwable[1];
    Thread t = new Thread(new Runnable() {
      public void run() {
        // The exception is caught on the worker thread and stored, so the test thread can rethrow
        // it for the expected rule; if execute threw nothing, throw null raises
        // NullPointerException and the test fails.
        try { e.execute(); } catch (Throwable x) { thrown[0] = x; }
      }
    });
    t.start();
    t.join();
    throw thrown[0];
  }
}
