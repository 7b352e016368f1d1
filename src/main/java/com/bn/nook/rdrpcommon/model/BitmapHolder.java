package com.bn.nook.rdrpcommon.model;

import android.graphics.Bitmap;

/**
 * Pairs a decoded bitmap with the page it was requested for, so results arriving out of order can
 * be matched.
 */
public class BitmapHolder {
	private Bitmap bmp;
	private int page;
	
	/**
	 * @return the bmp
	 */
	public Bitmap getBmp() {
		return bmp;
	}
	
	/**
	 * @param bmp the bmp to set
	 */
	public void setBmp(Bitmap bmp) {
		this.bmp = bmp;
	}
	
	/**
	 * @return the page
	 */
	public int getPage() {
		return page;
	}
	
	/**
	 * @param page the page to set
	 */
	public void setPage(int page) {
		this.page = page;
	}
}
