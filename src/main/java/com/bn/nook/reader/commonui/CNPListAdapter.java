/*
 * Gives subclasses the item list, an inflater built from the context and a thumbnail cache keyed
 * by position. Subclasses supply getItemId, getItemViewType and getView, and must keep their view
 * types within the two reported here.
 */
package com.bn.nook.reader.commonui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What the contents and bookmarks tab adapters share: their rows, in a plain or a second layout,
 * and each row's thumbnail, loaded once.
 */
public abstract class CNPListAdapter<T> extends BaseAdapter {
	protected static final int TYPE_PLAIN = 0;

	protected ArrayList<T> mItems;
	protected LayoutInflater mInflater;
	/**
	 * Thumbnails by row position, filled lazily by getThumbnail and never cleared here.
	 */
	private HashMap<Integer, Bitmap> mThumbnails = new HashMap<Integer, Bitmap>();

	protected CNPListAdapter(Context context, ArrayList<T> items) {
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
	public int getViewTypeCount() {
		return 2;
	}

	/** The row's thumbnail, loaded on the first call; null without a path. */
	protected Bitmap getThumbnail(int position, String path) {
		if (path == null) {
			return null;
		}
		// Using containsKey rather than a null check means that a path which fails to decode
		// stores null, and that path is not decoded again.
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
