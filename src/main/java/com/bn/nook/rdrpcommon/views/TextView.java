/*
 * A FrameLayout with only the two standard constructors; it adds no behaviour, so its children lay
 * out as in any frame.
 */
package com.bn.nook.rdrpcommon.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The text mode frame: it holds the articles gallery and the article progress, and is shown and
 * hidden as one.
 */
public class TextView extends FrameLayout {

	public TextView(Context context) {
		super(context);
	}

	public TextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
