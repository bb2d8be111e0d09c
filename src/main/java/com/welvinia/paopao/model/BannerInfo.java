/*
 * Carries a banner's image URL and a second outer URL as raw strings; nothing here validates or
 * loads them.
 */
package com.welvinia.paopao.model;

/**
 * 首页banner
 */
public class BannerInfo {
	private String imageUrl;
	private String outerUrl;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getOuterUrl() {
		return outerUrl;
	}

	public void setOuterUrl(String outerUrl) {
		this.outerUrl = outerUrl;
	}
}
