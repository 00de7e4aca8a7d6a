/*
 * Base for SAX handlers, forcing each subclass to implement the document and element callbacks
 * plus a parse(String) entry point. parserXml runs a handler over an XML string: it builds a
 * reader, attaches the handler, makes every external entity resolve to empty text, and parses.
 */
package com.lorletia.reallife.utils;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public abstract class BaseHandler extends DefaultHandler {

	/**
	 * Raw static map shared by all subclasses and threads.
	 */
	public static Map hash = new HashMap();

	public abstract boolean parse(String xmlStr);

	public static void parserXml(BaseHandler handler, String content) throws Exception {
		// Null or empty content returns without calling any handler callback.
		if (content == null || content.length() == 0)
			return;
		SAXParserFactory factory = SAXParserFactory.newInstance();// 取得SAXParserFactory实例
		SAXParser parser = factory.newSAXParser();// 从factory获取SAXParser实例
		XMLReader xmlReader = parser.getXMLReader();// 创建xmlReader
		xmlReader.setContentHandler(handler);// 设置解析处理器
		// never load external entities
		xmlReader.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				// Each external entity is read from an empty string, so entity references pull in
				// no outside content.
				return new InputSource(new StringReader(""));
			}
		});

		StringReader read = new StringReader(content);

		InputSource source = new InputSource(read);
		xmlReader.parse(source);
		read.close();
	}

	@Override
	public abstract void startDocument() throws SAXException;

	public abstract void startElement(String uri, String localName,
			String qName, Attributes attributes) throws SAXException;

	@Override
	public abstract void endDocument() throws SAXException;

	public abstract void endElement(String uri, String localName, String qName)
			throws SAXException;

	@Override
	public abstract void characters(char[] ch, int start, int length)
			throws SAXException;
}
