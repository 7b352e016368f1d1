/*
 * Is itself the list, so entries are added with ArrayList methods; Item is a plain record with
 * public fields and no checks.
 */
package com.bn.nook.rdrpcommon.model;

import java.util.ArrayList;

/**
 * The TOC entries of replicaMap.xml in document order.
 */
public class TableOfContent extends ArrayList<TableOfContent.Item> {
	private static final long serialVersionUID = 1L;

	/**
	 * chapterNo is the pagenum text of the entry's Page (a page index), thumbnail the page's
	 * thumbnail with the "OPS/" prefix.
	 */
	public static class Item {
		public String chapterNo;
		public String chapterName;
		public String thumbnail;
		public String summary;
	}
}
