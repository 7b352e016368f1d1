/*
 * Watches for a hidden touch gesture near the right screen edge and uses it to start or stop an
 * automated page-turning test on an RDRPCommonActivity. checkStartPosition passes qualifying
 * touches to recordNextCoord, which collects distinct points within a two-second window. Past 55
 * points it opens the start dialogs, or the stop dialog if a test is running. Starting spawns a
 * worker thread that posts simulated taps to the UI thread and logs the resulting page index to a
 * file. All state is static and shared between the UI thread and that worker, mostly through the
 * single AutoPageTurnerConfiguration.
 */
package com.bn.nook.rdrpcommon.misc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.bn.nook.rdrpcommon.RDRPCommonActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class PageAutoTurnerLauncher {

	private static final int SECRET_MOTION_STEPS = 55;
	private static ArrayList<Coordinate> secretMotion = new ArrayList<Coordinate>(
			SECRET_MOTION_STEPS);
	private static PowerManager mPowerManager = null;
	private static WakeLock mWakeLock = null;
	private static File mLogFile = new File("/media/drptestinfo.txt");
	private static long mSecretMotionStartTime = 0;
	private static long mSecretMotionTimeInterval = 2000;
	private final static String TAG = "#################### " + PageAutoTurnerLauncher.class.getSimpleName();
	static RDRPCommonActivity mActivity = null;
	private static final ArrayList<Integer> pages = new ArrayList<Integer>(200);
	private static Thread mTestExecutor = null;
	
	private static final AutoPageTurnerConfiguration mConfig = new AutoPageTurnerConfiguration(
			true);

	/**
	 * Returns true and records the touch only when x exceeds the width minus 100 (beyond 500 on a
	 * 600-pixel screen). The activity it stores is the one every dialog and the test thread later
	 * use.
	 */
	public static boolean checkStartPosition(Coordinate coord,
			RDRPCommonActivity activity) {
		boolean result = false;
		int screenWidth = activity.getWindowManager().getDefaultDisplay()
				.getWidth();
		int screenHeight = activity.getWindowManager().getDefaultDisplay()
				.getHeight();
		if (coord.getX() > screenWidth - 100
				&& (coord.getY() > screenHeight - screenHeight + 50 || coord
						.getY() < screenHeight - 150)) {
			recordNextCoord(coord, activity);
			mActivity = activity;
			result = true;
		}
		return result;
	}

	/**
	 * The first point stamps the start time. A point arriving more than 2000 ms after that start
	 * discards everything collected, including itself. A point with the same x and y as one
	 * already stored is not added again.
	 */
	private static void recordNextCoord(Coordinate coord,
			RDRPCommonActivity activity) {
		boolean isNewCoord = true;
		if (secretMotion.size() == 0) {
			mSecretMotionStartTime = System.currentTimeMillis();
		} else {
			if (System.currentTimeMillis() - mSecretMotionStartTime > mSecretMotionTimeInterval) {
				resetSecretMotion();
				return;
			}
		}
		for (Coordinate c : secretMotion) {
			if (c.getX() == coord.getX() && c.getY() == coord.getY()) {
				isNewCoord = false;
			}
		}
		if (isNewCoord)
			secretMotion.add(coord);
		// The set must reach 56 distinct points to trigger, and it is cleared before either dialog
		// opens, so the next gesture starts from zero.
		if (secretMotion.size() > SECRET_MOTION_STEPS) {
			resetSecretMotion();
			if (!mConfig.isTestStarted()) {
				startAutoTester(activity);
			} else
				stopTest();
		}
	}

	/**
	 * mPauseStartTime lets "Continue test" later push the stop time back by the time the dialog
	 * was open. The return value is always false.
	 */
	private static boolean stopTest() {
		if (mActivity != null) {
			mConfig.mPauseStartTime = System.currentTimeMillis();
			CharSequence[] startCancelItems = { "Stop the test", "Continue test" };
			createAlertDialogue(mActivity, startCancelItems, "Stop current test?",
					getStartStopClickHandler(startCancelItems)).show();
		}
		return false;
	}

	/**
	 * A bright-screen wake lock is acquired here. It is released by resetSecretMotion when no test
	 * is running, or by the worker thread when the test ends.
	 */
	private static void startAutoTester(RDRPCommonActivity activity) {
		mPowerManager = (PowerManager) activity.getApplicationContext()
				.getSystemService(Context.POWER_SERVICE);
		mWakeLock = mPowerManager.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK
						| PowerManager.ON_AFTER_RELEASE, TAG);
		if (mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		mWakeLock.acquire();
		CharSequence[] startCancelItems = { "Start!", "Cancel" };
		CharSequence[] durationItems = { "1 min", "5 min", "35 min", "60 min",
				"Infinitely" };
		CharSequence[] stepDelayItems = { "3 second", "5 seconds", "10 seconds",
				"15 seconds", "30  seconds", "1 min", "3 min" };
		// setTestDuration computes the stop time from the moment its item is clicked. If Start is
		// picked before a duration, mTestStopTime is still 0 and the loop logs "TEST FINISHED!" at
		// once. If no delay is picked, steps run with a 0 ms delay.
		createAlertDialogue(activity, startCancelItems, "Start test",
				getStartCancelClickHandler(startCancelItems)).show();
		createAlertDialogue(activity, durationItems, "Test duration",
				getSetPageTurnTestDurationClickHandler(durationItems)).show();
		createAlertDialogue(activity, stepDelayItems, "Page turn delay",
				getSetPageTurnDelayClickHandler(stepDelayItems)).show();
	}

	private static DialogInterface.OnClickListener getStartStopClickHandler(
			final CharSequence[] startCancelItems) {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Stopping only clears the flag, and only while the worker is alive. The worker
				// notices at its next check and logs that the user stopped it. Any other choice
				// extends the stop time by the paused interval.
				if (item == 0) {
					if (mTestExecutor != null && mTestExecutor.isAlive())
						mConfig.setTestStarted(false);
				} else {
					long pauseTime = System.currentTimeMillis() - mConfig.mPauseStartTime;
					mConfig.updateStopTimeAfterPause(pauseTime);
				}
			}
		};
	}

	private static DialogInterface.OnClickListener getStartCancelClickHandler(
			final CharSequence[] startCancelItems) {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					mConfig.setTestStarted(true);
					if (mActivity != null) {
						try {
							mTestExecutor = new Thread(new Runnable() {

								public void run() {
									try {
										while (true) {
											// The stop time and started flag are re-read each pass
											// because the dialogs change them from the UI thread.
											if (System.currentTimeMillis() < mConfig
													.getTestStopTime()
													&& mConfig.isTestStarted()) {
												mActivity
														.runOnUiThread(new Runnable() {

															public void run() {
																// When the current page equals the one recorded two
																// steps earlier, the book is assumed to have stopped
																// advancing, so the direction flips and the history
																// restarts. At least four recorded pages are
																// required first.
																if (pages.size() > 3) {
																	if (pages.get(pages
																			.size() - 2) == mActivity
																			.getCurPageIndex(true)) {
																		mConfig.setIsForwardDirection(!mConfig
																				.isForwardDirection());
																		pages.clear();
																	}
																}
																int screenW = mActivity
																		.getWindowManager()
																		.getDefaultDisplay()
																		.getWidth();
																int screenH = mActivity
																		.getWindowManager()
																		.getDefaultDisplay()
																		.getHeight();
																// A forward tap lands 40 pixels from the right edge
																// (x 560 on a 600-pixel screen). A backward tap
																// lands at x 50. Both are at half the screen height.
																if (mConfig
																		.isForwardDirection())
																	mActivity
																			.dispatchTouchEvent(MotionEvent
																					.obtain(SystemClock
																							.uptimeMillis(),
																							SystemClock
																									.uptimeMillis(),
																							MotionEvent.ACTION_DOWN,
																							screenW - 40,
																							screenH / 2,
																							0));
																else
																	mActivity
																			.dispatchTouchEvent(MotionEvent
																					.obtain(SystemClock
																							.uptimeMillis(),
																							SystemClock
																									.uptimeMillis(),
																							MotionEvent.ACTION_DOWN,
																							50,
																							screenH / 2,
																							0));
																// This sleep runs on the UI thread, holding it for
																// one second between the down and up events.
																try {
																	Thread.sleep(1000);
																} catch (InterruptedException e) {
																	e.printStackTrace();
																}
																if (mConfig
																		.isForwardDirection())
																	mActivity
																			.dispatchTouchEvent(MotionEvent
																					.obtain(SystemClock
																							.uptimeMillis(),
																							SystemClock
																									.uptimeMillis(),
																							MotionEvent.ACTION_UP,
																							screenW - 40,
																							screenH / 2,
																							0));
																else
																	mActivity
																			.dispatchTouchEvent(MotionEvent
																					.obtain(SystemClock
																							.uptimeMillis(),
																							SystemClock
																									.uptimeMillis(),
																							MotionEvent.ACTION_UP,
																							50,
																							screenH / 2,
																							0));
																pages.add(mActivity
																		.getCurPageIndex(true));
																logTestInfoToFile(
																		String.format(
																				"Page index after test step: %d;",
																				mActivity
																						.getCurPageIndex(true)),
																		true);
															}
														});
												// The step is only posted, not awaited, so the delay
												// counts from posting. With a delay under a second,
												// steps can queue up behind the UI-thread sleep.
												try {
													Thread.sleep(mConfig
															.getTestStepDelay());
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
											} else {
												if (!mConfig.isTestStarted()) {
													logTestInfoToFile(
															"TEST WAS STOPPED BY USER!",
															true);
												} else
													logTestInfoToFile(
															"TEST FINISHED!", true);
												break;
											}
										}
										
										// Clearing the flag after a timed finish makes the next
										// gesture offer the start dialogs again rather than the
										// stop dialog.
										if (mConfig.isTestStarted())
											mConfig.setTestStarted(false);
										if (mWakeLock.isHeld())
											mWakeLock.release();
									} catch (Exception e) { e.printStackTrace(); }
								}
							});
							mTestExecutor.start();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					// Cancel clears the gesture; because no test has started, resetSecretMotion
					// also releases the wake lock taken in startAutoTester.
					resetSecretMotion();
				}
			}
		};
	}

	private static DialogInterface.OnClickListener getSetPageTurnTestDurationClickHandler(
			final CharSequence[] durationItems) {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Durations are in milliseconds, and any index not listed keeps the one-minute
				// default. "Infinitely" is Integer.MAX_VALUE ms, about 24.8 days.
				long testDuration = 1000 * 60;
				switch (item) {
				case 0:
					testDuration = 1000 * 60;
					break;
				case 1:
					testDuration = 1000 * 60 * 5;
					break;
				case 2:
					testDuration = 1000 * 60 * 35;
					break;
				case 3:
					testDuration = 1000 * 60 * 60;
					break;
				case 4:
					testDuration = Integer.MAX_VALUE;
					break;
				}
				mConfig.setTestDuration(testDuration);
			}
		};
	}

	private static DialogInterface.OnClickListener getSetPageTurnDelayClickHandler(
			final CharSequence[] stepDelayItems) {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Index 0 maps to 3000 ms and index 6 to 180000 ms. An index outside 0 to 6 leaves
				// the 1000 ms default.
				long stepDelay = 1000;
				switch (item) {
				case 0:
					stepDelay = 3000;
					break;
				case 1:
					stepDelay = 5000;
					break;
				case 2:
					stepDelay = 10000;
					break;
				case 3:
					stepDelay = 15000;
					break;
				case 4:
					stepDelay = 30000;
					break;
				case 5:
					stepDelay = 1000 * 60;
					break;
				case 6:
					stepDelay = 1000 * 60 * 3;
					break;
				}
				mConfig.setTestStepDelay(stepDelay);
			}
		};
	}

	/**
	 * Each call opens the file, writes one line of the form "<time>]<tab><data>" and closes it
	 * again. Any I/O failure is silently dropped, so logging never interrupts the test.
	 */
	private static void logTestInfoToFile(String data, boolean append) {
		FileWriter writer = null;
		PrintWriter pWriter = null;
		try {
			writer = new FileWriter(mLogFile, append);
			pWriter = new PrintWriter(writer, append);
			String timestamp = getTimeString() + "]";
			pWriter.println(timestamp + "\t" + data);
		} catch (Exception x) {
		} finally {
			try {
				if (writer != null)
					writer.close();
				if (pWriter != null)
					pWriter.close();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Formats the current time in the default time zone and locale, down to milliseconds.
	 */
	public static String getTimeString() {
		// HH is a 24-hour clock, so morning and afternoon entries stay apart.
		String dateFormat = "dd/MM/yyyy HH:mm:ss.SSS";
		@SuppressLint("SimpleDateFormat")
		DateFormat formatter = new SimpleDateFormat(dateFormat);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		return formatter.format(cal.getTime());
	}

	/**
	 * setItems makes a list dialog: tapping an item calls clicHandler with its index and dismisses
	 * the dialog.
	 */
	private static AlertDialog createAlertDialogue(Activity activity,
			CharSequence[] items, String title,
			DialogInterface.OnClickListener clicHandler) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setItems(items, clicHandler);
		AlertDialog alert = builder.create();
		alert.setOwnerActivity(activity);
		return alert;
	}

	/**
	 * Clears collected points. The wake lock is released only while no test is running, so a
	 * running test keeps the screen on.
	 */
	public static void resetSecretMotion() {
		secretMotion.clear();
		try {
			if (mWakeLock != null && mConfig != null)
				if (mWakeLock.isHeld() && !mConfig.isTestStarted())
					mWakeLock.release();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The single instance is created during static initialization of the outer class. Its
	 * constructor therefore creates the log file and writes the header line before any gesture is
	 * handled.
	 */
	private static class AutoPageTurnerConfiguration {
		private Boolean mIsForwardDirection = true;
		private long mDelay = 0;
		/**
		 * These two are volatile because dialog handlers write them on the UI thread while the
		 * worker thread reads them.
		 */
		private volatile long mTestStopTime = 0;
		private volatile boolean mIsTestStarted = false;
		public long mPauseStartTime = 0;
		
		private long mTestStartTime = 0;

		public AutoPageTurnerConfiguration(Boolean isForward) {
			setIsForwardDirection(isForward);
			if (!mLogFile.exists()) {
				try {
					mLogFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			logTestInfoToFile("*************** LOG FILE INITITALIZED ******************", true);
		}

		public Boolean isForwardDirection() {
			return mIsForwardDirection;
		}

		public void setIsForwardDirection(Boolean value) {
			mIsForwardDirection = value;
		}

		/**
		 * Stores an absolute deadline, not the duration itself. Example: a 5-minute choice made at
		 * time T gives T + 300000.
		 */
		public void setTestDuration(long value) {
			mTestStopTime = System.currentTimeMillis() + value;
		}

		public void setTestStepDelay(long value) {
			mDelay = value;
		}

		public long getTestStepDelay() {
			return mDelay;
		}

		public long getTestStopTime() {
			return mTestStopTime;
		}

		public boolean isTestStarted() {
			return mIsTestStarted;
		}

		/**
		 * The start time is updated only when starting. Each start logs that time and the current
		 * configuration.
		 */
		public void setTestStarted(boolean value) {
			if (value)
				mTestStartTime = System.currentTimeMillis();
			mIsTestStarted = value;
			if (mIsTestStarted) {
				logTestInfoToFile("Test started at: " + mTestStartTime, true);
				logTestInfoToFile(mConfig.toString(), true);
			}
		}

		public void updateStopTimeAfterPause(long pauseTime) {
			mTestStopTime += pauseTime;
		}
		
		/**
		 * The Pause_time field shows mPauseStartTime, the moment the stop dialog last opened, not
		 * a duration.
		 */
		public String toString() {
			return String.format("Configuration:[Is_fw_Direction:%s;Step_Delay:%d;Stop_time:%d;Is_test_started:%s;Pause_time:%d]", 
					mIsForwardDirection, mDelay,mTestStopTime, mIsTestStarted, mPauseStartTime);
		}
	}
}
