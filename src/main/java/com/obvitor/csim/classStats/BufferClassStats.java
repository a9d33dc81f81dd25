/*
 * Walks a list of buffers and has each collect its own statistics. An empty list does nothing, and
 * any element that is not a Buffer fails the cast.
 */
package com.obvitor.csim.classStats;

import com.obvitor.csim.Buffer;

import java.util.Iterator;
import java.util.List;

public class BufferClassStats implements ClassStats
{

	public void classStats( List objects )
	{
		if( !objects.isEmpty() ) {
			Iterator it = objects.iterator();
			while( it.hasNext() ) {
				Buffer b = (Buffer) it.next();
				collectClassStats( b );
			}
		}
	}

	public void collectClassStats( Buffer b ) {
		b.collect();
	}
}
