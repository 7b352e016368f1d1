/*
 * Pairs a failure resolution with one of three sources of the cloud error code: a request status's
 * numeric code, a protobuf error's code string, or no code at all. getUserCode turns that code
 * into text, so toString and classify in the base class behave alike for every subclass.
 */
package com.bn.nook.cloud;

import com.bn.cloud.BnCloudRequestStatus;
import com.bn.gpb.GpbCommons;
import com.bn.nook.cloud.CloudRequestExecutor.Resolution;

/**
 * Describes an error reported by {@link CloudRequestExecutor}. The
 * {@link CloudRequestExecutor.Resolution} (returned by
 * {@link CloudRequestError#getResolution}) tells why the request failed; the
 * subclass tells where the cloud error code, if any, comes from.
 */
public abstract class CloudRequestError extends ClassifiableError {
  private Resolution resolution;

  public CloudRequestError(Resolution resolution) {
    this.resolution = resolution;
  }

  @Override
  public String getUserCode() {
    String cloudErrorCodeOrNull = getCloudErrorCodeOrNull();
    // An absent code becomes an empty string, so an OtherError prints as "" instead of null.
    return cloudErrorCodeOrNull != null ? cloudErrorCodeOrNull : "";
  }

  public Resolution getResolution() {
    return resolution;
  }

  public static class BcrsError extends CloudRequestError {
    private BnCloudRequestStatus bcrs;

    public BcrsError(Resolution resolution, BnCloudRequestStatus bcrs) {
      super(resolution);
      this.bcrs = bcrs;
    }

    @Override
    public String getCloudErrorCodeOrNull() {
      // Turns the status's error code into text, which the base class parses back into an int when
      // classifying.
      return String.valueOf(bcrs.errorCode());
    }
  }

  public static class GpbcError extends CloudRequestError {
    private GpbCommons.Error gpbcError;

    public GpbcError(Resolution resolution, GpbCommons.Error gpbcError) {
      super(resolution);
      this.gpbcError = gpbcError;
    }

    @Override
    public String getCloudErrorCodeOrNull() {
      return gpbcError.getErrorCode();
    }
  }

  public static class OtherError extends CloudRequestError {
    public OtherError(Resolution resolution) {
      super(resolution);
    }

    @Override
    public String getCloudErrorCodeOrNull() {
      return null;
    }
  }
}
