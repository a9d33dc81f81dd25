/*
 * Holds the objects of one resource kind and passes reporting, status dumping and class-statistics
 * collection to strategy objects chosen by a subclass. Each added object gets its id from the
 * counter given at construction. Starting a run clears the member list but does not rewind the
 * counter.
 */
package com.obvitor.csim.registry;

import com.obvitor.csim.Resource;
import com.obvitor.csim.classStats.ClassStats;
import com.obvitor.csim.reports.Reporter;
import com.obvitor.csim.status.Status;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ResourceGroup implements Group
{
	protected ResourceGroup( Reporter reporter,
	                         Status statusDumper,
	                         ClassStats classStats,
	                         Counter counter ) {
		m_reporter = reporter;
		m_statusDumper = statusDumper;
		m_collectClassStats = classStats;
		m_counter = counter;
	}

	/**
	 * The id does not depend on list position, and groups sharing one counter hand out ids that do
	 * not collide.
	 */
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
			// Every member must be a Resource, or this cast fails.
			Resource r = (Resource) it.next();
			r.reset();
		}
	}

	public void start() {
		m_objects.clear();
	}

	public void status( PrintStream s ) {
		m_statusDumper.status( s, m_objects );
	}

	public void classStats() {
		m_collectClassStats.classStats( m_objects );
	}

	public void stop() { }

	private final List m_objects = new LinkedList();
	private final Counter m_counter;
	private Reporter m_reporter;
	private Status m_statusDumper;
	private ClassStats m_collectClassStats;
}
