/*
 * Describes content: an EPUB file name, hi-res and thumbnail URIs per page, and a key byte array,
 * all public fields filled in by callers.
 */
package com.welnora.barnesandnoble.nook;

public class ContentDescriptor
{
    public static class PageURIs
    {
        public String mHiResURI;
        public String mThumbnailURI;
    }
    
    public ContentDescriptor()
    {
    }
    
    public ContentDescriptor(String ePubFilename, int pageCount)
    {
        mEPubFilename = ePubFilename;
        // The entries stay null until the caller fills each index.
        mPageURIs = new PageURIs[pageCount];
    }
    
    public byte[] mDecryptionKey;
    public String mEPubFilename;
    public PageURIs[] mPageURIs;
}
