/*
 * GL-thread renderer that creates the native graphics context when a surface appears and resizes
 * the native side only when dimensions really change. Each frame, it drains the view
 * implementation's queued EGL work and then renders natively. Every native step holds
 * RDGEApp.RDGE_NATIVE_LOCK. It also offers one-shot capture: captureSurface() arms a request from
 * any thread, onDrawFrame() reads the pixels after the next frame and runs the callback, and
 * getCapturedSurface() builds a bitmap from them. setViewImpl() must be called before the surface
 * is created.
 */
package com.belrilia.rdge.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.belrilia.rdge.ParamNode;
import com.belrilia.rdge.RDGE;
import com.belrilia.rdge.RDGEApp;
import com.belrilia.rdge.util.BaseThreadLogger;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

public class RDGERenderer implements GLSurfaceView.Renderer {
	private static final String TAG = RDGE.TAG;
	private static final BaseThreadLogger.ThreadLogger logger = new BaseThreadLogger.ThreadLogger( TAG, true );
	
	private final String				runStateName;
	private RDGEViewImplBase	mViewImpl;
	private boolean 			reinitialize;					// Not final - defaults false, but gets updated when we create the graphics context

    private EGLContext          eglContext;

	private ByteBuffer mPixelBuffer = null;
	private boolean mDoBufferCopy = false;
	private Runnable mOnCapture = null;
    // Set in onSurfaceChanged(); resize() is skipped when the dimensions have not changed
	private int mWidth = Integer.MIN_VALUE;
	private int mHeight = Integer.MIN_VALUE;

	public RDGERenderer() {
        this( "" );
    }

    public RDGERenderer( final String activityName ) {
        this.runStateName = activityName;
    }

    public void setViewImpl( RDGEViewImplBase viewImpl ) {
    	mViewImpl = viewImpl;
    }

    // GL THREAD CALLBACKS -----------------------------------------------------------------------------------------------------------
    
	@Override
    public void onSurfaceCreated( final GL10 gl, final EGLConfig cfg ) {
        logger.a( "onSurfaceCreated( gl=%1$s, eglConfig=%2$s )", gl, cfg );
    	synchronized( RDGEApp.RDGE_NATIVE_LOCK ) {
			// The native call receives the current flag and returns the value used at the next
			// surface creation.
			reinitialize = RDGE.createRDGEGraphicsContext( this, reinitialize, runStateName, mViewImpl.getSceneParameters() );
    	}
        
        //Notify the view of changes
        final RDGEApp app = RDGEApp.getSingleton();
        // The app notification is posted to the UI thread because this runs on the GL thread;
        // without an app singleton nothing is posted.
        if( app != null ) {
            app.getActivity().runOnUiThread( new Runnable() {
                public void run() {
                    app.rdgeContextCreated(mViewImpl.getView());
                }
            });
        }
    }	
    
	@Override
    public void onSurfaceChanged( final GL10 gl, final int width, final int height ) {
        logger.a( "onSurfaceChanged( gl=%1$s, width=%2$s, height=%3$s )", gl, width, height );

        // Both fields start at Integer.MIN_VALUE, so the first call always passes this check.
        if( width == mWidth && height == mHeight ) {
            logger.a( "Surface dimensions ( %1$sx%2$s ) have not actually changed, even though we got an onSurfaceChanged() call.", width, height );
            return;
        }
        
        mWidth = width;
        mHeight = height;

    	synchronized( RDGEApp.RDGE_NATIVE_LOCK ) {
    	    resize( width, height );
    	}
    }

    private final native void resize(int width, int height);

    @Override
    public void onDrawFrame(final GL10 gl) {
        logger.v( "onDrawFrame( gl=%1$s )", gl );
    	synchronized( RDGEApp.RDGE_NATIVE_LOCK ) {
            // Queued EGL work runs under the same lock just before the frame, so the frame drawn
            // next already reflects it.
            mViewImpl.executeEGLQueue();
            nativeRenderFrame();
    	}
        // The capture reads the frame just rendered, at 4 bytes per RGBA pixel; for example,
        // 1280x720 needs 3,686,400 bytes. The request is taken under the renderer's lock, so its
        // callback runs once on the GL thread, and a new request made meanwhile waits for the next
        // frame.
        Runnable onCapture = null;
        synchronized( this ) {
            if(mDoBufferCopy) {
                mDoBufferCopy = false;
                onCapture = mOnCapture;
                mOnCapture = null;
            }
        }
        if(onCapture != null) {
	        // A new buffer is allocated each time, replacing the one getCapturedSurface() reads.
	        mPixelBuffer = ByteBuffer.allocate(mWidth * mHeight * 4);
	        gl.glReadPixels(0, 0, mWidth, mHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mPixelBuffer);
	        // Runs on the GL thread right after the read, so the callback can call
	        // getCapturedSurface() and get this frame's pixels.
	        onCapture.run();
        }
    }

    /**
     * Not part of GLSurfaceView.Renderer, so no GL callback reaches it from that interface; it
     * only logs.
     */
    public void onSurfaceDestroyed( final EGL10 egl ) {
        logger.a( "onSurfaceDestroyed( egl=%1$s )", egl );
    }
    
    // METHODS INVOKED FROM OTHER PLACES -----------------------------------------------------------------------------------------------------------------
    
	public void refresh( ParamNode sceneParameters ) {
        logger.a( "refresh( params=%1$s )", sceneParameters );
		// Passes the activity name fixed at construction to the native refresh.
		this.refreshView( sceneParameters, runStateName );
	}
	
	/**
	 * A second call before the next frame replaces the pending callback, so only the latest one
	 * runs.
	 */
	public synchronized void captureSurface(Runnable r) {
        mOnCapture = r;
		mDoBufferCopy = true;
	}
	
	public Bitmap getCapturedSurface() {
        Bitmap bm = null;
        final Bitmap flippedBm;
		// Returns null until a capture has completed, and the bitmap is sized from the current
		// mWidth and mHeight.
		if(mPixelBuffer != null) {
		    bm = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		    bm.copyPixelsFromBuffer(mPixelBuffer);
            Matrix flip = new Matrix();
            flip.preScale(1, -1); // the read pixels come out upside down
		    // Scaling y by -1 turns GL's bottom-up rows into bitmap rows that run top-down; for
		    // example, row 0 of a 720-row read becomes bitmap row 719.
		    flippedBm = Bitmap.createBitmap(bm, 0, 0, mWidth, mHeight, flip, false);
		} else {
		    flippedBm = null;
		}
		return flippedBm;
	}

    // NATIVE METHODS -------------------------------------------------------------------------------

    private final native void nativeRenderFrame();
    

	private final native void refreshView( ParamNode scene_params, String activityName );

    }
