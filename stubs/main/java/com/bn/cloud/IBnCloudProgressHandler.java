/*
 * Stand-in for the device cloud client library (com.bn.cloud): told each stage a request reaches,
 * on the service's thread, before the outcome.
 */
package com.bn.cloud;

public interface IBnCloudProgressHandler {
  void progress(BnCloudRequestProgress progress);
}
