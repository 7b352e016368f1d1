/*
 * Stand-in for the device cloud client library (com.bn.cloud): receives the outcome of a request,
 * on the service's thread.
 */
package com.bn.cloud;

public interface IBnCloudCallbackHandler {
  /**
   * @param status   how the request ended
   * @param response the serialized response, or null
   * @param error    a serialized GpbCommons.Error when the cloud refused the request, or null
   */
  void handle(BnCloudRequestStatus status, byte[] response, byte[] error);
}
