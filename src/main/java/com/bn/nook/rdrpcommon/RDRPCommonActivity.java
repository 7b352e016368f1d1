/*
 * Hosts a page-image reader for DRP content: opening a path starts a ParsingTask whose title,
 * article, page and table-of-contents messages all arrive at one UIHandler, which then hands the
 * page list to the RDGE engine drawing into contentGallery and keeps the header, footer, progress
 * bars and control bar in step. Nearly every UI change travels through that handler as a message
 * code, so engine callbacks, gesture listeners, views and subclasses post commands instead of
 * touching views directly, and codes the handler does not know go to the subclass's
 * handleUIMessage. curPageIndex, pages, articles and bookmarks are shared state read by the engine
 * listeners and the handler alike. Engine calls wait for its draw context: mRDGEInitialized gates
 * them, and RDGE_LOAD_EPUB re-posts itself until both the context and a reading position exist. A
 * text mode shows articles in a separate gallery over the page images, with a picker when a page
 * or landscape spread holds several articles.
 */
package com.bn.nook.rdrpcommon;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.TouchDelegate;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.CacheManager.CacheResult;
import android.webkit.PluginData;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost.OnTabChangeListener;

import com.bn.nook.rdrpcommon.adapters.ArticlesAdapter;
import com.bn.nook.rdrpcommon.adapters.ContentAdapter;
import com.bn.nook.rdrpcommon.bookmarks.IBookmarkHandler;
import com.bn.nook.rdrpcommon.content.ContentReader;
import com.bn.nook.rdrpcommon.controllers.BasicScaleGestureDetector;
import com.bn.nook.rdrpcommon.controllers.IScaleGestureDetector;
import com.bn.nook.rdrpcommon.controllers.ImageViewTouchEventsController;
import com.bn.nook.rdrpcommon.misc.Coordinate;
import com.bn.nook.rdrpcommon.misc.PageAutoTurnerLauncher;
import com.bn.nook.rdrpcommon.model.Article;
import com.bn.nook.rdrpcommon.model.Page;
import com.bn.nook.rdrpcommon.model.TableOfContent;
import com.bn.nook.rdrpcommon.model.UsageData;
import com.bn.nook.rdrpcommon.tasks.BaseTask;
import com.bn.nook.rdrpcommon.tasks.ParsingTask;
import com.bn.nook.rdrpcommon.tasks.TaskManager;
import com.bn.nook.rdrpcommon.utils.Utils;
import com.bn.nook.rdrpcommon.views.ControlBarHolder;
import com.bn.nook.rdrpcommon.views.FooterView;
import com.bn.nook.rdrpcommon.views.HeaderView;
import com.bn.nook.rdrpcommon.views.ImageViewTouch;
import com.bn.nook.rdrpcommon.views.PageGallery;
import com.bn.nook.rdrpcommon.views.PageGallery.IOnFinishedMovementCallback;
import com.bn.nook.rdrpcommon.views.SelectArticleView;
import com.bn.nook.rdrpcommon.views.TextView;
import com.bn.nook.rdrpcommon.views.TipBubble;
import com.bn.nook.rdrpcommon.widgets.ProgressIndicator;
import com.bn.nook.reader.commonui.BrightnessSettings;
import com.bn.nook.reader.commonui.ReaderCommonConfView;
import com.belrilia.rdge.RDGEApp;
import com.belrilia.rdge.util.ICallback;
import com.welnora.barnesandnoble.nook.ContentDescriptor;
import com.welnora.barnesandnoble.nook.ContentLoadDescriptor;
import com.welnora.barnesandnoble.nook.RDGEDrpApp;
import com.welnora.barnesandnoble.nook.RDGEDrpInput;
import com.welnora.barnesandnoble.nook.RDGEDrpInput.RDGEDrpGestureListener;
import com.welnora.barnesandnoble.nook.RDGEDrpParams;
import com.welnora.barnesandnoble.nook.view.CompositeView;
import com.welnora.barnesandnoble.nook.view.ICarouselView;
import com.welnora.barnesandnoble.nook.view.ICompositeView;
import com.welnora.barnesandnoble.nook.view.IPagesView;
import com.welnora.barnesandnoble.nook.view.IRDGEDrpView.IPageListener;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply persistence and reporting: the last reading point, the error dialog,
 * performance logging, usage logging, the bookmark handler, settings, parameters, and handling of
 * any message code the UIHandler does not recognise.
 */
public abstract class RDRPCommonActivity extends TabActivity implements OnTabChangeListener {

	protected static final String TAG = "AF/DRP/" +
			RDRPCommonActivity.class.getSimpleName();
	/**
	 * File name reported by ContentReader after the last successful open; it is the source for
	 * both the ParsingTask and the ContentDescriptor built in RDGE_LOAD_EPUB, so it must be set
	 * before those run.
	 */
	protected static String latestFile;
	/**
	 * When set, orientation changes, bookmark loading in onStart and incoming CMD_SET_BOOKMARKS
	 * messages are all ignored; being static, it applies to every instance of the activity.
	 */
	protected static boolean ignoreNewIntents = false;

	public enum Action {
		GO_TO_PAGE, OPEN_BOOK
	};

	/**
	 * Message codes handled by UIHandler; views and tasks post their own codes to the same
	 * handler, so these values must not collide with the codes defined in those classes.
	 */
	public static final int SHOW_TOOLBAR_CMD = 100;
	public static final int ERROR_CMD = 101;
	public static final int GOTO_PAGE_CMD = 103;
	public static final int TEXTVIEW_GOTO_PAGE_CMD = 104;
	public static final int HIDE_TOOLBAR_CMD = 105;
	public static final int PAGE_CLICKED_CMD = 107;
	public static final int HIDE_TEXT_PREVIEW = 108;
	public static final int PAGE_CHANGED_EVENT = 109;
	public static final int REPORT_USAGE_CMD = 110;
	public static final int PAGE_UPDATE_CMD = 111;
	public static final int RDGE_LOAD_EPUB = 112;

	/**
	 * Sentinel meaning no page has been chosen yet; it lies below -1 so it can't be confused with
	 * a real index or a -1 result, and RDGE_LOAD_EPUB keeps waiting while curPageIndex still holds
	 * it.
	 */
	private static final int UNOPENED_CURRENT_PAGE = -10;

	// UI Elements
	protected CompositeView contentGallery;
	protected PageGallery articlesGallery;
	protected SelectArticleView selectArticleView;
	protected HeaderView headerView;
	protected FooterView footerView;
	protected View modeBtnFrame;
	protected ViewGroup topFrame;
	private ControlBarHolder controlBar;
	private AlertDialog alertDialog;
	private ReaderCommonConfView removeAllBookmarksConfView;
	protected TextView textView;
	protected TipBubble tipBubble;

	protected ProgressIndicator contentProgress;
	protected ProgressIndicator articleProgress;
	
	/**
	 * Installed as topFrame's touch delegate and also given the first look at every event in
	 * dispatchTouchEvent.
	 */
	protected TouchEventsController touchEventsController;

	protected TaskManager taskManager;
	protected Handler handler;

	protected String path;
	protected String ean;
	/**
	 * Zero-based index into pages of the page on screen; written by engine page listeners, goto
	 * commands and bookmark or article jumps, and read when bookmarking, previewing and loading
	 * the engine.
	 */
	protected int curPageIndex = UNOPENED_CURRENT_PAGE;
	protected ArrayList<Article> articles;
	protected ArrayList<Page> pages;
	/**
	 * Page positions (indexes into pages) that carry a bookmark; replaced wholesale whenever a
	 * CMD_SET_BOOKMARKS message is handled.
	 */
	protected ArrayList<Integer> bookmarks;
	protected TableOfContent toc;

	/**
	 * Set while a bookmark add or remove is in flight so a second tap is ignored; cleared when
	 * CMD_SET_BOOKMARKS is handled or when the request turns out to be a no-op.
	 */
	protected boolean bookmarkLock = false;
	/**
	 * A value of 1 selects the sideload usage tag on open and suppresses bookmark usage reports.
	 */
	protected int bookDna = -1;
	/**
	 * Current screen orientation; onConfigurationChanged compares against it so repeated
	 * notifications for the same orientation do nothing.
	 */
	protected int orientation = Configuration.ORIENTATION_UNDEFINED;

	/**
	 * Time at which openProduct began, used by GOTO_PAGE_CMD to log how long loading took; zero
	 * means no open has happened.
	 */
	protected long loadingStartTime = 0;

	private int previousSelection = 0;
	/**
	 * Article index last reported as opened; starting at -1 means the first selection reports no
	 * "viewed" event for a prior article.
	 */
	private int previousArticlePosition = -1;
	
	private Animation previewOutAnimation;
	private Animation previewInAnimation;
	
	/**
	 * True while the fade-out of the text view runs, so hideTextPreview does not start a second
	 * fade before the first one's end handler hides the view.
	 */
	private boolean previewOutAnimationStarted = false;

	/**
	 * Zoom the engine is currently showing; setCompositeZoomTo(scale, pivotX, pivotY) divides by
	 * it because the engine takes a relative scale.
	 */
	private float currentCompositeViewScale = 1.0f;
	/**
	 * Avoid calling RDGE stuff until draw context is ready
	 */
	protected boolean mRDGEInitialized = false;
	private RDGEDrpInput mInput;
	/**
	 * Result of the engine's loadContent callback; setPage is sent to the pages view only while
	 * this is true, whereas curPageIndex is updated regardless.
	 */
	private boolean mIsDRPLoaded;
	protected RDGEDrpApp mRDGEApp;
	/**
	 * Counts pointer-down and pointer-up events of multi-touch gestures; a tap that follows any of
	 * them does not open the toolbar, and the tap resets the count to zero.
	 */
	private int downCount = 0;
	
	/**
	 * Layout ids looked up by onCreate and the init methods; changing one has an effect only if
	 * done before onCreate performs those lookups.
	 */
	protected int topFrameId = R.id.topFrame;
	protected int headerViewId = R.id.header;
	protected int selectArticleViewId = R.id.select_article_view;
	protected int contentProgressId = R.id.content_progress;
	protected int articleProgressId = R.id.article_progress;
	protected int textViewId = R.id.text_frame;
	protected int tipBubbleId = R.id.tip_bubble_view;
	protected int contentGalleryId = R.id.image_view;
	protected int articlesGalleryId = R.id.articles_view;
	protected int modeBtnId = R.id.mode_btn;
	protected int modeBtnFrameId = R.id.mode_btn_frame;
	protected int navBarId = R.id.cnp_navbar_layout;
	protected int textOptionsViewId = R.id.text_options_view;
	protected int brightnessViewId = R.id.brightness_view;

	private String getPathFromIntent() {
		Intent intent = getIntent();
		String path = intent.getDataString();
		if (path != null && path.startsWith("file:///")) {
			path = path.replace("file:///", "/");
		}
		if (path == null) {
			path = "/data/books/2940000428894_drp.v1.epub";
		}
		return path;
	}
	

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "********************************************** onCreate");
		super.onCreate(savedInstanceState);
		
		// The engine is built with its default views hidden; the pages view is shown only after
		// loadContent reports success.
		RDGEDrpParams drpParams = new RDGEDrpParams();
		drpParams.mDefaultShowViews = false;
		mRDGEApp = new RDGEDrpApp(this, drpParams);
		// The context callback is where the engine becomes usable: it sets mRDGEInitialized and
		// wires contentGallery's input, so contentGallery must already be assigned by the time the
		// surface context is created.
		mRDGEApp.addContextCallback(new RDGEApp.RDGEContextListener() {
			@Override
			public void onContextCreated(SurfaceView view) {
				mRDGEInitialized = true;
				initContentGallery();
				Log.d(TAG, "onContextCreated callback, pages: " + pages);
			}

			@Override
			public void onContextDestroyed(SurfaceView view) {
			}
		});

		setContentView(R.layout.main_activity);

		contentGallery = (CompositeView) findViewById(contentGalleryId);
        getWindow().setFormat(PixelFormat.RGBA_8888);

        orientation = Utils.getOrientation(this);
		taskManager = new TaskManager(getApplication());
		// The handler is created before any view gets setHandler, since those views post their
		// commands to it.
		handler = new UIHandler();


		topFrame = (ViewGroup) findViewById(topFrameId);

		headerView = (HeaderView) findViewById(headerViewId);
		headerView.setHandler(handler);
		headerView.setOrientation(orientation);

		footerView = (FooterView) findViewById(R.id.footer);
		footerView.setHandler(handler);

		getTabHost().setOnTabChangedListener(this);
		controlBar = new ControlBarHolder(this, getTabHost(), navBarId, textOptionsViewId, brightnessViewId);
		controlBar.setHandler(handler);
		controlBar.adjustTabHeights(orientation);

		contentProgress = (ProgressIndicator) findViewById(contentProgressId);
		contentProgress.setImageSrc(R.drawable.progress_indicator_background);
		articleProgress = (ProgressIndicator) findViewById(articleProgressId);
		articleProgress.setImageSrc(0);
		textView = (TextView) findViewById(textViewId);
		
		tipBubble = (TipBubble) findViewById(tipBubbleId);

		alertDialog = new AlertDialog.Builder(this).create();

		// Order matters: initModeBtn needs headerView, initTouchEventsController needs topFrame,
		// and updateLayout needs modeBtnFrame and selectArticleView, all found above.
		initSelectArticleView();
		initModeBtn();
		initArticlesGallery();
		initAnimations();
		initTouchEventsController();
		intiRemoveAllBookmarksConfView();

		updateLayout();
		
		// The window brightness starts from the system brightness setting, with 255 used when the
		// setting is absent.
		int brightness = BrightnessSettings.getInt(getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS,
				255);
		setBrightness(brightness);
		
	}
	
	/**
	 * Sets this window's brightness from a 0 to 255 value, clamping low values so the screen never
	 * goes dark; for example 10 becomes 30, giving 30/255 ≈ 0.118, while 255 gives 1.0.
	 */
	private void setBrightness(int value){
		Log.d(TAG, "setBrightness: " + value);
		if (value <= 30) { // Avoid dark screen.
			value = 30;
		}
		WindowManager.LayoutParams windowAttrs = getWindow().getAttributes();
		windowAttrs.screenBrightness = value / 255.f;
		Log.d(TAG, "windowAttrs.screenBrightness: " + value);
		if (windowAttrs.screenBrightness <= 0.f)
			windowAttrs.screenBrightness = 30 / 255.f;
		
		getWindow().setAttributes(windowAttrs);
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "********************************************** onResume");
		// The engine is resumed before the activity's own resume, matching onStart, which also
		// starts the engine first.
		if (mRDGEApp != null) {
			mRDGEApp.onResume();
		}
		super.onResume();
		int brightness = BrightnessSettings.getInt(getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS,
				255);
		setBrightness(brightness);
	}


	@Override
	protected void onDestroy() {
		Log.d(TAG, "********************************************** onDestroy");

		// onStop normally shuts the engine down and nulls the field, so this block runs only when
		// the activity is destroyed without a preceding stop.
		if (mRDGEApp != null) {
			mRDGEApp.onStop();
			mRDGEApp.shutdown();
			mRDGEApp = null;
		}

		super.onDestroy();

		taskManager.stop();
		ContentReader.getInstance().close();
	}


	private void initSelectArticleView() {
		selectArticleView = (SelectArticleView) findViewById(selectArticleViewId);
		selectArticleView.setHandler(handler);
	}

	// the frame forwards its touch and click events to the mode button
	private void initModeBtn() {
		headerView.setModeBtn((ImageView) findViewById(modeBtnId));
		modeBtnFrame = findViewById(modeBtnFrameId);
		modeBtnFrame.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				headerView.getModeBtn().onTouchEvent(event);
				return true;
			}
		});
		modeBtnFrame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				headerView.getModeBtn().performClick();
			}
		});
	}

	/**
	 * Applies a page change coming from the engine or from a goto: records the index, shows the
	 * page progress unless the footer is open, refreshes the header mode button, hides the article
	 * picker, closes the footer and updates the bookmark icon before ending the performance
	 * measurement.
	 */
	private void onContentPageSelected(int pageIndex) {
		curPageIndex = pageIndex;
		// the pages view sends no ON_CONTENT_SCROLLED message, so a page change shows the progress
		if (!footerView.isOpened())
			contentProgress.show();
		contentProgress.setCurPage(orientation == Configuration.ORIENTATION_PORTRAIT ? curPageIndex
				: (curPageIndex > 0 ? curPageIndex : curPageIndex));
		checkForTextIndicator(pageIndex);

		if (selectArticleView.getVisibility() == View.VISIBLE) {
			selectArticleView.setVisibility(View.GONE);
		}

		closeFooter();
                
		// pages is null until CMD_SET_PAGES arrives, and the engine may report indexes outside the
		// list, so the bookmark icon is refreshed only for a valid index.
		if (pages != null && pageIndex >= 0 && pageIndex < pages.size()) {
			Page page = pages.get(pageIndex);
			setBookmarkImg(page.getPageNumber());          
		}
		perfLogStop();

	}

	/**
	 * Runs from the engine's context callback: routes every touch on contentGallery through an
	 * RDGEDrpInput with custom fling and tap handling, listens for page changes, and sets the
	 * thumbnail height of the carousel.
	 */
	private void initContentGallery() {

		FrameLayout contentRoot = (FrameLayout) findViewById(R.id.content_root);
		mInput = new RDGEDrpInput(this,
				new RDGEDrpGestureListener(contentGallery.getIPagesView(), contentGallery.getICarouselView()) {
					// Minimum horizontal fling velocity that turns a page; slower flings are left
					// unhandled.
					final int FLING_SPEED = 20;

					// Flings turn pages only when the carousel is out and the page is not zoomed;
					// a leftward fling (negative velocityX) goes forward and a rightward one goes
					// back, except on page 0.
					public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
						if (contentGallery.getICarouselView().isOut() && !contentGallery.getIPagesView().isZoomed()) {
							if (velocityX < -FLING_SPEED) {
								contentGallery.getIPagesView().scrollNextPage(true);
							} else if (velocityX > FLING_SPEED) {
								int curPage = contentGallery.getIPagesView().getPage();
								if (curPage > 0) {
									contentGallery.getIPagesView().scrollPrevPage(true);
								}
							} else {

								return false;
							}
							return true;
						}
						return false;
					}
					

					// With the carousel out, the tap position picks the action; with it in, the
					// tap either selects a thumbnail or, on empty space, opens the toolbar.
					public boolean onSingleTapConfirmed(MotionEvent e) {
						Log.d(TAG, "RDGE DRP Reader ************************* onSingleTapConfirmed");
						ICarouselView carouselView = contentGallery.getICarouselView();
						IPagesView pagesView = contentGallery.getIPagesView();
						if (carouselView.isOut()) {
							// Edge zones are a fifth of the width each: on a 1000-pixel view, x
							// above 800 turns forward unless on the last page, x below 200 turns
							// back unless on page 0, and anything between opens the toolbar.
							if (e.getX() > contentGallery.getWidth() - contentGallery.getWidth() / 5) {
								IPagesView page = contentGallery.getIPagesView();
								int curPage = page.getPage();
								if (curPage < pages.size() - 1) {
									page.scrollNextPage(true);
								}
							}else if (e.getX() < contentGallery.getWidth() / 5) {
								IPagesView page = contentGallery.getIPagesView();
								int curPage = page.getPage();
								if (curPage > 0) {
									page.scrollPrevPage(true);
								}
							} else {
								// A tap that ends a multi-touch gesture does not open the toolbar;
								// either way the counter restarts for the next gesture.
								if (downCount == 0) {
									handler.obtainMessage(SHOW_TOOLBAR_CMD, 0, 0).sendToTarget();
								}
								downCount = 0;
							}
						} else {
							// hitTest returns the index of the thumbnail under the tap, which
							// becomes the shown page once content is loaded.
							int result = carouselView.hitTest(e.getX(), e.getY());
							// -1: the tap did not hit a carousel page
							if (result == -1) {
								if (downCount == 0) {
									handler.obtainMessage(SHOW_TOOLBAR_CMD, 0, 0).sendToTarget();
								}
								downCount = 0;
							} else if (mIsDRPLoaded){
								pagesView.setPage(result, true);
							}
						}
						
						return true;
					}
				}, contentGallery.getIPagesView(), contentGallery.getICarouselView());

		IPagesView page = contentGallery.getIPagesView();
		// add a listener for on new page notifications
		page.addPageListener(new IPageListener() {
			// Both callbacks record only non-negative page numbers but forward every value;
			// posting PAGE_UPDATE_CMD defers the UI refresh to the handler instead of doing it
			// inside the engine callback.
			public void onMovementFinished(int newPageNum) {
				Log.v(TAG, "onMovementFinished: " + newPageNum);
				if(newPageNum>=0)
					curPageIndex = newPageNum;
				handler.obtainMessage(PAGE_UPDATE_CMD, newPageNum).sendToTarget();
			}

			@Override
			public void onNewPage(int oldPageNum, int newPageNum) {
				Log.v(TAG, "onNewPage, newPageNum: " + newPageNum + " oldPageNum " + oldPageNum);
				if(newPageNum>=0)
					curPageIndex = newPageNum;
				handler.obtainMessage(PAGE_UPDATE_CMD, newPageNum).sendToTarget();
			}
		});

		// set the input event listeners; the pages view's own handler would send each touch to the engine again
		contentGallery.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent e)
			{
				mInput.onTouchEvent(e);
				return true;
			}
		});
		
		
		// The thumbnail row height comes from a dimension resource so it scales with the device
		// rather than being fixed.
		contentGallery.getICarouselView().setHeightForMetric(ICarouselView.Metric.THUMBNAIL, null
				,this.getResources().getDimensionPixelSize(R.dimen.thumbnail_height));
	}

	/**
	 * Sets up the text-mode article gallery; its messages go to a local handler that turns clicks
	 * into the toolbar command and passes everything else straight to the subclass, bypassing
	 * UIHandler.
	 */
	private void initArticlesGallery() {
		articlesGallery = (PageGallery) findViewById(articlesGalleryId);
		articlesGallery.setSupportPageTurnOnEdgeTap(false);
		articlesGallery.setOffscreenPrefetchXDetla(40);
		articlesGallery.setHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case PageGallery.CMD_PERFORM_CLICK:
						handler.obtainMessage(SHOW_TOOLBAR_CMD, 0, 0).sendToTarget();
						return;
					default:
						handleUIMessage(msg);
						break;
				}
			}
		});
		// When a swipe between articles settles, the article progress is shown in text mode, the
		// swipe tip is dismissed and the new selection is processed as the current article.
		articlesGallery.setOnFinishedMovementCallback(new IOnFinishedMovementCallback() {
			public void onFinishedMovement(PageGallery gallery) {
				if (isTextMode()) {
					articleProgress.show();
				}
				if (tipBubble != null && tipBubble.getVisibility() == View.VISIBLE) {
					tipBubble.hide();
				}
				onArticleChanged(gallery.getSelectedItemPosition());
			}
		});
	}

	/**
	 * The delegate rectangle spans the full display, so touches anywhere on topFrame are forwarded
	 * to the controller.
	 */
	private void initTouchEventsController() {

		DisplayMetrics dm = getResources().getDisplayMetrics();
		Rect bounds = new Rect(0, 0, dm.widthPixels, dm.heightPixels);

		touchEventsController = new TouchEventsController(this);
		topFrame.setTouchDelegate(new TouchDelegate(bounds, touchEventsController));
	}

	/**
	 * The fade-out hides the text view only when it ends, and resets the flag that keeps
	 * hideTextPreview from restarting it.
	 */
	private void initAnimations() {
		previewOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		previewOutAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				textView.setVisibility(View.GONE);
				// refresh the header mode button for the current page
				checkForTextIndicator(curPageIndex);			
				previewOutAnimationStarted = false;
			}

		});
		previewInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
	}

	/**
	 * Builds the confirmation shown for removing every bookmark; only its OK button performs the
	 * removal, and any button dismisses the dialog.
	 */
	void intiRemoveAllBookmarksConfView() {
		removeAllBookmarksConfView = new ReaderCommonConfView(this,
			getResources().getString(R.string.remove_all_bookmarks_conf_title),
			getResources().getString(R.string.remove_all_bookmarks_conf_text));
		removeAllBookmarksConfView.getGoButton().setText(
			getResources().getString(R.string.remove_all_button_lable));
		removeAllBookmarksConfView.setTitleImageResId(R.drawable.r_header_removebook);
		removeAllBookmarksConfView.setButtonOnclickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removal runs only for the OK button, with a bookmark handler present and at
				// least one bookmark, so an empty list skips the handler call.
				if (getBookmarkHandler() != null &&
					v.getId() == removeAllBookmarksConfView.getOkButtonId() &&
					bookmarks != null && bookmarks.size() > 0) {
					// A page of -1 asks the handler to remove all bookmarks of this ean; with
					// synchronous updates the local list is cleared here, and posting
					// CMD_SET_BOOKMARKS then refreshes the header icon and the control bar.
					getBookmarkHandler().removeBookmark(-1, ean);
					if (!getParameters().asyncBookmarksUpdate())
						bookmarks.clear();
					handler.obtainMessage(IBookmarkHandler.CMD_SET_BOOKMARKS, bookmarks).sendToTarget();
				}
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * Opens the DRP content at the given path and starts parsing it.
	 */
	protected void openProduct(String path,
		int bookDNA,
		String ean) {

		Log.i(TAG, "openProduct path: " + path + " bookDNA: " + bookDNA + " ean: " + ean);

		// Resets reading state for the new content; curPageIndex goes back to the sentinel so the
		// engine load waits for a fresh reading position.
		this.path = path;
		this.ean = ean;
		this.bookDna = bookDNA;

		loadingStartTime = System.currentTimeMillis();
		curPageIndex = UNOPENED_CURRENT_PAGE;
		perfLogStart(Action.OPEN_BOOK);
		
		if (headerView != null) {
			headerView.setTitle("");
			headerView.hideAlwaysModeBtn();
			headerView.setVisibility(orientation == Configuration.ORIENTATION_PORTRAIT ? View.VISIBLE
					: View.GONE);
		}
		if (selectArticleView != null && selectArticleView.getVisibility() == View.VISIBLE) {
			selectArticleView.setVisibility(View.GONE);
		}

		// close the footer if it is still open
		closeFooter();

		if (selectArticleView != null && selectArticleView.getVisibility() == View.VISIBLE) {
			selectArticleView.setVisibility(View.GONE);
		}

		// Tasks from any earlier open are cancelled before the task manager restarts, so stale
		// parsing results are not delivered for the new content.
		taskManager.cancelTasks();
		contentGallery.setVisibility(View.VISIBLE);
		
		if (articlesGallery != null) {
			articlesGallery.setAdapter(null);
		}

		taskManager.start();

		String usage;
		// A bookDna of 1 is reported with the sideload tag; the usage data carries curPageIndex,
		// which is the sentinel at this point.
		if (bookDna == 1) {
			usage = UsageTags.SIDELOAD_PRODUCT_OPENED;
		} else {
			usage = UsageTags.PRODUCT_OPENED;
		}
		handler.obtainMessage(REPORT_USAGE_CMD, new UsageData(usage, ean + ";Purchased;" + curPageIndex)).sendToTarget();

		// close the current epub if it is open
		if (mRDGEApp != null && mRDGEInitialized) {
			// Any failure while closing the previous engine content is only logged, and
			// mIsDRPLoaded is cleared in every case so no setPage reaches the engine before the
			// new load completes.
			try {
				mRDGEApp.closeContent();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			finally {
				mIsDRPLoaded = false;
			}
		}


		try {
			// If the reader can't open the path, an ERROR_CMD leads to the subclass's error dialog
			// and parsing is never started.
			ContentReader.getInstance().open(path);
		} catch (Exception e) {
			Log.e(TAG, "Error opening file " + path, e);
			Message msg = handler.obtainMessage(ERROR_CMD, "Unable to open a book: " + path);
			handler.sendMessage(msg);
			return;
		}

		latestFile = ContentReader.getInstance().getFileName();

		// The parsing task reports back through the handler with CMD_SET_TITLE, CMD_SET_ARTICLES,
		// CMD_SET_PAGES and CMD_SET_TOC.
		ParsingTask parsingTask = new ParsingTask(latestFile);
		parsingTask.setHandler(handler);
		addAppTask(parsingTask);
	}

	/**
	 * Closing the footer also slides the carousel out once the engine is ready, restoring the
	 * full-page view that opening the footer replaced.
	 */
	protected void closeFooter() {
		if (footerView.isOpened()) {
			footerView.animateClose();
			if (mRDGEInitialized && !contentGallery.getICarouselView().isOut()) {
				contentGallery.getICarouselView().moveOut(true);
			}
		}
	}

	/**
	 * Hides the text view; when fast is set, it is hidden immediately
	 * instead of fading out.
	 */
	protected void hideTextPreview(boolean fast) {
		// Acts only when the text view is visible and not already fading; with fast set the view
		// is hidden at once, otherwise the fade's end handler hides it.
		if (textView.getVisibility() == View.VISIBLE && !previewOutAnimationStarted) {
                    if (!fast) {
			previewOutAnimationStarted = true;
			textView.startAnimation(previewOutAnimation);
                    }
                    else {
                        textView.setVisibility(View.GONE);
                    }
                        
                    headerView.setTextMode(false, false);
                    if (footerView.isOpened()) {
                        footerView.animateClose();
                    }
			footerView.hideButton(FooterView.FIND_BUTTON);
			footerView.hideButton(FooterView.TEXT_BUTTON);
			controlBar.closeAllDialogs();
			footerView.showPreview();
			// Drops pending text-view page jumps so they don't arrive after text mode has ended.
			handler.removeMessages(TEXTVIEW_GOTO_PAGE_CMD);
			// performGotoPage acts only while the text view is still visible, so the jump to the
			// selected article's first page happens on the fading path and not on the fast path,
			// where the view is already gone.
			if (articles != null && articlesGallery != null) {
				Article article = articles.get(articlesGallery.getSelectedItemPosition());
				performGotoPage(article.getPages().get(0));
			}
		}

		hideTipBubble();
	}

	/**
	 * Returns either the page shown in the content view or the page the footer's navigation
	 * currently points at.
	 */
	public int getCurPageIndex(boolean fromContentGallery) {
		return fromContentGallery ? curPageIndex
				: footerView.getCurPageIndex();
	}

	/**
	 * Moves the content to a page chosen from text mode; nothing happens outside text mode, before
	 * the engine context exists, or when the page is already current, and the engine is moved
	 * without animation only once content is loaded.
	 */
	protected void performGotoPage(int gotoPage) {
		Log.d(TAG, "Go to page from text view: " + gotoPage);
		if (isTextMode() && mRDGEInitialized && gotoPage != curPageIndex) {
			curPageIndex = gotoPage;
			if ( mIsDRPLoaded )
				contentGallery.getIPagesView().setPage(curPageIndex, false);

			handler.obtainMessage(PAGE_UPDATE_CMD, curPageIndex).sendToTarget();

		}
	}

	protected boolean isTextMode() {
		return textView != null ? (textView.getVisibility() == View.VISIBLE) : false;
	}

	/**
	 * Only records the selection; no content is prefetched here.
	 */
	protected void performPrefetchContent(int curSelection) {
		previousSelection = curSelection;
		
		Log.w("RDRPCommonActivity", "performPrefetchContent() "+curSelection);
	}

	protected void setBookmarkImg(int pageNumber) {
		headerView.setBookmarked(isCurrentPageBookmarked(pageNumber));
	}

	/**
	 * In text mode the page checked is the first page of the selected article rather than the
	 * argument, so bookmarking while reading an article marks the page where that article starts.
	 */
	protected boolean isCurrentPageBookmarked(int curPage) {
		int pagePosition = -1;
		if (isTextMode()) {
                    if (articles != null && articlesGallery != null && articlesGallery.getSelectedItemPosition() >= 0
                                    && articlesGallery.getSelectedItemPosition() < articles.size()) {
                            Article article = articles.get(articlesGallery.getSelectedItemPosition());
                            pagePosition = article.getPages().get(0);
                    }
		} else {
                    pagePosition = curPage;
		}
		return bookmarks != null && bookmarks.contains(pagePosition);
	}

	/**
	 * Toggles the toolbar: a visible article picker is closed first; otherwise, if the footer is
	 * closed and opening is allowed, the carousel slides in and the footer opens; in every other
	 * case the footer is closed.
	 */
	private void pageClicked(boolean openTocIfClosed) {
                Log.e("TEST","pageClicked");
                Log.d(TAG, "footerView height :" + footerView.getMeasuredHeight() + " selected article visible? "
                            + (selectArticleView.getVisibility() == View.VISIBLE ));
		if (selectArticleView.getVisibility() == View.VISIBLE) {
			selectArticleView.setVisibility(View.GONE);
			headerView.setModeBtnPressed(false);
			if (headerView.isMultipleArticles() || !isTextMode()) {
				headerView.showModeBtn();
			}
			closeFooter();
		} else if (!footerView.isOpened() && openTocIfClosed) {
			if(textView.getVisibility()!=View.VISIBLE)
				contentGallery.getICarouselView().moveIn(true);
			footerView.setVisibility(View.VISIBLE);
			performSyncPreview();
			footerView.open();
			// The carousel offset needs the footer's final height, which is known only after
			// layout, so it is set in a posted runnable rather than immediately.
			footerView.post(new Runnable()
			{
				public void run()
				{
					Log.d(TAG, "footerView height :" + footerView.getMeasuredHeight());
					contentGallery.getICompositeView().setCarouselBaseOffsetPixelsY(ICompositeView.AnchorType.BOTTOM, ICompositeView.OffsetType.RELATIVE_TO_BOTTOM, null, -footerView.getHeight());
				}
				
			});
			contentProgress.hide();
		} else {
			closeFooter();

			if (selectArticleView.getVisibility() == View.VISIBLE) {
				selectArticleView.setVisibility(View.GONE);
			}
		
			headerView.setModeBtnPressed(false);
		}
	}

        /**
         * Points the footer's navigation preview at the current page, skipping the call when pages
         * is not loaded or the index is out of range.
         */
        private void performSyncPreview(){
            int idx = curPageIndex;
            if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                    idx = curPageIndex > 0 ? curPageIndex : curPageIndex;
            }
            if (pages != null && idx >= 0 && idx < pages.size()) {

                    footerView.syncNavigationPreview(idx);
            }
        }
        
	/**
	 * Chooses what text mode shows for a page and, in landscape, the page to its right: a single
	 * article on one side with none on the other opens directly, otherwise the articles of both
	 * pages are offered in the picker.
	 */
	private void showTextPreview(int pageNum) {
		if (orientation == Configuration.ORIENTATION_LANDSCAPE && pageNum > 0) {
			pageNum = pageNum;
		}
		if (pages != null && pageNum >= 0 && pageNum < pages.size()) {
			Page page = pages.get(pageNum);
			Page page2 = null;
			if (pages != null && pageNum + 1 >= 0 && pageNum + 1 < pages.size()
					&& orientation == Configuration.ORIENTATION_LANDSCAPE) {
				page2 = pages.get(pageNum + 1);
			}
			// Example: a left page with article 4 and a right page with none opens article 4
			// straight away.
			if ((page.getArticles() != null && page.getArticles().size() == 1)
					&& (page2 == null || page2.getArticles() == null || page2.getArticles().size() == 0)) {
				showArticle(page.getArticles().get(0).getIndex());
			} else if (page2 != null
					&& (page2.getArticles() != null && page2.getArticles().size() == 1)
					&& (page == null || page.getArticles() == null || page.getArticles().size() == 0)) {
				showArticle(page2.getArticles().get(0).getIndex());
			} else if (page2 != null
					&& page2.getArticles() != null && page2.getArticles().size() != 0) {
				// Merges both pages' article links by index without duplicates: left [2] and right
				// [2, 5] give [2, 5], which goes to the picker, while left [2] and right [2] give
				// [2], which opens article 2.
				List<Page.ArticleLink> articles = new ArrayList<Page.ArticleLink>();
				if (page != null && page.getArticles() != null) {
					for (int i = 0, l = page.getArticles().size(); i < l; ++i) {
						articles.add(page.getArticles().get(i));
					}
				}
				if (page2 != null && page2.getArticles() != null) {
					for (int i = 0, l = page2.getArticles().size(); i < l; ++i) {
						boolean found = false;
						for (int j = 0, lj = articles.size(); !found && j < lj; ++j) {
							if (articles.get(j).getIndex() == page2.getArticles().get(i).getIndex()) {
								found = true;
							}
						}
						if (!found) {
							articles.add(page2.getArticles().get(i));
						}
					}
				}
				if (articles.size() > 1) {
					selectArticleView.showArticles(articles);
					selectArticleView.setVisibility(View.VISIBLE);
                                        selectArticleView.startAnimation(previewInAnimation);
					headerView.setModeBtnPressed(true);
				} else {
					showArticle(page.getArticles().get(0).getIndex());
				}
			} else {
				// Reached when there is no right page or it has no articles, which includes a left
				// page holding several articles; the picker lists that page's articles.
				selectArticleView.showArticles(page.getArticles());
				selectArticleView.setVisibility(View.VISIBLE);
                                selectArticleView.startAnimation(previewInAnimation);
				headerView.setModeBtnPressed(true);
			}
		}
	}

	/**
	 * Opens one article in text mode: the picker is hidden, the text view fades in the first time
	 * only (reporting a usage event and swapping the footer's preview for its find and text
	 * buttons), and the article gallery jumps to the requested article.
	 */
	private void showArticle(int articleIndex) {
		selectArticleView.setVisibility(View.GONE);
		headerView.setModeBtnPressed(false);

		if (textView.getVisibility() != View.VISIBLE) {
			textView.setVisibility(View.VISIBLE);
                        textView.startAnimation(previewInAnimation);
			handler.obtainMessage(REPORT_USAGE_CMD, new UsageData(UsageTags.ARTICLE_VIEW_LAUNCHED, ean)).sendToTarget();


			footerView.showButton(FooterView.FIND_BUTTON);
			footerView.showButton(FooterView.TEXT_BUTTON);
			footerView.hidePreview();	
		}
		headerView.hideModeBtn();
		
		// Select the requested article
		articlesGallery.setSelection(articleIndex, true);
		// after the selection, whose end of movement hides the tip
		if (getSettings().isShowArticleTip()) {
			// The swipe tip is shown once and the setting is cleared, so later articles skip it.
			getSettings().setShowArticleTip(false);
			showTipBubble(Tip.ARTICLE_SWIPE);
		}

		// The progress shows only if the text view is not visible at this point.
		if (textView.getVisibility() != View.VISIBLE) {
			articleProgress.show();
		}
	}

	public enum Tip {ARTICLE_SWIPE, };


/**
 * Places the tip at the right edge of topFrame, inset by the bubble width and vertically centred;
 * an unknown tip leaves the resource id at 0 and nothing is shown.
 */
protected void showTipBubble(Tip tipId){
	
	int tipResourceId = 0;
	
	switch (tipId) {
		case ARTICLE_SWIPE:
			tipResourceId = R.string.article_swipe_tip; 
			break;

		default:
			break;
		}
	
	if (tipResourceId > 0)
		tipBubble.showTipBubbleWithText(tipResourceId, topFrame.getWidth() - getResources().getDimensionPixelSize(R.dimen.tip_bubble_width), topFrame.getHeight()/2
				,getResources().getDimensionPixelSize(R.dimen.tip_bubble_width),135, 2, null, false);
	
	}
	protected void hideTipBubble(){
		
		tipBubble.hide();
	}
	

	private void checkForTextIndicator() {
		headerView.setTextMode(false, false);
		headerView.showModeBtn();
	}

	/*
	 * The header button in landscape mode is multipage sensitive. If the two
	 * pages (or a single page) do not have articles, don't display the button
	 */
	protected void checkForTextIndicator(int pageNum) {
		// Sets the header's multiple-article flag and shows or hides the mode button from the
		// articles on the given page and, in landscape, the page to its right; an index outside
		// pages hides the button.
		Page page = null;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE && pageNum > 0) {
			pageNum = pageNum;
		}
		if (pageNum >= 0 && pageNum < pages.size()) {
			if (pages != null && pageNum >= 0 && pageNum < pages.size()) {
				page = pages.get(pageNum);
				if (page.getArticles() != null && page.getArticles().size() > 0) {
					headerView.setTextMode(false, page.getArticles().size() > 1);
					if (page.getArticles().size() <= 1 && isTextMode()) {
						headerView.hideModeBtn();
					} else {
						headerView.showModeBtn();
					}
				} else {
					headerView.setTextMode(false, false);
					headerView.hideModeBtn();
				}
			}
			// if orientation is landscape - show the header if ONE of the pages
			// has an article
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// The right page of a landscape spread is the next index.
				pageNum ++;
				if (pages != null && pageNum >= 0 && pageNum < pages.size()) {
					Page page2 = pages.get(pageNum);
					// if right page has articles and left page doesnt = header
					// indicator MUST be on
					if (page2.getArticles() != null && page2.getArticles().size() > 0
							&& (page == null || page.getArticles() == null || page.getArticles().size() == 0)) {
						headerView.setTextMode(false, page2.getArticles().size() > 1);
						if (page2.getArticles().size() <= 1 && isTextMode()) {
							headerView.hideModeBtn();
						} else {
							headerView.showModeBtn();
						}
					} else {
						// left page has articles.
						// need to check if right page is a new article and not
						// "just" a continuation
						// if right page is a "brand new" article - header
						// indicator must be on
						if (page != null && page.getArticles() != null && page.getArticles().size() != 0) {
							// found becomes true as soon as some right-page article index differs
							// from some left-page one: left [3] and right [3] leave it false (a
							// continuation), while left [3] and right [4] set it true and mark the
							// spread as holding multiple articles.
							boolean found = false;
							if (page2 != null && page2.getArticles() != null) {
								for (int i = 0, l = page.getArticles().size(); !found && i < l; ++i) {
									int articleIndex = page.getArticles().get(i).getIndex();
									for (int j = 0, lj = page2.getArticles().size(); !found && j < lj; ++j) {
										if (page2.getArticles().get(j).getIndex() != articleIndex) {
											found = true;
										}
									}
								}
							}
							// With a single continued article in text mode the button is hidden
							// because that article is already open; otherwise it is shown.
							headerView.setTextMode(false, found || page.getArticles().size() > 1);
							if (!found && page.getArticles().size() <= 1 && isTextMode()) {
								headerView.hideModeBtn();
							} else {
								headerView.showModeBtn();
							}
						} else {
							// both pages are NOT articles. no header indicator
							// needed
							headerView.setTextMode(false, false);
							headerView.hideModeBtn();
						}
					}
				}
			}
		} else {
			headerView.setTextMode(false, false);
			headerView.hideModeBtn();
		}
	}

	/**
	 * Handles a newly settled article selection: reports the change, refreshes the article
	 * progress in text mode, and, when the article differs from the last one, reports the previous
	 * article as viewed and the new one as opened, closes the footer and sets the bookmark icon
	 * from the article's first page.
	 */
	private void onArticleChanged(int selection) {
		Article article = articles.get(selection);

		handler.obtainMessage(REPORT_USAGE_CMD,
				new UsageData(UsageTags.ARTICLE_CHANGED, ean + ";" + article.getArticleId())).sendToTarget();
		if (selectArticleView.getVisibility() == View.VISIBLE) {
			selectArticleView.setVisibility(View.GONE);
		}
		headerView.hideModeBtn();
		if (isTextMode()) {
			articleProgress.setCurPage(selection);
			articleProgress.show();
		}

		if (previousArticlePosition != selection) {
			if (previousArticlePosition >= 0 && previousArticlePosition < articles.size()) {
				handler.obtainMessage(REPORT_USAGE_CMD,
					new UsageData(UsageTags.ARTICLE_VIEWED,
					articles.get(previousArticlePosition).getTitle())).sendToTarget();
			}
			closeFooter();
			handler.obtainMessage(REPORT_USAGE_CMD,
				new UsageData(UsageTags.ARTICLE_OPENED,
				article.getTitle())).sendToTarget();
			// The bookmark icon follows the first page of the article, matching how bookmarks are
			// stored from text mode.
			int pagePosition = article.getPages().get(0);
			if (pages != null && selection >= 0 && pagePosition < pages.size()) {
				Page page = pages.get(pagePosition);
				setBookmarkImg(page.getPageNumber());
			}
			previousArticlePosition = selection;

			headerView.setTextMode(false, false);
                        headerView.hideModeBtn();
		}
		perfLogStop();
        
	}

	/**
	 * Factory hooks for the adapters, overridable so a subclass can supply its own; the articles
	 * adapter is later cast back to ArticlesAdapter on rotation and refresh.
	 */
	protected BaseAdapter createArticlesAdapter(String path, ArrayList<Article> articles,
		boolean low, int orientation) {
		return new ArticlesAdapter(this, path, articles, low, orientation);
	}

	protected BaseAdapter createContentAdapter(ArrayList<Page> pages, int orientation) {
		return new ContentAdapter(this, pages, orientation);
	}

	/**
	 * Returns the helper script injected into the content.
	 */
	public String getJsInjection() {
		return getResources().getString(R.string.helper);
	}

	public Handler getHandler() {
		return this.handler;
	}

	/**
	 * Positions the mode button, its touch frame and the article picker at the top right with
	 * margins chosen by orientation; the sizes are raw pixel values, not scaled for density.
	 */
	protected void updateLayout() {
		FrameLayout.LayoutParams params =
				new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					31);
		params.gravity = Gravity.TOP | Gravity.RIGHT;
		params.rightMargin
				= orientation == Configuration.ORIENTATION_PORTRAIT
					? 72
					: 6;
		params.topMargin = 7;
		headerView.getModeBtn().setLayoutParams(params);
		headerView.getModeBtn().requestLayout();

		FrameLayout.LayoutParams modeBtnFrameParams
				= new FrameLayout.LayoutParams(
					200,
					50);
		modeBtnFrameParams.gravity = Gravity.TOP | Gravity.RIGHT;
		modeBtnFrameParams.rightMargin
				= orientation == Configuration.ORIENTATION_PORTRAIT
					? 35
					: 5;
		modeBtnFrame.setLayoutParams(modeBtnFrameParams);
		modeBtnFrame.requestLayout();

		FrameLayout.LayoutParams selectArticleViewParams
				= new FrameLayout.LayoutParams(
					400,
					FrameLayout.LayoutParams.WRAP_CONTENT);
		selectArticleViewParams.gravity = Gravity.TOP | Gravity.RIGHT;
		selectArticleViewParams.rightMargin
				= orientation == Configuration.ORIENTATION_PORTRAIT
					? 66
					: 9;
		selectArticleViewParams.topMargin = 38;
		selectArticleView.setLayoutParams(selectArticleViewParams);
		selectArticleView.requestLayout();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch is first reported by its raw screen position to PageAutoTurnerLauncher, then
		// offered to touchEventsController; normal view dispatch runs only if the controller did
		// not consume it.
		PageAutoTurnerLauncher.checkStartPosition(new Coordinate((int) ev.getRawX(), (int) ev.getRawY()), this);
		boolean handled = touchEventsController.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				Log.d(TAG, "RDGE DRP Reader ************************* ACTION_DOWN");
				break;
			case MotionEvent.ACTION_UP:
				Log.d(TAG, "RDGE DRP Reader ************************* ACTION_UP");
				if (!handler.hasMessages(PAGE_CHANGED_EVENT) && contentGallery != null) {
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				Log.d(TAG, "RDGE DRP Reader ************************* ACTION_POINTER_DOWN");
				// Both pointer down and pointer up raise the count, so any multi-touch gesture
				// leaves it above zero until the next confirmed tap resets it.
				downCount ++;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				Log.d(TAG, "RDGE DRP Reader ************************* ACTION_POINTER_UP");
				downCount ++;
				break;
			default:
				break;
		}
		if (!handled) {
			handled = super.dispatchTouchEvent(ev);

			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					break;
				default:
					break;
			}
		}

		return handled;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Home and back first close every overlay; the key is consumed when the footer, text view
		// or article picker was visible, so one press closes them and a further press reaches the
		// default handling.
		switch (keyCode) {
			case KeyEvent.KEYCODE_HOME:
			case KeyEvent.KEYCODE_BACK:
				// a back key that closes something leaves the reader open
				boolean shown = footerView.isOpened() || textView.getVisibility() == View.VISIBLE
						|| selectArticleView.getVisibility() == View.VISIBLE;
				dimissAlertDialog();
				closeFooter();
				controlBar.closeAllDialogs();
                                hideTextPreview(true);
                                if (selectArticleView.getVisibility() == View.VISIBLE) {
                                    selectArticleView.setVisibility(View.GONE);
                                }
				if (shown)
					return true;
				break;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void addAppTask(BaseTask task) {
		taskManager.addTask(task);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rotation is ignored when the orientation is unchanged or new intents are being ignored;
		// otherwise every orientation-dependent view is updated and any failure is only logged.
		if (orientation == newConfig.orientation || ignoreNewIntents) return;

		orientation = newConfig.orientation;
		controlBar.adjustTabHeights(orientation);
		Log.v(TAG, "New Configuration " + newConfig.orientation);
		try {
			headerView.setOrientation(orientation);
			if (pages != null && pages.size() > 0) {
				contentProgress.setPagesCount(pages.size());
			}
			if (selectArticleView.getVisibility() == View.VISIBLE) {
				selectArticleView.setVisibility(View.GONE);
			}

			contentProgress.setOrientation(newConfig.orientation);

			headerView.setVisibility(orientation == Configuration.ORIENTATION_PORTRAIT ? View.VISIBLE
					: View.GONE);
			updateLayout();
			if (articlesGallery != null) {
				if (articlesGallery.getAdapter() != null) {
					((ArticlesAdapter) articlesGallery.getAdapter()).setOrientation(orientation);
	
					// Re-selecting the current article makes the gallery lay it out again with the
					// adapter's new orientation.
					articlesGallery.setSelection(articlesGallery.getSelectedItemPosition());
				}
			}
			footerView.requestLayout();

			// In text mode the footer and control bar dialogs are closed so they are not left in a
			// layout sized for the old orientation.
			if (textView.getVisibility() == View.VISIBLE) {
				Log.v(TAG, "Orientation change. articles are displayed. footer.isOpen? "
						+ footerView.isOpened());
				if (footerView.isOpened()) {
					footerView.close();
				}
				controlBar.closeAllDialogs();
			}
		} catch (Exception e) {
			Log.e(TAG, "failed to change configuration", e);
		}
	}

	/**
	 * Forces the article gallery to redraw its articles, doing nothing before the adapter is set.
	 */
	public void refreshArticlesUI() {
		if (articlesGallery != null && articlesGallery.getAdapter() != null) {
			ArticlesAdapter adapter = (ArticlesAdapter) articlesGallery.getAdapter();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onTabChanged(String tabId) {
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "********************************************** onPause");
		// The engine pauses before the activity does; all overlays close and the header mode
		// button is recomputed for the current page so the reader returns in page mode.
		if (mRDGEApp != null) {
			mRDGEApp.onPause();
		}
		
		super.onPause();
		
		dimissAlertDialog();
		closeFooter();
		if (controlBar != null) controlBar.closeAllDialogs();
		hideTextPreview(true);
		if (selectArticleView != null && selectArticleView.getVisibility() == View.VISIBLE) {
			selectArticleView.setVisibility(View.GONE);
		}
		if (curPageIndex >= 0 && pages != null && curPageIndex < pages.size()) {
			checkForTextIndicator(curPageIndex);
		}
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "********************************************** onStop");
		// Stopping shuts the engine down and nulls it, so the later onDestroy skips its own
		// shutdown and no more RDGE_LOAD_EPUB retries are scheduled.
		if (mRDGEApp != null) {
			mRDGEApp.onStop();
			mRDGEApp.shutdown();
			mRDGEApp = null;
		}
		super.onStop();
		
		dimissAlertDialog();
		closeFooter();
		controlBar.closeAllDialogs();
		hideTextPreview(true);
		if (selectArticleView != null && selectArticleView.getVisibility() == View.VISIBLE) {
			selectArticleView.setVisibility(View.GONE);
		}
		// The activity finishes on every stop, so leaving the reader always ends it.
		finish();
	}

	@Override
	protected void onStart() {
		// Bookmarks for the current ean are requested on each start unless new intents are being
		// ignored; the result returns as CMD_SET_BOOKMARKS.
		if (mRDGEApp != null) {
			mRDGEApp.onStart();
		}
		super.onStart();
		
		Log.d(TAG, "********************************************** onStart");

		if (!ignoreNewIntents) {
			Log.d(TAG, "Loading bookmarks");
			getBookmarkHandler().loadBookmarks(ean);
		}
	}

	/**
	 * Touch controller bound to this activity; it decides whether the scalable image is available,
	 * with no image when the footer is open or the text view is showing.
	 */
	public class TouchEventsController extends ImageViewTouchEventsController {

		public TouchEventsController(RDRPCommonActivity ctx) {
			super(ctx);
			
		}
		@Override
		public ImageViewTouch getScalableObject() {
			if (footerView.isOpened()
					|| textView.getVisibility() == View.VISIBLE) {
				return null;
			}

			return null;
		}
	}

	public void reportKpi(String event) {

	}

	/**
	 * Called when CMD_SET_PAGES arrives, after pages and the footer are filled and before
	 * bookmarks load and the engine load is queued.
	 */
	protected abstract void readLastReadingPoint();
	
	public float getCurrentCompositeViewZoom()
	{
		return currentCompositeViewScale;
	}

	/**
	 * Sets an absolute zoom around the view's centre and records it as the current zoom.
	 */
	public void setCompositeZoomTo(float scale)
	{
		currentCompositeViewScale = scale;
		contentGallery.getIPagesView().setScale(contentGallery.getWidth()/2, contentGallery.getHeight()/2, scale);
	}
	public void setCompositeZoomTo(float scale, float pivotX, float pivotY)
	{
		
        if (textView.getVisibility() == View.VISIBLE) {
                // don't scale the image when the text is shown
                return;
            }
		
		Log.d(TAG, "ZoomTo: scale " + scale +  " pivotX " + pivotX + " pivotY " + pivotY);
		if(contentGallery.getICarouselView().isOut()) {
			// the engine scales by the change from the zoom it shows
			contentGallery.getIPagesView().setScale(pivotX, pivotY, scale / currentCompositeViewScale);
			// Example: showing 2.0 and asked for 3.0, the engine gets 1.5 and the field becomes
			// 3.0; while the carousel is in, nothing is applied and the field keeps the last
			// applied zoom.
			currentCompositeViewScale = scale;
		}
	}

	/**
	 * Closes the engine's current content if the engine still exists; unlike openProduct, a
	 * failure here is not caught.
	 */
	protected void closeRDGEApp() {
		if (mRDGEApp != null) {
			mRDGEApp.closeContent();
		}
	}

	/**
	 * Event names passed through REPORT_USAGE_CMD to usageLog; their data strings join fields with
	 * semicolons, such as the ean followed by a page number.
	 */
	private class UsageTags {
		public static final String ARTICLE_VIEWED = "DrpReader__article_viewed";
		public static final String PRODUCT_OPENED = "DrpReader__product_opened";
		public static final String ARTICLE_OPENED =  "DrpReader__article_opened";
		public static final String ARTICLE_CHANGED = "DrpReader__article_changed";
		public static final String PAGE_TURNED = "DrpReader__page_turned";
		public static final String BOOKMARK_ADDED = "DrpReader__bookmark_added";
		public static final String BOOKMARK_REMOVED = "DrpReader__bookmark_removed";
		public static final String SIDELOAD_PRODUCT_OPENED = "DrpReader__sideload_product_opened";
		public static final String PRODUCT_CLOSED = "DrpReader__product_closed";
		public static final String ARTICLE_VIEW_LAUNCHED = "DrpReader__article_view_launched";
	}

	public enum Alert {REMOVE_ALL_BOOKMARKS};

	protected abstract void showErrorDialog(String message);

	protected void showAlertDialog(Alert id) {
		switch (id) {
			case REMOVE_ALL_BOOKMARKS:
				alertDialog.show();
				// The custom view is set after show, once the dialog has created its own layout,
				// so it replaces that layout instead of being overwritten by it.
				alertDialog.setContentView(removeAllBookmarksConfView);
				break;
		}
	}

	protected void dimissAlertDialog() {
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result for a request whose code is ERROR_CMD ends the reader.
		if (requestCode == ERROR_CMD) {
			finish();
		}
	}

	protected abstract void perfLogStart(Action action);
	protected abstract void perfLogStop();


	/**
	 * Central dispatcher for every command in the reader; any exception thrown while handling a
	 * message is logged and dropped, so one bad message cannot stop later ones.
	 */
	private class UIHandler extends Handler {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case IBookmarkHandler.CMD_SET_BOOKMARKS:
						if (!ignoreNewIntents) {
							// The new bookmark list replaces the old one, the icon is refreshed
							// for the current page, the control bar lists the bookmarks, and the
							// lock taken by a bookmark toggle is released.
							bookmarks = (ArrayList<Integer>) msg.obj;
							if (pages != null && curPageIndex >= 0 && curPageIndex < pages.size()) {
								Page page = pages.get(orientation == Configuration.ORIENTATION_PORTRAIT ? curPageIndex
										: (curPageIndex > 0 ? curPageIndex : curPageIndex));
								setBookmarkImg(page.getPageNumber());
							}

							controlBar.loadBookmarks(bookmarks, articles, pages);
							bookmarkLock = false;
						}
						break;
					case ParsingTask.CMD_SET_ARTICLES:
						Log.d(TAG, "Load magazine articles");
						articles = (ArrayList<Article>) msg.obj;
						if (articles != null) {
							articleProgress.setPagesCount(articles.size());
						}
						// The adapter is built with the low flag set and the current orientation.
						articlesGallery.setAdapter(
								createArticlesAdapter(path, articles, true, orientation));
						
						selectArticleView.setArticles(articles);
						controlBar.loadArticles(articles);
						break;
					// Pages drive the rest of loading: progress count, footer pages, restoring the
					// reading point, bookmark loading, then the engine load.
					case ParsingTask.CMD_SET_PAGES:
						pages = (ArrayList<Page>) msg.obj;
						if (pages != null && pages.size() > 0) {
							contentProgress.setPagesCount(pages.size());
						}
						Log.d(TAG, "Load magazine pages " + pages);
						
						footerView.loadPages(pages);
						
						readLastReadingPoint();
						
						
						if (getBookmarkHandler() !=null)
						{
							getBookmarkHandler().loadBookmarks(ean);
						}
						
						handler.sendEmptyMessage(RDGE_LOAD_EPUB);
						break;
					case ParsingTask.CMD_SET_TITLE:
						Log.d(TAG, "Set magazine title");
						headerView.setTitle((String) msg.obj);
						break;
					case RDGE_LOAD_EPUB:
						if (mRDGEInitialized) {
							// The engine needs an initial page, so the load is retried every 200
							// ms until something such as a GOTO_PAGE_CMD moves curPageIndex off
							// the sentinel.
							if(curPageIndex == UNOPENED_CURRENT_PAGE){
								Log.v(TAG, "RDGE_LOAD_EPUB don't have LRP yet. waiting 200ms");
								sendEmptyMessageDelayed(RDGE_LOAD_EPUB, 200);
								break;
							}
							
							Log.d(TAG, "RDGE_LOAD_EPUB msg " + latestFile);
							
							final ContentDescriptor cDesc;

							
							
							// One descriptor entry per page, each carrying the page's hi-res image
							// and thumbnail; with no pages the content holds zero entries.
							final int numPages = pages != null ? pages.size() : 0;
				        	
				        	cDesc = new ContentDescriptor(latestFile, numPages);

				        	for (int page = 0; page < numPages; page++)
				           	{
				        		ContentDescriptor.PageURIs pageUris = new ContentDescriptor.PageURIs();
				        		cDesc.mPageURIs[page] = pageUris;
                            String pageUrl = pages.get(page).getImage();
                            pageUris.mHiResURI = pageUrl;
                            pageUris.mThumbnailURI = pages.get(page).getThumbnail();
				           	}
				        	
				        	final ContentLoadDescriptor desc = new ContentLoadDescriptor(cDesc);
				        	// An out-of-range reading position starts at page 0: with 3 pages, a
				        	// curPageIndex of 5 becomes 0.
				        	desc.mInitialPageIndex = (curPageIndex >= 0 && curPageIndex < numPages)? curPageIndex : 0;
				        	
				        	Log.v(TAG, "curPageIndex = " + curPageIndex + "; desc.mInitialPageIndex = " + desc.mInitialPageIndex + " pageCount: " + numPages);
				        	
				        	// The callback records whether loading succeeded; only then is the
				        	// pages view shown and a relayout posted.
				        	mRDGEApp.loadContent(desc, new ICallback<Boolean>() {
								@Override
								public void callback(Boolean result) {
									Log.v(TAG, "RDGE_OPEN completed: " + result +" curPageIndex: " + curPageIndex);
									mIsDRPLoaded  = result;
									if(mIsDRPLoaded){
										contentGallery.getIPagesView().show();
										contentGallery.post(new Runnable() {
											public void run() {
												contentGallery.forceLayout();
											}
										});
									}
								}
							});
							
						}
						else 
						{
							// Before the context exists the load is retried every 200 ms, but only
							// while the engine object exists, so retries stop after onStop shuts
							// it down.
							if (mRDGEApp != null) {
								// If not init'd, wait for a bit before trying to load pages.
								Log.v(TAG, "RDGE_LOAD_EPUB not yet initialized. waiting 200ms");
								sendEmptyMessageDelayed(RDGE_LOAD_EPUB, 200);
							}
						}
						
						break;
					// A page update falls through into the page-changed handling.
					case PAGE_UPDATE_CMD:
						int pageIndex = ((Integer)msg.obj).intValue();
						onContentPageSelected(pageIndex);
						// a page update is also reported as a page turn
					case PAGE_CHANGED_EVENT:
						int position = -1;
						if (contentGallery != null) {
							performPrefetchContent(position);
						}
						handler.obtainMessage(REPORT_USAGE_CMD,
								new UsageData(UsageTags.PAGE_TURNED, ean + ";;" + position)).sendToTarget();
						break;

					
					// Jumps to a page by index: an out-of-range index or missing pages does
					// nothing, a different page updates curPageIndex and the engine, and the
					// footer is closed in every valid case.
					case GOTO_PAGE_CMD:
                        System.out.println("GOTO_PAGE_CMD = " + msg.obj + " mRDGEInitialized? " + mRDGEInitialized);
                        
						int gotoPage = ((Integer) msg.obj).intValue();
						if (gotoPage >= 0 && pages != null && gotoPage < pages.size()) {
							Log.d(TAG, "Go to page: " + gotoPage);
							if(loadingStartTime!=0)
							Log.i(TAG,"magazine loading time: "+ (System.currentTimeMillis() - loadingStartTime) + "ms");
							
							if (gotoPage != curPageIndex) {

								if (contentGallery.getVisibility() == View.VISIBLE) {
									perfLogStart(Action.GO_TO_PAGE);
								}
								curPageIndex = gotoPage;

								if (mRDGEInitialized) {
									Log.v(TAG, "goto page mRDGE init?" + mRDGEInitialized);
									if (mIsDRPLoaded) {
										contentGallery.getIPagesView().setPage(curPageIndex, false);
										// An arg1 of 1 also makes the pages view visible after the
										// jump.
										if(msg.arg1 == 1) contentGallery.getIPagesView().show();
									}
								}
				
								handler.obtainMessage(PAGE_UPDATE_CMD, curPageIndex).sendToTarget();

								// Leaving text mode after a jump fades the text view out and
								// returns to the page images.
								hideTextPreview(false);
							}
							closeFooter();

							// An invisible content view is revealed on the first valid jump, which
							// also ends the performance measurement for it.
							if (contentGallery.getVisibility() == View.INVISIBLE) {
								contentGallery.setVisibility(View.VISIBLE);
								perfLogStop();
							}
						}
						break;

					// The target page travels in arg1 rather than obj.
					case TEXTVIEW_GOTO_PAGE_CMD:
						int textviewGotoPage = msg.arg1;
						performGotoPage(textviewGotoPage);
						break;
					// Picks an article only while the picker is visible, so a late selection after
					// the picker closed is ignored.
					case SelectArticleView.SELECT_ARTICLE_CMD:
						Log.d("TRACE", "SELECT_ARTICLE_CMD");
						if (selectArticleView.getVisibility() == View.VISIBLE) {
							showArticle(((Page.ArticleLink) msg.obj).getIndex());
						}
						break;

					case HIDE_TOOLBAR_CMD:
						closeFooter();
						break;

					case PageGallery.ON_CONTENT_SCROLLED:
                        if (!footerView.isOpened()) {
                            contentProgress.setCurPage(orientation == Configuration.ORIENTATION_PORTRAIT ?
                                 curPageIndex : curPageIndex > 0 ? curPageIndex : curPageIndex);
                            contentProgress.show();
                        }
						break;
					case PageGallery.ON_FLING_EVENT:
						break;

		case FooterView.ON_FOOTER_OPENED_CMD:
			contentProgress.hide();
			break;

		case ERROR_CMD:
			showErrorDialog((String) msg.obj);
			break;

		case REPORT_USAGE_CMD:
			UsageData data = (UsageData) msg.obj;
			usageLog(data.event, data.data);
			break;

		case HIDE_TEXT_PREVIEW:
			hideTextPreview(false);
			break;
                // Switching to text mode first closes the footer and picker; if the picker was not
                // open the article preview is chosen for the current page, otherwise the header is
                // reset so the tap just closes the picker.
                case HeaderView.MODE_CHANGED_CMD:
                    boolean showTextPreview = msg.arg1 == HeaderView.TEXT_MODE;
                    if (showTextPreview) {
                        boolean isSelectArticleVisible = selectArticleView.getVisibility() == View.VISIBLE;
					
					pageClicked(false);
                                        if (!isSelectArticleVisible) {
                                            showTextPreview(curPageIndex);
                                        } else {
                                            headerView.setTextMode(false);       
                                        }
                    } else {
                        hideTextPreview(false);
                    }
                    break;
		// Toggles the bookmark on the current page (or, in text mode, on the selected article's
		// first page); the lock is released at once on every path that changes nothing.
		case HeaderView.BOOKMARK_STATE_CHANGED_CMD:
			if (!bookmarkLock) {
			bookmarkLock = true;
			boolean addBookmark = msg.arg1 == HeaderView.BOOKMARKED;
			int pagePosition = -1;
			if (!isTextMode()) {
				pagePosition = curPageIndex;
			}
			else
			{
				if (articles != null && articlesGallery != null &&
					articlesGallery.getSelectedItemPosition() >= 0 &&
					articlesGallery.getSelectedItemPosition() < articles.size()) {
					Article article = articles.get(articlesGallery.getSelectedItemPosition());
					pagePosition = article.getPages().get(0);
				}
			}

			if(pages != null && pagePosition >= 0 && pagePosition < pages.size())
			{
				Page page = pages.get(orientation == Configuration.ORIENTATION_PORTRAIT ? pagePosition
						: (pagePosition > 0 ? pagePosition : pagePosition));
				// Removing acts only if the page is bookmarked and adding only if it is not, so
				// repeated toggles in the same state do nothing.
				if (!addBookmark) {
					if (isCurrentPageBookmarked(page.getPageNumber())) {
						bookmarks.remove(Integer.valueOf(pagePosition));
						getBookmarkHandler().removeBookmark(page.getPageNumber(), ean);
						if (!getParameters().asyncBookmarksUpdate()) {
							handler.obtainMessage(IBookmarkHandler.CMD_SET_BOOKMARKS,
								bookmarks).sendToTarget();
						}
						if (bookDna != 1) {
							handler.obtainMessage(REPORT_USAGE_CMD, 
								new UsageData(UsageTags.BOOKMARK_REMOVED,
								ean + ";" + page.getPageNumber())).sendToTarget();
						}
					}
					else
					{
						bookmarkLock = false;
					}
				} else {
					if (bookmarks != null && !isCurrentPageBookmarked(page.getPageNumber())) {
						bookmarks.add(Integer.valueOf(pagePosition));
						getBookmarkHandler().addBookmark(page.getPageNumber(), bookDna, ean);
						if (!getParameters().asyncBookmarksUpdate()) {
							handler.obtainMessage(IBookmarkHandler.CMD_SET_BOOKMARKS,
								bookmarks).sendToTarget();
						}
						if (bookDna != 1) {
							handler.obtainMessage(REPORT_USAGE_CMD,
								new UsageData(UsageTags.BOOKMARK_ADDED,
								ean + ";" + page.getPageNumber())).sendToTarget();
						}
					}
					else
					{
						bookmarkLock = false;
					}
				}
				
			}
			else
			{
				bookmarkLock = false;
			}
		}
		break;
	// The message carries a position in the bookmark list, not a page index: with bookmarks [4,
	// 9], index 1 jumps to page 9 and slides the carousel out.
	case ControlBarHolder.GO_TO_BOOKMARK_CMD:
		((IRDRPReaderApp) getApplication()).setDirty(true);
		Integer index = (Integer) msg.obj;
		if (selectArticleView.getVisibility() == View.VISIBLE) {
			selectArticleView.setVisibility(View.GONE);
		}
		if (index >= 0 && index < bookmarks.size()) {
			int newPageIndex = bookmarks.get(index);
			hideTextPreview(true);
			if (newPageIndex != curPageIndex) {
			curPageIndex = newPageIndex;

			if ( mIsDRPLoaded ){
				contentGallery.getIPagesView().setPage(newPageIndex, false);
				contentGallery.getICarouselView().moveOut(true);
			}

			
			handler.obtainMessage(PAGE_UPDATE_CMD, curPageIndex).sendToTarget();
			}
		}
		break;
	// Without a table of contents the jump goes to the article's first page; with one, the entry's
	// chapterNo is parsed as a page index, and a value that does not parse is caught and logged by
	// the handler.
	case ControlBarHolder.GO_TO_ARTICLE_CMD:
		((IRDRPReaderApp) getApplication()).setDirty(true);
		Integer articleIndex = (Integer) msg.obj;
		hideTextPreview(true);
		if (toc == null) {
			if (articleIndex >= 0 && articleIndex < articles.size()) {
				int newPageIndex = articles.get(articleIndex).getPages().get(0);

			if (newPageIndex != curPageIndex) {
				curPageIndex = newPageIndex;
				if (mIsDRPLoaded) {
					contentGallery.getIPagesView().setPage(newPageIndex, false);
				}
				handler.obtainMessage(PAGE_UPDATE_CMD, curPageIndex).sendToTarget();
			}
			}
		}else {
			if (articleIndex >= 0 && articleIndex < toc.size()) {
				int newPageIndex = Integer.parseInt(toc.get(articleIndex).chapterNo);

				if (newPageIndex != curPageIndex) {
					curPageIndex = newPageIndex;
					if (mIsDRPLoaded) {
						contentGallery.getIPagesView().setPage(newPageIndex, false);
					}
					handler.obtainMessage(PAGE_UPDATE_CMD, curPageIndex).sendToTarget();
				}
			}
		}
		break;

	case FooterView.ON_FOOTER_CLOSED_CMD:
		controlBar.closeAllDialogs();
		break;
	case ControlBarHolder.REMOVE_ALL_BOOKMARKS_CMD:
		showAlertDialog(Alert.REMOVE_ALL_BOOKMARKS);
		break;
	// Re-selecting the current article redraws it with the new settings.
	case ISettings.SETTINGS_CHANGED_CMD:
		articlesGallery.setSelection(articlesGallery.getSelectedItemPosition(), false);
		break;
	case ParsingTask.CMD_SET_TOC:
		toc = (TableOfContent) msg.obj;
		controlBar.loadArticles(toc);
		break;
	case SHOW_TOOLBAR_CMD:
		pageClicked(true);
		break;
			// Each footer button toggles its control-bar panel, closing all other panels first so
			// only one is open; the find button does nothing here and an unknown button closes the
			// footer.
			case FooterView.CONTROL_BUTTON_CLICKED_CMD:
                            switch(msg.arg1){
                                case FooterView.CONTENT_BUTTON:
                                    if (controlBar.isNavbarShown()) {
                                        controlBar.closeAllDialogs();
                                    } else {
                                        controlBar.closeAllDialogs();
                                        controlBar.showNavbar();
                                    }
                                    break;
                                case FooterView.FIND_BUTTON:
                                    break;
                                case FooterView.TEXT_BUTTON:
                                    if (controlBar.isTextOptionsShown()) {
                                        controlBar.closeAllDialogs();
                                    } else {
                                        controlBar.closeAllDialogs();
                                        controlBar.showTextOptions();
                                    }
                                    break;
                                case FooterView.BRIGHTNESS_BUTTON:
                                    if (controlBar.isBrightnessViewShown()) {
                                        controlBar.closeAllDialogs();
                                    } else {
                                        controlBar.closeAllDialogs();
                                        controlBar.showBrightnessView();
                                    }
                                    break;
                                default:
                                    closeFooter();
                                    break;
                            }
                            break;

		// Codes not handled here go to the subclass.
		default:
			handleUIMessage(msg);
			break;
		}

	} catch (Exception e) {
		Log.e(TAG, "failed to process command", e);
	}

	}
}

	protected abstract void handleUIMessage(Message msg);
	protected abstract void usageLog(String event, String data);

	void setFPS(float fps){}

	boolean autoScroll(){return false;}

	/**
	 * Default scale detector; overridable so a subclass can supply a different one.
	 */
	public IScaleGestureDetector createScaleGestureDetector() {
		return  new BasicScaleGestureDetector();
	}

	protected abstract IBookmarkHandler getBookmarkHandler();
	
	public abstract ISettings getSettings();	

	public abstract IParameters getParameters();

	/**
	 * Serves local requests made under the loopback address prefix: the content type comes from
	 * the URL's ending, asset paths are read from the app's assets and everything else from
	 * ContentReader; any other URL, unknown type or failed read gets an empty response.
	 */
	public PluginData getPluginData(String url, Map<String, String> headers) {
		
		Log.v(TAG, "Process url: " + url);
		
		PluginData pluginData;
		if (url.startsWith("http://127.0.0.1/"))
		{
			String contentType;
			// Endings are compared without a dot except for tiff, so any URL ending in those
			// letters matches; a request for a page ending in "xml" is served as UTF-8 HTML.
			if (url.endsWith("css")) contentType = "text/css";
			else if (url.endsWith("gif")) contentType	= "image/gif";
			else if (url.endsWith("png")) contentType	= "image/png";
			else if (url.endsWith("jpg")) contentType	= "image/jpeg";
			else if (url.endsWith("xml")) contentType	= "text/html; charset=utf-8";
			else if (url.endsWith("js")) contentType = "text/javascript";
			else if (url.endsWith(".tiff")) contentType	= "image/tiff";
			else {
				Log.e(TAG, "Unknown content type, text/html will be used by default");
				return createEmptyPluginData("text/html");
			}

			InputStream in;
			long length;

			try {
				
				// Everything after the asset marker names the asset, and its length is taken from
				// available() on the opened stream.
				int pos = url.indexOf("/android_asset/");
				if (pos != -1) {
					String assetName = url.substring(pos + "/android_asset/".length(), url.length());
					Log.w(TAG, "Loading asset: " + assetName);
					in = getAssets().open(assetName);
					length = in.available();
				}
				else {
					// With the prefix removed, the rest is the path inside the content; for
					// example a request for styles/a.css reads styles/a.css from ContentReader
					// with its reported size.
					String baseUrl = url.replace("http://127.0.0.1/", "");
					in = ContentReader.getInstance().get(baseUrl);
					length = ContentReader.getInstance().getSize(baseUrl);
				}
				
			} catch (Exception e) {
				Log.e(TAG, "failed to process request, url: " + url, e);
				return createEmptyPluginData("text/html");
			}

			// A null stream from the reader also yields the empty response, so the caller always
			// gets data with status 200.
			if (in == null) {
				Log.e(TAG, "failed to process request, url: " + url);
				pluginData = createEmptyPluginData("text/html");
			} 
			else {
				Map<String, String[]> response = buildHeaders(length, contentType);
				pluginData = new PluginData(in, length, response, 200);
				
			}
		}
		else {
			pluginData = createEmptyPluginData("text/html");
		}
		return pluginData;
	}
	
	/**
	 * Wraps the bytes of a fixed string in a stream and reports their count as Content-Length, so
	 * failed lookups still return a well-formed response.
	 */
	private PluginData createEmptyPluginData(String mimeType) {
		
		String html = "";
		byte[] bytes = html.getBytes();
		Map<String, String[]> response = buildHeaders(bytes.length, mimeType);
		
		return new PluginData(new ByteArrayInputStream(bytes), bytes.length, response, 200);
	}

	private Map<String, String[]> buildHeaders(long length, String contentType) {

		Map<String, String[]> headers = new HashMap<String, String[]>();
		addHeader(headers, "Content-Type", contentType);
		addHeader(headers, "Content-Length", length);
		return headers;
	}

	/**
	 * Headers are keyed by lower-cased name while the pair keeps the original name and the value's
	 * string form, for example "content-length" mapping to {"Content-Length", "1024"}.
	 */
	private void addHeader(Map<String, String[]> headers, String name, Object val) {

		String k = name.toLowerCase();
		String[] kv = new String[] { name, val.toString() };
		headers.put(k, kv);
	}

	public CacheResult service(String url, Map<String, String> headers) {
		return null;
	}

}
