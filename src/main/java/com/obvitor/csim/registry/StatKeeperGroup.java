/*
 * Keeps statistics-gathering objects of one kind and reports them through its reporter, while
 * status and class statistics print nothing. Each instance owns a counter starting at zero, so ids
 * begin at 0 per group, and start clears the members without rewinding it.
 */
package com.obvitor.csim.registry;

import com.obvitor.csim.StatKeeper;
import com.obvitor.csim.reports.Reporter;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class StatKeeperGroup implements Group
{
	public StatKeeperGroup( Reporter reporter ) {
		m_reporter = reporter;
	}

	public int add( Object o ) {
		m_objects.add( o );
		return m_counter.next();
	}

	public void report( PrintStream s ) {
		m_reporter.report( s, m_objects );
	}

	public void reset() {
		Iterator it = m_objects.iterator();

		while( it.hasNext() ) {
			StatKeeper s = (StatKeeper) it.next();
			s.reset();
		}
	}

	public void start() {
		m_objects.clear();
	}

	public void status( PrintStream s ) { }

	public void classStats() { }

	public void stop() { }

	/**
	 * Protected so subclasses can decide at start which members to keep.
	 */
	protected final List m_objects = new LinkedList();
	protected Reporter m_reporter;
	protected final Counter m_counter = new Counter( 0 );
}
