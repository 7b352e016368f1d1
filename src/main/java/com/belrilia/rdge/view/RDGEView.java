/*
 * GLSurfaceView that takes its EGL config chooser and context factory from the RDGEApp singleton.
 * It hands touch, key, trackball, menu and refresh handling to an RDGEViewImplBase built in init()
 * with a new renderer and the scene. init() must run before inflation finishes, and the app
 * singleton must exist by then. Surface creation and destruction register and unregister the view
 * with the app, and setDeviceOrientation() sends the orientation along with the stored renderer to
 * RDGE.
 */
package com.belrilia.rdge.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.belrilia.rdge.RDGE;
import com.belrilia.rdge.RDGEApp;
import com.belrilia.rdge.view.elements.RDGEScene;

public class RDGEView extends GLSurfaceView implements RDGEViewImplBase.IRDGEGLView {
    private RDGEViewImplBase    mImpl;
    private RDGERenderer        mRDGERenderer;

    public RDGEView( final Context context ) {
        super( context );
    }

    public RDGEView( final Context context, final AttributeSet attrs ) {
        super( context, attrs );
    }

    public void init( final String activityName, final RDGEScene scene ) {
        final RDGEApp app = RDGEApp.getSingleton();
    	// GLSurfaceView accepts a config chooser and context factory only before setRenderer(), so
    	// both are set here, ahead of any renderer.
    	setEGLConfigChooser( app.getBaseConfigChooser() );
    	setEGLContextFactory( app.getEGLContextFactory() );
    	
    	// This renderer goes only to the implementation; mRDGERenderer stays null until
    	// setRenderer() is called.
    	final RDGERenderer sceneRenderer = new RDGERenderer( activityName );
    	
    	mImpl = new RDGEViewImplBase( this, this, sceneRenderer, scene );
    }

    public void setDeviceOrientation( final int rdgeOrientation ) {
        // Uses the renderer stored by setRenderer(), which is null if none has been set yet.
        RDGE.setToLandscape(rdgeOrientation, getRDGERenderer());
    }

    public RDGEViewImplBase getImpl() {
        return mImpl;
    }

    @Override
    protected void onFinishInflate() {
    	// The check runs before the superclass so inflation never finishes with a null
    	// implementation, which every handler below dereferences.
    	if( mImpl == null ) throw new IllegalStateException( "RDGEView was not initialized by subclass before this onFinishInflate() implementation was called" );

    	super.onFinishInflate();
    }

    @Override
    public void setWindowSurfaceFactory(RDGEViewImplBase.RDGEWindowSurfaceFactory windowSurfaceFactory) {
        // Passed straight to GLSurfaceView, which, like the other factories, accepts it only
        // before setRenderer().
        super.setEGLWindowSurfaceFactory(windowSurfaceFactory);
    }
    
    @Override
	public void setRenderer( final RDGERenderer renderer ) {
    	mRDGERenderer = renderer;
    	// Stored before reaching GLSurfaceView, so getRDGERenderer() returns the same object the
    	// superclass was given.
    	super.setRenderer( mRDGERenderer );
    }

    //Notify RDGEApp if the surface becomes available or destroyed
    @Override
    public void surfaceCreated( final SurfaceHolder holder ) {
        // GLSurfaceView handles the new surface before the view registers with the app; the
        // singleton is not checked for null here, unlike in surfaceDestroyed().
        super.surfaceCreated(holder);

        final RDGEApp app = RDGEApp.getSingleton();
        app.addView(this);
    }

    @Override
    public void surfaceDestroyed( final SurfaceHolder holder ) {
        final RDGEApp app = RDGEApp.getSingleton();

        // The view is removed from the app before GLSurfaceView handles the destruction, and
        // nothing is removed when no app singleton exists.
        if(app != null)
            app.removeView(this);

        super.surfaceDestroyed(holder);
    }

    @Override
    public RDGERenderer getRDGERenderer() {
    	return mRDGERenderer;
    }

    // METHODS FOR INTERACTING WITH THE RDGE ENGINE -------------------------------------------------------------------------------

    @Override
	public void refreshView() {
		mImpl.refreshView();
	}

    @Override
    public void enableTouch( final boolean enable ) {
    	mImpl.enableTouch( enable );
    }


    // ANDROID EVENT HANDLERS ---------------------------------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public boolean onTouchEvent( final MotionEvent event ) {
    	return( mImpl.onTouchEvent( event ) );
    }

    @Override
    public boolean onKeyDown( final int keyCode, final KeyEvent event ) {
    	// GLSurfaceView handles the key only when the implementation returns false.
    	return mImpl.onKeyDown( keyCode, event ) || super.onKeyDown( keyCode, event ); 
    }

    @Override
    public boolean onKeyUp( final int keyCode, final KeyEvent event ) {
    	return mImpl.onKeyUp( keyCode, event ) || super.onKeyUp( keyCode, event );
    }

    @Override
    public boolean onTrackballEvent( final MotionEvent event ) {
    	// Trackball events never reach GLSurfaceView, whatever the implementation returns.
    	return mImpl.onTrackballEvent( event );
    }

    @Override
	public void setMenuKeyDown( final int keyCode ) {
    	mImpl.setMenuKeyDown( keyCode );
    }

    @Override
	public void setMenuKeyUp( final int keyCode ) {
    	mImpl.setMenuKeyUp( keyCode );
    }

    @Override
	public void setMenuClick( final int keyCode ) {
    	mImpl.setMenuClick( keyCode );
    }

}
