/*
 * One chat line: sender name, date text, message text, and a direction flag that
 * ChatMsgViewAdapter uses to choose the left or right bubble layout.
 */
package com.lorletia.reallife.im;

/**
 * 聊天列表中显示的一条消息
 */
public class ChatMsgEntity {

	private String name;
	private String date;
	private String message;
	// true为收到的消息, false为自己发送的消息
	private boolean msgType;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean getMsgType() {
		return msgType;
	}

	public void setMsgType(boolean msgType) {
		this.msgType = msgType;
	}
}
