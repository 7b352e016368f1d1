package com.bn.nook.rdrpcommon.bookmarks;

/**
 * Callbacks for loading, adding and removing bookmarks.
 */
public interface IBookmarkHandler {
	public static final int CMD_SET_BOOKMARKS = 3000;

	/**
	 * All bookmarks of the book with this ean arrive together in one CMD_SET_BOOKMARKS message.
	 */
	public void loadBookmarks(String ean);

	public void addBookmark(int page, int bookDna, String ean);

	/**
	 * Removal takes no book dna, only page and ean.
	 */
	public void removeBookmark(int page, String ean);

}
