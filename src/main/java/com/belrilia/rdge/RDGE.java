package com.belrilia.rdge;

import android.content.Context;

import com.belrilia.rdge.input.RDGEInput;
import com.belrilia.rdge.view.RDGERenderer;

/*Single access point for Native interface
 */
public class RDGE {

	/**
	 * The simple class name, so the tag reads "RDGE".
	 */
	public final static String TAG = RDGE.class.getSimpleName();

	/**
	 * Call back to native for initializing
	 * 
	 * @param apkFilePath
	 *            APK path
	 * 
	 * @param cacheDir
	 *            Cache directory.
	 */

	public static native void activityInit(String apkFilePath, String cacheDir);

	/**
	 * RDGEApp passes the application context here, not the activity.
	 */
	public static native void setAppContext(Context context);

	/** Destroy the native contexts */
	public static native void destroyAppContext();

	public static final native boolean createRDGEContext(Object sc,
			String objectName);

	public static final native boolean createRDGEGraphicsContext(Object sc,
			boolean hasPreallocatedMemory, String objectStoreName,
			ParamNode prealmemory);

	public static final native boolean initRDGEContextGraphics(Object sc);

	public static final native void destroyRDGEContext(Object sc);

	public static native void setToLandscape(int layoutMode, RDGERenderer renderer);

	// ///////////////////////////////////////////////////////////////////////////
	// Activity operation

	/** Calls from the activity */
	public static native void onStart();

	/**
	 * RDGEApp calls these lifecycle methods under RDGE_NATIVE_LOCK, except the two instance-state
	 * ones, which it calls without the lock.
	 */
	public static native void onRestart();

	public static native void onPause();

	public static native void onResume();

	public static native void onStop();

	public static native void onDestroy();

	public static native void onSaveInstanceState();

	public static native void onRestoreInstanceState();

	/**
	 * The only caller here, RDGEApp.onConfigurationChanged, always passes false.
	 */
	public static native void onLayoutChange(boolean config);

	/** Pass a reference of the Input instance to native for handling events */
	public static native void setInputReference(RDGEInput input);

	public static native void toggleOption(String optionName);
}
