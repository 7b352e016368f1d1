/*
 * Base holder for the reader's overlay controls: the contents/bookmarks navbar, the text settings
 * panel and the brightness panel. The constructor only loads the shared fade-in animation and
 * reads display metrics. initViews must run before any other method, because they all dereference
 * the view fields it fills. It also builds two tabs in the supplied TabHost. The show methods make
 * one panel visible, raise it and fade it in. closeAllDialogs hides all three panels, and
 * adjustTabHeights repositions the navbar and sizes its tabs for an orientation.
 */
package com.bn.nook.reader.commonui;

import android.app.Activity;
import android.content.res.Configuration;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import java.util.List;

/**
 * 
 * <b>Package:</b> com.bn.nook.reader.commonui <br>
 * <b>Class: </b> ControlBarHolder <br>
 */
public abstract class ControlBarHolder implements
        TextSettingsActionInterface {

	/** The mCNP navbar. */
	protected CNPNavbarView mCNPNavbar;

	/** The mBookmarks tab. */
	protected CNPBookmarksTabView mBookmarksTab;

	/** The mContents tab. */
	protected CNPContentsTabView mContentsTab;

	/** The text options view. */
	protected TextSettingsView textOptionsView;

	/** The brightness view. */
	protected ReaderBrightnessView brightnessView;

	/** The bookmarks clear all button. */
	protected Button bookmarksClearAllButton;

	/**
	 * One Animation instance is started on whichever panel the show methods reveal.
	 */
	private Animation inAnimation;

	private DisplayMetrics mDisplayMetrics;
	private TabHost mTabhost;

	private TabHost.TabSpec mContentsTabSpec;
	private TabHost.TabSpec mBookmarksTabSpec;

	private Activity context;

	/**
	 * An Activity is needed for findViewById and its window manager. The TabHost is where
	 * initViews adds the tabs.
	 */
	public ControlBarHolder(Activity context, TabHost theTabhost) {
		super();
		this.context = context;
		mTabhost = theTabhost;
		inAnimation = AnimationUtils.loadAnimation(context,
		        R.anim.fade_in);
		mDisplayMetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay()
		        .getMetrics(mDisplayMetrics);
	}

	/**
	 * The text settings and brightness views are looked up and configured only while still null.
	 * The navbar, its tabs and the TabHost entries are looked up or added on every call.
	 */
	protected void initViews(int cnpNavbarId, int textSettingsViewId, int brightnessViewId, List<TypefaceInfo> typefaceInfo) {
		mCNPNavbar = (CNPNavbarView) context.findViewById(cnpNavbarId);

		if (null == textOptionsView) {
			textOptionsView = (TextSettingsView) context
			        .findViewById(textSettingsViewId);
			// Registers this holder as the view's TextSettingsActionInterface before its controls
			// are initialised.
			textOptionsView.setActionContext(this);
			textOptionsView.initControls();
			// Zero specs mean MeasureSpec.UNSPECIFIED. The view therefore gets measured sizes
			// before it is first laid out.
			textOptionsView.measure(0, 0);
			textOptionsView.hidePublisherSettings();
            textOptionsView.setTypefaces(typefaceInfo);
		}

		if (null == brightnessView) {
			brightnessView = (ReaderBrightnessView) context
			        .findViewById(brightnessViewId);
		}

		// The tab views are searched inside the navbar, so mCNPNavbar must already be set here.
		mContentsTab = (CNPContentsTabView) mCNPNavbar
		        .findViewById(R.id.cnp_contents_tab);
		// Hide notes tab
		mCNPNavbar.findViewById(R.id.cnp_notes_tab).setVisibility(View.GONE);
		mBookmarksTab = (CNPBookmarksTabView) mCNPNavbar
		        .findViewById(R.id.cnp_bookmarks_tab);

		// Must follow the assignment of mBookmarksTab, which initCNPTabs reads.
		initCNPTabs();

	}

	private void initCNPTabs() {

		// Set up contents tab
		ImageView imageIndicator = new ImageView(this.context);
		// Indicator is 245 pixels wide, with wrap-content height. The bookmarks indicator below
		// uses the same sizing.
		imageIndicator.setLayoutParams(new RelativeLayout.LayoutParams(245,
		        RelativeLayout.LayoutParams.WRAP_CONTENT));
		imageIndicator.setBackgroundResource(R.drawable.tab_indicator);
		imageIndicator.setImageResource(R.drawable.tab_contents_nav);

		mContentsTabSpec = mTabhost
		        .newTabSpec("cnp_tab_contents")
		        .setIndicator(imageIndicator)
		        .setContent(R.id.cnp_contents_tab);
		// Added first, so this tab is index 0.
		mTabhost.addTab(mContentsTabSpec);

		// Set up bookmarks tab
		imageIndicator = new ImageView(this.context);
		imageIndicator.setLayoutParams(new RelativeLayout.LayoutParams(245,
		        RelativeLayout.LayoutParams.WRAP_CONTENT));
		imageIndicator.setBackgroundResource(R.drawable.tab_indicator);
		imageIndicator.setImageResource(R.drawable.tab_bookmarks_nav);

		mBookmarksTabSpec = mTabhost
		        .newTabSpec("cnp_tab_bookmarks").setIndicator(imageIndicator)
		        .setContent(R.id.cnp_bookmarks_tab);
		mTabhost.addTab(mBookmarksTabSpec);

		// Index 0 selects the contents tab.
		mTabhost.setCurrentTab(0);

		bookmarksClearAllButton = (Button) mBookmarksTab
		        .findViewById(R.id.notes_tab_button_clearall);
		// Clear-all starts disabled and gets the bookmarks label. The show-check control in the
		// same tab is hidden.
		bookmarksClearAllButton.setEnabled(false);
		mBookmarksTab.findViewById(R.id.notes_tab_check_show).setVisibility(
		        View.GONE);
		bookmarksClearAllButton.setText(R.string.clear_all_bookmarks);
	}

	/**
	 * Checks if is navbar shown.
	 * @return true, if is navbar shown
	 */
	public boolean isNavbarShown() {
		// isShown is true only when the view and all of its ancestors are visible and the view is
		// attached to a window.
		return mCNPNavbar.isShown();
	}

	/**
	 * Show navbar.
	 */
	public void showNavbar() {
		mCNPNavbar.setVisibility(View.VISIBLE);
		mCNPNavbar.bringToFront();
		mCNPNavbar.startAnimation(inAnimation);
	}

	/**
	 * Checks if is text options shown.
	 * @return true, if is text options shown
	 */
	public boolean isTextOptionsShown() {
		return textOptionsView.isShown();
	}

	/**
	 * Show text options.
	 */
	public void showTextOptions() {

		// The layout params must be FrameLayout.LayoutParams, or the cast throws. In portrait,
		// only the bubble tip offset changes. In landscape, the panel's left margin becomes 145
		// pixels.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) textOptionsView.getLayoutParams();
		if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			textOptionsView.setBubbleTipDownLeftMargin(280);
		} else {
			lp.leftMargin=145;
		}

		textOptionsView.setLayoutParams(lp);
		textOptionsView.setVisibility(View.VISIBLE);
		textOptionsView.bringToFront();
		textOptionsView.startAnimation(inAnimation);
	}

	/**
	 * Checks if is brightness view shown.
	 * @return true, if is brightness view shown
	 */
	public boolean isBrightnessViewShown() {
		return brightnessView.isShown();
	}

	/**
	 * Show brightness view.
	 */
	public void showBrightnessView() {
		brightnessView.setVisibility(View.VISIBLE);
		brightnessView.bringToFront();
		brightnessView.startAnimation(inAnimation);
		// Syncs the bar to the stored system brightness, using READER_BRIGHTNESS_MAX when none is
		// stored. The bar's change listener then applies that level to the window.
		brightnessView.getBrightnessSeekbar().setProgress(
		        BrightnessSettings.getInt(context.getContentResolver(),
		                Settings.System.SCREEN_BRIGHTNESS,
		                ReaderCommonUIConstants.READER_BRIGHTNESS_MAX));
	}

	/**
	 * Margins treat every value other than ORIENTATION_PORTRAIT as landscape. Heights treat only
	 * ORIENTATION_LANDSCAPE as landscape. So ORIENTATION_UNDEFINED gets landscape margins but the
	 * 650-pixel portrait height.
	 */
	public void adjustTabHeights(int orientation) {
		// Adjust the heights
		final int HEIGHT_PORTRAIT = 650;
		final int HEIGHT_LANDSCAPE = 350;
		int height = HEIGHT_PORTRAIT;
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mCNPNavbar.getLayoutParams();
		
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			lp.leftMargin=12;
			lp.topMargin=150;
			lp.rightMargin=60;
		} else {
			lp.leftMargin = 60;
			lp.topMargin = 0;
			lp.rightMargin = 200;
		}
		
		mCNPNavbar.setLayoutParams(lp);
		
		lp = (FrameLayout.LayoutParams) mBookmarksTab.getLayoutParams();
		// The tab may have no layout params yet; it is then left unchanged.
		if (lp != null) {
			if (orientation == Configuration.ORIENTATION_LANDSCAPE)
				height = HEIGHT_LANDSCAPE;
			else
				height = HEIGHT_PORTRAIT;

			lp.height = height;
			mBookmarksTab.setLayoutParams(lp);
		}
		lp = (FrameLayout.LayoutParams) mContentsTab.getLayoutParams();
		if (lp != null) {
			if (orientation == Configuration.ORIENTATION_LANDSCAPE)
				height = HEIGHT_LANDSCAPE;
			else
				height = HEIGHT_PORTRAIT;
			lp.height = height;
			mContentsTab.setLayoutParams(lp);
		}
	}
	
	/**
	 * Close all dialogs.
	 */
	public void closeAllDialogs() {
		mCNPNavbar.setVisibility(View.GONE);

		// Text settings are reset before the panel is hidden.
		textOptionsView.resetTextSettingsView();
		textOptionsView.setVisibility(View.GONE);

		brightnessView.setVisibility(View.GONE);
	}

}
