/*
 * Escapes plain text for HTML display through chained literal replacements.
 */
package com.lorletia.reallife.utils;

public final class FormatUtil {
	public static String toHtml(String str) {
		// & goes first so entities added later are not re-escaped; tabs become four spaces before
		// spaces become &nbsp;, so "a<b\tc" gives "a&lt;b&nbsp;&nbsp;&nbsp;&nbsp;c".
		str = Replace(str, "&", "&amp;");
		str = Replace(str, "<", "&lt;");
		str = Replace(str, ">", "&gt;");
		str = Replace(str, "\t", "    ");
		str = Replace(str, "\n", "<br>");
		str = Replace(str, " ", "&nbsp;");
		return str;
	}

	public static String Replace(String source, String oldString,
			String replacement) {
		if (source != null) {
			StringBuffer output = new StringBuffer();
			int lengOfSource = source.length();
			int lengOfOld = oldString.length();
			int posStart = 0;
			int pos;

			// Non-overlapping, left to right; oldString must be non-empty since posStart advances
			// by its length.
			while ((pos = source.indexOf(oldString, posStart)) >= 0) {
				output.append(source.substring(posStart, pos));

				output.append(replacement);
				posStart = pos + lengOfOld;
			}

			if (posStart < lengOfSource) {
				output.append(source.substring(posStart));
			}
			return output.toString();
		}
		return null;
	}
}
