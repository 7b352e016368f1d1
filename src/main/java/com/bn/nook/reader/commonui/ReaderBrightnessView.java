/*
 * A brightness panel whose seek bar controls the hosting activity's window brightness. Its Context
 * must be an Activity, or init's cast throws. The bar starts at the window's own level, or at the
 * stored system level when the window follows the system. Each progress change rewrites the window
 * attributes. Releasing the bar also stores the progress as the system brightness through
 * BrightnessSettings. The window LayoutParams are read once in init and then edited and written
 * back on every change.
 */
package com.bn.nook.reader.commonui;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

public class ReaderBrightnessView extends FrameLayout implements
		View.OnClickListener {

	private SeekBar mSeekBar;
	private Context mContext;
	private WindowManager.LayoutParams mWindowBrightnessLp;

	public ReaderBrightnessView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public ReaderBrightnessView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public ReaderBrightnessView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	private void init() {
		View.inflate(this.getContext(), R.layout.brightness_view, this);
		
		mSeekBar = (SeekBar) findViewById(R.id.brightness_seek);
		setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));

		// The same attributes object is kept and reused by setBrightness.
		mWindowBrightnessLp = ((Activity) mContext).getWindow().getAttributes();

		// screenBrightness is a 0–1 fraction, scaled to the 0–255 bar. The window default of -1
		// follows the system setting, so the bar shows that one.
		mSeekBar.setProgress(mWindowBrightnessLp.screenBrightness < 0
				? BrightnessSettings.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, ReaderCommonUIConstants.READER_BRIGHTNESS_MAX)
				: (int) (mWindowBrightnessLp.screenBrightness * ReaderCommonUIConstants.READER_BRIGHTNESS_MAX));

		// Registered after the initial setProgress, so startup does not change the window. Later
		// programmatic setProgress calls, such as from ControlBarHolder, do fire it.
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean isUserInteracted) {

				setBrightness(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				int progress = seekBar.getProgress();
				// Stores the raw bar value, without the minimum clamp setBrightness applies.
				BrightnessSettings.putInt(
						mContext.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS, progress);
			}

		});

		setOnClickListener(this);
	}

	/**
	 * Progress is raised to READER_BRIGHTNESS_MIN, then divided by MAX: progress equal to MAX
	 * gives 1.0, half of MAX gives 0.5. A fraction of 0 or less becomes 0.01.
	 */
	private void setBrightness(int brightness) {
		if (brightness <= ReaderCommonUIConstants.READER_BRIGHTNESS_MIN) {
			brightness = ReaderCommonUIConstants.READER_BRIGHTNESS_MIN;
		}

		mWindowBrightnessLp.screenBrightness = (float) (brightness) / ReaderCommonUIConstants.READER_BRIGHTNESS_MAX;
		if (mWindowBrightnessLp.screenBrightness <= 0) {
			mWindowBrightnessLp.screenBrightness = 0.01f;
		}
		((Activity) mContext).getWindow().setAttributes(
				mWindowBrightnessLp);
	}

	@Override
	protected void onAttachedToWindow() {
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Integer percentage of val within min to max. For val 50, min 0 and max 200, it gives "25%".
	 * Equal min and max divide by zero.
	 */
	private String percentString(int val, int min, int max) {
		return (val - min) * 100 / (max - min) + "%";
	}

	/**
	 * Returned so ControlBarHolder can set the bar's progress when showing the panel.
	 */
	public SeekBar getBrightnessSeekbar() {
		return mSeekBar;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

	}

}
