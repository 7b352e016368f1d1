/*
 * Holds one bookmark row's values; the constructor sets them once and the getters only read them
 * back.
 */
package com.bn.nook.reader.commonui;

/**
 * One row of the bookmarks tab: its page label, the content shown under it and the thumbnail path
 * (null for none).
 */
public class CNPBookmarksItemData {
	/**
	 * Passed in by the creator and returned unchanged; nothing here checks its range.
	 */
	private int index;
	private String pageLabel;
	private String content;
	private String thumbnailPath;

	public CNPBookmarksItemData(int index, String pageLabel, String content, String thumbnailPath) {
		this.index = index;
		this.pageLabel = pageLabel;
		this.content = content;
		this.thumbnailPath = thumbnailPath;
	}

	public int getIndex() {
		return index;
	}

	public String getPageLabel() {
		return pageLabel;
	}

	public String getContent() {
		return content;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}
}
