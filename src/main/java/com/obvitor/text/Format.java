package com.obvitor.text;

import java.io.PrintStream;
import java.text.CharacterIterator;
import java.text.DecimalFormat;
import java.text.StringCharacterIterator;

/**
 * String formatting functions in the style of C's printf.
 */
public class Format
	{
	/**
	 * Format a string.
	 * @param format Format string.
	 * @param args Array of arguments.
	 * @return The formatted string.
	 */
	public static String format(String format, Object args[])
		{
		// A field is an optional '-', optional width digits, an optional '.' with precision
		// digits, then one conversion character. args needs one entry per field other than %%, in
		// order; extra entries are ignored.
		StringBuffer s = new StringBuffer();
		int index = 0;
		StringCharacterIterator it = new StringCharacterIterator(format);
		char c = it.first();
		while (c != CharacterIterator.DONE)
			{
			if (c != '%')
				{
				s.append(c);
				c = it.next();
				// next() has already advanced the iterator, so this skips the current() read at
				// the bottom of the loop.
				continue;
				}
			else
				{
				// Initial escape.
				it.next();
				
				// Optional alignment.
				boolean isOutputLeft = parseAlignLeft(it);
				
				// Optional width.
				int width = parseWidth(it);
				
				// Optional precision.
				int precision = parsePrecision(it);
				
				// Conversion character.
				char conv = parseType(it);
				// A literal '%' takes no argument.
				Object obj = null;
				// A field beyond the last argument throws ArrayIndexOutOfBoundsException.
				if (conv != '%')
					obj = args[index++];
				String formatted = null;
				switch (conv)
					{
					case 'f':
						// No precision gives pattern "0.000000", precision 2 gives "0.00", and
						// precision 0 gives "0" with no decimal point.
						StringBuffer fs = new StringBuffer("0");
						if (precision < 0)
							precision = 6;
						if (precision > 0)
							{
							fs.append('.');
							while (precision > 0)
								{
								fs.append('0');
								precision--;
								}
							}
						DecimalFormat f = new DecimalFormat(fs.toString());
						// DecimalFormat only formats Number arguments.
						formatted = f.format(obj).toString();
						break;
					
					case 'd':
					case 'c':
						formatted = obj.toString();
						break;
					
					case 's':
						formatted = obj.toString();
						// "%.3s" on "abcdef" gives "abc". A bare '.' means precision 0 and yields
						// an empty string.
						if ( (precision >= 0) && (precision < formatted.length()))
							formatted = formatted.substring(0, precision);
						break;
						
					case '%':
						formatted = "%";
						break;
						
					case 'x':
						// Any argument other than an Integer throws ClassCastException. Negative
						// values print in two's-complement hex.
						Integer i = (Integer) obj;
						formatted = Integer.toHexString(i);
						break;

					default:
						throw new IllegalArgumentException("unknown conversion '" + conv + "' in " + format);
					}
				
				// Align if necessary.
				if (isOutputLeft)
					formatted = Align.left(formatted, width);
				else
					formatted = Align.right(formatted, width);
				// An absent width is 0 and adds no padding. With 42, "%5d" gives "   42" and
				// "%-5d" gives "42   ".
				s.append(formatted);
				}
			
			// Fall through to here to continue with next character.
			c = it.current();
			}
		return s.toString();
		}

	/**
	 * Print a formatted string to the stream given.
	 * @param os Output stream, e.g System.out.
	 * @param format Format string.
	 * @param args Array of arguments.
	 */
	public static void printf(PrintStream os, String format, Object args[])
		{
		// This parses fields the same way as format, but prints each piece as soon as it is built.
		// An exception partway through leaves the earlier output already written.
		int index = 0;
		StringCharacterIterator it = new StringCharacterIterator(format);
		char c = it.first();
		while (c != CharacterIterator.DONE)
			{
			if (c != '%')
				{
				os.print(c);
				c = it.next();
				continue;
				}
			else
				{
				// Initial escape.
				it.next();
				
				// Optional alignment.
				boolean isOutputLeft = parseAlignLeft(it);
				
				// Optional width.
				int width = parseWidth(it);
				
				// Optional precision.
				int precision = parsePrecision(it);
				
				// Conversion character.
				char conv = parseType(it);
				// A literal '%' takes no argument.
				Object obj = null;
				if (conv != '%')
					obj = args[index++];
				String formatted = null;
				switch (conv)
					{
					case 'f':
						StringBuffer fs = new StringBuffer("0");
						if (precision < 0)
							precision = 6;
						if (precision > 0)
							{
							fs.append('.');
							while (precision > 0)
								{
								fs.append('0');
								precision--;
								}
							}
						DecimalFormat f = new DecimalFormat(fs.toString());
						formatted = f.format(obj).toString();
						break;
					
					case 'd':
					case 'c':
						formatted = obj.toString();
						break;
					
					case 's':
						formatted = obj.toString();
						if ( (precision >= 0) && (precision < formatted.length()))
							formatted = formatted.substring(0, precision);
						break;
						
					case '%':
						formatted = "%";
						break;
						
					case 'x':
						Integer i = (Integer) obj;
						formatted = Integer.toHexString(i);
						break;

					default:
						throw new IllegalArgumentException("unknown conversion '" + conv + "' in " + format);
					}
				
				// Align if necessary.
				if (isOutputLeft)
					formatted = Align.left(formatted, width);
				else
					formatted = Align.right(formatted, width);
				os.print(formatted);
				}
			
			// Fall through to here to continue with next character.
			c = it.current();
			}
		}

	/**
	 * Parse the alignment portion of a formatted string.  Simply returns
	 * true if the string should be left aligned.  Note: If you want to provide
	 * your own function to parse the alignment, you must consume the '-',
	 * as it is done here.
	 * 
	 * @param it The character iterator positioned at the '-'.
	 */
	private static boolean parseAlignLeft(StringCharacterIterator it)
		{
		if (it.current() == '-')
			{
			it.next();
			return true;
			}
		else
			return false;
		}

	/**
	 * Parse an integer.
	 * @param it The character iterator.
	 */
	private static int parseInt(StringCharacterIterator it)
		{
		int number = 0;
		char c = it.current();
		while (c >= '0' && c <= '9')
			{
			// Stops on the first non-digit and leaves the iterator there. No digits gives 0.
			number = 10 * number + (c - '0');
			c = it.next();
			}
		return number;
		}

	/**
	 * Parse an integer for the width.
	 * @param it The character iterator.
	 */
	private static int parseWidth(StringCharacterIterator it)
		{
		return parseInt(it);
		}

	/**
	 * Parse an integer for the precision.
	 * @param it The character iterator.
	 */
	private static int parsePrecision(StringCharacterIterator it)
		{
		// -1 means no precision was given. A '.' with no digits gives 0 instead.
		if (it.current() != '.')
			return -1;
		it.next();
		return parseInt(it);
		}

	/**
	 * Parse a type character.
	 * @param it The character iterator.
	 */
	private static char parseType(StringCharacterIterator it)
		{
		char t = it.current();
		// This always consumes the conversion character, so the caller's current() reads the
		// character after the field.
		it.next();
		return t;
		}
	}
