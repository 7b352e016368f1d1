/*
 * Holds shared constants for the reader. They cover debug and performance flags, search-result
 * strings, positional tables of CSS-style values for colors, margins, line heights, font families
 * and font sizes, and the page-turn sound.
 */
package com.bn.nook.rdrpreader;

public final class RDRPReaderConstants {
	/**
	 * Resolves to this class's package name when the class is loaded.
	 */
	public static final String COMPONENT = RDRPReaderConstants.class.getPackage().getName();
	public static final boolean DBG = true;
	public static final boolean PERF = true;
	public static final String MATCH_FOUND ="MATCH_FOUND";
	public static final String NO_MATCH_FOUND ="NO_MATCH_FOUND";
	public static final String FIRST_REACHED = "FIRST_REACHED";
	public static final String LAST_REACHED = "LAST_REACHED";
	

	public static final String[] BACKGROUND_COLOR = {
	"#ffffff",          //WHITE
	"#515151",          //GRAY
	"#cacaca",          //LIGHT_GRAY
	"#fefefe",          //OFF_WHITE
	"#a69d94",          //BEIGE
	"#fef2da",			//IVORY
	};
	
	/**
	 * Integer counterparts of BACKGROUND_COLOR, labelled in the same order; keep both arrays
	 * aligned so one index picks matching entries in each.
	 */
	public static final int[] BACKGROUND_COLOR_VALUES = {
	-1,         		//WHITE
	-11447983,          //GRAY
	-3487030,          	//LIGHT_GRAY
	-65794,          	//OFF_WHITE
	-5857900,          //BEIGE
	-68902,				//IVORY
	};
	
	public static final String[] TEXT_COLOR = {
	"#000000",          //BLACK
	"#ffffff",          //WHITE
	"#515151",          //GRAY
	"#6c6058",          //DARK_BROWN
	"#fafdf2",          //IVORY
	"#000000",
	};
	
	/**
	 * Values in these tables are looked up by position, so inserting or reordering entries changes
	 * what each index selects.
	 */
	public static final String[] MARGIN = {
	"17px",           	//SMALL
	"47px",           	//MEDIUM
	"67px",           	//LARGE
	};
	
	public static final String[] LINE_HEIGHT = {
	"125%",           	//TIGHT
	"150%",           	//MEDIUM
	"200%",           	//LOOSE
	};
	
	public static final String[] FONT_FAMILY = {
	"century_schoolbook", 	//CENTURY_SCHOOLBOOK
	"dutch", 				//DUTCH
	"georgia", 				//GEORGIA
	"ascender_sans",		//ASCENDER_SANS
	"trebuchet", 			//TREBUCHET
	"gill_sans",			//GILL_SANS
	};
	
	
	public static final String[] FONT_SIZE = {
	"19px",           	//SIZE-1
	"21px",           	//SIZE-2
	"23.5px",          	//SIZE-3
	"26px",             //SIZE-4
	"28.5px",          	//SIZE-5
	"37.5px",          	//SIZE-6
	};
	
	public static final float SFX_VOLUME = 1.0f;
	/**
	 * Raw resource ids of the sound effects; page_turn sits at index 0.
	 */
	public static final int[] SFX = {R.raw.page_turn};
}
