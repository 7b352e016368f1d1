/*
 * Keeps a book's highlights in the highlights content provider and hands loaded highlights back to
 * the caller's Handler. Adding, updating, deleting and querying are all started through the
 * AsyncQueryHandler start methods, so the provider work runs off the calling thread; each call
 * uses token 0 and no cookie. Only query completion is acted on: onQueryComplete turns each row
 * into a CNPNotesItemData carrying a HighlightData (a region and an article url) and posts the
 * whole list as one CMD_SET_HIGHLIGHTS message. Inserts, updates and deletes report nothing back,
 * so the list is only refreshed when loadHighlights is called again.
 */
package com.bn.nook.rdrpreader.highlights;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.Region;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.bn.nook.rdrpcommon.db.DBStore;
import com.bn.nook.rdrpcommon.highlights.IHighlightHandler;
import com.bn.nook.rdrpcommon.model.HighlightData;
import com.bn.nook.rdrpcommon.utils.Utils;
import com.bn.nook.reader.commonui.CNPNotesItemData;

import java.security.InvalidParameterException;
import java.util.ArrayList;

public class HighlightHandler extends AsyncQueryHandler implements IHighlightHandler {

    private static final String TAG = HighlightHandler.class.getSimpleName();

    /**
     * Message "what" code for the list posted by onQueryComplete; the message object is an
     * ArrayList of CNPNotesItemData.
     */
    public static final int CMD_SET_HIGHLIGHTS = 3300;

    /**
     * Receives the loaded highlights; when null, query results are built and then dropped.
     */
    private Handler handler;

    public HighlightHandler(Handler handler, ContentResolver cr) {
        super(cr);
        this.handler = handler;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // The list is posted even when the cursor is null or empty, so the receiver gets an empty
        // list rather than no message.
        ArrayList<CNPNotesItemData> highlights = new ArrayList<CNPNotesItemData>();

        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    // Only an axis-aligned box is stored per highlight, so the region is rebuilt
                    // from the four edge columns.
                    Rect rect = new Rect(cursor.getInt(cursor.getColumnIndex("left")), cursor.getInt(cursor
                            .getColumnIndex("top")), cursor.getInt(cursor.getColumnIndex("right")), cursor.getInt(cursor
                            .getColumnIndex("bottom")));
                    final Region region = new Region(rect);
                    // page_num is stored as an integer and turned into a string here, for example
                    // 12 becomes "12"; addHighlight and updateHighlight parse it back.
                    CNPNotesItemData item = new CNPNotesItemData(cursor.getInt(cursor.getColumnIndex("_id")), new Integer(cursor
                            .getInt(cursor.getColumnIndex("page_num"))).toString(), Utils.formatDatetime(cursor.getLong(cursor
                            .getColumnIndex("timestamp"))), cursor.getString(cursor.getColumnIndex("highlight_content")),
                            cursor.getString(cursor.getColumnIndex("note_content")), new HighlightData(region, cursor.getString(cursor
                                    .getColumnIndex("article_url"))));

                    highlights.add(item);
                }
            } catch (Exception e) {
                // A failure part-way through keeps the rows read so far, and they are still posted
                // below.
                Log.e(TAG, "failed to load highlights", e);
            } finally {
                try {
                    // Closed in finally so the cursor is released on success and failure alike; an
                    // error from close itself is swallowed.
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }

        if (handler != null) {
            handler.obtainMessage(CMD_SET_HIGHLIGHTS, highlights).sendToTarget();
        }
    }

    /**
     * Insert and update completions are ignored; callers must reload to see the change.
     */
    @Override
    protected void onInsertComplete(int token, Object cookie, Uri uri) {
    }

    @Override
    protected void onUpdateComplete(int token, Object cookie, int result) {
    }

    public void addHighlight(CNPNotesItemData item, String ean) {
        try {
            // The app object must be a HighlightData; a missing one is rejected here, and any
            // other type fails at the cast below, both caught and logged.
            if (item.getAppObj() == null) {
                throw new InvalidParameterException("region parameters not specified!");
            }
            HighlightData hdata = (HighlightData) item.getAppObj();
            // Only the bounding box of the region is kept, so a region made of several rectangles
            // is stored as the one box enclosing them.
            Rect rect = hdata.getRegion().getBounds();
            ContentValues cv = new ContentValues();
            cv.put("timestamp", System.currentTimeMillis());
            cv.put("left", rect.left);
            cv.put("top", rect.top);
            cv.put("right", rect.right);
            cv.put("bottom", rect.bottom);
            cv.put("ean", ean);
            // A page string that is not a plain integer throws NumberFormatException, which is
            // caught below, so nothing is inserted.
            cv.put("page_num", Integer.parseInt(item.getPageNo()));
            cv.put("article_url", hdata.getArticleUrl());
            cv.put("highlight_content", item.getHighlightContent());
            cv.put("note_content", item.getNoteContent());

            startInsert(0, null, DBStore.Data.Highlights.CONTENT_URI, cv);
        } catch (Exception e) {
            Log.e(TAG, "failed to add highlight", e);
        }
    }

    @Override
    public void removeHighlights(String ean) {
        // Passing a null item makes removeHighlight take its delete-all branch for this ean.
        this.removeHighlight(null, ean);
    }

    public void removeHighlight(CNPNotesItemData item, String ean) {
        try {
            if (item != null) {
                // The ean is bound as an argument while the item id is appended into the selection
                // text; only the row with both values is deleted.
                startDelete(0, null, DBStore.Data.Highlights.CONTENT_URI, "ean=? AND _id=" + item.getItemId(),
                        new String[] { ean });
            } else {
                startDelete(0, null, DBStore.Data.Highlights.CONTENT_URI, "ean=?", new String[] { ean });
            }
        } catch (Exception e) {
            Log.e(TAG, "failed to remove highlight", e);
        }
    }

    public void updateHighlight(CNPNotesItemData item, String ean) {
        try {
            if (item.getAppObj() == null) {
                throw new InvalidParameterException("custom parameters not specified!");
            }
            HighlightData hdata = (HighlightData) item.getAppObj();
            Rect rect = hdata.getRegion().getBounds();
            ContentValues cv = new ContentValues();
            cv.put("timestamp", System.currentTimeMillis());
            cv.put("left", rect.left);
            cv.put("top", rect.top);
            cv.put("right", rect.right);
            cv.put("bottom", rect.bottom);
            cv.put("ean", ean);
            cv.put("page_num", Integer.parseInt(item.getPageNo()));
            cv.put("article_url", hdata.getArticleUrl());
            cv.put("highlight_content", item.getHighlightContent());
            cv.put("note_content", item.getNoteContent());

            // The row must also match the article url held in the item, so a highlight whose
            // stored url differs from the item's is left unchanged.
            startUpdate(0, null, DBStore.Data.Highlights.CONTENT_URI, cv, "article_url=? AND ean=? AND _id="
                    + item.getItemId(), new String[] { hdata.getArticleUrl(), ean });
        } catch (Exception e) {
            Log.e(TAG, "failed to update highlight", e);
        }
    }

    @Override
    public void loadHighlights(String ean) {
        try {
            // Rows come back through onQueryComplete, which posts them to the handler.
            startQuery(0, null, DBStore.Data.Highlights.CONTENT_URI, null, "ean =?", new String[] { ean }, null);
        } catch (Exception e) {
            Log.e(TAG, "failed to load highlights", e);
        }
    }
}
