/*
 * Walks a list of events and has each collect its own statistics. An empty list does nothing, and
 * any element that is not an Event fails the cast.
 */
package com.obvitor.csim.classStats;

import com.obvitor.csim.Event;

import java.util.Iterator;
import java.util.List;

public class EventClassStats implements ClassStats
{

	public void classStats( List objects )
	{
		if( !objects.isEmpty() ) {
			Iterator it = objects.iterator();
			while( it.hasNext() ) {
				Event e = (Event) it.next();
				collectClassStats( e );
			}
		}
	}

	public void collectClassStats( Event e ) {
		e.collect();
	}
}
