/*
 * View on EGLMultiView that hands touch, key, trackball, menu and refresh handling to an
 * RDGEViewImplBase built in init(). init() creates a renderer for the activity name and passes it
 * with the scene to that implementation. The renderer kept here is whatever setRenderer()
 * receives, and getRDGERenderer() returns it. init() must run before inflation finishes, since
 * onFinishInflate() throws without an implementation.
 */
package com.belrilia.rdge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.belrilia.rdge.util.BaseThreadLogger;
import com.belrilia.rdge.view.egl.EGLMultiView;
import com.belrilia.rdge.view.elements.RDGEScene;

public class RDGEMultiView extends EGLMultiView implements RDGEViewImplBase.IRDGEGLView  {
    private static final String TAG = RDGEMultiView.class.getSimpleName();
    /**
     * Logging is on, and each message is prefixed with the class name.
     */
    private static final BaseThreadLogger.ThreadLogger logger = new BaseThreadLogger.ThreadLogger( TAG, true );

    private RDGEViewImplBase							mImpl;
	private RDGERenderer								mRDGERenderer;

    public RDGEMultiView( Context context ) {
        super( context );
    }
    
    public RDGEMultiView( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }

    // Custom window surface factories are not supported for multi-views; the request is only logged.
    @Override
    public void setWindowSurfaceFactory(RDGEViewImplBase.RDGEWindowSurfaceFactory windowSurfaceFactory) {
        // The given factory is dropped, so surfaces use whatever EGLMultiView creates by default.
        logger.i( "RDGEMultiView.setWindowSurfaceFactory() - Fix surface factory implementation for EGLMultiViews" );
    }


    public void init( String activityName, RDGEScene scene ) {
    	// This renderer goes only to the implementation; mRDGERenderer stays null until
    	// setRenderer() is called.
    	RDGERenderer sceneRenderer = new RDGERenderer( activityName );
    	
    	mImpl = new RDGEViewImplBase( this, this, sceneRenderer, scene );
    }

    @Override
    protected void onFinishInflate() {
    	// The check runs before the superclass so inflation never finishes with a null
    	// implementation, which every handler below dereferences.
    	if( mImpl == null ) throw new IllegalStateException( "RDGEMultiView was not initialized by subclass before this onFinishInflate() implementation was called" );

    	super.onFinishInflate();
    }
    
    @Override
	public void setRenderer( RDGERenderer renderer ) {
    	// Stored before reaching the superclass, so getRDGERenderer() returns the same object the
    	// superclass was given.
    	mRDGERenderer = renderer;
    	super.setRenderer( mRDGERenderer );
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
    public void enableTouch( boolean enable ) {
    	mImpl.enableTouch( enable );
    }

    
    // ANDROID EVENT HANDLERS ---------------------------------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public boolean onTouchEvent( MotionEvent event ) {
    	return( mImpl.onTouchEvent( event ) );
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
    	// The implementation sees the key first; EGLMultiView handles it only when the
    	// implementation returns false.
    	return mImpl.onKeyDown( keyCode, event ) || super.onKeyDown( keyCode, event ); 
    }

    @Override
    public boolean onKeyUp( int keyCode, KeyEvent event ) {
    	return mImpl.onKeyUp( keyCode, event ) || super.onKeyUp( keyCode, event );
    }

    @Override
    public boolean onTrackballEvent( MotionEvent event ) {
    	// Trackball events never reach the superclass, whatever the implementation returns.
    	return mImpl.onTrackballEvent( event );
    }

    @Override
	public void setMenuKeyDown( int keyCode ) {
    	mImpl.setMenuKeyDown( keyCode );
    }

    @Override
	public void setMenuKeyUp( int keyCode ) {
    	mImpl.setMenuKeyUp( keyCode );
    }

    @Override
	public void setMenuClick( int keyCode ) {
    	mImpl.setMenuClick( keyCode );
    }

}
