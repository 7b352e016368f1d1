/*
 * Extends the RDGE app with content loading, bookmarks and device orientation, mostly in native
 * code. The constructor fills the orientation table, runs native setup, then optionally loads
 * initial content and starts an orientation listener. Loading and closing content run their native
 * calls inside a ForcedGLOperation. Orientation readings are debounced with a Timer and then sent
 * to every registered view inside a ForcedGLOperation. Shutdown disables the listener before the
 * native teardown.
 */
package com.welnora.barnesandnoble.nook;

import android.app.Activity;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

import com.belrilia.rdge.RDGEApp;
import com.belrilia.rdge.RDGEParams;
import com.belrilia.rdge.util.ICallback;
import com.belrilia.rdge.view.RDGEView;
import com.belrilia.rdge.view.egl.BaseConfigChooser;
import com.belrilia.rdge.view.egl.DefaultConfigChooser;
import com.welnora.barnesandnoble.nook.view.ICarouselView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RDGEDrpApp extends RDGEApp
{
    public static final boolean USE_GLES_2X = true;

    /**
     * Orientation codes handed to each view's setDeviceOrientation; every value in mOrientState is
     * one of these.
     */
    private static final int RDGE_PORTRAIT = 0;
    private static final int RDGE_LANDSCAPE = 1;
    private static final int RDGE_PORTRAIT_INVERSE = 2;
    private static final int RDGE_LANDSCAPE_INVERSE = 3;

    private static final String RDGE_SO_LIB_NAME = "rdgedrp";
    private static final String EPUB_SO_LIB_NAME = "afdrm";

    private final Map<Integer, Integer> mOrientState = new HashMap<Integer, Integer>(16);
    private OrientationEventListener mOrientationListener;
    /**
     * Starts as landscape, so a first reading in sector 8 or 9 schedules no change.
     */
    private int mLastOrientation = RDGE_LANDSCAPE;

    public RDGEDrpApp(Activity activity, RDGEDrpParams rdgeParams)
    {
        super(activity, RDGE_SO_LIB_NAME, USE_GLES_2X);

        // Keys are 30 degree sectors of the device angle; unlisted sectors
        // leave the orientation unchanged.
        mOrientState.put(11, RDGE_PORTRAIT);
        mOrientState.put(0, RDGE_PORTRAIT);
        mOrientState.put(2, RDGE_LANDSCAPE_INVERSE);
        mOrientState.put(3, RDGE_LANDSCAPE_INVERSE);
        mOrientState.put(5, RDGE_PORTRAIT_INVERSE);
        mOrientState.put(6, RDGE_PORTRAIT_INVERSE);
        mOrientState.put(8, RDGE_LANDSCAPE);
        mOrientState.put(9, RDGE_LANDSCAPE);

        // Native setup must succeed before any content is loaded; on failure this throws and
        // neither loading nor orientation handling starts.
        if(!nativeSetup(rdgeParams))
            throw new RuntimeException("Native RDGE-DRP app initialization failed.");

        // With a null descriptor nothing is loaded until loadContent is called.
        if(rdgeParams.mContentLoadDescriptor != null)
            loadContent(rdgeParams.mContentLoadDescriptor);

        if(rdgeParams.mHandleOrientation)
            registerOrientationHandling();
    }

    public static int LayoutToInt(ICarouselView.Layout layout)
    {
        // Returns the enum ordinal, or -1 for null; the first Layout constant maps to 0.
        return layout != null ? layout.ordinal() : -1;
    }

    public void loadContent(ContentLoadDescriptor contentLoadDescriptor)
    {
        loadContent(contentLoadDescriptor, null);
    }

    /**
     * Loads the given content through a forced GL operation.
     */
    public void loadContent(final ContentLoadDescriptor contentLoadDescriptor,
            ICallback<Boolean> callback)
    {
        // The descriptor is final so the anonymous operation can read it. runGL returns the native
        // load's success flag, and the callback, which may be null, goes to the operation.
        new ForcedGLOperation<Boolean>(callback)
        {
            @Override
            protected Boolean runGL()
            {
                return nativeLoadContent(contentLoadDescriptor);
            }
        }.run();
    }

    public void closeContent()
    {
        closeContent(null);
    }

    /**
     * Closes the current content through a forced GL operation.
     */
    public void closeContent(ICallback<Void> callback)
    {
        // nativeCloseContent's boolean result is dropped; runGL returns null because the operation
        // is typed Void.
        new ForcedGLOperation<Void>(callback)
        {
            @Override
            protected Void runGL()
            {
                nativeCloseContent();
                return null;
            }
        }.run();
    }

    public native void setBookmark(int page, boolean select);
    public native void setForceLandscape(boolean forceLandscape);
    @Override
    public native void setPlayerState(Activity activity);
    
    private void registerOrientationHandling()
    {
        mOrientationListener = new OrientationEventListener(getActivity(),
                SensorManager.SENSOR_DELAY_NORMAL)
        {
            Timer changeOrientationTimer = new Timer();

            @Override
            public void onOrientationChanged(int orientation)
            {
                // The early return matters because in Java -1 / 30 is 0, so an unknown reading
                // would otherwise be taken as portrait.
                if(orientation == ORIENTATION_UNKNOWN)
                    return;
                // Each key covers a 30 degree sector.
                int sector = orientation / 30;
                // Sectors 1, 4, 7 and 10 are not in the map, so a reading such as 45 degrees
                // (sector 1) keeps the last orientation. A reading of 95 degrees gives sector 3,
                // which is inverse landscape.
                if(mOrientState.containsKey(sector))
                {
                    final int curOrientation = mOrientState.get(sector).intValue();
                    // Only an actual change schedules work; repeated readings in the same state do
                    // nothing.
                    if(mLastOrientation != curOrientation)
                    {
                        mLastOrientation = curOrientation;
                        // Cancelling drops any change still waiting, so during rapid swings only
                        // the last orientation is applied. A cancelled Timer cannot schedule
                        // again, which is why a new one is created.
                        changeOrientationTimer.cancel();
                        changeOrientationTimer.purge();
                        changeOrientationTimer = new Timer();

                        TimerTask changeOrientationTask = new TimerTask()
                        {

                            @Override
                            public void run()
                            {
                                // Runs on the Timer's thread. The view update is wrapped in a
                                // ForcedGLOperation, and mViews is locked while it is iterated.
                                new ForcedGLOperation<Void>(null)
                                {
                                    @Override
                                    protected Void runGL()
                                    {
                                        synchronized(mViews)
                                        {
                                            for(RDGEView view : mViews)
                                            {
                                                view.setDeviceOrientation(curOrientation);
                                            }
                                        }
                                        return null;
                                    }
                                }.run();
                            }
                        };
                        // If another orientation change arrives within 100 ms, this task is
                        // cancelled with its timer.
                        changeOrientationTimer.schedule(changeOrientationTask, 100);
                    }
                }

            }

            @Override
            public void disable()
            {
                // A pending change is dropped with its timer thread, so no GL work follows shutdown.
                changeOrientationTimer.cancel();
                super.disable();
            }
        };

        // Without orientation detection the listener is never enabled and mLastOrientation keeps
        // its initial value.
        if(mOrientationListener.canDetectOrientation())
        {
            mOrientationListener.enable();
        }
    }

    @Override
    protected BaseConfigChooser createBaseConfigChooser()
    {
        return new DefaultConfigChooser(true, 16, 0, getUseGLES2X());
    }

    @Override
    public void loadNativeLibraries()
    {
        // The EPUB library is loaded before the base class loads its own libraries.
        System.loadLibrary(EPUB_SO_LIB_NAME);
        super.loadNativeLibraries();
    }

    @Override
    public void shutdown()
    {
        // The listener is disabled before nativeTeardown runs; setting it to null makes a repeated
        // shutdown skip this block.
        if(mOrientationListener != null)
        {
            mOrientationListener.disable();
            mOrientationListener = null;
        }

        // Native teardown runs before the base shutdown.
        nativeTeardown();
        super.shutdown();
    }

    private native boolean nativeSetup(RDGEParams rdgeParams);

    private native void nativeTeardown();

    private native boolean nativeLoadContent(ContentLoadDescriptor contentLoadDescriptor);

    private native boolean nativeCloseContent();
}
