/*
 * Builds the bookmarks tab by inflating the notes tab layout into itself and keeping that layout's
 * list, which callers fill with a bookmarks adapter or reach directly.
 */
package com.bn.nook.reader.commonui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * The bookmarks tab of the navbar. It shares the notes tab layout: the list, the show toggle and
 * the clear-all button, which the holder relabels for bookmarks.
 */
public class CNPBookmarksTabView extends LinearLayout {
	private ListView mBookmarksList;

	public CNPBookmarksTabView(Context context) {
		super(context);
		init();
	}

	public CNPBookmarksTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		View.inflate(getContext(), R.layout.cnp_notes_tab, this);
		// The list is looked up under the notes layout's id, since this tab inflates no layout of
		// its own.
		mBookmarksList = (ListView) findViewById(R.id.notes_list);
	}

	public ListView getBookmarksListView() {
		return mBookmarksList;
	}

	public void populateBookmarksList(CNPBookmarksListAdapter adapter) {
		mBookmarksList.setAdapter(adapter);
	}
}
