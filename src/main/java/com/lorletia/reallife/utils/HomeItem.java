/*
 * Holds the state, error message and version text of a home-page result; the version has a setter
 * only.
 */
package com.lorletia.reallife.utils;

/**
 * 首页数据根节点(状态、错误信息、版本)
 */
public class HomeItem {

	private String state;
	private String errorMsg;
	private String version;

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

	public void setVersion(String version) {
		this.version = version;
	}
}
