/*
 * Parses one XML fragment from the chat socket with SAX into two lists of ImItem: live chat
 * messages, from a message element outside data, and history rows, from opt elements and from
 * message elements inside data. startElement creates items from attributes and tracks the
 * enclosing element in parent, characters fills the newest item from child elements such as from,
 * to, body and sendTime, and endDocument publishes both lists into the shared static hash under
 * MsgItem and historyItem. Both lists are nulled at the end, so each instance handles one
 * document.
 */
package com.lorletia.reallife.im;

import com.lorletia.reallife.utils.BaseHandler;

import java.util.Stack;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ImItemHandler extends BaseHandler {
	private final static String tag = "ScanCompletedItemHandler";
	
	/**
	 * Open element names; characters uses the top one to pick the field the text belongs to.
	 */
	private Stack<String> tagStack = new Stack<String>();

	private Vector<ImItem> historyItem = new Vector<ImItem>();
	private Vector<ImItem> MsgItem = new Vector<ImItem>();
	/**
	 * Collects body or sendTime text split over several characters calls; cleared at every start
	 * and end tag.
	 */
	private String tempChars = "";
	/**
	 * Name of the enclosing opt, data or message element; cleared when that element closes.
	 */
	private String parent = "";
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String chars = (new String(ch, start, length)).trim();
		if (chars != null) {
			String tagName = tagStack.peek();
			if (historyItem.size() > 0 && parent.equals("data")) {
				ImItem object = historyItem.lastElement();
				if (tagName.equals("from")) {
					object.setFrom(chars);
				} else if (tagName.equals("to")) {
					object.setTo(chars);
				} else if (tagName.equals("body")) {
					// Appends the untrimmed chunk so spaces between chunks survive; only the
					// joined text is trimmed.
					tempChars += new String(ch, start, length);
					object.setMsg(tempChars.trim());
				}else if(tagName.equals("sendTime")){
					tempChars += new String(ch, start, length);
					object.setSendTime(tempChars.trim());
				}
			}else if (MsgItem.size() > 0 && parent.equals("message")) {
				ImItem object = MsgItem.lastElement();
				if(tagName.equals("from")){
					object.setFrom(chars);
				} else if (tagName.equals("to")) {
					object.setTo(chars);
				} else if (tagName.equals("body")) {
					tempChars += new String(ch, start, length);
					object.setMsg(tempChars.trim());
				}
			}
		}
	}

	@Override
	public void endDocument() throws SAXException {
		hash.put("historyItem", historyItem);
		historyItem = null;
		hash.put("MsgItem", MsgItem);
		MsgItem = null;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tagStack.pop();
		tempChars = "";
		if (qName.equals(parent)) {
			parent = "";
		}
	}

	@Override
	public boolean parse(String xmlString) {
		boolean r = true;
		try {
			parserXml(this, xmlString);
		} catch (Exception e) {
			e.printStackTrace();
			r = false;
		}
		return r;
	}

	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tempChars = "";
		if (qName.equals("opt")) {
			parent = qName;
			ImItem object = new ImItem();
			object.setFrom(attributes.getValue("from"));
			object.setTo(attributes.getValue("to"));
			historyItem.add(object);
		}else if(qName.equals("data")) {
			parent = qName;
		}else if (qName.equals("message") && parent.equals("data")) {
			ImItem object = new ImItem();
			object.setFrom(attributes.getValue("from"));
			object.setTo(attributes.getValue("to"));
			object.setMsg(attributes.getValue("body"));
			object.setType(attributes.getValue("type"));
			object.setSendTime(attributes.getValue("sendTime"));
			historyItem.addElement(object);
		}else if(qName.equals("message")) {
			parent = qName;
			ImItem object = new ImItem();
			object.setFrom(attributes.getValue("from"));
			object.setTo(attributes.getValue("to"));
			object.setMsg(attributes.getValue("body"));
			object.setType(attributes.getValue("type"));
			MsgItem.addElement(object);
		}
		tagStack.push(qName);
	}
}
