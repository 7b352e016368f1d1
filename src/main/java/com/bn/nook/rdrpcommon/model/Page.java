/*
 * Holds one page's data through setters. ArticleLink is an inner, non-static class, so each link
 * is created through a Page instance and keeps a reference to it.
 */
package com.bn.nook.rdrpcommon.model;

import java.util.List;

/**
 * One page of replicaMap.xml: its number, its image and thumbnail (relative to OPS/), and the
 * articles its groups link to. The article list stays null until the page has a link.
 */
public class Page {
	private int pageNumber;
	private String image;
	private String thumbnail;
	/**
	 * Returned as stored, so getArticles may return null.
	 */
	private List<ArticleLink> articles;

	/**
	 * A group target of the page. The index into the article list stays -1 until the target is
	 * matched to an Article file.
	 */
	public class ArticleLink {
		private String link;
		private int index = -1;

		public ArticleLink(String link) {
			this.link = link;
		}

		public String getLink() {
			return link;
		}

		public int getIndex() {
			return index;
		}

		/**
		 * Stores a position in the article list; any value is accepted without a bounds check.
		 */
		public void setIndex(int index) {
			this.index = index;
		}
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public List<ArticleLink> getArticles() {
		return articles;
	}

	public void setArticles(List<ArticleLink> articles) {
		this.articles = articles;
	}
}
