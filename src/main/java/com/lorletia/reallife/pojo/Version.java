/*
 * Version-check result, filled through setters. Status and update mode are held as text codes, and
 * verId holds the integer version number next to the display name and download address.
 */
package com.lorletia.reallife.pojo;

/**
 * 服务器返回的软件版本信息
 */
public class Version {

	// 0表示成功
	private String state;
	// 更新说明或错误信息
	private String message;
	// 版本号(整数)
	private int verId;
	// 版本名称
	private String version;
	// 0强制更新 1可选更新
	private String force;
	// 安装包下载地址
	private String url;

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getVerId() {
		return verId;
	}

	public void setVerId(int verId) {
		this.verId = verId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getForce() {
		return force;
	}

	public void setForce(String force) {
		this.force = force;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
