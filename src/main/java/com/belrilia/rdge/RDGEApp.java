/*
 * Boots the native engine and passes activity lifecycle calls to the static RDGE native entry
 * points. The constructor builds the EGL config chooser and context factory, loads the native
 * library, hands both objects to EGLMultiView, registers this instance as the singleton, and then
 * sends the APK path, cache directory and application context to native code. Views are kept in a
 * synchronized set, and ForcedGLOperation uses any one of them to run GL work on that view's GL
 * thread, or runs it inline under RDGE_NATIVE_LOCK when there is none. Registered listeners hear
 * of surface context creation and destruction, and shutdown tears down native state and clears the
 * singleton.
 */
package com.belrilia.rdge;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.SurfaceView;

import com.belrilia.rdge.util.ICallback;
import com.belrilia.rdge.util.Log;
import com.belrilia.rdge.view.RDGEView;
import com.belrilia.rdge.view.egl.BaseConfigChooser;
import com.belrilia.rdge.view.egl.ComponentSizeConfigChooser;
import com.belrilia.rdge.view.egl.DefaultConfigChooser;
import com.belrilia.rdge.view.egl.DefaultContextFactory;
import com.belrilia.rdge.view.egl.EGLMultiView;

import java.util.HashSet;
import java.util.Set;

public class RDGEApp {
	

    /** Singleton instance of RDGEApplication instance. */
    private static RDGEApp sSingleton;
    
    private final String mRDGESoLibName;
    
    /**
     * Shared monitor: the lifecycle methods and the no-view path of ForcedGLOperation synchronize
     * on it so those native calls never overlap. new Boolean(false) makes a distinct object, so it
     * is not the same monitor as Boolean.FALSE.
     */
    public static final Boolean RDGE_NATIVE_LOCK = new Boolean(false);
    
    public static final boolean DEFAULT_USE_GLES_2X = true;

    private static final boolean USE_FULLSCREEN = false;
    /**
     * HashSet: adding a listener twice has no effect, and the order of notification is
     * unspecified.
     */
    private final Set<RDGEContextListener> mRDGEContextListeners =new HashSet<RDGEContextListener>(16);


    /** Application activity. */
    private final Activity mActivity;

    protected final Set<RDGEView> mViews = new HashSet<RDGEView>(16);

    private final BaseConfigChooser mBaseConfigChooser;

    private final GLSurfaceView.EGLContextFactory mEGLContextFactory;

    private final boolean mUseGLES2X;

    public static RDGEApp getSingleton() {
        return sSingleton;
    }

    /**
     * Throws when both sides are null or both are non-null. A new value needs an empty slot, and
     * clearing needs an occupied one; for example, constructing a second RDGEApp before the first
     * shuts down fails here.
     */
    private static void setSingleton(RDGEApp singleton) {
        if ((singleton == null) == (sSingleton == null)) {
            throw new IllegalStateException("RDGEApp singleton lifecycle error");
        }
        sSingleton = singleton;
    }

    public RDGEApp(Activity activity, String rdgeSoLibName) {
        this(activity, rdgeSoLibName, DEFAULT_USE_GLES_2X);
    }

    public RDGEApp(Activity activity, String rdgeSoLibName, boolean useGLES2X) {
        mActivity = activity;
        mRDGESoLibName = rdgeSoLibName;
        mUseGLES2X = useGLES2X;
        // Both factory methods are overridable and run inside this constructor, which is why
        // mUseGLES2X is assigned first; an override sees its own subclass fields still at their
        // defaults.
        mBaseConfigChooser = createBaseConfigChooser();
        mEGLContextFactory = createEGLContextFactory();
        
        // The library must be loaded before RDGE.activityInit below, the first native call.
        loadNativeLibraries();
        EGLMultiView.Initialize( mBaseConfigChooser, mEGLContextFactory );
		
		setSingleton( this );
		
		/* Code to set APK path*/
		String apkFilePath = "<unknown>";
		PackageManager packMgmr = mActivity.getPackageManager();
		try {
			ApplicationInfo appInfo = packMgmr.getApplicationInfo(mActivity.getPackageName(), 0);
			apkFilePath = appInfo.sourceDir;
		} 
		catch (PackageManager.NameNotFoundException e) {
			Log.e("RDGE", "Error opening assets: " + e.getMessage());
		}
		RDGE.activityInit( apkFilePath, mActivity.getCacheDir().getAbsolutePath());
		RDGE.setAppContext(mActivity.getApplicationContext());
		
		// Runs last, after the native side has the APK path and application context.
		this.setPlayerState(mActivity);
    }

    /**
     * @return any registered view, or null if there is none.
     */
    public RDGEView tryGetAnyView() {
        synchronized ( mViews ) 
        {
            // HashSet order is unspecified, so with several views any one of them may be returned.
            return mViews.isEmpty() ? null : mViews.iterator().next();
        }
    }
    
    public Activity getActivity() 
    {
        return mActivity;
    }
    
    /**
     * Both callbacks do nothing by default; a subclass overrides only the one it needs.
     */
    public static class RDGEContextListener
    {
        public void onContextCreated( SurfaceView surfaceView )
        {
            ;
        }
        
        public void onContextDestroyed( SurfaceView surfaceView )
        {
            ;
        }
    }
    
    public void addContextCallback( RDGEContextListener rdgeContextListener )
    {
    	mRDGEContextListeners.add( rdgeContextListener);
    }
    
    public void removeContextCallback( RDGEContextListener rdgeContextListener )
    {
    	mRDGEContextListeners.remove( rdgeContextListener );
    }
    
    public void rdgeContextCreated(SurfaceView sv)
    {
    	// Every registered listener gets the same surface view, in unspecified set order.
    	for (RDGEContextListener rcl : mRDGEContextListeners){
			rcl.onContextCreated(sv);
		}
    }
    
    public void rdgeContextDestroyed(SurfaceView sv)
    {
    	for (RDGEContextListener rcl : mRDGEContextListeners){
			rcl.onContextDestroyed(sv);
		}
    }
    
    public void addView(RDGEView view) 
    {
        synchronized ( mViews )
        {
    		mViews.add(view);
        }
    }

    public void removeView(RDGEView view) 
    {
        synchronized ( mViews )
        {
    		mViews.remove( view );
        }
    }
    
    public boolean getUseGLES2X() 
    {
        return mUseGLES2X;
    }
    
    public BaseConfigChooser getBaseConfigChooser()
    {
        return mBaseConfigChooser;
    }
    
    public GLSurfaceView.EGLContextFactory getEGLContextFactory()
    {
        return mEGLContextFactory;
    }

    /**
     * Template function for derived classes to override in order to create a
     * custom configuration chooser.
     */
    protected BaseConfigChooser createBaseConfigChooser()
    {
        // Reads mUseGLES2X, which the constructor sets before calling this method.
        return new DefaultConfigChooser( true, 16, ComponentSizeConfigChooser.DONTCARE, mUseGLES2X );
    }
    
    /**
     * Template function for derived classes to override in order to provide a
     * custom context factory.
     */
    protected GLSurfaceView.EGLContextFactory createEGLContextFactory()
    {
        return new DefaultContextFactory( mUseGLES2X );
    }
    
    /**
     * Subclasses put the GL work in runGL; run() chooses where that work executes and where the
     * callback is delivered.
     */
    protected abstract class ForcedGLOperation<ResultType> implements Runnable
    {
        final ICallback<ResultType> mCallback;
        
        public ForcedGLOperation( ICallback<ResultType> callback )
        {
            mCallback = callback;
        }
        
        public final void run()
        {
            RDGEView view = tryGetAnyView();
            
            // No view available. Just run the native code directly under the native lock.
            if ( view == null ) 
            {
                ResultType result;
                
                synchronized ( RDGE_NATIVE_LOCK )
                {
                    result = runGL();
                }
                // A null callback is allowed; the result is then discarded.
                if ( mCallback != null )
                {
                    mCallback.callback( result );
                }
            }
            // Otherwise, we must send the work to be run on the GL thread.
            else
            {
                // The queued branch does not take RDGE_NATIVE_LOCK, and the callback is posted to
                // the UI thread, so it may not have run yet when run() returns.
                view.getImpl().queueEGLEvent( new Runnable()
                {
                    public void run() {
                    final ResultType result = runGL();
                    if ( mCallback != null ) 
                    {
                        getActivity().runOnUiThread( new Runnable() 
                        { 
                            public void run() { mCallback.callback( result ); }
                        } );
                    }
                }
                } );
            }
        }
        
        protected abstract ResultType runGL();
    }
    
    
    /************** LIFECYCLE **************/

    public void onRestart()
    {
        synchronized ( RDGE_NATIVE_LOCK )
        {
            RDGE.onRestart();
        }
    }
    public void onStart()
    {
        synchronized ( RDGE_NATIVE_LOCK )
        {
            RDGE.onStart();
        }
    }
    public void onStop()
    {
        synchronized ( RDGE_NATIVE_LOCK )
        {
            RDGE.onStop();
        }
    }
    public void onPause()
    {
        synchronized ( RDGE_NATIVE_LOCK )
        {
            RDGE.onPause();
        }
    }
    public void onResume()
    {
        synchronized ( RDGE_NATIVE_LOCK )
        {
            RDGE.onResume();
        }
    }
    public void onRestoreInstanceState( final Bundle inState )
    {
    	// The Bundle is not forwarded, so native code receives no saved state, and this call takes
    	// no lock.
    	RDGE.onRestoreInstanceState();
    }
    public void onSaveInstanceState( Bundle outState )
    {
    	RDGE.onSaveInstanceState();
    }
    
    public void onConfigurationChanged( Configuration newConfig )
    {
    	// Always passes false, whatever newConfig contains.
    	RDGE.onLayoutChange(false);
    }
    
    public void shutdown()
    {
        synchronized ( RDGE_NATIVE_LOCK )
        {
            // Native teardown runs under the lock before EGLMultiView is shut down.
            RDGE.onDestroy();
        }
        
        EGLMultiView.Shutdown();
        // Clears the slot only if it still points at this instance, so after shutdown a new
        // RDGEApp can pass setSingleton.
        if ( sSingleton == this )
            sSingleton = null;
    }
    
    /**
     * Loads the native library named by mRDGESoLibName.
     */
    protected void loadNativeLibraries()
    {
        // System.loadLibrary throws UnsatisfiedLinkError if no library with this name can be
        // found.
        System.loadLibrary( mRDGESoLibName );
    }
    
    public native void setPlayerState( Activity activity );

}
