/*
 * Reads a text file once into a static map from version key to that section's lines, then formats
 * the lines for one version, a list of versions, or everything. Lines before the first "--@"
 * header form the Common section. Lookups reduce their input with the same getVersionKey rule as
 * the loader, so "3.23.0R1" and "3.23.0" reach one section. getAllExplain prints the Common lines,
 * then every version section in ascending order.
 */
package com.star.sms.tool;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpecialExplainUtils {
	/**
	 * A relative path, so the file is resolved against the process working directory.
	 */
	private static String file_path = "SpecialExplain.txt";
	private static String version_prefix = "--@";
	private static String common_key = "Common";

	/**
	 * Stays null until a load succeeds; it is then reused by every later call.
	 */
	private static Map<String, List<String>> map = null;

	public static Map<String, List<String>> getSpecialExplain() {
		if (map == null) {
			try {
				map = new HashMap<String, List<String>>();
				BufferedReader r = new BufferedReader(new FileReader(file_path));
				String line = null;
				// Lines before any header go to Common, so that key exists after every successful
				// load, even if its list is empty.
				String curKey = common_key;
				map.put(curKey, new ArrayList<String>());
				while ((line = r.readLine()) != null) {
					line = line.trim();
					if (line.length() < 1) {
						continue;
					}
					if (line.startsWith("【特殊版本说明】")) {
						continue;
					}
					if (line.startsWith(version_prefix)) {
						// Drops the "--@" prefix and reduces the rest as lookups do,
						// e.g. "--@3.23.0R1" gives key "3.23.0". A repeated key replaces the earlier
						// section's lines.
						curKey = getVersionKey(line.substring(version_prefix.length()));
						map.put(curKey, new ArrayList<String>());
						continue;
					}
					map.get(curKey).add(line);
				}
				r.close();
				return map;
			} catch (Exception e) {
				// Resetting to null lets a later call retry the load. A missing file ends up here,
				// and so does a header with fewer than three dot parts.
				map = null;
				throw new RuntimeException(e);
			}
		} else {
			return map;
		}
	}

	public static String getCommonExplain() {
		List<String> infos = getSpecialExplain().get(common_key);
		return getString(infos);
	}

	public static String getVersionExplain(List<String> versions) {
		StringBuffer versionInfo = new StringBuffer();
		boolean isFirst = true;
		// Versions are reduced and de-duplicated in first-seen order, so ["3.23.0R1","3.23.0"]
		// prints the 3.23.0 section once. Versions with no section, or an empty one, are skipped.
		for (String v : getVersionKeyList(versions)) {
			List<String> infos = getVersionInfos(v);
			if (infos == null || infos.isEmpty()) {
				continue;
			}
			if (isFirst) {
				// Only sections after the first get a leading blank line.
				versionInfo.append("[" + v + "]\r\n");
				isFirst = false;
			} else {
				versionInfo.append("\r\n[" + v + "]\r\n");
			}
			versionInfo.append(getString(infos));
		}
		if (versionInfo.toString().length() > 0) {
			return versionInfo.toString();
		} else {
			return "";
		}
	}

	private static List<String> getVersionKeyList(List<String> versions) {
		List<String> keys = new ArrayList<String>();
		for (String s : versions) {
			String key = getVersionKey(s);
			if (!isContain(keys, key)) {
				keys.add(key);
			}
		}
		return keys;
	}

	private static boolean isContain(List<String> strs, String str) {
		for (String s : strs) {
			if (s.equals(str)) {
				return true;
			}
		}
		return false;
	}

	public static String getAllExplain() {
		List<String> versions = new ArrayList<String>(getSpecialExplain().keySet());
		// Common is dropped so that it prints once, through getCommonExplain; VersionCode would
		// also fail to parse it as a version.
		versions.remove(common_key);
		VersionUtils.sortVersionAsc(versions);
		return getCommonAndSpecialVersionExplain(versions);
	}

	public static String getCommonAndSpecialVersionExplain(List<String> versions) {
		StringBuffer content = new StringBuffer();
		content.append(getCommonExplain());
		content.append(getVersionExplain(versions));
		return content.toString();
	}

	public static String getVersionExplain(String version) {
		StringBuffer content = new StringBuffer();
		List<String> infos = getVersionInfos(version);
		if (infos == null || infos.isEmpty()) {
			return content.toString();
		}
		content.append(getString(infos));
		return content.toString();
	}

	private static List<String> getVersionInfos(String version) {
		version = getVersionKey(version);
		List<String> infos = getSpecialExplain().get(version);
		return infos;
	}

	// Keeps only the leading digits of the third version part, e.g. "3.23.0R1" -> "3.23.0"
	private static String getVersionKey(String version) {
		String[] vs = version.split("\\.");
		StringBuffer sb = new StringBuffer();
		String thirdV = vs[2];
		for (int i = 0; i < thirdV.length(); i++) {
			char c = thirdV.charAt(i);
			if (isNumber(c)) {
				sb.append(c);
			} else {
				break;
			}
		}
		return vs[0] + "." + vs[1] + "." + sb.toString();
	}

	private static boolean isNumber(char c) {
		if (c == '0' || c == '1' || c == '2' || c == '3' || c == '4' || c == '5' || c == '6' || c == '7' || c == '8'
				|| c == '9') {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Each line, including the last, ends in CRLF; an empty list gives "".
	 */
	public static String getString(List<String> infos) {
		StringBuffer content = new StringBuffer();
		for (String info : infos) {
			content.append(info + "\r\n");
		}
		return content.toString();
	}
}
