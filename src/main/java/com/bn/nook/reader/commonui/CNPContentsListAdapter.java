package com.bn.nook.reader.commonui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the contents tab. A row with a thumbnail or summary (a TOC entry) uses the extended
 * layout; the others show only the chapter label and name. Each thumbnail is loaded once.
 */
public class CNPContentsListAdapter extends BaseAdapter {
	private static final int TYPE_PLAIN = 0;
	private static final int TYPE_EXTENDED = 1;

	private ArrayList<CNPContentsItemData> mItems;
	private LayoutInflater mInflater;
	private HashMap<Integer, Bitmap> mThumbnails = new HashMap<Integer, Bitmap>();

	public CNPContentsListAdapter(Context context, ArrayList<CNPContentsItemData> items) {
		mItems = items;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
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
			summary.setVisibility(item.getSummary() != null ? View.VISIBLE : View.GONE);
			ImageView thumbnail = (ImageView) v.findViewById(R.id.cnp_item_chapter_thumbnail);
			thumbnail.setImageBitmap(getThumbnail(position, item.getThumbnail()));
		}
		return v;
	}

	private Bitmap getThumbnail(int position, String path) {
		if (path == null) {
			return null;
		}
		if (!mThumbnails.containsKey(position)) {
			mThumbnails.put(position, loadImage(path));
		}
		return mThumbnails.get(position);
	}

	/**
	 * Loads a thumbnail from a file path; null when it cannot be decoded.
	 */
	protected Bitmap loadImage(String thumbnail) {
		return BitmapFactory.decodeFile(thumbnail);
	}
}
