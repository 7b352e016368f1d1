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
 * Rows of the bookmarks tab: page label and content, with the thumbnail layout when the bookmark
 * has a thumbnail path. Each thumbnail is loaded once.
 */
public class CNPBookmarksListAdapter extends BaseAdapter {
	private static final int TYPE_PLAIN = 0;
	private static final int TYPE_THUMBNAIL = 1;

	private ArrayList<CNPBookmarksItemData> mItems;
	private LayoutInflater mInflater;
	private HashMap<Integer, Bitmap> mThumbnails = new HashMap<Integer, Bitmap>();

	public CNPBookmarksListAdapter(Context context, ArrayList<CNPBookmarksItemData> items) {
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
		return mItems.get(position).getIndex();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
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
		if (v == null) {
			v = mInflater.inflate(withThumbnail ? R.layout.cnp_bookmarks_listitem_with_thumbnail
					: R.layout.cnp_bookmarks_listitem, parent, false);
		}
		((TextView) v.findViewById(R.id.cnp_bookmark_item_pageno)).setText(item.getPageLabel());
		((TextView) v.findViewById(R.id.cnp_bookmark_item_content)).setText(item.getContent());
		if (withThumbnail) {
			if (!mThumbnails.containsKey(position)) {
				mThumbnails.put(position, loadImage(item.getThumbnailPath()));
			}
			((ImageView) v.findViewById(R.id.cnp_item_thumbnail)).setImageBitmap(mThumbnails.get(position));
		}
		return v;
	}

	/**
	 * Loads a thumbnail from a file path; null when it cannot be decoded.
	 */
	protected Bitmap loadImage(String thumbnail) {
		return BitmapFactory.decodeFile(thumbnail);
	}
}
