/*
 * Classifies an error by its cloud error code. classify asks the subclass for that code, parses it
 * as an integer and checks it against a fixed set of negative codes. A match means a possibly
 * recoverable transport problem; anything else is unrecoverable.
 */
package com.bn.nook.cloud;

/**
 * Base for errors that can be classified by their cloud error code, so that
 * they can be examined in a consistent manner.
 */
public abstract class ClassifiableError
{
  public enum Classification
  {
    POSSIBLY_RECOVERABLE_TRANSPORT_PROBLEM,
    SERVER_BUSY,
    UNRECOVERABLE
  }

  private static final int[] POSSIBLY_RECOVERABLE_TRANSPORT_PROBLEM_CODES = {
      -1,
      -101, -110, -111, -112, -113, -114, -115, -116, -117, -118,
      -119, -120, -121, -130, -131, -132,
      -201, -202, -203, -204
  };

  public abstract String getCloudErrorCodeOrNull();

  public abstract String getUserCode();

  public String toString()
  {
    return getUserCode();
  }

  /**
   * Only two results come from here, so SERVER_BUSY is never produced, and a null code gives
   * UNRECOVERABLE.
   */
  public Classification classify()
  {
    String cloudErrorCodeOrNull = getCloudErrorCodeOrNull();
    return lookForStringAsInt(
        cloudErrorCodeOrNull,
        POSSIBLY_RECOVERABLE_TRANSPORT_PROBLEM_CODES
        ) ? Classification.POSSIBLY_RECOVERABLE_TRANSPORT_PROBLEM : Classification.UNRECOVERABLE;
  }

  /**
   * Returns false for null or non-numeric input, so "-110" matches but "abc" or "-110x" does not.
   */
  private static boolean lookForStringAsInt(String s, int[] ints)
  {
    if ( s != null )
    {
      try
      {
        int stringAsInt = Integer.parseInt(s);
        for ( int x : ints )
        {
          if ( x == stringAsInt )
          {
            return true;
          }
        }
      }
      catch (NumberFormatException e)
      {
      }
    }
    return false;
  }
}
