package com.obvitor.util;

import java.util.Comparator;

/**
 * Singleton instances of comparators that clients can use to sort lists of
 * objects.
 *
 */
public final class Comparators
	{
	/**
	 * Returns a comparator that will sort objects in their natural order.
	 * @return A comparator that sorts objects in their natural order. 
	 */
	public static Comparator defaultComparator()
		{
		return s_defaultComparator;
		}
	
	/**
	 * Returns a comparator that will sort objects in their reverse natural
	 * order.
	 * @return A comparator that sorts objects in their reverse natural order. 
	 */
	public static Comparator reverseComparator()
		{
		return s_reverseComparator;
		}
	
	/**
	 * Method that will sort objects in their normal order.  This compares
	 * objects by casting them to Comparable.  If the objects don't implement
	 * Comparable when they are cast, then a ClassCastException is thrown.
	 * 
	 * @see Comparable#compareTo(Object o)
	 */
	private static final Comparator s_defaultComparator = new Comparator()
		{
		public int compare(Object o1, Object o2)
			{
			// Only o1 has to be Comparable. A null o1 throws NullPointerException.
			Comparable c = (Comparable)o1;
			return c.compareTo(o2);
			}
		};
	
	/**
	 * Method that will sort objects in their reverse natural order.
	 * 
	 * @see Comparable#compareTo(Object o)
	 */
	private static final Comparator s_reverseComparator = new Comparator()
		{
		public int compare(Object o1, Object o2)
			{
			// Swapping the operands reverses the order without negating the result, which would go
			// wrong when compareTo returns Integer.MIN_VALUE.
			Comparable c = (Comparable)o2;
			return c.compareTo(o1);
			}
		};
	}
