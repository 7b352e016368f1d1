/*
 * Maps each bookmark entry to a list row, picking one of two row layouts by whether a thumbnail
 * path is set and filling in the page label and content text. The row kind, the inflated layout
 * and the recycled views stay consistent because getView asks getItemViewType, and the base class
 * reports two view types.
 */
package com.bn.nook.reader.commonui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the bookmarks tab: page label and content, with the thumbnail layout when the bookmark
 * has a thumbnail path. Each thumbnail is loaded once.
 */
public class CNPBookmarksListAdapter extends CNPListAdapter<CNPBookmarksItemData> {
	private static final int TYPE_THUMBNAIL = 1;

	public CNPBookmarksListAdapter(Context context, ArrayList<CNPBookmarksItemData> items) {
		super(context, items);
	}

	@Override
	public long getItemId(int position) {
		// The bookmark's own index is the row id, so an id stays with its bookmark rather than
		// with its position.
		return mItems.get(position).getIndex();
	}

	@Override
	public int getItemViewType(int position) {
		return mItems.get(position).getThumbnailPath() != null ? TYPE_THUMBNAIL : TYPE_PLAIN;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CNPBookmarksItemData item = mItems.get(position);
		boolean withThumbnail = getItemViewType(position) == TYPE_THUMBNAIL;
		View v = convertView;
		// A recycled view is reused as is: the list hands back only views of this row's type, so
		// the view already has the right layout.
		if (v == null) {
			v = mInflater.inflate(withThumbnail ? R.layout.cnp_bookmarks_listitem_with_thumbnail
					: R.layout.cnp_bookmarks_listitem, parent, false);
		}
		((TextView) v.findViewById(R.id.cnp_bookmark_item_pageno)).setText(item.getPageLabel());
		((TextView) v.findViewById(R.id.cnp_bookmark_item_content)).setText(item.getContent());
		if (withThumbnail) {
			((ImageView) v.findViewById(R.id.cnp_item_thumbnail)).setImageBitmap(
					getThumbnail(position, item.getThumbnailPath()));
		}
		return v;
	}
}
