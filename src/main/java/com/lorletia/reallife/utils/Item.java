/*
 * One image entry holding its address.
 */
package com.lorletia.reallife.utils;

/**
 * 页面图片列表中的一张图片
 */
public class Item {

	//图片地址
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
