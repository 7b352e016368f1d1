package com.bn.nook.rdrpcommon.utils.html;

import com.bn.nook.rdrpcommon.Constants;
import com.bn.nook.rdrpcommon.ISettings;

/**
 * Javascript helper class. Auto generates HTML scripts from configuration parameters. 
 */
public class JSHelper
{
    /**
     * Convert background color value to string.   
     * @param settings Settings holder. 
     * @return Background color string.
     */
    private static String getBackgroundColor(ISettings settings)
    {
        // Settings values are 1-based, so value 1 maps to the first entry; 0 or a value past the
        // table end throws ArrayIndexOutOfBoundsException.
        return Constants.BACKGROUND_COLOR[settings.getBackgroundColor()-1];
    }

    /**
     * Convert text color value to string.   
     * @param settings Settings holder. 
     * @return Text color string.
     */
    private static String getTextColor(ISettings settings)
    {
        return Constants.TEXT_COLOR[settings.getTextColor()-1];
    }

    /**
     * Convert line height value to string.   
     * @param settings Settings holder. 
     * @return Line height string.
     */
    private static String getLineHeight(ISettings settings)
    {
        return Constants.LINE_HEIGHT[settings.getLineHeight()-1];
    }

    /**
     * Convert margin value to string.   
     * @param settings Settings holder. 
     * @return Margin string.
     */
    private static String getMargin(ISettings settings)
    {
        // Unlike the other lookups, margin wraps around the table: with 3 entries, value 4 gives
        // index 3 % 3 = 0. A value below 1 still gives a negative index.
        return Constants.MARGIN[(settings.getMargin()-1)%Constants.MARGIN.length];
    }

    /**
     * Get "use" string if the publisher settings option is selected. Otherwise, get empty string.    
     * @param settings Settings holder. 
     * @return "use" or empty string.
     */
    public static String usePublisherSettings(ISettings settings) 
    {
        return settings.isPublisherSettings()?"use":"";
    }

    /**
     * Return javascripts and configuration parameters for the standard 
     * calling it when onLoadComplete event happens.   
     * @param settings Settings holder. 
     * @return  Javascript command code string.
     */
    public static String getOnLoadCompleteScript(ISettings settings, int scrollY)
    {
        // Any negative scrollY is sent as -1. The string arguments are wrapped in single quotes,
        // so the values must not contain a single quote.
        return "Helper.onLoadComplete("+
        (scrollY>=0?scrollY:-1)+",'"+
        usePublisherSettings(settings)+"'"+",'"+
        JSHelper.getBackgroundColor(settings)+"'"+",'"+
        JSHelper.getTextColor(settings)+"'"+",'"+
        JSHelper.getLineHeight(settings)+"'"+",'"+
        JSHelper.getMargin(settings)+"'"+
        ");";
    }
}
