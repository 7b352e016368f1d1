/*
 * Lists every page as a thumbnail tile for a table of contents, with separate layouts for the
 * cover, the last page and the left or right pages. getItemViewType picks the layout type. getView
 * inflates that layout once per recycled view and caches its image and text views in a ViewHolder.
 * createPath picks the image that a TocDrawable then loads for the tile.
 */
package com.bn.nook.rdrpcommon.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bn.nook.rdrpcommon.R;
import com.bn.nook.rdrpcommon.RDRPCommonActivity;
import com.bn.nook.rdrpcommon.model.Page;
import com.bn.nook.rdrpcommon.views.TocDrawable;

import java.util.ArrayList;

public class TocAdapter extends BaseAdapter {
	
	protected static final int TYPE_PAGE_RIGHT = 0;
	protected static final int TYPE_PAGE_LEFT = 1;
	protected static final int TYPE_PAGE_FIRST = 2;
	protected static final int TYPE_PAGE_LAST = 3;
	protected StringBuilder sb = new StringBuilder();
	
	protected RDRPCommonActivity context;
	protected ArrayList<Page> pages;

	public TocAdapter(RDRPCommonActivity context, ArrayList<Page> pages) {
		this.context = context;
		this.pages = pages;
	}
	
	@Override
	public int getCount() {
		return pages == null ? 0 : pages.size();
	}

	@Override
	public Object getItem(int pos) {
		// The cover at position 0 has no item.
		return pos == 0 ? null : pages.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder p;
		String path;
		int type = getItemViewType(pos);
		
		if (v == null) {
			switch(type) {
				case TYPE_PAGE_RIGHT:
					v = View.inflate(context, R.layout.toc_page_right, null);
					break;
				case TYPE_PAGE_LEFT:
					v = View.inflate(context, R.layout.toc_page_left, null);
					break;
				case TYPE_PAGE_FIRST:
					v = View.inflate(context, R.layout.toc_page_first, null);
					break;
				case TYPE_PAGE_LAST:
					// The last page goes on the right when its index is even, matching the
					// even-right rule in getItemViewType.
					if (pos % 2 == 0) {
						// show on right
						v = View.inflate(context, R.layout.toc_page_last_even, null);
					} else {
						// show on left
						v = View.inflate(context, R.layout.toc_page_last, null);
					}
					break;
				default:
					break;
			}
			
			p = new ViewHolder();
			p.page1 = (ImageView) v.findViewById(R.id.spread_page_1);
			p.page1txt = (TextView) v.findViewById(R.id.spread_page1_txt);
			// The drawable is created once per inflated view and reused; later calls only change
			// its path.
			p.page1.setImageDrawable(new TocDrawable());
			
			v.setTag(p);
		} else {
			p = (ViewHolder) v.getTag();
		}
		
		
		path = createPath(pos); 
		if (path == null) {
			return null;
		}
		((TocDrawable)p.page1.getDrawable()).setPath(path, pos, context);
		// Position 0 is labelled with the cover string and every other page with its index, so
		// page 5 shows 5.
		if (pos > 0) {
			p.page1txt.setText(String.valueOf(pos));
		} else {
			p.page1txt.setText(R.string.cover);
		}
		
		return v;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Cover first, then the last page, then even indices right and odd indices left; with 6
		// pages, index 5 is last, 4 is right and 3 is left.
		return position == 0 ? TYPE_PAGE_FIRST : position == pages.size() - 1 ? TYPE_PAGE_LAST : position % 2 == 0 ? TYPE_PAGE_RIGHT : TYPE_PAGE_LEFT; 
	}
	
	@Override
	public int getViewTypeCount() {
		// Matches the four TYPE_ constants, so the list recycles a view only into a layout of the
		// same type.
		return 4;
	}
	
	protected String createPath(int pos) {
    	String path1 = null;
    	if (pages != null && pos >= 0 && pos < pages.size()) {
    		// The shared builder is cleared before each use; the thumbnail is preferred, and the
    		// full image is used when there is none.
    		sb.setLength(0);
    		if (pages.get(pos).getThumbnail() == null) {
    			path1 = sb.append(pages.get(pos).getImage()).toString();
    		} else {
    			path1 = sb.append(pages.get(pos).getThumbnail()).toString();
    		}
    	}
    	return path1;
    }
	
	private static class ViewHolder {
		ImageView page1;
		TextView page1txt;
	}

	
}
