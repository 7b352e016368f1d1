/*
 * Loads one or two page images into a BitmapHolder tagged with the page number, optionally scaled
 * to the screen size, and posts the holder to the handler through BaseTask on completion or
 * failure.
 */
package com.bn.nook.rdrpcommon.tasks;

import android.os.Message;

import com.bn.nook.rdrpcommon.model.BitmapHolder;
import com.bn.nook.rdrpcommon.utils.ImageUtils;

public class ImgFetcher extends BaseTask {
	public static final int CMD_IMAGE_FETCHED = 201;
	private static final String TAG = "AF/DRP/ImgFetcher";
	
	private String url;
	private String url2;
	private BitmapHolder bh = null;
	private int page;
	private int screenWidth = -1;
	private int screenHeight = -1;
	private boolean loadScaledImages;
	
	public ImgFetcher(String url, String url2, int page) {
		this(url, url2, page, false, -1, -1);
	}
	
	public ImgFetcher(String url, String url2, int page, boolean loadScaledImages, int screenWidth, int screenHeight) {
		this.url = url;
		this.url2 = url2;
		this.page = page;
		this.loadScaledImages = loadScaledImages;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}
	
	@Override
	public void onRun() {
		// Runs below normal priority on the pool thread.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LESS_FAVORABLE);
		
		bh = new BitmapHolder();
		bh.setPage(page);
		
		if (loadScaledImages) {
			// page == 0 is passed to the loader as a flag; the three-argument constructor always
			// takes the unscaled path with -1 screen sizes.
			bh.setBmp(ImageUtils.loadScaledMultiBitmap(url, url2, page == 0, screenWidth, screenHeight));
		} else {
			bh.setBmp(ImageUtils.loadMultiBitmap(url, url2, page == 0));	
		}
	}

	@Override
	protected Message getMessage(int event) {
		// The message has what=event, arg1=CMD_IMAGE_FETCHED and obj=the holder; if onRun failed
		// before creating the holder, null makes BaseTask send an empty message.
		return (bh == null || handler == null) ? null : handler.obtainMessage(event, CMD_IMAGE_FETCHED, 0, bh);
	}

}
