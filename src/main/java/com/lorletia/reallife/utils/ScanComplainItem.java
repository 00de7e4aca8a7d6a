/*
 * Holds one scan result as plain strings, with a getter and setter for each field and no
 * validation; fields never set stay null.
 */
package com.lorletia.reallife.utils;

/**
 * 扫一扫 -- 结果
 */
public class ScanComplainItem {
	//状态
	private String state;
	//errorMsg
	private String errorMsg;
	//码类型
    private String codeType;
    //page Url
    private String pageUrl;
	//渠道编码：
	private String themeCode;
	//是否显示
	private String isShow;
	// 照片路径
	private String photoUrl;
	// 消息
	private String Msg;
	//EAN13条形码解析结果
	private String productResultMsg;
	//名称
	private String itemName;
					
	public String getState() {
		return state;
	}
	
    public void setState(String state) {
    	this.state = state;
	}
    
    public String getErrorMsg() {
		return errorMsg;
	}
    
    public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	public String getCodeType() {
		return codeType;
	}
	/**
	 * The parameter is named type, but it sets codeType.
	 */
	public void setCodeType(String type) {
		codeType = type;
	}
	
	public String getPageUrl() {
		return pageUrl;
	}
	
	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}
	
	public String getThemeCode() {
		return themeCode;
	}
	public void setThemeCode(String themeCode) {
		this.themeCode = themeCode;
	}
	/**
	 * isShow is a String, not a boolean, so callers compare its text.
	 */
	public String getIsShow() {
		return isShow;
	}
	public void setIsShow(String isShow) {
		this.isShow = isShow;
	}
	
	public String getPhotoUrl() {
		return photoUrl;
	}
	
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
	
	public String getMsg() {
		return Msg;
	}
	/**
	 * The field Msg is capitalised, so the assignment needs no this.
	 */
	public void setMsg(String msg) {
		Msg = msg;
	}
	
	public String getProductResultMsg() {
		return productResultMsg;
	}
	/**
	 * Holds the parsed EAN-13 barcode result text.
	 */
	public void setProductResultMsg(String productResultMsg) {
		this.productResultMsg = productResultMsg;
	}
	
	public String getItemName() {
		return itemName;
	}
	
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	
	
}
