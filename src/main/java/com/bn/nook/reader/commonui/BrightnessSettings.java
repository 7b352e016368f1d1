/*
 * Wraps reads and writes of integer Settings.System values so that any exception becomes the
 * default value or false, logged with the setting's name.
 */
package com.bn.nook.reader.commonui;

import android.content.ContentResolver;
import android.provider.Settings;
import android.util.Log;

/**
 * Reads and writes the system brightness (0..255). A failed read gives the default, and a write
 * that the system refuses (no WRITE_SETTINGS grant) is logged and returns false.
 */
public class BrightnessSettings {
	private static final String TAG = BrightnessSettings.class.getSimpleName();

	public static int getInt(ContentResolver cr, String name, int def) {
		try {
			// Settings.System returns def itself when the setting is absent, so def covers both a
			// missing value and a failed read.
			return Settings.System.getInt(cr, name, def);
		} catch (Exception e) {
			Log.e(TAG, "failed to read " + name, e);
			return def;
		}
	}

	public static boolean putInt(ContentResolver cr, String name, int value) {
		try {
			return Settings.System.putInt(cr, name, value);
		} catch (Exception e) {
			Log.e(TAG, "failed to write " + name, e);
			return false;
		}
	}
}
