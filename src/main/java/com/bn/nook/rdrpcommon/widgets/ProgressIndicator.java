/*
 * Shows the reader's position as either a thin bar that slides left to right or a centered "n of
 * m" text label, chosen by setImageSrc. setPagesCount sizes the bar through reset. setCurPage
 * moves the bar or rewrites the text through setPos. Unless alwaysShow is set, setCurPage also
 * schedules a HIDE_ME message that fades the view out and leaves it GONE. Neither kind of
 * indicator exists until setImageSrc has been called, so counts and positions set before that
 * change no child view.
 */
package com.bn.nook.rdrpcommon.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bn.nook.rdrpcommon.R;
import com.bn.nook.rdrpcommon.utils.BaseAnimationListener;

public class ProgressIndicator extends FrameLayout {

	/**
	 * Divides pagesCount in reset with integer division, so the bar is sized for the number of
	 * screens rather than the number of pages.
	 */
	private int pagesPreView = 1;
	private int pagesCount = 0;

	private ImageView indicator;
	private TextView textIndicator;
	private int curPage = 0;

	/**
	 * Bar width in pixels; it keeps this default until reset computes a value, and setPos uses it
	 * for both the bar width and the travel range.
	 */
	private int size = 10;

	private boolean alwaysShow = false;

	private Animation fadeOutAnimation;
	private Animation fadeInAnimation;

	private UIHandler handler;

	private static final int HIDE_ME = 12;

	private int iconSrcId = 0;

	public ProgressIndicator(Context context, AttributeSet attrs) {

		super(context, attrs);

		init(attrs);
	}

	/**
	 * Returning true consumes every touch, so no touch passes through to views underneath.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return true;
	}

	private void init(AttributeSet attrs) {

		handler = new UIHandler();

		if (indicator != null) {
			indicator.setVisibility(VISIBLE);
		} else if (textIndicator != null) {
			textIndicator.setVisibility(VISIBLE);
		}

		fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
		fadeOutAnimation.setAnimationListener(new BaseAnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				setVisibility(GONE);
			}

		});

		fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
		fadeInAnimation.setAnimationListener(new BaseAnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				setVisibility(VISIBLE);
			}

		});

		requestLayout();

		if (alwaysShow) {
			setVisibility(VISIBLE);
		}
	}

	public void setPagesCount(int pagesCount) {

		this.pagesCount = pagesCount;
		reset();
	}

	public void setOrientation(int oreitation) {

		reset();
		setPos();
	}

	private void reset() {

		// Nothing is resized when there are fewer than two pages or there is no bar, so size keeps
		// its previous value.
		if (pagesCount <= 1 || indicator == null) {
			return;
		}

		// Example: width 650 gives maxWidth 600, and 100 pages at 1 per view gives 600*2/100 = 12,
		// which is raised to 30. Before layout getWidth is 0, so the result is also the 30
		// minimum.
		int maxWidth = getWidth() - 50;

		size = maxWidth * 2 / (pagesCount / pagesPreView);
		if (size < 30) {
			size = 30;
		}

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, 4);
		lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		indicator.setLayoutParams(lp);

		requestLayout();
	}

	public void setCurPage(int newPageIndex) {

		// Out-of-range indexes are dropped; with pagesCount 0 every index is dropped.
		if (newPageIndex < 0 || newPageIndex >= pagesCount) {
			return;
		}

		curPage = newPageIndex;
		setPos();
		// Removing any pending HIDE_ME first restarts the 5-second timer, so quick page turns keep
		// the indicator on screen.
		if (getVisibility() == VISIBLE && alwaysShow == false) {
			handler.removeMessages(HIDE_ME);
			handler.sendMessageDelayed(handler.obtainMessage(HIDE_ME), 5000);
		}
	}

	private void setPos() {
		if ((indicator != null) && (pagesCount > 0)) {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, 4);
			int width = getWidth() - size;
			lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			// The bar travels over width minus its own size. Example: width 630, size 30, page 50
			// of 100 gives 50*600/100 = 300; the last page, 99, gives 594, so the bar never passes
			// the right edge.
			lp.leftMargin = (curPage * width / pagesCount);
			indicator.setLayoutParams(lp);
			requestLayout();		
		}
		else {
			// The text path also runs when a bar exists but pagesCount is 0; it shows the page
			// 1-based, so index 0 reads "1 of m".
			if (textIndicator != null) {
				String str = new String() + (curPage + 1) + " of " + pagesCount;
				textIndicator.setText(str);
			}
       	}
	}

	/**
	 * Hides at once, with no fade, and cancels any running fade.
	 */
	public void hide() {
		if (alwaysShow) {
			return;
		}
		if (getVisibility() == VISIBLE) {
			setVisibility(INVISIBLE);
			clearAnimation();
		}
	}

	public void show() {

		if (alwaysShow) {
			return;
		}

		if (getVisibility() != VISIBLE) {
			setVisibility(VISIBLE);
			// The view is made visible before the fade-in starts; the fade-in listener sets
			// VISIBLE again when it ends.
			startAnimation(fadeInAnimation);
		}
	}

	public void setAlwaysShow(boolean b) {
		alwaysShow = b;
	}

	/**
	 * Runs the fade-out for HIDE_ME; the fade-out listener then sets the view GONE.
	 */
	class UIHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HIDE_ME:

				startAnimation(fadeOutAnimation);

				break;
			}
		}
	}

	public void setPagesPerView(int pagesPerView) {

		pagesPreView = pagesPerView;
	}

	/**
	 * A positive id adds a 4-pixel-high image bar with that background at the left; any other id
	 * adds a grey, centered text label. Each call adds one more child view.
	 */
	public void setImageSrc(int id) {
		iconSrcId = id;
		if (iconSrcId > 0) {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, 4);
			lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			lp.leftMargin = 0;
			indicator = new ImageView(getContext());
			addView(indicator, lp);
			indicator.setBackgroundResource(iconSrcId);
		} else {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER;
			textIndicator = new TextView(getContext());
			textIndicator.setTextColor(0xff999999);
			addView(textIndicator, lp);
		}
	}
}
