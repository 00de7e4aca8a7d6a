/*
 * SAX handler that turns a home-page XML reply into three lists: root status records, item columns
 * and ad entries. startElement builds an object from the tag's attributes and pushes the tag.
 * characters assigns text under the current tag to the newest object in each list, and endElement
 * pops the tag. endDocument hands the lists to the inherited hash map and nulls the fields, so one
 * handler serves one document.
 */
package com.lorletia.reallife.utils;

import java.util.Stack;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class HomeItemHandler extends BaseHandler {  
		
	//当前标签内累积的文本
	private String temp="";
	private Stack<String> tagStack = new Stack<String>();  
	private Vector<HomeItem> items = new Vector<HomeItem>();  
	private Vector<HomeItemColumn> ItemColumns = new Vector<HomeItemColumn>();
	private Vector<HomeItemColumn> adItems = new Vector<HomeItemColumn>();
	
	public void characters(char[] ch, int start, int length) throws SAXException { 
		String str = new String(ch, start, length).trim();
		if (str != null) {
			// Element text overrides any attribute value that startElement set for the same field,
			// and it always goes to the last object added to each list.
			String tag = tagStack.peek();
			if (items.size() > 0) {
				HomeItem object = items.lastElement();
				if (tag.equals("state")) {
					object.setState(str);
				}else if (tag.equals("message")) {
					object.setErrorMsg(str);
				}else if (tag.equals("versionId")){
					object.setVersion(str);
				}
			}
			if (ItemColumns.size() > 0){
				HomeItemColumn itemObject = ItemColumns.lastElement();
				if (tag.equals("photoUrl")){
					temp = temp + str;
					itemObject.setItemPhotoUrl(temp);
				}else if(tag.equals("pageUrl")){
					temp = temp + str;
					itemObject.setPageUrl(temp);
				}else if(tag.equals("name")){
					temp = temp + str;
					itemObject.setItemTitle(temp);
				}
			}
			if(adItems.size() >0){
				HomeItemColumn adObject = adItems.lastElement();
				if(tag.equals("adUrl")){
					temp = temp + str;
					adObject.setItemPhotoUrl(temp);
				}
				if(tag.equals("src")){
					temp = temp + str;
					adObject.setPageUrl(temp);
				}
			}
			
		} 
	} 
	
	public void endDocument() throws SAXException { 
		hash.put("items", items); 
		items = null;
		hash.put("ItemColumns", ItemColumns);
		ItemColumns = null;
		hash.put("adItems", adItems);
		adItems = null;
		
	}
	

	public void endElement(String uri, String localName, String name) throws SAXException { 
		tagStack.pop(); 
	} 
  

	public void startDocument() throws SAXException {} 
	  
	
	/**
	 * Returns false instead of throwing when parsing fails for any reason.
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
	  
	/* 
	 * namespaceURI : 命名空间 
	 * localName : 不带前缀的标签名称 
	 * qName : 带前缀的标签名称 
	 * atts : 该标签的属性列表 
	 */ 
	
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException { 
		if (qName.equals("root")) { 
			HomeItem object = new HomeItem();
			object.setState(atts.getValue("state")); 
			object.setErrorMsg(atts.getValue("message"));
			object.setVersion(atts.getValue("versionId"));
			items.addElement(object); 			
		}else if(qName.equals("adUrl")){
			HomeItemColumn adItem = new HomeItemColumn();
			adItem.setItemPhotoUrl(atts.getValue("adUrl"));
			adItem.setPageUrl(atts.getValue("src"));
			adItems.addElement(adItem);
		}else if(qName.equals("item")){
			HomeItemColumn itemColumn = new HomeItemColumn();
			itemColumn.setItemPhotoUrl(atts.getValue("photoUrl"));
			itemColumn.setPageUrl(atts.getValue("pageUrl"));
			itemColumn.setItemTitle(atts.getValue("name"));
			ItemColumns.addElement(itemColumn);
		}
		   temp="";
	      tagStack.push(qName); 
  }
	  
}
