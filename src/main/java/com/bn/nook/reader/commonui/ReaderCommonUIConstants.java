/*
 * Holds the reader's display-setting tables and turns small setting IDs into concrete values. IDs
 * for font family, font size, line spacing, margin and theme key the static HashMaps, and the
 * instance getters look them up. The int and double getters unbox the map result, so an ID missing
 * from a map throws NullPointerException. getTypeface turns a family name, such as one returned by
 * getFontFamily, into a Typeface loaded from a system font file. One lazily created instance
 * serves these lookups, the fixed screen geometry values and the integer codes for panel tabs and
 * actions.
 */
package com.bn.nook.reader.commonui;

import android.graphics.Color;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * This constants is to be used by the UI
 */
public class ReaderCommonUIConstants  implements CommonUIConstantsIface
{
	public static final int NOTE_MAX_CHAR_LENGTH = 512;
	
    /**
     * Font family IDs 1 to 6 are the keys of FONTFAMILY_MAP and the IDs stored in TYPEFACE_LIST;
     * the default aliases Georgia, so it is 3 rather than a separate entry.
     */
    public final static int FONT_FAMILY_ID_CENTURY = 1;
    public final static int FONT_FAMILY_ID_DUTCH = 2;
    public final static int FONT_FAMILY_ID_GEORGIA = 3;//default one
    public final static int FONT_FAMILY_ID_DEFAULT = FONT_FAMILY_ID_GEORGIA;
    public final static int FONT_FAMILY_ID_ASCENDER = 4; 
    public final static int FONT_FAMILY_ID_TREBUCHET = 5;
    public final static int FONT_FAMILY_ID_GILLSANS = 6;

    /**
     * getTypeface compares against these names with equalsIgnoreCase, so a caller's name must
     * match the spelling but not the letter case.
     */
    public final static String FONT_FAMILY_CENTURY = "Century School Book";
    public final static String FONT_FAMILY_DUTCH = "Dutch";
    public final static String FONT_FAMILY_GEORGIA = "Georgia";
    public final static String FONT_FAMILY_DEFAULT = FONT_FAMILY_GEORGIA;
    public final static String FONT_FAMILY_ASCENDER = "Ascender Sans"; 
    public final static String FONT_FAMILY_TREBUCHET = "Trebuchet MS";
    public final static String FONT_FAMILY_GILLSANS = "Gill Sans";
    
    /**
     * Absolute file paths that getTypeface passes to Typeface.createFromFile on every matching
     * call, so nothing here caches the loaded font.
     */
    public static final String FONT_FAMILY_CENTURY_PATH = "/system/fonts/CenturySchoolBook.ttf";	
    public static final String FONT_FAMILY_DUTCH_PATH = "/system/fonts/Dutch.ttf";	
    public static final String FONT_FAMILY_GEORGIA_PATH = "/system/fonts/Georgia.ttf";	
    public static final String FONT_FAMILY_ASCENDER_PATH = "/system/fonts/AscenderSans.ttf";	
    public static final String FONT_FAMILY_TREBUCHET_PATH = "/system/fonts/Trebuchet.ttf";	
    public static final String FONT_FAMILY_GILLSANS_PATH = "/system/fonts/GillSans.ttf";	

    /**
     * These names are the values BGCOLOR_MAP returns for the theme IDs below.
     */
    public static final String THEME_NORMAL = "Normal";
    public static final String THEME_NIGHT = "Night";
    public static final String THEME_GRAY = "Gray";
    
    public static final int THEME_NORMAL_CODE = -1;
    public static final int THEME_NIGHT_CODE = -11447983;
    public static final int THEME_GRAY_CODE = -3487030;
    
    public static final String THEME_BUTTER = "Butter";
    public static final String THEME_MOCHA = "Mocha";
    public static final String THEME_SEPHIA = "Sepia";
    
    public static final int THEME_BUTTER_CODE = -65794;
    public static final int THEME_MOCHA_CODE = -5857900;
    public static final int THEME_SEPHIA_CODE = -68902;
    
    /**
     * Theme IDs 1 to 6 key BGCOLOR_MAP and THEME_COLOR_MAP and are the cases of the switch in
     * getTitleFontColor.
     */
    public final static int THEME_ID_NORMAL = 1;
    public final static int THEME_ID_NIGHT = 2;
    public final static int THEME_ID_GRAY = 3;    
    public final static int THEME_ID_BUTTER = 4;    
    public final static int THEME_ID_MOCHA = 5;    
    public final static int THEME_ID_SEPHIA = 6;    
    
    /**
     * FONTSIZE_MAP keys these sizes as 1 to 8, so size ID 4 gives 11, which is also what
     * getDefaultFontSize returns.
     */
    public final static double FONT_SIZE_1 = 7;
    public final static double FONT_SIZE_2 = 8.5;
    public final static double FONT_SIZE_3 = 9.75;
    public final static double FONT_SIZE_4 = 11;
    public final static double FONT_SIZE_5 = 13;
    public final static double FONT_SIZE_6 = 20;
    public final static double FONT_SIZE_7 = 27;
    public final static double FONT_SIZE_8 = 30;

    /**
     * LINE_HEIGHT_MAP keys these as 1 to 3; getLineSpacing(2) gives 150.
     */
    public final static int LINE_HEIGHT_1 = 125; 
    public final static int LINE_HEIGHT_2 = 150; 
    public final static int LINE_HEIGHT_3 = 200; 

    public static final int[] MARGIN_SIZE1 = {0, 17, 0, 17};  // margin: top right bottom left   
    public static final int[] MARGIN_SIZE2 = {0, 58, 0, 58};   
    /**
     * The largest margin set is the only one with a nonzero bottom margin, 20.
     */
    public static final int[] MARGIN_SIZE3 = {0, 87, 20, 87};  
    
    /**
     * Lower and upper bounds of the reader brightness setting.
     */
    public static final int READER_BRIGHTNESS_MIN = 12;
    public static final int READER_BRIGHTNESS_MAX = 255;
    
    /**
     * Double-brace initialisation builds an anonymous HashMap subclass; only the reference is
     * final, so the map contents can still be changed at run time.
     */
    public static final Map<Integer, Integer> LINE_HEIGHT_MAP = new HashMap<Integer, Integer>(){{
            put(1, LINE_HEIGHT_1);
            put(2, LINE_HEIGHT_2);
            put(3, LINE_HEIGHT_3);    
    }};
    
    /**
     * Maps each margin ID to itself, so getMarginSize returns its argument for 1 to 3 and throws
     * NullPointerException for any other ID.
     */
    public static final Map<Integer, Integer> MARGIN_SIZE_MAP = new HashMap<Integer, Integer>(){{
            put(1, 1);
            put(2, 2);
            put(3, 3);    
    }};
    
    public static final Map<Integer, String> BGCOLOR_MAP = new HashMap<Integer, String>(){{
            put(THEME_ID_NORMAL, THEME_NORMAL);
            put(THEME_ID_NIGHT, THEME_NIGHT);
            put(THEME_ID_GRAY, THEME_GRAY);  
            put(THEME_ID_BUTTER, THEME_BUTTER); 
            put(THEME_ID_MOCHA, THEME_MOCHA);  
            put(THEME_ID_SEPHIA, THEME_SEPHIA);  
    }};
    
    /**
     * Values are Android color resource IDs, not color values, so getThemeColor hands back a
     * resource ID for the caller to resolve.
     */
    public static final Map<Integer, Integer> THEME_COLOR_MAP = new HashMap<Integer, Integer>(){{
            put(THEME_ID_NORMAL, R.color.text_theme_normal);
            put(THEME_ID_NIGHT, R.color.text_theme_night);
            put(THEME_ID_GRAY, R.color.text_theme_gray);  
            put(THEME_ID_BUTTER, R.color.text_theme_butter); 
            put(THEME_ID_MOCHA, R.color.text_theme_mocha);  
            put(THEME_ID_SEPHIA, R.color.text_theme_sephia);
    }};
    
    public static final Map<Integer, Double> FONTSIZE_MAP = new HashMap<Integer, Double>(){{
            put(1, FONT_SIZE_1);
            put(2, FONT_SIZE_2);
            put(3, FONT_SIZE_3);
            put(4, FONT_SIZE_4);
            put(5, FONT_SIZE_5);
            put(6, FONT_SIZE_6);
            put(7, FONT_SIZE_7);
            put(8, FONT_SIZE_8);
    }};
    
    public static final Map<Integer, String> FONTFAMILY_MAP = new HashMap<Integer, String>(){{
            put(FONT_FAMILY_ID_CENTURY, FONT_FAMILY_CENTURY);
            put(FONT_FAMILY_ID_DUTCH, FONT_FAMILY_DUTCH);
            put(FONT_FAMILY_ID_GEORGIA, FONT_FAMILY_GEORGIA);
            put(FONT_FAMILY_ID_ASCENDER, FONT_FAMILY_ASCENDER);
            put(FONT_FAMILY_ID_TREBUCHET, FONT_FAMILY_TREBUCHET);
            put(FONT_FAMILY_ID_GILLSANS, FONT_FAMILY_GILLSANS);           
    }};
    
     /**
      * The IDs are the FONT_FAMILY_ID values, so lookups by ID and lookups through this list
      * agree.
      */
     public static final List<TypefaceInfo> TYPEFACE_LIST = new ArrayList<TypefaceInfo>(){{
                add(new TypefaceInfo(FONT_FAMILY_ID_CENTURY, FONT_FAMILY_CENTURY, FONT_FAMILY_CENTURY_PATH));
                add(new TypefaceInfo(FONT_FAMILY_ID_DUTCH, FONT_FAMILY_DUTCH, FONT_FAMILY_DUTCH_PATH));
                add(new TypefaceInfo(FONT_FAMILY_ID_GEORGIA, FONT_FAMILY_GEORGIA, FONT_FAMILY_GEORGIA_PATH));  
                add(new TypefaceInfo(FONT_FAMILY_ID_ASCENDER, FONT_FAMILY_ASCENDER, FONT_FAMILY_ASCENDER_PATH));
                add(new TypefaceInfo(FONT_FAMILY_ID_TREBUCHET, FONT_FAMILY_TREBUCHET, FONT_FAMILY_TREBUCHET_PATH));
                add(new TypefaceInfo(FONT_FAMILY_ID_GILLSANS, FONT_FAMILY_GILLSANS, FONT_FAMILY_GILLSANS_PATH));   
    }};
    
    /**
     * Panel heights that pair by name with the three CNPMode values below.
     */
    public static final int CNPMODE_DEFAULT_HEIGHT = 33;
    public static final int CNPMODE_NORMAL_HEIGHT = 300;
    public static final int CNPMODE_EXPANDED_HEIGHT = 900;
    
    public static enum CNPMode {
    	DEFAULT, NORMAL, EXPANDED
    };
    
    public static final String CNP_CONTENTS_TAB_ID = "cnp_tab_contents";
    public static final String CNP_BOOKMARKS_TAB_ID = "cnp_tab_bookmarks";
    public static final String CNP_NOTES_TAB_ID = "cnp_tab_notes";
    
    /**
     * Panel action codes run from 1000 to 1008 and the highlight action codes below from 1100 to
     * 1106, so the two sets never share a value.
     */
    public static final int CNP_ACTION_SYNC_TO_FURTHEST_READ_POINT = 1000;
    public static final int CNP_ACTION_RECOMMEND = 1001;
    public static final int CNP_ACTION_LEND = 1002;
    public static final int CNP_ACTION_SHARE_READING_STATUS = 1003;
    public static final int CNP_ACTION_VIEW_IN_SHOP = 1004;
    public static final int CNP_ACTION_DISCUSS = 1005;
    public static final int CNP_ACTION_ADD_RATING = 1006;
    public static final int CNP_ACTION_SYNC_ADD_TO_LIST = 1007;
    public static final int CNP_ACTION_ADD_TO_MYSHELF = 1008;
    
    public static final int HL_ACTION_LOOKUP = 1100;
    public static final int HL_ACTION_SHARE = 1101;
    public static final int HL_ACTION_NOTE = 1102;
    public static final int HL_ACTION_HIGHLIGHT = 1103;
    public static final int HL_ACTION_COPY = 1104;
    public static final int HL_ACTION_PREV_OCCUR = 1105;
    public static final int HL_ACTION_NEXT_OCCUR = 1106;

    /**
     * Fixed screen geometry, reachable only through the getters at the end of the class.
     */
    private final static int MAX_X = 600;
    private final static int MAX_Y = 904;
    private final static int STATUS_BAR_HEIGHT = 40;
    /**
     * Tied to the status bar height, so changing STATUS_BAR_HEIGHT changes this too.
     */
    private final static int TITLE_BAR_HEIGHT = STATUS_BAR_HEIGHT;
    private final static int KEY_BOARD_HEIGHT = 275;
    private final static int MIN_TOOL_DIALOG_MARGIN_BOTTOM = 40;

    private final static int READER_TOP_MARGIN_OFFSET = 45;
    private final static int OFFSET = 83; // addition offset of Y direction

    private final static int VERT_PADDING_TOP = 40;
    private final static int VERT_PADDING_BOTTOM =40;
    

    private static int THUMBNAIL_WIDTH = 130;
    private static int THUMBNAIL_HEIGHT = 180;

    private static ReaderCommonUIConstants instance = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ReaderCommonUIConstants getInstance()
    {
        if (instance == null)
            instance = new ReaderCommonUIConstants();

        return instance;
    }

    /**
     * Private so that getInstance is the only way to get an instance.
     */
    private ReaderCommonUIConstants()
    {
    }
    
    public int getDefaultFontFamilyID() {
        return FONT_FAMILY_ID_DEFAULT;
    }
    
    public String getDefaultFontFamily() {
        return FONT_FAMILY_DEFAULT;
    }

    public double getDefaultFontSize() {
        return FONT_SIZE_4;
    }

    public int getDefaultMarginSize() {
        // Returns the MARGIN_SIZE_2 ID constant, one of the two IDs getMargins tests for by name.
        return MARGIN_SIZE_2;
    }
    
    public int getDefaultLineSpacing() {
        // Returns the resolved height 150, not line spacing ID 2, unlike getLineSpacing, which
        // takes an ID.
        return LINE_HEIGHT_2;
    }

    public String getDefaultBackgroundColor() {
        // Returns null, not one of the BGCOLOR_MAP names, so callers must handle a null default.
        return null;
    }
    
    /**
     * Returns theme ID 1, which getBackgroundColor maps to "Normal".
     */
    public int getDefaultTheme() {
        return THEME_ID_NORMAL;
    }
    
    public String getFontFamily(int fontFamilyID) {
        return FONTFAMILY_MAP.get(fontFamilyID);
    }
    
    public double getFontSize(int fontSizeID) {
        // The Double from the map is unboxed on return; for example, getFontSize(9) finds no entry
        // and throws NullPointerException instead of returning a value.
        return FONTSIZE_MAP.get(fontSizeID);
    }

    public int getMarginSize(int marginID) {
        return MARGIN_SIZE_MAP.get(marginID);
    }
    
    public int[] getMargins(int marginID) {
        // Picks the margin array by ID; any ID other than MARGIN_SIZE_1 or MARGIN_SIZE_2,
        // including unknown ones, falls through to MARGIN_SIZE3, so this getter never returns
        // null.
        return (marginID == MARGIN_SIZE_1) ? MARGIN_SIZE1 : (marginID == MARGIN_SIZE_2) ? MARGIN_SIZE2 : MARGIN_SIZE3;
    }

    public int getLineSpacing(int spaceID) {
        return LINE_HEIGHT_MAP.get(spaceID);
    }

    public String getBackgroundColor(int colorID) {
        return BGCOLOR_MAP.get(colorID);
    }
    
    public int getThemeColor(int colorID) {
        // Returns the color resource ID for the theme; an unknown theme ID throws
        // NullPointerException on unboxing.
        return THEME_COLOR_MAP.get(colorID);
    }
    
    public Typeface getTypeface(String fontFamily) {
        // Stays Typeface.DEFAULT when no known name matches; a null fontFamily throws
        // NullPointerException at the first comparison.
        Typeface newTf = Typeface.DEFAULT;
        
        // Each check is a separate if, so all six run; since the names differ, at most one
        // matches. For example, "georgia" matches only FONT_FAMILY_GEORGIA and loads
        // FONT_FAMILY_GEORGIA_PATH.
        if (fontFamily.equalsIgnoreCase(FONT_FAMILY_CENTURY)) {
            newTf = Typeface.createFromFile(FONT_FAMILY_CENTURY_PATH);
        }
        
        if (fontFamily.equalsIgnoreCase(FONT_FAMILY_DUTCH)) {
            newTf = Typeface.createFromFile(FONT_FAMILY_DUTCH_PATH);
        }
        
        if (fontFamily.equalsIgnoreCase(FONT_FAMILY_GEORGIA)) {
            newTf = Typeface.createFromFile(FONT_FAMILY_GEORGIA_PATH);
        }                
        
        if (fontFamily.equalsIgnoreCase(FONT_FAMILY_ASCENDER)) {
            newTf = Typeface.createFromFile(FONT_FAMILY_ASCENDER_PATH);
        }  
        
        if (fontFamily.equalsIgnoreCase(FONT_FAMILY_TREBUCHET)) {
            newTf = Typeface.createFromFile(FONT_FAMILY_TREBUCHET_PATH);
        }  
        
        if (fontFamily.equalsIgnoreCase(FONT_FAMILY_GILLSANS)) {
            newTf = Typeface.createFromFile(FONT_FAMILY_GILLSANS_PATH);
        }          
        
        return newTf;
    }
    
    
    /**
     * The argument is a theme ID. IDs outside 1 to 6 keep the initial white. Night and Mocha get
     * white titles; the other themes get black.
     */
    public int getTitleFontColor(int themeCode) {
        int titleColor = Color.WHITE;
        switch(themeCode){
            case THEME_ID_NORMAL:
                titleColor = Color.BLACK;
                break;
             
            case THEME_ID_NIGHT:
                titleColor = Color.WHITE;
                break;
            
            case THEME_ID_GRAY:
                titleColor = Color.BLACK;
                break;  
            
            case THEME_ID_BUTTER:
                titleColor = Color.BLACK;
                break;
            
            case THEME_ID_MOCHA:
                titleColor = Color.WHITE;
                break;
            
            case THEME_ID_SEPHIA:
                titleColor = Color.BLACK;
                break;                        
        }

        return titleColor;           
    }
       
    public int getMaxX() {
        return MAX_X;
    }

    public int getMaxY() {
        return MAX_Y;
    }

    public int getTopMarginOffset() {
        return READER_TOP_MARGIN_OFFSET;
    }

    /**
     * Returns OFFSET, 83, the extra offset in the Y direction.
     */
    public int getOrientationOffset() {
        return OFFSET;
    }

    public int getStatusbarHeight() {
        return STATUS_BAR_HEIGHT;
    }

    public int getKeyboardHeight() {
        return KEY_BOARD_HEIGHT;
    }

    /**
     * The thumbnail sizes are static fields read at call time, so each call returns their current
     * values.
     */
    public int getThumbnailWidth() {
        return THUMBNAIL_WIDTH;
    }

    public int getThumbnailHeight() {
        return THUMBNAIL_HEIGHT;
    }

    public int getMinToolDialogMarginBottom() {
        return MIN_TOOL_DIALOG_MARGIN_BOTTOM;
    }
}
