/*
 * Walks a list of facilities and has each collect its own statistics. An empty list does nothing,
 * and any element that is not a Facility fails the cast.
 */
package com.obvitor.csim.classStats;

import com.obvitor.csim.Facility;

import java.util.Iterator;
import java.util.List;

public class FacilityClassStats implements ClassStats
{
	public void classStats( List objects )
	{
		if( !objects.isEmpty() ) {
			Iterator it = objects.iterator();

			while( it.hasNext() ) {
				Facility f = (Facility) it.next();
				collectClassStats( f );
			}
		}
	}

	public void collectClassStats( Facility f ) {
		f.collect();
	}
}
