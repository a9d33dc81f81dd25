/*
 * Prints a status section for facilities. Each row shows name.id, the number of busy servers out
 * of the total, and the queue length. It then lists the process held by each server, three per
 * line, and any waiting processes on an indented "queue:" line. collectClassStats writes nothing
 * to the stream; it only calls collect() on each facility.
 */
package com.obvitor.csim.status;

import com.obvitor.csim.Facility;
import com.obvitor.csim.Server;
import com.obvitor.text.Format;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;

public class FacilityStatus implements Status
{
    public boolean status( PrintStream s, List objects )
    {
        if( objects.isEmpty() )
            return false;
        s.println( "STATUS OF FACILITIES" );
        s.println();
        s.println( "                busy     queue" );
        s.println( "name.id        servers   length        processes" );
        s.println( "--------------------------------------------------------------------------------" );
        Iterator it = objects.iterator();
        while( it.hasNext() )
        {
            Facility f = (Facility) it.next();
            status( s, f );
        }
        s.println();
        return true;
    }

    public void status( PrintStream s, Facility f )
    {
        Format.printf( s, "%-13.13s  %2d of %1d   %4d    serv:", new Object[]{
            f.name() + "." + f.identity(),
            new Integer( f.num_busy() ), new Integer( f.num_servers() ),
            new Integer( f.qlength() )
        } );
        // n counts the server cells on the current line that have not yet been ended, so a partial
        // last line still gets its newline.
        int n = 0;
        for( int i=0; i<f.num_servers(); i++ )
        {
            Server svr = f.server( i );
            String str;
            // An idle server prints an empty padded cell, so the cells that follow keep their
            // columns.
            if( svr.process() != null )
                str = svr.process().name() + "." + svr.process().identity();
            else
                str = "";
            Format.printf( s, " %-13.13s", new Object[]{ str } );
            // The line breaks after servers i = 2, 5, and so on. With 4 servers the cells go 3
            // then 1, n ends at 1, and the newline below closes the row. With exactly 3 servers n
            // is 0 and no extra newline is printed.
            if( (i % 3) == 2 )
            {
                s.println();
                n = 0;
            }
            else
                n ++;
        }
        if( n > 0 )
            s.println();
        // An empty queue prints no queue line at all.
        if( !f.getQueue().isEmpty() )
        {
            s.print( "                                queue:" );
            QueueStatus.status( s, f.getQueue() );
        }
    }
    
    public void collectClassStats( PrintStream s, List objects )
    {
        Iterator it = objects.iterator();
        while( it.hasNext() )
        {
            Facility f = (Facility) it.next();
            f.collect();
        }
    }
}

/* end class FacilityStatus */
