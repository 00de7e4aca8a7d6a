/*
 * Fetches a key=value text file over HTTP once and caches the pairs in a static map shared by all
 * callers.
 */
package com.lorletia.reallife.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class FtpUtil {
	private static FtpUtil util = null;
	private HttpURLConnection urlCon;
	private static Map<String, String> map;

	FtpUtil() {
	}

	public static FtpUtil getInstance() {
		if (util == null) {
			util = new FtpUtil();
		}

		return util;
	}

	public Map<String, String> ReadUrl(String FileNameUrl) throws IOException {
		String strLine;
		String key;
		String value;
		// Loads only when the map is absent or empty; otherwise FileNameUrl is ignored and the
		// cached map returned.
		if (map == null || map.isEmpty()) {
			map = new HashMap<String, String>();
			BufferedReader br = null;
			try {
				URL url = new URL(FileNameUrl);
				urlCon = (HttpURLConnection) url.openConnection();
				urlCon.setConnectTimeout(5000);
				urlCon.setReadTimeout(5000);

				br = new BufferedReader(new InputStreamReader(
						urlCon.getInputStream()));
				while ((strLine = br.readLine()) != null) {
					if (!strLine.startsWith("#") && strLine.contains("=")) {
						// Split at the first "=", untrimmed: "host=a=b" gives key "host" and value
						// "a=b"; lines starting with # or lacking = are skipped.
						key = strLine.substring(0, strLine.indexOf("="));
						value = strLine.substring(strLine.indexOf("=") + 1);
						map.put(key, value);
					}
					
				}
			} catch (IOException ex) {
				// Clearing on failure makes the next call fetch again.
				map.clear();
				throw ex;
			} finally {
				IOUtils.closeQuietly(br);
			}
		}
		return map;
	}

}
