package com.bn.nook.reader.commonui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 
 * <b>Package:</b> com.bn.nook.reader.commonui <br>
 * <b>Class: </b> CNPNavbarView <br>
 */
public class CNPNavbarView extends RelativeLayout implements
		View.OnClickListener {

	private LinearLayout mCNPNavbar;
	private Context mContext;

	/**
	 * Instantiates a new cNP navbar view.
	 * 
	 * @param context
	 *            the context
	 */
	public CNPNavbarView(Context context) {
		super(context);
		mContext = context;
		InflateView();
	}

	/**
	 * Instantiates a new cNP navbar view.
	 * 
	 * @param context
	 *            the context
	 * @param att
	 *            the att
	 */
	public CNPNavbarView(Context context, AttributeSet att) {
		super(context, att);
		mContext = context;
		InflateView();
	}

	/**
	 * The layout is inflated with attachToRoot true, so its children become children of this view.
	 * The FrameLayout params match the cast made in ControlBarHolder.adjustTabHeights.
	 */
	private void InflateView() {
		LayoutInflater li;
		li = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.cnp_navbar_layout, this, true);
		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));

		// This must follow inflation, because findViewById finds nothing before the layout is
		// attached.
		initViews();

		// Setting a listener makes the bar clickable. Taps on it are consumed by the empty onClick
		// and never reach views behind it.
		setOnClickListener(this);

	}

	private void initViews() {
		mCNPNavbar = (LinearLayout) findViewById(R.id.cnp_navbar);

	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

	}
	
}
