/*
 * Reads and writes a book's rows in the bookmark provider off the calling thread through
 * AsyncQueryHandler. It reports the book's bookmark page offsets to a reader Handler as a
 * CMD_SET_BOOKMARKS message. Every insert, update or delete that carries the ean as its cookie
 * starts a fresh query when it completes, so the reader receives the updated list after each
 * change.
 */
package com.bn.nook.rdrpreader.bookmarks;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.bn.nook.db.Bookmarks;
import com.bn.nook.rdrpcommon.bookmarks.IBookmarkHandler;

import java.util.ArrayList;
import java.util.List;

public class BookmarkHandler extends AsyncQueryHandler implements IBookmarkHandler {
	private Handler handler;

	public BookmarkHandler(Handler handler, ContentResolver cr) {
		super(cr);
		this.handler = handler;
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		// Offsets are deduplicated in first-seen order; for example, rows 12, 40, 12 give [12,
		// 40]. A null or empty cursor still sends an empty list.
		List<Integer>bookmarks = new ArrayList<Integer>();
		if(cursor != null && cursor.getCount() > 0){
			try{
				while(cursor.moveToNext()){
					Integer bookmark = cursor.getInt(cursor.getColumnIndex("offsetrmsdk"));
					if(!bookmarks.contains(bookmark)){
						bookmarks.add(bookmark);
					}
				}
			}finally{
				cursor.close();
			}
		}
		if(handler != null){
		handler.obtainMessage(CMD_SET_BOOKMARKS, bookmarks).sendToTarget();
		}
	}

	@Override
	protected void onInsertComplete(int token, Object cookie, Uri uri)  {
		if(cookie != null){
			loadBookmarks((String) cookie);
		}
	}

	@Override
	protected void onUpdateComplete(int token, Object cookie, int result)  {
		if(cookie != null){
			loadBookmarks((String) cookie);
		}
	}

	@Override
	protected void onDeleteComplete(int token, Object cookie, int result)  {
		if(cookie != null){
			loadBookmarks((String) cookie);
		}
	}

	/**
	 * Add a bookmark for the book
	 */
	@Override
	public void addBookmark(int page, int bookDNA, String ean) 
	{
		try {
			ContentValues bookmark = new ContentValues();
			bookmark.put("offsetrmsdk", page);
			bookmark.put("ean", ean);
			bookmark.put("bookdna", bookDNA);
			bookmark.put("lastupdated", System.currentTimeMillis());
			startInsert(0, ean, Bookmarks.CONTENT_URI_CLIENT, bookmark);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void removeBookmark(int page, String ean){
		try {
			// A page of -1 deletes all of the book's bookmarks; otherwise page 42 gives the
			// selection ean=? AND offsetrmsdk=42.
			startDelete(0, ean, Bookmarks.CONTENT_URI_CLIENT, "ean" + "=?"
					+ (page != -1 ? " AND " + "offsetrmsdk" + "="
							+ page : ""), new String[] { ean });
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void loadBookmarks(String ean){
		try {
			// Uses token 0 and a null cookie, so its completion only delivers the list and starts
			// nothing further.
			startQuery(0, null, Bookmarks.CONTENT_URI_CLIENT, null, "ean" + " =?", new String[] { ean }, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
