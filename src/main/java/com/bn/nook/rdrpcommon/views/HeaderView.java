/*
 * Runs the top reading bar: it inflates its own layout into itself at construction, shows a title
 * and a bookmark toggle, and drives a mode button supplied later through setModeBtn. Bookmark and
 * mode clicks flip local flags and report them to an optional Handler as
 * BOOKMARK_STATE_CHANGED_CMD or MODE_CHANGED_CMD, with the new state in arg1. The mode button's
 * image, visibility and selection depend on textMode, multipleArticles and orientation, so
 * setOrientation should come before setTextMode, and setModeBtn before any method that touches the
 * button.
 */
package com.bn.nook.rdrpcommon.views;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bn.nook.rdrpcommon.R;
import com.bn.nook.rdrpcommon.utils.BaseAnimationListener;

public class HeaderView extends FrameLayout implements View.OnClickListener {

    public final static int MODE_CHANGED_CMD = 5000;

    public static final int BOOKMARK_STATE_CHANGED_CMD = 5001;

    /**
     * Values sent in arg1 of BOOKMARK_STATE_CHANGED_CMD and MODE_CHANGED_CMD respectively.
     */
    public static final int NOT_BOOKMARKED = 0;
    public static final int BOOKMARKED = 1;

    public static final int IMAGE_MODE = 0;
    public static final int TEXT_MODE = 1;

    private TextView title;
    private ImageView modeBtn;
    private ImageView bookmarkImage;

    private boolean textMode = false;
    private boolean pageBookmarked = false;
    private boolean multipleArticles = false;
    /**
     * Stays ORIENTATION_UNDEFINED until setOrientation is called, which counts as not portrait:
     * landscape images are picked and hideModeBtn always hides the button.
     */
    private int orientation = Configuration.ORIENTATION_UNDEFINED;

    private Handler handler;

    private Animation textIndicatorInAnimation;
    private Animation textIndicatorOutAnimation;

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HeaderView(Context context) {
        this(context, null);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private void init() {
        LayoutInflater inf = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view at inflate time lets the lookups below run in the constructor,
        // before any setter.
        inf.inflate(R.layout.header, this, true);

        title = (TextView) findViewById(R.id.title);
        bookmarkImage = (ImageView) findViewById(R.id.bookmark_img);
        bookmarkImage.setOnClickListener(this);

        textIndicatorInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);

        textIndicatorOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        textIndicatorOutAnimation.setAnimationListener(new BaseAnimationListener() {
            public void onAnimationEnd(Animation animation) {
                if (modeBtn != null && !multipleArticles) {
                    modeBtn.setVisibility(View.GONE);
                }
                modeBtn.setSelected(false);
            }
        });
    }

    /**
     * The button comes from outside the header layout, so it is wired to this listener here; until
     * then showModeBtn, hideModeBtn, setTextMode and setModeBtnPressed have no button to act on.
     */
    public void setModeBtn(ImageView modeBtn) {
        this.modeBtn = modeBtn;
        this.modeBtn.setOnClickListener(this);
    }

    public ImageView getModeBtn() {
        return modeBtn;
    }

    public void setTitle(String text) {
        this.title.setText(text);
    }

    @Override
    public void onClick(View v) {
        // If mode btn was clicked.
        if (modeBtn != null && v.getId() == modeBtn.getId()) {
            // Clicks on a hidden button are ignored. The flag is flipped and sent before the
            // multiple article branch, so with multipleArticles, textMode false and the button
            // unselected, the handler gets TEXT_MODE, yet textMode flips back to false and the
            // button ends selected.
            if (modeBtn.getVisibility() == View.VISIBLE) {
                textMode = !textMode;

                // Notify the the mode was changed
                if (handler != null) {
                    handler.obtainMessage(MODE_CHANGED_CMD, (textMode ? TEXT_MODE : IMAGE_MODE), 0).sendToTarget();
                }

                if (multipleArticles) {
                    if (!modeBtn.isSelected()) {
                        textMode = !textMode;
                        modeBtn.setSelected(true);
                    } else {
                        modeBtn.setSelected(false);
                    }
                }

                // With a single article, switching into text mode hides and deselects the button;
                // switching back to image mode leaves it shown.
                if (textMode && !multipleArticles) {
                    modeBtn.setVisibility(View.GONE);
                    modeBtn.setSelected(false);
                }
            }
        } else if (v.getId() == R.id.bookmark_img) {
            // The flag is flipped before the message, so arg1 carries the new state, e.g.
            // BOOKMARKED after the first click on an unbookmarked page.
            pageBookmarked = !pageBookmarked;
            if (handler != null) {
                handler.obtainMessage(BOOKMARK_STATE_CHANGED_CMD, (pageBookmarked ? BOOKMARKED : NOT_BOOKMARKED), 0)
                        .sendToTarget();
            }
            bookmarkImage.setSelected(pageBookmarked);
        }

    }

    public boolean isMultipleArticles() {
        return multipleArticles;
    }

    /**
     * Does nothing when already visible, so the fade-in only plays on a real change from hidden.
     */
    public void showModeBtn() {
        if (modeBtn.getVisibility() != View.VISIBLE) {
            modeBtn.setVisibility(View.VISIBLE);
            modeBtn.setEnabled(true);
            modeBtn.startAnimation(textIndicatorInAnimation);
        }
    }

    public void hideModeBtn() {
        if (modeBtn.getVisibility() == View.VISIBLE) {
            // In portrait orientation, only auto hide the button if you are not in multiple articles mode.
            if (orientation != Configuration.ORIENTATION_PORTRAIT || !multipleArticles) modeBtn.setVisibility(View.GONE);
        }
        modeBtn.setSelected(false);
    }

    public void hideAlwaysModeBtn() {
        modeBtn.setVisibility(View.GONE);
        modeBtn.setSelected(false);
    }

    /**
     * Sets the state without notifying the handler, and also makes the bookmark image visible.
     */
    public void setBookmarked(boolean bookmarked) {
        this.pageBookmarked = bookmarked;
        bookmarkImage.setSelected(pageBookmarked);
        bookmarkImage.setVisibility(View.VISIBLE);
    }

    public void setTextMode(boolean mode, boolean multipleArticles) {
        this.textMode = mode;
        this.multipleArticles = multipleArticles;

        // Picks one of four images: dropdown images for multiple articles, plain article images
        // otherwise, each in a portrait or landscape form by the stored orientation.
        modeBtn.setImageResource(multipleArticles ? orientation == Configuration.ORIENTATION_PORTRAIT ? R.drawable.dropdown_article_portrait_button
                : R.drawable.dropdown_article_landscape_button
                : orientation == Configuration.ORIENTATION_PORTRAIT ? R.drawable.article_button_portrait : R.drawable.article_button_landscape);

        modeBtn.setSelected(false);
    }

    /**
     * Unlike the two argument form, this changes only the flag and leaves the button's image and
     * selection alone.
     */
    public void setTextMode(boolean mode) {
        this.textMode = mode;
    }

    public void setModeBtnPressed(boolean pressed) {
        modeBtn.setSelected(pressed);
    }
    
    public void setOrientation(int orientation){
        this.orientation = orientation;
    }
}
