/*
 * Pairs a content descriptor with the page index to open at; the descriptor reference is final,
 * but the start index can be changed later.
 */
package com.welnora.barnesandnoble.nook;

public class ContentLoadDescriptor
{
    public ContentLoadDescriptor()
    {
        // Even the default form holds an empty descriptor rather than null.
        mContentDescriptor = new ContentDescriptor();
    }
    
    public ContentLoadDescriptor(ContentDescriptor contentDescriptor)
    {
        // The one-argument form starts at page 0.
        this(contentDescriptor, 0);
    }
    
    public ContentLoadDescriptor(ContentDescriptor contentDescriptor, int initialPageIndex)
    {
        mContentDescriptor = contentDescriptor;
        mInitialPageIndex = initialPageIndex;
    }
    
    public final ContentDescriptor mContentDescriptor;
    public int mInitialPageIndex;
}
