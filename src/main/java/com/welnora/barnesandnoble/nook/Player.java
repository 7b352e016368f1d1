package com.welnora.barnesandnoble.nook;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bn.nook.rdrpcommon.R;
import com.belrilia.rdge.RDGEApp;
import com.belrilia.rdge.util.Log;
import com.welnora.barnesandnoble.nook.view.CompositeView;
import com.welnora.barnesandnoble.nook.view.ICarouselView;
import com.welnora.barnesandnoble.nook.view.IPagesView;
import com.welnora.barnesandnoble.nook.view.RDGEDrpView;

public class Player extends Activity
{
    private static final String TAG = "NOOK MAGAZINE";
    private static final String DEFAULT_EPUB_FILENAME = "/data/data/com.welnora.barnesandnoble.nook/nationalg.epub";
    private static final int DEFAULT_EPUB_PAGECOUNT = 88;

    private CheckBox mAutoScrollCheckBox;
    private RDGEDrpApp mRDGEApp;
    private CompositeView mCompositeView;
    private TextView mFPS;
    private RDGEDrpInput mInput;
    private RDGEDrpInput.RDGEDrpGestureListener mInputListener;

    /**
     * False when the layout has no such check box.
     */
    boolean autoScroll()
    {
        return mAutoScrollCheckBox != null && mAutoScrollCheckBox.isChecked();
    }

    /**
     * Posted to the UI thread so callers on other threads can report FPS. The view is only touched
     * there.
     */
    void setFPS(final float fps)
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                if(mFPS != null)
                    mFPS.setText("FPS: " + Float.toString(fps));
            }
        });
    }

    @Override
    protected void onCreate(Bundle icicle)
    {
        Log.a(TAG, "Native Magazine Viewer");

        RDGEDrpParams drpParams = new RDGEDrpParams();
        drpParams.mDefaultShowViews = false;
        drpParams.mHandleOrientation = true;
        // setRDGEApp shuts down any previously held app before keeping this one.
        final RDGEDrpApp app = new RDGEDrpApp(this, drpParams);
        setRDGEApp(app);
        app.addContextCallback(new RDGEApp.RDGEContextListener()
        {
            @Override
            public void onContextCreated(SurfaceView surfaceView)
            {
                // Runs once the GL context exists, so loading waits for the surface. The test
                // content opens at page index 12.
                ContentDescriptor contentDescriptor = createTestContentDescriptor();
                ContentLoadDescriptor contentLoadDescriptor = new ContentLoadDescriptor(
                        contentDescriptor);
                contentLoadDescriptor.mInitialPageIndex = 12;
                app.loadContent(contentLoadDescriptor);
                ((RDGEDrpView)surfaceView).getIPagesView().show();
            }
        });

        /*
         * You should always call up to the base most class version when
         * overriding.
         */
        super.onCreate(icicle);

        /*
         * Set our GUI to be displayed.
         */
        setContentView(R.layout.main);
        // The cast throws ClassCastException if the layout supplies another view type here.
        final FrameLayout root = (FrameLayout)findViewById(R.id.magapp_root);

        /*
         * Find the auto-scroll check box and clear it.
         */
        if(findViewById(R.id.full_screen_checkbox) instanceof CheckBox)
        {
            mAutoScrollCheckBox = (CheckBox)findViewById(R.id.full_screen_checkbox);
            mAutoScrollCheckBox.setChecked(false);
        }

        /*
         * Find the text view that shows the frames per second.
         */
        mFPS = (TextView)findViewById(R.id.fps_counter);

        /*
         * Set up the composite view and route its touches to the input.
         */
        mCompositeView = (CompositeView)findViewById(R.id.composite_view);
        final IPagesView pages = mCompositeView.getIPagesView();
        final ICarouselView carousel = mCompositeView.getICarouselView();
        mInputListener = new RDGEDrpInput.RDGEDrpGestureListener(pages, carousel);
        // The same listener serves as gesture listener and, inside RDGEDrpInput, as double-tap
        // listener, so it must be an RDGEDrpGestureListener.
        mInput = new RDGEDrpInput(this, mInputListener, pages, carousel);
        mCompositeView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // The whole gesture is consumed here, so the view's own onTouchEvent does not send
                // each touch to the engine a second time.
                if(mInput == null)
                    return false;
                mInput.onTouchEvent(event);
                return true;
            }
        });

        /*
         * When the bookmark button is clicked, bookmark the current page.
         */
        if(findViewById(R.id.bookmark_button) instanceof Button)
        {
            Button bookmarkButton = (Button)findViewById(R.id.bookmark_button);
            bookmarkButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    ((RDGEDrpApp)RDGEApp.getSingleton()).setBookmark(pages.getPage(), true);
                }
            });
        }
    }

    /**
     * Shut down the RDGE app before the activity is destroyed.
     */
    @Override
    protected void onDestroy()
    {
        // Passing null shuts the current app down and drops the reference.
        setRDGEApp(null);
        super.onDestroy();
    }

    /**
     * Forward the pause to the RDGE app before the activity's onPause().
     */
    @Override
    protected void onPause()
    {
        mRDGEApp.onPause();
        super.onPause();
    }

    /**
     * Forward the restart to the RDGE app before the activity's onRestart().
     */
    @Override
    protected void onRestart()
    {
        mRDGEApp.onRestart();
        super.onRestart();
    }

    /**
     * Forward the start to the RDGE app before the activity's onStart().
     */
    @Override
    protected void onStart()
    {
        mRDGEApp.onStart();
        super.onStart();
    }

    /**
     * Forward the stop to the RDGE app before the activity's onStop().
     */
    @Override
    protected void onStop()
    {
        mRDGEApp.onStop();
        super.onStop();
    }

    /**
     * Forward the resume to the RDGE app before the activity's onResume().
     */
    @Override
    protected void onResume()
    {
        mRDGEApp.onResume();
        super.onResume();
    }

    /**
     * Retrieve the last activity state, if needed.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        mRDGEApp.onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Save the current activity state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        mRDGEApp.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Notify the RDGE app that the configuration has changed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Unlike the other forwards, the base handler runs before the app here.
        super.onConfigurationChanged(newConfig);
        mRDGEApp.onConfigurationChanged(newConfig);
    }

    /**
     * Shuts down the previous app, if any, before replacing it, so at most one is held at a time.
     */
    private void setRDGEApp(RDGEDrpApp rdgeDrpApp)
    {
        if(mRDGEApp != null)
            mRDGEApp.shutdown();
        mRDGEApp = rdgeDrpApp;
    }

    private static ContentDescriptor createTestContentDescriptor()
    {
        ContentDescriptor contentDescriptor = new ContentDescriptor(DEFAULT_EPUB_FILENAME,
                DEFAULT_EPUB_PAGECOUNT);
        for(int i = 0; i < DEFAULT_EPUB_PAGECOUNT; i++)
        {
            ContentDescriptor.PageURIs pageURIs = new ContentDescriptor.PageURIs();
            // Page numbers are 1-based and padded to two digits. Index 0 gives
            // "images/pages/pg-01.jpg" and index 87 gives "images/pages/pg-88.jpg".
            pageURIs.mHiResURI = String.format("images/pages/pg-%02d.jpg", i + 1);
            pageURIs.mThumbnailURI = String.format("images/pages/pg-%02d-thumb.jpg", i + 1);
            contentDescriptor.mPageURIs[i] = pageURIs;
        }
        return contentDescriptor;
    }
}
