/*
 * Stand-in for the device cloud client library (com.bn.cloud): receives the outcome of a request
 * whose response is read as a stream, on the service's thread.
 */
package com.bn.cloud;

import java.io.InputStream;

public interface IBnCloudStreamCallbackHandler {
  /**
   * @param status   how the request ended
   * @param response the response, or null
   * @param error    a serialized GpbCommons.Error when the cloud refused the request, or null
   */
  void handle(BnCloudRequestStatus status, InputStream response, byte[] error);
}
