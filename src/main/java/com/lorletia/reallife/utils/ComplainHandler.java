/*
 * SAX handler that fills one Complain from XML. startElement records the current tag and opens
 * option maps or sets display flags, characters stores text into the field named by that tag, and
 * endElement clears the tag and hands finished option maps over. Fields accumulate on the same
 * Complain, which getComplain returns.
 */
package com.lorletia.reallife.utils;

import com.lorletia.reallife.pojo.Complain;

import java.util.TreeMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ComplainHandler extends DefaultHandler {
	private String currentTag = null;
	/**
	 * Shared by complainType and complainObject, so they must not nest; option is only valid
	 * inside one of them, since the map is null elsewhere.
	 */
	private TreeMap<String, String> tempMap;
	private String tempValue;
	private Complain complain = new Complain();

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		currentTag = localName;
		if (localName.equals("complainType")) {
			tempMap = new TreeMap<String, String>();
		}

		if (localName.equals("complainObject")) {
			tempMap = new TreeMap<String, String>();
		}

		if (localName.equals("option")) {
			tempValue = attributes.getValue("value");
		}

		if (localName.equals("complainAddress")) {
			// display="none" hides the field; a missing or any other value shows it.
			if ("none".equals(attributes.getValue("display"))) {
				complain.setAddressDisplay(false);
			} else {
				complain.setAddressDisplay(true);
			}
		}

		if (localName.equals("complainTel")) {
			if ("none".equals(attributes.getValue("display"))) {
				complain.setPhoneDisplay(false);
			} else {
				complain.setPhoneDisplay(true);
			}
		}

	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text after a closing tag is ignored because endElement resets currentTag to null.
		if (currentTag != null) {
			String value = new String(ch, start, length);
			if (currentTag.equals("orgid")) {
				complain.setOrgid(value);
			}

			if (currentTag.equals("productid")) {
				complain.setProductid(value);
			}

			if (currentTag.equals("productName")) {
				complain.setProductName(value);
			}

			if (currentTag.equals("code")) {
				complain.setCode(value);
			}

			if (currentTag.equals("batchNo")) {
				complain.setBatchNo(value);
			}

			if (currentTag.equals("orgName")) {
				complain.setOrgName(value);
			}

			if (currentTag.equals("uploadUrl")) {
				complain.setUploadUrl(value);
			}

			if (currentTag.equals("option")) {
				// TreeMap orders options by their value attribute: value="2" then value="1" gives
				// {1=..., 2=...}.
				tempMap.put(tempValue, value);
			}

			if (currentTag.equals("configUrl")) {
				complain.setConfigUrl(value);
			}

		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		currentTag = null;
		if (localName.equals("option")) {
			tempValue = null;
		}

		if (localName.equals("complainType")) {
			complain.setComplainTypeMap(tempMap);
			// Selection index points at the first entry of the sorted map.
			complain.setComplainTypeIndex(0);
			tempMap = null;
		}

		if (localName.equals("complainObject")) {
			complain.setComplainObjectMap(tempMap);
			complain.setComplainObjectIndex(0);
			tempMap = null;
		}

	}

	public Complain getComplain() {
		return complain;
	}

}
