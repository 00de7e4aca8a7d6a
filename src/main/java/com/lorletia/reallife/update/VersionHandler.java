/*
 * Builds a Version from a root element by passing the text of its state, info, verId, version,
 * force and url children to the matching setters. currentTag records which element's text is being
 * read and is cleared at every end tag, so text between elements is ignored.
 */
package com.lorletia.reallife.update;

import com.lorletia.reallife.pojo.Version;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析版本信息
 */
public class VersionHandler extends DefaultHandler {

	/**
	 * Null until a root element starts, so getVersion returns null if the document had no root
	 * element.
	 */
	private Version version;

	// 标识解析是哪个标签
	private String currentTag = null;

	/**
	 * info and url accumulate because characters may deliver one element's text in several chunks;
	 * both are reset when root ends.
	 */
	private String info = "";

	private String url = "";

	public Version getVersion() {
		return version;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		this.currentTag = localName;

		if (localName.equals("root")) {
			this.version = new Version();
		}

	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {

		if (currentTag != null) {
			String data = new String(ch, start, length);

			if (currentTag.equals("state")) {
				version.setState(data);
			}

			if (currentTag.equals("info")) {
				info += data;
				version.setMessage(info);
			}

			if (currentTag.equals("verId")) {
				version.setVerId(Integer.parseInt(data));
			}

			if (currentTag.equals("version")) {
				version.setVersion(data);
			}

			if (currentTag.equals("force")) {
				version.setForce(data);
			}

			if (currentTag.equals("url")) {
				url += data;
				version.setUrl(url);
			}
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		this.currentTag = null;

		if (localName.equals("root")) {
			url = "";
			info = "";
		}

	}
}
