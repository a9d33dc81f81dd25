/*
 * Prints a status section for global events: a header, then one row per Event. A row holds
 * name.id, "occ" or "!occ" from occurred(), and the wait/queue counts, followed by the waiting
 * processes and, on an indented "queue:" line, the queued ones. An empty list prints nothing and
 * returns false.
 */
package com.obvitor.csim.status;

import com.obvitor.csim.Event;
import com.obvitor.text.Format;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;

public class EventStatus implements Status
{
    public boolean status( PrintStream s, List objects )
    {
        if( objects.isEmpty() )
            return false;
        s.println( "STATUS OF GLOBAL EVENTS" );
        s.println();
        s.println( "                         counts" );
        s.println( "name.id        state   wait/queue      processes");
        s.println( );
        s.println( "--------------------------------------------------------------------------------" );
        Iterator it = objects.iterator();
        while( it.hasNext() )
        {
            Event e = (Event) it.next();
            report( s, e );
        }
        s.println();
        return true;
    }

    public void report( PrintStream s, Event e )
    {
        String str;
        if( e.occurred() )
            str = "occ";
        else
            str = "!occ";
        Format.printf( s, "%-13.13s   %4s   %4d/%-4d wait:", new Object[]{
            e.name() + "." + e.identity(),
            str, new Integer( e.wait_cnt() ), new Integer( e.queue_cnt() )
        } );
        // Each case ends the row exactly once. With waiters, QueueStatus ends it. With only queued
        // processes, the bare println does. With neither, the final else does. For example, wait 0
        // and queue 2 prints an empty "wait:" line and then a "queue:" line.
        if( e.wait_cnt() > 0 )
            QueueStatus.status( s, e.getWaitQueue() );
        else if( e.queue_cnt() > 0 )
            s.println();
        // The queue line is printed only for a positive queue count, so rows for events with
        // nothing queued take a single line.
        if( e.queue_cnt() > 0 )
        {
            s.print( "                                queue:" );
            QueueStatus.status( s, e.getQueueQueue() );
        }
        else if( e.wait_cnt() == 0 )
            s.println();
    }
    
    public void collectClassStats( PrintStream s, List objects )
    {
    }
}

/* end class EventStatus */
