/*
 * Hands out consecutive integers from a start value, and reset rewinds to that start.
 */
package com.obvitor.csim.registry;

public class Counter
{
	public Counter( int start )
	{
		m_start = start;
		reset();
	}

	public int next() {
		// Returns the current value, then advances, so new Counter(5) yields 5, 6, 7.
		return m_next++;
	}

	public void reset() {
		m_next = m_start;
	}

	private final int m_start;
	private int m_next;
}
