/*
 * Shared constants for reader settings and a contract that supplies display metrics. The constants
 * cover margin size codes, preference key names and highlight colours. An implementing class maps
 * integer IDs for font family, font size, line spacing, margin and theme to concrete values. It
 * also provides the defaults used when no preference is set, plus several screen and layout
 * measurements.
 */
package com.bn.nook.reader.commonui;

import android.graphics.Typeface;

/**
 * The Interface CommonUIConstantsIface.
 */
public interface CommonUIConstantsIface {
    /**
     * The codes are chained, giving 1, 2 and 3. Changing MARGIN_SIZE_1 shifts all three.
     */
    public final static int MARGIN_SIZE_1       = 1;
    public final static int MARGIN_SIZE_2       = MARGIN_SIZE_1+1;
    public final static int MARGIN_SIZE_3       = MARGIN_SIZE_2+1;
    
    /**
     * Names under which user text settings are stored. Periodicals have their own margin key,
     * separate from the general one.
     */
    public final static String USER_PREFERENCE_FONT_SIZE = "font_size";
    public final static String USER_PREFERENCE_FONT_STYLE = "font_style";
    public final static String USER_PREFERENCE_MARGIN_SIZE = "margin_size";
    public final static String USER_PREFERENCE_PERIODICAL_MARGIN_SIZE = "periodical_margin_size";
    public final static String USER_PREFERENCE_BGCOLOR = "bgcolor";
    public final static String USER_PREFERENCE_LINE_SPACING = "line_spacing";

    /**
     * Highlight colours held as hex text with a "0x" prefix, not as ints, unlike the two codes
     * below.
     */
    public final static String HIGHLIGHT_COLOR_YELLOW                   = "0xffeb2a";
    public final static String HIGHLIGHT_COLOR_GREEN                    = "0x8be58f";
    public final static String HIGHLIGHT_COLOR_TEAL                     = "0x73cbd3";

    /**
     * Int colour codes, unlike the string colours above.
     */
    public final static int HIGHLIGHT_TEXT_COLOR_CODE                   = 0x88f7ef6f;
    public final static int HIGHLIGHT_LINK_COLOR_CODE                   = 0x88bbbbbb;

    /**
     * Each lookup takes an ID and returns a concrete value. getMarginSize returns a single int,
     * while getMargins returns an array for the same margin ID.
     */
    String getFontFamily(int fontFamilyID);
    Typeface getTypeface(String name);
    double getFontSize(int fontSizeID);
    int getLineSpacing(int lineSpacingID);
    int getMarginSize(int marginSizeID);
    int[] getMargins(int marginSizeID);
    String getBackgroundColor(int currentCode);
    int getThemeColor(int themeCode);
    int getTitleFontColor(int themeCode);
    int getKeyboardHeight();
    int getStatusbarHeight();
    int getTopMarginOffset();
    int getOrientationOffset();

    int getThumbnailWidth();
    int getThumbnailHeight();

    /**
     * The default font is available both as an ID and as a family name.
     */
    int getDefaultFontFamilyID();
    String getDefaultFontFamily();

    String getDefaultBackgroundColor();
    double getDefaultFontSize();
    int getDefaultLineSpacing();
    int getDefaultTheme();
    int getDefaultMarginSize();

    /**
     * Maximum coordinates reported by the implementation.
     */
    int getMaxX();
    int getMaxY();

    int getMinToolDialogMarginBottom();
}
