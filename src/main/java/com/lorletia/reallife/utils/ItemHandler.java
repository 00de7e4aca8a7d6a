/*
 * SAX handler for an image list. Each item element adds an Item seeded from its url attribute, and
 * text inside a url element overwrites the address of the last item. At endDocument the list goes
 * into the inherited hash under items and the field is cleared, so an instance parses one
 * document. parse returns false on any exception.
 */
package com.lorletia.reallife.utils;

import java.util.Stack;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 解析页面传入的图片列表xml, 每个<item>一张图片
 */
public class ItemHandler extends BaseHandler {

	//当前标签内累积的文本
	private String temp = "";
	/**
	 * Open element names; the top tells characters which element the text belongs to.
	 */
	private Stack<String> tagStack = new Stack<String>();
	private Vector<Item> items = new Vector<Item>();

	public void characters(char[] ch, int start, int length) throws SAXException {
		// Text may arrive in several chunks; they are joined in temp, which each new element
		// resets.
		String str = new String(ch, start, length).trim();
		String tag = tagStack.peek();
		// Text is taken only inside a url element after at least one item exists, so text before
		// the first item is ignored.
		if (items.size() > 0 && tag.equals("url")) {
			temp = temp + str;
			items.lastElement().setUrl(temp);
		}
	}

	public void endDocument() throws SAXException {
		hash.put("items", items);
		items = null;
	}

	public void endElement(String uri, String localName, String name) throws SAXException {
		tagStack.pop();
	}

	public void startDocument() throws SAXException {}

	/**
	 * Returns true only when the document parsed without an exception.
	 */
	public boolean parse(String result) {
		try {
			parserXml(this, result);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		if (qName.equals("item")) {
			Item item = new Item();
			// getValue returns null if the attribute is missing; a nested url element can fill the
			// address later.
			item.setUrl(atts.getValue("url"));
			items.addElement(item);
		}
		temp = "";
		tagStack.push(qName);
	}
}
