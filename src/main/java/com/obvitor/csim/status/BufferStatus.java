/*
 * Prints a status section for buffers. status(List) writes a title and a column header, then one
 * row per Buffer through status(Buffer). It returns false and prints nothing when the list is
 * empty. Each row shows name.id, size, current count and the get-side waiting count followed by
 * its processes. An indented second line for the put side appears only when put_current is
 * positive.
 */
package com.obvitor.csim.status;

import com.obvitor.csim.Buffer;
import com.obvitor.text.Format;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;

public class BufferStatus implements Status
{
    public boolean status( PrintStream s, List objects )
    {
        // An empty list prints not even the header, and false tells the caller that no section was
        // written.
        if( objects.isEmpty() )
            return false;
        s.println( "STATUS OF BUFFERS" );
        s.println();
        s.println( "name.id          size  current qLength processes" );
        s.println( "------------------------------------------------------------------------------" );
        Iterator it = objects.iterator();
        while( it.hasNext() )
        {
            // Every element must be a Buffer; any other type throws ClassCastException after the
            // header is already printed.
            Buffer b = (Buffer) it.next();
            status( s, b );
        }
        s.println();
        return true;
    }

    public void status( PrintStream s, Buffer b )
    {
        // %-13.13s pads or cuts name.id to exactly 13 columns, so longer names are truncated.
        Format.printf( s, "%-13.13s %7d %8d", new Object[] {
            b.name() + "." + b.identity(),
            new Integer( b.size() ), new Integer( b.current() )
        } );
        Format.printf( s, " %7d", new Object[]{ new Integer( b.get_current() ) } );
        QueueStatus.status( s, b.getQueue() );
        // QueueStatus has already ended the get line, so the put count starts a fresh line, padded
        // to sit under the qLength column.
        if( b.put_current() > 0 )
        {
            Format.printf( s, "                                %8d ", new Object[] {
                new Integer( b.put_current() )
            } );
            QueueStatus.status( s, b.putQueue() );
        }
        s.println();
    }
    
    public void collectClassStats( PrintStream s, List objects )
    {
    }
}

/* end class BufferStatus */
