package com.bn.nook.reader.commonui;

import android.content.Context;

/**
 * Setters take IDs, not resolved values. restoreBookSettings applies all five IDs in one call, with
 * the line spacing ID before the margin ID.
 */
public interface TextSettingsActionInterface {

  void setFontFamily(int fontID);
  void setFontSize(int fontSizeID);
  void setMargin(int marginID);
  void setLineSpacing(int lineSpacingID);
  void setBackgroundTheme(int colorID);
  void setBookDefaults();
  void restoreBookSettings(int fontFamilyID, int fontSizeID, int lineSpacingID, int marginID, int colorID);
  Context getContext();
  String getDefaultFontFamily();
  double getDefaultFontSize();
  int getDefaultMargin();
  int getDefaultLineSpacing();
  int getDefaultTheme();
  void processThemeExpandButtonClick();
  void processFontExpandButtonClick();
  
}
