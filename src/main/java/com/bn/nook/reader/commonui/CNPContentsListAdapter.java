/*
 * Turns chapter entries into list rows. getItemViewType picks the extended type when either a
 * thumbnail or a summary is present, and getView inflates and fills the matching layout.
 * Thumbnails are loaded through the base class cache, which is keyed by position.
 */
package com.bn.nook.reader.commonui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the contents tab. A row with a thumbnail or summary (a TOC entry) uses the extended
 * layout; the others show only the chapter label and name. Each thumbnail is loaded once.
 */
public class CNPContentsListAdapter extends CNPListAdapter<CNPContentsItemData> {
	private static final int TYPE_EXTENDED = 1;

	public CNPContentsListAdapter(Context context, ArrayList<CNPContentsItemData> items) {
		super(context, items);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, unlike in the bookmarks adapter, so an id belongs to a
		// slot rather than to a chapter.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		CNPContentsItemData item = mItems.get(position);
		return (item.getThumbnail() != null || item.getSummary() != null) ? TYPE_EXTENDED : TYPE_PLAIN;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CNPContentsItemData item = mItems.get(position);
		boolean extended = getItemViewType(position) == TYPE_EXTENDED;
		View v = convertView;
		if (v == null) {
			v = mInflater.inflate(extended ? R.layout.cnp_contents_listitem_extended
					: R.layout.cnp_contents_listitem, parent, false);
		}
		((TextView) v.findViewById(R.id.cnp_item_chapter_no)).setText(item.getChapterNo());
		((TextView) v.findViewById(R.id.cnp_item_chapter_name)).setText(item.getChapterName());
		if (extended) {
			TextView summary = (TextView) v.findViewById(R.id.cnp_item_chapter_summary);
			summary.setText(item.getSummary());
			// A row with a thumbnail but no summary hides the summary field so that it takes no
			// space; a row with a summary sets it visible again, because a recycled view keeps its
			// earlier visibility.
			summary.setVisibility(item.getSummary() != null ? View.VISIBLE : View.GONE);
			ImageView thumbnail = (ImageView) v.findViewById(R.id.cnp_item_chapter_thumbnail);
			thumbnail.setImageBitmap(getThumbnail(position, item.getThumbnail()));
		}
		return v;
	}
}
