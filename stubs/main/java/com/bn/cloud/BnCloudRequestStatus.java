/*
 * Stand-in for the device cloud client library (com.bn.cloud): how a request ended. The codes are
 * the service's status codes (0 is success, negative codes are failures).
 */
package com.bn.cloud;

public class BnCloudRequestStatus {
  static final int S_OK = 0;
  static final int E_REQUEST_CANCELLED = -2;
  static final int E_CLOUD = -100;
  static final int E_REGISTRATION = -401;

  private final long mRequestId;
  private final int mErrorCode;

  BnCloudRequestStatus(long requestId, int errorCode) {
    mRequestId = requestId;
    mErrorCode = errorCode;
  }

  public boolean isOk() {
    return mErrorCode == S_OK;
  }

  public int errorCode() {
    return mErrorCode;
  }

  public long requestId() {
    return mRequestId;
  }
}
