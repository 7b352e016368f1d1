/*
 * Supplies a gallery with zoomable page views: one item per page in portrait, and otherwise one
 * item per two-page spread with the cover shown alone. getView asks loadImage for the item's
 * bitmap. On a cache miss, loadImage queues an ImgFetcher task on the activity and returns null.
 * The result comes back through bmpHandler to handleBitmap, which caches it, trims the cache to
 * the items around the current one, and calls notifyDataSetChanged so getView runs again and finds
 * the bitmap. bitmapCache and loadsInProgres are shared by these steps and keyed by adapter
 * position, not by page index.
 */
package com.bn.nook.rdrpcommon.adapters;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bn.nook.rdrpcommon.RDRPCommonActivity;
import com.bn.nook.rdrpcommon.model.BitmapHolder;
import com.bn.nook.rdrpcommon.model.Page;
import com.bn.nook.rdrpcommon.tasks.ImgFetcher;
import com.bn.nook.rdrpcommon.utils.Utils;
import com.bn.nook.rdrpcommon.views.Gallery;
import com.bn.nook.rdrpcommon.views.ImageViewTouch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ContentAdapter extends BaseAdapter {
	private static final String TAG = "AF/DRP/ContentAdapter";
	/**
	 * Byte limit, row bytes times height, above which a neighbouring item's bitmap is dropped in
	 * cleanupCache; a 1200x1600 bitmap at 4 bytes per pixel takes 4800 * 1600 = 7,680,000 bytes
	 * and is dropped.
	 */
	private static final int MAX_CACHED_BMP_SIZE = 3000000;
	private static final int MAX_CACHED_ITEMS_COUNT = 3;
	
	protected RDRPCommonActivity context;
	protected ArrayList<Page> pages;
	
	/**
	 * Decoded bitmaps by adapter position. The cache owns them, so getView does not recycle a
	 * bitmap still held here; the map is also handed to each new view.
	 */
	protected HashMap<Integer, Bitmap> bitmapCache = new HashMap<Integer, Bitmap>();
	/**
	 * Positions with a queued fetch; if a result arrives and its position is no longer here,
	 * handleBitmap discards that result.
	 */
	protected HashMap<Integer, Boolean> loadsInProgres = new HashMap<Integer, Boolean>();
    protected int orientation = 0; 
    
    public ContentAdapter(RDRPCommonActivity context, ArrayList<Page> pages) {
		this.context = context;
		this.pages = pages;
		
		orientation = Utils.getOrientation(context);
	}
	
	public ContentAdapter(RDRPCommonActivity context, ArrayList<Page> pages, int orientation) {
		this(context, pages);
		this.orientation = orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
	
	@Override
	public int getCount() {
		// In portrait there is one item per page; otherwise the cover is alone and the rest are
		// paired, so 4 pages give 4/2+1 = 3 items (0, 1+2, 3) and 5 pages give (5+1)/2 = 3 items
		// (0, 1+2, 3+4).
		return pages == null ? 0 : 
    		   orientation != Configuration.ORIENTATION_PORTRAIT ? (pages.size() % 2 == 0 ? pages.size() / 2 + 1 : (pages.size() + 1) / 2) : pages.size();
	}

	@Override
	public Object getItem(int position) {
		return position >=0 && position <= pages.size() - 1 ? pages.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is cast to ImageViewTouch as built here; a new one gets full-size layout
		// params and shares bitmapCache.
		ImageViewTouch v = (ImageViewTouch) convertView;
		if (v == null) {
			v = new ImageViewTouch(context);
			
			// Scroll vertically if we can
			v.setAlwayHandleVerticalScroll(true);
			
			v.setCalcMaxZoom(true);
			
			Gallery.LayoutParams lp = new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			v.setLayoutParams(lp);
			
			v.setBitmapCache(bitmapCache);
		}
		
		Bitmap bmp = loadImage(position);
		if (bmp != null) {
			// A view already showing this position keeps its bitmap; otherwise its old bitmap is
			// recycled unless the cache still owns it, and then the new one is set.
			if (v.getPosition() != position) {
				Bitmap curBmp = v.getBitmapDisplayed();
				
				if (curBmp != null) {
					if (!bitmapCache.containsValue(curBmp)) {
						curBmp.recycle();
					}
				}
				
				v.setOrientation(orientation);
				v.setTouchImageBitmap(bmp, !context.getParameters().loadScaledImages(), getImagePath1(position), getImagePath2(position));
				v.setPosition(position);
			}
		} else {
			v.setTouchImageBitmap((Bitmap) null);
			// Position -1 makes the next call, after the bitmap arrives and notifyDataSetChanged
			// runs, take the branch that sets it.
			v.setPosition(-1);
		}
		
		return v;
	}


	protected String createPath(int position) {
    	return pages != null && position >= 0 && position < pages.size() ? pages.get(position).getImage() : null;
    }

	public Bitmap loadImage(int pos) {
		// First page index of the item: outside portrait, position p > 0 starts at page 2p-1, so
		// position 2 shows pages 3 and 4, and position 0 is page 0.
		int page = orientation != Configuration.ORIENTATION_PORTRAIT ? pos > 0 ? pos * 2 - 1 : pos : pos; 
		String imagePath1 = createPath(page);
    	
    	Bitmap bmp = null;
    	if (imagePath1 != null || imagePath1 != null) {
    		String imagePath2 = null;
    		if (orientation != Configuration.ORIENTATION_PORTRAIT) {
    			// pair the page with the following one
    			if (pos > 0) {
        			// The second page is 2p; past the last page it becomes an empty string rather
        			// than null.
        			imagePath2 = createPath(pos * 2);
        			if (imagePath2 == null) {
        				imagePath2 = "";
        			}
        		} else {
        			// first page is shown alone
        			imagePath2 = "";
        		}
    		}
    		
    		Log.w(TAG, "loadImage() pos: " + pos + " path: " + imagePath1);
    		boolean addFetchTask = true;
        	
        	bmp = bitmapCache.get(pos);
    		// A cached bitmap is returned as is, and a position already loading is not queued
    		// twice; a miss returns null until handleBitmap fills the cache.
    		if (bmp != null || loadsInProgres.containsKey(pos)) {
    			addFetchTask = false;
    		}
    			
    		if (addFetchTask){
    			loadsInProgres.put(pos, true);
    			
    			int screenWidth = -1;
    			int screenHeight = -1;
    			
    			// Screen size is passed to the fetcher and stays -1 when no display is returned.
    			Display d = context.getWindowManager().getDefaultDisplay();
    			if( d!= null){
    				screenWidth = d.getWidth();
    				screenHeight = d.getHeight();
    			}
    			
    			ImgFetcher imgFetchTask = new ImgFetcher(imagePath1, imagePath2, pos, context.getParameters().loadScaledImages(), screenWidth, screenHeight);
    			imgFetchTask.setHandler(bmpHandler);
    			
    			Log.w(TAG, " add fetch image task");
    			context.addAppTask(imgFetchTask);
    		}
    	}
    	
    	return bmp;
    }

	/**
	 * Drops every cached position outside the index from context.getCurPageIndex(true) plus or
	 * minus one, recycling its bitmap and forgetting any pending load for it, so a late result is
	 * discarded. Keys are gathered first because removing while iterating keySet would throw
	 * ConcurrentModificationException. Each of the two neighbours is then also dropped if its
	 * bitmap exceeds MAX_CACHED_BMP_SIZE.
	 */
	private void cleanupCache() {
		ArrayList<Integer> keysToRemove = new ArrayList<Integer>();
    	Iterator<Integer> keys = bitmapCache.keySet().iterator();
	       
    	int curPage = context.getCurPageIndex(true); 
    		
        while (keys.hasNext()) {
            int pos = keys.next();
            if (pos < curPage - 1 || pos > curPage + 1) {
            	// remove unused pages
            	Log.v(TAG, curPage + " cleanupCache recycling: " + pos);
            	keysToRemove.add(pos);
            }
        }
        for (int i = 0; i < keysToRemove.size(); i++) {
        	Integer key = keysToRemove.get(i);
        	Bitmap rbmp = bitmapCache.get(key);
        	if (rbmp != null) {
        			try {
        				rbmp.recycle();
        			} catch (Exception e) {}
        	}
        	loadsInProgres.remove(key);
        	bitmapCache.remove(key);
        }
        
        if (curPage > 0) {
			Bitmap ref = bitmapCache.get(curPage - 1);
    		if (ref != null) {
    			Bitmap bmp = ref;
    			if (bmp != null && bmp.getRowBytes() * bmp.getHeight() > MAX_CACHED_BMP_SIZE) {
    				bitmapCache.remove(curPage - 1);
    				bmp.recycle();
    			}
    		}
        }
        Bitmap ref = bitmapCache.get(curPage + 1);
        if (ref != null) {
			Bitmap bmp = ref;
			if (bmp != null && bmp.getRowBytes() * bmp.getHeight() > MAX_CACHED_BMP_SIZE) {
				bitmapCache.remove(curPage + 1);
				bmp.recycle();
			}
		}
        
	}

	/**
	 * Built with no looper argument, so handleBitmap runs on the thread that created the adapter;
	 * each message's obj is cast to BitmapHolder.
	 */
	protected Handler bmpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			BitmapHolder holder = (BitmapHolder) msg.obj;
			
			ContentAdapter.this.handleBitmap(holder);
		}
		
	};
	
	/**
	 * Accepts a fetch result only if its position is still in loadsInProgres; otherwise the bitmap
	 * is recycled, because nothing will show it. An accepted bitmap replaces and recycles any
	 * bitmap already cached for that position, and then the cache is trimmed.
	 */
	protected void handleBitmap(BitmapHolder holder){
		if (holder != null) {
			synchronized(loadsInProgres) {
				if (!loadsInProgres.containsKey(holder.getPage())) {
					if (holder.getBmp() != null) {
						// load was already cancelled, no one will pickup this bmp, throw it away
						int page = holder.getPage();
						Log.v(TAG, "handleBitmap1 recycling: " + createPath(orientation != Configuration.ORIENTATION_PORTRAIT ? page > 0 ? page * 2 - 1 : page : page));
						holder.getBmp().recycle();
						holder.setBmp(null);
					}
					return;
				} else {
					loadsInProgres.remove(holder.getPage());
				}
			}
			if (holder.getBmp() != null) {
				synchronized (bitmapCache) {
					Bitmap curRef = bitmapCache.get(holder.getPage());
					Bitmap curBmp = curRef != null ? curRef : null;
					if (curBmp != null) {
						try {
							int page = holder.getPage();
							Log.v(TAG, "handleBitmap2 recycling: " + createPath(orientation != Configuration.ORIENTATION_PORTRAIT ? page > 0 ? page * 2 - 1 : page : page));
							curBmp.recycle();
						} catch (Exception e) {}
					}
					bitmapCache.remove(curBmp);
					bitmapCache.put(holder.getPage(), holder.getBmp());
					
					cleanupCache();
				}
				// Only a cached bitmap refreshes the views: after a failed decode a refresh would
				// queue the same fetch again, without end.
				notifyDataSetChanged();
			}
		}
	}

    /**
     * Recycles every cached bitmap and forgets all pending loads, so handleBitmap recycles the
     * results of fetches still running when they arrive.
     */
    public void clearCache() {
        synchronized(bitmapCache) {
	        Log.v(TAG, "clearing all cache");
            Iterator<Bitmap> iterator = bitmapCache.values().iterator();
            while(iterator.hasNext()) {
                Bitmap b = iterator.next();
                if(b != null) {
                    try {
                        b.recycle();
                    } catch(Exception e) {
                        // ignore
                    }
                }
            }
            bitmapCache.clear();
        }

        synchronized(loadsInProgres) {
            loadsInProgres.clear();
        }
    }

	private int centerPosition;
	public void setCenterPosition(int pos) {
		this.centerPosition = pos;
	}
	
	protected String getImagePath1(int pos) {
		return createPath(orientation != Configuration.ORIENTATION_PORTRAIT ? pos > 0 ? pos * 2 - 1 : pos : pos);
	}
	
	/**
	 * Portrait gives null. Otherwise position 0 gives an empty string, and position p gives page
	 * 2p, or an empty string when 2p is past the last page, matching the pairing in loadImage.
	 */
	protected String getImagePath2(int pos) {
		String imagePath2 = null;
		if (orientation != Configuration.ORIENTATION_PORTRAIT) {
			if (pos > 0) {
				imagePath2 = createPath(pos * 2);
				if (imagePath2 == null) {
					imagePath2 = "";
				}
			} else {
				imagePath2 = "";
			}
		}
		
		return imagePath2;
	}
}
