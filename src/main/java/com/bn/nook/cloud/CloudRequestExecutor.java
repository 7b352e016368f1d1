package com.bn.nook.cloud;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestProgress;
import com.bn.cloud.BnCloudRequestStatus;
import com.bn.cloud.IBnCloudCallbackHandler;
import com.bn.cloud.IBnCloudProgressHandler;
import com.bn.cloud.IBnCloudRequestHandler;
import com.bn.cloud.ServiceUnavailableException;
import com.bn.gpb.GpbCommons;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Utility for executing a request to the cloud. This removes the boilerplate
 * of dealing with the parsing and handling. Extend this and call
 * {@link CloudRequestExecutor#execute} from the main thread to execute the
 * request.
 * <p>
 * The response is parsed by binder_parseResponse in the cloud callback
 * (handle). All main_..() methods are called from the main thread.
 * </p>
 *
 * @param <R> The class that represents the result of the operation.
 */
public abstract class CloudRequestExecutor<R> implements IBnCloudCallbackHandler, IBnCloudProgressHandler {
  /**
   * Each outcome reaches the main thread as its ordinal in Message.what and is mapped back with
   * values(). Every value but SUCCESS carries a CloudRequestError as the message object.
   */
  public enum Resolution {
    SUCCESS,
    FAIL_SERVICE_UNAVAILABLE,
    FAIL_NOT_AUTHENTICATED,
    FAIL_RESPONSE_CONTAINED_ERROR,
    FAIL_RESPONSE_CONTAINED_ERROR_UNPARSABLE,
    FAIL_RESPONSE_STATUS_NOT_OK,
    FAIL_PARSE_RESPONSE_GPB,
    FAIL_PARSE_RESPONSE_OTHER
  }

  private static final boolean VRB = true;
  private static final String TAG = CloudRequestExecutor.class.getSimpleName();
  private IBnCloudRequestHandler cloudRequestHandler;
  /**
   * Bound to the main looper. handle() and progress() post through it instead of calling the main_
   * methods on the callback thread.
   */
  private Handler handler;

  public CloudRequestExecutor(IBnCloudRequestHandler cloudRequestHandler) {
    // Rejected here rather than in execute(), where the handler is first used.
    if (cloudRequestHandler == null)
      throw new IllegalArgumentException("null IBnCloudRequestHandler not allowed");
    this.cloudRequestHandler = cloudRequestHandler;
    handler = new MyHandler();
  }

  private void submitResolutionError(CloudRequestError cre) {
    handler.obtainMessage(cre.getResolution().ordinal(), cre).sendToTarget();
  }

  private void submitResolutionSuccess(R response) {
    handler.obtainMessage(Resolution.SUCCESS.ordinal(), response).sendToTarget();
  }

  /**
   * Implementation-defined. This is called before creating a request
   * (giving the implementation the chance to do some setup that should
   * happen in the main thread.
   */
  protected void main_pre() {}

  /**
   * Implementation-defined. This is called after handling either an error
   * or successful response. Typically, this would be used for cleanup.
   */
  protected void main_post() {}

  /**
   * Implementation-defined. Create the request that will be executed.
   *
   * @return The request that this executor should execute for the given
   *   circumstances. Must be non-null.
   */
  protected abstract BnCloudRequest main_createRequest();

  /**
   * Implementation-defined. Create an R by parsing the passed-in bytes.
   * This is done in a background thread so the implementation should take care
   * to handle any synchronization issues that arise. Note that this is called
   * only in SUCCESS cases; that is, only when there is no error.
   *
   * @param responseBuf The buffer containing the data that needs to be parsed
   * @return The object of type R that was parsed. Should be non-null.
   * @throws InvalidProtocolBufferException Protobuf parsing error
   */
  protected abstract R binder_parseResponse(byte[] responseBuf)
      throws InvalidProtocolBufferException;

  /**
   * Implementation-defined. This is called when the operation has been
   * successful.
   *
   * @param obj The object of type R that was created or returned
   */
  protected abstract void main_processResponse(R obj);

  /**
   * Implementation-defined. This is called when the operation has failed.
   * <p>
   * Only the first outcome is delivered, so this is called at most once per
   * instance and it is OK to show things (such as dialogs) to indicate
   * errors when this is called.
   * </p>
   * @param cre {@link CloudRequestError} describing the error
   */
  protected abstract void main_processError(CloudRequestError cre);

  /**
   * Execute the BnCloudRequest that is created by {@link
   * CloudRequestExecutor#main_createRequest}. Must be called from the main
   * thread. The outcome is delivered to main_processResponse or
   * main_processError, followed by main_post.
   */
  public void execute() {
    // check that this is being called on the main thread
    if (Thread.currentThread() != handler.getLooper().getThread())
      throw new IllegalStateException(TAG + ".execute() was called from a non-main thread");

    // get and run the request
    main_pre();
    BnCloudRequest request = main_createRequest();
    // main_pre() has already run when this throws, and main_post() is not called.
    if (request == null) throw new NullPointerException("null BnCloudRequest not allowed");

    try {
      if (VRB) Log.v(TAG, "executing request " + request.command());
      // This object is both callback and progress handler, so handle() and progress() can each
      // post an outcome; only the first one posted is delivered.
      cloudRequestHandler.execute(request, this, this);
    } catch (ServiceUnavailableException sue) {
      submitResolutionError(new CloudRequestError.OtherError(Resolution.FAIL_SERVICE_UNAVAILABLE));
    }
  }

  /**
   * Callback interface for bnc receivers.
   * Behavior depends on return status and GPB Error.
   *
   * @param status      the status of the request.
   * @param responseBuf the binary response on success.
   * @param errorBuf    If not null, the GPB error.
   */
  public void handle(BnCloudRequestStatus status,
                           byte[] responseBuf,
                           byte[] errorBuf) {
    // Order matters: an error buffer wins over the status, and only an OK status with no error
    // buffer reaches binder_parseResponse.
    if (errorBuf != null)//  If the response contained an error
    {
      try {
        GpbCommons.Error receivedGpbCError = GpbCommons.Error.parseFrom(errorBuf);
        String details = TAG + " - { code=" + receivedGpbCError.getErrorCode() +
            " text=" + receivedGpbCError.getErrorText() +
            " desc=" + receivedGpbCError.getErrorDesc() + "}";
        Log.e(TAG, details);
        submitResolutionError(new CloudRequestError.GpbcError(
            Resolution.FAIL_RESPONSE_CONTAINED_ERROR, receivedGpbCError));
      } catch (InvalidProtocolBufferException e) {
        e.printStackTrace();
        // The error buffer itself could not be parsed, so this error carries no cloud code.
        submitResolutionError(new CloudRequestError.OtherError(Resolution.FAIL_RESPONSE_CONTAINED_ERROR_UNPARSABLE));
      }
    } else if (!status.isOk())// If the callback returned a failure
      submitResolutionError(new CloudRequestError.BcrsError(Resolution.FAIL_RESPONSE_STATUS_NOT_OK, status));
    else {
      try {
        // Parse the buffer into a Gpb per subclass
        R parsedResponse = binder_parseResponse(responseBuf);
        // Whatever the parser returns, null included, is delivered as success.
        submitResolutionSuccess(parsedResponse);
      } catch (InvalidProtocolBufferException ipbe) {
        ipbe.printStackTrace();
        submitResolutionError(new CloudRequestError.OtherError(Resolution.FAIL_PARSE_RESPONSE_GPB));
      } catch (Exception ex) {
        ex.printStackTrace();
        submitResolutionError(new CloudRequestError.OtherError(Resolution.FAIL_PARSE_RESPONSE_OTHER));
      }
    }
  }

  /**
   * Callback interface for bnc receivers.
   * Fails the request if it is waiting for authentication.
   */
  public void progress(BnCloudRequestProgress p) {
    BnCloudRequestProgress.BnCloudRequestStage stage = p.requestStage();
    // This can arrive before handle(). If it is posted first, the later handle() outcome is
    // dropped.
    if (stage == BnCloudRequestProgress.BnCloudRequestStage.WAITING_FOR_AUTHENTICATION) {
      submitResolutionError(new CloudRequestError.OtherError(Resolution.FAIL_NOT_AUTHENTICATED));
    }
  }

  /**
   * Passes only the first message and ignores the rest, so the main_ outcome callbacks and
   * main_post() run at most once per instance, even across repeated execute() calls.
   */
  private abstract class TrapDoorHandler extends Handler {
    private TrapDoorHandler() {
      super(Looper.getMainLooper());
    }

    /**
     * Touched only on the main looper thread, so it needs no synchronization.
     */
    private boolean resolved;
    @Override
    public final void handleMessage(Message msg) {
      if (!resolved) {
        resolved = true;
        handleMessageImpl(msg);
      }
    }
    protected abstract void handleMessageImpl(Message msg);
  }

  private class MyHandler extends TrapDoorHandler {
    @Override
    public void handleMessageImpl(Message msg) {
      Resolution resolution = Resolution.values()[msg.what];
      if (resolution == Resolution.SUCCESS) {
        Log.v(TAG, "succeeded");
        // Only submitResolutionSuccess posts SUCCESS, and its object is always an R.
        @SuppressWarnings("unchecked") R r = (R) msg.obj;
        main_processResponse(r);
      } else {
        Log.e(TAG, "failed " + resolution);
        main_processError((CloudRequestError) msg.obj);
      }

      // Runs once, after either outcome.
      main_post();
    }
  }
}
