/*
 * Loads province and city rows from GB2312-encoded, comma-separated asset files into maps keyed by
 * the second column. readTxt appends lines to the shared list, each getter drops the first
 * (header) line, splits the rest, then clears the list so the next read starts empty.
 */
package com.lorletia.reallife.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddressUtil {
	private BufferedReader bufferedreader = null;
	private Context context;
	private List<String> list = new ArrayList<String>();
	private HashMap<String, String> provinceMap = new HashMap<String, String>();
	private HashMap<String, String> cityMap = new HashMap<String, String>();

	public AddressUtil(Context context) {
		this.context = context;
	}

	private void readTxt(String fileName) {
		String stemp;
		try {
			InputStream is = context.getAssets().open(fileName);
			bufferedreader = new BufferedReader(new InputStreamReader(is,
					"GB2312"));

			while ((stemp = bufferedreader.readLine()) != null) {
				list.add(stemp);
			}
		} catch (Exception e) {
		} finally {
			try {
				bufferedreader.close();
			} catch (IOException e) {

			}
		}
	}

	public HashMap<String, String> getProvinces() {
		readTxt("province.txt");
		list.remove(0);
		for (String s : list) {
			String[] strs = s.split(",");
			// A line "A,B" stores key B with value A; provinceMap is a field, so entries from
			// earlier calls remain.
			provinceMap.put(strs[1], strs[0]);
		}
		list.clear();
		return provinceMap;
	}

	public HashMap<String, String> getCitysByProvinceId(String provinceId) {
		cityMap = new HashMap<String, String>();
		readTxt("city.txt");
		list.remove(0);
		for (String s : list) {
			String[] strs = s.split(",");
			// Only rows whose third column equals the trimmed provinceId are kept; cityMap is
			// rebuilt on every call.
			if (provinceId.trim().equals(strs[2])) {
				cityMap.put(strs[1], strs[0]);
			}
		}
		list.clear();
		return cityMap;
	}
}
