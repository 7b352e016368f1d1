/*
 * A word lookup panel: a search field, three source buttons and a WebView for results. Source
 * clicks and the keyboard search action are forwarded to a LookupActionInterface. Only the
 * constructor that takes one sets it before init, so only that constructor wires the three
 * buttons. The search field shows a clear icon while it holds text and clears when its right end
 * is tapped. A tap on the root frame outside the inner views hides the whole panel.
 */
package com.bn.nook.reader.commonui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LookupView extends RelativeLayout implements View.OnClickListener {
	private static final String TAG = LookupView.class.getSimpleName();
	private ImageView mGoogleButton;
	private ImageView mWikiButton;
	private ImageView mDictionaryButton;
	private EditText searchBox;
	private Drawable mSearchBoxLeftDrawable, mSearchBoxRightDrawable;
	private WebView mWebView;
	private Context mContext;
	private String mLookupWord;
	private LookupActionInterface mActionContext;
	private FrameLayout mLookupRootView;
	/**
	 * Width in pixels of the tap zone at the field's right end that clears the text.
	 */
	private static int SEARCH_CLOSE_MARGIN = 50;
	private static final String DEFAULT_FONT = "ascender_sans";

	public LookupView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	/**
	 * mActionContext is set before init, which is what makes init attach the button listeners.
	 */
	public LookupView(LookupActionInterface context) {
		super(context.getContext());
		mContext = context.getContext();
		mActionContext = context;
		init();
	}

	public LookupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		View.inflate(this.getContext(), R.layout.lookup_layout, this);
		mGoogleButton = (ImageView) findViewById(R.id.lookup_button_google);
		mWikiButton = (ImageView) findViewById(R.id.lookup_button_wiki);
		mDictionaryButton = (ImageView) findViewById(R.id.lookup_button_dictionary);
		searchBox = (EditText) findViewById(R.id.lookup_edit_field);
		mSearchBoxLeftDrawable = mContext.getResources().getDrawable(
		        R.drawable.find_search);
		mSearchBoxRightDrawable = mContext.getResources().getDrawable(
		        R.drawable.find_button_search_text_close);
		mWebView = (WebView) findViewById(R.id.lookup_webview);
		mLookupRootView = (FrameLayout) findViewById(R.id.lookup_layout_root);
		mWebView.getSettings().setStandardFontFamily(DEFAULT_FONT);
		mWebView.getSettings().setDefaultFontSize(20);
		// Giving the WebView and the main layout a click listener makes them clickable. Taps on
		// them are consumed there and fall into onClick's default case, so they do not reach the
		// root's hide listener.
		mWebView.setOnClickListener(this);
		((LinearLayout) findViewById(R.id.lookup_layout_main))
		        .setOnClickListener(this);
		mLookupRootView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibility(GONE);
			}
		});
		// With the other constructors this is null, so the buttons get no listener.
		if (mActionContext != null) {
			mGoogleButton.setOnClickListener(this);
			mWikiButton.setOnClickListener(this);
			mDictionaryButton.setOnClickListener(this);
		}
		// The dictionary button starts selected.
		mDictionaryButton.setSelected(true);

		searchBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Non-empty text shows the close icon on the right. Empty text leaves only the
				// left search icon.
				if (s.toString().length() != 0) {
					searchBox.setCompoundDrawablesWithIntrinsicBounds(
					        mSearchBoxLeftDrawable, null, mSearchBoxRightDrawable,
					        null);
				} else {
					searchBox.setCompoundDrawablesWithIntrinsicBounds(mSearchBoxLeftDrawable,
					        null, null, null);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		/* Search processor */
		searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textField, int actionId,
					KeyEvent event) {

				// The keyboard's search action triggers the same dictionary lookup as the
				// dictionary button. Returning false keeps the editor's default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH && mActionContext != null) {
					mActionContext.processOnDictionaryButtonClick();
				}

				return false;
			}
		});

		/* Search box clear button */
		searchBox.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Uses the measured width. For a width of 400, a press with x above 350 clears the
				// field. Returning false still lets the EditText handle the touch.
				int width = searchBox.getMeasuredWidth();

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (event.getX() > width - SEARCH_CLOSE_MARGIN) {
						searchBox.setText("");
					}
				}

				return false;
			}
		});

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onClick(View v) {
		// Each case checks mActionContext again, since a view may be registered without one.
		int id = v.getId();
		switch (id) {
			case R.id.lookup_button_google:
				if (mActionContext != null) {
					mActionContext.processOnGoogleButtonClick();
				}
			break;

			case R.id.lookup_button_wiki:
				if (mActionContext != null) {
					mActionContext.processOnWikiButtonClick();
				}
			break;

			case R.id.lookup_button_dictionary:
				if (mActionContext != null) {
					mActionContext.processOnDictionaryButtonClick();
				}
			break;

			default:
			break;

		}

	}

	public WebView getLookupWebView() {
		return mWebView;
	}

	/**
	 * setText also fires the TextWatcher, so the close icon updates for the new word.
	 */
	public void setLookupWord(String word) {
		searchBox.setText(word);
	}

	public EditText getLookupEditText() {
		return searchBox;
	}
}
