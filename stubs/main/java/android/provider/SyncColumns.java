// Stand-in for the device platform's android.provider.SyncColumns (not in the public SDK): the
// columns a synced table adds to each row.
package android.provider;

public interface SyncColumns {
    /** The server's id of the row; null until the server has acknowledged it. */
    public static final String _SYNC_ID = "_sync_id";
    /** 1 while the row has local changes the server has not acknowledged. */
    public static final String _SYNC_DIRTY = "_sync_dirty";
    /** 1 for a row deleted locally whose deletion the server has not acknowledged. */
    public static final String _SYNC_DELETED = "_sync_deleted";
}
