package com.bn;

import android.os.Build;

/**
 * A collection of static final booleans that are useful for targeting
 * device-specific blocks of code. Make sure any additions you do to this are
 * named with the name of the device you wish to target. This way, if you want
 * to make things compile only on, for example, Encore, import
 * "com.bn.Device.ENCORE" at the top of your source and then wrap your code
 * with:
 * 
 * <pre>if ( ENCORE )
 * {
 *     ...
 * }</pre>
 *
 */
public class Device
{
    /**
     * Each flag is fixed once at class load by an exact, case-sensitive match on Build.MODEL, so
     * GOSSAMER and ENCORE are never both true.
     */
    public static final boolean GOSSAMER = Build.MODEL.equals("NOOK");
    public static final boolean ENCORE = Build.MODEL.equals("NOOKcolor");
    // Matches the same model as ENCORE.
    public static final boolean ACCLAIM = Build.MODEL.equals("NOOKcolor");
}
