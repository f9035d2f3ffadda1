/*
 * Parses the query part of a URL into a key-to-value map.
 */
package com.ralnoto.wisdomtree.scan;

import java.util.HashMap;
import java.util.Map;

public class ScanUtils {

	/**
	 * 根据url链接获得参数 链接是?后面的参数
	 * 
	 * @param urlStr
	 * @return
	 */
	public static Map<String, String> getParams(String urlStr) {
		Map<String, String> map = null;
		if (urlStr != null) {
			// Needs exactly one "?": no "?" or a second one gives two or more parts, which leaves
			// the map null.
			String[] split = urlStr.split("\\?");
			if (split.length == 2) {
				map = new HashMap<String, String>();
				String[] split2 = split[1].split("&");
				for (String temp : split2) {
					// Limit 2 keeps later '=' in the value, so "a=b=c" maps a to "b=c"; "a" and
					// "a=" map to null, a repeated key keeps its last value, and values are not
					// URL-decoded.
					String[] split3 = temp.split("=", 2);
					if (split3[0] != null) {
						map.put(split3[0], split3.length == 2 && !split3[1].isEmpty() ? split3[1] : null);
					}
				}
			}
		}
		return map;
	}

}
