/*
 * Parses a scan-result XML document with SAX into separate lists of ScanCompletedItem, one list
 * per element kind. startElement creates an item from the opening tag's attributes and records
 * which section is open. characters writes child-element text into the last item of that section's
 * list. endElement closes the element, and endDocument hands every list to the inherited hash.
 * Callers run parse and then read the lists from hash.
 */
package com.lorletia.reallife.utils;

import java.util.Stack;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ScanCompletedItemHandler extends BaseHandler {

	private static final String tag = "ScanCompletedItemHandler";

	/**
	 * Names of the open elements, with the innermost on top. characters reads the top to pick a
	 * field and, for color, the entry below it.
	 */
	private Stack<String> tagStack = new Stack<String>();

	/**
	 * Each opening tag of a kind appends one new item to its list. Attribute and text writes only
	 * ever touch the last element.
	 */
	private Vector<ScanCompletedItem> rootItems = new Vector<ScanCompletedItem>();

	private Vector<ScanCompletedItem> mCompanyItems = new Vector<ScanCompletedItem>();

	private Vector<ScanCompletedItem> mProductItems = new Vector<ScanCompletedItem>();

	private Vector<ScanCompletedItem> mProductResultItems = new Vector<ScanCompletedItem>();

	private Vector<ScanCompletedItem> mBaseItems = new Vector<ScanCompletedItem>();

	private Vector<ScanCompletedItem> mQualifiedItems = new Vector<ScanCompletedItem>();

	private Vector<ScanCompletedItem> mAdItems = new Vector<ScanCompletedItem>();
	private Vector<ScanCompletedItem> mCodeTypeItems = new Vector<ScanCompletedItem>();
	private Vector<ScanCompletedItem> mComplainItems = new Vector<ScanCompletedItem>();

	private Vector<ScanCompletedItem> mThemeCode = new Vector<ScanCompletedItem>();

	/**
	 * Text of the current element, joined across characters calls. It is cleared at every start
	 * and end tag so one element's text never leaks into the next.
	 */
	private String tempChars = "";
	/**
	 * Name of the section element whose children are being read. It is cleared when that element
	 * closes, so text is routed only while its section is open.
	 */
	private String parent = "";

	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tempChars = "";
		// state and message can come from attributes here or from child elements later. Whichever
		// is written last wins.
		if (qName.equals("root")) {
			parent = qName;
			ScanCompletedItem object = new ScanCompletedItem();
			object.setState(attributes.getValue("state"));
			object.setErrorMsg(attributes.getValue("message"));
			rootItems.addElement(object);
		} else if (qName.equals("themeCode")) {
			ScanCompletedItem object = new ScanCompletedItem();
			object.setThemeCode(attributes.getValue("themeCode"));
			mThemeCode.add(object);
		} else if (qName.equals("type")) {
			parent = qName;
			ScanCompletedItem typeItem = new ScanCompletedItem();
			typeItem.setCodeType(attributes.getValue("codeType"));
			typeItem.setPageUrl(attributes.getValue("url"));
			mCodeTypeItems.addElement(typeItem);
		} else if (qName.equals("item")) {
			parent = qName;
			ScanCompletedItem itemColumn = new ScanCompletedItem();
			itemColumn.setIsShow(attributes.getValue("isShow"));
			itemColumn.setPhotoUrl(attributes.getValue("photoUrl"));
			itemColumn.setPageUrl(attributes.getValue("pageUrl"));
			itemColumn.setMsg(attributes.getValue("companyMsg"));
			mBaseItems.addElement(itemColumn);
		} else if (qName.equals("itemName")) {
			// Applies the color attribute to the most recent item, if there is one. parent stays
			// "item", so the text inside still reaches that item.
			if (mBaseItems.size() > 0) {
				ScanCompletedItem itemColumn = mBaseItems.lastElement();
				itemColumn.setItemNameColor(attributes.getValue("color"));
			}
		} else if (qName.equals("itemMsg")) {
			if (mBaseItems.size() > 0) {
				ScanCompletedItem itemColumn = mBaseItems.lastElement();
				itemColumn.setMsgColor(attributes.getValue("color"));
			}
		} else if (qName.equals("company")) {
			parent = qName;
			ScanCompletedItem item = new ScanCompletedItem();
			item.setIsShow(attributes.getValue("isShow"));
			item.setPhotoUrl(attributes.getValue("photoUrl"));
			item.setPageUrl(attributes.getValue("companyUrl"));
			item.setMsg(attributes.getValue("companyMsg")); 
			mCompanyItems.addElement(item);
		} else if (qName.equals("product")) {
			parent = qName;
			ScanCompletedItem item = new ScanCompletedItem();
			item.setIsShow(attributes.getValue("isShow"));
			item.setPhotoUrl(attributes.getValue("photoUrl"));
			item.setPageUrl(attributes.getValue("productUrl"));
			item.setMsg(attributes.getValue("productMsg"));
			item.setOverdueMsg(attributes.getValue("overdueMsg"));
			mProductItems.addElement(item);
		} else if (qName.equals("productResult")) {
			parent = qName;
			ScanCompletedItem item = new ScanCompletedItem();
			item.setIsShow(attributes.getValue("isShow"));
			item.setProductResultMsg(attributes.getValue("productResultMsg"));
			mProductResultItems.addElement(item);
		} else if (qName.equals("qualified")) {
			parent = qName;
			ScanCompletedItem item = new ScanCompletedItem();
			item.setIsShow(attributes.getValue("isShow"));
			item.setPageUrl(attributes.getValue("qualifiedUrl"));
			item.setMsg(attributes.getValue("qualifiedMsg"));
			mQualifiedItems.addElement(item);
		} else if (qName.equals("ad")) {
			parent = qName;
			ScanCompletedItem item = new ScanCompletedItem();
			item.setIsShow(attributes.getValue("isShow"));
			item.setPhotoUrl(attributes.getValue("photoUrl"));
			item.setPageUrl(attributes.getValue("adUrl"));
			item.setMsg(attributes.getValue("adMsg"));
			mAdItems.addElement(item);
		} else if (qName.equals("complain")) {
			parent = qName;
			ScanCompletedItem item = new ScanCompletedItem();
			item.setIsShow(attributes.getValue("isShow"));
			mComplainItems.add(item);
		}
		// Every element is pushed, known or not, to match the unconditional pop in endElement.
		tagStack.push(qName);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// 一个元素的文本可能分几段送来(如遇到实体)，先接上再去掉首尾空白
		tempChars = tempChars + new String(ch, start, length);
		// The setters run on every chunk with the text joined so far, so the last call carries the
		// whole text. For example, chunks "a ", "&", " b" give "a", "a &", then "a & b".
		String chars = tempChars.trim();
		if (chars != null) {
			// Whitespace between child tags arrives with the section element itself on top. No
			// branch matches a section name, so that whitespace writes nothing.
			String tagName = tagStack.peek();
			if (rootItems.size() > 0 && parent.equals("root")) {
				ScanCompletedItem object = rootItems.lastElement();
				if (tagName.equals("state")) {
					object.setState(chars);
				} else if (tagName.equals("message")) {
					object.setErrorMsg(chars);
				}
			}
			if (mCodeTypeItems.size() > 0 && parent.equals("type")) {
				ScanCompletedItem typeObject = mCodeTypeItems.lastElement();
				if (tagName.equals("codeType")) {
					typeObject.setCodeType(chars);
				} else if (tagName.equals("url")) {
					typeObject.setPageUrl(chars);
				}
			}
			// Text directly inside any themeCode element updates the last theme item, whatever
			// section is open.
			if (mThemeCode.size() > 0) {
				ScanCompletedItem object = mThemeCode.lastElement();
				if (tagName.equals("themeCode")) {
					object.setThemeCode(chars);
				}
			}

			if (mCompanyItems.size() > 0 && parent.equals("company")) {
				ScanCompletedItem itemObject = mCompanyItems.lastElement();
				if (tagName.equals("isShow")) {
					itemObject.setIsShow(chars);
				} else if (tagName.equals("companyUrl")) {
					itemObject.setPageUrl(chars);
				} else if (tagName.equals("photoUrl")) {
					itemObject.setPhotoUrl(chars);
				} else if (tagName.equals("companyMsg")) {
					itemObject.setMsg(chars);
				}
			}
			if (mProductItems.size() > 0 && parent.equals("product")) {
				ScanCompletedItem itemObject = mProductItems.lastElement();
				if (tagName.equals("isShow")) {
					itemObject.setIsShow(chars);
				} else if (tagName.equals("productUrl")) {
					itemObject.setPageUrl(chars);
				} else if (tagName.equals("photoUrl")) {
					itemObject.setPhotoUrl(chars);
				} else if (tagName.equals("productMsg")) {
					itemObject.setMsg(chars);
				} else if (tagName.equals("overdueMsg")) {
					itemObject.setOverdueMsg(chars);
				}
			}
			if (mProductResultItems.size() > 0
					&& parent.equals("productResult")) {
				ScanCompletedItem itemObject = mProductResultItems
						.lastElement();
				if (tagName.equals("isShow")) {
					itemObject.setIsShow(chars);
				} else if (tagName.equals("productResultMsg")) {
					itemObject.setProductResultMsg(chars);
				} else if (tagName.equals("isNormal")) {
					itemObject.setIsNormal(chars);
				}
			}
			if (mBaseItems.size() > 0 && parent.equals("item")) {
				ScanCompletedItem itemObject = mBaseItems.lastElement();
				if (tagName.equals("itemUrl")) {
					itemObject.setPageUrl(chars);
				} else if (tagName.equals("itemName")) {
					itemObject.setItemName(chars);
				} else if (tagName.equals("itemMsg")) {
					itemObject.setMsg(chars);
				}

			}
			// A color child element takes its meaning from its enclosing element. With the stack
			// [root, item, itemName, color], the entry at size-2 is itemName, so the text becomes
			// the item name colour.
			if (mBaseItems.size() > 0 && parent.equals("item")) {
				ScanCompletedItem itemObject = mBaseItems.lastElement();
				if (tagName.equals("color")) {
					if (tagStack.get(tagStack.size() - 2).equals("itemName")) {
						itemObject.setItemNameColor(chars);
					} else if (tagStack.get(tagStack.size() - 2).equals("itemMsg")) {
						itemObject.setMsgColor(chars);
					}
				}
			}
			if (mQualifiedItems.size() > 0 && parent.equals("qualified")) {
				ScanCompletedItem itemObject = mQualifiedItems.lastElement();
				if (tagName.equals("isShow")) {
					itemObject.setIsShow(chars);
				} else if (tagName.equals("qualifiedUrl")) {
					itemObject.setPageUrl(chars);
				} else if (tagName.equals("qualifiedMsg")) {
					itemObject.setMsg(chars);
				}
			}
			if (mAdItems.size() > 0 && parent.equals("ad")) {
				ScanCompletedItem itemObject = mAdItems.lastElement();
				if (tagName.equals("isShow")) {
					itemObject.setIsShow(chars);
				} else if (tagName.equals("photoUrl")) {
					itemObject.setPhotoUrl(chars);
				} else if (tagName.equals("adUrl")) {
					itemObject.setPageUrl(chars);
				} else if (tagName.equals("adMsg")) {
					itemObject.setMsg(chars);
				}
			}

			if (mComplainItems.size() > 0 && parent.equals("complain")) {
				ScanCompletedItem itemObject = mComplainItems.lastElement();
				if (tagName.equals("isShow")) {
					itemObject.setIsShow(chars);
				}
			}
		}
	}

	@Override
	public void endDocument() throws SAXException { 
		// Publishes each list under its field name and drops the handler's own reference, so a
		// handler instance serves a single document.
		hash.put("rootItems", rootItems); 
		rootItems = null; 
		hash.put("mCodeTypeItems", mCodeTypeItems);
		mCodeTypeItems = null; 
		hash.put("mCompanyItems", mCompanyItems);
		mCompanyItems = null; 
		hash.put("mProductItems", mProductItems);
		mProductItems = null;
		hash.put("mProductResultItems", mProductResultItems); 
		mProductResultItems = null;

		hash.put("mBaseItems", mBaseItems);
		mBaseItems = null;

		hash.put("mQualifiedItems", mQualifiedItems);
		mQualifiedItems = null;

		hash.put("mAdItems", mAdItems);
		mAdItems = null;

		hash.put("mComplainItems", mComplainItems);

		mComplainItems = null;
		
		hash.put("mThemeCode", mThemeCode);
		mThemeCode = null;

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tagStack.pop();
		tempChars = "";
		// parent resets only when the element closing is the section itself, not one of its
		// children.
		if (qName.equals(parent)) {
			parent = "";
		}
	}

	@Override
	public boolean parse(String xmlString) {
		try {
			parserXml(this, xmlString);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
