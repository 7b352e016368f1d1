// Stand-in for the device platform's implementation of PlatformIface (the platform library's
// per-SDK class, loaded by name): the platform's own action, extra and code values; the host has
// no USB mass storage, no storage events and no live wallpapers, and KPI reports are printed.
package com.bn.nook.platform;

import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class BnGingerbreadImpl extends PlatformIface {
    private static final String TAG = BnGingerbreadImpl.class.getSimpleName();

    private final Set<PlatformStorageEventListenerProxy> mStorageListeners =
            new HashSet<PlatformStorageEventListenerProxy>();

    public BnGingerbreadImpl() {
    }

    @Override
    public String getPlatform() {
        return "Gingerbread";
    }

    @Override
    public void registerStorageEventListener(Context ctx, PlatformStorageEventListenerProxy lsnr) {
        mStorageListeners.add(lsnr);
    }

    @Override
    public void unregisterStorageEventListener(Context ctx, PlatformStorageEventListenerProxy lsnr) {
        mStorageListeners.remove(lsnr);
    }

    @Override
    public boolean isDemoMode(Context ctx) {
        return Boolean.getBoolean("com.bn.nook.demo");
    }

    @Override
    public boolean isUsbMassStorageConnected(Context ctx) {
        return false;
    }

    @Override
    public void reportKpi(Context ctx, String key, String pageValue, String eventValue) {
        System.out.println("kpi: " + key + " " + pageValue + " " + eventValue);
    }

    @Override
    public void setWallpaperComponent(Context ctx, ComponentName name) {
        Log.d(TAG, "setWallpaperComponent " + name + ": no live wallpapers on this device");
    }

    @Override
    String getACTION_BN_INSTORE_SERVICE_START() {
        return "com.bn.nook.intent.action.bn.instore.service.start";
    }

    @Override
    String getACTION_BN_INSTORE_SERVICE_STOP() {
        return "com.bn.nook.intent.action.bn.instore.service.stop";
    }

    @Override
    String getACTION_BN_INSTORE_SESSION_STATE_CHANGE() {
        return "com.bn.nook.intent.action.bn.instore.session.state.change";
    }

    @Override
    String getEXTRA_BN_READINSTORE_SESSIONID() {
        return "com.bn.nook.intent.extra.bn.readinstore.sessionid";
    }

    @Override
    String getEXTRA_BN_READINSTORE_STORETOKEN() {
        return "com.bn.nook.intent.extra.bn.readinstore.storetoken";
    }

    @Override
    String getEXTRA_BN_READINSTORE_STOREID() {
        return "com.bn.nook.intent.extra.bn.readinstore.storeid";
    }

    @Override
    String getEXTRA_BN_READINSTORE_SESSION_STATE() {
        return "com.bn.nook.intent.extra.bn.readinstore.session.state";
    }

    @Override
    int getSESSION_START() {
        return 1;
    }

    @Override
    int getSESSION_STOP() {
        return 2;
    }

    @Override
    String getACTION_BN_INSTORE_SESSION_ESTABLISHED() {
        return "com.bn.nook.intent.action.bn.instore.session.established";
    }

    @Override
    String getACTION_BN_INSTORE_SESSION_TERMINATED() {
        return "com.bn.nook.intent.action.bn.instore.session.terminated";
    }

    @Override
    int getINSTALL_SUCCESS() {
        return 1;
    }

    @Override
    int getUNINSTALL_SUCCESS() {
        return 1;
    }

    @Override
    int getFAIL_OUT_OF_SPACE() {
        return -4;
    }

    @Override
    int getFAIL_CANNOT_VERIFY() {
        return -22;
    }

    @Override
    int getFAIL_BAD_APK() {
        return -2;
    }

    @Override
    int getFAIL_BAD_PKG() {
        return -7;
    }

    @Override
    int getFAIL_APP_ALREADY_INSTALLED() {
        return -1;
    }

    @Override
    int getFAIL_APP_NOT_INSTALLED() {
        return -5;
    }

    @Override
    int getFAIL_UNKNOWN() {
        return -110;
    }

    @Override
    String getEXTRA_MAIN_ACTIVITIES() {
        return "com.bn.nook.intent.extra.main.activities";
    }

    @Override
    String getEXTRA_PACKAGE_NAME() {
        return "com.bn.nook.intent.extra.package.name";
    }

    @Override
    String getEXTRA_PACKAGE_PATH() {
        return "com.bn.nook.intent.extra.package.path";
    }

    @Override
    String getEXTRA_INSTALLER_RESULT() {
        return "com.bn.nook.intent.extra.installer.result";
    }

    @Override
    String getACTION_LAUNCH_LAST_BOOK() {
        return "com.bn.nook.intent.action.launch.last.book";
    }

    @Override
    String getACTION_POST_DOWNLOAD_BROADCAST() {
        return "com.bn.nook.intent.action.post.download.broadcast";
    }

    @Override
    String getEXTRA_DOWNLOADED_PATH() {
        return "com.bn.nook.intent.extra.downloaded.path";
    }

    @Override
    String getEXTRA_DOWNLOADED_EAN() {
        return "com.bn.nook.intent.extra.downloaded.ean";
    }

    @Override
    String getEXTRA_EAN() {
        return "com.bn.nook.intent.extra.ean";
    }

    @Override
    String getACTION_DOWNLOAD_REQUEST() {
        return "com.bn.nook.intent.action.download.request";
    }

    @Override
    String getACTION_BROADCAST_PROGRESS_FOR_EAN() {
        return "com.bn.nook.intent.action.broadcast.progress.for.ean";
    }

    @Override
    String getACTION_BROADCAST_FAILED_DOWNLOAD() {
        return "com.bn.nook.intent.action.broadcast.failed.download";
    }

    @Override
    String getEXTRA_FAILED_EAN() {
        return "com.bn.nook.intent.extra.failed.ean";
    }

    @Override
    String getEXTRA_FAILED_STATUS() {
        return "com.bn.nook.intent.extra.failed.status";
    }

    @Override
    String getEXTRA_DOWNLOADING_EAN() {
        return "com.bn.nook.intent.extra.downloading.ean";
    }

    @Override
    String getEXTRA_DOWNLOADING_STATUS() {
        return "com.bn.nook.intent.extra.downloading.status";
    }

    @Override
    String getEXTRA_DOWNLOADING_PERCENT() {
        return "com.bn.nook.intent.extra.downloading.percent";
    }

    @Override
    String getEXTRA_CATEGORY() {
        return "com.bn.nook.intent.extra.category";
    }

    @Override
    String getEXTRA_DESTINATION() {
        return "com.bn.nook.intent.extra.destination";
    }

    @Override
    String getEXTRA_RELATIVE_PATH() {
        return "com.bn.nook.intent.extra.relative.path";
    }

    @Override
    String getEXTRA_REQ_EAN() {
        return "com.bn.nook.intent.extra.req.ean";
    }

    @Override
    String getEXTRA_REQ_LICENSE() {
        return "com.bn.nook.intent.extra.req.license";
    }

    @Override
    String getEXTRA_REQ_BASE_URL() {
        return "com.bn.nook.intent.extra.req.base.url";
    }

    @Override
    String getEXTRA_REQ_ITEM_ID() {
        return "com.bn.nook.intent.extra.req.item.id";
    }

    @Override
    String getEXTRA_REQ_PRODUCT_TYPE() {
        return "com.bn.nook.intent.extra.req.product.type";
    }

    @Override
    String getEXTRA_REQ_MEDIA_TYPE() {
        return "com.bn.nook.intent.extra.req.media.type";
    }

    @Override
    String getEXTRA_REQ_ZIPPED_CONTENT() {
        return "com.bn.nook.intent.extra.req.zipped.content";
    }

    @Override
    String getACTION_APP_UNINSTALLATION() {
        return "com.bn.nook.intent.action.app.uninstallation";
    }

    @Override
    String getEXTRA_APP_PKG_NAME() {
        return "com.bn.nook.intent.extra.app.pkg.name";
    }

    @Override
    String getPERMISSION_APP_UNINSTALL() {
        return "com.bn.nook.permission.APP_UNINSTALL";
    }

    @Override
    String getACTION_INSTALLATION_FINISHED() {
        return "com.bn.nook.intent.action.installation.finished";
    }

    @Override
    String getEXTRA_STALLATION_RESULTCODE() {
        return "com.bn.nook.intent.extra.stallation.resultcode";
    }

    @Override
    String getACTION_UNINSTALLATION_FINISHED() {
        return "com.bn.nook.intent.action.uninstallation.finished";
    }

    @Override
    String getEXTRA_KEEP_APP_DATA() {
        return "com.bn.nook.intent.extra.keep.app.data";
    }

    @Override
    int getDESTINATION_DEFAULT() {
        return 0;
    }

    @Override
    int getDESTINATION_INTERNAL() {
        return 1;
    }

    @Override
    int getDESTINATION_EXTERNAL() {
        return 2;
    }

    @Override
    int getDESTINATION_DATA_PARTITION() {
        return 3;
    }

    @Override
    int getDESTINATION_CACHE_PARTITION() {
        return 4;
    }

    @Override
    int getSTATUS_PENDING() {
        return 1;
    }

    @Override
    int getSTATUS_PAUSED() {
        return 2;
    }

    @Override
    int getSTATUS_DOWNLOADING() {
        return 3;
    }

    @Override
    int getSTATUS_RUNNING_PAUSED() {
        return 4;
    }

    @Override
    int getSTATUS_SUCCESSFUL() {
        return 5;
    }

    @Override
    int getERROR_RESOURCE_NOT_FOUND() {
        return 404;
    }

    @Override
    int getERROR_FILE_SYSTEM_ERROR() {
        return 492;
    }

    @Override
    int getERROR_PARTITION_NOT_AVAILABLE() {
        return 499;
    }
}
