/*
 * Looks up a key in config.properties loaded through the context's class loader. Any load failure
 * or missing key gives an empty string instead of null.
 */
package com.lorletia.reallife.utils;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * 获取资源文本的属性值
 *
 */
public class UrlUtil {
	public static String getUrl(Context ct,String strKey)
	{
		String strValue = null;
		try{
			Properties prop=new Properties();
			InputStream is = ct.getClassLoader().getResourceAsStream("config.properties");
			prop.load(is);
			is.close();
			strValue = prop.getProperty(strKey);
		}catch(Exception e){
			
		} 
		
		if (strValue==null)
		{
			strValue = "";
		}
		
		return strValue;
	}
}
