/*
 * Activity that forwards each lifecycle and state event to one RDGEApp field. For pause, restart,
 * start, stop, resume and state save or restore, it calls the app before the platform; for
 * configuration changes, it calls the platform first. A subclass must set the app through
 * setRDGEApp() before this onCreate() runs, or onCreate() throws.
 */
package com.belrilia.rdge.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.belrilia.rdge.RDGEApp;

public class RDGEActivity extends Activity {
    private RDGEApp				mRDGEApp;											// If extending this activity directly, the subclass has to set this, otherwise most calls will throw an NPE

	@Override
	protected void onPause() {
		mRDGEApp.onPause();
		super.onPause();
	}

	@Override
	protected void onRestart() {
		mRDGEApp.onRestart();
		super.onRestart();
	}

	@Override
	protected void onStart() {
		mRDGEApp.onStart();
		super.onStart();
	}

	@Override
	protected void onStop() {
		mRDGEApp.onStop();
		super.onStop();
	}
	
	@Override
    protected void onResume() {
		mRDGEApp.onResume();
        super.onResume();
    }

    @Override
    protected void onRestoreInstanceState( Bundle savedInstanceState ) {
    	mRDGEApp.onRestoreInstanceState( savedInstanceState );
        super.onRestoreInstanceState( savedInstanceState );
    }

    @Override
    protected void onSaveInstanceState( Bundle outState ) {
    	mRDGEApp.onSaveInstanceState( outState );
        super.onSaveInstanceState( outState );
    }
    
    @Override
    public void onConfigurationChanged( Configuration newConfig ) {
    	super.onConfigurationChanged( newConfig );

    	mRDGEApp.onConfigurationChanged( newConfig );
    }
    
    @Override
    protected void onCreate( Bundle savedInstanceState ) {	
        super.onCreate( savedInstanceState );
        
        // Checked after the platform's onCreate(), so the activity base is set up even when this
        // throws.
        if( mRDGEApp == null ) throw new RuntimeException( "RDGE Applications must create and set a RDGEApp instance on the activity before calling RDGEActivity.onCreate()" );
    }

    @Override
    protected void onDestroy() {
    	// Passing null shuts down the current app and leaves the field empty.
    	setRDGEApp( null );
        super.onDestroy();
    }

    // PROTECTED --------------------------------------------------------------------------------
    
    protected void setRDGEApp( RDGEApp rdgeApp ) {
    	// Replacing an app shuts the previous one down first, so each activity holds at most one
    	// live app.
    	if( mRDGEApp != null ) {
    		mRDGEApp.shutdown();
    		mRDGEApp = null;
    	}
    	mRDGEApp = rdgeApp;
    }

}
