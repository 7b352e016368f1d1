package com.bn.nook.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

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
  private final WeakHashMap<PurchaseDownloadInstallCallback, Object> mCallbackMap = new WeakHashMap();
  private final Set<PurchaseDownloadInstallCallback> mCallbackSet = this.mCallbackMap.keySet();
  private final Map<String, EanState> mEanStateCache = Collections.synchronizedMap(new HashMap());
  private IntentFilter mFilter = new IntentFilter();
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
      if (PurchaseDownloadInstallManager.platform.DownloadConsts.ACTION_INSTALLATION_FINISHED.equals(action))
      {
        newState = 80;
        ean = intent.getStringExtra(PurchaseDownloadInstallManager.platform.DownloadConsts.EXTRA_DOWNLOADED_EAN);
        appPackageName = intent.getStringExtra(PurchaseDownloadInstallManager.platform.DownloadConsts.EXTRA_APP_PKG_NAME);
        if ((intent.getIntExtra(PurchaseDownloadInstallManager.platform.DownloadConsts.EXTRA_STALLATION_RESULTCODE, 1) == 1) && (!TextUtils.isEmpty(appPackageName)))
        {
          newState = 100;
          if (LockerEanCache.isInitialized())
            LockerEanCache.insertInstalledApp(ean, appPackageName);
        }
        else
        {
          newState = 90;
        }
      }
      else if ("com.bn.nook.intent.action.do.purchase".equals(action))
      {
        newState = 10;
        ean = intent.getStringExtra("com.bn.intent.extra.do.purchase.ean");
      }
      else if ("com.bn.nook.intent.action.purchase.complete".equals(action))
      {
        ean = intent.getStringExtra("com.bn.intent.extra.purchase.ean");
        boolean isError = intent.getBooleanExtra("com.bn.intent.extra.purchase.error", false);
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
      else if (PurchaseDownloadInstallManager.platform.DownloadConsts.ACTION_DOWNLOAD_REQUEST.equals(action))
      {
        if (PurchaseDownloadInstallManager.this.isInStoreDownload(intent))
          return;
        newState = 40;
        ean = intent.getStringExtra(PurchaseDownloadInstallManager.platform.DownloadConsts.EXTRA_REQ_EAN);
      }
      else if ("com.bn.nook.intent.action.do.download".equals(action))
      {
        if (PurchaseDownloadInstallManager.this.isInStoreDownload(intent))
          return;
        newState = 40;
        ean = intent.getStringExtra("com.bn.intent.extra.do.download.ean");
      }
      else if (PurchaseDownloadInstallManager.platform.DownloadConsts.ACTION_BROADCAST_PROGRESS_FOR_EAN.equals(action))
      {
        if (PurchaseDownloadInstallManager.this.isInStoreDownload(intent))
          return;
        newState = 50;
        ean = intent.getStringExtra(PurchaseDownloadInstallManager.platform.DownloadConsts.EXTRA_DOWNLOADING_EAN);
        progress = intent.getIntExtra(PurchaseDownloadInstallManager.platform.DownloadConsts.EXTRA_DOWNLOADING_PERCENT, 0);
      }
      else if (PurchaseDownloadInstallManager.platform.DownloadConsts.ACTION_POST_DOWNLOAD_BROADCAST.equals(action))
      {
        ean = intent.getStringExtra(PurchaseDownloadInstallManager.platform.DownloadConsts.EXTRA_DOWNLOADED_EAN);
        filePath = intent.getStringExtra(PurchaseDownloadInstallManager.platform.DownloadConsts.EXTRA_DOWNLOADED_PATH);
        int productType = intent.getIntExtra(PurchaseDownloadInstallManager.platform.DownloadConsts.EXTRA_REQ_PRODUCT_TYPE, 1);

        if (PurchaseDownloadInstallManager.this.isInStoreDownload(intent))
        {
          if (LockerEanCache.isInitialized())
            LockerEanCache.putInStoreEan(ean, filePath);

          return;
        }

        if (productType == 4)
        {
          newState = 80;
        }
        else if (FileUtils.doesFileExist(filePath))
        {
          newState = 70;

          if (LockerEanCache.isInitialized())
            LockerEanCache.insertDownloadedProduct(ean, productType, filePath);
        }
        else {
          newState = 60;
        }
      }
      else if (PurchaseDownloadInstallManager.platform.DownloadConsts.ACTION_BROADCAST_FAILED_DOWNLOAD.equals(action))
      {
        newState = 60;
        ean = intent.getStringExtra(PurchaseDownloadInstallManager.platform.DownloadConsts.EXTRA_FAILED_EAN);
        if (PurchaseDownloadInstallManager.this.isInStoreDownload(intent)) {
          LockerEanCache.removeInStoreEan(ean);
          return;
        }
      }
      else
      {
        Log.e(PurchaseDownloadInstallManager.TAG, "Unknown intent!!!!!!!");
        return;
      }

      if (ean == null) {
        Log.e(PurchaseDownloadInstallManager.TAG, "Ean is null, action=" + action + "!!!!!!!");
        return;
      }

      int oldState = PurchaseDownloadInstallManager.this.getState(ean);

      PurchaseDownloadInstallManager.EanState eanState = (PurchaseDownloadInstallManager.EanState)PurchaseDownloadInstallManager.this.mEanStateCache.get(ean);
      if (eanState == null) {
        eanState = new PurchaseDownloadInstallManager.EanState();
      }
      eanState.state = newState;
      eanState.progress = progress;
      if (eanState.filePath == null) {
        eanState.filePath = filePath;
      }
      if (eanState.appPackageName == null) {
        eanState.appPackageName = appPackageName;
      }

      PurchaseDownloadInstallManager.this.mEanStateCache.put(ean, eanState);
      PurchaseDownloadInstallManager.this.executeCallbacks(ean, oldState, newState, progress);
    }
  };

  public PurchaseDownloadInstallManager()
  {
    this.mFilter.addAction("com.bn.nook.intent.action.do.purchase");
    this.mFilter.addAction("com.bn.nook.intent.action.purchase.complete");
    this.mFilter.addAction("com.bn.nook.intent.action.do.download");
    this.mFilter.addAction(platform.DownloadConsts.ACTION_DOWNLOAD_REQUEST);
    this.mFilter.addAction(platform.DownloadConsts.ACTION_BROADCAST_PROGRESS_FOR_EAN);
    this.mFilter.addAction(platform.DownloadConsts.ACTION_POST_DOWNLOAD_BROADCAST);
    this.mFilter.addAction(platform.DownloadConsts.ACTION_BROADCAST_FAILED_DOWNLOAD);
    this.mFilter.addAction(platform.DownloadConsts.ACTION_INSTALLATION_FINISHED);
  }

  private void executeCallbacks(String ean, int oldState, int newState, int progress)
  {
    // A copy, so a callback may register or unregister callbacks from inside its own call.
    Iterator iterator = new ArrayList(this.mCallbackSet).iterator();

    while (iterator.hasNext())
    {
      PurchaseDownloadInstallCallback callback = (PurchaseDownloadInstallCallback)iterator.next();
      if (!callback.isInterested(ean))
        continue;
      if (newState == 50)
        callback.onDownloadProgress(ean, progress);

      if (oldState == newState)
        continue;
      callback.onStateChanged(ean, newState);
    }
  }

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

  private boolean isInStoreDownload(Intent intent)
  {
    return (intent.getExtras() != null) && (intent.getExtras().containsKey(platform.DownloadConsts.EXTRA_CATEGORY)) && ("instore".equals(intent.getStringExtra(platform.DownloadConsts.EXTRA_CATEGORY)));
  }

  private static void throwIfNotMainThread()
  {
    if (Thread.currentThread() != Looper.getMainLooper().getThread())
      throw new RuntimeException("PurchaseDownloadInstallManager must be called from the main thread");
  }

  public String getAppPackageName(String ean)
  {
    throwIfNotMainThread();
    EanState eanState = (EanState)this.mEanStateCache.get(ean);
    return eanState != null ? eanState.appPackageName : null;
  }

  public int getDownloadingProgress(String ean)
  {
    throwIfNotMainThread();
    EanState eanState = (EanState)this.mEanStateCache.get(ean);
    return eanState != null ? eanState.progress : 0;
  }

  public String getLocalFilePath(String ean)
  {
    throwIfNotMainThread();
    EanState eanState = (EanState)this.mEanStateCache.get(ean);
    return eanState != null ? eanState.filePath : null;
  }

  public int getState(String ean)
  {
    throwIfNotMainThread();
    EanState eanState = (EanState)this.mEanStateCache.get(ean);
    return eanState != null ? eanState.state : 0;
  }

  public void registerCallback(Context context, PurchaseDownloadInstallCallback callback)
  {
    throwIfNotMainThread();

    // The receiver is registered once with the application and stays, so the states keep
    // being tracked while no callback is registered.
    Context appContext = context.getApplicationContext();
    if (this.mReceiverContext != appContext)
    {
      appContext.registerReceiver(this.mReceiver, this.mFilter);
      this.mReceiverContext = appContext;
    }

    this.mCallbackMap.put(callback, null);
  }

  public void unregisterCallback(PurchaseDownloadInstallCallback callback)
  {
    throwIfNotMainThread();

    this.mCallbackMap.remove(callback);
  }

  private static class EanState
  {
    String appPackageName;
    String filePath;
    int progress;
    int state;
  }
}
