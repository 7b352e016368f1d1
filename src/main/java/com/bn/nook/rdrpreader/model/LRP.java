/*
 * Saves and loads a book's last reading point (a page offset keyed by ean) across a synced content
 * provider, a local reader provider and a cloud service reached by broadcast. saveLastReadPoint
 * starts two independent background tasks: one upserts into the synced provider and then
 * broadcasts the page to the cloud when the device is connected, the other upserts into the local
 * provider. The bookDna value decides where data may go: the synced store only creates new rows
 * for values 1 or 2, and the local store is skipped entirely for 2. loadOtherLRP reads the local
 * row back on a background thread, asks the cloud service for its position when connected, and
 * posts the local page to the caller's Handler. A lazily created shared instance also holds two
 * flags that callers set and read.
 */
package com.bn.nook.rdrpreader.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.bn.nook.db.LastReadingPoint;
import com.bn.nook.rdrpreader.providers.ReaderLocalProvider;
import com.bn.nook.util.SystemUtils;

public class LRP {

    private static final String TAG = LRP.class.getSimpleName();

    /**
     * Shared instance created on first getInstance call; it holds only the two fields below, while
     * the save paths are static.
     */
    private static LRP instance = null;

    /**
     * Starts at -1 and holds whatever callers store; nothing in this class reads it.
     */
    private int mNewLRP = -1;

    private boolean mLRPChecked = false;

    public boolean isLRPChecked() {
        return mLRPChecked;
    }

    public void setLRPChecked(boolean lrpChecked) {
        this.mLRPChecked = lrpChecked;
    }

    public int getNewLRP() {
        return mNewLRP;
    }

    public void setNewLRP(int newLRP) {
        this.mNewLRP = newLRP;
    }

    public static LRP getInstance() {
        if (instance == null) {
            instance = new LRP();
        }
        return instance;
    }

    /**
     * Both writes run in their own background tasks, so this returns before either store is
     * updated.
     */
    public static void saveLastReadPoint(int page, int bookDna, String ean, Context context) {
        Log.i(TAG, "saveLastReadPoint page: " + page + " ean: " + ean);
        setLRPToSyncDB(page, bookDna, ean, context);
        setLRPToLocalDB(page, bookDna, ean, context);
    }

    private static void setLRPToSyncDB(int page, int bookDNA, String ean, Context context) {
        // Final copies so the anonymous AsyncTask can capture them.
        final int pageOffset = page;
        final Context contextF = context;
        final String eanF = ean;
        final int bookdna = bookDNA;
        // With no context or resolver nothing is saved and no cloud broadcast is sent.
        if (context == null)
            return;
        final ContentResolver cr = context.getContentResolver();
        if (cr == null)
            return;
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    if (contextF.getContentResolver() != null) {
                        // Check the ean in client
                        String[] whereArgs = {eanF};
                        // Queried only to learn whether a row for this ean exists; the row
                        // contents are not read.
                        Cursor cursor = cr.query(LastReadingPoint.CONTENT_URI_CLIENT, null, "ean = ?",
                                whereArgs, null);
                        // Construct the values for the update
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("offsetrmsdk", pageOffset);
                        contentValues.put("lastupdated", System.currentTimeMillis());
                        contentValues.put("bookdna", bookdna);

                        // If entry isn't present, insert the same. Otherwise update.
                        if (cursor != null && cursor.getCount() == 0) {
                            // New rows are created only for bookdna 1 or 2; for example, bookdna 3
                            // with no existing row saves nothing to this store.
                            if (bookdna == 1 || bookdna == 2) {
                                contentValues.put("ean", eanF);
                                cr.insert(LastReadingPoint.CONTENT_URI_CLIENT, contentValues);

                                Log.d(TAG, " [DRPREADER] [saveLastReadPointTask()] [INSERT] "
                                        + contentValues.toString());
                            } else {
                                Log.d(TAG, " [DRPREADER] [saveLastReadPointTask()] [ NOT SAVING ] "
                                        + contentValues.toString());
                            }
                        } else {
                            // An existing row is updated whatever the bookdna, and the ean itself
                            // is left unchanged.
                            cr.update(LastReadingPoint.CONTENT_URI_CLIENT, contentValues, "ean = ?",
                                    whereArgs);

                            Log.d(TAG, " [DRPREADER] [saveLastReadPointTask()] [UPDATE] "
                                    + contentValues.toString());
                        }
                        if (cursor != null)
                            cursor.close();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "saveLastReadPointTask failed: ", e);
                }
                // Called outside the try, so the cloud broadcast is still attempted after a failed
                // database write.
                setLRPToCloud(pageOffset, eanF, contextF);
                return 1;
            }

            @Override
            protected void onPostExecute(Integer result) {
            }

        };
        task.execute();
    }

    private static void setLRPToLocalDB(int page, int bookDNA, String ean, Context context) {
        final int pageOffset = page;
        final Context contextF = context;
        final String eanF = ean;
        final int bookdna = bookDNA;
        // bookdna 2 is kept out of the local store, though it may still be saved to the synced
        // store above.
        if (context == null || bookdna == 2)
            return;
        final ContentResolver cr = context.getContentResolver();
        if (cr == null)
            return;
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    if (contextF.getContentResolver() != null) {
                        // Check the ean in client
                        String[] where = {eanF};
                        Cursor cursor = cr.query(ReaderLocalProvider.CONTENT_URI_CLIENT, null,
                                "ean = ?", where, null);
                        // Construct the values for the update
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("offsetrmsdk", pageOffset);
                        contentValues.put("lastupdated", System.currentTimeMillis());
                        contentValues.put("bookdna", bookdna);

                        // If entry isn't present, insert the same. Otherwise update.
                        if (cursor == null || cursor.getCount() == 0) {
                            contentValues.put("ean", eanF);
                            cr.insert(ReaderLocalProvider.CONTENT_URI_CLIENT, contentValues);

                            Log.d(TAG, " [DRPREADER] [saveLastReadPointLocallyTask()] [INSERT] "
                                    + contentValues.toString());
                        } else {
                            cr.update(ReaderLocalProvider.CONTENT_URI_CLIENT, contentValues, "ean = ?", where);

                            Log.d(TAG, " [DRPREADER] [saveLastReadPointTask()Locally] [UPDATE] "
                                    + contentValues.toString());
                        }
                        if (cursor != null)
                            cursor.close();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "failed to save lrp to local db", e);
                }

                return 1;
            }

            @Override
            protected void onPostExecute(Integer result) {
            }

        };
        task.execute();
    }

    private static void setLRPToCloud(int page, String ean, Context context) {
        try {
            boolean connected = false;
            try {
                // Any error while checking connectivity, Throwables included, counts as offline
                // and skips the broadcast.
                connected = SystemUtils.isConnected(context);
            } catch (Throwable t) {
                t.printStackTrace();
            }

            if (connected) {
                Intent intent = new Intent("com.bn.nook.intent.action.do.set.readposition");
                intent.putExtra("com.bn.intent.extra.setreadposition.ean", ean);
                // The page travels under an extra whose key equals the action name.
                intent.putExtra("com.bn.nook.intent.action.do.set.readposition", page);

                Log.i(TAG, "send LRP to cloud, page: " + page + " ean: " + ean);

                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            Log.e(TAG, "failed to send lrp to cloud service", e);
        }
    }

    /**
     * Reads the locally saved page for the ean and posts it to the handler as a message with the
     * given event code; the page argument is not used.
     */
    public void loadOtherLRP(final int page, final String ean, final Context context, final Handler handler, final int event) {
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                Cursor cursor = null;
                try {
                    // If the query throws, the cursor stays null and 0 is returned.
                    cursor = context.getContentResolver().query(ReaderLocalProvider.CONTENT_URI_CLIENT, null,
                            "ean=?", new String[] { ean }, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                int lastReadingPoint = 0;

                boolean connected = false;
                try {
                    connected = SystemUtils.isConnected(context);
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                if (connected) {
                    // Fire-and-forget request to the cloud service; this task does not wait for a
                    // reply, and the value posted comes only from the local row.
                    Intent intent = new Intent("com.bn.nook.intent.action.do.get.readposition");
                    intent.putExtra("com.bn.intent.extra.getreadposition.ean", ean);
                    context.sendBroadcast(intent);
                }

                if (cursor == null) {
                    return lastReadingPoint;
                }

                if (cursor.getCount() == 0) {
                    cursor.close();
                    return lastReadingPoint;
                }

                cursor.moveToFirst();
                // Negative stored offsets are clamped, so -5 becomes 0 while 37 stays 37.
                lastReadingPoint = cursor.getInt(cursor.getColumnIndex("offsetrmsdk"));
                cursor.close();
                // 0 or positive values mean valid value
                if (lastReadingPoint < 0)
                    lastReadingPoint = 0;

                return lastReadingPoint;
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (handler != null) {
                    // Posted from onPostExecute, which runs on the UI thread; the message object
                    // is the page as an Integer.
                    handler.sendMessage(handler.obtainMessage(event,
                            Integer.valueOf(result != -1 ? result : 0)));
                }
            }
        };
        task.execute();
    }
}
