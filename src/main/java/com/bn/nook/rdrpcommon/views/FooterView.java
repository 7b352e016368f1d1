/*
 * Runs a bottom reading toolbar that slides in and out and reports to an optional Handler set with
 * setHandler. Clicks on the content, text and brightness buttons keep at most one of them selected
 * and send CONTROL_BUTTON_CLICKED_CMD with the button code in arg1. open, close and their animated
 * forms change visibility, which alone decides isOpened, and each also sends ON_FOOTER_OPENED_CMD
 * or ON_FOOTER_CLOSED_CMD, with closing clearing every selection. Views are looked up only after
 * inflation finishes, so the layout must hold the three buttons and the option panel.
 */
package com.bn.nook.rdrpcommon.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bn.nook.rdrpcommon.R;
import com.bn.nook.rdrpcommon.RDRPCommonActivity;
import com.bn.nook.rdrpcommon.model.Page;
import com.bn.nook.rdrpcommon.utils.BaseAnimationListener;

import java.util.ArrayList;

public class FooterView extends LinearLayout implements View.OnClickListener {

    /**
     * Button codes used as arg1 of CONTROL_BUTTON_CLICKED_CMD and as arguments to showButton,
     * hideButton and resetButtons; FIND_BUTTON and SHARE_BUTTON have no view here, so those
     * methods pass over them.
     */
    public static final int CONTENT_BUTTON = 0;
    public static final int FIND_BUTTON = 1;
    public static final int BRIGHTNESS_BUTTON = 2;
    public static final int SHARE_BUTTON = 3;
    public static final int TEXT_BUTTON = 4;

    /**
     * Message what codes sent to the handler; the two footer state codes carry no arguments.
     */
    public static final int CONTROL_BUTTON_CLICKED_CMD = 6000;
    public static final int ON_FOOTER_CLOSED_CMD = 60001;
    public static final int ON_FOOTER_OPENED_CMD = 60002;

    private ImageView contentBtn;
    private ImageView textBtn;
    private ImageView brightnessBtn;

    private View toolBar;

    private Animation slideIn;
    private Animation slideOut;
    private Handler handler;

    private RDRPCommonActivity context;

    private int scrubberProgressAnimation = 0;

    private boolean scrubberProgressTrackingTouch = false;

    public FooterView(Context context) {
        super(context);
    }

    public FooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;

    }

    /**
     * Each message only counts up scrubberProgressAnimation; syncNavigationPreview drops pending
     * messages with what 1 and sets the count back to 0.
     */
    private Handler uihandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            scrubberProgressAnimation++;

        }

    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    private void init() {
        // Starting as GONE keeps isOpened() false until open() or animateOpen() runs.
        setVisibility(View.GONE);
        // The cast needs the footer to be inflated inside a RDRPCommonActivity, or it throws
        // ClassCastException here.
        context = (RDRPCommonActivity) getContext();

        contentBtn = (ImageView) findViewById(R.id.content_button);
        textBtn = (ImageView) findViewById(R.id.text_button);
        brightnessBtn = (ImageView) findViewById(R.id.brightness_button);

        toolBar = findViewById(R.id.option_panel);

        contentBtn.setOnClickListener(this);
        textBtn.setOnClickListener(this);
        brightnessBtn.setOnClickListener(this);
        slideIn = AnimationUtils.loadAnimation(getContext(), R.anim.my_slide_down_in);
        slideIn.setAnimationListener(new BaseAnimationListener() {
            public void onAnimationEnd(Animation animation) {
                // animateOpen already made the footer VISIBLE, so it is drawn while it slides in.
                setVisibility(View.VISIBLE);
            }

        });
        // At the end of the slide-out the footer goes GONE, which is the moment isOpened turns
        // false after animateClose.
        slideOut = AnimationUtils.loadAnimation(getContext(), R.anim.my_slide_down_out);
        slideOut.setAnimationListener(new BaseAnimationListener() {
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.GONE);
            }

        });
    }

    @Override
    public void onClick(View v) {
        // Each case notifies the handler first, then clears the other two buttons and flips the
        // clicked one, so a second click on a selected button deselects it and leaves none
        // selected.
        switch (v.getId()) {
            case R.id.content_button: {
                if (handler != null) {
                    handler.obtainMessage(CONTROL_BUTTON_CLICKED_CMD, CONTENT_BUTTON, 0).sendToTarget();
                }
                resetButtons(CONTENT_BUTTON);
                contentBtn.setSelected(!contentBtn.isSelected());
                break;
            }

            case R.id.text_button: {
                if (handler != null) {
                    handler.obtainMessage(CONTROL_BUTTON_CLICKED_CMD, TEXT_BUTTON, 0).sendToTarget();
                }
                resetButtons(TEXT_BUTTON);
                textBtn.setSelected(!textBtn.isSelected());
                break;
            }

            case R.id.brightness_button: {
                if (handler != null) {
                    handler.obtainMessage(CONTROL_BUTTON_CLICKED_CMD, BRIGHTNESS_BUTTON, 0).sendToTarget();
                }
                resetButtons(BRIGHTNESS_BUTTON);
                brightnessBtn.setSelected(!brightnessBtn.isSelected());
                break;
            }
        }
    }

    /**
     * Codes other than the three with views, such as FIND_BUTTON, fall through the switch and
     * change nothing; hideButton works the same way with GONE.
     */
    public void showButton(int button) {
        switch (button) {
            case CONTENT_BUTTON:
                contentBtn.setVisibility(View.VISIBLE);
                break;
            case TEXT_BUTTON:
                textBtn.setVisibility(View.VISIBLE);
                break;
            case BRIGHTNESS_BUTTON:
                brightnessBtn.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void hideButton(int button) {
        switch (button) {
            case CONTENT_BUTTON:
                contentBtn.setVisibility(View.GONE);
                break;
            case TEXT_BUTTON:
                textBtn.setVisibility(View.GONE);
                break;
            case BRIGHTNESS_BUTTON:
                brightnessBtn.setVisibility(View.GONE);
                break;
        }
    }

    public void loadPages(ArrayList<Page> pages) {
    }

    public void hide() {
        animateClose();
    }

    public int getCurPageIndex() {
        return 0;
    }

    /**
     * -1 matches no button code, so all three selections are cleared.
     */
    public void resetButtons() {
        resetButtons(-1);
    }

    /**
     * Clears every button except the one given; for example resetButtons(TEXT_BUTTON) clears
     * brightness and content and leaves the text button's state for onClick to flip.
     */
    public void resetButtons(int button) {
        if (button != BRIGHTNESS_BUTTON) {
            brightnessBtn.setSelected(false);
        }

        if (button != TEXT_BUTTON) {
            textBtn.setSelected(false);
        }

        if (button != CONTENT_BUTTON) {
            contentBtn.setSelected(false);
        }
    }

    public void syncNavigationPreview(int page) {
        uihandler.removeMessages(1);
        scrubberProgressAnimation = 0;
        scrubberProgressTrackingTouch = false;
    }

    public void hidePreview() {
        toolBar.setVisibility(View.VISIBLE);
    }

    public void showPreview() {
    }

    /**
     * The closed message and button reset happen at once, while the view stays VISIBLE and
     * isOpened stays true until slideOut ends.
     */
    public void animateClose() {
        startAnimation(slideOut);
        onDrawerClosed();
    }

    public void animateOpen() {
        // A gone view is not drawn, so it is shown first for the slide-in to run.
        setVisibility(View.VISIBLE);
        startAnimation(slideIn);
        // Likewise, the handler hears of the open before the slide-in ends.
        onDrawerOpened();
    }

    /**
     * Closes with no animation, so isOpened is already false when the handler gets
     * ON_FOOTER_CLOSED_CMD.
     */
    public void close() {
        setVisibility(View.GONE);
        onDrawerClosed();
    }

    public void open() {
        setVisibility(View.VISIBLE);
        onDrawerOpened();
    }

    /**
     * INVISIBLE counts as closed, the same as GONE.
     */
    public boolean isOpened() {
        return getVisibility() == View.VISIBLE;
    }

    private void onDrawerOpened() {
        if (handler != null) {
            handler.sendEmptyMessage(ON_FOOTER_OPENED_CMD);
        }
    }

    /**
     * Selections are cleared before the message is sent, so the next open starts with no button
     * selected.
     */
    private void onDrawerClosed() {
        resetButtons();
        if (handler != null) {
            handler.sendEmptyMessage(ON_FOOTER_CLOSED_CMD);
        }
    }

}
