/*
 * Contract for the reader's display settings, with getters, setters and a save call;
 * SETTINGS_CHANGED_CMD is a fixed command code kept with them.
 */
package com.bn.nook.rdrpcommon;

public interface ISettings {
    static final int SETTINGS_CHANGED_CMD = 80790;
    
    boolean isShowArticleTip();
    boolean isPublisherSettings();
    int getBackgroundColor();
    int getTextColor();
    /**
     * ArticlesAdapter subtracts one from the typeface and font-size values to use them as list and
     * array indexes.
     */
    int getTypefaceId();
    int getFontSize();
    int getMargin();
    int getLineHeight();
    boolean isSoundEnabled();
    void setShowArticleTip(boolean value);
    void setPublisherSettings(boolean value);
    void setBackgroundColor(int value);
    void setTextColor(int value);
    void setTypefaceId(int value);
    void setFontSize(int value);
    void setMargin(int value);
    void setLineHeight(int value);
    void saveSettings();
}
