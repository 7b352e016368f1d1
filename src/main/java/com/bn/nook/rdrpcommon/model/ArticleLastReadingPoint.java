/*
 * Holds a saved vertical scroll offset for an article, set at construction and changeable later.
 */
package com.bn.nook.rdrpcommon.model;

public class ArticleLastReadingPoint {
	private int scrollY;
	
	public ArticleLastReadingPoint(int ypos) {
		scrollY = ypos;
	}
	
	public void setScrollY(int scrollY) {
		this.scrollY = scrollY;
	}
	public int getScrollY() {
		return scrollY;
	}
}
