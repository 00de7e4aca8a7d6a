/*
 * Plain holder for one message: sender, receiver, text, type and send time, all as strings. The
 * receiver and type have setters but no getters here.
 */
package com.lorletia.reallife.im;

/**
 * 在线客服的一条消息(实时消息或历史记录)
 */
public class ImItem {

	private String from;
	private String to;
	private String msg;
	private String type;
	private String sendTime;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}
}
