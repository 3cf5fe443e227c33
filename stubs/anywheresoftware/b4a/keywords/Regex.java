// Stand-in for the B4A runtime's Regex keyword: splitting text with a regular expression.
package anywheresoftware.b4a.keywords;

import java.util.regex.Pattern;

public class Regex {
	/** Splits text around matches of the pattern, as Pattern.split does (trailing empty fields dropped). */
	public static String[] Split(String pattern, String text) {
		return Pattern.compile(pattern).split(text);
	}
}
