/*
 * Writes the name.id of each process in a ProcessQueue onto the current line, three per line, and
 * indents later lines so they line up under the first. It always finishes with a newline.
 */
package com.obvitor.csim.status;

import com.obvitor.csim.ProcessQueue;
import com.obvitor.text.Format;

import java.io.PrintStream;
import java.util.Iterator;

/* begin class QueueStatus */
public class QueueStatus
{
    public static void status( PrintStream s, ProcessQueue queue )
    {
        int i = 0, n = 0;
        Iterator it = queue.iterator();
        while( it.hasNext() )
        {
            com.obvitor.csim.Process p = (com.obvitor.csim.Process) it.next();
            String str = p.name() + "." + String.valueOf( p.identity() );
            Format.printf( s, " %-13s", new Object[]{ str } );
            // After the 3rd, 6th and later names the line wraps, and the next line is indented.
            if( (i % 3) == 2 )
            {
                s.println();
                s.print( "                                      " );
            }
            i ++;
        }
        // Exactly one newline follows the loop in every case. An empty queue prints only that
        // newline. With three names the wrap has already started an indented line, which this
        // newline ends.
        if( (i % 3) != 0 )
        {
            s.println();
            n = 0;
        }
        else
            n ++;
        if( n > 0 )
            s.println();
    }
}
