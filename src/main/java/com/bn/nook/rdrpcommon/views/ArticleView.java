package com.bn.nook.rdrpcommon.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.PluginData;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.bn.nook.rdrpcommon.Constants;
import com.bn.nook.rdrpcommon.R;
import com.bn.nook.rdrpcommon.RDRPCommonActivity;
import com.bn.nook.rdrpcommon.model.ArticleLastReadingPoint;
import com.bn.nook.reader.commonui.TypefaceInfo;

import java.util.List;

/**
 * Displays a single portion of text, typically the desired content of what is 
 * visible in a single glance.
 */
public class ArticleView extends FrameLayout {
	/** The logcat TAG. */
	protected static final String TAG = "AF/DRP/"
			+ ArticleView.class.getSimpleName();
	/** Captures all the touch events. */
	private ArticlesTouchListener articlesTouchListener = new ArticlesTouchListener();
	/** Handles Web View input actions, history, and input state. */
	private WebView webView;
	/**  Container of all the things that go in a popup/overlay. */
	private View frame;
	/** The popup mode close button. */
	private View closeButton;
	/** The activity which created this article view. */
	private RDRPCommonActivity context;
	/**  The callback that I can use to affect data. */
	private IArticleViewCallback articleViewCallback;

	/** An Interface responding to article clicks. */
	public interface IArticleViewCallback {
		/** Fires when the web view is tapped. */
		public void webviewClicked();
		
		/** Fires when the article should be closed. */
		public void onClose();
		
		/** 
		 * Returns how many times loading the given url has failed.
		 */
		public int getFailedCount(String tag);
		
		/** Increases the failure count of the given url. */
		public void incrementFailedCound(String tag);

		/**
		 * A null result means no point is stored for this tag yet; the touch handler then creates
		 * one and stores it with putPoint.
		 */
		public ArticleLastReadingPoint getPoint(String tag);
		public void putPoint(String tag, ArticleLastReadingPoint point);
	};
	
	// //////////////// Constructors ///////////////////
	/** Constructor.
	 * @param context Activity which created the article view.
	 */
	public ArticleView(final RDRPCommonActivity context) {
		super(context);
		this.context = context;
		// context is assigned before init() because init() reads the typeface list and settings
		// from it.
		init();
	}

	/** Constructor.
	 * @param context Activity which created the article view.
	 * @param aSet The view attributes.
	 */
	public ArticleView(final RDRPCommonActivity context, final AttributeSet aSet) {
		super(context, aSet);
		this.context = context;
		init();
	}
	/** Constructor.
	 * @param gActivity The view context.
	 * @param aSet The view attributes.
	 * @param defStyle The default style.
	 */
	public ArticleView(final Context gActivity, final AttributeSet aSet,
			final int defStyle) {
		super(gActivity, aSet, defStyle);
		this.context = (RDRPCommonActivity) gActivity;
		init();
	}
	// //////////////// End Constructors ///////////////

	/** Inflates the view. */
	private void init() {
		frame = inflate(getContext(), R.layout.article_view, this);
		
		View closeBtn= frame.findViewById(R.id.popup_menu_close_button);
		
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				// Requires initialize() to have set the callback before the first click.
				articleViewCallback.onClose();
			}			
		});
		
		this.closeButton = closeBtn;
		
		WebView webview = (WebView) frame
				.findViewById(R.id.web_view);

		webview.setWebViewClient(new WebViewClient() /*Prevent following links*/{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the WebView on its current content instead of following any
				// link.
				return true;
			}
			
			@Override
			public void onPageFinished(final WebView view, String url) {
				// 400 ms after loading finishes, the view is made visible if it was hidden, and
				// requestLayout gets it measured.
				view.postDelayed(new Runnable(){

					@Override
					public void run() {
						if (view.getVisibility() != View.VISIBLE) {
							view.setVisibility(View.VISIBLE);
							view.requestLayout();
						}
					}},400);
			}

			@Override
			public void onLoadResource(WebView view, String url) {

				super.onLoadResource(view, url);
			}

			// The article's css and images come from the periodical, as the UrlInterceptRegistry
			// served them before the WebView stopped asking it.
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
				String url = request.getUrl().toString();
				if (!url.startsWith("http")) {
					return null;
				}
				PluginData data = context.getPluginData(url, request.getRequestHeaders());
				return new WebResourceResponse(data.getHeaders().get("content-type")[1], null, data.getInputStream());
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				super.onPageStarted(view, url, favicon);
				// pauseTimers is process-wide; it pauses JavaScript timers of every WebView, not
				// just this one.
				view.pauseTimers();
			}

			@Override
			public void onReceivedError(final WebView view, int errorCode,
					String description, final String failingUrl) {
				Log.v(TAG, "onReceivedError: " + failingUrl + " " + errorCode +" -- " + description);
				// If there was an error, lets try again.
				if (articleViewCallback.getFailedCount(failingUrl) < Constants.RETRY_COUNT) {
					articleViewCallback.incrementFailedCound(failingUrl);
					view.postDelayed(new Runnable(){

						@Override
						public void run() {
							view.loadUrl(failingUrl);
						}}, 100);
				}
			}
		});

		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		webview.getSettings().setRenderPriority(
				WebSettings.RenderPriority.HIGH);

		webview.setHorizontalScrollBarEnabled(false);
		webview.setVerticalScrollBarEnabled(false);
		webview.setFocusableInTouchMode(false);
		webview.setFocusable(false);
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.setVerticalScrollbarOverlay(true);

		
		List<TypefaceInfo> typefaces = context.getParameters().
			getAvaialbaleTypefaces();
		// Typeface ids are 1-based; id 1 selects the first available typeface.
		TypefaceInfo typeface = typefaces.get(context.getSettings().getTypefaceId()-1);
		webview.getSettings().setStandardFontFamily(typeface.name);
		int fontSize = Constants.FONT_SIZE[context.getSettings().getFontSize()-1];
		webview.getSettings().setDefaultFontSize(fontSize);
		
		webView = webview;
	}

	/** Required for the ArticleView to get its callbacks.
	 * @param callback The thing which will respond to information
	 * queries from the ArticleView.
	 */
	public void initialize(IArticleViewCallback callback) {
		this.articleViewCallback = callback;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean didReceive = super.dispatchTouchEvent(ev);
		// The children see the event first; the touch listener always runs too, and either one
		// consuming it makes the result true.
		return articlesTouchListener.onTouch(frame, ev) || didReceive;
	}

	/** Responds to taps and records the article's scroll position. */
	private class ArticlesTouchListener extends GestureDetector.SimpleOnGestureListener
			implements OnTouchListener {
		/** The current view being touched. */
		View downView = null;
		/** The object responsible for converting touches to gestures. */
		private GestureDetector gestures = new GestureDetector(this);
		/** optimization: just 1 hit rect, reused and re-dimensioned.*/
		private Rect hit = new Rect();

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Every event goes to the gesture detector first so onSingleTapConfirmed sees the
			// whole sequence.
			boolean consumed = gestures.onTouchEvent(event);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				closeButton.getHitRect(hit);
				// A negative inset grows the rect by 10 px on each side, so touches just outside
				// the close button still count as hits.
				hit.inset(-10, -10);
				if (hit.contains((int)event.getX(), (int)event.getY())) {
					downView = closeButton;
					// This skips consumed = true, so a down on the close button returns only what
					// the gesture detector reported.
					break;
				}
				
				webView.getHitRect(hit);
				if (hit.contains((int)event.getX(), (int)event.getY())) {
					downView = webView;
				} else {
					downView = v;
				}

				// Claiming ACTION_DOWN makes dispatchTouchEvent return true, so the parent keeps
				// delivering the rest of the gesture.
				consumed = true;
				break;
			case MotionEvent.ACTION_MOVE:
				// The scrollbar shows only while dragging inside the web view and is hidden again
				// on release.
				if (downView instanceof WebView) {
					downView
							.setVerticalScrollBarEnabled(true);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				if (downView == webView) {
					final WebView webview = webView;
					if (webview.isVerticalScrollBarEnabled()) {
						webview.setVerticalScrollBarEnabled(false);
					}
					// The web view's tag is the key for reading points; with no tag, no position
					// is saved.
					if (webview != null && webview.getTag() != null) {
						ArticleLastReadingPoint point = articleViewCallback
								.getPoint((String) webview.getTag()
								);
						// An existing point is updated in place; only a missing one is created and
						// stored.
						if (point != null) {
							point.setScrollY(
									webview.getScrollY());
						} else {
							point = new ArticleLastReadingPoint(
									webview.getScrollY());
							articleViewCallback.putPoint((String) webview
							.getTag(),point);
						}
					}
				}
				break;
			}
			return consumed;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// The parent must be a PageGallery, or the cast throws. Taps are ignored while
			// detached or while the gallery is scrolling.
			PageGallery gallery = (PageGallery) frame.getParent();
			
			if (gallery == null || gallery.isScrolling()) {
				return false;
			}
			
			// Taps on the web view go to webviewClicked; taps anywhere else, including the close
			// button, close the article.
			if (downView instanceof WebView) {
				articleViewCallback.webviewClicked();
			} else {
				articleViewCallback.onClose();
			}
			return true;
		}
	}
}
