/*
 * Keeps the reader's display preferences in one eagerly created singleton, loaded from an
 * activity's private preferences and written back on every change. Display setters such as font
 * size or colors save and then message the handler given to setHandler; the note and article-tip
 * flags only save. loadSettings must run before anything can persist, because saveSettings writes
 * nothing while no preferences object is set.
 */
package com.bn.nook.rdrpreader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.bn.nook.rdrpcommon.ISettings;
import com.bn.nook.rdrpcommon.RDRPCommonActivity;

public class Settings implements  ISettings {
	public static final String PUBLISHER_SETTINGS ="PUBLISHER_SETTINGS";
	public static final String SHOW_ARTICLE_TIP ="SHOW_ARTICLE_TIP";
	public static final String SHOW_NOTES ="SHOW_NOTES";
	public static final String MARGIN ="MARGIN";
	public static final String LINE_HEIGHT ="LINE_HEIGHT";
	public static final String FONT_FAMILY ="FONT_FAMILY";
	public static final String FONT_SIZE ="FONT_SIZE";
	public static final String BACKGROUND_COLOR ="BACKGROUND_COLOR";
	public static final String TEXT_COLOR ="TEXT_COLOR";
	private static Settings instance = new Settings();
	private SharedPreferences settings;
	private boolean showNotes;
	/**
	 * Lock that serializes saveSettings calls, so setters on different threads cannot interleave
	 * their edits.
	 */
	private Object syncObj = new Object();
	private Handler handler;

	public int getTextColor() {
		return textColor;
	}
	public void setTextColor(int textColor) {
		this.textColor = textColor;
		settingsChanged();
	}
	public void setPublisherSettings(boolean publisherSettings) {
		this.publisherSettings = publisherSettings;
		settingsChanged();
	}
	public boolean isPublisherSettings() {
		return publisherSettings;
	}
	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
		settingsChanged();
	}
	public int getMargin() {
		return margin;
	}
	public void setMargin(int margin) {
		this.margin = margin;
		settingsChanged();
	}
	public int getLineHeight() {
		return lineHeight;
	}
	public void setLineHeight(int lineHeight) {
		this.lineHeight = lineHeight;
		settingsChanged();
	}
	public int getTypefaceId() {
		return typefaceId;
	}
	public void setTypefaceId(int typefaceId) {
		this.typefaceId = typefaceId;
		settingsChanged();
	}
	public int getFontSize() {
		return fontSize;
	}
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
		settingsChanged();
	}
	
	/**
	 * These defaults match the fallbacks loadSettings uses for the same keys, so a first run with
	 * nothing stored reads the same numbers as a fresh instance.
	 */
	private int textColor = 1;
	private int backgroundColor = 1;
	private int margin = 1;
	private int lineHeight = 1;
	private int typefaceId = 3;
	private int fontSize = 3;
	private boolean publisherSettings = false;
	private boolean showArticleTip = true;
	private boolean soundEnabled = true;

	private Settings() {
	}

	public static Settings getInstance(){
		return instance;
	}
	
	/**
	 * With a null activity nothing is read, and both the earlier values and any earlier
	 * preferences object are kept.
	 */
	public void loadSettings(RDRPCommonActivity activity){
		if(activity != null){
			settings = activity.getPreferences(Context.MODE_PRIVATE); 
			textColor = settings.getInt(TEXT_COLOR, 1);
			fontSize = settings.getInt(FONT_SIZE, 3);
			typefaceId = settings.getInt(FONT_FAMILY, 3);
			backgroundColor = settings.getInt(BACKGROUND_COLOR, 1);
			lineHeight = settings.getInt(LINE_HEIGHT, 1);
			margin = settings.getInt(MARGIN, 1);
			showNotes = settings.getBoolean(SHOW_NOTES, true);
			publisherSettings = settings.getBoolean(PUBLISHER_SETTINGS, false);
			showArticleTip = settings.getBoolean(SHOW_ARTICLE_TIP, true);
		}
	}
	
	public void setHandler(Handler handler){
		this.handler = handler;
	}
	
	@Override
	public void saveSettings() {
		synchronized (syncObj) {
			if(settings != null){
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt(TEXT_COLOR, textColor);
				editor.putInt(BACKGROUND_COLOR, backgroundColor);
				editor.putInt(FONT_SIZE, fontSize);
				editor.putInt(FONT_FAMILY, typefaceId);
				editor.putInt(LINE_HEIGHT, lineHeight);
				editor.putInt(MARGIN, margin);
				editor.putBoolean(SHOW_NOTES, showNotes);
				editor.putBoolean(PUBLISHER_SETTINGS, publisherSettings);
				editor.putBoolean(SHOW_ARTICLE_TIP, showArticleTip);
				// commit writes synchronously on the calling thread, so each setter blocks until
				// the preferences are stored.
				editor.commit();
			}
		}
		
	}
	
	private void settingsChanged(){
		// Saving comes before the message is sent, so whatever handles it finds the new values
		// already stored.
		saveSettings();
		if(handler != null){
			// asks the reader to re-initialize with the new settings
			handler.sendEmptyMessage(SETTINGS_CHANGED_CMD);
		}
	}

	public boolean isShowNotes() {
		return showNotes;
	}

	public void setShowNotes(boolean showNotes) {
		// Unlike the display setters, this only persists the flag and sends no message.
		this.showNotes = showNotes;
		saveSettings();
	}

	public boolean isShowArticleTip() {
		return showArticleTip;
	}

	public void setShowArticleTip(boolean showArticleTip) {
		this.showArticleTip = showArticleTip;
		saveSettings();
	}
	@Override
	public boolean isSoundEnabled() {
		return soundEnabled;
	}
}
