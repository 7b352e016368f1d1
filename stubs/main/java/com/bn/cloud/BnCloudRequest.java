/*
 * Stand-in for the device cloud client library (com.bn.cloud): one request to the cloud, a
 * command and version with its serialized request message.
 */
package com.bn.cloud;

public class BnCloudRequest {
  public enum Protocol {
    GPB
  }

  public enum Priority {
    HIGH
  }

  final Protocol mProtocol;
  final String mCommand;
  final String mVersion;
  final byte[] mData;
  final long mTimeoutSeconds;
  final Priority mPriority;

  public BnCloudRequest(Protocol protocol, String command, String version, byte[] data,
      long timeoutSeconds, Priority priority) {
    mProtocol = protocol;
    mCommand = command;
    mVersion = version;
    mData = data;
    mTimeoutSeconds = timeoutSeconds;
    mPriority = priority;
  }

  public String command() {
    return mCommand;
  }
}
