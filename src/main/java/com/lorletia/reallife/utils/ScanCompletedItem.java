/*
 * Holds the values read for one element of a scan-result XML reply, all kept as raw strings, flags
 * and colours included. One class serves every element kind, so pageUrl and Msg take whichever URL
 * or message attribute or child element that kind carries.
 */
package com.lorletia.reallife.utils;

public class ScanCompletedItem {

	/**
	 * Filled from the root element's "message" attribute or child element.
	 */
	private String errorMsg;
	private String state;
	private String codeType;
	/**
	 * Holds the link for any element kind, for example companyUrl, productUrl, qualifiedUrl or
	 * adUrl.
	 */
	private String pageUrl;
	private String themeCode;
	private String isShow;
	private String photoUrl;
	/**
	 * Holds the message for any element kind, for example companyMsg, productMsg or adMsg; for
	 * item elements it holds itemMsg.
	 */
	private String Msg;
	private String productResultMsg;
	private String itemName;
	/**
	 * Set only for item elements, from the color attribute or child of itemName; MsgColor does the
	 * same for itemMsg.
	 */
	private String itemNameColor;
	private String MsgColor;
	private String isNormal;
	private String overdueMsg;

	public String getOverdueMsg() {
		return overdueMsg;
	}

	public void setOverdueMsg(String overdueMsg) {
		this.overdueMsg = overdueMsg;
	}

	public String getIsNormal() {
		return isNormal;
	}

	public void setIsNormal(String isNormal) {
		this.isNormal = isNormal;
	}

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

	public void setCodeType(String type) {
		this.codeType = type;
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

	public void setMsg(String msg) {
		this.Msg = msg;
	}

	public String getProductResultMsg() {
		return productResultMsg;
	}

	public void setProductResultMsg(String productResultMsg) {
		this.productResultMsg = productResultMsg;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public void setItemNameColor(String color) {
		this.itemNameColor = color;
	}

	public String getItemNameColor() {
		return itemNameColor;
	}

	public void setMsgColor(String color) {
		this.MsgColor = color;
	}

	public String getMsgColor() {
		return MsgColor;
	}

}
