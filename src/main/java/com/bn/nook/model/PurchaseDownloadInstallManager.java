/*
 * Tracks the purchase, download and install state of each EAN by listening for broadcasts, and
 * passes changes to registered callbacks. The first registerCallback registers one receiver on the
 * application context, so broadcasts are only seen from then on. onReceive maps each action to a
 * state, updates the per-EAN cache and calls executeCallbacks. Callbacks are weakly held, filtered
 * by their interested EANs, and every public method must run on the main thread.
 */
package com.bn.nook.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bn.nook.model.product.Product;
import com.bn.nook.platform.PlatformIface;
import com.bn.nook.util.FileUtils;
import com.bn.nook.util.LockerEanCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class PurchaseDownloadInstallManager
{
  /**
   * The state codes rise in steps of 10 through purchase, download and install; 0 is the default
   * for EANs that have no cache entry.
   */
  public static final int PDI_APP_INSTALLING = 80;
  public static final int PDI_APP_INSTALL_FAILED = 90;
  public static final int PDI_APP_INSTALL_SUCCEEDED = 100;
  public static final int PDI_DOWNLOADING = 50;
  public static final int PDI_DOWNLOAD_FAILED = 60;
  public static final int PDI_DOWNLOAD_REQUESTED = 40;
  public static final int PDI_DOWNLOAD_SUCCEEDED = 70;
  public static final int PDI_PURCHASE_FAILED = 20;
  public static final int PDI_PURCHASE_REQUESTED = 10;
  public static final int PDI_PURCHASE_SUCCEEDED = 30;
  public static final int PDI_STATE_UNKNOWN = 0;
  private static PurchaseDownloadInstallManager sInstance;
  private static final String TAG = PurchaseDownloadInstallManager.class.getSimpleName();
  private static final PlatformIface platform = PlatformIface.getImpl();
  /**
   * The keys are weakly held, so a callback that is never unregistered can still be collected; the
   * values are always null, and mCallbackSet is a live view of the keys.
   */
  private final WeakHashMap<PurchaseDownloadInstallCallback, Object> mCallbackMap = new WeakHashMap<PurchaseDownloadInstallCallback, Object>();
  private final Set<PurchaseDownloadInstallCallback> mCallbackSet = this.mCallbackMap.keySet();
  /**
   * The receiver writes this cache and the getters read it.
   */
  private final Map<String, EanState> mEanStateCache = Collections.synchronizedMap(new HashMap<String, EanState>());
  private IntentFilter mFilter = new IntentFilter();
  /**
   * Null until the first registerCallback; afterwards it records which context the receiver is
   * registered on.
   */
  private Context mReceiverContext;
  private final BroadcastReceiver mReceiver = new BroadcastReceiver()
  {
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      String filePath = null;
      int progress = 0;
      String appPackageName = null;
      int newState;
      String ean;
      if (platform.DownloadConsts.ACTION_INSTALLATION_FINISHED.equals(action))
      {
        newState = PDI_APP_INSTALLING;
        ean = intent.getStringExtra(platform.DownloadConsts.EXTRA_DOWNLOADED_EAN);
        appPackageName = intent.getStringExtra(platform.DownloadConsts.EXTRA_APP_PKG_NAME);
        // The result code defaults to 1 when missing. Success needs both that 1 and a non-empty
        // package name, so code 1 with an empty package still gives PDI_APP_INSTALL_FAILED (90).
        if ((intent.getIntExtra(platform.DownloadConsts.EXTRA_STALLATION_RESULTCODE, 1) == 1) && (!TextUtils.isEmpty(appPackageName)))
        {
          newState = PDI_APP_INSTALL_SUCCEEDED;
          // The locker cache is only updated once it has been initialized; otherwise the state is
          // still tracked here.
          if (LockerEanCache.isInitialized())
            LockerEanCache.insertInstalledApp(ean, appPackageName);
        }
        else
        {
          newState = PDI_APP_INSTALL_FAILED;
        }
      }
      else if ("com.bn.nook.intent.action.do.purchase".equals(action))
      {
        // The literal 10 equals PDI_PURCHASE_REQUESTED.
        newState = 10;
        ean = intent.getStringExtra("com.bn.intent.extra.do.purchase.ean");
      }
      else if ("com.bn.nook.intent.action.purchase.complete".equals(action))
      {
        ean = intent.getStringExtra("com.bn.intent.extra.purchase.ean");
        boolean isError = intent.getBooleanExtra("com.bn.intent.extra.purchase.error", false);
        // The error flag defaults to false, so a completion broadcast without it counts as success
        // (30); an error gives 20.
        if (isError)
        {
          newState = 20;
        }
        else
        {
          newState = 30;

          if (LockerEanCache.isInitialized())
            LockerEanCache.insertRecentlyPurchasedEan(ean);
        }
      }
      else if (platform.DownloadConsts.ACTION_DOWNLOAD_REQUEST.equals(action))
      {
        // In-store downloads are ignored for request and progress broadcasts, so they never enter
        // the cache or reach callbacks.
        if (isInStoreDownload(intent))
          return;
        newState = PDI_DOWNLOAD_REQUESTED;
        ean = intent.getStringExtra(platform.DownloadConsts.EXTRA_REQ_EAN);
      }
      else if ("com.bn.nook.intent.action.do.download".equals(action))
      {
        if (isInStoreDownload(intent))
          return;
        newState = PDI_DOWNLOAD_REQUESTED;
        ean = intent.getStringExtra("com.bn.intent.extra.do.download.ean");
      }
      else if (platform.DownloadConsts.ACTION_BROADCAST_PROGRESS_FOR_EAN.equals(action))
      {
        if (isInStoreDownload(intent))
          return;
        newState = PDI_DOWNLOADING;
        ean = intent.getStringExtra(platform.DownloadConsts.EXTRA_DOWNLOADING_EAN);
        progress = intent.getIntExtra(platform.DownloadConsts.EXTRA_DOWNLOADING_PERCENT, 0);
      }
      else if (platform.DownloadConsts.ACTION_POST_DOWNLOAD_BROADCAST.equals(action))
      {
        ean = intent.getStringExtra(platform.DownloadConsts.EXTRA_DOWNLOADED_EAN);
        filePath = intent.getStringExtra(platform.DownloadConsts.EXTRA_DOWNLOADED_PATH);
        // The product type defaults to 1 when the extra is missing.
        int productType = intent.getIntExtra(platform.DownloadConsts.EXTRA_REQ_PRODUCT_TYPE, 1);

        // A finished in-store download is only recorded in the locker cache with its path; no
        // state is tracked for it.
        if (isInStoreDownload(intent))
        {
          if (LockerEanCache.isInitialized())
            LockerEanCache.putInStoreEan(ean, filePath);

          return;
        }

        // An app goes to PDI_APP_INSTALLING and waits for the installation broadcast; for any
        // other type, success depends on whether the file exists at the given path.
        if (productType == Product.TYPE_APP)
        {
          newState = PDI_APP_INSTALLING;
        }
        else if (FileUtils.doesFileExist(filePath))
        {
          newState = PDI_DOWNLOAD_SUCCEEDED;

          if (LockerEanCache.isInitialized())
            LockerEanCache.insertDownloadedProduct(ean, productType, filePath);
        }
        else {
          newState = PDI_DOWNLOAD_FAILED;
        }
      }
      else if (platform.DownloadConsts.ACTION_BROADCAST_FAILED_DOWNLOAD.equals(action))
      {
        newState = PDI_DOWNLOAD_FAILED;
        ean = intent.getStringExtra(platform.DownloadConsts.EXTRA_FAILED_EAN);
        // A failed in-store download is removed from the in-store records and stops here, so
        // callbacks never see it.
        if (isInStoreDownload(intent)) {
          LockerEanCache.removeInStoreEan(ean);
          return;
        }
      }
      else
      {
        Log.e(TAG, "Unknown intent!!!!!!!");
        return;
      }

      // Each branch that falls through sets ean from an extra, which can be missing; such
      // broadcasts are logged and dropped.
      if (ean == null) {
        Log.e(TAG, "Ean is null, action=" + action + "!!!!!!!");
        return;
      }

      // The previous state is read before the entry changes so that executeCallbacks can tell a
      // real transition from a repeat; getState also requires the receiver to run on the main
      // thread.
      int oldState = getState(ean);

      EanState eanState = mEanStateCache.get(ean);
      if (eanState == null) {
        eanState = new EanState();
      }
      eanState.state = newState;
      // Progress is overwritten every time, so any state other than downloading resets it to 0.
      eanState.progress = progress;
      // The path and package name are kept from the first non-null value; a later broadcast with a
      // different path does not replace it.
      if (eanState.filePath == null) {
        eanState.filePath = filePath;
      }
      if (eanState.appPackageName == null) {
        eanState.appPackageName = appPackageName;
      }

      mEanStateCache.put(ean, eanState);
      executeCallbacks(ean, oldState, newState, progress);
    }
  };

  public PurchaseDownloadInstallManager()
  {
    // The filter is only used when the receiver is registered, so an action added after that point
    // would not be delivered.
    this.mFilter.addAction("com.bn.nook.intent.action.do.purchase");
    this.mFilter.addAction("com.bn.nook.intent.action.purchase.complete");
    this.mFilter.addAction("com.bn.nook.intent.action.do.download");
    this.mFilter.addAction(platform.DownloadConsts.ACTION_DOWNLOAD_REQUEST);
    this.mFilter.addAction(platform.DownloadConsts.ACTION_BROADCAST_PROGRESS_FOR_EAN);
    this.mFilter.addAction(platform.DownloadConsts.ACTION_POST_DOWNLOAD_BROADCAST);
    this.mFilter.addAction(platform.DownloadConsts.ACTION_BROADCAST_FAILED_DOWNLOAD);
    this.mFilter.addAction(platform.DownloadConsts.ACTION_INSTALLATION_FINISHED);
  }

  /**
   * For each callback interested in the EAN, every downloading broadcast reports progress, but
   * onStateChanged only fires on a change. For example, going from 40 to 50 with progress 10 gives
   * both calls, while a following 50 to 50 with progress 20 gives progress only.
   */
  private void executeCallbacks(String ean, int oldState, int newState, int progress)
  {
    // A copy, so a callback may register or unregister callbacks from inside its own call.
    Iterator<PurchaseDownloadInstallCallback> iterator = new ArrayList<PurchaseDownloadInstallCallback>(this.mCallbackSet).iterator();

    while (iterator.hasNext())
    {
      PurchaseDownloadInstallCallback callback = iterator.next();
      if (!callback.isInterested(ean))
        continue;
      if (newState == PDI_DOWNLOADING)
        callback.onDownloadProgress(ean, progress);

      if (oldState == newState)
        continue;
      callback.onStateChanged(ean, newState);
    }
  }

  /**
   * The instance is created lazily on first call, and the second null check inside the class lock
   * keeps two racing callers from both constructing it.
   */
  public static PurchaseDownloadInstallManager getInstance()
  {
    if (sInstance == null)
    {
      synchronized (PurchaseDownloadInstallManager.class)
      {
        if (sInstance == null)
          sInstance = new PurchaseDownloadInstallManager();
      }

    }

    return sInstance;
  }

  /**
   * True only when the extras contain the category key with the value "instore"; an intent with no
   * extras gives false.
   */
  private boolean isInStoreDownload(Intent intent)
  {
    return (intent.getExtras() != null) && (intent.getExtras().containsKey(platform.DownloadConsts.EXTRA_CATEGORY)) && ("instore".equals(intent.getStringExtra(platform.DownloadConsts.EXTRA_CATEGORY)));
  }

  /**
   * Every public accessor and registration method calls this, so using them from a worker thread
   * throws.
   */
  private static void throwIfNotMainThread()
  {
    if (Thread.currentThread() != Looper.getMainLooper().getThread())
      throw new RuntimeException("PurchaseDownloadInstallManager must be called from the main thread");
  }

  /**
   * An EAN with no cache entry gives null, as in getLocalFilePath.
   */
  public String getAppPackageName(String ean)
  {
    throwIfNotMainThread();
    EanState eanState = this.mEanStateCache.get(ean);
    return eanState != null ? eanState.appPackageName : null;
  }

  /**
   * An unknown EAN gives 0, and so does any state other than downloading, because onReceive resets
   * progress.
   */
  public int getDownloadingProgress(String ean)
  {
    throwIfNotMainThread();
    EanState eanState = this.mEanStateCache.get(ean);
    return eanState != null ? eanState.progress : 0;
  }

  public String getLocalFilePath(String ean)
  {
    throwIfNotMainThread();
    EanState eanState = this.mEanStateCache.get(ean);
    return eanState != null ? eanState.filePath : null;
  }

  /**
   * Gives PDI_STATE_UNKNOWN for an EAN no broadcast has named, for example one whose broadcasts
   * all arrived before the receiver was registered.
   */
  public int getState(String ean)
  {
    throwIfNotMainThread();
    EanState eanState = this.mEanStateCache.get(ean);
    return eanState != null ? eanState.state : PDI_STATE_UNKNOWN;
  }

  public void registerCallback(Context context, PurchaseDownloadInstallCallback callback)
  {
    throwIfNotMainThread();

    // The receiver is registered once with the application and stays, so the states keep
    // being tracked while no callback is registered.
    Context appContext = context.getApplicationContext();
    // The receiver is only registered again when the application context differs from the recorded
    // one, so repeated calls from the same application register it once.
    if (this.mReceiverContext != appContext)
    {
      appContext.registerReceiver(this.mReceiver, this.mFilter);
      this.mReceiverContext = appContext;
    }

    // Registering the same callback twice leaves a single entry; the null value is just a
    // placeholder.
    this.mCallbackMap.put(callback, null);
  }

  public void unregisterCallback(PurchaseDownloadInstallCallback callback)
  {
    throwIfNotMainThread();

    // The receiver stays registered and the cache keeps filling after the last callback is
    // removed.
    this.mCallbackMap.remove(callback);
  }

  /**
   * A mutable per-EAN record that onReceive updates in place and puts back into the cache.
   */
  private static class EanState
  {
    String appPackageName;
    String filePath;
    int progress;
    int state;
  }
}
