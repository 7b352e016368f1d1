package com.belrilia.rdge;

/** Parameter object for passing to RDGE instance.
 */
public class RDGEParams
{

    /**
     * 18 * 1048576 is 18 MiB and 16 * 1048576 is 16 MiB, since 1048576 = 1024 * 1024.
     */
    public int mPrealloc = 18 * 1048576;
    
    public int mStackSize = 16*1048576;
    
    public int mStackDepth = 256;
    
    /*
     * Whether each surface gets its own graphics context.
     */
    
    public boolean mGraphicsContextPerSurface = false;
    
    /**
     * This boolean value is to control how RDGE show views on Android.
     */
    public boolean mDefaultShowViews = true;
}
