/*
 * Chooses one platform-specific subclass by Android SDK level, creates it by reflection and keeps
 * it as a lazily created process-wide singleton that callers reach through getImpl. Callers then
 * use the abstract platform operations or read constants through three holder objects,
 * InStoreConsts, InstallConsts and DownloadConsts. Each holder field is filled by calling a
 * package-private abstract getter on the enclosing instance while PlatformIface's own field
 * initializers run, which happens before any subclass field initializer or constructor body.
 * Subclass getters therefore see subclass instance fields still at their default values, so they
 * must not depend on them.
 */
package com.bn.nook.platform;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

public abstract class PlatformIface {

    /**
     * Resolves to "PlatformIface" rather than the concrete subclass name, so load failures are
     * logged under the base class tag.
     */
    private static final String TAG = PlatformIface.class.getSimpleName();

    /**
     * Volatile is what makes the double-checked locking in getImpl work: a thread that reads a
     * non-null value also sees the object fully constructed, including its three holder objects.
     */
    private static volatile PlatformIface singleton = null;

    /**
     * Package-private, so only classes in com.bn.nook.platform can extend this class. getImpl
     * looks up the constructor with getConstructor, so each chosen subclass also needs a public
     * no-argument constructor.
     */
    PlatformIface() {
        // Hide the default constructor - singleton class
    }

    /**
     * Returns the shared instance, creating it on first use. The result can be null when no
     * implementation loaded, so callers must check it before dereferencing.
     */
    public static PlatformIface getImpl() {
        // Unsynchronized fast path: once the singleton is set, later calls return without taking
        // the class lock.
        if (singleton == null) {
            synchronized (PlatformIface.class) {
                // Checked again under the lock because another thread may have created the
                // instance between the first check and acquiring the monitor; without this, two
                // instances could be built and one would overwrite the other.
                if (singleton == null) {
                    String classname = null;
                    // SDK level 10 and later choose the Gingerbread implementation, 8 and 7 their
                    // own. On any other level classname stays null, Class.forName throws and the
                    // catch below logs it. getImpl then returns null, and the next call tries
                    // again because singleton is still null.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                        classname = "com.bn.nook.platform.BnGingerbreadImpl";
                    }
                    else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {
                        classname = "com.bn.nook.platform.BnFroyoImpl";
                    }
                    else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1) {
                        classname = "com.bn.nook.platform.BnGossamerImpl";
                    }

                    try {
                        // Construction also runs the holder initializers below, so an exception
                        // thrown by any subclass getter surfaces here. Examples are
                        // InvocationTargetException, ClassNotFoundException,
                        // NoSuchMethodException, or ClassCastException if the class does not
                        // extend PlatformIface.
                        singleton = (PlatformIface) Class.forName(classname).getConstructor().newInstance();
                    }
                    catch (Exception e) {
                        // Only Exception subclasses are caught. Errors such as
                        // ExceptionInInitializerError or other LinkageErrors from loading the
                        // class propagate to the caller instead.
                        Log.e(TAG, "Unable to load platform specific implementation", e);
                    }
                }
            }
        }
        // Reads the volatile field once more. After a failed load this is still null.
        return singleton;
    }

    /**
     * Name of the active platform; toString returns this unchanged.
     */
    public abstract String getPlatform();

    @Override
    public String toString() {
        // Lets the instance be logged or concatenated directly and shows the platform name instead
        // of the default object identity.
        return getPlatform();
    }

    /**
     * Paired with unregisterStorageEventListener below; both take a Context and the same proxy
     * type.
     */
    public abstract void registerStorageEventListener(Context ctx, PlatformStorageEventListenerProxy lsnr);

    public abstract void unregisterStorageEventListener(Context ctx, PlatformStorageEventListenerProxy lsnr);

    public abstract boolean isDemoMode(Context ctx);

    public abstract boolean isUsbMassStorageConnected(Context ctx);

    public abstract void reportKpi(Context ctx, String key, String pageValue, String eventValue);

    /**
     * Declares RemoteException, so every caller has to catch or rethrow it.
     */
    public abstract void setWallpaperComponent(Context ctx, ComponentName name) throws RemoteException;

    /**
     * Inner, non-static class: each field is evaluated once, when this object is constructed, by
     * calling the enclosing instance's getter. The values stay fixed for the life of the
     * singleton.
     */
    public class InStoreConsts {
        public final String ACTION_BN_INSTORE_SERVICE_START = PlatformIface.this.getACTION_BN_INSTORE_SERVICE_START();
        public final String ACTION_BN_INSTORE_SERVICE_STOP = PlatformIface.this.getACTION_BN_INSTORE_SERVICE_STOP();
        public final String ACTION_BN_INSTORE_SESSION_STATE_CHANGE = PlatformIface.this.getACTION_BN_INSTORE_SESSION_STATE_CHANGE();

        public final String EXTRA_BN_READINSTORE_SESSIONID = PlatformIface.this.getEXTRA_BN_READINSTORE_SESSIONID();
        public final String EXTRA_BN_READINSTORE_STORETOKEN = PlatformIface.this.getEXTRA_BN_READINSTORE_STORETOKEN();
        public final String EXTRA_BN_READINSTORE_STOREID = PlatformIface.this.getEXTRA_BN_READINSTORE_STOREID();
        public final String EXTRA_BN_READINSTORE_SESSION_STATE = PlatformIface.this.getEXTRA_BN_READINSTORE_SESSION_STATE();

        /**
         * Integer session values, read from the subclass like the strings above.
         */
        public final int SESSION_START = PlatformIface.this.getSESSION_START();
        public final int SESSION_STOP = PlatformIface.this.getSESSION_STOP();
        public final String ACTION_BN_INSTORE_SESSION_ESTABLISHED = PlatformIface.this.getACTION_BN_INSTORE_SESSION_ESTABLISHED();
        public final String ACTION_BN_INSTORE_SESSION_TERMINATED = PlatformIface.this.getACTION_BN_INSTORE_SESSION_TERMINATED();
    }

    /**
     * The field shares the class's name. In an expression such as
     * getImpl().InStoreConsts.SESSION_START, Java resolves the name to this field, not the type.
     */
    public final InStoreConsts InStoreConsts = new InStoreConsts();

    /**
     * Package-private abstract getters can only be implemented in this package. Outside code sees
     * the values only through the public holder fields.
     */
    abstract String getACTION_BN_INSTORE_SERVICE_START();

    abstract String getACTION_BN_INSTORE_SERVICE_STOP();

    abstract String getACTION_BN_INSTORE_SESSION_STATE_CHANGE();

    abstract String getEXTRA_BN_READINSTORE_SESSIONID();

    abstract String getEXTRA_BN_READINSTORE_STORETOKEN();

    abstract String getEXTRA_BN_READINSTORE_STOREID();

    abstract String getEXTRA_BN_READINSTORE_SESSION_STATE();

    abstract int getSESSION_START();

    abstract int getSESSION_STOP();

    abstract String getACTION_BN_INSTORE_SESSION_ESTABLISHED();

    abstract String getACTION_BN_INSTORE_SESSION_TERMINATED();

    /**
     * Same pattern as InStoreConsts: integer result codes and string extra keys copied once from
     * the subclass getters.
     */
    public class InstallConsts {

        public final int INSTALL_SUCCESS = PlatformIface.this.getINSTALL_SUCCESS();
        public final int UNINSTALL_SUCCESS = PlatformIface.this.getUNINSTALL_SUCCESS();

        public final int FAIL_OUT_OF_SPACE = PlatformIface.this.getFAIL_OUT_OF_SPACE();
        public final int FAIL_CANNOT_VERIFY = PlatformIface.this.getFAIL_CANNOT_VERIFY();
        public final int FAIL_BAD_APK = PlatformIface.this.getFAIL_BAD_APK();
        public final int FAIL_BAD_PKG = PlatformIface.this.getFAIL_BAD_PKG();
        public final int FAIL_APP_ALREADY_INSTALLED = PlatformIface.this.getFAIL_APP_ALREADY_INSTALLED();
        public final int FAIL_APP_NOT_INSTALLED = PlatformIface.this.getFAIL_APP_NOT_INSTALLED();
        public final int FAIL_UNKNOWN = PlatformIface.this.getFAIL_UNKNOWN();

        public final String EXTRA_PACKAGE_NAME = PlatformIface.this.getEXTRA_PACKAGE_NAME();
        public final String EXTRA_PACKAGE_PATH = PlatformIface.this.getEXTRA_PACKAGE_PATH();
        public final String EXTRA_MAIN_ACTIVITIES = PlatformIface.this.getEXTRA_MAIN_ACTIVITIES();
        public final String EXTRA_INSTALLER_RESULT = PlatformIface.this.getEXTRA_INSTALLER_RESULT();

    }

    /**
     * Created in declaration order after InStoreConsts, so each getter for these values runs after
     * the in-store getters during construction.
     */
    public final InstallConsts InstallConsts = new InstallConsts();

    /**
     * Backs INSTALL_SUCCESS; the following getters back the matching InstallConsts fields one to
     * one.
     */
    abstract int getINSTALL_SUCCESS();

    abstract int getUNINSTALL_SUCCESS();

    abstract int getFAIL_OUT_OF_SPACE();

    abstract int getFAIL_CANNOT_VERIFY();

    abstract int getFAIL_BAD_APK();

    abstract int getFAIL_BAD_PKG();

    abstract int getFAIL_APP_ALREADY_INSTALLED();

    abstract int getFAIL_APP_NOT_INSTALLED();

    abstract int getFAIL_UNKNOWN();

    /**
     * Getter order here differs from the holder's field order. The holder's field order is what
     * decides the order in which they are called.
     */
    abstract String getEXTRA_MAIN_ACTIVITIES();

    abstract String getEXTRA_PACKAGE_NAME();

    abstract String getEXTRA_PACKAGE_PATH();

    abstract String getEXTRA_INSTALLER_RESULT();

    /**
     * Largest holder: download actions and extras, install and uninstall actions, and integer
     * destination, status and error codes, all taken from the subclass once at construction.
     */
    public class DownloadConsts {
        public final String ACTION_LAUNCH_LAST_BOOK = PlatformIface.this.getACTION_LAUNCH_LAST_BOOK();
        public final String ACTION_POST_DOWNLOAD_BROADCAST = PlatformIface.this.getACTION_POST_DOWNLOAD_BROADCAST();
        public final String EXTRA_DOWNLOADED_PATH = PlatformIface.this.getEXTRA_DOWNLOADED_PATH();
        public final String EXTRA_DOWNLOADED_EAN = PlatformIface.this.getEXTRA_DOWNLOADED_EAN();
        public final String EXTRA_EAN = PlatformIface.this.getEXTRA_EAN();

        public final String ACTION_DOWNLOAD_REQUEST = PlatformIface.this.getACTION_DOWNLOAD_REQUEST();
        
        public final String ACTION_BROADCAST_PROGRESS_FOR_EAN = PlatformIface.this.getACTION_BROADCAST_PROGRESS_FOR_EAN();
        public final String ACTION_BROADCAST_FAILED_DOWNLOAD = PlatformIface.this.getACTION_BROADCAST_FAILED_DOWNLOAD();
        public final String EXTRA_FAILED_EAN = PlatformIface.this.getEXTRA_FAILED_EAN();
        public final String EXTRA_FAILED_STATUS = PlatformIface.this.getEXTRA_FAILED_STATUS();
        public final String EXTRA_DOWNLOADING_EAN = PlatformIface.this.getEXTRA_DOWNLOADING_EAN();
        public final String EXTRA_DOWNLOADING_STATUS = PlatformIface.this.getEXTRA_DOWNLOADING_STATUS();
        public final String EXTRA_DOWNLOADING_PERCENT = PlatformIface.this.getEXTRA_DOWNLOADING_PERCENT();

        public final String EXTRA_CATEGORY = PlatformIface.this.getEXTRA_CATEGORY();
        public final String EXTRA_DESTINATION = PlatformIface.this.getEXTRA_DESTINATION();
        public final String EXTRA_RELATIVE_PATH = PlatformIface.this.getEXTRA_RELATIVE_PATH();

        public final String EXTRA_REQ_EAN = PlatformIface.this.getEXTRA_REQ_EAN();
        public final String EXTRA_REQ_LICENSE = PlatformIface.this.getEXTRA_REQ_LICENSE();
        public final String EXTRA_REQ_BASE_URL = PlatformIface.this.getEXTRA_REQ_BASE_URL();
        public final String EXTRA_REQ_ITEM_ID = PlatformIface.this.getEXTRA_REQ_ITEM_ID();
        public final String EXTRA_REQ_PRODUCT_TYPE = PlatformIface.this.getEXTRA_REQ_PRODUCT_TYPE();
        public final String EXTRA_REQ_MEDIA_TYPE = PlatformIface.this.getEXTRA_REQ_MEDIA_TYPE();
        public final String EXTRA_REQ_ZIPPED_CONTENT = PlatformIface.this.getEXTRA_REQ_ZIPPED_CONTENT();
        
        public final String ACTION_APP_UNINSTALLATION = PlatformIface.this.getACTION_APP_UNINSTALLATION();
        public final String EXTRA_APP_PKG_NAME = PlatformIface.this.getEXTRA_APP_PKG_NAME();
        public final String PERMISSION_APP_UNINSTALL = PlatformIface.this.getPERMISSION_APP_UNINSTALL();
        public final String ACTION_INSTALLATION_FINISHED = PlatformIface.this.getACTION_INSTALLATION_FINISHED();
        public final String EXTRA_STALLATION_RESULTCODE = PlatformIface.this.getEXTRA_STALLATION_RESULTCODE();
        
        
        public final String ACTION_UNINSTALLATION_FINISHED = PlatformIface.this.getACTION_UNINSTALLATION_FINISHED();
        public final String EXTRA_KEEP_APP_DATA = PlatformIface.this.getEXTRA_KEEP_APP_DATA();
        
        /**
         * Destination values are supplied by the subclass, and nothing in this class checks that
         * they are distinct.
         */
        public final int DESTINATION_DEFAULT = PlatformIface.this.getDESTINATION_DEFAULT();
        public final int DESTINATION_INTERNAL = PlatformIface.this.getDESTINATION_INTERNAL();
        public final int DESTINATION_EXTERNAL = PlatformIface.this.getDESTINATION_EXTERNAL();
        public final int DESTINATION_DATA_PARTITION = PlatformIface.this.getDESTINATION_DATA_PARTITION();
        public final int DESTINATION_CACHE_PARTITION = PlatformIface.this.getDESTINATION_CACHE_PARTITION();
        
        /**
         * Status values, like the destination values, are whatever the active subclass returns;
         * compare against these fields rather than literals.
         */
        public final int STATUS_PENDING = PlatformIface.this.getSTATUS_PENDING();
        public final int STATUS_PAUSED = PlatformIface.this.getSTATUS_PAUSED();
        public final int STATUS_DOWNLOADING = PlatformIface.this.getSTATUS_DOWNLOADING();
        public final int STATUS_RUNNING_PAUSED = PlatformIface.this.getSTATUS_RUNNING_PAUSED();
        public final int STATUS_SUCCESSFUL = PlatformIface.this.getSTATUS_SUCCESSFUL();
        
        public final int ERROR_RESOURCE_NOT_FOUND = PlatformIface.this.getERROR_RESOURCE_NOT_FOUND();
        public final int ERROR_FILE_SYSTEM_ERROR = PlatformIface.this.getERROR_FILE_SYSTEM_ERROR();
        public final int ERROR_PARTITION_NOT_AVAILABLE = PlatformIface.this.getERROR_PARTITION_NOT_AVAILABLE();
    }

    /**
     * Built last of the three holders, so a getter that throws here still aborts the whole
     * instance creation in getImpl.
     */
    public final DownloadConsts DownloadConsts = new DownloadConsts();

    /**
     * Abstract getters backing DownloadConsts, in the same order as its string fields.
     */
    abstract String getACTION_LAUNCH_LAST_BOOK();

    abstract String getACTION_POST_DOWNLOAD_BROADCAST();

    abstract String getEXTRA_DOWNLOADED_PATH();

    abstract String getEXTRA_DOWNLOADED_EAN();

    abstract String getEXTRA_EAN();

    abstract String getACTION_DOWNLOAD_REQUEST();
    
    abstract String getACTION_BROADCAST_PROGRESS_FOR_EAN();

    abstract String getACTION_BROADCAST_FAILED_DOWNLOAD();

    abstract String getEXTRA_FAILED_EAN();

    abstract String getEXTRA_FAILED_STATUS();

    abstract String getEXTRA_DOWNLOADING_EAN();

    abstract String getEXTRA_DOWNLOADING_STATUS();

    abstract String getEXTRA_DOWNLOADING_PERCENT();

    abstract String getEXTRA_CATEGORY();

    abstract String getEXTRA_DESTINATION();

    abstract String getEXTRA_RELATIVE_PATH();

    abstract String getEXTRA_REQ_EAN();
    
    abstract String getEXTRA_REQ_LICENSE();
    
    abstract String getEXTRA_REQ_BASE_URL();
    
    abstract String getEXTRA_REQ_ITEM_ID();
    
    abstract String getEXTRA_REQ_PRODUCT_TYPE();
    
    abstract String getEXTRA_REQ_MEDIA_TYPE();
    
    abstract String getEXTRA_REQ_ZIPPED_CONTENT();
    
    abstract String getACTION_APP_UNINSTALLATION();
    
    abstract String getEXTRA_APP_PKG_NAME();

    abstract String getPERMISSION_APP_UNINSTALL();

    abstract String getACTION_INSTALLATION_FINISHED();

    abstract String getEXTRA_STALLATION_RESULTCODE();
    
    abstract String getACTION_UNINSTALLATION_FINISHED();
    
    abstract String getEXTRA_KEEP_APP_DATA();

    /**
     * Integer getters for destinations, statuses and errors; each is called exactly once per
     * instance, by the DownloadConsts initializer.
     */
    abstract int getDESTINATION_DEFAULT();
    
    abstract int getDESTINATION_INTERNAL();
    
    abstract int getDESTINATION_EXTERNAL();
    
    abstract int getDESTINATION_DATA_PARTITION();
    
    abstract int getDESTINATION_CACHE_PARTITION();
    
    abstract int getSTATUS_PENDING();

    abstract int getSTATUS_PAUSED();

    abstract int getSTATUS_DOWNLOADING();

    abstract int getSTATUS_RUNNING_PAUSED();

    abstract int getSTATUS_SUCCESSFUL();

    abstract int getERROR_RESOURCE_NOT_FOUND();

    abstract int getERROR_FILE_SYSTEM_ERROR();

    /**
     * Last getter called during construction, since ERROR_PARTITION_NOT_AVAILABLE is the final
     * DownloadConsts field.
     */
    abstract int getERROR_PARTITION_NOT_AVAILABLE();
}
