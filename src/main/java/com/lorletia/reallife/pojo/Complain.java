/*
 * Serializable data for one complaint: the company, product, code and batch it concerns, the
 * upload and configuration addresses, the user's address, phone and text, the option maps with
 * their selected positions, the attachments, and flags for showing the address and phone fields.
 * Every field is a String, TreeMap, int or boolean, so the whole object can travel in an Intent or
 * Bundle as Serializable.
 */
package com.lorletia.reallife.pojo;

import java.io.Serializable;
import java.util.TreeMap;

/**
 * 投诉信息
 */
public class Complain implements Serializable {

	private String orgid; // 企业id
	private String orgName; // 企业名称
	private String productid; // 产品id
	private String productName; // 产品名称
	private String code; // 码
	private String batchNo; // 批次号
	private String uploadUrl; // 上传地址
	private String configUrl; // 上传配置地址
	private String address; // 投诉地点
	private String phone; // 联系电话
	private String complainContent; // 投诉内容
	/**
	 * TreeMap keeps its keys sorted, so the options iterate in ascending key order.
	 */
	private TreeMap<String, String> complainTypeMap; // 投诉类型选项
	private TreeMap<String, String> complainObjectMap; // 投诉对象选项
	/**
	 * Stored as a plain int with no bounds check here, so callers must keep it within the option
	 * count.
	 */
	private int complainTypeIndex; // 选中的投诉类型
	private int complainObjectIndex; // 选中的投诉对象
	/**
	 * Keyed by file path, so adding the same path again replaces its type instead of adding a
	 * second entry.
	 */
	private TreeMap<String, String> mediaList; // 附件:路径 -> 类型
	/**
	 * Both display flags default to false until set.
	 */
	private boolean addressDisplay; // 是否显示投诉地点
	private boolean phoneDisplay; // 是否显示联系电话

	public String getOrgid() {
		return orgid;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getProductid() {
		return productid;
	}

	public void setProductid(String productid) {
		this.productid = productid;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getBatchNo() {
		return batchNo;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}

	public String getUploadUrl() {
		return uploadUrl;
	}

	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}

	public String getConfigUrl() {
		return configUrl;
	}

	public void setConfigUrl(String configUrl) {
		this.configUrl = configUrl;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getComplainContent() {
		return complainContent;
	}

	public void setComplainContent(String complainContent) {
		this.complainContent = complainContent;
	}

	/**
	 * Returns the stored map itself, so changes made through it change this object.
	 */
	public TreeMap<String, String> getComplainTypeMap() {
		return complainTypeMap;
	}

	public void setComplainTypeMap(TreeMap<String, String> complainTypeMap) {
		this.complainTypeMap = complainTypeMap;
	}

	public TreeMap<String, String> getComplainObjectMap() {
		return complainObjectMap;
	}

	public void setComplainObjectMap(TreeMap<String, String> complainObjectMap) {
		this.complainObjectMap = complainObjectMap;
	}

	public int getComplainTypeIndex() {
		return complainTypeIndex;
	}

	public void setComplainTypeIndex(int complainTypeIndex) {
		this.complainTypeIndex = complainTypeIndex;
	}

	public int getComplainObjectIndex() {
		return complainObjectIndex;
	}

	public void setComplainObjectIndex(int complainObjectIndex) {
		this.complainObjectIndex = complainObjectIndex;
	}

	/**
	 * The live attachment map is returned, not a copy.
	 */
	public TreeMap<String, String> getMediaList() {
		return mediaList;
	}

	public void setMediaList(TreeMap<String, String> mediaList) {
		this.mediaList = mediaList;
	}

	public boolean isAddressDisplay() {
		return addressDisplay;
	}

	public void setAddressDisplay(boolean addressDisplay) {
		this.addressDisplay = addressDisplay;
	}

	public boolean isPhoneDisplay() {
		return phoneDisplay;
	}

	public void setPhoneDisplay(boolean phoneDisplay) {
		this.phoneDisplay = phoneDisplay;
	}
}
