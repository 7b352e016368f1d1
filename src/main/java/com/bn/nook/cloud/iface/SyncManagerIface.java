package com.bn.nook.cloud.iface;

import android.content.ContentResolver;
import android.content.Context;

import com.bn.gpb.sync.SyncGPB;

/**
 * This interface defines the sync manager behavior. 
 * <P>
 * It's exposed as a struct-style interface for clients to override.
 * 
 */

public interface SyncManagerIface {
  
  /** holds the data about a download */
  public static class DownloadInfo {
    /** the ean to download */
    public String m_ean;
    /** the delivery id to download */
    public long m_deliveryId;
    /** the product type to download */
    public int m_productType;
    /** MediaTypeCategories to download */
    public String m_mediaType;
    
    /** Constructor. */
    public DownloadInfo(final String ean, final long deliveryId, final int productType) {
      // Built for a specific item; m_mediaType is left null, which separates it from the
      // media-type-only form below. The fields are public and not final, so holders may change
      // them after construction.
      m_ean = ean;
      m_deliveryId = deliveryId;
      m_productType = productType;
      m_mediaType = null;
    }

    /** Constructor. */
    public DownloadInfo(final String mediaType) {
      // Only the media type is set. m_ean stays null, and m_deliveryId and m_productType stay 0 by
      // Java field defaults, so readers of this form must not rely on them.
      m_mediaType = mediaType;
    }
  }

  /** flag indicating a software app update should be performed (it's true). */
  public static final boolean k_doAppUpdate = true;

  /** flag indicating the user initiated the download request (true). */
  public static final boolean k_userInitiated = true;

  /** Indicates the status of a sync (successful). */
  public static int SYNC_STATUS_SUCCEEDED = 0;
  /** Indicates the status of a sync (failure). */
  public static int SYNC_STATUS_FAILED = 1; 
  /** Indicates the sync is in progress. */
  public static int SYNC_STATUS_RUNNING = 2; 
  /**
   * Number used to indicate that all categories should be synced  
   */
  public static int SYNC_ALL_CATEGORIES = -1;

  /**
   * Number used to indicate that all categories on the reader should be synced.
   */
  public static int SYNC_READER_CATEGORIES = -2;

  /** The category number for the library object category */
  public static int SYNC_CATEGORY_LIBRARY = SyncGPB.SyncCategoryType.LIBRARYOBJECT.getNumber();
  /** The category number for the annotation category */
  public static int SYNC_CATEGORY_ANNOTATION = SyncGPB.SyncCategoryType.ANNOTATION.getNumber();
  /** The category number for the bookmark category */
  public static int SYNC_CATEGORY_BOOKMARK = SyncGPB.SyncCategoryType.BOOKMARK.getNumber();
  /** The category number for the reader position category, */
  public static int SYNC_CATEGORY_READPOSITION = SyncGPB.SyncCategoryType.READPOSITION.getNumber();
  /** The category number for the ABC category, */
  public static int SYNC_CATEGORY_ABC = SyncGPB.SyncCategoryType.ABC.getNumber();
  /** The category number for the recommend from friend category */
  public static int SYNC_CATEGORY_RECOMMENDFROMFRIEND = SyncGPB.SyncCategoryType.RECOMMENDFROMFRIEND.getNumber();

  /** gets the context for this sync manager */
  public Context getContext();
  /** gets the content resolver for this sync manager */
  public ContentResolver getContentResolver();
  /** gets the cloud service handler for this sync manager  */
  public CloudServiceHandler getCloudServiceHandler();

  /** triggers a newly synced item for download */
  public void doDownload(final String ean, final long deliveryId, final int productType, 
          boolean appUpdate, // true to perform software app update, false otherwise
          boolean force);    // true to force the download, false otherwise

  /** returns whether we should use download manager */
  public boolean useDownloadManager();

  /**
   * notifies that some download info has changed.
   */
  public void updateDownloadInfo(final String ean,
          long deliveryId,
          int productType);

  /**
   * if a download is ready, trigger the device to download it.
   * 
   * @return
   *     true when a download is triggered, otherwise false.
   */
  public boolean triggerDownloads();

  /**
   * gets the download info mediatype.
   */
  public String getDownloadInfoMediaType();
}
