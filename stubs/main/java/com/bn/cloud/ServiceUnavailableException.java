/*
 * Stand-in for the device cloud client library (com.bn.cloud): thrown when the cloud request
 * service cannot take a request.
 */
package com.bn.cloud;

public class ServiceUnavailableException extends Exception {
  public ServiceUnavailableException(String message) {
    super(message);
  }
}
