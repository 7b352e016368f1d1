package com.bn.nook.rdrpcommon.model;

import android.graphics.Region;

/**
 * Ties a highlighted screen region to the article URL it belongs to; both stay null with the empty
 * constructor.
 */
public class HighlightData {
	private Region region;
	private String articleUrl;
	
	public HighlightData(){}
	
	public HighlightData(Region r, String url){
		region = r;
		articleUrl = url;
	}
	/**
	 * @return the region
	 */
	public Region getRegion() {
		return region;
	}
	
	/**
	 * @param region the region to set
	 */
	public void setRegion(Region region) {
		this.region = region;
	}
	
	/**
	 * @return the articleUrl
	 */
	public String getArticleUrl() {
		return articleUrl;
	}
	
	/**
	 * @param articleUrl the articleUrl to set
	 */
	public void setArticleUrl(String articleUrl) {
		this.articleUrl = articleUrl;
	}
}
