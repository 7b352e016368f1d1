/*
 * Carries one highlight or note as values fixed at construction and read through getters. appObj
 * is returned exactly as it was passed and is typed only as Object, so a caller must cast it back
 * to its own type.
 */
package com.bn.nook.reader.commonui;

/**
 * One highlight or note: its row id, page label, formatted time, texts, and the caller's own object
 * for it.
 */
public class CNPNotesItemData {
	private int itemId;
	private String pageNo;
	private String time;
	private String highlightContent;
	private String noteContent;
	private Object appObj;

	public CNPNotesItemData(int itemId, String pageNo, String time, String highlightContent,
			String noteContent, Object appObj) {
		this.itemId = itemId;
		this.pageNo = pageNo;
		this.time = time;
		this.highlightContent = highlightContent;
		this.noteContent = noteContent;
		this.appObj = appObj;
	}

	public int getItemId() {
		return itemId;
	}

	public String getPageNo() {
		return pageNo;
	}

	public String getHighlightContent() {
		return highlightContent;
	}

	public String getNoteContent() {
		return noteContent;
	}

	public Object getAppObj() {
		return appObj;
	}
}
