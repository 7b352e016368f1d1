/*
 * Stand-in for the device cloud client library (com.bn.cloud) and the cloud behind it: an
 * in-process request service that answers from its own catalogue. It knows the "ProductDetails"
 * command, version "2": a product it holds comes back in a ProductDetailsResponseV2; an unknown EAN,
 * an unreadable request or any other command gets status E_CLOUD with a GpbCommons.Error body.
 * Without a signed-in user a request reports WAITING_FOR_AUTHENTICATION and ends with
 * E_REGISTRATION. Requests run one at a time on the service's own thread.
 */
package com.bn.cloud;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.bn.gpb.GpbCommons;
import com.bn.gpb.productinfo.v2.ProductInfo;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicLong;

public class BnCloudRequestManager {
  private static final String TAG = BnCloudRequestManager.class.getSimpleName();
  private static final Map<String, ProductInfo.ProductV2> sProducts =
      new ConcurrentHashMap<String, ProductInfo.ProductV2>();
  private static volatile boolean sSignedIn = true;
  private static final AtomicLong sNextRequestId = new AtomicLong(1);

  /** Puts a product into the cloud's catalogue, replacing the one with the same EAN. */
  public static void putProduct(ProductInfo.ProductV2 product) {
    sProducts.put(product.getEan(), product);
  }

  /** Signs the device's user in or out of the cloud. */
  public static void setSignedIn(boolean signedIn) {
    sSignedIn = signedIn;
  }

  /**
   * Connects to the service. As with a bound service, the handler reaches the user later, on the
   * context's main thread.
   */
  public static void getRequestHandler(Context ctx, final IBnCloudRequestHandler.IUser user)
      throws ServiceUnavailableException {
    final RequestHandler handler = new RequestHandler();
    new Handler(ctx.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        user.bnCloudRequestHandlerReady(handler);
      }
    });
  }

  /** What the cloud answers: a status code and either a response or an error body. */
  private static class Reply {
    final int code;
    final byte[] response;
    final byte[] error;

    Reply(int code, byte[] response, byte[] error) {
      this.code = code;
      this.response = response;
      this.error = error;
    }
  }

  private static Reply refuse(String code, String text, String desc) {
    GpbCommons.Error error = GpbCommons.Error.newBuilder()
        .setErrorCode(code).setErrorText(text).setErrorDesc(desc).build();
    return new Reply(BnCloudRequestStatus.E_CLOUD, null, error.toByteArray());
  }

  private static Reply answer(BnCloudRequest request) {
    if ("ProductDetails".equals(request.mCommand) && "2".equals(request.mVersion)) {
      String ean;
      try {
        ean = ProductInfo.ProductDetailsRequestV2.parseFrom(request.mData).getEan();
      } catch (InvalidProtocolBufferException e) {
        return refuse("400", "Bad request", e.getMessage());
      }
      ProductInfo.ProductV2 product = sProducts.get(ean);
      if (product == null)
        return refuse("404", "Product not found", "No product with EAN " + ean);
      ProductInfo.ProductDetailsResponseV2 response =
          ProductInfo.ProductDetailsResponseV2.newBuilder().setProduct(product).build();
      return new Reply(BnCloudRequestStatus.S_OK, response.toByteArray(), null);
    }
    return refuse("501", "Unknown command",
        "No command " + request.mCommand + " version " + request.mVersion);
  }

  private static class RequestHandler implements IBnCloudRequestHandler {
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Set<Long> mCancelled = Collections.synchronizedSet(new HashSet<Long>());

    private long queue(final BnCloudRequest request, final IBnCloudCallbackHandler callback,
        final IBnCloudStreamCallbackHandler streamCallback, final IBnCloudProgressHandler progress)
        throws ServiceUnavailableException {
      final long id = sNextRequestId.getAndIncrement();
      try {
        mExecutor.execute(new Runnable() {
          @Override
          public void run() {
            Reply reply;
            if (mCancelled.remove(id)) {
              reply = new Reply(BnCloudRequestStatus.E_REQUEST_CANCELLED, null, null);
            } else if (!sSignedIn) {
              if (progress != null)
                progress.progress(new BnCloudRequestProgress(
                    BnCloudRequestProgress.BnCloudRequestStage.WAITING_FOR_AUTHENTICATION));
              reply = new Reply(BnCloudRequestStatus.E_REGISTRATION, null, null);
            } else {
              if (progress != null)
                progress.progress(new BnCloudRequestProgress(
                    BnCloudRequestProgress.BnCloudRequestStage.EXECUTING));
              reply = answer(request);
            }
            Log.d(TAG, "request " + id + " " + request.mCommand + " status " + reply.code);
            BnCloudRequestStatus status = new BnCloudRequestStatus(id, reply.code);
            if (streamCallback != null)
              streamCallback.handle(status,
                  reply.response == null ? null : new ByteArrayInputStream(reply.response),
                  reply.error);
            else
              callback.handle(status, reply.response, reply.error);
          }
        });
      } catch (RejectedExecutionException e) {
        throw new ServiceUnavailableException("Request handler is shut down");
      }
      return id;
    }

    @Override
    public long execute(BnCloudRequest request, IBnCloudCallbackHandler callback)
        throws ServiceUnavailableException {
      return queue(request, callback, null, null);
    }

    @Override
    public long execute(BnCloudRequest request, IBnCloudCallbackHandler callback,
        IBnCloudProgressHandler progress) throws ServiceUnavailableException {
      return queue(request, callback, null, progress);
    }

    @Override
    public long execute(BnCloudRequest request, IBnCloudStreamCallbackHandler callback)
        throws ServiceUnavailableException {
      return queue(request, null, callback, null);
    }

    @Override
    public void cancel(long requestId) {
      mCancelled.add(requestId);
    }

    @Override
    public void shutdown() {
      mExecutor.shutdown();
    }
  }
}
