/*
 * Plain holder for one home-page entry: an image URL, a target page URL, a title and a version
 * string, each read and set through its own accessor without checks.
 */
package com.lorletia.reallife.utils;

/**
 * 首页栏目数据
 */
public class HomeItemColumn {
	
    //每一栏的图片地址：
	private String itemPhotoUrl;
	//点击事件访问的url地址:
	private String pageUrl;
	//标题名称:
	private String title;
	
	private String version;

	public String getItemPhotoUrl() {
		return itemPhotoUrl;
	}

	public void setItemPhotoUrl(String itemPhotoUrl) {
		this.itemPhotoUrl = itemPhotoUrl;
	}

	public String getPageUrl() {
		return pageUrl;
	}

	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}
	
	/**
	 * 设置标题名
	 * 
	 */
	public void setItemTitle(String title){
		this.title = title;
	}
	
	/**
	 * 返回标题名
	 * 
	 */
	public String getItemTitle(){
		return title;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
