/*
 * SAX handler for the home-page update check. Each root element adds a HomeItemColumn seeded from
 * its versionId attribute. Text inside a versionId element then overwrites the version of the last
 * column. At endDocument the list is stored in the inherited hash under checkVersion and the field
 * is cleared, so an instance parses one document. parse returns false if parserXml throws
 * anything.
 */
package com.lorletia.reallife.utils;

import java.util.Stack;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 解析首页更新检查(homeCheckUpdate)结果, 取首页的versionId
 */
public class HomeCheckHandler extends BaseHandler {

	//当前标签内累积的文本
	private String temp = "";
	/**
	 * Names of the open elements; the top is the element whose text characters receives.
	 */
	private Stack<String> tagStack = new Stack<String>();
	private Vector<HomeItemColumn> checkVersion = new Vector<HomeItemColumn>();

	public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may deliver one element's text in several chunks, so chunks are joined in temp,
		// which startElement resets.
		String str = new String(ch, start, length).trim();
		String tag = tagStack.peek();
		// For root versionId="5" with an inner versionId element containing 7, the version is
		// first 5 from the attribute, then 7 from the text.
		if (checkVersion.size() > 0 && tag.equals("versionId")) {
			temp = temp + str;
			checkVersion.lastElement().setVersion(temp);
		}
	}

	public void endDocument() throws SAXException {
		hash.put("checkVersion", checkVersion);
		checkVersion = null;
	}

	public void endElement(String uri, String localName, String name) throws SAXException {
		tagStack.pop();
	}

	public void startDocument() throws SAXException {}

	/**
	 * Returns true only when the whole document parsed without an exception.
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
		if (qName.equals("root")) {
			HomeItemColumn column = new HomeItemColumn();
			// getValue returns null when the attribute is absent.
			column.setVersion(atts.getValue("versionId"));
			checkVersion.addElement(column);
		}
		temp = "";
		tagStack.push(qName);
	}
}
