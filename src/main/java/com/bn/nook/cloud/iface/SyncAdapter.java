package com.bn.nook.cloud.iface;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import com.bn.gpb.sync.SyncGPB;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for handling processing of incoming and outgoing sync progress.
 * 
 */
public abstract class SyncAdapter {
  private static final String TAG = SyncAdapter.class.getSimpleName();
  /**
   * Only the starting capacity; the lists grow past five items.
   */
  private static final int INITIAL_SIZE = 5;
  /**
   * Each list stays null until its first item arrives. It returns to null in
   * completeSyncProcessing or completeAckProcessing, so null and empty both mean nothing was
   * received.
   */
  private ArrayList<SyncGPB.SyncItem> m_added = null;
  private ArrayList<SyncGPB.SyncItem> m_updated = null;
  private ArrayList<SyncGPB.SyncItem> m_deleted = null;
  private ArrayList<SyncGPB.SyncItem> m_conflict = null;
  private ArrayList<String> m_acksSuccess = null;
  private ArrayList<String> m_acksDelete = null;
  private ArrayList<String> m_acksConflict = null;
  private SyncGPB.SyncCategoryType m_category;
  private SyncManagerIface m_manager = null;

  /** constructor */
  public SyncAdapter(SyncGPB.SyncCategoryType categoryId,  // the category identifier
          SyncManagerIface manager) {   // the sync manager
    Log.d(TAG,"SyncAdapter constructed: categoryId = "+categoryId);
    m_category = categoryId;
    m_manager = manager;
  }

  /** gets the category */
  public final SyncGPB.SyncCategoryType getCategory() {
    return m_category;
  }
  /** gets the sync manager */
  public final SyncManagerIface getSyncManager() {
    return m_manager;
  }
  /** gets the content resolver for this local category */
  public final ContentResolver getContentResolver() {
    // These getters delegate to the manager, which the constructor does not check. A null manager
    // therefore fails here rather than at construction.
    return m_manager.getContentResolver();
  }
  /** gets the cloud service handler for this local category */
  public final CloudServiceHandler getCloudServiceHandler() {
    return m_manager.getCloudServiceHandler();
  }
  /** gets the context for this local category */
  public final Context getContext() {
    return m_manager.getContext();
  }

  /** adds an incoming add item to the list */
  public final void receiveIncomingAdd(SyncGPB.SyncItem item) {
    Log.d(TAG,"receiveIncomingAdd called for item: guid = "+item.getGuid());
    // Items are kept in arrival order with no duplicate check. The same guid received twice is
    // passed to the subclass twice.
    if (m_added == null)
      m_added= new ArrayList<SyncGPB.SyncItem>(INITIAL_SIZE);
    m_added.add(item);
    Log.d(TAG,"insertAdded: m_added.size = " + m_added.size());
  }

  /** adds an incoming update item to the list */
  public final void receiveIncomingUpdate(SyncGPB.SyncItem item) {
    Log.d(TAG,"receiveIncomingUpdate called for item: guid = "+item.getGuid());
    if (m_updated == null)
      m_updated = new ArrayList<SyncGPB.SyncItem>(INITIAL_SIZE);
    m_updated.add(item);
  }

  /** adds an incoming delete item to the list */
  public final void receiveIncomingDelete(SyncGPB.SyncItem item) {
    Log.d(TAG,"receiveIncomingDelete called for item: guid = "+item.getGuid());
    if (m_deleted == null)
      m_deleted = new ArrayList<SyncGPB.SyncItem>(INITIAL_SIZE);
    m_deleted.add(item);
  }

  /** adds an incoming conflict item to the list */
  public final void receiveIncomingConflict(SyncGPB.SyncItem item) {
    Log.d(TAG,"receiveIncomingConflict called for item: guid = "+item.getGuid());
    if (m_conflict == null)
      m_conflict = new ArrayList<SyncGPB.SyncItem>(INITIAL_SIZE);
    m_conflict.add(item);
  }

  /** indicates that a success ack was received */
  public final void receiveSuccessAck(String id) {
    Log.d(TAG,"receiveSuccessAck called for item: luid = "+id);
    if (m_acksSuccess == null)
      m_acksSuccess = new ArrayList<String>(INITIAL_SIZE);
    m_acksSuccess.add(id);
  }

  /** indicates that a conflict ack was received */
  public final void receiveConflictAck(String id) {
    Log.d(TAG,"receiveConflictAck called for item: luid = "+id);
    if (m_acksConflict == null)
      m_acksConflict = new ArrayList<String>(INITIAL_SIZE);
    m_acksConflict.add(id);
  }

  /** indicates that a delete ack was received */
  public final void receiveDeleteAck(String id) {
    Log.d(TAG,"receiveDeleteAck called for item: luid = "+id);
    if (m_acksDelete == null)
      m_acksDelete = new ArrayList<String>(INITIAL_SIZE);
    m_acksDelete.add(id);
  }

  /** 
   * receieves an error ack 
   * @param luid - the luid for which we received an error from the cloud.
   * @param errCode - the error from the cloud.
   */
  public boolean receieveErrorAck(String luid, final SyncGPB.SyncError errCode) {
    // The base version reports that no recovery happened. Subclasses override it to attempt
    // recovery and return true on success.
    Log.d(TAG,"receieveErrorAck called for item: luid = "+luid);
    return false;   // returns whether recovery was successful
  }

  /** 
   * processes all the adds, updates, deletes, and conflicts received;
   * @return true if all conflicts/adds/updates/deletes successfully processed, or false otherwise.
   */
  public final boolean processIncoming(boolean copyONConflict, boolean superBoot) {
    // Starts true, so an adapter with nothing queued reports success. Every non-empty group is
    // still processed after an earlier group fails, because the subclass call runs before the
    // results are combined.
    boolean success = true;   // default to success
    boolean rval;
    // deletes are processed before adds, updates and conflicts
    if (m_deleted != null && m_deleted.size() > 0) {
      Log.d(TAG,"processIncoming deletes size = "+m_deleted.size());
      // The stored list itself is passed, not a copy. processIncoming does not clear it, so
      // calling it again before completeSyncProcessing hands the same items over again.
      rval = processIncomingDeletes(m_deleted,copyONConflict);
      success = (rval && success);
    }
    if (m_added != null && m_added.size() > 0) {
      Log.d(TAG,"processIncoming adds size = "+m_added.size());
      rval = processIncomingAdds(m_added,copyONConflict,superBoot);
      success = (rval && success);
    }
    if (m_updated != null && m_updated.size() > 0) {
      Log.d(TAG,"processIncoming updates size = "+m_updated.size());
      rval = processIncomingUpdates(m_updated,copyONConflict);
      success = (rval && success);
    }
    if (m_conflict != null && m_conflict.size() > 0) {
      Log.d(TAG,"processIncoming conflicts size = "+m_conflict.size());
      rval = processIncomingConflicts(m_conflict,copyONConflict);
      success = (rval && success);
    }
    return success;
  }

  /** completes processing  all the adds, updates, deletes, and conflicts received */
  public final void completeSyncProcessing() {
    // Dropping the lists lets the next receive start fresh ones. Ack lists are kept; only
    // completeAckProcessing clears them.
    m_added = null;
    m_updated = null;
    m_deleted = null;
    m_conflict = null;
  }

  /** completes processing all the success, delete and conflict acks received */
  public final void completeAckProcessing() {
    m_acksSuccess = null;
    m_acksDelete = null;
    m_acksConflict = null;
  }

  /** processes all the acks and errs received */
  public final void processAcks() {
    // Acks run in the order success, delete, conflict, and are not cleared here.
    // completeAckProcessing must follow, or the same luids are processed again on the next call.
    // processErrorAcks runs even when no acks were received.
    if (m_acksSuccess != null && m_acksSuccess.size() > 0) {
      Log.d(TAG,"processAcks success acks size = "+m_acksSuccess.size());
      processSuccessAcks(m_acksSuccess);
    }
    if (m_acksDelete != null && m_acksDelete.size() > 0) {
      Log.d(TAG,"processAcks delete acks size = "+m_acksDelete.size());
      processDeleteAcks(m_acksDelete);
    }
    if (m_acksConflict != null && m_acksConflict.size() > 0) {
      Log.d(TAG,"processAcks conflict acks size = "+m_acksConflict.size());
      processConflictAcks(m_acksConflict);
    }
    // called last so subclasses can handle errors that occurred during sync
    processErrorAcks();
  }

  /** given a list of incoming add items, process them and return whether processing succeeded */
  protected abstract boolean processIncomingAdds(List<SyncGPB.SyncItem> items, 
          boolean copyONData, boolean superBoot); 

  /** given a list of incoming update items, process them and return whether processing succeeded */
  protected abstract boolean processIncomingUpdates(List<SyncGPB.SyncItem> items, boolean copyONData); 

  /** given a list of incoming delete items, process them and return whether processing succeeded */
  protected abstract boolean processIncomingDeletes(List<SyncGPB.SyncItem> items, boolean copyONData); 

  /** given a list of incoming conflict items, process them and return whether processing succeeded */
  protected abstract boolean processIncomingConflicts(List<SyncGPB.SyncItem> items, boolean copyONData); 

  /** given a list of success ack luids, processes them */
  protected abstract void processSuccessAcks(List<String> luids); 

  /** given a list of delete ack luids, processes them */
  protected abstract void processDeleteAcks(List<String> luids); 

  /** given a list of conflict ack luids, processes them */
  protected abstract void processConflictAcks(List<String> luids); 

  /** 
   * called after all other acks have been processed
   * default implementation is empty
   */
  public void processErrorAcks() { }

  /** removes all local data */
  public abstract void removeAllLocalData();

  /** gathers a list of outgoing add items */
  public abstract List<SyncGPB.SyncItem.Builder> gatherOutgoingAdds();

  /** gathers a list of outgoing update items */
  public abstract List<SyncGPB.SyncItem.Builder> gatherOutgoingUpdates();

  /** gathers a list of outgoing delete items */
  public abstract List<SyncGPB.SyncItem.Builder> gatherOutgoingDeletes();

  /** 
   * perform post software update steps 
   * default implementation is simply a placeholder.
   */
  public void onSoftwareUpdate() {
    Log.d(TAG,"onSoftwareUpdate called....doing nothing");
  }
}
