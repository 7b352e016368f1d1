/*
 * A plain holder filled by setters while replicaMap.xml is read. getPages returns the live list
 * rather than a copy, so callers add page numbers to it directly.
 */
package com.bn.nook.rdrpcommon.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One article of replicaMap.xml. The ref is its file relative to OPS/, and the page list holds the
 * numbers of the pages that link to it, in page order.
 */
public class Article {
	private String ref;
	private String articleId;
	private String title;
	private String summary;
	/**
	 * Created with the object, so getPages never returns null.
	 */
	private List<Integer> pages = new ArrayList<Integer>();

	public String getRef() {
		return ref;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public List<Integer> getPages() {
		return pages;
	}
}
