/*
 * Parameters for RDGEDrpApp: optional content to load during construction and whether to track
 * device orientation, added to the base RDGEParams.
 */
package com.welnora.barnesandnoble.nook;

import com.belrilia.rdge.RDGEParams;

public class RDGEDrpParams extends RDGEParams
{
    public static final boolean DEFAULT_HANDLE_ORIENTATION = false;

    public RDGEDrpParams()
    {
        // Default: no content, and orientation handling off.
        this(null, DEFAULT_HANDLE_ORIENTATION);
    }

    public RDGEDrpParams(ContentLoadDescriptor contentLoadDescriptor)
    {
        this(contentLoadDescriptor, DEFAULT_HANDLE_ORIENTATION);
    }

    public RDGEDrpParams(ContentLoadDescriptor contentLoadDescriptor, boolean handleOrientation)
    {
        mContentLoadDescriptor = contentLoadDescriptor;
        mHandleOrientation = handleOrientation;
        // Every constructor sets the base flag mGraphicsContextPerSurface to true.
        mGraphicsContextPerSurface = true;
    }

    public ContentLoadDescriptor mContentLoadDescriptor;
    public boolean mHandleOrientation;
}
