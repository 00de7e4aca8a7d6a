/*
 * One saved draft record: numeric id, date text and content text.
 */
package com.lorletia.reallife.pojo;

/**
 * 本地保存的投诉草稿记录
 */
public class RecordItem {

	private int id;
	private String date;
	private String content;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
