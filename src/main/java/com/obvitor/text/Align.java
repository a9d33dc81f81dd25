package com.obvitor.text;

/**
 * String alignment functions.
 * 
 * These functions provide a simple and easy way to align string values. Since
 * they are straight-forward to use, they serve as a good introduction to
 * writing and using static utility classes that encapsulate useful, general
 * functionality that otherwise would have to be duplicated everywhere.
 * 
 * To use these utilities, import the class and then use static include to
 * import the function that you need, e.g.:
 * <pre>
 * import Align;
 * import static Align.right;
 * ...
 * <i>// Now I can call the "right" function without qualifying it.</i>
 * String str = right("foo", 10, '-');  <i>// Creates "-------foo".</i>
 * </pre>
 */
public final class Align
	{
	/**
	 * Left align a string to a certain width, padding with a certain fill
	 * character.
	 * @param s The string to align.
	 * @param width The minimum width to align to; if less than the width of <code>s</code>, <code>s</code> is returned unchanged.
	 * @param fill The fill character to use, if padding is required.
	 * @return The left-aligned string.
	 */
	public static String left(final String s, final int width, final char fill)
		{
		// A negative pad count adds nothing, so a string wider than width comes back unchanged. A
		// null s throws NullPointerException.
		return s + pad(fill, width - s.length());
		}

	/**
	 * Left align a string to a certain width, padding with spaces.
	 * @param s The string to align.
	 * @param width The minimum width to align to; if less than the width of <code>s</code>, <code>s</code> is returned unchanged.
	 * @return The left-aligned string.
	 */
	public static String left(final String s, final int width)
		{
		return left(s, width, ' ');
		}
	
	/**
	 * Center align a string to a certain width, padding with a certain fill
	 * character.
	 * @param s The string to align.
	 * @param width The minimum width to align to; if less than the width of <code>s</code>, <code>s</code> is returned unchanged.
	 * @param fill The fill character to use, if padding is required.
	 * @return The center-aligned string.
	 */
	public static String center(final String s, final int width, final char fill)
		{
		int len = s.length();
		// Each length is halved on its own, so the odd leftover side depends on parity. Width 10
		// with len 3 gives left 4, right 3; width 7 with len 4 gives left 1, right 2.
		int left = width / 2 - len / 2;
		// Taking right as the remainder keeps the total at exactly width when s fits. When s is
		// wider, both counts are zero or negative and pad adds nothing.
		int right = width - len - left;
		return pad(fill, left) + s + pad(fill, right);
		}

	/**
	 * Center align a string to a certain width, padding with spaces.
	 * @param s The string to align.
	 * @param width The minimum width to align to; if less than the width of <code>s</code>, <code>s</code> is returned unchanged.
	 * @return The center-aligned string.
	 */
	public static String center(final String s, final int width)
		{
		return center(s, width, ' ');
		}

	/**
	 * Right align a string to a certain width, padding with a certain fill
	 * character.
	 * @param s The string to align.
	 * @param width The minimum width to align to; if less than the width of <code>s</code>, <code>s</code> is returned unchanged.
	 * @param fill The fill character to use, if padding is required.
	 * @return The right-aligned string.
	 */
	public static String right(final String s, final int width, final char fill)
		{
		return pad(fill, width - s.length()) + s;
		}

	/**
	 * Right align a string to a certain width, padding with spaces.
	 * @param s The string to align.
	 * @param width The minimum width to align to; if less than the width of <code>s</code>, <code>s</code> is returned unchanged.
	 * @return The right-aligned string.
	 */
	public static String right(final String s, final int width)
		{
		return right(s, width, ' ');
		}

	/**
	 * Pad with a fill character.
	 * @param c Char to pad with.
	 * @param size Number of characters to pad.
	 */
	public static String pad(char c, int size)
		{
		// Check for nothing to do.
		if (size <= 0)
			return "";
		// The size <= 0 guard above is needed because setLength rejects a negative length.
		StringBuffer buf = new StringBuffer();
		// setLength fills with NUL characters, and the loop overwrites every one of them.
		buf.setLength(size);
		for (int i = 0; i < size; i++)
			{
			buf.setCharAt(i, c);
			}
		return buf.toString();
		}
	}
