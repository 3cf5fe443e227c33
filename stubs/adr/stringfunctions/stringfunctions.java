// Stand-in for the third-party string functions library (obfuscated member names kept as the callers use them).
package adr.stringfunctions;

import anywheresoftware.b4a.BA;

public class stringfunctions {
	public String _initialize(BA ba) {
		return "";
	}

	/** Left: the first count characters (the whole text when it is shorter). */
	public String _vvv6(String text, long count) {
		return text.substring(0, (int) Math.max(0, Math.min(count, text.length())));
	}

	/** Mid: length characters from the 1-based start, cut at the end of the text. */
	public String _vvvv5(String text, int start, int length) {
		int b = Math.max(0, Math.min(start - 1, text.length()));
		return text.substring(b, Math.max(b, Math.min(b + length, text.length())));
	}

	/** Trim: without leading and trailing blanks. */
	public String _vvvvvvv4(String text) {
		return text.trim();
	}
}
