/*
 * Walks a list of storages and has each collect its own statistics. An empty list does nothing,
 * and any element that is not a Storage fails the cast.
 */
package com.obvitor.csim.classStats;

import com.obvitor.csim.Storage;

import java.util.Iterator;
import java.util.List;

public class StorageClassStats implements ClassStats
{
	public void classStats( List objects )
	{
		if( !objects.isEmpty() ) {
			Iterator it = objects.iterator();

			while( it.hasNext() ) {
				Storage s = (Storage) it.next();
				collectClassStats( s );
			}
		}
	}

	public void collectClassStats( Storage s ) {
		s.collect();
	}
}
