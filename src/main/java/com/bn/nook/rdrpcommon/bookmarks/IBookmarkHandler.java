package com.bn.nook.rdrpcommon.bookmarks;

/**
 * Callbacks for loading, adding and removing bookmarks.
 */
public interface IBookmarkHandler {
	public static final int CMD_SET_BOOKMARKS = 3000;

	/**
	 * All bookmarks arrive together in one string.
	 */
	public void loadBookmarks(String bookMarks);

	public void addBookmark(int offset, int pageNum, String location);

	/**
	 * Removal takes no page number, only offset and location.
	 */
	public void removeBookmark(int offset, String location);

}
