/*
 * Stand-in for the device cloud client library (com.bn.cloud): a stage a request has reached.
 */
package com.bn.cloud;

public class BnCloudRequestProgress {
  public enum BnCloudRequestStage {
    /** the service has no signed-in user to send the request for */
    WAITING_FOR_AUTHENTICATION,
    /** the request is being answered */
    EXECUTING
  }

  private final BnCloudRequestStage mStage;

  BnCloudRequestProgress(BnCloudRequestStage stage) {
    mStage = stage;
  }

  public BnCloudRequestStage requestStage() {
    return mStage;
  }
}
