/*
 * Two stateless static helpers: one reads the current orientation from a Context's resources, the
 * other formats epoch milliseconds.
 */
package com.bn.nook.rdrpcommon.utils;

import android.content.Context;

import java.text.DateFormat;
import java.util.Date;

public class Utils {

	/**
	 * One of the Configuration.ORIENTATION_ values.
	 */
	public static int getOrientation(Context context) {
		return context.getResources().getConfiguration().orientation;
	}

	/**
	 * The date and time in the default locale's short form.
	 */
	public static String formatDatetime(long millis) {
		// A fresh DateFormat is built on each call, so no formatter is shared between threads; the
		// default time zone applies.
		return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(millis));
	}
}
