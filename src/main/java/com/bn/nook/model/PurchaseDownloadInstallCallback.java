/*
 * Base class for listeners of purchase, download and install events, which filters events by a set
 * of EANs it holds; only onStateChanged must be overridden.
 */
package com.bn.nook.model;

import java.util.HashSet;
import java.util.Set;

public abstract class PurchaseDownloadInstallCallback
{
  private final Set<String> mEans = new HashSet<String>();

  public final void clearInterested()
  {
    this.mEans.clear();
  }

  public final boolean isInterested(String ean)
  {
    return this.mEans.contains(ean);
  }

  public void onDownloadProgress(String ean, int progress)
  {
  }

  public abstract void onStateChanged(String ean, int newState);

  /**
   * Replaces the whole set and skips nulls, so setInterested("a", null, "b") leaves {"a", "b"},
   * and a call with no arguments clears the set.
   */
  public final void setInterested(String... interestedEans)
  {
    this.mEans.clear();
    int count = interestedEans.length;

    for (int index = 0; index < count; index++)
    {
      String ean = interestedEans[index];
      if (ean == null)
        continue;

      this.mEans.add(ean);
    }
  }
}
