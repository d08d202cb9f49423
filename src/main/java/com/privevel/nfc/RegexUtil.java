/*
 * Returns text from the first regex match in a string, either the whole match or its first capture
 * group, with null for null or empty input.
 */
package com.privevel.nfc;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtil {
	public static String getFirstMatchedStr(String content, String regex) {
		String str = "";
		if (content == null || regex == null || content.isEmpty() || regex.isEmpty())
			return null;
		if (!content.isEmpty()) {
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(content);
			if (m.find()) {
				str = m.group();
			}
		}
		return str == null ? "" : str;
	}
	
	/**
	 * group(1) needs a capturing group in the regex, or it throws IndexOutOfBoundsException; no
	 * match gives an empty string.
	 */
	public static String getSecondMatchedStr(String content, String regex) {
		if ((content == null) || (regex == null) || (content.isEmpty()) || (regex.isEmpty()))
			return null;
		String ret = "";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(content);
		if (matcher.find())
			ret = matcher.group(1);
		return ret;
	}
}
