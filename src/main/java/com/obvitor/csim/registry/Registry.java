/*
 * Maps group names to groups and passes lifecycle calls on to them. Objects are added by group
 * name, and that group returns their id. Report and status follow the order in which names were
 * first registered, while reset, start and stop follow the hash map's iteration order.
 */
package com.obvitor.csim.registry;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Registry
{
	public int add( String name, Object r )
	{
		Group g = (Group) m_name2group.get( name );

		// An unknown name fails here rather than creating a group.
		if( g == null )
			throw new RuntimeException( "Group does not exist" );

		return g.add( r );
	}

	public void addGroup( String name, Group group )
	{
		// Registering a name again replaces its group but keeps its original place in the order
		// list, so each name appears only once.
		Object result = m_name2group.put( name, group );
		if( result == null )
			m_names.add( name );
	}

	public void report( PrintStream s )
	{
		Iterator it = m_names.iterator();
		while( it.hasNext() ) {
			String name = (String) it.next();
			reportGroup( name, s );
		}
	}

	public void reportGroup( String name, PrintStream s ) {
		Group g = (Group) m_name2group.get( name );
		g.report( s );
	}

	public void reset() {
		Iterator it = m_name2group.values().iterator();

		while( it.hasNext() ) {
			Group g = (Group) it.next();
			g.reset();
		}
	}

	public void start() {
		Iterator it = m_name2group.values().iterator();

		while( it.hasNext() ) {
			Group g = (Group) it.next();
			g.start();
		}
	}

	public void status( PrintStream s ) {
		Iterator it = m_names.iterator();

		while( it.hasNext() ) {
			String name = (String) it.next();
			statusGroup( name, s );
		}
	}

	public void statusGroup( String name, PrintStream s ) {
		Group g = (Group) m_name2group.get( name );
		g.status( s );
	}

	/**
	 * Only the group registered under the name facility collects class statistics here.
	 */
	public void collectClassStats( PrintStream s ) {
		Group g = (Group) m_name2group.get( "facility" );
		g.classStats();
	}

	public void stop() {
		Iterator it = m_name2group.values().iterator();

		while( it.hasNext() ) {
			Group g = (Group) it.next();
			g.stop();
		}
	}

	/**
	 * Distinct names in first-registration order, which sets the output order for report and
	 * status.
	 */
	private final List m_names = new LinkedList();
	private final Map m_name2group = new HashMap();
}
