/*
 * Inflates the confirmation layout into itself, fills in the title and body from the constructor,
 * and exposes both buttons. A caller sets one click listener for both buttons and compares the
 * clicked view's id with getOkButtonId to tell go from cancel.
 */
package com.bn.nook.reader.commonui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The content of a confirmation dialog: a title, a body text and a go and a cancel button. Both
 * buttons report to the one listener, which tells them apart by id.
 */
public class ReaderCommonConfView extends LinearLayout {
	private TextView mTitle;
	private TextView mBody;
	private Button mGoButton;
	private Button mCancelButton;

	public ReaderCommonConfView(Context context, String title, String body) {
		super(context);
		setOrientation(VERTICAL);
		View.inflate(context, R.layout.common_conf_dialog, this);
		mTitle = (TextView) findViewById(R.id.common_conf_title);
		mBody = (TextView) findViewById(R.id.common_conf_body);
		mGoButton = (Button) findViewById(R.id.common_conf_button_go);
		mCancelButton = (Button) findViewById(R.id.common_conf_button_cancel);
		mTitle.setText(title);
		// The body goes through setBodyText, so the same method can replace it later.
		setBodyText(body);
	}

	public Button getGoButton() {
		return mGoButton;
	}

	public Button getCancelButton() {
		return mCancelButton;
	}

	public int getOkButtonId() {
		return R.id.common_conf_button_go;
	}

	/**
	 * Shows the drawable at the left of the title.
	 */
	public void setTitleImageResId(int resId) {
		// Passing 0 for the other three sides leaves them without a drawable, and passing 0 as
		// resId removes the title image.
		mTitle.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
	}

	public void setBodyText(String body) {
		mBody.setText(body);
	}

	public void setButtonOnclickListener(View.OnClickListener listener) {
		mGoButton.setOnClickListener(listener);
		mCancelButton.setOnClickListener(listener);
	}
}
