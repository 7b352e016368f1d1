/*
 * Stand-in for the device cloud client library (com.bn.cloud): the connection to the cloud
 * request service that runs requests. BnCloudRequestManager hands one out.
 */
package com.bn.cloud;

public interface IBnCloudRequestHandler {
  /** Told when the connection to the service is made or lost. */
  interface IUser {
    void bnCloudRequestHandlerReady(IBnCloudRequestHandler handler);

    void bnCloudRequestHandlerFailure();
  }

  /** Queues the request and returns its id; the outcome goes to the callback. */
  long execute(BnCloudRequest request, IBnCloudCallbackHandler callback)
      throws ServiceUnavailableException;

  /** As above, telling the progress handler each stage first. */
  long execute(BnCloudRequest request, IBnCloudCallbackHandler callback,
      IBnCloudProgressHandler progress) throws ServiceUnavailableException;

  /** As above, with the response handed over as a stream. */
  long execute(BnCloudRequest request, IBnCloudStreamCallbackHandler callback)
      throws ServiceUnavailableException;

  /** A request not yet answered ends with E_REQUEST_CANCELLED. */
  void cancel(long requestId);

  /** Requests already queued are still answered; later ones are refused. */
  void shutdown();
}
