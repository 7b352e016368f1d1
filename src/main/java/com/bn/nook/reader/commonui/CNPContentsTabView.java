/*
 * Builds the contents tab from its own layout and keeps its list. The overload that takes chapter
 * entries wraps them in a new CNPContentsListAdapter and hands it to the overload that takes an
 * adapter.
 */
package com.bn.nook.reader.commonui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The contents tab of the navbar: the list of chapters or articles.
 */
public class CNPContentsTabView extends LinearLayout {
	private ListView mContentsList;

	public CNPContentsTabView(Context context) {
		super(context);
		init();
	}

	public CNPContentsTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		View.inflate(getContext(), R.layout.cnp_contents_tab, this);
		mContentsList = (ListView) findViewById(R.id.table_of_contents_list);
	}

	public ListView getContentsListView() {
		return mContentsList;
	}

	public void populateChapterList(ArrayList<CNPContentsItemData> chapters) {
		// Each call makes a fresh adapter, so its thumbnail cache starts empty and the thumbnails
		// are decoded again.
		populateChapterList(new CNPContentsListAdapter(getContext(), chapters));
	}

	public void populateChapterList(CNPContentsListAdapter adapter) {
		mContentsList.setAdapter(adapter);
	}
}
