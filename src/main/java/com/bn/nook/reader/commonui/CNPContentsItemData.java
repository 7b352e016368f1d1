/*
 * Holds one contents row as plain mutable fields that CNPContentsListAdapter reads; a thumbnail or
 * summary that is set is what moves the row to the extended layout.
 */
package com.bn.nook.reader.commonui;

/**
 * One row of the contents tab: a chapter label and name, and for a TOC entry its thumbnail and
 * summary.
 */
public class CNPContentsItemData {
	private int chapterIndex;
	private String chapterNo;
	private String chapterName;
	private String thumbnail;
	private String summary;

	/**
	 * Leaves every field unset: chapterIndex is 0 and the texts are null, so the row shows the
	 * plain layout until a thumbnail or summary is set.
	 */
	public CNPContentsItemData() {
	}

	public CNPContentsItemData(int chapterIndex, String chapterNo, String chapterName) {
		this.chapterIndex = chapterIndex;
		this.chapterNo = chapterNo;
		this.chapterName = chapterName;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public String getChapterNo() {
		return chapterNo;
	}

	public void setChapterNo(String chapterNo) {
		this.chapterNo = chapterNo;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}
